package com.pelnovia.apps.md.view.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** An action whose name is the string for its label key. */
public abstract class MDAction extends AbstractAction {
  protected final PelnoviaGUI mdGUI;

  /** @param labelKey the key of the action's name, or null for an action with no name */
  public MDAction(PelnoviaGUI mdGUI, String labelKey) {
    this.mdGUI = mdGUI;
    if (labelKey != null) setLabelKey(labelKey);
  }

  public void setLabelKey(String labelKey) {
    putValue(NAME, mdGUI.getStr(labelKey));
  }

  /** @return an action shown as the icon alone that passes its events to the listener */
  public static MDAction makeIconAction(PelnoviaGUI mdGUI, Icon icon, final ActionListener listener) {
    MDAction action = new MDAction(mdGUI, null) {
      public void actionPerformed(ActionEvent evt) { listener.actionPerformed(evt); }
    };
    action.putValue(SMALL_ICON, icon);
    return action;
  }
}
