package com.pelnovia.apps.md.view.gui.theme;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Generic Theme implementation that uses a Properties file to store the
 * theme's information.
 */
public class GenericTheme extends Theme {
  
  private Properties themeProperties;
  private Map<String,Color> colors = new HashMap<String,Color>();
  private File propertiesFile;
  private URL themeURL;
  
  /**
   * A null URL gives a theme with no colors until they are set, which is how copyIntoCustomTheme
   * builds one.
   */
  public GenericTheme(String themeID, URL themeURL) {
    super(themeID);
    themeProperties = new Properties();
    this.themeURL = themeURL;
    reloadProperties();
  }
  
  /**
   * A failed load keeps the properties loaded earlier. The colors map is rebuilt from the
   * properties either way, which discards any unsaved setColorForString edits.
   */
  public void reloadProperties() {
    // load from the file if it exists
    if (themeURL != null) {
      try (InputStream in = themeURL.openStream()) {
        themeProperties.load(in);
      } catch (IOException ioe) {
        // something went wrong. maybe theme file wasn't found?
        System.err.println("error loading properties for theme "+this+" from URL: "+themeURL+" error: "+ioe);
      }
    }
    // reset our colors map
    colors.clear();
    colors = extractColorsFromProperties(themeProperties);
  }
  
  public Map<String,Color> getColorMap() {
    // A copy, so callers cannot change this theme's colors through it.
    return new HashMap<String, Color>(colors);
  }
  
  public Color getColorForString(String colorID) {
    return colors.get(colorID);
  }
  
  public void setColorForString(String colorID, Color color) {
    // A null color removes the entry, so the ID falls back to the default theme.
    if (color != null)
      colors.put(colorID, color);
    else
      colors.remove(colorID);
  }
  
  public void applyCustomTheme(PelnoviaGUI mdGUI) {
    applyThemeFromMap(colors);
    mdGUI.getColors();
  }
  
  /**
   * Convert a numeric String (such as a hex code) to a Java Color.
   */
  private static Color colorValueFromString(String colorString) {
    if (StringUtils.isBlank(colorString))
      return null;
    try {
      // Accepts "0x336699", "#336699" or a decimal integer. The result is always opaque.
      return Color.decode(colorString.trim());
    } catch (NumberFormatException nfe) {
      System.err.println("Invalid color specification: '"+colorString+"': "+nfe);
    }
    return null;
  }
  
  /**
   * Populate the colors map with the properties that start with "color."
   */
  private Map<String,Color> extractColorsFromProperties(Properties properties) {
    HashMap<String,Color> colors = new HashMap<String,Color>();
    for (String name : properties.stringPropertyNames()) {
      if (!name.startsWith("color."))
        continue;
      Color color = colorValueFromString(properties.getProperty(name, null));
      // For example, "color.mainDivider=0x336699" becomes key "mainDivider". Values that are blank
      // or invalid are dropped.
      name = name.substring("color.".length());
      if (color != null)
        colors.put(name, color);
    }
    return colors;
  }
  
  /**
   * Uses reflection to fill in the fields of the MDColors object.
   */
  public void applyThemeFromMap(Map<String,Color> colors) {    
    // Keys must match MDColors field names exactly. Unknown names, fields that are not colors, and
    // failed sets are logged and skipped, and the other entries are still applied.
    MDColors mdColors = MDColors.getSingleton();
    // use the names of the strings to figure out what fields to set
    for (String name : colors.keySet()) {
      try {
        Field field = MDColors.class.getDeclaredField(name);
        if (field.getType().isAssignableFrom(Color.class)) {
          field.set(mdColors, colors.get(name));
        } else {
          System.err.println("Theme "+this+" tried to set non-color field '"+name+"' to a color");
        }
      } catch (NoSuchFieldException e) {
        System.err.println("Theme NoSuchField: "+name);
      } catch (Exception e) {
        System.err.println("Cannot load field '"+name+"' for theme. Reason: "+e);
      }
    }
  }
  
  /**
   * Write the theme to file in properties format.
   */
  public void writeThemeToFile(File themeFile) throws IOException {
    Properties colorProperties = new Properties();
    for (String colorID : colors.keySet()) {
      // set the color's value with "color." prepended on the property name
      Color c = colors.get(colorID);
      // Written as 0xRRGGBB in lowercase hex with alpha dropped, e.g. (51,102,153) becomes
      // "0x336699", which colorValueFromString reads back.
      colorProperties.setProperty("color."+colorID, String.format("0x%02x%02x%02x",c.getRed(),c.getGreen(),c.getBlue()));
    }
    Writer writer = null;
    try {
      writer = new OutputStreamWriter(new FileOutputStream(themeFile), "UTF8");
      colorProperties.store(writer, "Custom Colors");
    } catch (IOException e) {
      // there was an error; the caller is told
      System.err.println("");
      throw e;
    } finally {
      if (writer != null)
        writer.close();
    }
  }
  
  
}
