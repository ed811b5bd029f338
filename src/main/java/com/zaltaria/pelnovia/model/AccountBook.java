/*
 * Keeps one data file's items in a map by UUID, in registration order. Each item is also handed to
 * the structure for its kind: the currency table, its currency, the root, its parent account, the
 * transaction set, the budget or the reminder set. Items enter through registerItem, from syncItem
 * for new items and from load for read ones. save has each item write its fields, stamps its kind
 * and writes the tables out in map order.
 */
package com.zaltaria.pelnovia.model;

import com.pelnovia.apps.md.model.Budget;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.apps.md.model.TxnSet;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StreamVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts, currencies, transactions, budget, reminders and online services of one data file.
 * The file is a StreamTable that lists every item's parameter table in the order the items were
 * added, so each item comes after the items that it refers to.
 */
public class AccountBook {
  /**
   * Insertion order is what save writes and load reads back, so referenced items stay ahead of the
   * items that use them.
   */
  private final Map<String, PelnoviaSyncableItem> items = new LinkedHashMap<String, PelnoviaSyncableItem>();
  private final CurrencyTable currencies = new CurrencyTable();
  private final OnlineInfo onlineInfo = new OnlineInfo();
  private final TxnSet transactions = new TxnSet();
  private StreamTable localStorage = new StreamTable();
  private RootAccount rootAccount;
  private Budget budget;

  /** @return a book holding one bank account and a few income and expense categories */
  public static AccountBook newBook(String name) {
    AccountBook book = new AccountBook();
    CurrencyType dollar = new CurrencyType(book);
    dollar.info.put("id_string", "USD");
    dollar.info.put("name", "US Dollar");
    dollar.info.put("prefix", "$");
    dollar.itemWasUpdated();
    dollar.syncItem();
    RootAccount root = new RootAccount(book, name);
    root.syncItem();
    // Each account is synced right after it is made, so nextAccountNum sees the earlier ones and
    // every account gets its own number.
    new Account(book, "Checking", Account.AccountType.BANK, root).syncItem();
    new Account(book, "Credit Card", Account.AccountType.CREDIT_CARD, root).syncItem();
    new Account(book, "Salary", Account.AccountType.INCOME, root).syncItem();
    for (String category : new String[] {"Groceries", "Rent", "Utilities"}) {
      new Account(book, category, Account.AccountType.EXPENSE, root).syncItem();
    }
    return book;
  }

  public static AccountBook load(File file) throws IOException {
    StreamTable table = new StreamTable();
    try (InputStream in = new FileInputStream(file)) {
      table.readFrom(in);
    }
    AccountBook book = new AccountBook();
    // A missing or non-table local_storage entry keeps the empty table the book started with.
    Object storage = table.get("local_storage");
    if (storage instanceof StreamTable) book.localStorage = (StreamTable) storage;
    for (Object itemInfo : (StreamVector) table.get("items")) {
      PelnoviaSyncableItem item = book.newItemOfType(((StreamTable) itemInfo).getStr("obj_type", ""));
      // An item of an unknown kind is reported and dropped, so the next save no longer writes it.
      if (item == null) continue;
      // The loaded table replaces the one the constructor filled, so the item keeps its saved id
      // instead of a fresh random one.
      item.info = (StreamTable) itemInfo;
      item.itemWasUpdated();
      book.registerItem(item);
    }
    return book;
  }

