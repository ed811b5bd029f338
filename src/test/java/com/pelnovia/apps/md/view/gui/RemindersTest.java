/*
 * Tests reminders against a fresh account book. The list model must track reminders as they are
 * created, changed and deleted. Recording a reminder through the edit panel must post its
 * transaction on the reminder's date and move a monthly reminder on one month. setUp picks
 * accounts by position in the new book's top-level list, so both tests depend on that order. The
 * reminder helper builds each reminder with a one-split transaction to rent and syncs it, after
 * which the list model counts it.
 */
package com.pelnovia.apps.md.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.ReminderSet;
import com.pelnovia.apps.md.model.SplitTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.PeriodType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Before;
import org.junit.Test;

public class RemindersTest {
  private AccountBook book;
  private ReminderSet reminders;
  private Account checking, card, rent;

  @Before
  public void setUp() {
    // A new Main goes into the static Main.mainObj before each test, so nothing from an earlier
    // test's Main carries over.
    Main.mainObj = new Main();
    book = AccountBook.newBook("b");
    List<Account> accounts = book.getRootAccount().getSubAccounts();
    checking = accounts.get(0);
    card = accounts.get(1);
    rent = accounts.get(4);
    reminders = book.getRootAccount().getReminderSet();
  }

  private Reminder reminder(String description, int date, PeriodType repeat, Account account, long amount) {
    Reminder reminder = new Reminder(book);
    reminder.setDescription(description);
    reminder.setNextDate(date);
    reminder.setRepeat(repeat);
    // The amount goes to the rent split; with 80000 here, the recording test expects checking to
    // end at -80000.
    ParentTxn txn = new ParentTxn(date, date, -1L, "", account, "Landlord", "", -1L, (byte) 0);
    txn.addSplit(new SplitTxn(txn, rent, amount));
    reminder.setTransaction(txn);
    reminder.syncItem();
    return reminder;
  }

  @Test
  public void listFollowsTheRemindersAddedAndDeleted() {
    ReminderListModel list = new ReminderListModel(reminders);
    Reminder rentReminder = reminder("Rent", 20270105, PeriodType.MONTH, checking, 80000);
    Reminder phone = reminder("Phone", 20261220, null, card, 4500);
    // Both reminders appear without being added to the list directly. Phone, dated 20261220, comes
    // before rent at 20270105, so the list is ordered by next date.
    assertEquals(2, list.getSize());
    assertSame(phone, list.getElementAt(0));
    final List<ListDataEvent> changes = new ArrayList<ListDataEvent>();
    list.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) { changes.add(e); }
      public void intervalRemoved(ListDataEvent e) { changes.add(e); }
      public void contentsChanged(ListDataEvent e) { changes.add(e); }
    });
    rentReminder.setNextDate(20270205);
    // After recordModifiedReminder, the listener must get a CONTENTS_CHANGED event at index 1,
    // rent's row.
    list.recordModifiedReminder(rentReminder);
    assertEquals(ListDataEvent.CONTENTS_CHANGED, changes.get(0).getType());
    assertEquals(1, changes.get(0).getIndex0());
    // Once phone is deleted, only rent remains, now at index 0.
    list.recordDeletedReminder(phone);
    assertEquals(1, list.getSize());
    assertSame(rentReminder, list.getElementAt(0));
  }

  /** What TxnReminderNotificationWindow does when a reminder is recorded. */
  @Test
  public void recordingAddsTheTransactionOnTheReminderDateAndMovesItOn() {
    Reminder rentReminder = reminder("Rent", 20270131, PeriodType.MONTH, checking, 80000);
    PelnoviaGUI gui = new PelnoviaGUI(Main.mainObj, book, new File("b.dict"));
    ReminderTxnEditPanel panel = new ReminderTxnEditPanel(gui, book.getRootAccount(), true);
    // These steps follow the notification window: fill the panel from the reminder's transaction
    // and date, save into a duplicate, sync it into the book, then advance the reminder.
    panel.populateFields(rentReminder.getTransaction(), rentReminder.getNextDate());
    ParentTxn txn = rentReminder.getTransaction().duplicate();
    assertTrue(panel.saveTransaction(txn));
    txn.syncItem();
    assertTrue(rentReminder.advanceDate());

    assertEquals(-80000, checking.getBalance());
    assertEquals(20270131, book.getTransactionSet().getTransactionsForAccount(checking).getTxn(0).getDateInt());
    // Advancing 20270131 by a month lands on 20270228, the last day of February, rather than
    // spilling into March.
    assertEquals(20270228, rentReminder.getNextDate());
    // A reminder with no repeat period can't advance, so advanceDate returns false.
    assertFalse(reminder("Once", 20270101, null, card, 100).advanceDate());
  }
}
