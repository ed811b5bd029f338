package com.zaltaria.pelnovia.model;

import java.util.ArrayList;
import java.util.List;

/** A currency or security, with the snapshots of its rate against the base currency. */
public class CurrencyType extends PelnoviaSyncableItem {
  public static final String SYNCABLE_TYPE_VALUE = "curr";

  public enum Type { CURRENCY, SECURITY }

  private String idString = "";
  private String name = "";
  private String prefix = "";
  private String suffix = "";
  private int decimalPlaces = 2;
  private double rawRate = 1.0;
  private Type type = Type.CURRENCY;
  private final List<CurrencySnapshot> snapshots = new ArrayList<CurrencySnapshot>();

  public CurrencyType(AccountBook book) {
    super(book);
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  @Override
  public void itemWasUpdated() {
    idString = info.getStr("id_string", "");
    name = info.getStr("name", idString);
    prefix = info.getStr("prefix", "");
    suffix = info.getStr("suffix", "");
    decimalPlaces = info.getInt("dec", 2);
    rawRate = info.getDouble("rate", 1.0);
    type = "s".equals(info.getStr("ctype", "c")) ? Type.SECURITY : Type.CURRENCY;
  }

  public Type getCurrencyType() { return type; }

  public String getIDString() { return idString; }

  public int getDecimalPlaces() { return decimalPlaces; }

  /** @return the snapshots in date order */
  public List<CurrencySnapshot> getSnapshots() { return snapshots; }

  synchronized void _addSnapshot(CurrencySnapshot snapshot) {
    int i = 0;
    while (i < snapshots.size() && snapshots.get(i).getDateInt() <= snapshot.getDateInt()) i++;
    snapshots.add(i, snapshot);
  }

  synchronized void _removeSnapshot(CurrencySnapshot snapshot) {
    snapshots.remove(snapshot);
  }

  /** @return the raw rate of the last snapshot on or before date, or the currency's own rate */
  public synchronized double getRawRate(int date) {
    double rate = rawRate;
    for (CurrencySnapshot snapshot : snapshots) {
      if (snapshot.getDateInt() > date) break;
      rate = snapshot.getRawRate();
    }
    return rate;
  }

  /** @return the amount with the decimal character and no grouping, such as "-1234.50" */
  public String format(long value, char decimalChar) {
    return formatAmount(value, decimalChar, false);
  }

  /** @return the amount with thousands grouping, such as "-1,234.50" */
  public String formatSemiFancy(long value, char decimalChar) {
    return formatAmount(value, decimalChar, true);
  }

  /** @return the grouped amount with the currency's prefix and suffix, such as "$-1,234.50" */
  public String formatFancy(long value, char decimalChar) {
    return prefix + formatAmount(value, decimalChar, true) + suffix;
  }

  private String formatAmount(long value, char decimalChar, boolean group) {
    String digits = String.valueOf(Math.abs(value));
    while (digits.length() <= decimalPlaces) digits = "0" + digits;
    String whole = digits.substring(0, digits.length() - decimalPlaces);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < whole.length(); i++) {
      if (group && i > 0 && (whole.length() - i) % 3 == 0) sb.append(decimalChar == '.' ? ',' : '.');
      sb.append(whole.charAt(i));
    }
    if (decimalPlaces > 0) sb.append(decimalChar).append(digits.substring(whole.length()));
    return (value < 0 ? "-" : "") + sb;
  }

  /**
   * Reads an amount such as "-1,234.5" into the smallest unit. Characters other than digits, the
   * sign and the decimal character are passed over.
   * @throws NumberFormatException when the text holds no digit
   */
  public long parse(String text, char decimalChar) {
    StringBuilder whole = new StringBuilder("0");
    StringBuilder fraction = new StringBuilder();
    boolean negative = false, inFraction = false, anyDigit = false;
    for (char c : text.toCharArray()) {
      if (c == '-' || c == '(') negative = true;
      else if (c == decimalChar) inFraction = true;
      else if (Character.isDigit(c)) {
        (inFraction ? fraction : whole).append(c);
        anyDigit = true;
      }
    }
    if (!anyDigit) throw new NumberFormatException("no amount in '" + text + "'");
    while (fraction.length() < decimalPlaces) fraction.append('0');
    long value = Long.parseLong(whole.toString() + fraction.substring(0, decimalPlaces));
    return negative ? -value : value;
  }

  public String toString() { return name; }
}
