package com.pelnovia.apps.md.view.gui.budget.model;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.model.BudgetItem;
import com.pelnovia.util.DateUtils;
import com.zaltaria.pelnovia.model.PeriodType;

import java.util.Calendar;
import java.util.Date;

/** One period of a budget: a start date and a period type. */
public class BudgetPeriod {
  private Date startDate;
  private PeriodType periodType;

  public BudgetPeriod(Date startDate, PeriodType periodType) {
    this.startDate = startDate;
    this.periodType = periodType;
  }

  public Date getStartDate() { return startDate; }

  /** @return the last day of the period */
  public Date getEndDate() {
    Calendar cal = startPlus(1);
    cal.add(Calendar.DATE, -1);
    return cal.getTime();
  }

  public PeriodType getPeriodType() { return periodType; }

  /** Changes the type and moves the start to the start of the new type's period that holds it. */
  public void setPeriodType(PeriodType periodType) {
    this.periodType = periodType;
    this.startDate = DateUtils.getFirstDayInPeriod(startDate, periodType);
  }

  public BudgetPeriod getNextBudgetPeriod() {
    return new BudgetPeriod(startPlus(1).getTime(), periodType);
  }

  public BudgetPeriod getPreviousBudgetPeriod() {
    return new BudgetPeriod(startPlus(-1).getTime(), periodType);
  }

  /** @return true when the item starts inside this period */
  public boolean contains(BudgetItem item) {
    int start = item.getIntervalStartDate();
    return start >= Util.convertDateToInt(startDate) && start <= Util.convertDateToInt(getEndDate());
  }

  private Calendar startPlus(int periods) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(startDate);
    periodType.addPeriods(cal, periods);
    return cal;
  }
}
