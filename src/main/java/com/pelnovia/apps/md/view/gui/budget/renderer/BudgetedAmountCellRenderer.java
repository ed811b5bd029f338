/*
 * Shows a cell's budgeted amount through a currency field that also serves as the table renderer;
 * the same field is returned for every cell, so its currency and decimal character are reset on
 * each call before the value is set.
 */
package com.pelnovia.apps.md.view.gui.budget.renderer;

import com.pelnovia.apps.md.controller.UserPreferences;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.model.budget.BudgetStatus;
import com.pelnovia.awt.JCurrencyField;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BudgetedAmountCellRenderer extends JCurrencyField implements TableCellRenderer {

	private char decimalChar;

	public BudgetedAmountCellRenderer() {
		super();

		this.decimalChar = UserPreferences.getInstance().getDecimalChar();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		BudgetStatus status = (BudgetStatus)value;

		CurrencyType currency = status.getCurrencyType();

		this.setCurrencyType(currency);
		// Set before the value so the amount is formatted with this cell's currency.
		this.setDecimalCharacter(this.decimalChar);

		this.setValue(status.getBudgetedAmount());

		return this;
	}

}
