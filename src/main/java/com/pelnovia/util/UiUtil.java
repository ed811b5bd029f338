package com.pelnovia.util;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

public class UiUtil {

  /** @return the string for the key, ending with a colon and a space */
  public static String getLabelText(PelnoviaGUI mdGUI, String key) {
    return mdGUI.getResources().getLabelString(key) + " ";
  }
}
