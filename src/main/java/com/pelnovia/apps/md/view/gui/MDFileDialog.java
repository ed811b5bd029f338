package com.pelnovia.apps.md.view.gui;

import java.awt.FileDialog;
import java.awt.Frame;

/** The dialog for choosing a file to open or save. */
public class MDFileDialog extends FileDialog {

  public MDFileDialog(Frame parent, String title, int mode) {
    super(parent, title, mode);
  }
}
