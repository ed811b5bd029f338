package com.zaltaria.pelnovia.model;

/** Chooses accounts and tells how to show them. */
public interface AcctFilter {
  boolean matches(Account acct);

  String format(Account acct);
}
