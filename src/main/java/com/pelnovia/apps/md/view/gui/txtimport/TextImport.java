/*
 * Imports a delimited text file or text snippet into an account through a wizard. The constructor
 * picks the target account and loads saved delimiter, decimal point, date order and field settings
 * into one shared TabularTextImportSpec. showImportWindow picks the file or files and, for each
 * one, sets the current source, runs scanForSettings and opens a Wizard whose first page is
 * TextImportOptionsPane. The panes edit the spec through getImportSpec, and performImport then
 * reads the current source with it. Settings are written back only after an import completes
 * without an exception.
 */
package com.pelnovia.apps.md.view.gui.txtimport;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;
import com.zaltaria.pelnovia.model.OnlineAccountProxy;
import com.zaltaria.pelnovia.model.OnlineService;
import com.zaltaria.pelnovia.model.txtimport.ImportFieldType;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImporter;
import com.zaltaria.pelnovia.online.ErrorMessage;
import com.zaltaria.pelnovia.online.OFXAuthInfo;
import com.zaltaria.pelnovia.online.OnlineBankingUI;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.view.gui.MDFileDialog;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Handles the import of delimited text files, guiding the user through a
 * step by step wizard for each file.
 */
public class TextImport
{

    
    // the Pelnovia GUI this import operates in
    private PelnoviaGUI mdGUI;

    /**
     * The book that is current in the GUI when this object is built; it is used for account lookup
     * and for the per-book local storage.
     */
    private AccountBook book;

    /**
     * The one spec shared by this class and the wizard panes; scanForSettings works on a copy of
     * it and only merges the results back.
     */
    private TabularTextImportSpec importSpec = null;

    private String command = "";
    
    /**
     * The source being imported right now; showImportWindow replaces it for each file, and both
     * scanForSettings and performImport read from it.
     */
    private TextImportSource importSource;
    
    /**
     * Holds either a file or a string; only the matching constructor sets a value, so exactly one
     * of the two fields is non-null for a source built with a non-null argument.
     */
    public class TextImportSource {
        private File importFile = null;
        private String importString = null;
        
        public TextImportSource(String textToImport) {
            importString = textToImport;
        }
        
        public TextImportSource(File fileToImport) {
            importFile = fileToImport;
        }
        
        public String toString() {
            // Used in log lines and error messages: the absolute path for a file, otherwise a
            // localized label.
            return (importFile != null) ? importFile.getAbsolutePath() : mdGUI.getStr("Text Snippet");
        }
        
        /**
         * Each call opens a new reader at the start of the data, so the pre-scan and the real
         * import each read the whole source; a file is read with FileReader's default charset.
         */
        public Reader getDataReader() throws FileNotFoundException {
            if (importFile != null) {
                return new FileReader(importFile);
            }
            return new StringReader(importString);
        }
    }
    
    
    public TextImport(PelnoviaGUI mdGUI, Account currentAccount) {
        this.mdGUI = mdGUI;
        book = mdGUI.getCurrentBook();

        importSpec = new TabularTextImportSpec(book, mdGUI.getOnlineManager().getUIProxy(null));        
        // The given account is kept only if it passes the importable filter; otherwise the account
        // used last for this book is tried, then the first importable account found under the
        // root.
        if ((currentAccount == null) || !TabularTextImportSpec.IMPORTABLE_ACCOUNTS_FILTER.matches(currentAccount)) {
            currentAccount = null;
            
            // get the last account from localstorage
            String lastImportAcctID = book.getLocalStorage().getStr("txtimport_last_acct", null);
            if (lastImportAcctID != null) {
                currentAccount = book.getAccountByUUID(lastImportAcctID);
            }
            
            // just get the first importable account if no selection still
            if (currentAccount == null) {
                currentAccount = AccountUtil.firstMatchForSearch(book.getRootAccount(), TabularTextImportSpec.IMPORTABLE_ACCOUNTS_FILTER);
            }
        }         
            
        // The account is set before the saved settings are loaded, and the pre-scan and merge
        // flags are set afterwards, so nothing in the preferences can change those two flags.
        importSpec.setAccount(currentAccount);
        loadSpecFromPreferences();
        importSpec.setPreScanMode(false);
        importSpec.setShouldMergeTransactions(true);
    }

