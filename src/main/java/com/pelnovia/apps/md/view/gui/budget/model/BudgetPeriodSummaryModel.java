/*
 * Holds one budget, currency and budget period, and works out totals across all categories of that
 * budget for the period. It also tells a registered view to redraw when the period changes or a
 * refresh is requested. Call register before refresh or setBudgetPeriod, because both reach
 * view.refresh() without a null check. Each amount getter asks the budget again on every call and
 * stores the result in its field.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.zaltaria.pelnovia.model.PeriodType;
import com.pelnovia.apps.md.model.Budget;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.view.gui.budget.view.BudgetPeriodSummaryView;

public class BudgetPeriodSummaryModel 
{

	private BudgetPeriodSummaryView view;
	private final Budget budget;
	private final CurrencyType currencyType;
	private BudgetPeriod budgetPeriod;

	private long actualAmount = -1;
	private long budgetedAmount = -1;


	public BudgetPeriodSummaryModel(final Budget budget, final CurrencyType currencyType,
			final BudgetPeriod onBudgetPeriod)
	{
		this.budget = budget;
		this.currencyType = currencyType;
		this.budgetPeriod = onBudgetPeriod;

	}

	/**
	 * Builds a copy that shares the clone's budget and currency. A null period keeps the clone's
	 * period, and a non-null one replaces it.
	 */
	public BudgetPeriodSummaryModel(final BudgetPeriodSummaryModel clone,
			final BudgetPeriod budgetPeriod)
	{
		this(clone.budget, clone.currencyType, 
				budgetPeriod == null ? clone.budgetPeriod : budgetPeriod);
	}

	public void refresh()
	{
		// Both amounts are reset to -1 before the view redraws. The getters recompute them from
		// the budget when the view asks again.
		actualAmount = -1;
		budgetedAmount = -1;
		
		view.refresh();

	}

	public void register(final BudgetPeriodSummaryView budgetPeriodSummaryView)
	{
		this.view = budgetPeriodSummaryView;
	}

	public PeriodType getPeriodType() {
		return budgetPeriod.getPeriodType();
	}

	public void setBudgetPeriod(final BudgetPeriod budgetPeriod)
	{
		this.budgetPeriod = budgetPeriod;

		refresh();
	}

	public CurrencyType getCurrencyType()
	{
		return currencyType;
	}

	public long getActualAmount()
	{
		// The actual total is converted into this model's currency. The budgeted total below is
		// requested without a currency.
		actualAmount = budget.getActualAmountForAllCategoriesInPeriod(budgetPeriod, currencyType);
		return actualAmount;
	}

	public long getBudgetedAmount()
	{

		budgetedAmount = budget.getBudgetedAmountForAllCategoriesInPeriod(budgetPeriod);
		return budgetedAmount;
	}

	public BudgetPeriod getBudgetPeriod() 
	{
		return budgetPeriod;
	}


}
