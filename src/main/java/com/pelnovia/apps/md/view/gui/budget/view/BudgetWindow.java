/*
 * A frame that shows the book's budget as a table of expense categories against three periods.
 * Around the table are a summary line for the current period, buttons that change the period type
 * or move the periods, buttons that fill the next period by a strategy, and a table of the
 * transactions behind the last clicked cell. The BudgetTableModel holds the current period and is
 * also the PeriodTypeModel. Every action that changes the model or the budget ends in refresh,
 * which moves the summary to the current period, rewrites the period headers and makes the table
 * reread its cells.
 */
package com.pelnovia.apps.md.view.gui.budget.view;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.model.Budget;
import com.pelnovia.apps.md.model.TxnSet;
import com.pelnovia.apps.md.model.budget.BudgetStatus;
import com.pelnovia.apps.md.view.gui.MDAction;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.SecondaryFrame;
import com.pelnovia.apps.md.view.gui.budget.BudgetFilters;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriodSummaryModel;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetStrategy;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetTableModel;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetedTransactionsModel;
import com.pelnovia.apps.md.view.gui.budget.model.PeriodTypeModel;
import com.pelnovia.apps.md.view.gui.budget.renderer.ActualAmountCellRenderer;
import com.pelnovia.apps.md.view.gui.budget.renderer.BudgetCategoryCellRenderer;
import com.pelnovia.apps.md.view.gui.budget.renderer.BudgetedAmountCellRenderer;
import com.pelnovia.awt.GridC;
import com.pelnovia.util.CustomDateFormat;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.PeriodType;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The budget of the book's expense categories over three periods: each cell shows the actual
 * amount "of" the budgeted one, and a click on a cell edits its budgeted amount.
 */
public class BudgetWindow extends SecondaryFrame {
  private final Budget budget;
  private final BudgetTableModel tableModel;
  private final JTable table;
  private final BudgetPeriodSummaryModel summaryModel;
  /**
   * Starts with an empty transaction set, so the lower table is empty until a cell is clicked;
   * editCell then replaces the set with that cell's transactions.
   */
  private final BudgetedTransactionsModel txnModel = new BudgetedTransactionsModel(new TxnSet());

