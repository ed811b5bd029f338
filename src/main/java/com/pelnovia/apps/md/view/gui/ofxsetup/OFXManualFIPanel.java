/*
 * A wizard page where the user types a financial institution's name and server address. On Next it
 * turns them into an online service of the book and passes that service to OFXSignupWizard, which
 * stores it and finishes the wizard.
 */
package com.pelnovia.apps.md.view.gui.ofxsetup;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;
import com.pelnovia.apps.md.view.gui.WizardPane;
import com.pelnovia.awt.GridC;
import com.zaltaria.pelnovia.model.OnlineService;
import com.zaltaria.util.StreamTable;

import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Entry of a financial institution that the FI list lacks: its name and its server's address. */
public class OFXManualFIPanel extends JPanel implements WizardPane {
  private final OFXSignupWizard signupWizard;
  private final PelnoviaGUI mdGUI;
  private final JTextField nameField = new JTextField(25);
  private final JTextField urlField = new JTextField(25);

  OFXManualFIPanel(OFXSignupWizard signupWizard) {
    super(new GridBagLayout());
    this.signupWizard = signupWizard;
    this.mdGUI = signupWizard.mdGUI;
    add(new JLabel(mdGUI.getStr("fi_name") + ":"), GridC.getc(0, 0).label());
    add(nameField, GridC.getc(1, 0).field());
    add(new JLabel(mdGUI.getStr("fi_url") + ":"), GridC.getc(0, 1).label());
    add(urlField, GridC.getc(1, 1).field());
    add(Box.createVerticalStrut(10), GridC.getc(0, 2).wy(1));
  }

  public void activated(Wizard wizard) {
    // Next is always enabled; the entries are checked only in storeValues.
    wizard.setNextButtonEnabled(true);
  }

  /**
   * Returns null, so the page stays open, when the address does not parse as a URL; a beep is the
   * only feedback. A service that isSameAs the entered name and address is reused, and when
   * several match the last one wins.
   */
  public WizardPane storeValues() {
    StreamTable fiInfo = new StreamTable();
    fiInfo.put("fi_name", nameField.getText().trim());
    URL url;
    try {
      url = new URL(urlField.getText().trim());
    } catch (Exception e) {
      mdGUI.beep();
      return null;
    }
    fiInfo.put("bootstrap_url", url.toString());
    OnlineService service = null;
    for (OnlineService svc : signupWizard.getBook().getOnlineInfo().getAllServices()) {
      if (svc.isSameAs(fiInfo)) service = svc;
    }
    if (service == null) service = new OnlineService(signupWizard.getBook(), fiInfo);
    // Both reused and new services get the typed address and are flagged for a profile update.
    service.setMsgSetURL(1, url);
    service.setProfileUpdateNeeded();
    return signupWizard.initialPaneForService(service);
  }

  public boolean isLastPane() { return false; }

  public JComponent getPanel() { return this; }

  public void goneAway() { }
}
