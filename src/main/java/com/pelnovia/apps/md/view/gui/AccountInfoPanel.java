package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.Account;

import javax.swing.JPanel;

/** A panel that edits an account's information. */
public abstract class AccountInfoPanel extends JPanel {
  protected final PelnoviaGUI mdGUI;

  protected AccountInfoPanel(PelnoviaGUI mdGUI, Account account) {
    this.mdGUI = mdGUI;
  }

  /** Writes the edited values to the account; @return true when they were saved */
  public abstract boolean saveEdits();

  public abstract void goneAway();
}
