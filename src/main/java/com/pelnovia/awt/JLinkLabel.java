/*
 * Shows an Action's name as blue, underlined HTML text under a hand cursor, and runs the action on
 * every mouse click.
 */
package com.pelnovia.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;

/** A label that looks like a link and performs its action when clicked. */
public class JLinkLabel extends JLabel {

  public JLinkLabel(final Action action) {
    super("<html><u>" + action.getValue(Action.NAME) + "</u></html>");
    setForeground(Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Any button's click fires it, with the label as the event source and a null command
        // string.
        action.actionPerformed(new ActionEvent(JLinkLabel.this, ActionEvent.ACTION_PERFORMED, null));
      }
    });
  }
}
