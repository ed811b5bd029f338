/*
 * A one-line label that shows a budget period's date range with its budgeted and actual totals in
 * the model's currency. The view does not watch the model itself: the label keeps its old text
 * until refresh is called.
 */
package com.pelnovia.apps.md.view.gui.budget.view;

import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriodSummaryModel;
import com.pelnovia.util.CustomDateFormat;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows a period's budgeted and actual totals from a BudgetPeriodSummaryModel. */
public class BudgetPeriodSummaryView extends JPanel {
  private final PelnoviaGUI mdGUI;
  private final BudgetPeriodSummaryModel model;
  private final JLabel summaryLabel = new JLabel();

  public BudgetPeriodSummaryView(PelnoviaGUI mdGUI, BudgetPeriodSummaryModel model) {
    super(new FlowLayout(FlowLayout.LEFT));
    this.mdGUI = mdGUI;
    this.model = model;
    setOpaque(false);
    add(summaryLabel);
  }

  /**
   * Rebuilds the whole text on each call and reads the date format and decimal character from
   * preferences each time, so a preference change shows at the next refresh. The parts are joined
   * with three spaces, as in "start - end   Budget: x   Actual: y", with the two words taken from
   * getStr.
   */
  public void refresh() {
    BudgetPeriod period = model.getBudgetPeriod();
    CustomDateFormat dateFormat = mdGUI.getPreferences().getShortDateFormatter();
    char decimal = mdGUI.getPreferences().getDecimalChar();
    // Both dates go through Util.convertDateToInt because the short formatter takes the int date
    // form; the end date is the period's last day, from getEndDate.
    summaryLabel.setText(dateFormat.format(Util.convertDateToInt(period.getStartDate())) + " - "
        + dateFormat.format(Util.convertDateToInt(period.getEndDate())) + "   "
        + mdGUI.getStr("budget") + ": " + model.getCurrencyType().formatFancy(model.getBudgetedAmount(), decimal) + "   "
        + mdGUI.getStr("actual") + ": " + model.getCurrencyType().formatFancy(model.getActualAmount(), decimal));
  }
}
