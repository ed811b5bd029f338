/*
 * Models one budget line: an amount budgeted for a category, optionally tied to an account, that
 * repeats on a chosen interval between inclusive start and end dates held as integers. The
 * constructor reads every field from a StreamTable, and saveToInfo writes them back under the same
 * keys, so the table is the stored form of the item. getBudgetImpact decides whether a transaction
 * counts against the item and converts its value into the category's currency. getIntervalStart,
 * getIntervalEnd and the two getIntervalProration methods find the repeat period that holds a
 * date, or measure how much of a range the item covers. These date methods share one Calendar
 * field and lock on it, so calls on one item run one at a time.
 */
package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.PeriodType;
import com.pelnovia.apps.md.controller.DateRange;
import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.pelnovia.util.CustomDateFormat;
import com.pelnovia.util.DateUtils;
import com.zaltaria.util.StreamTable;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.CurrencyType;

import java.util.Calendar;
import java.util.Date;

/**
 * Items sort by account, then category, then start date, amount and interval; compareTo accepts
 * only other BudgetItems and puts anything else after this one.
 */
public final class BudgetItem implements Comparable {

    // repeat intervals
    public static final int INTERVAL_NO_REPEAT    = 0;
    /**
     * With INTERVAL_NO_REPEAT, the codes 0 to 10 measure elapsed time: getIntervalProration
     * returns the fraction of the item's span, a count of days, or a possibly fractional count of
     * periods in a range.
     */
    public static final int INTERVAL_DAILY        = 1;
    public static final int INTERVAL_WEEKLY       = 2;    // every week
    public static final int INTERVAL_BI_WEEKLY    = 3;    // every two weeks
    public static final int INTERVAL_TRI_WEEKLY   = 4;    // every three weeks
    public static final int INTERVAL_SEMI_MONTHLY = 5;    // twice a month
    public static final int INTERVAL_MONTHLY      = 6;    // every month
    public static final int INTERVAL_BI_MONTHLY   = 7;    // every two months
    public static final int INTERVAL_TRI_MONTHLY  = 8;    // every three months
    public static final int INTERVAL_SEMI_ANNUALLY= 9;    // twice a year
    public static final int INTERVAL_ANNUALLY     = 10;   // once a year

    /**
     * The ONCE codes use the same period boundaries as their plain counterparts in
     * getIntervalStart and getIntervalEnd, but getIntervalProration counts the whole occurrence
     * dates inside a range instead of the fraction of time covered.
     */
    public static final int INTERVAL_ONCE_WEEKLY       = 52;   // once every week
    public static final int INTERVAL_ONCE_BI_WEEKLY    = 53;   // once every two weeks
    public static final int INTERVAL_ONCE_TRI_WEEKLY   = 54;   // once every three weeks
    public static final int INTERVAL_ONCE_SEMI_MONTHLY = 55;   // twice a month
    public static final int INTERVAL_ONCE_MONTHLY      = 56;   // every month
    public static final int INTERVAL_ONCE_BI_MONTHLY   = 57;   // every two months
    public static final int INTERVAL_ONCE_TRI_MONTHLY  = 58;   // every three months
    public static final int INTERVAL_ONCE_SEMI_ANNUALLY= 59;   // twice a year
    public static final int INTERVAL_ONCE_ANNUALLY     = 60;   // once a year

    // end date
    public static final int INDEFINITE_END_DATE = 30000000;

    /**
     * Set once, when the class loads, so an item loaded later without an "intstart" key starts on
     * that day, not on the day it is loaded.
     */
    private static int today = Util.getStrippedDateInt();

    /**
     * Owning budget; setAmount marks it modified, while the other setters here change fields
     * without touching it.
     */
    private Budget     budget;
    /**
     * Key the item is stored under, handed back by getInfoKey.
     */
    private String     itemKey;
    private Account    acct; // account this budget item is relevant to
    /**
     * A valid item needs this set: getBudgetImpact returns 0 and toString reports an invalid item
     * while it is null, and setTransferAccount refuses null.
     */
    private Account    category;         // category
    /**
     * The sign matters: getBudgetImpact compares it with the transaction value for accounts that
     * are not income or expense, and isIncome and toString read the direction from it.
     */
    private long       amount;
    /**
     * Has effect only for income and expense accounts, through shouldMatchSubAccounts.
     */
    private boolean    includeSubCategories = true;

    /**
     * One of the INTERVAL_ codes. setInterval rejects any other value, but loadFromInfo assigns
     * the stored value directly; with an unknown code the date methods fall through their switches
     * and return 0.
     */
    private int interval = INTERVAL_MONTHLY;
    /**
     * Start and end are inclusive integer dates; an end of INDEFINITE_END_DATE means open-ended,
     * and setIntervalEndDate maps any end of zero or less to it.
     */
    private int intervalStart;
    private int intervalEnd;
    /**
     * Read once at construction; changes reach it only when saveToInfo is called.
     */
    private StreamTable pistorage;

