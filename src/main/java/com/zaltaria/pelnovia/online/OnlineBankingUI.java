/*
 * Declares the callbacks that online banking and import code make into the user interface: getting
 * a client ID and sign-in details, picking a bank, card or investment account, matching a security
 * to a currency, reporting statements and errors, recording undoable changes, and supplying
 * resource strings and the short date format.
 */
package com.zaltaria.pelnovia.online;

import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.OnlineAccountProxy;
import com.zaltaria.pelnovia.model.OnlineService;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;

import java.text.DateFormat;
import java.util.List;

/** What online banking and importing ask of the user interface. */
public interface OnlineBankingUI {
  String getClientUID(OnlineService service, OFXAuthInfo authInfo);

  /**
   * Receives the client UID and the account proxy being accessed, and returns the sign-in details
   * as an OFXAuthInfo.
   */
  OFXAuthInfo authenticateUser(OnlineService service, String clientUID, OnlineAccountProxy serviceAccount);

  OnlineAccountProxy selectBankAccount(OnlineService service, String userUID);

  OnlineAccountProxy selectCreditCardAccount(OnlineService service, String userUID);

  OnlineAccountProxy selectInvestmentAccount(OnlineService service, String userUID);

  CurrencyType matchSecurity(OnlineService service, String securityID, String securityIDType, String currencyHint);

  void receivedStatement(OnlineAccountProxy acctProxy);

  void showOFXError(ErrorMessage errorMessage);

  /**
   * Receives the changed items together with copies of them as they were before the change, so
   * both states reach the undo record.
   */
  void recordUndoableChange(List<PelnoviaSyncableItem> modifiedItems, List<PelnoviaSyncableItem> originalCopies);

  String getResourceString(String key);

  DateFormat getShortDateFormat();
}
