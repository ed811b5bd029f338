/*
 * Supplies a Swing table with one row per given account: a name column, then BudgetStatus columns
 * for the previous, current and next budget period. The three periods form a sliding window around
 * a current period that starts on a period boundary. advancePeriod and recedePeriod shift the
 * window one step. setPeriodType and setCurrentBudgetPeriod rebuild both neighbours from the
 * current period. Reading a cell builds a BudgetStatus from the budget's budgeted and actual
 * amounts, and editing writes only the budgeted amount back for the column's period.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.pelnovia.apps.md.budget.PeriodTypeListener;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.model.Budget;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.model.budget.BudgetStatus;
import com.pelnovia.util.DateUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Model class for the Budget Table used in the budget panels
 * 
 */
public class BudgetTableModel extends AbstractTableModel implements PeriodTypeListener
{

	/**
	 * Indexed by the *_IDX constants below, and its length is the column count.
	 */
	protected static Class[] cTypes =
		{ String.class, BudgetStatus.class, BudgetStatus.class, BudgetStatus.class };

	public static final int CATEGORY_NAME_IDX = 0;
	public static final int BUDGET_STATUS_PREVIOUS_IDX = 1;
	public static final int BUDGET_STATUS_CURRENT_IDX = 2;
	public static final int BUDGET_STATUS_NEXT_IDX = 3;

	private BudgetPeriod currentBudgetPeriod;
	private BudgetPeriod previousBudgetPeriod;
	private BudgetPeriod nextBudgetPeriod;

	private final CurrencyType baseCurrency;

	private final Budget budget;

	private List<Account> accounts;

	private Set<PeriodTypeListener> periodTypeListeners;



	/**
	 * Constructs a new {@code BudgetTableModel} for the specified accounts,
	 * budget, and date.
	 * 
	 * @param accounts
	 *            list of accounts that will be shown as the categories of this
	 *            model, specified in the order they are to be displayed in the
	 *            model
	 * @param budget
	 *            budget associated with this model, and from which the budgeted
	 *            amounts are obtained and set
	 * @param date
	 *            date used to set the initial budget periods
	 * @param baseCurrency
	 *            base currency of the model
	 */
	public BudgetTableModel(final List<Account> accounts, final Budget budget, 
			final Date date, final CurrencyType baseCurrency)
	{
		this.baseCurrency = baseCurrency;
		this.budget = budget;
		this.accounts = accounts;

		PeriodType periodType = budget.getPeriodType();
		// A budget with no period type falls back to monthly periods.
		if(periodType == null)
			periodType = PeriodType.MONTH;
		
		// The date is snapped to the first day of its period, so the current period always starts
		// on a boundary.
		Date startDate = DateUtils.getFirstDayInPeriod(date, periodType);
		
		currentBudgetPeriod = new BudgetPeriod(startDate, periodType);
		
		previousBudgetPeriod = currentBudgetPeriod.getPreviousBudgetPeriod();
		nextBudgetPeriod = currentBudgetPeriod.getNextBudgetPeriod();

		periodTypeListeners = new HashSet<PeriodTypeListener>(4);


	}

	public CurrencyType getBaseCurrency() {
		return baseCurrency;
	}

	@Override
	public void setPeriodType(final PeriodType newPeriodType) {
		
		// The current period is changed in place, and then both neighbours are recomputed so all
		// three columns use the new type. fireTableDataChanged makes every cell reload.
		currentBudgetPeriod.setPeriodType(newPeriodType);
		
		previousBudgetPeriod = currentBudgetPeriod.getPreviousBudgetPeriod();
		nextBudgetPeriod = currentBudgetPeriod.getNextBudgetPeriod();

		fireTableDataChanged();
		
	}

	@Override
	public PeriodType getPeriodType() {
		return currentBudgetPeriod.getPeriodType();
	}
	

	/**
	 * Returns the start of the current period.
	 * 
	 * @return start of the current period
	 */
	public Date getCurrentDate()
	{
		return currentBudgetPeriod.getStartDate();
	}

	public Date getNextPeriodDate()
	{
		return nextBudgetPeriod.getStartDate();
	}

	public BudgetPeriod getPreviousBudgetPeriod() {
		return previousBudgetPeriod;
	}
	
	public void setCurrentBudgetPeriod(final BudgetPeriod period) 
	{
		this.currentBudgetPeriod = period;
		// Only the neighbours are rebuilt here, and no table change event is fired.
		previousBudgetPeriod = currentBudgetPeriod.getPreviousBudgetPeriod();
		nextBudgetPeriod = currentBudgetPeriod.getNextBudgetPeriod();

	}

	public BudgetPeriod getCurrentBudgetPeriod() 
	{
		return this.currentBudgetPeriod;
	}

	public BudgetPeriod getNextBudgetPeriod() 
	{
		return this.nextBudgetPeriod; 
	}

