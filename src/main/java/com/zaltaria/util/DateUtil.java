package com.zaltaria.util;

import java.util.Calendar;
import java.util.Date;

/** Date arithmetic on int dates of the form YYYYMMDD. */
public class DateUtil {

  /** @return today as YYYYMMDD */
  public static int getStrippedDateInt() {
    return convertDateToInt(new Date());
  }

  public static int convertDateToInt(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return convertCalToInt(cal);
  }

  public static int convertLongDateToInt(long date) {
    return convertDateToInt(new Date(date));
  }

  /** @return the start of the given day */
  public static Date convertIntDateToLong(int date) {
    Calendar cal = Calendar.getInstance();
    setCalendarDate(cal, date);
    return cal.getTime();
  }

  /** Sets the calendar to the start of the given day. */
  public static void setCalendarDate(Calendar cal, int date) {
    cal.clear();
    cal.set(date / 10000, (date / 100) % 100 - 1, date % 100);
  }

  public static int convertCalToInt(Calendar cal) {
    return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
  }

  public static int incrementDate(int date, int years, int months, int days) {
    Calendar cal = Calendar.getInstance();
    setCalendarDate(cal, date);
    cal.add(Calendar.YEAR, years);
    cal.add(Calendar.MONTH, months);
    cal.add(Calendar.DATE, days);
    return convertCalToInt(cal);
  }

  /** @return the number of days from startDate to endDate, negative if endDate comes first */
  public static int calculateDaysBetween(int startDate, int endDate) {
    return (int) Math.round((convertIntDateToLong(endDate).getTime() - convertIntDateToLong(startDate).getTime()) / 86400000.0);
  }

  /** @return the months from startDate up to the exclusive endDate, with the last one partial */
  public static float monthsInPeriod(int startDate, int endDate) {
    return periodsBetween(startDate, endDate, Calendar.MONTH);
  }

  /** @return the years from startDate up to the exclusive endDate, with the last one partial */
  public static float yearsInPeriod(int startDate, int endDate) {
    return periodsBetween(startDate, endDate, Calendar.YEAR);
  }

  private static float periodsBetween(int startDate, int endDate, int field) {
    Calendar cal = Calendar.getInstance();
    setCalendarDate(cal, startDate);
    float periods = 0;
    int periodStart = startDate;
    while (true) {
      cal.add(field, 1);
      int next = convertCalToInt(cal);
      if (next > endDate) {
        return periods + (float) calculateDaysBetween(periodStart, endDate) / calculateDaysBetween(periodStart, next);
      }
      periods++;
      periodStart = next;
    }
  }
}
