/*
 * Lets the user reorder a JList by dragging. mousePressed remembers the row under the pointer.
 * Each drag onto another row moves the item there and makes that row the new drag source and
 * selection. enableDragToReorder registers one handler for both press and motion events, and the
 * list's model must be a DefaultListModel.
 */
package com.pelnovia.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** Lets the items of a list on a DefaultListModel be dragged into another order. */
public class ListReorderingHandler extends MouseAdapter {
  private final JList<?> list;
  /**
   * A value of -1 means the press landed on no row, because locationToIndex returns -1 for an
   * empty list.
   */
  private int dragIndex = -1;

  private ListReorderingHandler(JList<?> list) {
    this.list = list;
  }

  public static void enableDragToReorder(JList<?> list) {
    ListReorderingHandler handler = new ListReorderingHandler(list);
    list.addMouseListener(handler);
    list.addMouseMotionListener(handler);
  }

  public void mousePressed(MouseEvent e) {
    dragIndex = list.locationToIndex(e.getPoint());
  }

  public void mouseDragged(MouseEvent e) {
    int index = list.locationToIndex(e.getPoint());
    // Drags that began off any row, or that stay on the same row, change nothing.
    if (dragIndex < 0 || index < 0 || index == dragIndex) return;
    moveItem(dragIndex, index);
    dragIndex = index;
  }

  @SuppressWarnings("unchecked")
  private <T> void moveItem(int from, int to) {
    DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
    T item = model.remove(from);
    model.add(to, item);
    list.setSelectedIndex(to);
  }
}
