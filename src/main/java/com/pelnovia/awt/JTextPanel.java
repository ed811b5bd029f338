package com.pelnovia.awt;

import javax.swing.JTextArea;

/** Text that wraps at word boundaries and cannot be edited. */
public class JTextPanel extends JTextArea {

  public JTextPanel(String text) {
    super(text);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
  }
}
