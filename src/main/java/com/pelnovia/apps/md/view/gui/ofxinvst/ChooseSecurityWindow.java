/*
 * Asks the user to match a named security against a list of candidate currency entries, with an
 * extra "none of the above" entry that is selected at the start. The caller builds the dialog with
 * its choices, shows it, and then reads wasCanceled and getSelectedSecurity. buttonPressed sets
 * both values before it hides the dialog.
 */
package com.pelnovia.apps.md.view.gui.ofxinvst;

import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.OKButtonListener;
import com.pelnovia.apps.md.view.gui.OKButtonPanel;
import com.pelnovia.apps.md.view.gui.SecondaryDialog;
import com.pelnovia.awt.AwtUtil;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JTextPanel;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/** panel to let the user choose among multiple conversion possibilities */
public class ChooseSecurityWindow
  extends SecondaryDialog
  implements OKButtonListener
  {

  private JComboBox   secChoice;
  private OKButtonPanel btnPanel;

  /**
   * Starts true, so a dialog hidden without any button press reports canceled with no security
   * selected.
   */
  private boolean canceled = true;
  private CurrencyType selectedCurr = null;

  public ChooseSecurityWindow(PelnoviaGUI mdGUI,
                              Component parent,
                              String securityName,
                              Vector choices)
    {
    super(mdGUI, AwtUtil.getFrame(parent), mdGUI.getStr("question"), true);
    // The extra label is appended to the caller's own vector, which therefore grows by one;
    // because it is the last element, index size()-1 preselects it.
    choices.addElement(mdGUI.getStr("none_of_the_above"));
    secChoice = new JComboBox(choices);
    secChoice.setSelectedIndex(choices.size()-1);

    JPanel p = new JPanel(new GridBagLayout());
      p.add(new JTextPanel(mdGUI.getStr("choose_security")),
            GridC.getc(0, 0).wx(1).fillboth().colspan(2).bottomInset(10));

      p.add(new JLabel(mdGUI.getStr("sec_name")+": ", SwingConstants.RIGHT),
            GridC.getc(0, 1).fillx());
      p.add(new JLabel(securityName), GridC.getc(1, 1).wx(1).west());
      p.add(secChoice,
            GridC.getc(0, 2).wxy(1,1).colspan(2).topInset(10));

      p.add(new OKButtonPanel(mdGUI, this, 0),
            GridC.getc(0, 10).wx(1).colspan(2).fillx().topInset(12));

    p.setBorder(new EmptyBorder(14,14,14,14));

    getContentPane().add(p, "Center");
    AwtUtil.setupWindow(this, parent);
    }

  public CurrencyType getSelectedSecurity()
    { return selectedCurr; }

  public boolean          wasCanceled()
    { return canceled; }

  public void buttonPressed(int answerCode)
    {
    Object selObj = secChoice.getSelectedItem();
    // anything that isn't a security is the "none of the above" choice, and Cancel chooses none
    if (answerCode!=OKButtonPanel.ANSWER_CANCEL && selObj instanceof CurrencyType)
      selectedCurr = (CurrencyType)selObj;
    else
      selectedCurr = null;

    // Only an explicit Cancel counts as canceled; OK on "none of the above" returns canceled false
    // together with a null security.
    canceled = (answerCode==OKButtonPanel.ANSWER_CANCEL);
    setVisible(false);
    }

  }
