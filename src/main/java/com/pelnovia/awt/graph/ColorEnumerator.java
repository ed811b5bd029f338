package com.pelnovia.awt.graph;

import java.awt.Color;

/** The colours that graphs give their data series, in order; the theme sets them. */
public class ColorEnumerator {
  public static Color[] colors = { Color.BLUE, Color.RED, Color.GREEN };
}
