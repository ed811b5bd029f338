package com.pelnovia.apps.md.view.gui.txnreg;

import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A register that edits one transaction given to it. */
public class TxnRegister extends JPanel {
  private final RegTxnEditor editor;

  public TxnRegister(PelnoviaGUI mdGUI, RootAccount root, TxnRegisterType registerType) {
    super(new BorderLayout());
    editor = new RegTxnEditor(mdGUI, root, registerType);
    add(editor, BorderLayout.CENTER);
  }

  /** Shows the transaction in the register; @return the editor that records into it */
  public RegTxnEditor setExtraTxn(ParentTxn txn) {
    editor.loadTxn(txn);
    return editor;
  }

  public void goingAway() {
  }

  public void goneAway() {
  }
}
