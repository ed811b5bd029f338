/*
 * Lets the user pick an account and edit one transaction against it in a single-transaction
 * register, with an optional reminder notification window. At construction and on every selection
 * change, acctSelected saves the current editor's contents into the held transaction and updates
 * the window's online-payment action. It then replaces the register only when the account needs a
 * different register type, and loads the transaction into the register's editor. populateFields
 * loads a given transaction with a chosen date, and saveTransaction records the editor's contents
 * into a caller's transaction. commitMode switches the register between dated entry and a
 * scheduling view without a date column.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.OnlineService;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.view.gui.txnreg.AccountSelector;
import com.pelnovia.apps.md.view.gui.txnreg.RegTxnEditor;
import com.pelnovia.apps.md.view.gui.txnreg.TxnRegister;
import com.pelnovia.apps.md.view.gui.txnreg.TxnRegisterType;
import com.pelnovia.awt.GridC;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JPanel;

public class ReminderTxnEditPanel
	extends JPanel
{
	private RootAccount rootAccount;
	private PelnoviaGUI mdGUI;
	
	private TxnRegisterType registerType = null;
	private TxnRegister register = null;
	private RegTxnEditor editor = null;
	
	private TxnReminderNotificationWindow notificationWindow = null;
	
	private AccountSelector acctChoice;
	private JPanel registerPanel;
	private boolean commitMode = false;
	private ParentTxn txn;
	
	
	
	public ReminderTxnEditPanel(PelnoviaGUI gui, RootAccount rootAccount, boolean commitMode) {
		this(gui, rootAccount, commitMode, null);
	}
	
	
	public ReminderTxnEditPanel(PelnoviaGUI gui, RootAccount rootAccount, boolean commitMode, TxnReminderNotificationWindow notificationWin) {
		super(new GridBagLayout());
		this.mdGUI = gui;
		this.rootAccount = rootAccount;
		this.commitMode = commitMode;
		this.notificationWindow = notificationWin;
		
		// Accepts an account only when neither it nor a parent is inactive and its type is not one
		// of those listed below; format shows the full account name.
		AcctFilter acctSearch = new AcctFilter() {
			public boolean matches(Account acct) {
				if(acct==null) { return false; }
				if(acct.getAccountOrParentIsInactive()) { return false; }
				// exclude root, expense and income accounts
				switch(acct.getAccountType()) {
					case ROOT:
					case EXPENSE:
					case INCOME:
						return false;
				}
				return true;
			}
			
			public String format(Account acct) {
				if(acct==null) { return "<null>"; }
				return acct.getFullAccountName();
			}
		};
		acctChoice = new AccountSelector(mdGUI, rootAccount, acctSearch);
		
		acctChoice.setTypeable(false);
		acctChoice.selectDefaultAccount();
	
		// register panel
		registerPanel = new JPanel(new BorderLayout());
		
		add(acctChoice, GridC.getc(0,0).wx(1.0f).west().insets(12,10,10,12));
		add(registerPanel, GridC.getc(0,1).wx(1.0f).fillx());
		add(Box.createHorizontalStrut(750), GridC.getc(0,2).wxy(1.0f, 1.0f));
		
		// rebuild the register whenever another account is chosen
		acctChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				acctSelected();
			}
		});
		// Builds the first register for the default account; txn is still null here, so a new one
		// is created.
		acctSelected();
	}
	
	public synchronized boolean saveTransaction(ParentTxn txn) {
		// False when no register has been built, for example when the selected account had no
		// register type.
		if(register==null) { return false; }
		
		Account acct = acctChoice.getSelectedAccount();
		if(acct!=null) {
			txn.setAccount(acct);
		}
		// The modifier sets the selected account on the transaction it is handed, and the outcome
		// of recordTxnWithModifier is returned.
		boolean result = editor.recordTxnWithModifier(txn, new TxnModifier() {
			public void modifyTxn(AbstractTxn txn) {
				Account acct = acctChoice.getSelectedAccount();
				if(acct!=null) {
					txn.setAccount(acct);
				}
			}
		});
		return(result);
	}
	
	public void populateFields(ParentTxn txn, int date) {
		// The caller's txn itself receives the account and both dates below; this.txn ends up as a
		// fresh copy of it, which the editor loads and acctSelected later saves into.
		this.txn = txn.duplicate();
				
		Account acct = this.txn.getAccount();
		if(acct==null) {
			acctChoice.selectDefaultAccount();
			txn.setAccount(acctChoice.getSelectedAccount());
		}
		else {
			acctChoice.setSelectedAccount(acct);
			txn.setAccount(acct);
		}
		
		txn.setDateInt(date);
		txn.setTaxDateInt(date);
		
		// With no register built, the copy is loaded when acctSelected builds one.
		this.txn = txn.duplicate();
		if(editor!=null) { editor.loadTxn(this.txn); }
	}
	
	public void goneAway() {
	}
	
	
	private void acctSelected() {
		// Saves what was typed for the previous account into txn before the register may be
		// swapped, so switching accounts keeps the edits.
		if(editor!=null) {
			editor.recordTxn(txn);
		}
		
		Account acct = acctChoice.getSelectedAccount();
		// With no account selected the current register is left as it is.
		if(acct==null) {
			if(notificationWindow!=null) {
				notificationWindow.payOnlineAction.setEnabled(false);
			}
			return;
		}
	
		// Determine if there is an online account associated with this
		boolean enableBills = false;
		
		// call the method to return the configured bill payer for this account
		OnlineService bpSvc = acct.getBillPayFI();
		if(bpSvc != null) {
			// get the message set of that account
			// if it supports bill-payment set, then we can use it
			enableBills = bpSvc.supportsMsgSet(9);
		}
		// enable online payment only when the account supports bill payment
		if(notificationWindow!=null) {
			notificationWindow.payOnlineAction.setEnabled(enableBills);
		}
	
	
		// A null type empties the panel, and saveTransaction returns false until an account with a
		// register type is chosen.
		TxnRegisterType newType = TxnRegisterType.getRegisterTypeForAccount(mdGUI, acct);
		if(newType==null) {
			registerPanel.removeAll();
			register = null;
			editor = null;
			registerType = null;
			return;
		}
		// Outside commit mode the date column is hidden and scheduling mode is on.
		newType.setSuppressDateColumn(!commitMode);
		newType.setSingleTxnMode(true);
		newType.setAffectsGlobalTxns(false);
		newType.setSchedulingMode(!commitMode);
		// A new register is built only when the type's class differs; the old one gets goingAway
		// then goneAway first, and with the same class only the column IDs below are updated.
		if((registerType==null) || (!newType.getClass().equals(registerType.getClass()))) {
			if(register!=null) {
				register.goingAway();
				register.goneAway();
			}
			registerType = newType;
			
			registerPanel.removeAll();
			register = new TxnRegister(mdGUI, rootAccount, registerType);
			registerPanel.add(register, BorderLayout.CENTER);
			// Lays out the register just added.
			validate();
		}
		registerType.setColumnIDsForAcct(acct);
	
		// Only on the first call: a new transaction dated today in both date fields.
		if(txn==null) {
			int date = Util.convertDateToInt(new Date());
			txn = new ParentTxn(date, date, -1L, "", acct, "", "", -1L, (byte)40);
		}
		txn.setAccount(acct);
		// This editor is the one that populateFields and saveTransaction use.
		editor = register.setExtraTxn(txn);
	}
}
