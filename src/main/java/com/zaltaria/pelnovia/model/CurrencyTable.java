package com.zaltaria.pelnovia.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The book's currencies; the first one added is the base currency. */
public class CurrencyTable implements Iterable<CurrencyType> {
  private final List<CurrencyType> currencies = new ArrayList<CurrencyType>();

  void add(CurrencyType currency) {
    currencies.add(currency);
  }

  public CurrencyType getBaseType() {
    return currencies.isEmpty() ? null : currencies.get(0);
  }

  public Iterator<CurrencyType> iterator() {
    return currencies.iterator();
  }
}
