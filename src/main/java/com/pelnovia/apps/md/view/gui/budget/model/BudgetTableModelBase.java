/*
 * A table model over the items of one Budget, with one row per item. Columns are chosen at setup:
 * each setXColumnIndex call gives one field a column position and adds one to the column count. A
 * field whose setter is never called stays at -1, so it matches no real column. Cells are turned
 * into display strings using labels, a decimal character and a short date format, all read once
 * from the GUI at construction.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.model.Budget;
import com.pelnovia.apps.md.model.BudgetItem;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.budget.BudgetIntervalDisplayText;
import com.pelnovia.util.CustomDateFormat;

import javax.swing.table.AbstractTableModel;

public class BudgetTableModelBase extends AbstractTableModel {
  /**
   * This grows by one per setter call, so calling the same setter twice counts its column twice.
   */
  protected int _columnCount = 0;
  protected boolean _readOnly = false;
  private final Budget _budget;
  private final PelnoviaGUI _mdGui;
  private final String _fromStr;
  private final String _toStr;
  private final char _decimal;
  private final CustomDateFormat _dateFormat;
  private final BudgetIntervalDisplayText _intervalDisplay;
  private int _categoryColumnIndex = -1;
  private int _directionColumnIndex = -1;
  private int _amountColumnIndex = -1;
  private int _startDateColumnIndex = -1;
  private int _intervalColumnIndex = -1;
  private int _endDateColumnIndex = -1;

  public BudgetTableModelBase(Budget budget, PelnoviaGUI mdGui, BudgetIntervalDisplayText intervalDisplay) {
    super();
    this._budget = budget;
    this._mdGui = mdGui;
    _fromStr = mdGui.getStr("bdgt_from");
    _toStr = mdGui.getStr("bdgt_to");
    _decimal = mdGui.getPreferences().getDecimalChar();
    _dateFormat = mdGui.getPreferences().getShortDateFormatter();
    this._intervalDisplay = intervalDisplay;
  }

  public void setCategoryColumnIndex(int index) {
    this._categoryColumnIndex = index;
    this._columnCount++;
  }

  public void setDirectionColumnIndex(int index) {
    this._directionColumnIndex = index;
    this._columnCount++;
  }

  public void setAmountColumnIndex(int index) {
    this._amountColumnIndex = index;
    this._columnCount++;
  }

  public void setStartDateColumnIndex(int index) {
    this._startDateColumnIndex = index;
    this._columnCount++;
  }

  public void setIntervalColumnIndex(int index) {
    this._intervalColumnIndex = index;
    this._columnCount++;
  }

  public void setEndDateColumnIndex(int index) {
    this._endDateColumnIndex = index;
    this._columnCount++;
  }

  public int getCategoryColumnIndex() {
    return this._categoryColumnIndex;
  }

  public int getDirectionColumnIndex() {
    return this._directionColumnIndex;
  }

  public int getAmountColumnIndex() {
    return this._amountColumnIndex;
  }

  public int getStartDateColumnIndex() {
    return this._startDateColumnIndex;
  }

  public int getIntervalColumnIndex() {
    return this._intervalColumnIndex;
  }

  public int getEndDateColumnIndex() {
    return this._endDateColumnIndex;
  }

  public int getRowCount() {
    return this._budget.getItemCount();
  }

  public int getColumnCount() {
    return this._columnCount;
  }

  public BudgetItem getItemAtRow(int row) {
    // Out-of-range rows give null here, while getValueAt passes the row straight to the budget.
    return (row >= 0 && row < this._budget.getItemCount()) ? this._budget.getItem(row) : null;
  }

  public boolean isCellEditable(int row, int col) {
    if (this._readOnly) {
      return false;
    } else {
      // When not read-only, every column except the direction column is editable.
      return col != this._directionColumnIndex;
    }
  }

  public Object getValueAt(int row, int col) {
    BudgetItem item = this._budget.getItem(row);
    Account category = item.getTransferAccount();
    if (col == this._directionColumnIndex) {
      // An income category shows the "from" label. Any other type, or no category, shows the
      // "to" label.
      return category != null && category.getAccountType() == Account.AccountType.INCOME ? this._fromStr : this._toStr;
    } else if (col == this._categoryColumnIndex) {
      // A missing category shows the any-category label. Otherwise the Account object itself is
      // returned and left to the renderer.
      return category == null ? this._mdGui.getStr("any_category") : category;
    } else if (col == this._amountColumnIndex) {
      long amt = item.getAmount();
      // The amount is formatted in the category's currency, so an item without a category shows an
      // empty cell.
      return category == null ? "" : category.getCurrencyType().formatSemiFancy(amt, this._decimal);
    } else if (col == this._intervalColumnIndex) {
      return this._intervalDisplay.stringForInterval(item.getInterval());
    } else if (col == this._startDateColumnIndex) {
      return this._dateFormat.format(item.getIntervalStartDate());
    } else if (col == this._endDateColumnIndex) {
      int endDate = item.getIntervalEndDate();
      // The stored end-date value INDEFINITE_END_DATE is shown as a blank cell, and any other
      // value is formatted as a short date.
      return endDate == BudgetItem.INDEFINITE_END_DATE ? "" : this._dateFormat.format(endDate);
    } else {
      // A column index that no setter assigned shows "?".
      return "?";
    }
  }
}