  /** Writes the book to a temporary file and then moves it over the given one. */
  public synchronized void save(File file) throws IOException {
    StreamVector itemInfos = new StreamVector();
    for (PelnoviaSyncableItem item : items.values()) {
      item.itemWillSync();
      // load needs obj_type to rebuild the item.
      item.info.put("obj_type", item.getSyncItemType());
      itemInfos.add(item.info);
    }
    StreamTable table = new StreamTable();
    table.put("items", itemInfos);
    table.put("local_storage", localStorage);
    File tmpFile = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
    try (Writer out = new OutputStreamWriter(new FileOutputStream(tmpFile), StandardCharsets.UTF_8)) {
      table.writeTo(out);
    }
    // Only the finished temporary file is moved over the target, so a failed write leaves the
    // existing file as it was.
    Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  private PelnoviaSyncableItem newItemOfType(String type) {
    switch (type) {
      case CurrencyType.SYNCABLE_TYPE_VALUE: return new CurrencyType(this);
      case CurrencySnapshot.SYNCABLE_TYPE_VALUE: return new CurrencySnapshot(this);
      case RootAccount.SYNCABLE_TYPE_VALUE: return new RootAccount(this);
      case Account.SYNCABLE_TYPE_VALUE: return new Account(this);
      case ParentTxn.SYNCABLE_TYPE_VALUE: return new ParentTxn(this);
      case Budget.SYNCABLE_TYPE_VALUE: return new Budget(this);
      case Reminder.SYNCABLE_TYPE_VALUE: return new Reminder(this);
      case OnlineService.SYNCABLE_TYPE_VALUE: return new OnlineService(this);
      default:
        System.err.println("skipping item of unknown type '" + type + "'");
        return null;
    }
  }

  /** Adds an item to the book and to the part of the book that holds its kind. */
  synchronized void registerItem(PelnoviaSyncableItem item) {
    // An item whose UUID is already present is ignored, so syncing a registered item again does
    // not add it to its kind's structure twice.
    if (items.putIfAbsent(item.getUUID(), item) != null) return;
    // Only the first matching branch runs, so RootAccount is tested before Account. An Account
    // needs its parent set, and a Reminder needs the root registered first.
    if (item instanceof CurrencyType) currencies.add((CurrencyType) item);
    else if (item instanceof CurrencySnapshot) ((CurrencySnapshot) item).registerWithCurrency();
    else if (item instanceof RootAccount) rootAccount = (RootAccount) item;
    else if (item instanceof Account) ((Account) item).getParentAccount().addSubAccount((Account) item);
    else if (item instanceof ParentTxn) transactions.addTxn((ParentTxn) item);
    else if (item instanceof Budget) budget = (Budget) item;
    else if (item instanceof Reminder) rootAccount.getReminderSet().addReminder((Reminder) item);
    else if (item instanceof OnlineService) onlineInfo.addService((OnlineService) item);
  }

  synchronized void removeItem(PelnoviaSyncableItem item) {
    // The item leaves only the UUID map, which save and the lookups read.
    items.remove(item.getUUID());
  }

  public PelnoviaSyncableItem getItemByUUID(String uuid) {
    return items.get(uuid);
  }

  public Account getAccountByUUID(String uuid) {
    PelnoviaSyncableItem item = items.get(uuid);
    return (item instanceof Account) ? (Account) item : null;
  }

  /**
   * With accounts numbered 3 and 7 this returns 8, and with no accounts it returns 1.
   */
  synchronized int nextAccountNum() {
    int num = 0;
    for (PelnoviaSyncableItem item : items.values()) {
      if (item instanceof Account) num = Math.max(num, ((Account) item).getAccountNum());
    }
    return num + 1;
  }

  public RootAccount getRootAccount() { return rootAccount; }

  public CurrencyTable getCurrencies() { return currencies; }

  public OnlineInfo getOnlineInfo() { return onlineInfo; }

  /** @return the book's transactions, each with its splits */
  public TxnSet getTransactionSet() { return transactions; }

  /** @return settings that belong to this book rather than to the user */
  public StreamTable getLocalStorage() { return localStorage; }

  /** @return the book's budget, made when first asked for */
  public synchronized Budget getBudget() {
    // syncItem registers the new budget, and registerItem is what sets the budget field, so budget
    // is only read after that.
    if (budget == null) new Budget(this).syncItem();
    return budget;
  }
}
