/*
 * A dialog base that keeps the PelnoviaGUI for subclasses; the owner, title and modality go
 * straight to JDialog.
 */
package com.pelnovia.apps.md.view.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/** A dialog of the program. */
public class SecondaryDialog extends JDialog {
  protected final PelnoviaGUI mdGUI;

  public SecondaryDialog(PelnoviaGUI mdGUI, Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    this.mdGUI = mdGUI;
  }
}