    private void loadSpecFromPreferences() {
        UserPreferences prefs = mdGUI.getPreferences();

        // import preferences
        List<String> importFieldPref =  book.getLocalStorage().getStringList("txtimport_fields");
        // A missing or empty saved list leaves the spec's own field list in place; each stored ID
        // is mapped back with ImportFieldType.valueForTypeID in the order it was saved.
        if((importFieldPref != null) && (importFieldPref.size() > 0)) {
            List<ImportFieldType> importFields = new ArrayList<ImportFieldType>();
            for(String importFieldID : importFieldPref) {
                importFields.add(ImportFieldType.valueForTypeID(importFieldID));
            }
            importSpec.setFields(importFields);
        }
        
        // With no saved value, the date order comes from the user's short date format, so the
        // default matches how dates are shown elsewhere.
        String dateOrderID = prefs.getSetting("txtimport_datefmt", prefs.getShortDateFormatter().getFieldOrderString());
        importSpec.setDateFieldOrder(TabularTextImportSpec.ImportDateFieldOrder.valueForID(dateOrderID));

        // Appending a fallback character before charAt(0) turns an empty saved value into the
        // default: "" becomes "," and gives ',', while ";" becomes ";," and gives ';'; the decimal
        // point below works the same way with '.'.
        String delimiter = prefs.getSetting("txtimport_csv_delim", ",");
        importSpec.setDelimiter((delimiter + ",").charAt(0));  // make sure there is at least one character in the string
        String decimalPoint = prefs.getSetting("txtimport_csv_decpoint", String.valueOf(prefs.getDecimalChar()));
        importSpec.setDecimalPoint((decimalPoint + ".").charAt(0));
    }
    
    /**
     * The field order is stored in the book's local storage, while the date order, delimiter and
     * decimal point go into the user preferences, under the same keys loadSpecFromPreferences
     * reads.
     */
    private void saveSpecToPreferences() {
        UserPreferences prefs = mdGUI.getPreferences();

        // save the current spec settings to the preferences
        List<String> fieldIDs = importSpec.getFields()
                .stream()
                .map((field) -> field.getTypeID())
                .collect(Collectors.toList());
        book.getLocalStorage().put("txtimport_fields", fieldIDs);
        
        prefs.setSetting("txtimport_datefmt", importSpec.getDateFieldOrder().getID());
        prefs.setSetting("txtimport_csv_delim", String.valueOf(importSpec.getDelimiter()));
        prefs.setSetting("txtimport_csv_decpoint", String.valueOf(importSpec.getDecimalPoint()));
    }
    
    /**
     * Every method here either returns null or does nothing.
     */
    private class ImportUIProxy implements OnlineBankingUI {

        @Override
        public String getClientUID(OnlineService service, OFXAuthInfo authInfo) {
            return null;
        }

        @Override
        public OFXAuthInfo authenticateUser(OnlineService service, String clientUID, OnlineAccountProxy serviceAccount) {
            return null;
        }

        @Override
        public OnlineAccountProxy selectBankAccount(OnlineService service, String userUID) {
            return null;
        }

        @Override
        public OnlineAccountProxy selectCreditCardAccount(OnlineService service, String userUID) {
            return null;
        }

        @Override
        public OnlineAccountProxy selectInvestmentAccount(OnlineService service, String userUID) {
            return null;
        }

        @Override
        public CurrencyType matchSecurity(OnlineService service, String securityID, String securityIDType, String currencyHint) {
            return null;
        }

        @Override
        public void receivedStatement(OnlineAccountProxy acctProxy) {
        }

        @Override
        public void showOFXError(ErrorMessage errorMessage) {
        }

        @Override
        public void recordUndoableChange(List<PelnoviaSyncableItem> modifiedItems, List<PelnoviaSyncableItem> originalCopies) {
        }

        @Override
        public String getResourceString(String key) {
            return null;
        }

        @Override
        public DateFormat getShortDateFormat() {
            return null;
        }
        
    }

    /**
     * Replaced by a new Wizard for each file in showImportWindow.
     */
    private Wizard importWizard = null;

    /** Get the import spec */
    public TabularTextImportSpec getImportSpec() {
        return importSpec;
    }
    
