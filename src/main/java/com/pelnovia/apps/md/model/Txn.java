package com.pelnovia.apps.md.model;

/** What a list of transactions shows of each one. */
public interface Txn {
  /** @return when the transaction was entered, in milliseconds */
  long getDateEntered();

  String getDescription();

  long getValue();
}
