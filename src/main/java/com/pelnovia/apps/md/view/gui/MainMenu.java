/*
 * Builds the menu bar for a frame and installs it on that frame, with File, Tools and View menus
 * whose items are MDActions named by resource keys. Each item either opens another screen with the
 * shared PelnoviaGUI and this frame, or runs one of the private helpers here. The theme helpers
 * look up the theme named by the "gui.theme" preference, apply it, and then refresh the account
 * list so that the new colours show.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.view.gui.budget.view.BudgetWindow;
import com.pelnovia.apps.md.view.gui.ofxsetup.OFXSignupWizard;
import com.pelnovia.apps.md.view.gui.python.PythonRunner;
import com.pelnovia.apps.md.view.gui.theme.EditThemePanel;
import com.pelnovia.apps.md.view.gui.theme.Theme;
import com.pelnovia.apps.md.view.gui.txtimport.TextImport;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/** The menu bar of the program's windows: one item for each screen. */
public class MainMenu extends JMenuBar {
  private final PelnoviaGUI mdGUI;
  private final JFrame frame;

  /**
   * The frame is the owner of the dialogs these items open. The bar sets itself as that frame's
   * menu bar at the end, so a caller need not keep the new object.
   */
  public MainMenu(final PelnoviaGUI mdGUI, final JFrame frame) {
    this.mdGUI = mdGUI;
    this.frame = frame;
    JMenu fileMenu = new JMenu(mdGUI.getStr("menu_file"));
    fileMenu.add(new MDAction(mdGUI, "menu_file_info") {
      public void actionPerformed(ActionEvent evt) { showFileInfo(); }
    });
    fileMenu.add(new MDAction(mdGUI, "menu_import") {
      public void actionPerformed(ActionEvent evt) {
        // The import window is handed the account selected in the main window, which may be null.
        // The account list is refreshed once showImportWindow returns, so that changed balances
        // show.
        new TextImport(mdGUI, mdGUI.getSelectedAccount()).showImportWindow(mdGUI, frame, null);
        mdGUI.refreshAccounts();
      }
    });
    JMenu toolsMenu = new JMenu(mdGUI.getStr("menu_tools"));
    toolsMenu.add(new MDAction(mdGUI, "menu_budget") {
      public void actionPerformed(ActionEvent evt) { new BudgetWindow(mdGUI).setVisible(true); }
    });
    toolsMenu.add(new MDAction(mdGUI, "menu_reminders") {
      public void actionPerformed(ActionEvent evt) { new RemindersWindow(mdGUI).setVisible(true); }
    });
    toolsMenu.add(new MDAction(mdGUI, "menu_python") {
      public void actionPerformed(ActionEvent evt) { PythonRunner.showPythonRunner(mdGUI); }
    });
    toolsMenu.add(new MDAction(mdGUI, "menu_ofx_setup") {
      public void actionPerformed(ActionEvent evt) { new OFXSignupWizard(mdGUI, frame).setVisible(true); }
    });
    JMenu viewMenu = new JMenu(mdGUI.getStr("menu_view"));
    viewMenu.add(new MDAction(mdGUI, "menu_choose_theme") {
      public void actionPerformed(ActionEvent evt) { chooseTheme(); }
    });
    viewMenu.add(new MDAction(mdGUI, "menu_edit_theme") {
      public void actionPerformed(ActionEvent evt) { editTheme(); }
    });
    add(fileMenu);
    add(toolsMenu);
    add(viewMenu);
    frame.setJMenuBar(this);
  }

  private void showFileInfo() {
    // The panel edits the book's root account.
    RootAccountInfoPanel panel = new RootAccountInfoPanel(mdGUI.getCurrentBook().getRootAccount(), mdGUI);
    if (JOptionPane.showConfirmDialog(frame, panel, mdGUI.getStr("menu_file_info"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      panel.saveEdits();
    }
    // goneAway runs whether the dialog was confirmed or cancelled, and after any save, so the
    // panel is released on every path.
    panel.goneAway();
  }

  private Theme currentTheme() {
    // The theme ID saved under "gui.theme" picks the theme, falling back to Theme.DEFAULT_THEME_ID
    // when nothing is stored; PelnoviaGUI's constructor does the same lookup at startup.
    return Theme.themeForID(mdGUI, mdGUI.getPreferences().getSetting("gui.theme", Theme.DEFAULT_THEME_ID));
  }

  private void chooseTheme() {
    // Every theme is offered, with the current one preselected. The dialog returns null on Cancel
    // or close, which leaves the applied theme and the stored setting unchanged.
    Object chosen = JOptionPane.showInputDialog(frame, mdGUI.getStr("choose_theme"), mdGUI.getStr("menu_choose_theme"),
        JOptionPane.PLAIN_MESSAGE, null, Theme.getAllThemes().toArray(), currentTheme());
    if (chosen == null) return;
    Theme theme = (Theme) chosen;
    theme.applyTheme(mdGUI);
    // Storing the ID makes the next PelnoviaGUI apply the same theme when it is built.
    mdGUI.getPreferences().setSetting("gui.theme", theme.getThemeID());
    // The account list and the main window are redrawn so the new theme's colours show at once.
    mdGUI.refreshAccounts();
    mdGUI.getMainFrame().repaint();
  }

  /** Edits a copy of the current theme; saving writes it as the custom theme. */
  private void editTheme() {
    EditThemePanel panel = new EditThemePanel(mdGUI, currentTheme().copyIntoCustomTheme());
    // The && keeps saveTheme from running on Cancel, and the theme is applied again only when
    // saveTheme also returns true.
    if (JOptionPane.showConfirmDialog(frame, panel, mdGUI.getStr("menu_edit_theme"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && panel.saveTheme()) {
      // The theme is looked up again from the setting rather than taken from the edited copy, so
      // what is applied is whatever theme the setting names now.
      currentTheme().applyTheme(mdGUI);
      mdGUI.refreshAccounts();
    }
  }
}
