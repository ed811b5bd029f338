package com.pelnovia.apps.md.controller;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.OnlineAccountProxy;
import com.zaltaria.pelnovia.model.OnlineService;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;
import com.zaltaria.pelnovia.online.ErrorMessage;
import com.zaltaria.pelnovia.online.OFXAuthInfo;
import com.zaltaria.pelnovia.online.OnlineBankingUI;

import java.awt.Component;
import java.text.DateFormat;
import java.util.List;

/**
 * Answers online banking's and importing's questions through the GUI. Connecting to a bank
 * (sign-in, choosing its accounts, statements) is not part of this program, so those questions
 * get no answer.
 */
public class OnlineManager implements OnlineBankingUI {
  private final PelnoviaGUI mdGUI;

  public OnlineManager(PelnoviaGUI mdGUI) {
    this.mdGUI = mdGUI;
  }

  /** @param parent the component that dialogs are shown over, or null for the main window */
  public OnlineBankingUI getUIProxy(Component parent) {
    return this;
  }

  public String getClientUID(OnlineService service, OFXAuthInfo authInfo) { return null; }

  public OFXAuthInfo authenticateUser(OnlineService service, String clientUID, OnlineAccountProxy serviceAccount) { return null; }

  public OnlineAccountProxy selectBankAccount(OnlineService service, String userUID) { return null; }

  public OnlineAccountProxy selectCreditCardAccount(OnlineService service, String userUID) { return null; }

  public OnlineAccountProxy selectInvestmentAccount(OnlineService service, String userUID) { return null; }

  public CurrencyType matchSecurity(OnlineService service, String securityID, String securityIDType, String currencyHint) { return null; }

  public void receivedStatement(OnlineAccountProxy acctProxy) { }

  public void showOFXError(ErrorMessage errorMessage) {
    mdGUI.showErrorMessage(new Exception(String.valueOf(errorMessage)));
  }

  public void recordUndoableChange(List<PelnoviaSyncableItem> modifiedItems, List<PelnoviaSyncableItem> originalCopies) { }

  public String getResourceString(String key) {
    return mdGUI.getStr(key);
  }

  public DateFormat getShortDateFormat() {
    return DateFormat.getDateInstance(DateFormat.SHORT);
  }
}
