package com.pelnovia.apps.md.view.gui.budget;

import com.pelnovia.apps.md.model.RootAccount;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;

import java.util.List;

/** The sets of categories that budgets are made for. */
public class BudgetFilters {

  /** The active expense categories under a root account. */
  public static class ExpenseAccountFilter implements AcctFilter {
    private final RootAccount root;

    public ExpenseAccountFilter(RootAccount root) {
      this.root = root;
    }

    public boolean matches(Account acct) {
      return acct.getAccountType() == Account.AccountType.EXPENSE && !acct.getAccountOrParentIsInactive();
    }

    public String format(Account acct) {
      return acct.getFullAccountName();
    }

    /** @return the matching categories, depth first */
    public List<Account> filter() {
      return AccountUtil.allMatchesForSearch(root, this);
    }
  }
}
