/*
 * Gives three ways to fill a budget period from the period just before it, each shared as a static
 * singleton. CopyBudgetStrategy copies the amount of each budget item that the previous period
 * contains. The other two strategies walk the expense accounts under the budget's root account and
 * set one budgeted amount per account. apply writes straight into the given Budget and returns
 * nothing.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.model.Budget;
import com.pelnovia.apps.md.model.BudgetItem;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.view.gui.budget.BudgetFilters;

import java.util.List;

public abstract class BudgetStrategy
{
	public static final BudgetStrategy COPY = new CopyBudgetStrategy();
	public static final BudgetStrategy COPY_ROLLOVER = new CopyRolloverBudgetStrategy();
	public static final BudgetStrategy USE_ACTUAL_AMOUNT = new UseActualAmountBudgetStrategy();

	public abstract void apply(Budget budget, BudgetPeriod newBudgetPeriod);

	public static final class CopyBudgetStrategy extends BudgetStrategy
	{
		@Override
		public void apply(Budget budget, BudgetPeriod budgetPeriod)
		{
			// The source period is always derived from the target period, so callers pass only the
			// period being filled.
			BudgetPeriod previousBudgetPeriod = budgetPeriod.getPreviousBudgetPeriod();

			BudgetItem item = null;
			Account transferAccount = null;
			BudgetItem currItem = null;
			for (int i = 0; i < budget.getItemCount(); i++)
			{
				item = budget.getItem(i);
				transferAccount = item.getTransferAccount();

				// previous budget period does not include this budget item
				if (!previousBudgetPeriod.contains(item)) 
					continue;

				// Items are matched by transfer account. If the new period already has an item for
				// that category, its amount is overwritten instead of a second item being added.
				currItem = budget.getBudgetItemForCategory(transferAccount, budgetPeriod);
				if (currItem != null) 
				{
					currItem.setAmount(item.getAmount());

				} 
				else 
				{
					budget.createItem();
					budget.setBudgetedAmount(item.getTransferAccount(), item.getAmount(),
							budgetPeriod);
				}
			}
		}
	}

	public static final class CopyRolloverBudgetStrategy extends BudgetStrategy
	{
		@Override
		public void apply(Budget budget, BudgetPeriod budgetPeriod)
		{
			BudgetPeriod previousBudgetPeriod = budgetPeriod.getPreviousBudgetPeriod();
			RootAccount rootAccount = budget.getRootAccount();
			List<Account> accounts = new BudgetFilters.ExpenseAccountFilter(rootAccount).filter();

			long actualAmount = 0;
			long budgetedAmount = 0;

			for (Account account : accounts)
			{
				actualAmount = budget.getActualAmount(account, previousBudgetPeriod);
				budgetedAmount = budget.getBudgetedAmount(account, previousBudgetPeriod);

				// The unspent part of last period's budget is rolled forward. For example,
				// budgeted 100 and actual 60 gives 100 + 40 = 140, while actual 150 gives 100 - 50
				// = 50.
				budgetedAmount += (budgetedAmount - actualAmount);
				// Overspending by more than the budget would go negative. For example, budgeted
				// 100 and actual 250 gives -50, which is clamped to 0.
				budgetedAmount = Math.max(0, budgetedAmount);

				budget.setBudgetedAmount(account, budgetedAmount, budgetPeriod);
			}

		}
	}

	public static final class UseActualAmountBudgetStrategy extends BudgetStrategy
	{
		@Override
		public void apply(Budget budget, BudgetPeriod budgetPeriod)
		{
			BudgetPeriod previousBudgetPeriod = budgetPeriod.getPreviousBudgetPeriod();
			RootAccount rootAccount = budget.getRootAccount();
			List<Account> accounts = new BudgetFilters.ExpenseAccountFilter(rootAccount).filter();
			long actualAmount = 0;
			for (Account account : accounts)
			{
				actualAmount = budget.getActualAmount(account, previousBudgetPeriod);
				// Last period's actual spending for each expense account becomes that account's
				// budget in the new period.
				budget.setBudgetedAmount(account, actualAmount, budgetPeriod);
			}
		}
	}
}
