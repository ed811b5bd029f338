/*
 * A one-row form that loads a ParentTxn's date, description, first-split category and amount, and
 * writes them back. The amount field gets its currency only in loadTxn, so loadTxn has to run
 * before recordTxn can parse an amount. The field shows the transaction's value, and the first
 * split is given its negation, so the parent and the split always carry opposite signs.
 */
package com.pelnovia.apps.md.view.gui.txnreg;

import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.model.SplitTxn;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.TxnModifier;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JCurrencyField;
import com.pelnovia.util.CustomDateFormat;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AcctFilter;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a transaction's date, payee, category and amount. The amount is the change to the
 * transaction's account: negative for a payment.
 */
public class RegTxnEditor extends JPanel {
  /**
   * Offers both expense and income categories, inactive ones included.
   */
  private static final AcctFilter CATEGORIES = new AcctFilter() {
    public boolean matches(Account acct) {
      return acct.getAccountType() == Account.AccountType.EXPENSE || acct.getAccountType() == Account.AccountType.INCOME;
    }

    public String format(Account acct) { return acct.getFullAccountName(); }
  };

  private final TxnRegisterType registerType;
  private final CustomDateFormat dateFormat;
  private final JTextField dateField = new JTextField(10);
  private final JTextField payeeField = new JTextField(20);
  private final AccountSelector categoryChoice;
  private final JCurrencyField amountField = new JCurrencyField();

  public RegTxnEditor(PelnoviaGUI mdGUI, RootAccount root, TxnRegisterType registerType) {
    super(new GridBagLayout());
    this.registerType = registerType;
    dateFormat = mdGUI.getPreferences().getShortDateFormatter();
    categoryChoice = new AccountSelector(mdGUI, root, CATEGORIES);
    amountField.setDecimalCharacter(mdGUI.getPreferences().getDecimalChar());
    amountField.setEmptyIfZero(false);
    amountField.setColumns(10);
    // x counts columns, so hiding the date column moves every later label and field one column
    // left; row 0 holds the labels and row 1 the fields.
    int x = 0;
    if (!registerType.getSuppressDateColumn()) {
      add(new JLabel(mdGUI.getStr("txn_date")), GridC.getc(x, 0).west());
      add(dateField, GridC.getc(x++, 1).fillx());
    }
    add(new JLabel(mdGUI.getStr("desc")), GridC.getc(x, 0).west());
    add(payeeField, GridC.getc(x++, 1).wx(1).fillx());
    add(new JLabel(mdGUI.getStr("txn_account")), GridC.getc(x, 0).west());
    add(categoryChoice, GridC.getc(x++, 1).fillx());
    add(new JLabel(mdGUI.getStr("amount")), GridC.getc(x, 0).west());
    add(amountField, GridC.getc(x, 1).fillx());
  }

  public void loadTxn(ParentTxn txn) {
    // The register type's account picks the currency when it is set; otherwise the transaction's
    // own account does.
    Account acct = registerType.getAccount() != null ? registerType.getAccount() : txn.getAccount();
    amountField.setCurrencyType(acct.getCurrencyType());
    dateField.setText(dateFormat.format(txn.getDateInt()));
    payeeField.setText(txn.getDescription());
    // A transaction without splits has no category to show, so the selector falls back to its
    // first category, because this editor gives it no default account.
    categoryChoice.setSelectedAccount(txn.getOtherTxnCount() > 0 ? txn.getSplit(0).getAccount() : null);
    if (categoryChoice.getSelectedAccount() == null) categoryChoice.selectDefaultAccount();
    amountField.setValue(txn.getValue());
  }

  /** Writes the fields into the transaction; @return false when there is no transaction */
  public boolean recordTxn(ParentTxn txn) {
    if (txn == null) return false;
    int date = dateFormat.parseInt(dateField.getText());
    // A parsed date of 0 leaves both stored dates unchanged, and when the date column is hidden
    // the date is never written; otherwise the tax date is set to the same day.
    if (!registerType.getSuppressDateColumn() && date != 0) {
      txn.setDateInt(date);
      txn.setTaxDateInt(date);
    }
    txn.setDescription(payeeField.getText().trim());
    long amount = amountField.getValue();
    // A transaction without splits gets one first, so getSplit(0) below always exists. The first
    // split is then overwritten whether it is new or old, and any other splits are left alone.
    // Example: an amount of -2500 gives the split +2500.
    if (txn.getOtherTxnCount() == 0) txn.addSplit(new SplitTxn(txn, categoryChoice.getSelectedAccount(), -amount));
    SplitTxn split = txn.getSplit(0);
    split.setAccount(categoryChoice.getSelectedAccount());
    split.setValue(-amount);
    return true;
  }

  /**
   * The modifier runs only after the fields have been written, and not at all when txn is null.
   */
  public boolean recordTxnWithModifier(ParentTxn txn, TxnModifier modifier) {
    if (!recordTxn(txn)) return false;
    modifier.modifyTxn(txn);
    return true;
  }
}
