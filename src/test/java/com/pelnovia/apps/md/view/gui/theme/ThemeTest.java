/*
 * Checks that themes looked up by ID carry their own colors, and that applying a theme copies its
 * colors into the shared MDColors singleton. It also checks that a copy of the classic theme,
 * edited and saved, comes back under the "custom" ID. Each test builds a fresh PelnoviaGUI from a
 * new book, but MDColors and the custom theme file are shared by every test that uses them.
 */
package com.pelnovia.apps.md.view.gui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.pelnovia.model.AccountBook;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class ThemeTest {
  private PelnoviaGUI gui;

  @Before
  public void setUp() {
    // Main.mainObj is set before the GUI is built because the GUI constructor is handed that
    // field.
    Main.mainObj = new Main();
    gui = new PelnoviaGUI(Main.mainObj, AccountBook.newBook("b"), new File("b.dict"));
  }

  @Test
  public void eachBundledThemeGivesItsOwnBackground() {
    Color dark = Theme.themeForID(gui, "solarized_dark").getColorForString("defaultBackground");
    Color light = Theme.themeForID(gui, "solarized_light").getColorForString("defaultBackground");
    assertNotEquals(dark, light);
    Theme.themeForID(gui, "solarized_dark").applyTheme(gui);
    // applyTheme writes the theme's colors into the MDColors singleton, so the background read
    // there must equal the one read from the theme.
    assertEquals(dark, MDColors.getSingleton().defaultBackground);
    assertEquals(6, Theme.getAllThemes().size());
  }

  @Test
  public void editedCustomThemeIsSavedAndShown() throws Exception {
    File missing = new File(Theme.customThemeFile.getParentFile(), "missing_theme.properties");
    // A theme whose properties URL names a file that doesn't exist yields an empty color map
    // rather than an error.
    assertTrue(new GenericTheme("custom", missing.toURI().toURL()).getColorMap().isEmpty());

    GenericTheme edited = Theme.themeForID(gui, "classic").copyIntoCustomTheme();
    edited.setColorForString("defaultBackground", new Color(0xffffcc));
    edited.setColorForString("defaultTextForeground", new Color(0xcc0000));
    assertTrue(new EditThemePanel(gui, edited).saveTheme());

    Theme custom = Theme.themeForID(gui, "custom");
    custom.applyTheme(gui);
    assertEquals(new Color(0xffffcc), MDColors.getSingleton().defaultBackground);
    assertEquals(new Color(0xcc0000), MDColors.getSingleton().defaultTextForeground);
    // A key left unedited keeps the classic theme's value in the saved custom theme.
    assertEquals(Theme.themeForID(gui, "classic").getColorForString("registerBG1"), custom.getColorForString("registerBG1"));
    try {
      edited.writeThemeToFile(Theme.customThemeFile.getParentFile());
      fail("a folder can't be written as a theme file");
    } catch (IOException expected) {
    }
  }
}
