package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.ReminderSet;
import com.pelnovia.awt.GridC;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Shows a due reminder's transaction for editing and records it into its account, then moves the
 * reminder to its next date (or removes a reminder that does not repeat).
 */
public class TxnReminderNotificationWindow extends SecondaryFrame {
  /**
   * Enabled by the edit panel while the chosen account's bill-pay service supports online bill
   * payment. Paying online belongs to a bank connection that this program does not make.
   */
  public final MDAction payOnlineAction;
  private final Reminder reminder;
  private final ReminderTxnEditPanel editPanel;

  public TxnReminderNotificationWindow(PelnoviaGUI mdGUI, Reminder reminder) {
    super(mdGUI, mdGUI.getStr("reminder_due") + ": " + reminder.getDescription());
    this.reminder = reminder;
    payOnlineAction = new MDAction(mdGUI, "pay_online") {
      public void actionPerformed(ActionEvent evt) { }
    };
    editPanel = new ReminderTxnEditPanel(mdGUI, mdGUI.getCurrentBook().getRootAccount(), true, this);
    editPanel.populateFields(reminder.getTransaction(), reminder.getNextDate());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton laterButton = new JButton(mdGUI.getStr("cancel"));
    JButton recordButton = new JButton(mdGUI.getStr("record_txn"));
    laterButton.addActionListener(e -> goneAway());
    recordButton.addActionListener(e -> recordTransaction());
    buttons.add(laterButton);
    buttons.add(recordButton);
    JPanel p = new JPanel(new GridBagLayout());
    p.add(editPanel, GridC.getc(0, 0).wxy(1, 1).fillboth());
    p.add(buttons, GridC.getc(0, 1).fillx());
    mdGUI.getColors().decorateTopLevelPanel(p);
    setContentPane(p);
    pack();
    setLocationRelativeTo(mdGUI.getMainFrame());
  }

  private void recordTransaction() {
    ParentTxn txn = reminder.getTransaction().duplicate();
    if (!editPanel.saveTransaction(txn)) {
      mdGUI.beep();
      return;
    }
    txn.syncItem();
    ReminderSet reminders = mdGUI.getCurrentBook().getRootAccount().getReminderSet();
    if (reminder.advanceDate()) reminders.reminderModified(reminder);
    else reminders.removeReminder(reminder);
    mdGUI.refreshAccounts();
    goneAway();
  }
}
