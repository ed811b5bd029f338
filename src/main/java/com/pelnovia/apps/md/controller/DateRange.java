package com.pelnovia.apps.md.controller;

/** The days from a start date to an end date, both included, as YYYYMMDD ints. */
public class DateRange {
  private final int startDate;
  private final int endDate;

  public DateRange(int startDate, int endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public int getStartDateInt() { return startDate; }

  public int getEndDateInt() { return endDate; }
}
