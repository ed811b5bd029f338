package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.CurrencyType;

public class CurrencyUtil {

  /** @return the value in 'from' converted to 'to' at the rates of the given date */
  public static long convertValue(long value, CurrencyType from, CurrencyType to, int date) {
    if (from == to || from == null || to == null) return value;
    return Math.round(value / from.getRawRate(date) * to.getRawRate(date));
  }
}
