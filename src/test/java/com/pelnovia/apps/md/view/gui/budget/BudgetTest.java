/*
 * Tests budgeting against a fresh account book, taking checking, groceries and rent by position
 * among its top-level accounts. Spending is posted as one-split transactions from checking.
 * Budgets are set either through BudgetItemPanel or directly on the Budget. The tests check the
 * budgeted and actual amounts that the table model and the period summary report, per month and
 * regrouped per year. They also check the actual-amount renderer, budget item interval boundaries
 * and proration, and the copy and use-actual strategies.
 */
package com.pelnovia.apps.md.view.gui.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.model.Budget;
import com.pelnovia.apps.md.model.BudgetItem;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.SplitTxn;
import com.pelnovia.apps.md.model.budget.BudgetStatus;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriodSummaryModel;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetStrategy;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetTableModel;
import com.pelnovia.apps.md.view.gui.budget.renderer.ActualAmountCellRenderer;
import com.pelnovia.apps.md.view.gui.budget.view.BudgetItemPanel;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.util.DateUtil;

import java.io.File;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

public class BudgetTest {
  private AccountBook book;
  private Budget budget;
  private Account checking, groceries, rent;
  private PelnoviaGUI gui;
  /**
   * January 2026 as a monthly period starting at the start of 20260101; getNextBudgetPeriod on it
   * gives February.
   */
  private final BudgetPeriod january = new BudgetPeriod(DateUtil.convertIntDateToLong(20260101), PeriodType.MONTH);

  @Before
  public void setUp() {
    Main.mainObj = new Main();
    book = AccountBook.newBook("b");
    List<Account> accounts = book.getRootAccount().getSubAccounts();
    checking = accounts.get(0);
    groceries = accounts.get(3);
    rent = accounts.get(4);
    budget = book.getBudget();
    gui = new PelnoviaGUI(Main.mainObj, book, new File("b.dict"));
  }

  private void spend(int date, Account category, long amount) {
    ParentTxn txn = new ParentTxn(date, date, -1L, "", checking, "shop", "", -1L, (byte) 0);
    txn.addSplit(new SplitTxn(txn, category, amount));
    txn.syncItem();
  }

  /** What BudgetItemPanel saves for an amount repeated until the end of the year. */
  private void budgetUntilEndOfYear(Account category, long amount) {
    // Sets January first, then repeats the same amount for each later month through the end of the
    // year. The test checks this as 10000 for February and 120000 for the year.
    BudgetItemPanel panel = new BudgetItemPanel(gui, category, january, null, new BudgetStatus(0, 0, checking.getCurrencyType()));
    panel.updateOrCreateBudgetItem(january, category, amount, null);
    panel.createBudgetItemsUntilEndOfPeriod(january, PeriodType.YEAR, category, amount);
  }

