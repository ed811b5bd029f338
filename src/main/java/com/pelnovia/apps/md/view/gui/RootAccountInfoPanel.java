/*
 * Edits the root account's name, comment and list of check-number tags. The constructor fills the
 * widgets from the account and lays them out in label and field rows. Tag edits, whether drag
 * reordering, the add button's dialog or the remove button, change only the list model until
 * saveEdits runs. saveEdits writes the name, the comment and the tags, in their current list
 * order, back to the account and reports success.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.model.RootAccount;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.ListReorderingHandler;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Panel for displaying and editing the Root Account */
public class RootAccountInfoPanel
	extends AccountInfoPanel
{
	private RootAccount account;
	
	private JTextField accountNameField;
	private JTextArea commentsField;

	private DefaultListModel<String> checkNumModel = new DefaultListModel<String>();
	private JList<String> checkNumList = new JList<String>(checkNumModel);
	
	private MDAction newCheckNumAction;
	private MDAction delCheckNumAction;
	
	private JButton newCheckNumButton;
	
	public RootAccountInfoPanel(RootAccount accountToEdit, PelnoviaGUI mdGUI) {
		super(mdGUI, accountToEdit);
		account = accountToEdit;
		setLayout(new GridBagLayout());
		
		accountNameField = new JTextField(account.getAccountName(), 15);
		commentsField = new JTextArea(3, 20);
		commentsField.setText(account.getComment());
		String[] checknums = account.getCheckNumTags(mdGUI.getStr("deflt_chknum_list"));
		for(String checknum : checknums) {
			checkNumModel.addElement(checknum);
		}
		// Dragging reorders checkNumModel, and that order is what saveEdits stores.
		ListReorderingHandler.enableDragToReorder(checkNumList);
		
		// create the plus action
		this.newCheckNumAction = MDAction.makeIconAction(mdGUI,
			mdGUI.getImages().getIcon("/com/pelnovia/apps/md/view/gui/icons/bottom_toolbar_button_add.png"),
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					checkNumNew();
				}
			});
		
		// create the minus action
		this.delCheckNumAction = MDAction.makeIconAction(mdGUI,
			mdGUI.getImages().getIcon("/com/pelnovia/apps/md/view/gui/icons/bottom_toolbar_button_remove.png"),
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int selIdx = checkNumList.getSelectedIndex();
					// With nothing selected the index is -1 and nothing is removed.
					if (selIdx >= 0) {
						checkNumModel.removeElementAt(selIdx);
					}
				}
			});

		// currentY advances after each field, so a label and its field share one grid row.
		int currentY = 0;
		add(new JLabel(mdGUI.getStr("account_name")+":"), GridC.getc(0, currentY).label());
		add(accountNameField, GridC.getc(1, currentY++).field());

	    // lay out the check number tag list, the buttons and the label (a bit of a pain in GridBag)
	    JPanel checkNumPanel = new JPanel(new GridBagLayout());
	    // The list spans the three rows of the button column, and the strut in the last row takes
	    // the spare height below the two buttons.
	    checkNumPanel.add(new JScrollPane(checkNumList), GridC.getc(0,0).rowspan(3).wxy(1,1).fillboth());
	    checkNumPanel.add(newCheckNumButton = PelnoviaLAF.makePlainButton(this.newCheckNumAction), GridC.getc(1, 0));
	    checkNumPanel.add(PelnoviaLAF.makePlainButton(this.delCheckNumAction), GridC.getc(1, 1));
	    checkNumPanel.add(Box.createVerticalStrut(30), GridC.getc(1, 2).wy(1));
	    add(new JLabel(mdGUI.getStr("check_num_tags")+":"), GridC.getc(0, currentY).label().northEast());
	    add(checkNumPanel, GridC.getc(1, currentY++).field());

	    // comments
		add(new JLabel(mdGUI.getStr("sec_comments")+":"), GridC.getc(0, currentY).label().northEast());
		add(new JScrollPane(commentsField), GridC.getc(1, currentY++).field());
		
		setSize(getPreferredSize());
	}

	public void requestFocus() {
		this.accountNameField.requestFocus();
	};

	/**
	 * Writes all three values without checks and always returns true.
	 */
	public boolean saveEdits() {
		account.setAccountName(accountNameField.getText());
		account.setComment(commentsField.getText());

		// copy the elements of the list model to a string array
		String[] newTags = new String[checkNumModel.getSize()];
		for (int i=0; i<newTags.length; i++) {
		    // Tags are copied in the list's current order.
		    newTags[i] = String.valueOf(checkNumModel.getElementAt(i));
		}
		account.setCheckNumTags(newTags);
		
		return true;
	}
	
	public void goneAway() {
	}
	
	
	/** Add a new checknum tag */
	public void checkNumNew() {
		NewCheckNumWindow ncnw = new NewCheckNumWindow(mdGUI, this);
		ncnw.setVisible(true);
		// getResult is read as soon as setVisible returns, so this relies on the window blocking
		// until it closes; a null result adds nothing, and any other result is appended at the end
		// with no duplicate check.
		String newCheckItem = ncnw.getResult();
		if (newCheckItem == null) {
			return;
		}
		checkNumModel.addElement(newCheckItem);
	}
}
