package com.pelnovia.apps.md.view.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/** The program's icons, loaded once by their resource path. */
public class MDImages {
  private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

  public synchronized ImageIcon getIcon(String path) {
    return icons.computeIfAbsent(path, p -> new ImageIcon(MDImages.class.getResource(p)));
  }
}
