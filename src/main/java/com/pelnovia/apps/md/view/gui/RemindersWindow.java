/*
 * A window that lists the book's reminders through a ReminderListModel over the root account's
 * reminder set, with buttons to add, edit, delete and record the selected one. editReminder builds
 * a form with a description, a next date, a repeat period and a ReminderTxnEditPanel, shows it in
 * an OK/Cancel dialog, and writes the values into a new or existing Reminder. A new reminder goes
 * through syncItem and an edited one is reported to the list model. On closing, the list model is
 * released before the frame is disposed.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.awt.GridC;
import com.pelnovia.util.CustomDateFormat;
import com.zaltaria.pelnovia.model.PeriodType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** Lists the book's reminders, with new, edit, delete and record. */
public class RemindersWindow extends SecondaryFrame {
  private final RootAccount root;
  private final ReminderListModel listModel;
  private final JList<Object> list;

  public RemindersWindow(PelnoviaGUI mdGUI) {
    super(mdGUI, mdGUI.getStr("menu_reminders"));
    root = mdGUI.getCurrentBook().getRootAccount();
    listModel = new ReminderListModel(root.getReminderSet());
    list = new JList<Object>(listModel);
    list.setBackground(mdGUI.getColors().defaultBackground);
    list.setForeground(mdGUI.getColors().defaultTextForeground);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(new JButton(new MDAction(mdGUI, "new_reminder") {
      public void actionPerformed(ActionEvent evt) { editReminder(null); }
    }));
    buttons.add(new JButton(new MDAction(mdGUI, "edit_reminder") {
      // Edit, delete and record do nothing while no reminder is selected.
      public void actionPerformed(ActionEvent evt) { if (selected() != null) editReminder(selected()); }
    }));
    buttons.add(new JButton(new MDAction(mdGUI, "delete_reminder") {
      public void actionPerformed(ActionEvent evt) { if (selected() != null) listModel.recordDeletedReminder(selected()); }
    }));
    buttons.add(new JButton(new MDAction(mdGUI, "record_txn") {
      public void actionPerformed(ActionEvent evt) {
        // Record opens the same due-reminder window that startup opens, whatever the reminder's
        // date is.
        if (selected() != null) new TxnReminderNotificationWindow(RemindersWindow.this.mdGUI, selected()).setVisible(true);
      }
    }));
    JPanel p = new JPanel(new BorderLayout());
    mdGUI.getColors().decorateTopLevelPanel(p);
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    p.add(buttons, BorderLayout.SOUTH);
    setContentPane(p);
    // Bounds stored under "reminders" win; otherwise the window is 600 by 350, centred over the
    // main frame.
    mdGUI.adjustWindow(this, null, new Dimension(600, 350), "reminders", mdGUI.getMainFrame());
  }

  private Reminder selected() {
    // Null when nothing is selected.
    return (Reminder) list.getSelectedValue();
  }

  /** Edits the reminder, or makes a new one when it is null. */
  void editReminder(Reminder reminder) {
    CustomDateFormat dateFormat = prefs.getShortDateFormatter();
    JTextField descField = new JTextField(reminder == null ? "" : reminder.getDescription(), 20);
    // A new reminder starts on today's date; the date is shown and later parsed with the same
    // short date format.
    JTextField dateField = new JTextField(dateFormat.format(reminder == null ? Util.getStrippedDateInt() : reminder.getNextDate()), 10);
    // The first choice is a plain string that stands for no repeat; when saving, only a PeriodType
    // item counts as a repeat.
    JComboBox<Object> repeatChoice = new JComboBox<Object>(new Object[] {
        mdGUI.getStr("repeat_none"), PeriodType.WEEK, PeriodType.BIWEEK, PeriodType.MONTH, PeriodType.YEAR });
    ReminderTxnEditPanel editPanel = new ReminderTxnEditPanel(mdGUI, root, false);
    if (reminder != null) {
      // A reminder with no repeat keeps the first, no-repeat item selected.
      if (reminder.getRepeat() != null) repeatChoice.setSelectedItem(reminder.getRepeat());
      editPanel.populateFields(reminder.getTransaction(), reminder.getNextDate());
    }
    JPanel p = new JPanel(new GridBagLayout());
    p.add(new JLabel(mdGUI.getStr("desc") + ":"), GridC.getc(0, 0).label());
    p.add(descField, GridC.getc(1, 0).field());
    p.add(new JLabel(mdGUI.getStr("next_date") + ":"), GridC.getc(0, 1).label());
    p.add(dateField, GridC.getc(1, 1).field());
    p.add(new JLabel(mdGUI.getStr("repeat") + ":"), GridC.getc(0, 2).label());
    p.add(repeatChoice, GridC.getc(1, 2).field());
    p.add(editPanel, GridC.getc(0, 3).colspan(2).fillboth());
    // Anything but OK, including closing the dialog, discards the form.
    if (JOptionPane.showConfirmDialog(this, p, mdGUI.getStr(reminder == null ? "new_reminder" : "edit_reminder"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
    int date = dateFormat.parseInt(dateField.getText());
    // A new reminder gets a fresh ParentTxn on the entered date, while an existing one has its own
    // transaction object edited in place.
    ParentTxn txn = reminder == null ? new ParentTxn(date, date, -1L, "", null, "", "", -1L, (byte) 0) : reminder.getTransaction();
    // The || checks the date first, so a date that parses to 0 beeps and returns before the panel
    // writes anything into the transaction.
    if (date == 0 || !editPanel.saveTransaction(txn)) {
      mdGUI.beep();
      return;
    }
    Reminder r = reminder == null ? new Reminder(mdGUI.getCurrentBook()) : reminder;
    r.setDescription(descField.getText().trim());
    r.setNextDate(date);
    // The no-repeat string gives null here.
    r.setRepeat(repeatChoice.getSelectedItem() instanceof PeriodType ? (PeriodType) repeatChoice.getSelectedItem() : null);
    r.setTransaction(txn);
    // A new reminder is synced with syncItem; an existing one goes to the list model's
    // recordModifiedReminder.
    if (reminder == null) r.syncItem();
    else listModel.recordModifiedReminder(r);
    // The repaint makes the changed description and date show in the list.
    list.repaint();
  }

  public void goneAway() {
    // The list model is released before super.goneAway disposes the frame.
    listModel.goneAway();
    super.goneAway();
  }
}
