package com.pelnovia.apps.md.view.gui.theme;

import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Color;
import java.util.Map;

/**
 * A Theme that doesn't apply any custom colors on top of the defaults.
 */
public class DefaultTheme extends Theme {
  
  private Map<String,Color> defaultColors;
  
  /**
   * Keeps the map from MDColors.getDefaultColorMap() and hands that same map out from
   * getColorMap().
   */
  public DefaultTheme() {
    super(Theme.DEFAULT_THEME_ID);
    defaultColors = MDColors.getDefaultColorMap();
  }
  
  public Color getColorForString(String colorID) {
    return defaultColors.get(colorID);
  }
  
  /**
   * No overrides: applyTheme has already loaded the defaults before calling this.
   */
  public void applyCustomTheme(PelnoviaGUI mdGUI) {
    // do nothing
  }

  public Map<String, Color> getColorMap() {
    return defaultColors;
  }
}
