package com.pelnovia.apps.md.view.gui;

import java.awt.Window;
import java.awt.event.WindowEvent;

/** A window shown over another component that goes away as if its close box was pressed. */
public class Popover {
  private final Window window;

  public Popover(Window window) {
    this.window = window;
  }

  /** Closes the window through its window listeners, which may save what it shows. */
  public void goAway() {
    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
  }
}
