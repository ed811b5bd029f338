package com.pelnovia.util;

import com.zaltaria.pelnovia.model.PeriodType;

import java.util.Calendar;
import java.util.Date;

/** Date helpers for budget periods. */
public class DateUtils {

  /** @return the whole days between the two dates, whichever comes first */
  public static int daysBetween(Date from, Date to) {
    return (int) Math.abs(Math.round((to.getTime() - from.getTime()) / 86400000.0));
  }

  /** @return the number of days in the period of the given type that starts on startDate */
  public static int daysInPeriodType(Date startDate, PeriodType periodType) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(startDate);
    periodType.addPeriods(cal, 1);
    return daysBetween(startDate, cal.getTime());
  }

  /** @return the start of the first day of the period of the given type that holds date */
  public static Date getFirstDayInPeriod(Date date, PeriodType periodType) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    switch (periodType) {
      case WEEK:
      case BIWEEK:
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        break;
      case MONTH:
        cal.set(Calendar.DAY_OF_MONTH, 1);
        break;
      case YEAR:
        cal.set(Calendar.DAY_OF_YEAR, 1);
        break;
    }
    return cal.getTime();
  }
}
