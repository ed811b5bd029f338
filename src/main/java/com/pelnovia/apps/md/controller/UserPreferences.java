/*
 * Keeps the user's settings in one table that is read once from config.dict in the settings folder
 * and written back whole on every change. getInstance creates the single instance on first use,
 * and its constructor loads the file if it exists. Getters fall back to the caller's default for
 * keys that are missing. Reads and writes synchronize on the instance, so a change and its save
 * happen together.
 */
package com.pelnovia.apps.md.controller;

import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.util.CustomDateFormat;
import com.zaltaria.util.StreamTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** The user's settings, kept in config.dict in the settings folder and saved on each change. */
public class UserPreferences {
  private static UserPreferences instance;

  private final File file = new File(Common.getRootDirectory(), "config.dict");
  private final StreamTable settings = new StreamTable();
  private Resources resources;

  public static synchronized UserPreferences getInstance() {
    if (instance == null) instance = new UserPreferences();
    return instance;
  }

  private UserPreferences() {
    // With no file yet, the table starts empty. A read error is only printed, so start-up goes on.
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        settings.readFrom(in);
      } catch (IOException e) {
        System.err.println("error reading preferences from " + file + ": " + e);
      }
    }
  }

  public synchronized String getSetting(String key, String defaultValue) {
    return settings.getStr(key, defaultValue);
  }

  public synchronized int getIntSetting(String key, int defaultValue) {
    return settings.getInt(key, defaultValue);
  }

  /**
   * The whole table is rewritten on each call. If the save fails, the error is printed and the new
   * value stays in memory only.
   */
  public synchronized void setSetting(String key, String value) {
    settings.put(key, value);
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      settings.writeTo(out);
    } catch (IOException e) {
      System.err.println("error saving preferences to " + file + ": " + e);
    }
  }

  public char getDecimalChar() {
    // The appended "." keeps charAt(0) in range when the stored value is empty, which then gives
    // '.'. A stored "," gives ','.
    return (getSetting("decimal_char", ".") + ".").charAt(0);
  }

  /** @return the date format, "Y/M/D" unless the setting 'date_format' names another */
  public CustomDateFormat getShortDateFormatter() {
    return new CustomDateFormat(getSetting("date_format", "Y/M/D"));
  }

  public synchronized Resources getResources() {
    if (resources == null) resources = new Resources();
    return resources;
  }
}
