/*
 * Holds what one open book needs in the interface: the book, its data file, the preferences,
 * images, fonts, the online manager and the main window's account list. Every screen gets these
 * through the getters. The constructor applies the saved theme, and showMainWindow then builds the
 * main frame with its menu bar and account list, restores its stored bounds and opens a
 * notification window for each reminder that is due. refreshAccounts rebuilds the list when the
 * frame is activated or when another screen changes the book. Closing the frame saves the book to
 * dataFile before the process exits. Window bounds are kept in the preferences as comma-separated
 * text under "gui.<key>_bounds".
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.OnlineManager;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.view.gui.theme.Theme;
import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.awt.AwtUtil;
import com.pelnovia.util.Platform;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/** The user interface of one book: its main window and what every screen is handed. */
public class PelnoviaGUI {
  public static final boolean isMac = Platform.isOSX();

  /** Every account but the root. */
  private static final AcctFilter ALL_ACCOUNTS = new AcctFilter() {
    // Used by refreshAccounts, so the root account itself never appears in the list.
    public boolean matches(Account acct) { return acct.getAccountType() != Account.AccountType.ROOT; }

    public String format(Account acct) { return acct.getFullAccountName(); }
  };

  private final Main main;
  private final AccountBook book;
  private final File dataFile;
  private final UserPreferences prefs = UserPreferences.getInstance();
  private final MDImages images = new MDImages();
  private final OnlineManager onlineManager = new OnlineManager(this);
  private final MDFonts fonts = new MDFonts(new JLabel());
  private final DefaultListModel<Account> accountListModel = new DefaultListModel<Account>();
  private final JList<Account> accountList = new JList<Account>(accountListModel);
  /**
   * Null until showMainWindow runs; refreshAccounts checks for that, and dialogs shown before then
   * get a null parent.
   */
  private JFrame mainFrame;

  public PelnoviaGUI(Main main, AccountBook book, File dataFile) {
    this.main = main;
    this.book = book;
    this.dataFile = dataFile;
    // The theme is applied before any window exists, so the main frame is built in its colours;
    // without a saved theme, Theme.DEFAULT_THEME_ID is used.
    Theme.themeForID(this, prefs.getSetting("gui.theme", Theme.DEFAULT_THEME_ID)).applyTheme(this);
    Theme.updateThemeNames(this);
  }

