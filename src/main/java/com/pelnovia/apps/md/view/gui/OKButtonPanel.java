package com.pelnovia.apps.md.view.gui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The OK and Cancel buttons at the bottom of a dialog. */
public class OKButtonPanel extends JPanel {
  public static final int ANSWER_OK = 1;
  public static final int ANSWER_CANCEL = 2;

  /** @param mode unused: the panel always holds OK and Cancel */
  public OKButtonPanel(PelnoviaGUI mdGUI, final OKButtonListener listener, int mode) {
    super(new FlowLayout(FlowLayout.RIGHT));
    JButton cancelButton = new JButton(mdGUI.getStr("cancel"));
    JButton okButton = new JButton(mdGUI.getStr("ok"));
    cancelButton.addActionListener(e -> listener.buttonPressed(ANSWER_CANCEL));
    okButton.addActionListener(e -> listener.buttonPressed(ANSWER_OK));
    add(cancelButton);
    add(okButton);
  }
}
