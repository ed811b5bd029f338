package com.pelnovia.apps.md.view.gui.txnreg;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/** A choice of the accounts under a root that a filter matches, shown as the filter formats them. */
public class AccountSelector extends JComboBox<Account> {
  private final Account defaultAccount;

  public AccountSelector(PelnoviaGUI mdGUI, Account root, AcctFilter filter) {
    this(root, filter, null);
  }

  public AccountSelector(PelnoviaGUI mdGUI, AccountBook book, AcctFilter filter, Account defaultAccount) {
    this(book.getRootAccount(), filter, defaultAccount);
  }

  private AccountSelector(Account root, final AcctFilter filter, Account defaultAccount) {
    this.defaultAccount = defaultAccount;
    for (Account acct : AccountUtil.allMatchesForSearch(root, filter)) addItem(acct);
    setSelectedItem(null);
    setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
        return super.getListCellRendererComponent(list, value == null ? "" : filter.format((Account) value), index, isSelected, hasFocus);
      }
    });
  }

  /** Whether an account can be typed instead of chosen. */
  public void setTypeable(boolean typeable) {
    setEditable(typeable);
  }

  /** Selects the default account, or the first one when there is none. */
  public void selectDefaultAccount() {
    setSelectedItem(defaultAccount != null ? defaultAccount : (getItemCount() > 0 ? getItemAt(0) : null));
  }

  public Account getSelectedAccount() {
    return (Account) getSelectedItem();
  }

  public void setSelectedAccount(Account acct) {
    setSelectedItem(acct);
  }
}
