package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;

/** The balances that can be shown for an account. */
public enum BalanceType {
  NORMAL, CURRENT, CLEARED, CONFIRMED, UNCONFIRMED;

  public Account.BalanceType standardBalanceType() {
    return Account.BalanceType.valueOf(name());
  }
}
