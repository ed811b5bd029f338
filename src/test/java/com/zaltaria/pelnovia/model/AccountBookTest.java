/*
 * Builds a book in memory, saves it to a temp file, loads it back and checks each part on the
 * loaded copy, matching accounts across the round trip by UUID. A second test checks the
 * check-number tags a new book reports before any are set.
 */
package com.zaltaria.pelnovia.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.model.SplitTxn;
import com.pelnovia.apps.md.model.TxnSet;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.zaltaria.util.DateUtil;
import com.zaltaria.util.StreamTable;

import java.io.File;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;

public class AccountBookTest {

  /** Accounts, transactions, the budget, reminders and online services made in one run are there in the next. */
  @Test
  public void savedBookLoadsWithEverythingMadeInIt() throws Exception {
    AccountBook book = AccountBook.newBook("Household");
    RootAccount root = book.getRootAccount();
    Account checking = root.getSubAccounts().get(0);
    // Indexes 0 and 4 pick two of the accounts newBook creates under the root, used here as the
    // paying account and the expense account.
    Account rent = root.getSubAccounts().get(4);
    root.setComment("family money");
    root.setCheckNumTags(new String[] {"Cash", "ATM"});
    ParentTxn txn = new ParentTxn(20260105, 20260105, -1L, "", checking, "Landlord", "", -1L, (byte) 0);
    // The 80000 split goes to rent; once loaded, checking's balance is -80000, the split amount
    // with its sign turned.
    txn.addSplit(new SplitTxn(txn, rent, 80000));
    txn.syncItem();
    BudgetPeriod january = new BudgetPeriod(DateUtil.convertIntDateToLong(20260101), PeriodType.MONTH);
    // The budgeted 90000 differs from the 80000 spent, so the value read back can only come from
    // the budget.
    book.getBudget().setBudgetedAmount(rent, 90000, january);
    book.getBudget().getItem(0).setAccount(checking);
    Reminder reminder = new Reminder(book);
    reminder.setDescription("Rent");
    reminder.setNextDate(20260205);
    reminder.setRepeat(PeriodType.MONTH);
    reminder.setTransaction(txn.duplicate());
    reminder.syncItem();
    StreamTable fi = new StreamTable();
    fi.put("fi_name", "Northwind Savings");
    fi.put("fi_id", "1003");
    OnlineService northwind = new OnlineService(book, fi);
    northwind.setMsgSetURL(1, new URL("https://ofx.northwind.example/ofx"));
    northwind.syncItem();
    File file = File.createTempFile("book", ".dict");
    file.deleteOnExit();
    book.save(file);

    AccountBook loaded = AccountBook.load(file);
    RootAccount loadedRoot = loaded.getRootAccount();
    assertEquals("Household", loadedRoot.getAccountName());
    assertEquals("family money", loadedRoot.getComment());
    // The argument "ATM,Debit Card" gives the tags a book reports when none are set; here the tags
    // set before saving are returned instead.
    assertArrayEquals(new String[] {"Cash", "ATM"}, loadedRoot.getCheckNumTags("ATM,Debit Card"));
    Account loadedChecking = loaded.getAccountByUUID(checking.getUUID());
    Account loadedRent = loaded.getAccountByUUID(rent.getUUID());
    assertEquals(-80000, loadedChecking.getBalance());
    TxnSet txns = loaded.getTransactionSet().getTransactionsForAccount(loadedChecking);
    assertEquals(1, txns.getSize());
    assertEquals(20260105, txns.getTxn(0).getDateInt());
    assertEquals("Landlord", txns.getTxn(0).getDescription());
    assertEquals(90000, loaded.getBudget().getBudgetedAmount(loadedRent, january));
    // assertSame shows the loaded budget item, like the reminder's transaction below, points to
    // the very account object found by UUID, not a separate copy.
    assertSame(loadedChecking, loaded.getBudget().getItem(0).getAccount());
    Reminder loadedReminder = Collections.list(loadedRoot.getReminderSet().getAllReminders()).get(0);
    assertEquals(20260205, loadedReminder.getNextDate());
    assertSame(loadedChecking, loadedReminder.getTransaction().getAccount());
    assertEquals(-80000, loadedReminder.getTransaction().getValue());
    OnlineService service = loaded.getOnlineInfo().getAllServices().get(0);
    // isSameAs compares the loaded service with the table it was made from, and message set 1
    // reads as supported, the set for which a URL was given before saving.
    assertTrue(service.isSameAs(fi));
    assertTrue(service.supportsMsgSet(1));
  }

  @Test
  public void newBookStartsWithTheDefaultCheckNumberTags() {
    RootAccount root = AccountBook.newBook("b").getRootAccount();
    // With no tags ever set, the list is the argument string split at its comma.
    assertArrayEquals(new String[] {"ATM", "Debit Card"}, root.getCheckNumTags("ATM,Debit Card"));
  }
}