	/**
	 * The name column, index 0, and any out-of-range index throw IllegalArgumentException.
	 */
	public BudgetPeriod getBudgetPeriodForColumn(final int column)
	{
		if(column == BUDGET_STATUS_CURRENT_IDX) 
			return getCurrentBudgetPeriod();
		else if(column == BUDGET_STATUS_NEXT_IDX) 
			return getNextBudgetPeriod();
		else if(column == BUDGET_STATUS_PREVIOUS_IDX) 
			return getPreviousBudgetPeriod();
		else
			throw new IllegalArgumentException("Column not valid: " + column);
	}

	/**
	 * Sets this model's budget periods to those of the previous period,
	 * according to the model's period type.
	 * 
	 * @see PeriodType
	 */
	public void recedePeriod()
	{
		// Existing period objects are reused and only the new previous period is computed. With
		// monthly periods and March current, the window becomes next March, current February,
		// previous January.
		nextBudgetPeriod = currentBudgetPeriod;
		currentBudgetPeriod = previousBudgetPeriod;
		previousBudgetPeriod = currentBudgetPeriod.getPreviousBudgetPeriod();
	}

	/**
	 * Sets this model's budget periods to those of the next period, according
	 * to the model's period type.
	 * 
	 * @see PeriodType
	 */
	public void advancePeriod()
	{
		// This mirrors recedePeriod: the window shifts forward one step and only the new next
		// period is computed.
		previousBudgetPeriod = currentBudgetPeriod;
		currentBudgetPeriod = nextBudgetPeriod;
		nextBudgetPeriod = currentBudgetPeriod.getNextBudgetPeriod();
	}

	/**
	 * Returns the account at the specified row. The row is translated to an
	 * account according to the list supplied at construction.
	 * 
	 * @param rowIndex
	 *            row in the table model
	 * @return account at the indicated row
	 */
	public Account getAccount(int rowIndex)
	{
		return accounts.get(rowIndex);
	}

	public Budget getBudget() 
	{
		return budget;
	}

	public RootAccount getRootAccount() 
	{


		// The root account comes from the first budget item's transfer account. It is null when
		// there is no budget or the budget has no items.
		if(budget != null && budget.getItemCount() > 0) {
			return budget.getItem(0).getTransferAccount().getRootAccount();
		} else {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		// All three status columns are editable and the name column is not, so setValueAt is only
		// reached for a period column.
		return (columnIndex == BUDGET_STATUS_CURRENT_IDX 
				|| columnIndex == BUDGET_STATUS_NEXT_IDX 
				|| columnIndex == BUDGET_STATUS_PREVIOUS_IDX);
	}

	@Override
	public int getColumnCount()
	{
		return cTypes.length;
	}

	@Override
	public Class getColumnClass(int column)
	{
		return cTypes[column];
	}

	@Override
	public int getRowCount()
	{
		return accounts.size();
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
	{
		BudgetPeriod budgetPeriod = null;
		if(columnIndex == BUDGET_STATUS_CURRENT_IDX) {
			budgetPeriod = currentBudgetPeriod;
		} else if(columnIndex == BUDGET_STATUS_NEXT_IDX) {
			budgetPeriod = nextBudgetPeriod;
		} else if(columnIndex == BUDGET_STATUS_PREVIOUS_IDX) {
			budgetPeriod = previousBudgetPeriod;
		}
		
		Account account = accounts.get(rowIndex);
		// The value must be a BudgetStatus. Only its budgeted amount is stored, and the actual
		// amount it carries is ignored.
		BudgetStatus status = (BudgetStatus) aValue;
		budget.setBudgetedAmount(account, status.getBudgetedAmount(), budgetPeriod);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		Account account = accounts.get(rowIndex);
		switch (columnIndex)
		{
		case CATEGORY_NAME_IDX:
			// Leaf accounts are indented four spaces so they read as children of the unindented
			// parent rows.
			if(account.isLeafNode()) 
				return "    " + account.getAccountName();
			else 
				return account.getAccountName();
		case BUDGET_STATUS_PREVIOUS_IDX:
			return getBudgetStatusForAccount(account, previousBudgetPeriod);
		case BUDGET_STATUS_CURRENT_IDX:
			return getBudgetStatusForAccount(account, currentBudgetPeriod);
		case BUDGET_STATUS_NEXT_IDX:
			return getBudgetStatusForAccount(account, nextBudgetPeriod);
		default:
			throw new IllegalArgumentException("Wrong column number: " + columnIndex);
		}

	}

	private BudgetStatus getBudgetStatusForAccount(final Account account, 
			final BudgetPeriod bp) 
	{
		long budgetedAmount = budget.getBudgetedAmount(account, bp);
		long actualAmount = budget.getActualAmount(account, bp);
		// The status uses each account's own currency, not the model's base currency.
		BudgetStatus status = new BudgetStatus(actualAmount, budgetedAmount,
				account.getCurrencyType());
		return status;
	}


}
