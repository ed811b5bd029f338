package com.pelnovia.apps.md.controller;

import com.pelnovia.apps.md.view.gui.theme.Theme;

/** Who distributes this copy of the program, and the theme it starts with. */
public class AppSource {

  public String getDefaultThemeID() {
    return Theme.DEFAULT_THEME_ID;
  }

  public String getSourceName() {
    return "Pelnovia";
  }
}
