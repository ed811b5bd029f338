package com.pelnovia.apps.md.view.gui.theme;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.AppSource;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract superclass of Theme controller implementations.
 * This provides all the basic functions that must be supported for
 * a theme to function within the system.
 */
public abstract class Theme {
  
  /**
   * Must stay declared before DEFAULT_THEME, whose constructor reads it during static
   * initialization. It is not final because getAllThemes replaces it with a branded theme ID.
   */
  public static String DEFAULT_THEME_ID = "default";
  
  /**
   * A singleton list of all the themes that currently
   * exist within Pelnovia.
   */
  private static List<Theme> ALL_THEMES = new ArrayList<Theme>();
  
  /** The default Theme which simply uses MDColors to paint colors. */
  public static final Theme DEFAULT_THEME = new DefaultTheme();
  
  /**
   * Null until getAllThemes has run.
   */
  public static File customThemeFile;
  
  public static Theme BRANDED_THEME = null;
  
  // The standard font names.
  protected static final String   DEFAULT_FONT_NAMES[] = { "Helvetica Neue", "Helvetica", "Dialog" };
  protected static final String   WIN_FONT_NAMES[] = { "Dialog" };
  protected static final String   REGULAR_FONT_NAMES[] = { "Helvetica Regular", "Arial", "SansSerif" };
  protected static final String   WIN_REGULAR_FONT_NAMES[] = { "SansSerif" };
  protected static final String   MONO_FONT_NAMES[] = { null, "Gill Sans", "Courier", "Monospaced" };
  
  /** The ID String for this theme. */
  private String themeID;
  
  /** The name of this theme. */
  private String themeName;
  
  /** Protected constructor; the theme ID must not be null. */
  protected Theme(String themeID) {
    if (themeID == null)
      throw new NullPointerException();
    this.themeID = themeID;
    this.themeName = null;
    // NOTE: DO NOT reload custom theme from here
  }
  
  /**
   * Apply the default theme.
   */
  protected final void applyDefaultTheme() {
    MDColors.getSingleton().loadDefaultColors();
  }
  
  /**
   * Copies the Theme into a GenericTheme and returns that GenericTheme.
   */
  public GenericTheme copyIntoCustomTheme() {
    // The copy has ID "custom" and no URL, so it starts empty. It is not added to ALL_THEMES and
    // is a different object from customTheme.
    GenericTheme newTheme = new GenericTheme("custom", null);
    // copy all the colors from this theme into the new theme
    Map<String,Color> colorMap = getColorMap();
    for (String colorID : colorMap.keySet()) {
      newTheme.setColorForString(colorID, colorMap.get(colorID));
    }
    return newTheme;
  }
  
  /**
   * Apply this theme: load the default colors into MDColors.getSingleton(),
   * then apply this theme's custom overrides and notify that the colors
   * were updated.
   */
  public final void applyTheme(PelnoviaGUI mdGUI) {
    // first, apply the defaults
    applyDefaultTheme();
    // now apply the custom overrides for our theme
    applyCustomTheme(mdGUI);
    
    // notify of the colors updating
    MDColors.getSingleton().colorsWereUpdated();
  }
  
  public void updateThemeName(PelnoviaGUI mdGUI) {
    // The name is resolved from the "theme_name_" + ID string only once, and a name set through
    // setThemeName is kept.
    if (themeName == null)
      themeName = mdGUI.getStr("theme_name_"+themeID);
  }
  
  public void setThemeName(String newThemeName) {
    this.themeName = newThemeName;
  }
  
  protected abstract void applyCustomTheme(PelnoviaGUI mdGUI);
  
  public static void updateThemeNames(PelnoviaGUI mdGUI) {
    for (Theme theme : getAllThemes()) {
      theme.updateThemeName(mdGUI);
    }
  }
  
  public String toString() {
    // Falls back to the ID until a name is set.
    return themeName == null ? themeID : themeName;
  }
  
  public String getThemeID() {
    return themeID;
  }
  
  public abstract Map<String,Color> getColorMap();
  
  public abstract Color getColorForString(String colorID);
  
  /** Simple singleton to hold the custom theme. */
  public static GenericTheme customTheme = null;
  
  
  /**
   * Load all bundled themes, plus the user's custom theme.
   */
  public static List<Theme> getAllThemes() {
    // The first call fills the list, and later calls return that same list object.
    synchronized (ALL_THEMES) {
      if (ALL_THEMES.size() > 0) {
        return ALL_THEMES;
      }
      ALL_THEMES.add(DEFAULT_THEME);
      ALL_THEMES.add(new GenericTheme("high_contrast", Theme.class.getResource("/themes/high_contrast.properties")));
      ALL_THEMES.add(new GenericTheme("classic", Theme.class.getResource("/themes/classic.properties")));
      ALL_THEMES.add(new GenericTheme("solarized_light", Theme.class.getResource("/themes/solarized_light.properties")));
      ALL_THEMES.add(new GenericTheme("solarized_dark", Theme.class.getResource("/themes/solarized_dark.properties")));
      try {
        // The URL is used even if the file does not exist yet; the load error is logged and the
        // theme starts empty.
        customThemeFile = new File(Common.getRootDirectory(), "custom_theme.properties");
        ALL_THEMES.add(customTheme = new GenericTheme("custom", customThemeFile.toURI().toURL()));
      } catch (MalformedURLException mue) {
        System.err.println("Error loading custom theme: "+mue);
      }
      
      // check if the app source wants to define its own default
      AppSource appSource = Main.mainObj.getSourceInformation();
      String appSrcThemeID = appSource.getDefaultThemeID();
      // A branded theme is used only if its resource exists. It goes to the front of the list and
      // its ID becomes DEFAULT_THEME_ID, while DEFAULT_THEME keeps "default".
      if (!appSrcThemeID.equals(DEFAULT_THEME_ID)) {
        URL themeURL = Theme.class.getResource("/themes/"+appSrcThemeID+".properties");
        if (themeURL != null) {
          BRANDED_THEME = new GenericTheme(appSrcThemeID, themeURL);
          BRANDED_THEME.setThemeName(appSource.getSourceName());
          ALL_THEMES.add(0, BRANDED_THEME);
          DEFAULT_THEME_ID = appSrcThemeID;
        }
      }
    }
    return ALL_THEMES;
  }
  
  /**
   * Returns the theme for a given ID.
   */
  public static Theme themeForID(PelnoviaGUI mdGUI, String themeID) {
    // A blank ID skips the search. Otherwise the first theme with an equal ID is returned, so a
    // branded theme at index 0 wins.
    if (!StringUtils.isBlank(themeID)) {
      for (Theme theme : getAllThemes()) {
        if (themeID != null && !themeID.equals(theme.getThemeID())) {
          continue;
        }
        return theme;
      }
    }
    // if we got here, then try a known branded theme bundled as a resource
    if ("evolution_for_women".equals(themeID)) {
      URL themeURL = Theme.class.getResource("/themes/"+themeID+".properties");
      if (themeURL != null) {
        BRANDED_THEME = new GenericTheme(themeID, themeURL);
        BRANDED_THEME.setThemeName("Partner Brand");
        ALL_THEMES.add(BRANDED_THEME);
        return BRANDED_THEME;
      }
    }

    
    // as a last choice, return the default theme
    return DEFAULT_THEME;
  }
  
}
