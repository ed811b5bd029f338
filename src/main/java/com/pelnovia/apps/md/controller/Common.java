package com.pelnovia.apps.md.controller;

import java.io.File;

public class Common {

  /** @return the program's settings folder in the user's home, made when missing */
  public static File getRootDirectory() {
    File dir = new File(System.getProperty("user.home"), ".pelnovia");
    dir.mkdirs();
    return dir;
  }
}
