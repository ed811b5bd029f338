/*
 * A dialog that shows one WizardPane at a time and keeps a stack of earlier panes for Back. Next
 * asks the current pane to store its values, and the pane returns the pane to go to; on the last
 * pane the wizard finishes instead. Every pane ever shown is remembered, and finish, used by both
 * Cancel and Finish, calls goneAway on each one before disposing.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.awt.GridC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A dialog that steps through WizardPanes with Back, Next (or Finish) and Cancel. */
public class Wizard extends JDialog {
  private final PelnoviaGUI mdGUI;
  private final JPanel paneHolder = new JPanel(new BorderLayout());
  private final JButton backButton;
  private final JButton nextButton;
  /**
   * Back pops from here, and showPane pushes the pane being left.
   */
  private final Deque<WizardPane> previousPanes = new ArrayDeque<WizardPane>();
  /**
   * Panes in the order they were first shown, each held once, so finish calls goneAway once for
   * each pane.
   */
  private final List<WizardPane> allPanes = new ArrayList<WizardPane>();
  private WizardPane currentPane;

  public Wizard(Frame parent, PelnoviaGUI mdGUI, String title, WizardPane firstPane, boolean modal) {
    super(parent, title, modal);
    this.mdGUI = mdGUI;
    backButton = new JButton(mdGUI.getStr("back"));
    nextButton = new JButton(mdGUI.getStr("next"));
    JButton cancelButton = new JButton(mdGUI.getStr("cancel"));
    // Back is enabled only while the stack has panes, so this pop finds one; going back pushes
    // nothing, so the stack shrinks.
    backButton.addActionListener(e -> setCurrentPane(previousPanes.pop()));
    nextButton.addActionListener(e -> next());
    cancelButton.addActionListener(e -> finish());
    JPanel buttons = new JPanel(new GridBagLayout());
    buttons.add(cancelButton, GridC.getc(0, 0).wx(1).west());
    buttons.add(backButton, GridC.getc(1, 0));
    buttons.add(nextButton, GridC.getc(2, 0));
    paneHolder.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    getContentPane().add(paneHolder, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(new Dimension(560, 420));
    setLocationRelativeTo(parent);
    showPane(firstPane);
  }

  /** Goes on to the given page; Back returns to the one shown now. */
  public void showPane(WizardPane pane) {
    // The first pane has nothing before it, so Back starts disabled.
    if (currentPane != null) previousPanes.push(currentPane);
    setCurrentPane(pane);
  }

  private void setCurrentPane(WizardPane pane) {
    currentPane = pane;
    if (!allPanes.contains(pane)) allPanes.add(pane);
    paneHolder.removeAll();
    paneHolder.add(pane.getPanel(), BorderLayout.CENTER);
    // The button reads "finish" on the last pane and "next" on all the others.
    nextButton.setText(mdGUI.getStr(pane.isLastPane() ? "finish" : "next"));
    backButton.setEnabled(!previousPanes.isEmpty());
    // activated runs after the buttons are reset, so a pane may call setNextButtonEnabled here and
    // have its choice kept.
    pane.activated(this);
    paneHolder.revalidate();
    paneHolder.repaint();
  }

  public void setNextButtonEnabled(boolean enabled) {
    nextButton.setEnabled(enabled);
  }

  private void next() {
    WizardPane pane = currentPane;
    // storeValues runs even on the last pane, where its result is ignored and the wizard finishes.
    // On other panes a null result stays put, and isDisplayable skips the move if storeValues
    // already closed the wizard.
    WizardPane nextPane = pane.storeValues();
    if (pane.isLastPane()) finish();
    else if (nextPane != null && isDisplayable()) showPane(nextPane);
  }

  /** Closes the wizard. */
  public void finish() {
    // This reaches every pane shown, including those left behind through Back.
    for (WizardPane pane : allPanes) pane.goneAway();
    dispose();
  }
}
