/*
 * Draws budget category names as plain text using the GUI's register palette, so selected rows use
 * the selection colours and other rows alternate between two background colours.
 */
package com.pelnovia.apps.md.view.gui.budget.renderer;

import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom Cell Renderer for displaying the name of the budgeted expense/income account or category.
 *
 */
public class BudgetCategoryCellRenderer extends DefaultTableCellRenderer {

	private PelnoviaGUI mdGUI;


	public BudgetCategoryCellRenderer(PelnoviaGUI mdGUI) {
		this.mdGUI = mdGUI;
	}


	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		MDColors colors = mdGUI.getColors();
		setForeground(isSelected ? colors.registerSelectedFG : Color.BLACK);
		// Even rows take registerBG1 and odd rows registerBG2, so row 3 gets registerBG2; selection
		// overrides both.
		setBackground(isSelected ? colors.registerSelectedBG : (row % 2 == 0 ? colors.registerBG1 : colors.registerBG2));
		setText((String) value);
		return this;
	}

}
