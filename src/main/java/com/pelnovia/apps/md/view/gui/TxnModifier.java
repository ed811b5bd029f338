package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.model.AbstractTxn;

/** Changes a transaction after an editor has recorded into it. */
public interface TxnModifier {
  void modifyTxn(AbstractTxn txn);
}
