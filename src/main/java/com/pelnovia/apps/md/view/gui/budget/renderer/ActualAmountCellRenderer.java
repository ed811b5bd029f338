/*
 * Renders a budget cell holding a BudgetStatus as right-aligned HTML text. The cell is blank when
 * no amount is budgeted. Otherwise it shows the actual amount in the status currency, tinted
 * green, yellow or red by the status, followed by " of " and the budgeted amount. One label
 * instance is reused for every cell, so each call rewrites its text.
 */
package com.pelnovia.apps.md.view.gui.budget.renderer;

import com.pelnovia.apps.md.controller.UserPreferences;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.model.budget.BudgetStatus;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the actual (income/expenses) amount on a budget.
 *
 */
public class ActualAmountCellRenderer extends DefaultTableCellRenderer {

	private static final String HEADER     = "<html>";
	private static final String FOOTER     = "&nbsp;&nbsp;&nbsp;</html>";
	private static final String RED_FONT   = "<b><font color='red'>";
	private static final String GREEN_FONT = "<font color='green'>";
	private static final String YELLOW_FONT = "<font color='yellow'>";
	private static final String FONT_END   = "</font></b> ";

	private char decimalChar;

	public ActualAmountCellRenderer() {
		super();

		// Read once per renderer and used for every amount it formats.
		this.decimalChar = UserPreferences.getInstance().getDecimalChar();
		this.setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The column's values must be BudgetStatus objects; any other type fails this cast.
		BudgetStatus status = (BudgetStatus)value;

		// Don't show amounts if nothing is budgeted.
		if (status.getBudgetedAmount() == 0L) {
			// Passing an empty string lets the default renderer clear the text and apply its
			// selection and focus styling.
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		} else {
			// The default renderer applies the selection and focus styling, then the text is replaced.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			renderActualAmount(status);
		}

		return this;
	}

	private void renderActualAmount(BudgetStatus status) {
		long actualValue = status.getActualAmount();
		CurrencyType currency = status.getCurrencyType();

		StringBuilder text = new StringBuilder(HEADER);

		// Color text depending on budgeted amount
		if (status.isHealthy()) {
			text.append(GREEN_FONT);
		} else if (status.isOK()) {
			text.append(YELLOW_FONT);
		} else {
			text.append(RED_FONT);
		}

		text.append(currency.format(actualValue, decimalChar));
		text.append(FONT_END);

		text.append(" of ");
		text.append(currency.format(status.getBudgetedAmount(), decimalChar));
		text.append(FOOTER);

		this.setText(text.toString());
	}

}
