/*
 * A GridBagConstraints whose setters return the object itself, so the cell, weights, fill, anchor
 * and insets can all be given in one expression. label and field bundle the settings that the
 * label-and-field rows use.
 */
package com.pelnovia.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints that are built up by chained calls: GridC.getc(0, 1).wx(1).fillx() */
public class GridC extends GridBagConstraints {

  /**
   * Every other setting keeps its GridBagConstraints default: no weight, no fill, a centred
   * anchor, a single cell and zero insets.
   */
  public static GridC getc(int x, int y) {
    GridC c = new GridC();
    c.gridx = x;
    c.gridy = y;
    return c;
  }

  public GridC wx(float weight) { weightx = weight; return this; }

  public GridC wy(float weight) { weighty = weight; return this; }

  /**
   * Sets both weights at once; fillboth is usually chained after it so that the component grows in
   * both directions.
   */
  public GridC wxy(float wx, float wy) { return wx(wx).wy(wy); }

  public GridC fillx() { fill = HORIZONTAL; return this; }

  public GridC fillboth() { fill = BOTH; return this; }

  public GridC west() { anchor = WEST; return this; }

  public GridC east() { anchor = EAST; return this; }

  public GridC north() { anchor = NORTH; return this; }

  public GridC northEast() { anchor = NORTHEAST; return this; }

  public GridC center() { anchor = CENTER; return this; }

  public GridC colspan(int columns) { gridwidth = columns; return this; }

  public GridC rowspan(int rows) { gridheight = rows; return this; }

  public GridC insets(int top, int left, int bottom, int right) { insets = new Insets(top, left, bottom, right); return this; }

  /**
   * These three each replace one side and copy the other three into a new Insets, so they build on
   * any earlier insets call in the chain.
   */
  public GridC leftInset(int left) { insets = new Insets(insets.top, left, insets.bottom, insets.right); return this; }

  public GridC topInset(int top) { insets = new Insets(top, insets.left, insets.bottom, insets.right); return this; }

  public GridC bottomInset(int bottom) { insets = new Insets(insets.top, insets.left, bottom, insets.right); return this; }

  /** A label in front of a field: right-aligned, with some space around it. */
  public GridC label() { return east().insets(4, 8, 4, 4); }

  /** A field after its label: fills the width. */
  public GridC field() { return wx(1).fillx().insets(4, 4, 4, 8); }
}
