package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.Account;

/**
 * The part of a ParentTxn that goes to one category or account. Its value is seen from that
 * account: a payment of 50 to an expense category is +50 there and -50 in the parent's account.
 */
public class SplitTxn extends AbstractTxn {
  private final ParentTxn parent;
  private Account account;
  private long value;

  public SplitTxn(ParentTxn parent, Account account, long value) {
    this.parent = parent;
    this.account = account;
    this.value = value;
  }

  public String getSyncItemType() { return "split"; }

  public int getDateInt() { return parent.getDateInt(); }

  public long getDateEntered() { return parent.getDateEntered(); }

  public String getDescription() { return parent.getDescription(); }

  public long getValue() { return value; }

  public void setValue(long value) { this.value = value; }

  public Account getAccount() { return account; }

  public void setAccount(Account account) { this.account = account; }

  public ParentTxn getParentTxn() { return parent; }

  public int getOtherTxnCount() { return 1; }

  public AbstractTxn getOtherTxn(int index) { return parent; }
}