  @Test
  public void budgetedMonthsShowActualsAndRegroupByYear() {
    budgetUntilEndOfYear(groceries, 10000);
    budget.setBudgetedAmount(rent, 80000, january);
    spend(20260110, groceries, 4550);
    spend(20260120, groceries, 2000);
    spend(20260203, groceries, 999);

    // Only expense accounts are shown, and the test doesn't fix the order of groceries and rent,
    // so it looks up which row holds groceries.
    BudgetTableModel table = new BudgetTableModel(new BudgetFilters.ExpenseAccountFilter(budget.getRootAccount()).filter(),
        budget, DateUtil.convertIntDateToLong(20260115), checking.getCurrencyType());
    int groceriesRow = table.getAccount(0) == groceries ? 0 : 1;
    BudgetStatus status = (BudgetStatus) table.getValueAt(groceriesRow, BudgetTableModel.BUDGET_STATUS_CURRENT_IDX);
    assertEquals(10000, status.getBudgetedAmount());
    // January's actual is 4550 + 2000 = 6550, because the 999 spent on 20260203 falls in February.
    assertEquals(6550, status.getActualAmount());
    assertEquals(10000, budget.getBudgetedAmount(groceries, january.getNextBudgetPeriod()));
    // Rent was budgeted for January only, so February has no rent budget.
    assertEquals(0, budget.getBudgetedAmount(rent, january.getNextBudgetPeriod()));
    // The repeated groceries budget stops at the end of 2026, so January 2027 has none.
    assertEquals(0, budget.getBudgetedAmount(groceries, new BudgetPeriod(DateUtil.convertIntDateToLong(20270101), PeriodType.MONTH)));

    BudgetPeriodSummaryModel summary = new BudgetPeriodSummaryModel(budget, checking.getCurrencyType(), january);
    // January's total budget is groceries 10000 plus rent 80000, which is 90000.
    assertEquals(90000, summary.getBudgetedAmount());
    assertEquals(6550, summary.getActualAmount());

    table.setPeriodType(PeriodType.YEAR);
    status = (BudgetStatus) table.getValueAt(groceriesRow, BudgetTableModel.BUDGET_STATUS_CURRENT_IDX);
    // As a year, groceries budget twelve months of 10000, which is 120000, and actuals 4550 + 2000
    // + 999 = 7549.
    assertEquals(120000, status.getBudgetedAmount());
    assertEquals(7549, status.getActualAmount());
  }

  @Test
  public void actualAmountCellShowsTheBudgetedAmount() {
    JLabel cell = (JLabel) new ActualAmountCellRenderer().getTableCellRendererComponent(null,
        new BudgetStatus(6550, 10000, checking.getCurrencyType()), false, false, 0, 0);
    // The cell text is HTML ending with the budgeted 10000 shown as 100.00, two decimal places in
    // this currency.
    assertTrue(cell.getText(), cell.getText().endsWith(" of 100.00&nbsp;&nbsp;&nbsp;</html>"));
  }

  @Test
  public void itemPeriodsHoldTheirBoundaryDates() {
    BudgetItem item = budget.createItem();
    item.setIntervalStartDate(20260101);
    item.setInterval(BudgetItem.INTERVAL_WEEKLY);
    // Weekly intervals run seven days from the start date: 20260108 begins the second week, which
    // ends 20260114.
    assertEquals(20260108, item.getIntervalStart(20260108));
    assertEquals(20260114, item.getIntervalEnd(20260108));
    item.setInterval(BudgetItem.INTERVAL_SEMI_MONTHLY);
    // Semi-monthly splits the month at the 15th, so the first half ends 20260115 and the second
    // starts 20260116.
    assertEquals(20260115, item.getIntervalEnd(20260110));
    assertEquals(20260116, item.getIntervalStart(20260116));
    item.setInterval(BudgetItem.INTERVAL_NO_REPEAT);
    item.setIntervalEndDate(20260110);
    // A one-off item from 20260101 to 20260110 covers ten days. The range 20251201 to 20260105
    // overlaps five of them, so the expected proration is 0.5.
    assertEquals(0.5f, item.getIntervalProration(20251201, 20260105), 0.001f);
  }

  @Test
  public void copyStrategyFillsTheNextPeriod() {
    budget.setBudgetedAmount(rent, 80000, january);
    BudgetPeriod february = january.getNextBudgetPeriod();
    // COPY carries January's 80000 rent budget into February.
    BudgetStrategy.COPY.apply(budget, february);
    assertEquals(80000, budget.getBudgetedAmount(rent, february));
  }

  @Test
  public void useActualStrategyBudgetsWhatWasSpent() {
    budget.setBudgetedAmount(groceries, 10000, january);
    spend(20260110, groceries, 4550);
    BudgetPeriod february = january.getNextBudgetPeriod();
    BudgetStrategy.USE_ACTUAL_AMOUNT.apply(budget, february);
    // USE_ACTUAL_AMOUNT budgets February at January's actual spending, 4550, not the 10000 that
    // was budgeted.
    assertEquals(4550, budget.getBudgetedAmount(groceries, february));
  }
}
