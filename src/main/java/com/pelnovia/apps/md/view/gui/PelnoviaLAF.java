package com.pelnovia.apps.md.view.gui;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.Border;

/** Looks that the program's panels share. */
public class PelnoviaLAF {
  public static final Border emptyBorder = BorderFactory.createEmptyBorder(12, 12, 12, 12);

  /** @return a button with no border or background, such as an icon button beside a list */
  public static JButton makePlainButton(Action action) {
    JButton button = new JButton(action);
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setFocusable(false);
    return button;
  }
}
