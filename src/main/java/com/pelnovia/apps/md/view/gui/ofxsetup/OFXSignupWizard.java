package com.pelnovia.apps.md.view.gui.ofxsetup;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;
import com.pelnovia.apps.md.view.gui.WizardPane;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.OnlineService;

import java.awt.Frame;

/**
 * Sets up online banking for the book: choose a financial institution from the signed FI list,
 * or enter one by hand, and keep its online service in the book.
 */
public class OFXSignupWizard {
  final PelnoviaGUI mdGUI;
  private final AccountBook book;
  private final Wizard wizard;

  public OFXSignupWizard(PelnoviaGUI mdGUI, Frame parent) {
    this.mdGUI = mdGUI;
    this.book = mdGUI.getCurrentBook();
    wizard = new Wizard(parent, mdGUI, mdGUI.getStr("menu_ofx_setup"), new OFXNewFIPanel(this), false);
  }

  public void setVisible(boolean visible) {
    wizard.setVisible(visible);
  }

  AccountBook getBook() {
    return book;
  }

  /**
   * Keeps the service in the book. Connecting to the institution would come next; that is not
   * part of this program, so the wizard finishes here.
   * @return null: there is no further page
   */
  WizardPane initialPaneForService(OnlineService service) {
    service.syncItem();
    wizard.finish();
    return null;
  }
}
