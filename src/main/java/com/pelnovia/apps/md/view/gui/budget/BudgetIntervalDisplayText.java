package com.pelnovia.apps.md.view.gui.budget;

/** Names a budget item's repeat interval for display. */
public interface BudgetIntervalDisplayText {
  /** @param interval one of BudgetItem's INTERVAL_ codes */
  String stringForInterval(int interval);
}