  public BudgetWindow(PelnoviaGUI mdGUI) {
    super(mdGUI, mdGUI.getStr("budget"));
    budget = mdGUI.getCurrentBook().getBudget();
    // The rows are the active expense categories in the depth-first order that
    // ExpenseAccountFilter returns; today's date and the book's base currency are handed to the
    // model with them.
    tableModel = new BudgetTableModel(new BudgetFilters.ExpenseAccountFilter(budget.getRootAccount()).filter(),
        budget, new Date(), mdGUI.getCurrentBook().getCurrencies().getBaseType());
    // No cell is edited in place: a click goes to the mouse listener below, which opens a dialog
    // instead.
    table = new JTable(tableModel) {
      public boolean isCellEditable(int row, int column) { return false; }
    };
    table.setRowHeight(24);
    table.getColumnModel().getColumn(BudgetTableModel.CATEGORY_NAME_IDX).setCellRenderer(new BudgetCategoryCellRenderer(mdGUI));
    // Columns that the model reports as BudgetStatus get StatusRenderer; the category column has
    // its own renderer, set just above.
    table.setDefaultRenderer(BudgetStatus.class, new StatusRenderer());
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
        // rowAtPoint gives -1 below the last row, and columns up to the category name index are
        // not budget cells, so neither case opens the editor.
        if (row >= 0 && column > BudgetTableModel.CATEGORY_NAME_IDX) editCell(row, column);
      }
    });

    // The summary starts on the table model's current period; refresh keeps it there after each
    // change.
    summaryModel = new BudgetPeriodSummaryModel(budget, tableModel.getBaseCurrency(), tableModel.getCurrentBudgetPeriod());
    BudgetPeriodSummaryView summaryView = new BudgetPeriodSummaryView(mdGUI, summaryModel);
    summaryModel.register(summaryView);

    // The table model is also the period type model, so the combo box changes the same object that
    // the table reads.
    final PeriodTypeModel periodTypeModel = tableModel;
    final JComboBox<PeriodType> periodTypeChoice = new JComboBox<PeriodType>(PeriodType.values());
    periodTypeChoice.setSelectedItem(periodTypeModel.getPeriodType());
    periodTypeChoice.addActionListener(e -> {
      periodTypeModel.setPeriodType((PeriodType) periodTypeChoice.getSelectedItem());
      refresh();
    });

    JPanel topPanel = new JPanel(new GridBagLayout());
    topPanel.setOpaque(false);
    topPanel.add(periodTypeChoice, GridC.getc(0, 0));
    // Each button shifts the model's periods by one and then refreshes, so the headers and the
    // summary follow the move.
    topPanel.add(new JButton(new MDAction(mdGUI, "previous_period") {
      public void actionPerformed(ActionEvent evt) { tableModel.recedePeriod(); refresh(); }
    }), GridC.getc(1, 0));
    topPanel.add(new JButton(new MDAction(mdGUI, "next_period") {
      public void actionPerformed(ActionEvent evt) { tableModel.advancePeriod(); refresh(); }
    }), GridC.getc(2, 0));
    topPanel.add(summaryView, GridC.getc(3, 0).wx(1).fillx());

    JPanel strategyPanel = new JPanel(new GridBagLayout());
    strategyPanel.setOpaque(false);
    strategyPanel.add(strategyButton("bdgt_copy", BudgetStrategy.COPY), GridC.getc(0, 0));
    strategyPanel.add(strategyButton("bdgt_copy_rollover", BudgetStrategy.COPY_ROLLOVER), GridC.getc(1, 0));
    strategyPanel.add(strategyButton("bdgt_use_actual", BudgetStrategy.USE_ACTUAL_AMOUNT), GridC.getc(2, 0));

    JPanel p = new JPanel(new GridBagLayout());
    mdGUI.getColors().decorateTopLevelPanel(p);
    p.add(topPanel, GridC.getc(0, 0).fillx().insets(6, 6, 6, 6));
    p.add(new JScrollPane(table), GridC.getc(0, 1).wxy(1, 3).fillboth());
    p.add(strategyPanel, GridC.getc(0, 2).west().insets(6, 6, 6, 6));
    // The format and decimal character are read once here, so the transaction table keeps them for
    // as long as the window is open.
    final CustomDateFormat dateFormat = prefs.getShortDateFormatter();
    final char decimalChar = prefs.getDecimalChar();
    JTable txnTable = new JTable(txnModel);
    // Columns are looked up by header name, so these names must match what
    // BudgetedTransactionsModel reports; JTable.getColumn throws IllegalArgumentException for a
    // name it does not find.
    txnTable.getColumn("Date").setCellRenderer(new DefaultTableCellRenderer() {
      protected void setValue(Object value) {
        // The Date value is cast to Long and passed through Util.convertLongDateToInt before the
        // int-date formatter can use it.
        setText(dateFormat.format(Util.convertLongDateToInt((Long) value)));
      }
    });
    DefaultTableCellRenderer amountRenderer = new DefaultTableCellRenderer() {
      protected void setValue(Object value) {
        // Amounts are cast to Long and always shown in the table model's base currency.
        setText(tableModel.getBaseCurrency().formatSemiFancy((Long) value, decimalChar));
      }
    };
    amountRenderer.setHorizontalAlignment(JLabel.RIGHT);
    txnTable.getColumn("Amount").setCellRenderer(amountRenderer);
    p.add(new JScrollPane(txnTable), GridC.getc(0, 3).wxy(1, 1).fillboth());
    setContentPane(p);
    // Runs once before the window is shown, so the headers and summary hold period text from the
    // start.
    refresh();
    mdGUI.adjustWindow(this, null, new Dimension(760, 520), "budget", mdGUI.getMainFrame());
  }

  /** A button that fills the period after the current one with the strategy. */
  private JButton strategyButton(String labelKey, final BudgetStrategy strategy) {
    return new JButton(new MDAction(mdGUI, labelKey) {
      public void actionPerformed(ActionEvent evt) {
        // A strategy always writes into the period after the current one, never into the current
        // period on screen.
        strategy.apply(budget, tableModel.getNextBudgetPeriod());
        refresh();
      }
    });
  }

  /** Shows the cell's transactions and opens the editor of its budgeted amount. */
  private void editCell(int row, int column) {
    Account category = tableModel.getAccount(row);
    BudgetPeriod period = tableModel.getBudgetPeriodForColumn(column);
    // The lower table shows the clicked cell's transactions for that category and period before
    // the editor opens.
    txnModel.setTransactionSet(budget.getTransactions(category, period));
    // The dialog gets the cell's existing budget item and its BudgetStatus; refresh runs once
    // displayDialogFromComponent returns, so the table picks up whatever the dialog changed.
    new BudgetItemPanel(mdGUI, category, period, budget.getBudgetItemForCategory(category, period),
        (BudgetStatus) tableModel.getValueAt(row, column)).displayDialogFromComponent(table, table.getCellRect(row, column, true));
    refresh();
  }

  private void refresh() {
    summaryModel.setBudgetPeriod(tableModel.getCurrentBudgetPeriod());
    // Covers each status column from the previous to the next index, and sets every header to its
    // period's "start - end" in the short date format.
    for (int column = BudgetTableModel.BUDGET_STATUS_PREVIOUS_IDX; column <= BudgetTableModel.BUDGET_STATUS_NEXT_IDX; column++) {
      BudgetPeriod period = tableModel.getBudgetPeriodForColumn(column);
      table.getColumnModel().getColumn(column).setHeaderValue(
          prefs.getShortDateFormatter().format(Util.convertDateToInt(period.getStartDate())) + " - "
          + prefs.getShortDateFormatter().format(Util.convertDateToInt(period.getEndDate())));
    }
    // The category header is set here as well, so refresh sets the text of every header.
    table.getColumnModel().getColumn(BudgetTableModel.CATEGORY_NAME_IDX).setHeaderValue(mdGUI.getStr("category"));
    // Header values are not part of the table model, so the header needs its own repaint;
    // fireTableDataChanged then makes the table reread every cell.
    table.getTableHeader().repaint();
    tableModel.fireTableDataChanged();
  }

  /** Shows a status as the actual amount "of" the budgeted amount, or an empty budget field. */
  private static class StatusRenderer implements javax.swing.table.TableCellRenderer {
    private final ActualAmountCellRenderer actualRenderer = new ActualAmountCellRenderer();
    private final BudgetedAmountCellRenderer budgetedRenderer = new BudgetedAmountCellRenderer();

    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // A budgeted amount of exactly zero gets the budgeted-amount renderer, the empty budget
      // field. Any other amount, negative ones included, is shown as actual "of" budgeted.
      if (((BudgetStatus) value).getBudgetedAmount() == 0) {
        return budgetedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
      return actualRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }
}
