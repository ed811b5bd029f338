package com.pelnovia.apps.md.view.gui.txnreg;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.pelnovia.model.Account;

/** How a register shows an account's transactions. */
public class TxnRegisterType {
  private boolean suppressDateColumn = false;
  private boolean singleTxnMode = false;
  private boolean affectsGlobalTxns = true;
  private boolean schedulingMode = false;
  private Account account;

  /** @return the register type for the account, or null when it has no register */
  public static TxnRegisterType getRegisterTypeForAccount(PelnoviaGUI mdGUI, Account acct) {
    return (acct == null || acct.getAccountType() == Account.AccountType.ROOT) ? null : new TxnRegisterType();
  }

  public void setSuppressDateColumn(boolean suppress) { suppressDateColumn = suppress; }

  public boolean getSuppressDateColumn() { return suppressDateColumn; }

  /** Whether the register holds one transaction given to it rather than the account's. */
  public void setSingleTxnMode(boolean singleTxnMode) { this.singleTxnMode = singleTxnMode; }

  /** Whether recording in the register changes the book's transactions. */
  public void setAffectsGlobalTxns(boolean affectsGlobalTxns) { this.affectsGlobalTxns = affectsGlobalTxns; }

  /** Whether the register edits a scheduled transaction. */
  public void setSchedulingMode(boolean schedulingMode) { this.schedulingMode = schedulingMode; }

  /** Sets the account whose currency the register's amounts are in. */
  public void setColumnIDsForAcct(Account acct) { account = acct; }

  public Account getAccount() { return account; }
}