    /**
     * Every use sits inside synchronized(cal) and first sets the calendar to a known date, so
     * nothing carries over from one call to the next.
     */
    private Calendar cal = Calendar.getInstance(); // should not be leaked out externally!!!

    /**
     * All field values come from the table through loadFromInfo; nothing is written back until
     * saveToInfo runs.
     */
    BudgetItem(String key, Budget bdgt, RootAccount ra, StreamTable table) {
        itemKey = key;
        budget = bdgt;
        pistorage = table;
        loadFromInfo(ra);
    }

    final String getInfoKey() { return itemKey; }

    /** Update the BudgetItem with the values from PI storage. */
    private final void loadFromInfo(RootAccount ra) {
        // Missing keys give an item with no account that includes sub-categories, monthly and
        // open-ended, starting today.
        acct = ra.getAccountById(pistorage.getInt("acct", -1));
        category = ra.getAccountById(pistorage.getInt("cat", -1));
        amount = pistorage.getLong("amt", 0);
        includeSubCategories = pistorage.getBoolean("incsub", true);

        interval = pistorage.getInt("interval", INTERVAL_MONTHLY);
        intervalStart = pistorage.getInt("intstart", today);
        intervalEnd = pistorage.getInt("intend", INDEFINITE_END_DATE);
    }

    /** Update the PI storage with the values from this BudgetItem. */
    final void saveToInfo() {
        // A missing account or category is saved as -1, the same default loadFromInfo reads, so a
        // null reference survives a save and reload.
        pistorage.put("acct",   (acct == null) ? -1 : acct.getAccountNum());
        pistorage.put("cat",    (category == null) ? -1 : category.getAccountNum());
        pistorage.put("amt",    amount);
        pistorage.put("incsub",  includeSubCategories);
        pistorage.put("interval", interval);
        pistorage.put("intstart", intervalStart);
        pistorage.put("intend", intervalEnd);
    }

    /**
     * The result is null only when neither category nor account is set.
     */
    public CurrencyType getCurrency() {
        Account ac = category; // use category 1st, acct 2nd
        if(ac != null) return ac.getCurrencyType();
        ac = acct;
        if(ac != null) return ac.getCurrencyType();
        return null;
    }

    /** The account that this budget item is related to (may be null). */
    public Account getAccount() { return acct; }

    /** Sets the account that this budget item is related to (may be null). */
    public void setAccount(Account a) { acct = a; }

    /**
     * Returns the budget impact of transaction 'txn' given this budget item.
     * The budget impact is dependent on date, account and category.
     */
    public long getBudgetImpact(AbstractTxn txn) {
        // A null transaction, or an item with no category, never has any impact.
        if(txn == null) return 0;
        if(category == null) return 0;

        // effective dates must always match
        int txnDate = txn.getDateInt();
        // Both bounds are inclusive, so transactions on the start or end date count.
        if(txnDate < intervalStart) return 0;
        if(txnDate > intervalEnd) return 0;

        // must have an appropriate sub-txn to appropriate account
        // (withdrawal from budget item asset account or deposit)
        if(acct != null) {
            // Reached only with an account set; with no account, any other side is accepted and
            // only the category is tested below.
            boolean matchesAcct = false;
            int acctType = acct.getAccountType().code();
            // Whether descendants match depends on the type of the item's account, not on the type
            // of each other side.
            boolean matchSubAccts = shouldMatchSubAccounts(acctType);

            for(int x=0; x<txn.getOtherTxnCount(); x++) {
                Account oAcct = txn.getOtherTxn(x).getAccount();
                // Matching any one other side of the transaction is enough. Descendants count only
                // for expense and income accounts with sub-categories included.
                if(oAcct == acct || (matchSubAccts && oAcct.isDescendantOf(acct))) {
                    matchesAcct = true;
                }
            }
            if(!matchesAcct) {
                return 0;
            }
        }

        // must have category that either matches budget item or is a descendant if we allow sub-cats
        Account cat = txn.getAccount();
        // The transaction's own account plays the category role from here on.
        if(cat == null) {
            return 0;
        }

        // catType is the transaction account's type and later decides whether direction is
        // limited, while descendant matching just below uses the type of the item's category.
        int catType = cat.getAccountType().code();
        if(cat != category) {
            // Example: with sub-categories included and an expense parent as category, a
            // transaction in a child expense account passes; for any other category type only the
            // exact account passes.
            if(shouldMatchSubAccounts(category.getAccountType().code()) && cat.isDescendantOf(category)) {
                // ok
            } else {
                return 0;
            }
        }

        // For an investment category, a split whose parent's account lies under the
        // category adds nothing. A ParentTxn never adds anything either.
        if(category.getAccountType() == Account.AccountType.INVESTMENT) {
            // budget items in this category type can not be offset by splits. if the
            // stuff getting deposited into the category is a split, we don't add
            // those amounts back into the budget.
            if((txn instanceof SplitTxn && txn.getParentTxn().getAccount().isDescendantOf(category)) || txn instanceof ParentTxn) {
                return 0;
            }
        }

        // only allow matches in the correct "direction"
        // (expense and income categories are not limited)
        boolean limitDir = !(catType == Account.AccountType.INCOME.code() || catType == Account.AccountType.EXPENSE.code());
        long val = txn.getValue();
        if(limitDir) {
            boolean negVal = (val < 0),
                    negBudgeted = (getAmount() < 0);
            if(negVal != negBudgeted) {
                return 0;
            }
        }

        // Converts from the transaction account's currency to the category's currency as of the
        // transaction date, so the result is in the currency getCurrency reports for an item with
        // a category.
        return CurrencyUtil.convertValue(val, cat.getCurrencyType(), category.getCurrencyType(), txnDate);
    }

