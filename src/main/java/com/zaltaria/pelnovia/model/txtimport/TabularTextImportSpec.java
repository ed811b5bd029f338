/*
 * Holds the settings for importing delimited text into an account: target account, column field
 * types, data source, date field order, delimiter, decimal point and a few behaviour flags. The
 * nested ImportDateFieldOrder enum converts between short string IDs, the ordered list of date
 * parts and the positions at which those parts were found. The constructor picks a default target
 * account from the book. duplicate copies every setting into a new spec. takeSettingsFrom copies
 * only the format settings, and the field list is kept behind synchronized accessors that hand out
 * copies.
 */
package com.zaltaria.pelnovia.model.txtimport;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.online.OnlineBankingUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabularTextImportSpec {

    public enum DateField {
        MONTH, DAY, YEAR
    }
    /**
     * Each constant names the left-to-right order of the year, month and day parts within a date
     * string.
     */
    public enum ImportDateFieldOrder {
        MDY, DMY, YMD, YDM, DYM, MYD;

        /**
         * Filled on the first call to getDateFieldList and then reused for that constant.
         */
        private List<DateField> fieldList = null;

        public static List<ImportDateFieldOrder> allOrders() {
            return Collections.unmodifiableList(Arrays.asList(MDY, DMY, YMD, YDM, DYM, MYD));
        }

        /** @return a simple string value to be used when serializing this object */
        public String getID() {
            // Each ID is the constant's name in lower case, and valueForID maps it back. All six
            // constants have their own case, so the default label is never taken.
            switch(this) {
                default:
                case YMD: return "ymd";
                case MDY: return "mdy";
                case DMY: return "dmy";
                case YDM: return "ydm";
                case DYM: return "dym";
                case MYD: return "myd";
            }
        }

        /**
         * Matching ignores case, so "DMY" and "dmy" both give DMY. Any unrecognised ID falls back
         * to YMD. A null id throws NullPointerException from the equalsIgnoreCase call.
         */
        public static ImportDateFieldOrder valueForID(String id) {
            if (id.equalsIgnoreCase("mdy"))
                return MDY;
            if (id.equalsIgnoreCase("dmy"))
                return DMY;
            if (id.equalsIgnoreCase("ymd"))
                return YMD;
            if (id.equalsIgnoreCase("ydm"))
                return YDM;
            if (id.equalsIgnoreCase("dym"))
                return DYM;
            if (id.equalsIgnoreCase("myd"))
                return MYD;
            return YMD;
        }

        /**
         * The list order is the order in which a parser should look for each date part, e.g. DMY
         * gives DAY, MONTH, YEAR.
         */
        public List<DateField> getDateFieldList() {
            if (fieldList == null) {
                switch (this) {
                    case MDY:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.MONTH, DateField.DAY, DateField.YEAR));
                        break;
                    case DMY:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.DAY, DateField.MONTH, DateField.YEAR));
                        break;
                    case YMD:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.YEAR, DateField.MONTH, DateField.DAY));
                        break;
                    case YDM:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.YEAR, DateField.DAY, DateField.MONTH));
                        break;
                    case DYM:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.DAY, DateField.YEAR, DateField.MONTH));
                        break;
                    case MYD:
                        fieldList = Collections.unmodifiableList(Arrays.asList(DateField.MONTH, DateField.YEAR, DateField.DAY));
                        break;
                }
            }
            return fieldList;
        }

        /**
         * Works out the order from the relative positions of the parts. A negative yearIndex is
         * treated as coming after both month and day. Example: year 2, month 0, day 1 takes the
         * else branch; 2<1 fails, 0<1 holds, so the result is MDY. Example: year -1, month 1, day
         * 0 makes yearIndex 2; 2<0 and 1<0 both fail, so the result is DMY.
         */
        public static ImportDateFieldOrder valueForYMDIndexes(int yearIndex, int monthIndex, int dayIndex) {
            if (yearIndex < 0)
                yearIndex = Math.max(monthIndex, dayIndex) + 1;
            // The year comes before the month, so the day is either after the month, between year
            // and month, or before the year.
            if (yearIndex < monthIndex) {
                if (monthIndex < dayIndex)
                    return YMD;
                if (yearIndex < dayIndex)
                    return YDM;
                return DYM;
            } else {
                if (yearIndex < dayIndex)
                    return MYD;
                if (monthIndex < dayIndex)
                    return MDY;
                return DMY;
            }
        }
    }

    // a filter which only includes accounts that are appropriate targets for imported transactions
    public static final AcctFilter IMPORTABLE_ACCOUNTS_FILTER = new AcctFilter() {

        @Override
        public String format(Account acct) {
            return acct.getFullAccountName();
        }

        @Override
        public boolean matches(Account acct) {
            // Only bank, credit card, investment, asset and liability accounts qualify, and only
            // while neither the account nor a parent is inactive. Every other type falls through
            // to false.
            switch (acct.getAccountType()) {
                case BANK:
                case CREDIT_CARD:
                case INVESTMENT:
                case ASSET:
                case LIABILITY:
                    return !acct.getAccountOrParentIsInactive();
            }
            return false;
        }
    };

    private AccountBook book;
    private List<ImportFieldType> fields = new ArrayList<ImportFieldType>();
    private OnlineBankingUI uiProxy;
    // Start with the first account out of the list of importable accounts.
    private Account account;
    private ImportDataSourceType dataSource = ImportDataSourceType.DOWNLOADED;
    private ImportDateFieldOrder dateFieldOrder = ImportDateFieldOrder.MDY;
    /** a delimiter that could be used inside a quoted field, like a comma or a tab. this should never be a space or a digit (e.g. alphanum) */
    private char delimiter = ',';
    private char decimalPoint = '.';
    private boolean preScanMode = true;
    private boolean shouldMergeTransactions = false;
    private boolean shouldConfirmTransactions = false;

    /**
     * Package-visible, so code in this package can set it directly. duplicate copies it, but
     * takeSettingsFrom does not.
     */
    long maxRecordsToImport = -1L;

    public TabularTextImportSpec(AccountBook book, OnlineBankingUI uiProxy) {
        this.book = book;
        this.uiProxy = uiProxy;
        // The first account under the book's root that passes IMPORTABLE_ACCOUNTS_FILTER becomes
        // the default target.
        account = AccountUtil.firstMatchForSearch(book.getRootAccount(), IMPORTABLE_ACCOUNTS_FILTER);
    }

    @Override
    public String toString() {
        // Lists the main settings for logging. Book, UI proxy, data source and record limit are
        // left out.
        return "txtimportspec: delim=" + delimiter + " decimal=" + decimalPoint + " account=" + account + " fields=" + fields +
                " dateorder=" + dateFieldOrder + " prescan=" + preScanMode + " mergetxns=" + shouldMergeTransactions + " confirm=" + shouldConfirmTransactions;
    }

    /**
     * @return a new spec pointing to the same book and UI proxy,
     * initialized with the same settings as this one
     */
    public TabularTextImportSpec duplicate() {
        // The constructor chooses a default account, which setAccount then replaces. If this
        // spec's account is null, setAccount throws NullPointerException.
        TabularTextImportSpec newSpec = new TabularTextImportSpec(book, uiProxy);
        newSpec.setAccount(account);
        // getFields returns a copy and setFields copies into the new spec's own list, so the two
        // specs never share one field list.
        newSpec.setFields(getFields());
        newSpec.setDataSourceType(getDataSourceType());
        newSpec.setDateFieldOrder(getDateFieldOrder());
        newSpec.setDelimiter(getDelimiter());
        newSpec.setDecimalPoint(getDecimalPoint());
        newSpec.setPreScanMode(getPreScanMode());
        newSpec.setShouldMergeTransactions(getShouldMergeTransactions());
        newSpec.setShouldConfirmTransactions(getShouldConfirmTransactions());
        newSpec.maxRecordsToImport = maxRecordsToImport;
        return newSpec;
    }

    /**
     * Copies only how the text is laid out. Account, pre-scan, merge, confirm and the record limit
     * keep this spec's values.
     */
    public void takeSettingsFrom(TabularTextImportSpec otherSpec) {
        setFields(otherSpec.getFields());
        setDecimalPoint(otherSpec.getDecimalPoint());
        setDelimiter(otherSpec.getDelimiter());
        setDataSourceType(otherSpec.getDataSourceType());
        setDateFieldOrder(otherSpec.getDateFieldOrder());
    }

    public AccountBook getBook() {
        return book;
    }

    public OnlineBankingUI getUIProxy() {
        return uiProxy;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        // Rejects null explicitly, so the target account can only become null by the constructor's
        // lookup.
        if (account == null)
            throw new NullPointerException("Was given null account in TabularTextImporter");
        this.account = account;
    }

    /**
     * Replaces the contents in place under the same lock getFields uses, so a reader never sees a
     * half-cleared list.
     */
    public synchronized void setFields(List<ImportFieldType> importFields) {
        fields.clear();
        fields.addAll(importFields);
    }

    public synchronized List<ImportFieldType> getFields() {
        // A snapshot copy, so callers can iterate or change it without affecting the spec or
        // holding its lock.
        return new CopyOnWriteArrayList<>(fields);
    }

    public boolean getPreScanMode() {
        return this.preScanMode;
    }

    public void setPreScanMode(boolean newPreScanMode) {
        this.preScanMode = newPreScanMode;
    }

    public boolean getShouldMergeTransactions() {
        return shouldMergeTransactions;
    }

    public void setShouldMergeTransactions(boolean shouldMergeTransactions) {
        this.shouldMergeTransactions = shouldMergeTransactions;
    }

    public boolean getShouldConfirmTransactions() {
        return shouldConfirmTransactions;
    }

    public void setShouldConfirmTransactions(boolean shouldConfirmTransactions) {
        this.shouldConfirmTransactions = shouldConfirmTransactions;
    }

    public ImportDataSourceType getDataSourceType() {
        return dataSource;
    }

    public void setDataSourceType(ImportDataSourceType dataSource) {
        this.dataSource = dataSource;
    }

    public ImportDateFieldOrder getDateFieldOrder() {
        return dateFieldOrder;
    }

    public void setDateFieldOrder(ImportDateFieldOrder dateFieldOrder) {
        this.dateFieldOrder = dateFieldOrder;
    }

    public char getDelimiter() {
        return this.delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public char getDecimalPoint() {
        return this.decimalPoint;
    }

    public void setDecimalPoint(char decimalPoint) {
        this.decimalPoint = decimalPoint;
    }
}
