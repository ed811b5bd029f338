/*
 * Supplies the application's localized text as a ResourceBundle backed by two StreamTables: a
 * primary dictionary and the English dictionary as a fallback, with an optional override
 * dictionary merged into the primary one at construction. Lookups go through handleGetObject,
 * which tries the primary table, then the backup, and otherwise returns the key wrapped in "??"
 * markers. So a missing key yields visible text rather than an exception. Typed helpers turn model
 * enums, report specs, errors and date orders into resource keys and read them through getString.
 * convertNumberToText spells money amounts as English words once setLocale has chosen an English
 * locale.
 */
package com.pelnovia.apps.md.view.resources;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.InvestTxnType;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.pelnovia.model.RateAdjustmentOption;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.pelnovia.model.SecurityType;
import com.zaltaria.pelnovia.model.txtimport.ImportFieldType;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.BalanceType;
import com.pelnovia.apps.md.controller.MDException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.crypto.BadPaddingException;

/* Bundle of localized strings.
 *
 */

public class Resources 
  extends ResourceBundle
{
    /**
     * Classpath resource used as the fallback dictionary and as the no-argument constructor's
     * primary dictionary.
     */
    public static final String DEFAULT_DICTIONARY="/localized/strings/english.dict";
    /**
     * Static and mutable, and read only inside loadFromResource, so it must be set before a
     * Resources is constructed to have any effect.
     */
    public static String OVERRIDE_DICTIONARY=null;
    
    /**
     * Primary table searched first; updateTranslations and updateTranslationsFromFile merge into
     * this one.
     */
    private StreamTable resourceTable;
    /**
     * Fallback searched when the primary table has no entry; it is the very same object as
     * resourceTable when the default dictionary is the primary one.
     */
    private StreamTable backupResourceTable;
    /**
     * Stays null until setLocale is called, and convertNumberToText returns an empty string while
     * it is null.
     */
    private Locale thisLocale = null;

    /**
     * Initializes a resource
     */
    public Resources() {
        this(DEFAULT_DICTIONARY);
    }

    public void setLocale(Locale loc) {
        this.thisLocale = loc;
    }

    @Override
    public Locale getLocale() {
        return this.thisLocale;
    }

    /**
     * Loads resourceFileName, which is read as a classpath resource path (like
     * DEFAULT_DICTIONARY), not as a file system path.
     */
    public Resources(final String resourceFileName) {
        loadFromResource(resourceFileName);
    }

    private void loadFromResource(final String resourceFileName) {
        // Any exception while opening or reading is printed to standard error and swallowed, so
        // the table keeps whatever was read and lookups can still fall back to the backup.
        resourceTable = new StreamTable();
        try { 
            InputStream in = getClass().getResourceAsStream(resourceFileName);           
            Reader rdr = new InputStreamReader(in,"UTF8");
            resourceTable.readFrom(rdr);            
        }
            catch(Exception e) {
		System.err.println("Error reading resources: "+e);
		e.printStackTrace(System.err);
        }

        // load default english resources as backup
        if(DEFAULT_DICTIONARY.equals(resourceFileName)) {
            // Sharing the instance avoids reading the same file twice, but it also means later
            // merges into resourceTable change the fallback as well.
            backupResourceTable = resourceTable;
        } else {
            backupResourceTable = new StreamTable();
            try {
                InputStream in = getClass().getResourceAsStream(DEFAULT_DICTIONARY);           
                Reader rdr = new InputStreamReader(in,"UTF8");
                backupResourceTable.readFrom(rdr);               
            } catch (Exception e) {
                System.err.println("Error reading backup resources: "+e);
                e.printStackTrace(System.err);
            }
        }

        
        // for development, we can load an override dictionary; this enables testing
        // other languages
        if(OVERRIDE_DICTIONARY!=null) {
            try { 
                StreamTable tmpTable = new StreamTable();
                tmpTable.readFrom(new InputStreamReader(getClass().getResourceAsStream(OVERRIDE_DICTIONARY),"UTF8"));
                // Override entries are merged over the primary table, after the backup is settled,
                // so they replace primary translations but never the English fallback.
                updateTranslations(tmpTable);
            }
            catch(Exception e) {
                System.err.println("Unable to read override dictionary: "+e);
                e.printStackTrace(System.err);    
            }
        }
    }    
    
    public String getString(PeriodType period) {
        switch(period) {
            case WEEK       :return getString("r_weekly");
            case BIWEEK     :return getString("bdgti_biweekly");
            case MONTH      :return getString("r_monthly");
            case YEAR       :return getString("r_annually");
            default         :return "?PeriodType?";
        }
    }

    public String getString(SecurityType securityType) {
        switch(securityType) {
            case CD         :return getString("sec_cd");
            case BOND       :return getString("sec_bond");
            case MUTUAL     :return getString("sec_mutual");
            case STOCK      :return getString("sec_stock");
            case OPTION     :return getString("sec_option");
            case OTHER      :return getString("sec_other");
            default         :return "?SecurityType?";
        }        
    } 
    
    public String getString(InvestTxnType txnType) {
        switch(txnType) {
                case BUY       :return getString("sec_buy_txn");
                case SELL      :return getString("sec_sell_txn");
                case BUY_XFER  :return getString("sec_xfrbuy_txn");
                case SELL_XFER :return getString("sec_xfrsell_txn");
                case BANK      :return getString("sec_xfrdivdnd_txn");
                case DIVIDEND  :return getString("sec_divdnd_txn");
                case SHORT     :return getString("sec_short_txn");
                case COVER     :return getString("sec_cover_txn");
                case DIVIDENDXFR :return getString("sec_xfrdivdnd_txn");
                case MISCINC   :return getString("sec_miscinc_txn");
                case MISCEXP   :return getString("sec_miscexp_txn");
                case DIVIDEND_REINVEST: return getString("sec_divreinvest_txn");
                // Constants not listed above take their key from the enum itself.
                default         :return getString(txnType.getResourceKey());
        }
   
    }
    
    public String getString(ReportSpec reportSpec) { 
        if(reportSpec==null) {
            return "?missing report spec?";
        }
        // A non-blank user-given name wins over the generator's default title.
        String name = reportSpec.getName();
        if(!StringUtils.isBlank(name)) {
            return name;
        }
        switch(reportSpec.getReportGenerator()) {
            case NETWORTH_G              :return getString("graph_net_worth");
            case ACCBALANCE_G            :return getString("graph_account_balance");
            case ASSETALLOCATE_G         :return getString("graph_asset_alloc");  
            case CURRENCY_G              :return getString("graph_currency"); 
            case EXPENSES_G              :return getString("graph_top_expenses"); 
            case INCOME_EXPENSE_G        :return getString("graph_income_expenses"); 
            case INCOME_G                :return getString("graph_top_incomes");
            case NETWORTH_T              :return getString("net_worth");
            case ACCBALANCE_T            :return getString("report_balances");
            case ASSETALLOCATE_T         :return getString("graph_asset_alloc"); 
            case DETAILEDCASHFLOW_T      :return getString("report_detailed_cash_flow");
            case CASHFLOW_T              :return getString("report_cash_flow");
            case INCEXP_T                :return getString("report_income_expenses");
            case DETAILEDINCEXP_T        :return getString("report_detailed_income_expenses");
            case TXN_T                   :return getString("report_transactions");
            case XFER_T                  :return getString("report_transfers");
            case DETAILEDXFER_T          :return getString("report_detailed_transfers");
            case SEARCH_T                :return getString("report_txn_search");
            case INVSEARCH_T             :return getString("report_invest_txn");
            case BUDGET_T                :return getString("report_budget");
            case MISSCHECKS_T            :return getString("report_missingchecks");
            case COSTBASIS_T             :return getString("report_cost_basis");
            case CAPGAINS_T              :return getString("report_capital_gains");              
            case INVESTPERF_T            :return getString("report_invest_perf");
            case PORTFOLIO_T             :return getString("report_invest_portfolio");              
            case VAT_T                   :return getString("report_vat");
            case TAGTOTAL_T              :return getString("report_txn_tag");
            case RECONCILIATION_T        :return getString("report_reconciliation");
            default                      :return "?unknown repspec:"+reportSpec.toString()+" (devs:add to Resources)?";
        }
    }
    
    
    public String getCalendarFieldString(PeriodType period) { 
        switch(period) {
            case WEEK  	    :return getString("week");
            case BIWEEK	    :return getString("bi-weekl");
            case MONTH      :return getString("month");
            case YEAR       :return getString("year");
            default    	    :return "?PeriodType.calendarField?";
        }
    }
    
    /**
     * Override locale-specific translations from a file
     */
    public void updateTranslationsFromFile(File textFile) throws Exception {
        // The file is handed to StreamTable as a raw stream, and unlike the constructor any read
        // error propagates to the caller.
        StreamTable table = new StreamTable();
        table.readFrom(new FileInputStream(textFile));
        resourceTable.merge(table);
    }

    /**
     * Override locale-specific translations
     */
    public void updateTranslations(final StreamTable overrideTable) {
        resourceTable.merge(overrideTable);
    }    
    

    // for english amounts
    private String digitText[]={"zero ","one ","two ","three ","four ","five ","six ","seven ","eight ", 
        "nine ","ten ","eleven ","twelve ","thirteen ", "fourteen ","fifteen ","sixteen ","seventeen ",
        "eighteen ","nineteen "};
    /**
     * Indexed by the tens digit, so index 0 is never read by smallNumberToText, which only reaches
     * this array for values of 20 and above.
     */
    private String tensDigitText[]={"zero ", "ten ","twenty ","thirty ","forty ","fifty ","sixty ","seventy ", 
        "eighty ","ninety "};
    /**
     * Used when the units digit is one, e.g. 31 reads index 3, "thirty-one ".
     */
    private String tensOneDigitText[]={"one ","eleven ","twenty-one ","thirty-one ","forty-one ","fifty-one ","sixty-one ","seventy-one ","eighty-one ","ninety-one "};
    private String hundredsDigitText[]={"zero hundred ","one hundred ","two hundred ","three hundred ","four hundred ","five hundred ","six hundred ","seven hundred ","eight hundred ","nine hundred "};
    private String AND_TEXT = "and ";
    /**
     * Indexed by the byte constants below, NONE through TRILLION (0 to 4); group words keep a
     * trailing space so the pieces can be joined directly.
     */
    private String magnitudes[]={" ","thousand ","million ","billion ","trillion "}; 
    /**
     * Used instead of digitText plus magnitudes when a whole group equals one, e.g. 1,000,000
     * gives "one million ".
     */
    private String onesMagnitudes[]={"one ","one thousand ","one million ","one billion ","one trillion "}; 
           
    private static final byte NONE = 0;
    private static final byte THOUSAND = 1;
    private static final byte MILLION = 2;
    private static final byte BILLION = 3;
    private static final byte TRILLION = 4;
          
    @Override
    public Enumeration getKeys() {
        // Lists only the primary table's keys, although containsKey and lookups also consult the
        // backup.
        return resourceTable.keys();
    }
    
    @Override
    public boolean containsKey(String key) {
        return resourceTable.containsKey(key) || backupResourceTable.containsKey(key);
    }

    @Override
    protected Object handleGetObject(String key) throws MissingResourceException {
        Object o = resourceTable.get(key);
        // use the backup file if string has not been translated
        if(o==null) {
            o = backupResourceTable.get(key);
        }
        // missing strings are marked to make them easy to spot
        if(o==null) {
            return("??" + key + "??");
        }
        return o;
    }

    
    /**
     * number is in minor units of the currency. Worked example with two decimal places, not EUR:
     * 123456 gives cents 123456 % 100 = 56 and dollars (123456 - 56) / 100 = 1234, which are
     * spelled and joined as about "One thousand two hundred thirty-four and 56/100".
     */
    public String convertNumberToText(long number, final CurrencyType currency) {

        // Only an English language code produces text; a null locale or any other language gives
        // an empty string.
        if(thisLocale==null) {
            return "";
        }
            
        String lang = thisLocale.getLanguage();
        if(lang!=null && lang.toUpperCase().equals("EN")) { 
            int decimalPlaces = currency.getDecimalPlaces();
            boolean isEuro = "EUR".equals(currency.getIDString());
                
            // Determine cents 
            long cents = number % Math.round(Math.pow(10, decimalPlaces));  
                
            // Determine dollars    
            long dollars = (number - cents) / (Math.round(Math.pow(10, decimalPlaces)));  
                
            // The numbers we'll be dealing with go up to quadrillions, so if we get
            // more than that let's just give up.
            if(dollars >= 1000000000000000L) {
                // The ceiling keeps the trillions group below 1000, the largest group
                // smallNumberToText can spell.
                return "";
            }
                
            // now deal with the cents
            String centStr = "";
            if(isEuro) {
                // Euro amounts join the cents with " / " and no denominator, while other
                // currencies use "and " plus cents over the power of ten, e.g. "and 56/100".
                centStr =  " / " + StringUtils.fillLeft(String.valueOf(cents), decimalPlaces, '0');
            } else if(decimalPlaces>0) {
                centStr = this.AND_TEXT + StringUtils.fillLeft(String.valueOf(cents), decimalPlaces, '0') +  "/" + Math.round(Math.pow(10, decimalPlaces));
            }
            // trim removes the trailing space that every word piece carries, and the first letter
            // is then capitalized.
            String strVal = (wholeNumberToText(dollars, true) + centStr).trim();    
            if(strVal.length()>0) {
                return strVal.substring(0,1).toUpperCase()+strVal.substring(1);
            }
            return strVal;
        } 
        else 
            return "";
        
    }
    
    /**
     * Peels off the largest group of three digits, spells it with its magnitude word, and recurses
     * on the remainder with first set to false. "zero " is therefore produced only for a whole
     * amount of 0, while an empty remainder such as in 5000 adds nothing.
     */
    private String wholeNumberToText(long number, boolean first) { 
        if(number >= 1000000000000L) {
            return smallNumberToText(true, (number/1000000000000L), TRILLION) + wholeNumberToText(number % 1000000000000L, false); 
        }      
        if(number >= 1000000000L) {
            return smallNumberToText(true, (number/1000000000L), BILLION) + wholeNumberToText(number % 1000000000L, false); 
        }
        if(number >= 1000000L) {
            return smallNumberToText(true, (number/1000000L), MILLION) + wholeNumberToText(number % 1000000L, false); 
        }
        if(number >= 1000L) {
            return smallNumberToText(true, (number/1000L), THOUSAND) + wholeNumberToText(number % 1000L, false);
        }
        if(number == 0) {
            return first ? "zero " : "";
        }
        return smallNumberToText(true, number, NONE); 
        
    }
    
    /**
     * number must be below 1000 and non-negative. When entireGroup is true the magnitude word is
     * appended once. The recursive calls for the tens and units pass false, so that 234 at
     * THOUSAND becomes "two hundred thirty-four thousand " and not a word per piece.
     */
    private String smallNumberToText(boolean entireGroup,
                                     long number,
                                     byte magnitude) {        
        String text="";

        if(number == 0) {
            return "";
        } 
        else if(number >= 1000) {
                // error! group too large
                text = "Way Too Much";
            }    
        else if(number >= 100) {
                // Example: 234 takes hundredsDigitText[2] and then spells the remaining 34.
                text = hundredsDigitText[(int)(number/100)] + smallNumberToText(false, (number % 100),NONE);
            }
        else if(number >= 20) {
                boolean lastDigitOne = ((number % 10) == 1);
                                        
                if(lastDigitOne) {
                    text = tensOneDigitText[(int)(number/10)];        
                } 
                else if((number/10)>=2 && (number % 10)>0) {
                    // For 34: tensDigitText[3] is trimmed and hyphen-joined to digitText[4],
                    // giving "thirty-four ". Round tens such as 40 fall to the next branch and
                    // give "forty ".
                    text = tensDigitText[(int)(number/10)].trim() + '-' + smallNumberToText(false, (number % 10), NONE);
                }
                else {
                    text = tensDigitText[(int)(number/10)] + smallNumberToText(false, (number % 10), NONE);
                }    
            }
        else {
                // Below 20 the value indexes digitText directly. A lone 1 in a magnitude group
                // returns the combined word early, so the later magnitude suffix is not added
                // twice.
                if(entireGroup && number == 1 && magnitude != NONE) 
                    return onesMagnitudes[magnitude];
                else
                    text = digitText[(int)number];
            }
        
        if(entireGroup) {
            return text + magnitudes[magnitude];    
        } else {
            return text;
        }
    }

    /**
     * Appends a colon unless the text is empty or already ends with one, e.g. "Amount" becomes
     * "Amount:". A missing key gives "??key??:".
     */
    public String getLabelString(String key) {
        String val = getString(key);
        if(val!=null && val.length()>0 && val.charAt(val.length()-1)!=':') {
            val = val + ":";
        }
        return val;
    }
    
    public String getShortAccountType(Account.AccountType accountType) {
       // The key is "acct_type" plus the type's code, with suffix "s" here, "S" for the
       // capitalized form, and no suffix for the full name.
       return getString("acct_type"+accountType.code()+"s");
    }
    
    public String getShortAccountTypeInCaps(Account.AccountType accountType) {
       return getString("acct_type"+accountType.code()+"S");
    }
    
    public String getAccountType(Account.AccountType accountType) {
       return getString("acct_type"+accountType.code());
    }
    
    public String getBalanceType(Account.BalanceType balanceType) {
        switch(balanceType) {
            case NORMAL      : return getString("balance");
            case CURRENT     : return getString("rec_curr_bal");
            case CLEARED     : return getString("cleared_balance");
            case CONFIRMED   : return getString("confirmed_balance");
            case UNCONFIRMED : return getString("unconfirmed_total");
            default          : return getString("unknown balance type: "+balanceType);
        }
    }
    
    /**
     * Maps the controller's balance type to the account model's standard type before lookup; null
     * gives an empty string.
     */
    public String getBalanceType(BalanceType balanceType) {
        if(balanceType==null) {
            return "";
        }
        return getBalanceType(balanceType.standardBalanceType());
    }
    
    public String getDebtPaymentSpec(Account.DebtPaymentSpec spec) {
        switch(spec) {
            case FIXED                        : return getString("debt_payment_fixed");
            case CLEARED_BALANCE              : return getString("debt_payment_clearedbal");
            case CURRENT_BALANCE              : return getString("debt_payment_currentbal");
            case PERCENTAGE_OF_CLEARED_BALANCE: return getString("debt_payment_pctclearedbal");
            case PERCENTAGE_OF_CURRENT_BALANCE: return getString("debt_payment_pctcurrentbal");
        }
        // Reached only when the switch above has no case for spec.
        return "Unknown:"+spec.getIDString();
    }
    
    public String getRateAdjustmentOption(RateAdjustmentOption option) {
        if(option==null) {
            return "?";              
        }
        switch(option) {
            case ADJUST_NONE        :return getString("dont_adjust_rate");
            case ADJUST_OTHER_AMOUNT:return getString("adjust_other_amount");
            case ADJUST_LOCAL_AMOUNT:return getString("adjust_local_amount");
            default                 :return "rateadjustment:"+option;
        }
    }

    
    public String getString(ImportFieldType fieldID) {
        // Constants without a case keep "?", which, unless the dictionary has that key, comes back
        // in the "??" missing marker form.
        String fieldKey = "?";
        switch(fieldID) {
            case CATEGORY        :fieldKey="txn_account";break;
            case AMOUNT          :fieldKey="amount";break;
            case CHECKNUM        :fieldKey="txn_checknum";break;
            case DATE            :fieldKey="txn_date";break;
            case DESCRIPTION     :fieldKey="desc";break;
            case STATUS          :fieldKey="sortby_status";break;
            case MEMO            :fieldKey="memo";break;
            case DEBIT_AMOUNT    :fieldKey="debit_amount";break;
            case CREDIT_AMOUNT   :fieldKey="credit_amount";break;
            case BALANCE         :fieldKey="balance";break;
            case IGNORE          :fieldKey="ignore";break;
        }
        return getString(fieldKey);
    }

    
    /**
     * Builds a label by joining the three localized words in the enum's order, e.g. DMY gives the
     * words for day, month and year separated by spaces.
     */
    public String getString(TabularTextImportSpec.ImportDateFieldOrder dateFormat) {
        switch(dateFormat) {
            case MDY:
                return getString("month") + " " + getString("day") + " " + getString("year");              
            case DMY:
                return getString("day") + " " + getString("month") + " " + getString("year");
            case YDM:
                return getString("year") + " " + getString("day") + " " + getString("month");
            case YMD:
                return getString("year") + " " + getString("month") + " " + getString("day");
            case DYM:
                return getString("day") + " " + getString("year") + " " + getString("month");
            case MYD:
                return getString("month") + " " + getString("year") + " " + getString("day");
        }
        return "invalid date format:"+dateFormat;
    }

    /**
     * The instanceof checks run in order and the first match wins. MDException describes itself
     * using this bundle, and an encryption padding error shows only the localized text, without
     * the exception's message.
     */
    public String getString(Throwable error) {
        StringBuilder sb = new StringBuilder();
        if(error instanceof MDException) {
            sb.append(((MDException)error).getDescription(this));
        } else if(error instanceof FileNotFoundException) {
            sb.append(getString("file_not_found")+": "+error.getLocalizedMessage());
        } else if(error instanceof NullPointerException) {
            sb.append(getString("null_pointer_exception")+" " + error.getLocalizedMessage());
        } else if(error instanceof BadPaddingException) {
            sb.append(getString("encryption_error"));
        } else if(error instanceof CertificateException) {
            sb.append(getString("certificate_error")+": " + error.getLocalizedMessage());
        } else {
            sb.append(getString("generic_error_message")+" " + error);
        }
        return sb.toString();
    }
    
}