    /**
     * True only when sub-categories are included and the given type code is income or expense.
     */
    private boolean shouldMatchSubAccounts(int accountType) {
        return includeSubCategories && (accountType == Account.AccountType.INCOME.code() || accountType == Account.AccountType.EXPENSE.code());
    }

    /** Get the start of the interval in which the specified date occurs.
     *  Return 0 if the date is out of range.
     */
    public int getIntervalStart(int asOfDate) {
        // Gives 0 for dates outside the bounds and for any item whose start is not before its end,
        // as containsDate decides.
        if(!containsDate(asOfDate)) return 0;

        // The lock keeps callers on this item from moving the shared calendar at the same time.
        synchronized(cal) {
            switch (interval) {
                // A non-repeating item has one period starting at intervalStart; a daily period
                // begins on the date itself.
                case INTERVAL_NO_REPEAT:
                    return intervalStart;
                case INTERVAL_DAILY:
                    return asOfDate;
                case INTERVAL_WEEKLY:
                case INTERVAL_ONCE_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    // Steps one period at a time from intervalStart until passing asOfDate, then
                    // backs off one period. Example: start 20240101, asOfDate 20240110 reaches
                    // 20240115, then returns 20240108.
                    do {
                        cal.add(Calendar.DATE, 7);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -7);
                    return Util.convertCalToInt(cal);
                case INTERVAL_BI_WEEKLY:
                case INTERVAL_ONCE_BI_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.DATE, 14);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -14);
                    return Util.convertCalToInt(cal);
                case INTERVAL_TRI_WEEKLY:
                case INTERVAL_ONCE_TRI_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.DATE, 21);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -21);
                    return Util.convertCalToInt(cal);
                // Finds the last month boundary on or before asOfDate by stepping whole months
                // from intervalStart, then splits that month at 15 days. Example: start 20240105
                // and asOfDate 20240125 give boundary 20240105 with 20 days between, so the result
                // is 20240120; asOfDate 20240110 gives 5 days and returns 20240105.
                case INTERVAL_SEMI_MONTHLY:
                case INTERVAL_ONCE_SEMI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    int nextIntervalStart;
                    do {
                        // Calendar.add with MONTH keeps the day of month where the target month
                        // has it, so a start on the 31st steps to the last day of a shorter month
                        // and keeps that later day from then on.
                        cal.add(Calendar.MONTH, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -1);
                    int monthStart = Util.convertCalToInt(cal);
                    int daysBetween = Util.calculateDaysBetween(monthStart, asOfDate);
                    if(daysBetween < 15) {
                        return monthStart;
                    }
                    cal.add(Calendar.DATE, 15);
                    return Util.convertCalToInt(cal);
                // Same stepping as the weekly case, with whole months; the result is the boundary
                // after one step back.
                case INTERVAL_MONTHLY:
                case INTERVAL_ONCE_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_BI_MONTHLY:
                case INTERVAL_ONCE_BI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 2);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -2);
                    return Util.convertCalToInt(cal);
                case INTERVAL_TRI_MONTHLY:
                case INTERVAL_ONCE_TRI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 3);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -3);
                    return Util.convertCalToInt(cal);
                // Six-month steps, otherwise the same as the monthly case.
                case INTERVAL_SEMI_ANNUALLY:
                case INTERVAL_ONCE_SEMI_ANNUALLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 6);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -6);
                    return Util.convertCalToInt(cal);
                case INTERVAL_ANNUALLY:
                case INTERVAL_ONCE_ANNUALLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.YEAR, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.YEAR, -1);
                    return Util.convertCalToInt(cal);
            }
            // Reached only for an interval code with no case above.
            return 0;
        }
    }

    /**
     * Implement Comparable.
     */
    @Override
    public int compareTo(Object itemObj) {

        // Null and non-BudgetItem arguments give -1, so this item sorts before them.
        if(itemObj == null) {
            return -1;
        }
        if(!(itemObj instanceof BudgetItem)) {
            // does not support anything but itself.
            return -1;
        }

        int tmp = 0;
        BudgetItem item = (BudgetItem) itemObj;

        Account acct1 = getAccount();
        Account acct2 = item.getAccount();

        // An item without an account sorts before one with an account.
        if (acct1 == null && acct2 != null) {
            return -1;
        }
        if (acct1 != null && acct2 == null) {
            return 1;
        }
        // When both items hold the same account object the comparison moves on to categories;
        // distinct accounts order first by type code, then by full name.
        if (acct1 != null && acct2 != null && acct1 != acct2) {
            tmp = acct1.getAccountType().code() - acct2.getAccountType().code();
            if (tmp != 0) {
                return tmp;
            }
            tmp = acct1.getFullAccountName().compareTo(acct2.getFullAccountName());
            if (tmp != 0) {
                return tmp;
            }
        }

        // Categories are compared by the same rules as accounts.
        Account cat1 = getTransferAccount();
        Account cat2 = item.getTransferAccount();

        if (cat1 == null && cat2 != null) {
            return -1;
        }
        if (cat1 != null && cat2 == null) {
            return 1;
        }
        if (cat1 != null && cat2 != null && cat1 != cat2) {
            tmp = cat1.getAccountType().code() - cat2.getAccountType().code();
            if (tmp != 0) {
                return tmp;
            }
            tmp = cat1.getFullAccountName().compareTo(cat2.getFullAccountName());
            if (tmp != 0) {
                return tmp;
            }
        }

        tmp = getIntervalStartDate() - item.getIntervalStartDate();
        if(tmp != 0) {
            return tmp;
        }

        // The long difference is reduced to its sign, so a large difference in amounts cannot be
        // cut down to a wrong int result.
        long ltmp = getAmount() - item.getAmount();
        if (ltmp < 0) {
            return -1;
        }
        if (ltmp > 0) {
            return 1;
        }

        // Interval codes compare numerically, so every plain code sorts before every ONCE code.
        tmp = getInterval() - item.getInterval();
         if(tmp != 0) {
            return tmp;
        }

        // Items that match on all five keys compare as 0 even when they are distinct objects.
        return 0;
    }

    /** Does the item appear on the specified date? */
    public boolean containsDate(int asOfDate) {
        // Both bounds are inclusive. An item whose start is on or after its end contains no date
        // at all, not even its start date.
        if(asOfDate > intervalEnd) return false;
        if(asOfDate < intervalStart) return false;
        if(intervalStart >= intervalEnd) return false;
        return true;
    }

    /** Get the end of the interval in which the specified date occurs.
     *  Return 0 if the date is out of range.
     */
    public int getIntervalEnd(int asOfDate) {
        // Mirrors the stepping in getIntervalStart and returns the day before the next boundary; 0
        // for any date containsDate rejects.
        if(!containsDate(asOfDate)) return 0;

        synchronized(cal) {
            switch (interval) {
                case INTERVAL_NO_REPEAT:
                    // For a non-repeating item this can be INDEFINITE_END_DATE itself.
                    return intervalEnd;
                case INTERVAL_DAILY:
                    return asOfDate;
                case INTERVAL_WEEKLY:
                case INTERVAL_ONCE_WEEKLY:
                    // Same forward stepping as getIntervalStart. The end is the day before the
                    // first boundary after asOfDate. Example: start 20240101, asOfDate 20240110
                    // gives 20240114.
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.DATE, 7);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_BI_WEEKLY:
                case INTERVAL_ONCE_BI_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.DATE, 14);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_TRI_WEEKLY:
                case INTERVAL_ONCE_TRI_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.DATE, 21);
                    } while(Util.convertCalToInt(cal)<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_SEMI_MONTHLY:
                case INTERVAL_ONCE_SEMI_MONTHLY:
                    // In the first half the end comes from Util.incrementDate 14 days after the
                    // month start. In the second half it is one day before the next month start.
                    Util.setCalendarDate(cal, intervalStart);
                    int nextIntervalStart;
                    do {
                        cal.add(Calendar.MONTH, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.MONTH, -1);
                    int monthStart = Util.convertCalToInt(cal);
                    int daysBetween = Util.calculateDaysBetween(monthStart, asOfDate);
                    if(daysBetween < 15) {
                        return Util.incrementDate(monthStart, 0, 0, 14);
                    }
                    return Util.incrementDate(monthStart, 0, 1, -1);
                case INTERVAL_MONTHLY:
                case INTERVAL_ONCE_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    // Here the calendar still sits on the first boundary after asOfDate, so one
                    // day back gives the period end. Example: start 20240115 and asOfDate 20240220
                    // step to 20240315 and return 20240314.
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_BI_MONTHLY:
                case INTERVAL_ONCE_BI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 2);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_TRI_MONTHLY:
                case INTERVAL_ONCE_TRI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 3);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_SEMI_ANNUALLY:
                case INTERVAL_ONCE_SEMI_ANNUALLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.MONTH, 6);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
                case INTERVAL_ANNUALLY:
                case INTERVAL_ONCE_ANNUALLY:
                    Util.setCalendarDate(cal, intervalStart);
                    do {
                        cal.add(Calendar.YEAR, 1);
                        nextIntervalStart = Util.convertCalToInt(cal);
                    } while(nextIntervalStart<=asOfDate);
                    cal.add(Calendar.DATE, -1);
                    return Util.convertCalToInt(cal);
            }
            // Reached only for an interval code with no case above.
            return 0;
        }
    }

    /** Calculate how much of this item will apply to the date range. */
    public float getIntervalProration(int startDate, int endDate) {
        // Locals shadow the fields so the open-ended adjustment below leaves the item itself
        // unchanged.
        int intervalStart = this.intervalStart;
        int intervalEnd = this.intervalEnd;

        if(interval == INTERVAL_NO_REPEAT) {
            if(intervalEnd >= INDEFINITE_END_DATE) {
                // a non-repeating item with no end date applies only on its start date
                intervalEnd = this.intervalStart;
            }
        }

        // Only the overlap of the requested range with the item's bounds is measured; no overlap
        // gives 0.
        int intersectStart = Math.max(startDate, intervalStart);
        int intersectEnd = Math.min(endDate, intervalEnd);
        if(intersectStart > intersectEnd) {
            return 0f;
        }
        float proration = 0f;
        // Example: an overlap ending on 20240131 gives lastPlusOne 20240201, so the date utilities
        // see the 31st as inside the range.
        int lastPlusOne = Util.incrementDate(intersectEnd, 0, 0, 1); // exclusive end for the date utilities
        // Used only by the INTERVAL_ONCE_WEEKLY case, which overwrites it with the weekday of the
        // start date.
        int weekStart = 1;

        synchronized(cal) {
            switch (interval) {
                case INTERVAL_NO_REPEAT:
                    // Fraction of the item's span covered, counting both end days. Example: 5 of a
                    // 10-day span gives 0.5; an open-ended item queried on its start date covers 1
                    // of 1 day and gives 1.
                    return (float)(Util.calculateDaysBetween(intersectStart, intersectEnd)+1)/(Util.calculateDaysBetween(intervalStart, intervalEnd)+1);
                case INTERVAL_DAILY:
                    // The number of days in the overlap, both ends included through the exclusive
                    // lastPlusOne. The weekly cases below divide that count by the period length,
                    // so 10 days at weekly gives 10/7, about 1.43.
                    return Util.calculateDaysBetween(intersectStart, lastPlusOne);
                case INTERVAL_WEEKLY:
                    return Util.calculateDaysBetween(intersectStart, lastPlusOne)/7f;
                case INTERVAL_BI_WEEKLY:
                    return Util.calculateDaysBetween(intersectStart, lastPlusOne)/14f;
                case INTERVAL_TRI_WEEKLY:
                    return Util.calculateDaysBetween(intersectStart, lastPlusOne)/21f;
                case INTERVAL_SEMI_MONTHLY:
                    // Month and year counts come from Util.monthsInPeriod and Util.yearsInPeriod;
                    // the semi-monthly and semi-annual cases double them.
                    return Util.monthsInPeriod(intersectStart, lastPlusOne)*2f;
                case INTERVAL_MONTHLY:
                    return Util.monthsInPeriod(intersectStart, lastPlusOne);
                case INTERVAL_BI_MONTHLY:
                    // Counts whole two-month steps from intersectStart that end on or before
                    // lastPlusOne, then adds the final partial step as a fraction of its days.
                    // Example: 20240101 to 20240331 gives lastPlusOne 20240401; steps reach
                    // 20240501, back off to 20240301 with one whole step, then add 31 of the 61
                    // days from 20240301 to 20240501, about 1.51.
                    Util.setCalendarDate(cal, intersectStart);
                    int nextIntervalStart;
                    do {
                        cal.add(Calendar.MONTH, 2);
                        nextIntervalStart = Util.convertCalToInt(cal);
                        proration += 1f;
                    } while(nextIntervalStart <= lastPlusOne);
                    cal.add(Calendar.MONTH, -2);
                    proration -= 1f;
                    int monthStart = Util.convertCalToInt(cal);
                    int daysInInterval = Util.calculateDaysBetween(monthStart, nextIntervalStart);
                    return proration + (float)Util.calculateDaysBetween(monthStart, lastPlusOne)/daysInInterval;
                case INTERVAL_TRI_MONTHLY:
                    // Same method as the bi-monthly case with three-month steps.
                    Util.setCalendarDate(cal, intersectStart);
                    do {
                        cal.add(Calendar.MONTH, 3);
                        nextIntervalStart = Util.convertCalToInt(cal);
                        proration += 1f;
                    } while(nextIntervalStart <= lastPlusOne);
                    proration -= 1f;
                    cal.add(Calendar.MONTH, -3);
                    monthStart = Util.convertCalToInt(cal);
                    daysInInterval = Util.calculateDaysBetween(monthStart, nextIntervalStart);
                    return proration + (float)Util.calculateDaysBetween(monthStart, lastPlusOne)/daysInInterval;
                case INTERVAL_SEMI_ANNUALLY:
                    return Util.yearsInPeriod(intersectStart, lastPlusOne)*2f;
                case INTERVAL_ANNUALLY:
                    return Util.yearsInPeriod(intersectStart, lastPlusOne);
                case INTERVAL_ONCE_WEEKLY:
                    // Takes the weekday of intervalStart, moves forward to the first such weekday
                    // on or after intersectStart, and counts each weekly step through intersectEnd
                    // inclusive. Example: a Monday start and a range of two full weeks counts 2.
                    Util.setCalendarDate(cal, intervalStart);
                    weekStart = cal.get(Calendar.DAY_OF_WEEK);
                    Util.setCalendarDate(cal, intersectStart);
                    while(cal.get(Calendar.DAY_OF_WEEK) != weekStart) cal.add(Calendar.DATE, 1);
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.DATE, 7);
                    }
                    return proration;
                case INTERVAL_ONCE_BI_WEEKLY:
                    // Steps from intervalStart, not from the range, so counted dates stay aligned
                    // to the item's start: it moves forward to the first occurrence on or after
                    // intersectStart, then counts occurrences through intersectEnd.
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.DATE, 14);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.DATE, 14);
                    }
                    return proration;
                case INTERVAL_ONCE_TRI_WEEKLY:
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.DATE, 21);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.DATE, 21);
                    }
                    return proration;
                case INTERVAL_ONCE_SEMI_MONTHLY:
                    // The day of month, read as the last two digits of the integer date, picks the
                    // step: before the 15th it adds 14 days, otherwise it goes back 14 days and
                    // forward one month. Example: the 1st leads to the 15th, which leads to the
                    // 1st of the next month.
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        if(Util.convertCalToInt(cal) % 100 < 15) {
                            cal.add(Calendar.DATE, 14);
                        } else {
                            cal.add(Calendar.DATE, -14);
                            cal.add(Calendar.MONTH, 1);
                        }
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        if(Util.convertCalToInt(cal) % 100 < 15) {
                            cal.add(Calendar.DATE, 14);
                        } else {
                            cal.add(Calendar.DATE, -14);
                            cal.add(Calendar.MONTH, 1);
                        }
                    }
                    return proration;
                case INTERVAL_ONCE_MONTHLY:
                    // Whole-month steps aligned to intervalStart; the longer ONCE intervals below
                    // repeat this with two, three, six or twelve months.
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.MONTH, 1);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.MONTH, 1);
                    }
                    return proration;
                case INTERVAL_ONCE_BI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.MONTH, 2);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.MONTH, 2);
                    }
                    return proration;
                case INTERVAL_ONCE_TRI_MONTHLY:
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.MONTH, 3);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.MONTH, 3);
                    }
                    return proration;
                case INTERVAL_ONCE_SEMI_ANNUALLY:
                    Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.MONTH, 6);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.MONTH, 6);
                    }
                    return proration;
                case INTERVAL_ONCE_ANNUALLY:
                   Util.setCalendarDate(cal, intervalStart);
                    while(Util.convertCalToInt(cal) < intersectStart) {
                        cal.add(Calendar.YEAR, 1);
                    }
                    while(Util.convertCalToInt(cal) <= intersectEnd) {
                        proration += 1f;
                        cal.add(Calendar.YEAR, 1);
                    }
                    return proration;
            }
            // Reached only for an interval code with no case above.
            return 0f;
        }
    }

    /** Calculate how much the current date is into the item. */
    public float getIntervalProration(int asOfDate) {
        // Measures from the start of the period containing asOfDate through asOfDate itself, using
        // the range overload. Example: a monthly item starting on the 15th, asked about the 20th
        // of a month, is prorated from the 15th to the 20th of that month.
        if(asOfDate > intervalEnd) return 0f; // interval not registered on this date
        if(asOfDate < intervalStart) return 0f; // interval not registered on this date
        if(intervalStart >= intervalEnd) return 1f; // (guard against) interval registers _only_ on the start date

        // call the crude method since we don't know what has come before this time span
        return getIntervalProration(getIntervalStart(asOfDate), asOfDate);
    }

    /**
     * The same object as the category field; compareTo and setTransferAccount use this name for
     * it.
     */
    public Account getTransferAccount() { return category; }

    /**
     * For an income category, a non-negative amount is income. Otherwise, including
     * when there is no category, only a negative amount is.
     */
    public boolean isIncome() {
        if(category != null) {
            if(category.getAccountType() == Account.AccountType.INCOME) {
                return (amount >= 0);
            }
        }
        return (amount < 0);
    }

    public void setTransferAccount(Account cat) {
        // Refusing null means the category can be replaced but never cleared once set.
        if(cat == null) throw new NullPointerException();
        category = cat;
    }
    
    /**
     * When the period type matches the item's own interval (month with monthly, week with weekly,
     * year with annually) the amount comes back unchanged. Otherwise the amount becomes a daily
     * rate over the item's span, rounded up, times the smaller of that span and the period's day
     * count. Example: if the span comes out as 30 days for an amount of 3000, the rate is 100 and
     * a 7-day period gives 700. A BIWEEK period always takes the daily-rate path.
     */
    public long getAmountRelativeToPeriod(BudgetPeriod budgetPeriod){
    	long relativeAmount = 0;
    	PeriodType periodType = budgetPeriod.getPeriodType();
    	if(periodType.equals(PeriodType.MONTH) && interval == INTERVAL_MONTHLY)
    		return amount;
    	if(periodType.equals(PeriodType.WEEK) && interval == INTERVAL_WEEKLY)
    		return amount;
    	if(periodType.equals(PeriodType.YEAR) && interval == INTERVAL_ANNUALLY)
    		return amount;
    	
    	Date dateStart = Util.convertIntDateToLong(intervalStart);
    	Date dateEnd = Util.convertIntDateToLong(intervalEnd);
    	int budgetItemDays = DateUtils.daysBetween(dateEnd, dateStart);
    	
    	float amountPerDay = (float)Math.ceil(((double)amount/budgetItemDays));
    	
    	int budgetPeriodDays = 0;
    	budgetPeriodDays = DateUtils.daysInPeriodType(budgetPeriod.getStartDate(), budgetPeriod.getPeriodType());
    	
    	int validDays = Math.min(budgetItemDays, budgetPeriodDays);
    	
    	relativeAmount = (long) (amountPerDay * validDays);
    	
    	return relativeAmount;
    	
    }
    
    public long getAmount() { return amount; }

    public void setAmount(long amt) { 
        amount = amt; 
        // The owning budget must be set, since it is marked modified on every call.
        budget.setModified();
    }

    /** Sets the duration, start and end of this budget item appropriate for
     * the specified budget period. */
    public void setBudgetPeriod(BudgetPeriod pd) {
        // Period types other than WEEK, BIWEEK, MONTH and YEAR leave this at -1, which setInterval
        // rejects with IllegalArgumentException before either date changes.
        int budgetInterval = -1;
        PeriodType pt = pd.getPeriodType();
        switch(pt) {
        case WEEK:
            budgetInterval = BudgetItem.INTERVAL_WEEKLY;
            break;

        case BIWEEK:
            budgetInterval = BudgetItem.INTERVAL_BI_WEEKLY;
            break;

        case MONTH:
            budgetInterval = BudgetItem.INTERVAL_MONTHLY;
            break;

        case YEAR:
            budgetInterval = BudgetItem.INTERVAL_ANNUALLY;
            break;
        }
        setInterval(budgetInterval);
        // The dates come from the period itself; an end that converts to zero or less becomes
        // open-ended through setIntervalEndDate.
        setIntervalStartDate(Util.convertDateToInt(pd.getStartDate()));
        setIntervalEndDate(Util.convertDateToInt(pd.getEndDate()));
    }

    public int getInterval() { return interval; }

    public void setInterval(int interval) {
        // The cases with no statements fall through to the assignment, so both groups of codes are
        // stored alike and every other value throws.
        switch(interval) {
        case INTERVAL_NO_REPEAT:
        case INTERVAL_DAILY:
        case INTERVAL_WEEKLY:
        case INTERVAL_BI_WEEKLY:
        case INTERVAL_TRI_WEEKLY:
        case INTERVAL_SEMI_MONTHLY:
        case INTERVAL_MONTHLY:
        case INTERVAL_BI_MONTHLY:
        case INTERVAL_TRI_MONTHLY:
        case INTERVAL_SEMI_ANNUALLY:
        case INTERVAL_ANNUALLY:
            
        case INTERVAL_ONCE_WEEKLY:
        case INTERVAL_ONCE_BI_WEEKLY:
        case INTERVAL_ONCE_TRI_WEEKLY:
        case INTERVAL_ONCE_SEMI_MONTHLY:
        case INTERVAL_ONCE_MONTHLY:
        case INTERVAL_ONCE_BI_MONTHLY:
        case INTERVAL_ONCE_TRI_MONTHLY:
        case INTERVAL_ONCE_SEMI_ANNUALLY:
        case INTERVAL_ONCE_ANNUALLY:
            this.interval = interval;
            break;
        default:
            throw new IllegalArgumentException("Unknown interval type: "+interval);
        }
    }

    public int getIntervalStartDate() { return intervalStart; }

    /**
     * Not checked against the end date; an item whose start is on or after its end contains no
     * date, as containsDate decides.
     */
    public void setIntervalStartDate(int date) { intervalStart = date; }

    public int getIntervalEndDate() { return intervalEnd; }

    public void setIntervalEndDate(int date) {
        if(date <= 0) {
            date = INDEFINITE_END_DATE;
        }
        intervalEnd = date;
    }

    /**
     * Default used by toString(), shared by all items.
     */
    private static final CustomDateFormat defaultDtFmt = new CustomDateFormat("Y/M/D");

    @Override
    public String toString() { return toString(defaultDtFmt); }

    /**
     * Produces the amount, then the category and optional account joined by "to" and "from", which
     * swap places for a negative amount, then the start date, a repeat phrase, and the end date
     * when finite.
     */
    public String toString(CustomDateFormat dateFmt) {
        if(category == null) {
            return "invalid budget item (no category)";
        }
        boolean negative = amount < 0;
        StringBuffer sb = new StringBuffer();
        // Formatted in the category's currency, which is why a null category is caught above.
        sb.append(category.getCurrencyType().formatFancy(amount, '.'));
        sb.append(negative ? " from " : " to ");
        sb.append(category);
        if(acct != null) {
            sb.append(negative ? " to " : " from ");
            sb.append(acct);
        }
        sb.append(" starting on ").append(dateFmt.format(intervalStart));
        switch(interval) {
        case INTERVAL_NO_REPEAT:
            // nothing
            break;
        case INTERVAL_DAILY:
            sb.append(" repeating daily");
            break;
        case INTERVAL_WEEKLY:
            sb.append(" repeating every week");
            break;
        case INTERVAL_BI_WEEKLY:
            sb.append(" repeating bi-weekly");
            break;
        case INTERVAL_TRI_WEEKLY:
            sb.append(" repeating every three weeks");
            break;
        case INTERVAL_SEMI_MONTHLY:
            sb.append(" repeating twice a month");
            break;
        case INTERVAL_MONTHLY:
            sb.append(" repeating monthly");
            break;
        case INTERVAL_BI_MONTHLY:
            sb.append(" repeating bi-monthly");
            break;
        case INTERVAL_TRI_MONTHLY:
            sb.append(" repeating every three months");
            break;
        case INTERVAL_SEMI_ANNUALLY:
            sb.append(" repeating twice a year");
            break;
        case INTERVAL_ANNUALLY:
            sb.append(" repeating yearly");
            break;
            
        case INTERVAL_ONCE_WEEKLY:
            sb.append(" once every week");
            break;
        case INTERVAL_ONCE_BI_WEEKLY:
            sb.append(" once every two weeks");
            break;
        case INTERVAL_ONCE_TRI_WEEKLY:
            sb.append(" once every three weeks");
            break;
        case INTERVAL_ONCE_SEMI_MONTHLY:
            sb.append(" twice per month");
            break;
        case INTERVAL_ONCE_MONTHLY:
            sb.append(" once every month");
            break;
        case INTERVAL_ONCE_BI_MONTHLY:
            sb.append(" once every two months");
            break;
        case INTERVAL_ONCE_TRI_MONTHLY:
            sb.append(" once every three months");
            break;
        case INTERVAL_ONCE_SEMI_ANNUALLY:
            sb.append(" twice every year");
            break;
        case INTERVAL_ONCE_ANNUALLY:
            sb.append(" once every year");
            break;
        // An unknown interval code adds no repeat phrase.
        default:
            break;
        }

        // Open-ended items, and any end of zero or less, print no end date.
        if(intervalEnd > 0 && intervalEnd < INDEFINITE_END_DATE) {
            sb.append(" ending on ").append(dateFmt.format(intervalEnd));
        }
        return sb.toString();
    }
    
    /**
     * Holds the raw bounds, so an open-ended item gives INDEFINITE_END_DATE as its end.
     */
    public DateRange getDateRange(){
    	return new DateRange(
    			this.getIntervalStartDate(),
    			this.getIntervalEndDate()
    			);
    }
}
