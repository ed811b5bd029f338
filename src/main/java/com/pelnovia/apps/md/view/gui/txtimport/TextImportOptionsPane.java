/*
 * Builds the first wizard page, where the user picks the target account, field delimiter, date
 * field order and decimal point. The controls start from the values in the TextImport's shared
 * spec. storeValues writes the choices back into that spec by list index and returns a
 * TextImportFieldsPane for the same import as the next page. The account list accepts only bank,
 * credit card, investment, asset and liability accounts that are active and have no inactive
 * parent.
 */
package com.pelnovia.apps.md.view.gui.txtimport;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec.ImportDateFieldOrder;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImporter;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;
import com.pelnovia.apps.md.view.gui.WizardPane;
import com.pelnovia.apps.md.view.gui.txnreg.AccountSelector;
import com.pelnovia.awt.GridC;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TextImportOptionsPane extends JPanel implements WizardPane {
    

    private static final AcctFilter IMPORTABLE_ACCOUNTS_FILTER = new AcctFilter() {
        @Override
        public String format(Account acct) {
            return acct.getFullAccountName();
        }

        @Override
        public boolean matches(Account acct) {
            switch (acct.getAccountType()) {
                case BANK:
                case CREDIT_CARD:
                case INVESTMENT:
                case ASSET:
                case LIABILITY:
                    // An inactive account, or one with an inactive parent, is left out even when
                    // its type is importable.
                    if(acct.getAccountOrParentIsInactive()) { return false; }
                    return true;
                default:
                    return false;
            }
        }
    };
    
    private static final List<String> FILE_ENCODINGS =  Arrays.asList("UTF-8", "UTF-16BE", "UTF-16LE", "UTF-16", "US-ASCII", "ISO-8859-1");
    /**
     * The combo box is filled in this list's order, so a selected index maps straight back to an
     * entry here.
     */
    private static final List<ImportDateFieldOrder> DATE_FORMATS = ImportDateFieldOrder.allOrders();
    /**
     * Display names that match TabularTextImporter.DEFAULT_DELIMITERS by index, so entry 2, "[ ,
     * ]", is the comma used as the fallback below.
     */
    private static final List<String> DELIMITER_NAMES = Arrays.asList("[tab]", "[space]", "[ , ]", "[ . ]", "[ | ]", "[ / ]", "[ \\ ]", "[ - ]", "[ _ ]", "[ * ]", "[ ~ ]", "[ ; ]");
    private static final List<String> DECIMAL_POINT_NAMES = Arrays.asList(".", ",");
    /**
     * Matches DECIMAL_POINT_NAMES by index, so index 1 stands for ','.
     */
    static final List<Character> DECIMAL_POINTS = Arrays.asList('.', ',');
    
    private PelnoviaGUI mdGUI;

    private final TextImport textImport;
    
    private Wizard wizard;
    
    private AccountSelector accountChoice;
    private JComboBox<String> delimiterChoice;
    private JComboBox<String> dateFormatChoice;
    private JComboBox<String> decimalPointChoice;
    
    public TextImportOptionsPane(PelnoviaGUI mdGUI, TextImport textImport) {
        this.mdGUI = mdGUI;
        this.textImport = textImport;
        
        // build a list of importable accounts
        TabularTextImportSpec importSpec = textImport.getImportSpec();

        Account defaultAccount = importSpec.getAccount();
        // With no account in the spec, the first importable account under the root is offered as
        // the default.
        if (defaultAccount == null) {
            defaultAccount = AccountUtil.firstMatchForSearch(importSpec.getBook().getRootAccount(), IMPORTABLE_ACCOUNTS_FILTER);
        }
        accountChoice = new AccountSelector(mdGUI, importSpec.getBook(), IMPORTABLE_ACCOUNTS_FILTER, defaultAccount);
        accountChoice.selectDefaultAccount();
        accountChoice.setTypeable(false);
        
        dateFormatChoice = new JComboBox<String>();
        for(ImportDateFieldOrder dateFormat : DATE_FORMATS) {
            dateFormatChoice.addItem(mdGUI.getResources().getString(dateFormat));
        }
        // A date order that is not in the list selects the first entry.
        int dateFormatIdx = DATE_FORMATS.indexOf(importSpec.getDateFieldOrder()); 
        dateFormatChoice.setSelectedIndex((dateFormatIdx >= 0) ? dateFormatIdx : 0);
        
        delimiterChoice = new JComboBox<String>(DELIMITER_NAMES.toArray(new String[0]));
        int delimIndex = TabularTextImporter.DEFAULT_DELIMITERS.indexOf(importSpec.getDelimiter());
        // A delimiter that is not among the defaults selects index 2, the comma entry.
        delimiterChoice.setSelectedIndex((delimIndex >= 0) ? delimIndex : 2);
       
        decimalPointChoice = new JComboBox<String>(DECIMAL_POINT_NAMES.toArray(new String[0]));
        // For example, a spec decimal point of ',' gives index 1, and a character that is in
        // neither list falls back to '.' at index 0.
        int decimalIndex = DECIMAL_POINTS.indexOf(importSpec.getDecimalPoint());
        decimalPointChoice.setSelectedIndex((decimalIndex >= 0) ? decimalIndex : 0);
        
        setLayout(new GridBagLayout());
        // Row counter: each label and its control share row y, which then moves down by one; the
        // struts go in the first and last rows.
        int y = 0;
        add(Box.createVerticalStrut(10), GridC.getc(0, y++).wy(1));

        // the account to import into
        add(new JLabel(mdGUI.getStr("import_into_acct")+":"), GridC.getc(0, y).label());
        add(accountChoice, GridC.getc(1, y++).field());


        add(new JLabel(mdGUI.getStr("field_delimiter")+":"), GridC.getc(0,y).label());
        add(delimiterChoice, GridC.getc(1,y++).field());

        add(new JLabel(mdGUI.getStr("date_fmt")+":"), GridC.getc(0,y).label());
        add(dateFormatChoice, GridC.getc(1,y++).field());

        add(new JLabel(mdGUI.getStr("decimal_point")+":"), GridC.getc(0,y).label());
        add(decimalPointChoice, GridC.getc(1,y++).field());
        
        add(Box.createVerticalStrut(10), GridC.getc(0, y++).wy(1));
        
    }


    
    @Override
    public void activated(Wizard wiz) {
        // Next is enabled only while an account is selected, so the wizard cannot leave this page
        // without one.
        wizard = wiz;
        accountChoice.selectDefaultAccount();
        wizard.setNextButtonEnabled(accountChoice.getSelectedAccount() != null);
    }

    

    @Override
    public WizardPane storeValues() {
        Account account = accountChoice.getSelectedAccount();
        // With no account the user hears a beep and gets null rather than a next pane.
        if(account == null) {
            mdGUI.beep();
            return null;
        }
        
        TabularTextImportSpec importSpec = textImport.getImportSpec();
        importSpec.setAccount(account);
        // Each selected index is turned back into a value through the same list that filled its
        // combo box.
        importSpec.setDateFieldOrder(DATE_FORMATS.get(dateFormatChoice.getSelectedIndex()));
        importSpec.setDelimiter(TabularTextImporter.DEFAULT_DELIMITERS.get(delimiterChoice.getSelectedIndex()));
        importSpec.setDecimalPoint(DECIMAL_POINTS.get(decimalPointChoice.getSelectedIndex()));
        
        // The next page gets the same TextImport, so it edits the same spec this page has just
        // updated.
        return new TextImportFieldsPane(mdGUI, textImport);
    }
    
    
    /**
     * This page always leads on to the field mapping page, so it is never the last one.
     */
    public boolean isLastPane() {
        return false;
    }

    
    public JComponent getPanel() {
        return this;
    }
    
    
    
    public void goneAway() {
    }

}
