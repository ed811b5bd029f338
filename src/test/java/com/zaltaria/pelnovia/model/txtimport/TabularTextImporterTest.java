/*
 * Imports delimited text into the first account of a new book and checks the transactions and
 * balance it ends with. Each import runs in two passes through importText. A pre-scan on a copy of
 * the spec finds the text's settings, which are then copied into the spec that does the real
 * import. Every test gets a fresh book, account and GUI from setUp.
 */
package com.zaltaria.pelnovia.model.txtimport;

import static org.junit.Assert.assertEquals;

import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.model.TxnSet;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.txtimport.TextImport;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;

import java.io.File;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;

public class TabularTextImporterTest {
  private AccountBook book;
  private Account checking;
  private PelnoviaGUI gui;

  @Before
  public void setUp() {
    Main.mainObj = new Main();
    book = AccountBook.newBook("b");
    checking = book.getRootAccount().getSubAccounts().get(0);
    gui = new PelnoviaGUI(Main.mainObj, book, new File("b.dict"));
  }

  /** Scans the text for its settings and then imports it, the way TextImport does for a file. */
  private TxnSet importText(String text) throws Exception {
    TabularTextImportSpec spec = new TextImport(gui, checking).getImportSpec();
    // Pre-scan mode is switched on only for a duplicate; the spec used for the import takes the
    // discovered settings and has the mode turned off before it runs.
    TabularTextImportSpec scanSpec = spec.duplicate();
    scanSpec.setPreScanMode(true);
    TabularTextImporter scanner = new TabularTextImporter(book, scanSpec);
    scanner.performImport(new StringReader(text));
    spec.takeSettingsFrom(scanner.getDiscoveredSpec());
    spec.setPreScanMode(false);
    new TabularTextImporter(book, spec).performImport(new StringReader(text));
    // The result holds every transaction of the account, including those from earlier imports in
    // the same test, which the repeat-import test relies on.
    return book.getTransactionSet().getTransactionsForAccount(checking);
  }

  @Test
  public void commaSeparatedRowsBecomeTransactionsAndTheHeaderIsSkipped() throws Exception {
    TxnSet txns = importText("Date,Description,Amount\n01/15/2026,Coffee Shop,-4.50\n"
        + "01/16/2026,Paycheck,1500.00\n01/17/2026,\"Grocer, Main St\",-62.10\n");
    assertEquals(3, txns.getSize());
    assertEquals(20260115, txns.getTxn(0).getDateInt());
    assertEquals("Coffee Shop", txns.getTxn(0).getDescription());
    // Amounts are kept in cents: -4.50 becomes -450 and 1500.00 becomes 150000.
    assertEquals(-450, txns.getTxn(0).getValue());
    assertEquals(150000, txns.getTxn(1).getValue());
    assertEquals("Grocer, Main St", txns.getTxn(2).getDescription());
    // The balance sums the three rows: -450 + 150000 - 6210 = 143340.
    assertEquals(143340, checking.getBalance());
  }

  @Test
  public void semicolonRowsWithDayFirstDatesAndDecimalCommas() throws Exception {
    TxnSet txns = importText("05.02.2026;Bakery;-3,20\n15.02.2026;Refund;12,00\n28.02.2026;Hardware;-45,99\n");
    assertEquals(3, txns.getSize());
    assertEquals(20260205, txns.getTxn(0).getDateInt());
    // The decimal comma is read as a point, so -3,20 gives -320.
    assertEquals(-320, txns.getTxn(0).getValue());
    assertEquals(20260215, txns.getTxn(1).getDateInt());
    assertEquals(-4599, txns.getTxn(2).getValue());
  }

  @Test
  public void datesWithoutAYearAreReadInTheirOwnOrder() throws Exception {
    TxnSet txns = importText("12/05,Coffee Shop,-4.50\n12/20,Bakery,-3.20\n");
    assertEquals(2, txns.getSize());
    // Only month and day are checked, by taking the date number modulo 10000, since the text gives
    // no year.
    assertEquals(1205, txns.getTxn(0).getDateInt() % 10000);
  }

  @Test
  public void savedTabDelimiterIsTheNextImportsStart() {
    gui.getPreferences().setSetting("txtimport_csv_delim", "\t");
    try {
      assertEquals('\t', new TextImport(gui, checking).getImportSpec().getDelimiter());
    } finally {
      // The comma delimiter is put back in finally so tests that read the preference later start
      // from a comma.
      gui.getPreferences().setSetting("txtimport_csv_delim", ",");
    }
  }

  @Test
  public void rowsWithoutAReadableDateOrAmountAreSkipped() throws Exception {
    TxnSet txns = importText("2026/03/01,Rent,-800.00\nnot a date,Lost,-1.00\n2026/03/02,Lost too,abc\n");
    assertEquals(1, txns.getSize());
    assertEquals("Rent", txns.getTxn(0).getDescription());
  }

  @Test
  public void emptyFileImportsNothing() throws Exception {
    assertEquals(0, importText("").getSize());
  }

  @Test
  public void importingTheSameRowsTwiceAddsThemOnce() throws Exception {
    importText("2026/03/01,Rent,-800.00\n");
    assertEquals(1, importText("2026/03/01,Rent,-800.00\n").getSize());
  }
}
