package com.pelnovia.awt;

import java.awt.Color;

import javax.swing.JTextField;

/** A search field on the given background. */
public class QuickSearchField extends JTextField {

  public QuickSearchField(Color background) {
    super(30);
    setBackground(background);
  }
}
