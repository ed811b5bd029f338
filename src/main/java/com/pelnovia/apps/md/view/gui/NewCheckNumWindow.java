/*
 * A modal dialog that asks for one check number tag. It keeps the answer in result, which
 * getResult reads after the dialog is hidden.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.awt.AwtUtil;
import com.pelnovia.awt.GridC;
import com.zaltaria.util.StringUtils;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Asks for a new check number tag. */
public class NewCheckNumWindow extends SecondaryDialog implements OKButtonListener {
  private final JTextField tagField = new JTextField(15);
  private String result = null;

  public NewCheckNumWindow(PelnoviaGUI mdGUI, Component parent) {
    super(mdGUI, AwtUtil.getFrame(parent), mdGUI.getStr("check_num_tags"), true);
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(PelnoviaLAF.emptyBorder);
    p.add(new JLabel(mdGUI.getStr("new_check_num_tag") + ":"), GridC.getc(0, 0).label());
    p.add(tagField, GridC.getc(1, 0).field());
    p.add(new OKButtonPanel(mdGUI, this, 0), GridC.getc(0, 1).colspan(2).fillx());
    setContentPane(p);
    // Pressing Enter in the field counts as OK.
    tagField.addActionListener(e -> buttonPressed(OKButtonPanel.ANSWER_OK));
    AwtUtil.setupWindow(this, parent);
  }

  public void buttonPressed(int answerCode) {
    String tag = tagField.getText().trim();
    // Cancel, or OK with blank text, leaves result null; otherwise result holds the trimmed text,
    // so "  ATM " gives "ATM".
    result = (answerCode == OKButtonPanel.ANSWER_OK && !StringUtils.isBlank(tag)) ? tag : null;
    // Hiding the modal dialog lets the caller's setVisible(true) return, so getResult can then be
    // read.
    setVisible(false);
  }

  /** @return the tag typed, or null when it was empty or the window was cancelled */
  public String getResult() {
    return result;
  }
}
