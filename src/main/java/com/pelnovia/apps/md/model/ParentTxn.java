package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StreamVector;

import java.util.ArrayList;
import java.util.List;

/** A transaction in one account, split over the categories or accounts on its other side. */
public class ParentTxn extends AbstractTxn {
  public static final String SYNCABLE_TYPE_VALUE = "txn";

  private int date;
  private int taxDate;
  private long dateEntered;
  private String checkNum = "";
  private Account account;
  private String description = "";
  private String memo = "";
  private byte status;
  private final List<SplitTxn> splits = new ArrayList<SplitTxn>();

  /** An empty transaction that the book fills from its file. */
  public ParentTxn(AccountBook book) {
    super(book);
  }

  /**
   * @param dateEntered when it was entered in milliseconds, or -1 for now
   * @param txnId unused; the transaction gets a new UUID
   */
  public ParentTxn(int date, int taxDate, long dateEntered, String checkNum, Account account,
                   String description, String memo, long txnId, byte status) {
    super(account == null ? null : account.getBook());
    this.date = date;
    this.taxDate = taxDate;
    this.dateEntered = dateEntered < 0 ? System.currentTimeMillis() : dateEntered;
    this.checkNum = checkNum;
    this.account = account;
    this.description = description;
    this.memo = memo;
    this.status = status;
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  @Override
  public void itemWasUpdated() {
    date = info.getInt("dt", 0);
    taxDate = info.getInt("taxdt", date);
    dateEntered = info.getLong("entered", 0);
    checkNum = info.getStr("chk", "");
    account = book.getAccountByUUID(info.getStr("acct", ""));
    description = info.getStr("desc", "");
    memo = info.getStr("memo", "");
    status = (byte) info.getInt("stat", 0);
    splits.clear();
    Object splitInfos = info.get("splits");
    if (splitInfos instanceof StreamVector) {
      for (Object o : (StreamVector) splitInfos) {
        StreamTable split = (StreamTable) o;
        splits.add(new SplitTxn(this, book.getAccountByUUID(split.getStr("acct", "")), split.getLong("amt", 0)));
      }
    }
  }

  @Override
  protected void itemWillSync() {
    info.put("dt", date);
    info.put("taxdt", taxDate);
    info.put("entered", dateEntered);
    info.put("chk", checkNum);
    if (account != null) info.put("acct", account.getUUID());
    info.put("desc", description);
    info.put("memo", memo);
    info.put("stat", (int) status);
    StreamVector splitInfos = new StreamVector();
    for (SplitTxn split : splits) {
      StreamTable splitInfo = new StreamTable();
      if (split.getAccount() != null) splitInfo.put("acct", split.getAccount().getUUID());
      splitInfo.put("amt", split.getValue());
      splitInfos.add(splitInfo);
    }
    info.put("splits", splitInfos);
  }

  /** Fills this transaction from a parameter table that another item holds. */
  void loadFrom(StreamTable table) {
    info = table;
    itemWasUpdated();
  }

  /** @return this transaction's parameter table, for another item to hold */
  StreamTable storeInfo() {
    itemWillSync();
    return info;
  }

  /** @return a copy with copies of the splits and a new UUID */
  public ParentTxn duplicate() {
    ParentTxn copy = new ParentTxn(date, taxDate, dateEntered, checkNum, account, description, memo, -1L, status);
    if (copy.book == null) copy.book = book;
    for (SplitTxn split : splits) copy.addSplit(new SplitTxn(copy, split.getAccount(), split.getValue()));
    return copy;
  }

  public int getDateInt() { return date; }

  public void setDateInt(int date) { this.date = date; }

  public void setTaxDateInt(int taxDate) { this.taxDate = taxDate; }

  public long getDateEntered() { return dateEntered; }

  public Account getAccount() { return account; }

  public void setAccount(Account account) { this.account = account; }

  public String getDescription() { return description; }

  public void setDescription(String description) { this.description = description; }

  /** @return the value in this transaction's account: the opposite of its splits' total */
  public long getValue() {
    long total = 0;
    for (SplitTxn split : splits) total += split.getValue();
    return -total;
  }

  public ParentTxn getParentTxn() { return this; }

  public int getOtherTxnCount() { return splits.size(); }

  public AbstractTxn getOtherTxn(int index) { return splits.get(index); }

  public SplitTxn getSplit(int index) { return splits.get(index); }

  public void addSplit(SplitTxn split) { splits.add(split); }
}
