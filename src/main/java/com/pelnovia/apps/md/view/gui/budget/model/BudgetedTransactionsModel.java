/*
 * A read-only table over a TxnSet, with one row per transaction and columns for date entered,
 * description and value. setTransactionSet swaps the set and fires fireTableDataChanged so
 * attached tables reload.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.pelnovia.apps.md.model.Txn;
import com.pelnovia.apps.md.model.TxnSet;

import javax.swing.table.AbstractTableModel;

public class BudgetedTransactionsModel extends AbstractTableModel {
  private static final String[] cNames = new String[]{"Date", "Description", "Amount"};
  private static final Class[] cTypes = new Class[]{Long.class, String.class, Long.class};
  private static final int DATE_COLUMN_IDX = 0;
  private static final int DESC_COLUMN_IDX = 1;
  private static final int AMOUNT_COLUMN_IDX = 2;
  private TxnSet transactionSet;

  public BudgetedTransactionsModel(TxnSet transactionSet) {
    super();
    this.setTransactionSet(transactionSet);
  }

  public void setTransactionSet(TxnSet transactionSet) {
    this.transactionSet = transactionSet;
    // This also runs from the constructor, where no listener is attached yet.
    fireTableDataChanged();
  }

  public int getRowCount() {
    // The set must be non-null before any table reads rows, or this call throws
    // NullPointerException.
    return transactionSet.getSize();
  }

  public int getColumnCount() {
    return cNames.length;
  }

  public String getColumnName(int column) {
    return cNames[column];
  }

  public Class getColumnClass(int column) {
    return cTypes[column];
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    Txn txn = transactionSet.getTxn(rowIndex);
    switch (columnIndex) {
      case DATE_COLUMN_IDX:
        return txn.getDateEntered();
      case DESC_COLUMN_IDX:
        return txn.getDescription();
      case AMOUNT_COLUMN_IDX:
        return txn.getValue();
      default:
        // Column indexes outside the three known columns give null instead of throwing.
        return null;
    }
  }
}
