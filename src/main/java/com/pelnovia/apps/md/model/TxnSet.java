package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.Account;

import java.util.ArrayList;
import java.util.List;

/** An ordered set of transactions. */
public class TxnSet {
  private final List<AbstractTxn> txns = new ArrayList<AbstractTxn>();

  public synchronized void addTxn(AbstractTxn txn) {
    txns.add(txn);
  }

  public synchronized int getSize() {
    return txns.size();
  }

  public synchronized AbstractTxn getTxn(int index) {
    return txns.get(index);
  }

  /** @return the transactions and splits of this set that are in the given account */
  public synchronized TxnSet getTransactionsForAccount(Account account) {
    TxnSet result = new TxnSet();
    for (AbstractTxn txn : txns) {
      if (txn.getAccount() == account) result.addTxn(txn);
      if (txn instanceof ParentTxn) {
        for (int i = 0; i < txn.getOtherTxnCount(); i++) {
          if (txn.getOtherTxn(i).getAccount() == account) result.addTxn(txn.getOtherTxn(i));
        }
      }
    }
    return result;
  }
}
