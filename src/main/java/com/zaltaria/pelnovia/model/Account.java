/*
 * Holds one node of the book's account tree: its name, comment, type, parent, currency and number.
 * itemWillSync writes these into the item's parameter table and itemWasUpdated reads them back.
 * The type is saved as an int code, and the parent and currency as UUIDs that are looked up in the
 * book. The book fills the sub-account list as it registers accounts, and the balance is summed
 * from the book's transaction set.
 */
package com.zaltaria.pelnovia.model;

import com.pelnovia.apps.md.model.AbstractTxn;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.model.TxnSet;

import java.util.ArrayList;
import java.util.List;

/** An account or category in the book's tree of accounts. */
public class Account extends PelnoviaSyncableItem {
  public static final String SYNCABLE_TYPE_VALUE = "acct";

  public enum AccountType {
    ROOT(0), BANK(1000), CREDIT_CARD(2000), INVESTMENT(3000), ASSET(4000), LIABILITY(5000), EXPENSE(6000), INCOME(7000);

    private final int code;

    AccountType(int code) { this.code = code; }

    public int code() { return code; }

    public static AccountType forCode(int code) {
      for (AccountType type : values()) {
        if (type.code == code) return type;
      }
      // An unknown code falls back to BANK, so a saved type code not listed here still loads, as a
      // bank account.
      return BANK;
    }
  }

  public enum BalanceType { NORMAL, CURRENT, CLEARED, CONFIRMED, UNCONFIRMED }

  public enum DebtPaymentSpec {
    FIXED, CLEARED_BALANCE, CURRENT_BALANCE, PERCENTAGE_OF_CLEARED_BALANCE, PERCENTAGE_OF_CURRENT_BALANCE;

    public String getIDString() { return name().toLowerCase(); }
  }

  private String name = "";
  private String comment = "";
  private AccountType type = AccountType.BANK;
  private Account parent;
  private CurrencyType currency;
  private int accountNum;
  private final List<Account> subAccounts = new ArrayList<Account>();

  public Account(AccountBook book) {
    super(book);
  }

  /** A new account under parent in the parent's currency; syncItem adds it to the book. */
  public Account(AccountBook book, String name, AccountType type, Account parent) {
    super(book);
    this.name = name;
    this.type = type;
    this.parent = parent;
    // A top-level account takes the base currency, which is the first currency the book
    // registered, or null if there is none yet.
    this.currency = parent == null ? book.getCurrencies().getBaseType() : parent.getCurrencyType();
    // This gives one more than the largest number of any registered account. This account is not
    // registered until syncItem, so two accounts built before either is synced get the same
    // number.
    this.accountNum = book.nextAccountNum();
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  @Override
  public void itemWasUpdated() {
    name = info.getStr("name", "");
    comment = info.getStr("comment", "");
    type = AccountType.forCode(info.getInt("type", AccountType.BANK.code()));
    // The parent has to be registered in the book already, or this reads as null.
    parent = (Account) book.getItemByUUID(info.getStr("parent", ""));
    currency = getCurrencyParameter(null, "curr", book.getCurrencies().getBaseType());
    accountNum = info.getInt("num", 0);
  }

  @Override
  protected void itemWillSync() {
    info.put("name", name);
    info.put("comment", comment);
    info.put("type", type.code());
    // A parent-less account writes no parent key, so reading it back yields a null parent again.
    if (parent != null) info.put("parent", parent.getUUID());
    if (currency != null) info.put("curr", currency.getUUID());
    info.put("num", accountNum);
  }

  public AccountType getAccountType() { return type; }

  public String getAccountName() { return name; }

  public void setAccountName(String name) {
    this.name = name;
    setDirty();
  }

  public String getComment() { return comment; }

  public void setComment(String comment) {
    this.comment = comment;
    setDirty();
  }

  /** @return the names from the top-level account down to this one, joined with ':' */
  public String getFullAccountName() {
    // The name stops below the root, so a root child "Food" with a sub-account "Meat" gives
    // "Food:Meat".
    if (parent == null || parent.getAccountType() == AccountType.ROOT) return name;
    return parent.getFullAccountName() + ":" + name;
  }

  public int getAccountNum() { return accountNum; }

  public CurrencyType getCurrencyType() { return currency; }

  public Account getParentAccount() { return parent; }

  public List<Account> getSubAccounts() { return subAccounts; }

  void addSubAccount(Account acct) { subAccounts.add(acct); }

  public boolean isLeafNode() { return subAccounts.isEmpty(); }

  public boolean isDescendantOf(Account acct) {
    // The loop starts at the parent, so an account is never its own descendant.
    for (Account a = parent; a != null; a = a.parent) {
      if (a == acct) return true;
    }
    return false;
  }

  public RootAccount getRootAccount() {
    return book.getRootAccount();
  }

  public boolean getAccountOrParentIsInactive() {
    // The account counts as inactive when it or any ancestor has the inactive flag set.
    return info.getBoolean("inactive", false) || (parent != null && parent.getAccountOrParentIsInactive());
  }

  /** @return the online service that pays bills from this account, or null */
  public OnlineService getBillPayFI() {
    return (OnlineService) book.getItemByUUID(info.getStr("bp_svc", ""));
  }

  /** @return the sum of the values of this account's transactions */
  public long getBalance() {
    long balance = 0;
    // An account with no transactions gives 0.
    TxnSet txns = book.getTransactionSet().getTransactionsForAccount(this);
    for (int i = 0; i < txns.getSize(); i++) {
      AbstractTxn txn = txns.getTxn(i);
      balance += txn.getValue();
    }
    return balance;
  }

  public String toString() { return getFullAccountName(); }
}
