/*
 * Builds the panel for editing one account's budget amount in one period: a currency field, three
 * mutually exclusive repeat buttons and a hidden panel for a custom repeat count. The panel
 * becomes the content of a modal dialog, and a close request on that window calls saveBudgetValue.
 * That method compares the entered amount with the one captured at construction and then applies
 * the selected repeat option. A repeat either walks forward period by period until a calendar
 * field changes, or steps forward a chosen number of periods, passing each period to
 * updateOrCreateBudgetItem. The dontSaveValues flag lets the Escape handler suppress that save.
 */
package com.pelnovia.apps.md.view.gui.budget.view;

import com.zaltaria.pelnovia.model.PeriodType;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.model.BudgetItem;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.model.budget.BudgetStatus;
import com.pelnovia.apps.md.view.gui.MDAction;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.PelnoviaLAF;
import com.pelnovia.apps.md.view.gui.Popover;
import com.pelnovia.apps.md.view.gui.budget.model.BudgetPeriod;
import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.awt.AwtUtil;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JCurrencyField;

import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class BudgetItemPanel extends JPanel {

	/**
	 * Read from preferences once when the panel is built and applied to the amount field.
	 */
	private char decimalChar = UserPreferences.getInstance().getDecimalChar();

	private static final Resources resources = UserPreferences.getInstance().getResources();
	private PelnoviaGUI mdGUI;
	private JPanel contentPane;
	private BudgetItem item;
	private BudgetPeriod period;
	private Account account;
	private JCurrencyField budgetedAmount;
	/**
	 * Budgeted amount as it was when the panel opened; saving updates the current period only when
	 * the edited value differs from it.
	 */
	private final long originalAmount;
	
	private final RepeatOptionsJPanel repeatPanel;
	
	/**
	 * The option applied on save; its period type picks the repeat strategy, and a null type means
	 * a custom count.
	 */
	private RepeatOption selectedRepeatOption;
	
	private RepeatOption repeatOptionNone;
	private RepeatOption repeatOptionUntilEOY;
	private RepeatOption repeatOptionCustom;
	/**
	 * True only while the Escape handler closes the popover, so a save reached during that close
	 * returns early.
	 */
	private boolean dontSaveValues = false;

	private Popover popover = null;
	
	/**
	 * This panel displays a popover with a budgeted amount and optional rules
	 * for repeating this amount in subsequent periods.
	 * 
	 * @param theGUI The PelnoviaGUI instance
	 * @param account The account being budgeted
	 * @param period the current budget period
	 * @param item the existing budget item if there is one, could be null
	 * @param status the status object that is backing the item
	 */
	public BudgetItemPanel(
			PelnoviaGUI theGUI, 
			Account account,
			final BudgetPeriod period, 
			final BudgetItem item,
			BudgetStatus status) {

		super(new GridBagLayout());

		this.mdGUI = theGUI;
		
		this.item = item;
		this.period = period;
		this.account = account;
		this.originalAmount = status.getBudgetedAmount();
		this.budgetedAmount = new JCurrencyField();
		budgetedAmount.setHorizontalAlignment(JTextField.RIGHT);
		// Keep a zero budget visible as an amount rather than a blank field.
		budgetedAmount.setEmptyIfZero(false);
		CurrencyType currency = status.getCurrencyType();
		this.budgetedAmount.setCurrencyType(currency);
		this.budgetedAmount.setDecimalCharacter(this.decimalChar);
		this.budgetedAmount.setValue(status.getBudgetedAmount());
		// Select the starting amount so typing replaces it instead of appending to it.
		this.budgetedAmount.selectAll();
		setBorder(PelnoviaLAF.emptyBorder);
		setOpaque(false);
	
		final PeriodType periodType = period.getPeriodType();
		// The none option reuses the period's own type, until-end-of-year uses YEAR, and the
		// manual option has no type. On save, the type decides whether to repeat up to a calendar
		// boundary or by a counted number of periods.
		repeatOptionNone = new RepeatOption(period.getPeriodType(), mdGUI.getStr("repeat_none"));
		repeatOptionUntilEOY = new RepeatOption(PeriodType.YEAR, mdGUI.getStr("repeat_until_eoy"));
		repeatOptionCustom = new RepeatOption(null, mdGUI.getStr("repeat_manually"), true);
		selectedRepeatOption = repeatOptionNone;
		
		repeatPanel = new RepeatOptionsJPanel(periodType);
		JToggleButton repeatNoneButton = new JToggleButton(
			new MDAction(mdGUI,"repeat_none") { 
				public void actionPerformed(ActionEvent evt) {
					repeatOptionSelected(repeatOptionNone);
				} 
			}
		);
		
		JToggleButton repeatUntilEOYButton = new JToggleButton(
			new MDAction(mdGUI,"repeat_until_eoy") { 
				public void actionPerformed(ActionEvent evt) {
					repeatOptionSelected(repeatOptionUntilEOY);
				} 
			}
		);
		
		JToggleButton repeatManualButton = new JToggleButton(
			new MDAction(mdGUI,"repeat_manually") { 
				public void actionPerformed(ActionEvent evt) {
					repeatOptionSelected(repeatOptionCustom);
				} 
			}
		);
		
		// The group lets only one repeat button be pressed at a time.
		ButtonGroup repeatOptionGroup = new ButtonGroup();
		repeatOptionGroup.add(repeatNoneButton);
		repeatOptionGroup.add(repeatUntilEOYButton);
		repeatOptionGroup.add(repeatManualButton);
		
		repeatNoneButton.setSelected(true);
		
		if (PelnoviaGUI.isMac) {
			
			// On Mac the three buttons use the segmented look, with positions first, middle and
			// last so they draw as one joined control.
			repeatNoneButton.putClientProperty("JButton.buttonType", "segmentedRoundRect");
			repeatNoneButton.putClientProperty("JButton.segmentPosition", "first");
			
			repeatUntilEOYButton.putClientProperty("JButton.buttonType", "segmentedRoundRect");
			repeatUntilEOYButton.putClientProperty("JButton.segmentPosition", "middle");
			
			repeatManualButton.putClientProperty("JButton.buttonType", "segmentedRoundRect");
			repeatManualButton.putClientProperty("JButton.segmentPosition", "last");
		} else {
			mdGUI.applyToolbarButtonProperties(repeatNoneButton);
			mdGUI.applyToolbarButtonProperties(repeatUntilEOYButton);
			mdGUI.applyToolbarButtonProperties(repeatManualButton);
		}
		
		ActionListener cancelListener 
		=  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Set before closing and cleared in finally, so the flag cannot stay set if
					// goAway throws, and later closes still save.
					dontSaveValues = true;
					popover.goAway();
				} finally {
					dontSaveValues = false;
				}
			}
		};
		ActionListener saveListener = new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent evt) { 
				popover.goAway(); 
			} 
		};
		// WHEN_IN_FOCUSED_WINDOW makes Escape and Enter work whichever child has focus, such as
		// the amount field.
		this.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.registerKeyboardAction(saveListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		final JLabel titleLabel = new JLabel(account.getAccountName());
		
		add(titleLabel, GridC.getc(0,0).center().colspan(2).insets(6,6,12,6));
		add(new JLabel(mdGUI.getStr("budget") + ":"), GridC.getc(0,2).label());
		add(this.budgetedAmount, GridC.getc(1,2).wx(1.0f).fillx());
		
		JPanel repeatButtons = new JPanel(new GridBagLayout());
		repeatButtons.setOpaque(false);
		repeatButtons.add(repeatNoneButton, GridC.getc(0,0).fillx());
		repeatButtons.add(repeatUntilEOYButton, GridC.getc(1,0).fillx());
		repeatButtons.add(repeatManualButton, GridC.getc(2,0).fillx());
		
		add(new JLabel(mdGUI.getStr("repeat") + ":"), GridC.getc(0,3).label());
		add(repeatButtons, GridC.getc(1,3).wx(1.0f).fillx());
		// Row 4 holds the custom repeat panel, which starts hidden.
		add(repeatPanel, GridC.getc(1,4).wx(1.0f).fillx());

	}
	
	/** Makes the option the one applied on save; the custom count panel shows only for its option. */
	private void repeatOptionSelected(RepeatOption option) {
		selectedRepeatOption = option;
		repeatPanel.setVisible(option.needsSettings);
	}


	private JDialog dialog = null;
	
	/*
	 * Shows this panel in a modal dialog; the budget value is saved when the dialog is closed.
	 */
	public synchronized void displayDialogFromComponent(JComponent comp, Rectangle rect) {
		// The dialog is built once and reused; later calls only reposition it and show it again.
		if (dialog==null) {
			// Modal and owned by the frame containing comp, so setVisible below blocks the caller
			// until the dialog is hidden.
			dialog = new JDialog(AwtUtil.getFrame(comp), true);
			dialog.addWindowListener(new WindowListener() {
				@Override 
				public void windowOpened(WindowEvent e) { }
				@Override
				public void windowClosing(WindowEvent e) {
					saveBudgetValue();
				}
				@Override
				public void windowClosed(WindowEvent e) {}
				@Override
				public void windowIconified(WindowEvent e) {}
				@Override
				public void windowDeiconified(WindowEvent e) {}
				@Override
				public void windowActivated(WindowEvent e) {}
				@Override
				public void windowDeactivated(WindowEvent e) {}
			});
			dialog.setContentPane(this);
			popover = new Popover(dialog);
		}
		AwtUtil.setupWindow(dialog, comp);
		dialog.setVisible(true);
	}

	
	/**
	 * Sets the account's budgeted amount for the period in the book's budget.
	 * @param budgetPeriod
	 * @param account
	 * @param amount
	 * @param budgetItem
	 */
	public void updateOrCreateBudgetItem(BudgetPeriod budgetPeriod, Account account, long amount, BudgetItem budgetItem) {
		mdGUI.getCurrentBook().getBudget().setBudgetedAmount(account, amount, budgetPeriod);
	}
	
	/**
	 * Update or create a budget item for the given budget options for subsequent events
	 * @param period The active budget period
	 * @param repeatOptionPeriodType The amount of time to keep repeating
	 * @param account The account to update
	 * @param value The new budget value
	 */
	public void createBudgetItemsUntilEndOfPeriod(
			BudgetPeriod period,
			PeriodType repeatOptionPeriodType,
			Account account,
			long value) 
	{
		// Counts how many periods remain before the repeat type's calendar field changes, then
		// passes each period after the current one, up to that boundary, to
		// updateOrCreateBudgetItem.
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(period.getStartDate());
		int calendarField = repeatOptionPeriodType.getCalendarField();
		int originalPeriod = cal.get(calendarField);
		int newPeriod = originalPeriod;
		
		int repetitions = 0;
		BudgetPeriod nextBudgetPeriod = period;
		
		// Example: with monthly periods starting in March and the field being the year, April to
		// December keep the same year and January does not, so the loop ends with repetitions =
		// 10.
		while (originalPeriod == newPeriod) {
			nextBudgetPeriod = nextBudgetPeriod.getNextBudgetPeriod();
			Date startDate = nextBudgetPeriod.getStartDate();
			cal.setTime(startDate);
			newPeriod = cal.get(calendarField);
			repetitions++;
		}
		
		nextBudgetPeriod = period.getNextBudgetPeriod();
		// The last step counted is the first period past the boundary, so it is skipped; in the
		// March example the updates cover April through December.
		for (int i=0; i<repetitions-1; i++) {
			
			updateOrCreateBudgetItem(nextBudgetPeriod, account, value, null/*pass null*/);
			
			nextBudgetPeriod = nextBudgetPeriod.getNextBudgetPeriod();
		}
	}

	/** Called to store the budget values in the engine */
	private void saveBudgetValue() {
		
		// Set by the Escape handler while it closes the popover.
		if (dontSaveValues) return;
		
		long value = this.budgetedAmount.getValue();
		// An unchanged amount leaves the current period alone, but the repeat steps below still
		// run with that amount.
		if (value!=this.originalAmount) {
			//Update this guy
			this.updateOrCreateBudgetItem(this.period, this.account, value, this.item);
		}

		
		RepeatOption repeatOption = this.selectedRepeatOption;
		
		PeriodType repeatOptionPeriodType = repeatOption.getPeriodType();
		int repetitions = 0;//The number of budgeted instances to create
		// A typed option repeats up to the calendar boundary; an untyped one uses the custom
		// count.
		if (repeatOptionPeriodType != null) {
			createBudgetItemsUntilEndOfPeriod(this.period, repeatOptionPeriodType, this.account, value);
		} else {
			repetitions = this.repeatPanel.getRepetitions();
			
			BudgetPeriod newBudgetPeriod = this.period.getNextBudgetPeriod();
			
			// Starts at the period after the current one, so a count of 3 from March, with monthly
			// periods, covers April, May and June.
			for (int i=0; i<repetitions; i++) {
				
				updateOrCreateBudgetItem(newBudgetPeriod, this.account, value, null/*pass null*/);
				
				newBudgetPeriod = newBudgetPeriod.getNextBudgetPeriod();
			}
			
		}
		
	}


	/**
	 * Pairs a period type, possibly null, with its display text; saving reads only the type.
	 */
	private class RepeatOption {

		private PeriodType type;
		private String text;
		
		boolean needsSettings = false;//If the options need to be set
		
		public RepeatOption(PeriodType type, String text) {
			this(type, text, false);
		}
		
		public RepeatOption(PeriodType type, String text, boolean needsSettings) {
			this.type = type;
			this.text = text;
			this.needsSettings = needsSettings;
		}
		
		public PeriodType getPeriodType() {
			return type;
		}
		
		public String toString() {
			return "RepeatOption: needsSettings=" + needsSettings + "; type=" + type + "; text=" + text + ";";
		}
	}
	
	/**
	 * This JPanel handles the custom option that allows users to set repeat options
	 */
	private class RepeatOptionsJPanel extends JPanel {
		
		private static final int NUMBER_OF_NUMBERS = 100;//Exclusive upper bound of the offered repeat counts
		private final ArrayList<Integer> numbers = new ArrayList<Integer>(NUMBER_OF_NUMBERS);
		private JLabel label = new JLabel();
		private JComboBox repeatOptions;
		private JComboBox periodOptions;
		
		public RepeatOptionsJPanel(PeriodType periodType) {
			
			setVisible(false);
			setOpaque(false);
			
			// Fills the list with 1 through 99; the first entry, 1, is preselected below.
			for (int i=1; i<NUMBER_OF_NUMBERS; i++) {
				numbers.add(i);
			}
			this.repeatOptions = new JComboBox(numbers.toArray());
			this.repeatOptions.setSelectedIndex(0);
			add(new JLabel(mdGUI.getStr("repeat")));
			add(this.repeatOptions);
			
			// The suffix pluralises the period's field name by appending "s".
			add(new JLabel(" " + mdGUI.getStr("more") + " " + periodType.getCalendarFieldAsString() + "s"));

		}
		
		public int getRepetitions() {
			Object object = this.repeatOptions.getSelectedItem();
			// With nothing selected, no extra periods are created.
			if (object != null) {
				return ((Integer)object).intValue();
			}
			return 0;
		}

	}
	
}
