package com.zaltaria.pelnovia.model.txtimport;

import com.pelnovia.apps.md.model.AbstractTxn;
import com.pelnovia.apps.md.model.ParentTxn;
import com.pelnovia.apps.md.model.SplitTxn;
import com.pelnovia.apps.md.model.TxnSet;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads delimited text rows into transactions in the spec's account, one transaction per row, with
 * the spec's delimiter, date order, decimal point and column fields. In pre-scan mode it adds
 * nothing and instead works out those settings from the data, for getDiscoveredSpec.
 */
public class TabularTextImporter {
  public static final List<String> IMPORTABLE_TEXT_FILE_EXTENSIONS =
      Collections.unmodifiableList(Arrays.asList("csv", "txt", "tsv", "tab", "text"));
  /** The delimiters that can be chosen, in the order of TextImportOptionsPane's names for them. */
  public static final List<Character> DEFAULT_DELIMITERS =
      Collections.unmodifiableList(Arrays.asList('\t', ' ', ',', '.', '|', '/', '\\', '-', '_', '*', '~', ';'));
  /** The delimiters that a pre-scan looks for. */
  private static final String SCANNED_DELIMITERS = ",;\t|";

  private final AccountBook book;
  private final TabularTextImportSpec spec;
  private TabularTextImportSpec discoveredSpec;

  public TabularTextImporter(AccountBook book, TabularTextImportSpec spec) {
    this.book = book;
    this.spec = spec;
  }

  /** @return the settings that the last pre-scan found, or the spec itself */
  public TabularTextImportSpec getDiscoveredSpec() {
    return discoveredSpec != null ? discoveredSpec : spec;
  }

