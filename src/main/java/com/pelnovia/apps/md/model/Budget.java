package com.pelnovia.apps.md.model;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.gui.budget.BudgetFilters;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.util.StreamTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The book's budget: BudgetItems, each kept as a parameter table inside the budget's own table
 * under the item's key. Budgeted amounts are the items' amounts prorated over a period; actual
 * amounts are the sums of the category's transactions in the period.
 */
public class Budget extends PelnoviaSyncableItem {
  public static final String SYNCABLE_TYPE_VALUE = "bdgt";

  private final List<BudgetItem> items = new ArrayList<BudgetItem>();

  public Budget(AccountBook book) {
    super(book);
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  @Override
  public synchronized void itemWasUpdated() {
    items.clear();
    for (String key : info.keySet()) {
      if (info.get(key) instanceof StreamTable) {
        items.add(new BudgetItem(key, this, getRootAccount(), (StreamTable) info.get(key)));
      }
    }
    Collections.sort(items);
  }

  @Override
  protected synchronized void itemWillSync() {
    for (BudgetItem item : items) item.saveToInfo();
  }

  public synchronized int getItemCount() { return items.size(); }

  public synchronized BudgetItem getItem(int index) { return items.get(index); }

  /** @return a new item with no category, monthly from today */
  public synchronized BudgetItem createItem() {
    String key = "item." + UUID.randomUUID();
    StreamTable itemInfo = new StreamTable();
    info.put(key, itemInfo);
    BudgetItem item = new BudgetItem(key, this, getRootAccount(), itemInfo);
    items.add(item);
    setModified();
    return item;
  }

  public void setModified() { setDirty(); }

  public RootAccount getRootAccount() { return book.getRootAccount(); }

  /** @return the period type the budget is shown in, or null if none was chosen */
  public PeriodType getPeriodType() {
    String name = info.getStr("period_type", null);
    return name == null ? null : PeriodType.valueOf(name);
  }

  /** @return the category's item that covers exactly the period, or null */
  public synchronized BudgetItem getBudgetItemForCategory(Account category, BudgetPeriod period) {
    int start = Util.convertDateToInt(period.getStartDate());
    int end = Util.convertDateToInt(period.getEndDate());
    for (BudgetItem item : items) {
      if (item.getTransferAccount() == category && item.getIntervalStartDate() == start && item.getIntervalEndDate() == end) {
        return item;
      }
    }
    return null;
  }

  /**
   * Sets the category's amount for the period, in the category's item for the period or else in
   * an item that has no category yet (as createItem leaves it) or else in a new one.
   */
  public synchronized void setBudgetedAmount(Account category, long amount, BudgetPeriod period) {
    BudgetItem item = getBudgetItemForCategory(category, period);
    for (int i = items.size() - 1; item == null && i >= 0; i--) {
      if (items.get(i).getTransferAccount() == null) item = items.get(i);
    }
    if (item == null) item = createItem();
    item.setTransferAccount(category);
    item.setBudgetPeriod(period);
    item.setAmount(amount);
  }

  /** @return the category's items prorated over the period */
  public synchronized long getBudgetedAmount(Account category, BudgetPeriod period) {
    int start = Util.convertDateToInt(period.getStartDate());
    int end = Util.convertDateToInt(period.getEndDate());
    long total = 0;
    for (BudgetItem item : items) {
      if (item.getTransferAccount() == category) total += Math.round(item.getAmount() * item.getIntervalProration(start, end));
    }
    return total;
  }

  /** @return the category's transactions dated inside the period */
  public TxnSet getTransactions(Account category, BudgetPeriod period) {
    int start = Util.convertDateToInt(period.getStartDate());
    int end = Util.convertDateToInt(period.getEndDate());
    TxnSet all = book.getTransactionSet().getTransactionsForAccount(category);
    TxnSet inPeriod = new TxnSet();
    for (int i = 0; i < all.getSize(); i++) {
      AbstractTxn txn = all.getTxn(i);
      if (txn.getDateInt() >= start && txn.getDateInt() <= end) inPeriod.addTxn(txn);
    }
    return inPeriod;
  }

  /** @return the sum of the category's transactions in the period; income counts as positive */
  public long getActualAmount(Account category, BudgetPeriod period) {
    TxnSet txns = getTransactions(category, period);
    long total = 0;
    for (int i = 0; i < txns.getSize(); i++) total += txns.getTxn(i).getValue();
    return category.getAccountType() == Account.AccountType.INCOME ? -total : total;
  }

  /** @return the actual amounts of all expense categories in the period, in the given currency */
  public long getActualAmountForAllCategoriesInPeriod(BudgetPeriod period, CurrencyType currency) {
    int date = Util.convertDateToInt(period.getStartDate());
    long total = 0;
    for (Account category : new BudgetFilters.ExpenseAccountFilter(getRootAccount()).filter()) {
      total += CurrencyUtil.convertValue(getActualAmount(category, period), category.getCurrencyType(), currency, date);
    }
    return total;
  }

  /** @return the budgeted amounts of all expense categories in the period */
  public long getBudgetedAmountForAllCategoriesInPeriod(BudgetPeriod period) {
    long total = 0;
    for (Account category : new BudgetFilters.ExpenseAccountFilter(getRootAccount()).filter()) {
      total += getBudgetedAmount(category, period);
    }
    return total;
  }
}
