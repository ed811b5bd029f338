package com.pelnovia.util;

import com.zaltaria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats and reads int dates (YYYYMMDD) with a pattern such as "Y/M/D" or "D.M.Y": Y, M and D
 * stand for the year, month and day, and any other character is the separator.
 */
public class CustomDateFormat {
  private final String pattern;

  public CustomDateFormat(String pattern) {
    this.pattern = pattern;
  }

  public String format(int date) {
    StringBuilder sb = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      switch (c) {
        case 'Y': sb.append(date / 10000); break;
        case 'M': sb.append(StringUtils.fillLeft(String.valueOf((date / 100) % 100), 2, '0')); break;
        case 'D': sb.append(StringUtils.fillLeft(String.valueOf(date % 100), 2, '0')); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** @return the date in the text, or 0 if it does not hold a valid one */
  public int parseInt(String text) {
    List<Integer> numbers = new ArrayList<Integer>();
    for (String piece : text.trim().split("[^0-9]+")) {
      if (StringUtils.isAllNumber(piece)) numbers.add(Integer.parseInt(piece));
    }
    String order = getFieldOrderString();
    if (numbers.size() != 3) return 0;
    int year = numbers.get(order.indexOf('y'));
    int month = numbers.get(order.indexOf('m'));
    int day = numbers.get(order.indexOf('d'));
    if (year < 100) year += 2000;
    if (month < 1 || month > 12 || day < 1 || day > 31) return 0;
    return year * 10000 + month * 100 + day;
  }

  /** @return the order of the fields in lower case, for example "ymd" */
  public String getFieldOrderString() {
    return pattern.replaceAll("[^YMD]", "").toLowerCase();
  }
}