  public void performImport(Reader reader) throws IOException {
    List<String> lines = new ArrayList<String>();
    try (BufferedReader in = new BufferedReader(reader)) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (!StringUtils.isBlank(line)) lines.add(line);
      }
    }
    if (spec.getPreScanMode()) scan(lines);
    else importRows(lines);
  }

  private void importRows(List<String> lines) {
    Account account = spec.getAccount();
    List<ImportFieldType> fields = spec.getFields();
    int imported = 0;
    for (String line : lines) {
      if (spec.maxRecordsToImport >= 0 && imported >= spec.maxRecordsToImport) break;
      List<String> values = splitRow(line, spec.getDelimiter());
      int date = 0;
      Long amount = null;
      String description = "", memo = "", checkNum = "";
      Account category = null;
      for (int i = 0; i < Math.min(fields.size(), values.size()); i++) {
        String value = values.get(i);
        switch (fields.get(i)) {
          case DATE: date = new FlexibleDateParser(spec.getDateFieldOrder(), value).getParsedDate(); break;
          case DESCRIPTION: description = value; break;
          case MEMO: memo = value; break;
          case CHECKNUM: checkNum = value; break;
          case CATEGORY: category = findCategory(book.getRootAccount(), value); break;
          case AMOUNT: amount = parseAmount(account, value, amount, 1); break;
          case DEBIT_AMOUNT: amount = parseAmount(account, value, amount, -1); break;
          case CREDIT_AMOUNT: amount = parseAmount(account, value, amount, 1); break;
          default: break;
        }
      }
      if (date == 0 || amount == null) {
        System.err.println("skipping a text import row without a readable date and amount: " + line);
        continue;
      }
      if (spec.getShouldMergeTransactions() && alreadyInAccount(account, date, amount, description)) continue;
      if (category == null) {
        category = defaultCategory(amount > 0 ? Account.AccountType.INCOME : Account.AccountType.EXPENSE);
      }
      ParentTxn txn = new ParentTxn(date, date, -1L, checkNum, account, description, memo, -1L, (byte) 0);
      txn.addSplit(new SplitTxn(txn, category, -amount));
      txn.syncItem();
      imported++;
    }
  }

  /**
   * @param sign 1 to keep the amount's sign, -1 for a debit column whose amounts leave the account
   * @return the amount read from value, or previous when value holds none
   */
  private Long parseAmount(Account account, String value, Long previous, int sign) {
    try {
      long amount = account.getCurrencyType().parse(value, spec.getDecimalPoint());
      return sign < 0 ? -Math.abs(amount) : amount;
    } catch (NumberFormatException e) {
      return previous;
    }
  }

  private boolean alreadyInAccount(Account account, int date, long amount, String description) {
    TxnSet txns = book.getTransactionSet().getTransactionsForAccount(account);
    for (int i = 0; i < txns.getSize(); i++) {
      AbstractTxn txn = txns.getTxn(i);
      if (txn.getDateInt() == date && txn.getValue() == amount && txn.getDescription().equals(description)) return true;
    }
    return false;
  }

  private Account defaultCategory(Account.AccountType type) {
    for (Account acct : book.getRootAccount().getSubAccounts()) {
      if (acct.getAccountType() == type) return acct;
    }
    return null;
  }

  private static Account findCategory(Account parent, String name) {
    for (Account acct : parent.getSubAccounts()) {
      if (acct.getFullAccountName().equalsIgnoreCase(name) || acct.getAccountName().equalsIgnoreCase(name)) return acct;
      Account found = findCategory(acct, name);
      if (found != null) return found;
    }
    return null;
  }

  /** Finds the delimiter, the date order, the decimal point and the column fields. */
  private void scan(List<String> lines) {
    discoveredSpec = spec.duplicate();
    int bestCount = 0;
    for (char delimiter : SCANNED_DELIMITERS.toCharArray()) {
      int count = -1;
      for (String line : lines) {
        int lineCount = splitRow(line, delimiter).size() - 1;
        count = (count < 0 || count == lineCount) ? lineCount : 0;
      }
      if (count > bestCount) {
        bestCount = count;
        discoveredSpec.setDelimiter(delimiter);
      }
    }
    List<String> dates = new ArrayList<String>();
    for (String line : lines) {
      List<String> values = splitRow(line, discoveredSpec.getDelimiter());
      for (int i = 0; i < values.size(); i++) {
        if (dateOrderOf(values.get(i)) == null) continue;
        if (dates.isEmpty()) discoveredSpec.setFields(guessFields(values, i));
        dates.add(values.get(i));
        break;
      }
    }
    if (!dates.isEmpty()) discoveredSpec.setDateFieldOrder(chooseDateOrder(dates));
  }

  /** @return the spec's date order, or else the first other one, that reads every date as written */
  private TabularTextImportSpec.ImportDateFieldOrder chooseDateOrder(List<String> dates) {
    List<TabularTextImportSpec.ImportDateFieldOrder> orders = new ArrayList<TabularTextImportSpec.ImportDateFieldOrder>();
    orders.add(spec.getDateFieldOrder());
    orders.addAll(TabularTextImportSpec.ImportDateFieldOrder.allOrders());
    for (TabularTextImportSpec.ImportDateFieldOrder order : orders) {
      boolean readsAll = true;
      for (String date : dates) readsAll &= readsAsDate(date, order);
      if (readsAll) return order;
    }
    return dateOrderOf(dates.get(0));
  }

  /** @return the first date order that reads the value as written, or null if none does */
  private static TabularTextImportSpec.ImportDateFieldOrder dateOrderOf(String value) {
    for (TabularTextImportSpec.ImportDateFieldOrder order : TabularTextImportSpec.ImportDateFieldOrder.allOrders()) {
      if (readsAsDate(value, order)) return order;
    }
    return null;
  }

  private static boolean readsAsDate(String value, TabularTextImportSpec.ImportDateFieldOrder order) {
    FlexibleDateParser parser = new FlexibleDateParser(order, value);
    return parser.getParsedDate() != 0 && parser.getActualDateFieldOrder() == order;
  }

  /** Takes the date column, the first number after it as the amount and the first text as the description. */
  private List<ImportFieldType> guessFields(List<String> values, int dateColumn) {
    List<ImportFieldType> fields = new ArrayList<ImportFieldType>();
    for (int i = 0; i < values.size(); i++) {
      String value = values.get(i);
      ImportFieldType field = ImportFieldType.IGNORE;
      if (i == dateColumn) field = ImportFieldType.DATE;
      else if (value.matches("[-+(]?\\D{0,3}[0-9][0-9., ]*\\)?") && !fields.contains(ImportFieldType.AMOUNT)) {
        field = ImportFieldType.AMOUNT;
        if (discoveredSpec.getDelimiter() != ',' && value.matches(".*,[0-9]{1,2}\\)?")) discoveredSpec.setDecimalPoint(',');
      } else if (!StringUtils.isBlank(value) && !fields.contains(ImportFieldType.DESCRIPTION)) {
        field = ImportFieldType.DESCRIPTION;
      }
      fields.add(field);
    }
    return fields;
  }

  /** Splits a row at the delimiter, except inside double quotes, and trims each value. */
  static List<String> splitRow(String line, char delimiter) {
    List<String> values = new ArrayList<String>();
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"') {
        if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') value.append(line.charAt(++i));
        else quoted = !quoted;
      } else if (c == delimiter && !quoted) {
        values.add(value.toString().trim());
        value.setLength(0);
      } else {
        value.append(c);
      }
    }
    values.add(value.toString().trim());
    return values;
  }
}
