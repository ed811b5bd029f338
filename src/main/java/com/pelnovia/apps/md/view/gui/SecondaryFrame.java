package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.controller.UserPreferences;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** A window of the program other than the main one. */
public class SecondaryFrame extends JFrame {
  protected final PelnoviaGUI mdGUI;
  protected final UserPreferences prefs;

  public SecondaryFrame(PelnoviaGUI mdGUI, String title) {
    super(title);
    this.mdGUI = mdGUI;
    this.prefs = mdGUI.getPreferences();
    mdGUI.getColors().decorateFrame(this);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        if (goingAway()) goneAway();
      }
    });
  }

  /** @return false to keep the window open when it is asked to close */
  public boolean goingAway() {
    return true;
  }

  /** Closes the window. */
  public void goneAway() {
    dispose();
  }
}
