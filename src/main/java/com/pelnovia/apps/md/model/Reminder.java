/*
 * A scheduled transaction, stored as a synced item. itemWasUpdated reads the description, the next
 * due date, the optional repeat period and the transaction from the item's table. itemWillSync
 * writes them back, and the transaction is kept as a nested table through ParentTxn.loadFrom and
 * storeInfo. advanceDate moves the next date on by one repeat period using Calendar.
 */
package com.pelnovia.apps.md.model;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.util.CustomDateFormat;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;
import com.zaltaria.util.StreamTable;

import java.util.Calendar;

/** A scheduled transaction: what it is called, when it is next due, how it repeats. */
public class Reminder extends PelnoviaSyncableItem {
  public static final String SYNCABLE_TYPE_VALUE = "rmdr";
  private static final CustomDateFormat DATE_FORMAT = new CustomDateFormat("Y/M/D");

  private String description = "";
  /**
   * This is the starting value. itemWasUpdated keeps it when the table has no "next" entry.
   */
  private int nextDate = Util.getStrippedDateInt();
  /** null for a reminder that happens once */
  private PeriodType repeat;
  private ParentTxn txn;

  public Reminder(AccountBook book) {
    super(book);
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  @Override
  public void itemWasUpdated() {
    description = info.getStr("desc", "");
    nextDate = info.getInt("next", nextDate);
    // A missing or empty "repeat" means no repeat. Any other text must be a PeriodType constant
    // name, or valueOf throws.
    String repeatName = info.getStr("repeat", "");
    repeat = repeatName.isEmpty() ? null : PeriodType.valueOf(repeatName);
    // A fresh ParentTxn is built on each update and takes the nested "txn" table as its own table.
    txn = new ParentTxn(book);
    txn.loadFrom((StreamTable) info.get("txn"));
  }

  @Override
  protected void itemWillSync() {
    info.put("desc", description);
    info.put("next", nextDate);
    info.put("repeat", repeat == null ? "" : repeat.name());
    // storeInfo first writes the transaction's fields and splits into its table, then that table
    // is nested here.
    info.put("txn", txn.storeInfo());
  }

  public String getDescription() { return description; }

  public void setDescription(String description) { this.description = description; }

  public int getNextDate() { return nextDate; }

  public void setNextDate(int nextDate) { this.nextDate = nextDate; }

  public PeriodType getRepeat() { return repeat; }

  public void setRepeat(PeriodType repeat) { this.repeat = repeat; }

  /** @return the transaction that recording this reminder makes */
  public ParentTxn getTransaction() { return txn; }

  public void setTransaction(ParentTxn txn) { this.txn = txn; }

  /** Moves the next date on by one repetition; false for a reminder that does not repeat. */
  public boolean advanceDate() {
    if (repeat == null) return false;
    Calendar cal = Calendar.getInstance();
    // The int date goes into a Calendar, one period is added, and the Calendar is turned back into
    // an int.
    Util.setCalendarDate(cal, nextDate);
    repeat.addPeriods(cal, 1);
    nextDate = Util.convertCalToInt(cal);
    return true;
  }

  public String toString() {
    // The amount is left empty when the transaction has no account. Otherwise it uses '.' as the
    // decimal mark, not the user's decimal_char setting.
    String amount = txn.getAccount() == null ? "" : txn.getAccount().getCurrencyType().formatFancy(txn.getValue(), '.');
    return DATE_FORMAT.format(nextDate) + "  " + description + "  " + txn.getAccount() + "  " + amount;
  }
}
