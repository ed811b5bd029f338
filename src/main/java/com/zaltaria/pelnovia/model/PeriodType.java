package com.zaltaria.pelnovia.model;

import java.util.Calendar;

/** The length of a budget period, or how often something repeats. */
public enum PeriodType {
  WEEK(Calendar.WEEK_OF_YEAR, Calendar.DATE, 7, "week"),
  BIWEEK(Calendar.WEEK_OF_YEAR, Calendar.DATE, 14, "two-week"),
  MONTH(Calendar.MONTH, Calendar.MONTH, 1, "month"),
  YEAR(Calendar.YEAR, Calendar.YEAR, 1, "year");

  private final int calendarField;
  private final int stepField;
  private final int stepAmount;
  private final String fieldName;

  PeriodType(int calendarField, int stepField, int stepAmount, String fieldName) {
    this.calendarField = calendarField;
    this.stepField = stepField;
    this.stepAmount = stepAmount;
    this.fieldName = fieldName;
  }

  /** @return the Calendar field that changes from one period to the next */
  public int getCalendarField() { return calendarField; }

  public String getCalendarFieldAsString() { return fieldName; }

  /** Moves the calendar by the given number of periods. */
  public void addPeriods(Calendar cal, int count) {
    cal.add(stepField, stepAmount * count);
  }
}
