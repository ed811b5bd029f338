package com.pelnovia.apps.md.model.budget;

import com.zaltaria.pelnovia.model.CurrencyType;

/** A category's actual and budgeted amounts for one period. */
public class BudgetStatus {
  private final long actualAmount;
  private final long budgetedAmount;
  private final CurrencyType currencyType;

  public BudgetStatus(long actualAmount, long budgetedAmount, CurrencyType currencyType) {
    this.actualAmount = actualAmount;
    this.budgetedAmount = budgetedAmount;
    this.currencyType = currencyType;
  }

  public long getActualAmount() { return actualAmount; }

  public long getBudgetedAmount() { return budgetedAmount; }

  public CurrencyType getCurrencyType() { return currencyType; }

  /** @return true while no more than 90% of the budget is used */
  public boolean isHealthy() { return actualAmount * 10 <= budgetedAmount * 9; }

  /** @return true while the budget is not exceeded */
  public boolean isOK() { return actualAmount <= budgetedAmount; }
}
