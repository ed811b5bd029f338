package com.pelnovia.awt;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class AwtUtil {

  /** @return the frame that holds the component, or null */
  public static Frame getFrame(Component comp) {
    Component c = comp;
    while (c != null && !(c instanceof Frame)) c = (c instanceof Window) ? ((Window) c).getOwner() : SwingUtilities.getWindowAncestor(c);
    return (Frame) c;
  }

  /** Sizes the window to its contents and places it over the component. */
  public static void setupWindow(Window window, Component relativeTo) {
    window.pack();
    window.setLocationRelativeTo(relativeTo);
  }
}
