package com.pelnovia.apps.md.view.gui;

import javax.swing.JComponent;

/** One page of a Wizard. */
public interface WizardPane {
  /** Called each time the page is shown. */
  void activated(Wizard wizard);

  /** Takes the page's values; @return the next page, or null to stay on this one */
  WizardPane storeValues();

  /** @return true when Next on this page finishes the wizard */
  boolean isLastPane();

  JComponent getPanel();

  void goneAway();
}