  /** Opens the window that lists the book's accounts, then the reminders that are due. */
  public void showMainWindow() {
    // The root account's name becomes the window title.
    mainFrame = new JFrame(book.getRootAccount().getAccountName());
    new MainMenu(this, mainFrame);
    accountList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
        Account acct = (Account) value;
        String text = acct.getFullAccountName() + "   " + getResources().getAccountType(acct.getAccountType())
            + "   " + acct.getCurrencyType().formatFancy(acct.getBalance(), prefs.getDecimalChar());
        return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
      }
    });
    mainFrame.getContentPane().add(new JScrollPane(accountList));
    // Closing does not dispose the frame; windowClosing calls closeBook instead, which keeps the
    // window open when the save fails.
    mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    mainFrame.addWindowListener(new WindowAdapter() {
      // Refreshing on activation picks up balances that other windows changed while this one was
      // in the background.
      public void windowActivated(WindowEvent e) { refreshAccounts(); }

      public void windowClosing(WindowEvent e) { closeBook(); }
    });
    refreshAccounts();
    // Stored bounds win; otherwise the frame is 520 by 400, and the null relativeTo centres it on
    // the screen.
    adjustWindow(mainFrame, null, new Dimension(520, 400), "main_window", null);
    mainFrame.setVisible(true);
    // A reminder is due when its next date is on or before today, both given as the integer dates
    // from Util.getStrippedDateInt. The windows open after the main frame is visible, one for each
    // due reminder.
    int today = Util.getStrippedDateInt();
    for (Reminder reminder : Collections.list(book.getRootAccount().getReminderSet().getAllReminders())) {
      if (reminder.getNextDate() <= today) new TxnReminderNotificationWindow(this, reminder).setVisible(true);
    }
  }

  /** Shows the accounts and their balances again, in the theme's colours. */
  public void refreshAccounts() {
    // The selection is restored after the rebuild by selecting the equal Account again; if it is
    // gone or none was selected, nothing is selected.
    Account selected = accountList.getSelectedValue();
    accountListModel.clear();
    for (Account acct : AccountUtil.allMatchesForSearch(book.getRootAccount(), ALL_ACCOUNTS)) accountListModel.addElement(acct);
    accountList.setSelectedValue(selected, false);
    // Colours are applied again on every refresh, so a theme change shows without rebuilding the
    // list; the frame is decorated only once it exists.
    MDColors colors = getColors();
    accountList.setBackground(colors.defaultBackground);
    accountList.setForeground(colors.defaultTextForeground);
    accountList.setSelectionBackground(colors.registerSelectedBG);
    accountList.setSelectionForeground(colors.registerSelectedFG);
    if (mainFrame != null) colors.decorateFrame(mainFrame);
  }

  /** Saves the book and ends the program; on a failed save the window stays open. */
  private void closeBook() {
    try {
      // The book is saved first. On IOException the error is shown and the method returns, so the
      // bounds are not stored and the program keeps running.
      book.save(dataFile);
    } catch (IOException e) {
      showErrorMessage(e);
      return;
    }
    // The bounds are stored only after a good save, just before System.exit ends the process.
    storeWindowSettings(mainFrame, "main_window");
    System.exit(0);
  }

  /** @return the account selected in the main window, or null */
  public Account getSelectedAccount() { return accountList.getSelectedValue(); }

  public JFrame getMainFrame() { return mainFrame; }

  /**
   * The text comes from the resources of the current preferences.
   */
  public String getStr(String key) { return getResources().getString(key); }

  /**
   * Every caller gets the object returned by MDColors.getSingleton().
   */
  public MDColors getColors() { return MDColors.getSingleton(); }

  public MDFonts getFonts() { return fonts; }

  public MDImages getImages() { return images; }

  public UserPreferences getPreferences() { return prefs; }

  public Resources getResources() { return prefs.getResources(); }

  public AccountBook getCurrentBook() { return book; }

  public Main getMain() { return main; }

  public OnlineManager getOnlineManager() { return onlineManager; }

  public void showErrorMessage(Throwable error) {
    // Prints the stack trace to standard error, then shows the resources' message for the error
    // over the main frame.
    error.printStackTrace(System.err);
    JOptionPane.showMessageDialog(mainFrame, getResources().getString(error), getStr("error"), JOptionPane.ERROR_MESSAGE);
  }

  public void reportError(String message, Throwable error) {
    // Unlike showErrorMessage, this prints only the message and the error text, with no stack
    // trace, and shows both in the dialog.
    System.err.println(message + ": " + error);
    JOptionPane.showMessageDialog(mainFrame, message + "\n" + error, getStr("error"), JOptionPane.ERROR_MESSAGE);
  }

  public boolean askQuestion(Component parent, String question) {
    // Returns true only for Yes; No or closing the dialog gives false.
    return JOptionPane.showConfirmDialog(parent, question, getStr("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  public void beep() {
    Toolkit.getDefaultToolkit().beep();
  }

  /**
   * Gives the window the size and place stored under settingKey, or else defaultSize at
   * defaultLocation, or centred over relativeTo when that is null too.
   */
  public void adjustWindow(Window window, Point defaultLocation, Dimension defaultSize, String settingKey, Component relativeTo) {
    // The setting must hold exactly four numbers, x,y,width,height, as storeWindowSettings writes
    // them. For example, "10,20,600,350" gives setBounds(10, 20, 600, 350), while any other count
    // falls back to the defaults.
    int[] bounds = readInts(prefs.getSetting("gui." + settingKey + "_bounds", null));
    if (bounds != null && bounds.length == 4) {
      window.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
    } else {
      window.setSize(defaultSize);
      if (defaultLocation != null) window.setLocation(defaultLocation);
      else window.setLocationRelativeTo(relativeTo);
    }
  }

  public void storeWindowSettings(Window window, String settingKey) {
    // Writes the bounds in the form adjustWindow reads, under the same "gui.<key>_bounds" name.
    prefs.setSetting("gui." + settingKey + "_bounds", window.getX() + "," + window.getY() + "," + window.getWidth() + "," + window.getHeight());
  }

  private static int[] readInts(String text) {
    // Returns null when there is no setting. Each comma-separated piece is trimmed and parsed, so
    // " 10, 20" gives {10, 20}, and a piece that is not an integer throws NumberFormatException.
    if (text == null) return null;
    String[] pieces = text.split(",");
    int[] values = new int[pieces.length];
    for (int i = 0; i < pieces.length; i++) values[i] = Integer.parseInt(pieces[i].trim());
    return values;
  }

  public void applyToolbarButtonProperties(AbstractButton button) {
    // The button takes no focus when clicked, so focus stays where it was; its margin is 2 above
    // and below and 8 at the sides.
    button.setFocusable(false);
    button.setMargin(new Insets(2, 8, 2, 8));
  }

  /**
   * @param directorySettings settings that may name the folder to start in; the first one set is used
   * @return a file dialog that the caller shows and reads
   */
  public FileDialog getFileChooser(Component parent, String title, int mode, FilenameFilter filter, List<String> directorySettings) {
    FileDialog dialog = new MDFileDialog(AwtUtil.getFrame(parent), title, mode);
    dialog.setFilenameFilter(filter);
    // Only the first setting that has a value picks the start folder. With no such setting, or an
    // empty list, the dialog keeps its own default; the dialog is returned unshown.
    for (String setting : directorySettings) {
      String dir = prefs.getSetting(setting, null);
      if (dir != null) {
        dialog.setDirectory(dir);
        break;
      }
    }
    return dialog;
  }
}
