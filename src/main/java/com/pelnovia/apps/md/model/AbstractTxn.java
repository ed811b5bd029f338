package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;

/**
 * One side of a transaction: a ParentTxn in the account that the money leaves or enters, or one of
 * its SplitTxns in the account or category on the other side.
 */
public abstract class AbstractTxn extends PelnoviaSyncableItem implements Txn {

  protected AbstractTxn(AccountBook book) {
    super(book);
  }

  protected AbstractTxn() {
  }

  public abstract int getDateInt();

  public abstract Account getAccount();

  public abstract void setAccount(Account account);

  public abstract ParentTxn getParentTxn();

  /** @return how many transactions are on the other side of this one */
  public abstract int getOtherTxnCount();

  public abstract AbstractTxn getOtherTxn(int index);
}