    /** Shows a step by step wizard importing the file(s) */
    public void showImportWindow(PelnoviaGUI mdGUI, Frame parentFrame, List<File> filesToImport) {
        
        // show the dialog for selection of data files
        if ((filesToImport == null) || (filesToImport.size() <= 0)) {
            // The chooser is shown only when the list is null or empty; a list the caller passes
            // in is used as given.
            FileDialog fwin = new MDFileDialog(parentFrame, mdGUI.getStr("choose_import_file"), FileDialog.LOAD);
            fwin.setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (StringUtils.isEmpty(name)) {
                        return false;
                    }
                    // The extension is the text after the last dot, trimmed and lowercased, so
                    // "Data.CSV" gives "csv"; a name whose only dot comes first, such as ".csv",
                    // gives an empty extension because lastDot must be above 0.
                    int lastDot = name.lastIndexOf('.');
                    String extension = (lastDot > 0) ? name.substring(lastDot + 1) : "";
                    extension = extension.trim().toLowerCase();
                    return TabularTextImporter.IMPORTABLE_TEXT_FILE_EXTENSIONS.contains(extension);
                }
            });
            String defaultDir = mdGUI.getPreferences().getSetting("gen.data_dir", null);
            if (defaultDir != null) { 
                fwin.setDirectory(defaultDir);
            }
            // An AWT FileDialog is modal, so getFile and getDirectory below are read after the
            // user closes it.
            fwin.setVisible(true);
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
            
            String fileName = fwin.getFile();
            String dirName = fwin.getDirectory();
            
            // make sure not cancelled
            if (fileName == null || dirName == null) {
                return;
            }
            
            filesToImport = Collections.singletonList(new File(dirName, fileName));
        }
        
        // Each file gets its own source, scan and wizard, in that order; scanForSettings must
        // follow the assignment because it reads importSource.
        for(File file : filesToImport) {
            
            // create a text import source and show the import options pane
            importSource = new TextImportSource(file);

            scanForSettings();

            importWizard = new Wizard(parentFrame, mdGUI, 
                    mdGUI.getStr("import"), new TextImportOptionsPane(mdGUI, this), true);
            importWizard.setVisible(true);
            importWizard.toFront();
            importWizard.requestFocus();
        }
        
    }

    //-- SETTINGS LOAD/STORE ---------------------------------------------
    
    /** Loads the saved settings from preferences */
    public void loadFromPreferences() {
        try {
            UserPreferences prefs = mdGUI.getPreferences();
            ImportFieldType[] allFieldIDs = ImportFieldType.values();
            // With no stored count every ImportFieldType is used, and each slot defaults to the
            // type at the same index in values(); any failure is printed to stderr and leaves the
            // spec's fields as they were.
            int numFields = prefs.getIntSetting("txtimport.numfields", allFieldIDs.length);
            ArrayList<ImportFieldType> prefFields = new ArrayList<ImportFieldType>();
            for(int i = 0; i < numFields; i++) {
                prefFields.add(ImportFieldType.valueForTypeID(prefs.getSetting("txtimport.field"+i, allFieldIDs[i].getTypeID())));
            }
            importSpec.setFields(prefFields);
        } catch(Throwable t) {
            System.err.println("Error restoring preferences: "+t);
        }
    }
    
    /** Scans the import source for any missed settings */
    public void scanForSettings() {
        //  scan the import source file to find settings automatically
        //  such as date format, decimal separator, etc.
        TabularTextImportSpec testSpec = importSpec.duplicate();
        // Pre-scan mode runs on a duplicate, so the scan itself never changes the real spec; only
        // takeSettingsFrom below carries its findings over.
        testSpec.setPreScanMode(true);
        TabularTextImporter testImporter = new TabularTextImporter(testSpec.getBook(), testSpec);  
        TextImportSource testSource = importSource;
        try {
            testImporter.performImport(testSource.getDataReader());
        } catch (Exception e) {
            System.err.println("error importing data from "+testSource+": "+e);
            e.printStackTrace(System.err);
        }
        TabularTextImportSpec autoSpec = testImporter.getDiscoveredSpec();
        System.err.println("test import scan resulted in settings: "+autoSpec);
        importSpec.takeSettingsFrom(autoSpec);
    }
    
    public void performImport() {
        // Pre-scan mode is switched off and merging and confirmation are switched on before every
        // real import, whatever state the spec was left in.
        TabularTextImporter importer = new TabularTextImporter(importSpec.getBook(), importSpec);  
        importSpec.setPreScanMode(false);
        importSpec.setShouldMergeTransactions(true);
        importSpec.setShouldConfirmTransactions(true);
        try {
            importer.performImport(importSource.getDataReader());
            // Reached only when performImport returns normally, so failed imports leave the saved
            // settings as they were.
            saveSpecToPreferences();
        } catch (Exception e) {
            // The failure is written to stderr and shown to the user.
            mdGUI.reportError("error importing data "+importSource, e);
        }        
    }
    
    
}
