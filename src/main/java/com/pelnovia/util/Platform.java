/*
 * Tells Windows and macOS apart by the lower-cased os.name property, read once.
 */
package com.pelnovia.util;

public class Platform {
  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

  public static boolean isWindows() { return OS_NAME.startsWith("windows"); }

  public static boolean isOSX() { return OS_NAME.startsWith("mac"); }
}
