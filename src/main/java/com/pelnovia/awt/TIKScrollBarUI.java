/*
 * Gives Swing scroll bars a flat look by replacing the arrow buttons with borderless,
 * non-focusable buttons, filling the track and overlaying a rounded inset shape, and drawing the
 * thumb as a rounded bar. Colours are read from the MDColors singleton on every paint. A
 * visibility flag, set through setVisible, turns thumb painting off.
 * setupMouseListenerToAutoHideScrollBar drives that flag from mouse enter and exit events on a
 * view and its nested components, and it repaints the scroll pane each time so the change shows.
 */
package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.MDColors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class TIKScrollBarUI extends BasicScrollBarUI {

  private static final int SCROLL_BAR_ALPHA_ROLLOVER = 150;
  private static final int SCROLL_BAR_ALPHA = 100;
  private static final int THUMB_BORDER_SIZE = 0;
  private static final int THUMB_SIZE = 8;
  private static final int MIN_THUMB_LENGTH = 32;
  private int tableShift=0;
  private final static int ARC_RADIUS=6;
  private boolean visible=true;
  public TIKScrollBarUI(JComponent c) {
    if(c instanceof JTable) {
      tableShift = -18;
    }
  }

  /**
   * The thumb never gets thinner than 8 pixels across the bar or shorter than 32 pixels along it,
   * with width and height swapped for horizontal bars.
   */
  @Override
  protected Dimension getMinimumThumbSize() {
    if(scrollbar.getOrientation()==JScrollBar.VERTICAL) {
      return new Dimension(THUMB_SIZE,MIN_THUMB_LENGTH);
    }
    return new Dimension(MIN_THUMB_LENGTH,THUMB_SIZE);
  }

  /**
   * This is the look-and-feel factory hook, and each call builds a new instance for the given
   * component.
   */
  public static ComponentUI createUI(JComponent c) {
    return new TIKScrollBarUI(c);
  }
  /**
   * Preferred size ignores c and depends only on orientation: 10 wide by 48 tall when vertical, or
   * 48 by 10 when horizontal.
   */
  @Override
  public Dimension getPreferredSize(JComponent c) {
    return scrollbar.getOrientation()==JScrollBar.VERTICAL ? new Dimension(10,48) : new Dimension(48,10);
  }
  public void setVisible(boolean visible) {
    this.visible=visible;
  }
  @Override
  protected JButton createDecreaseButton(int orientation) {
    return new TIKScrollBarButton();
  }
  @Override
  protected JButton createIncreaseButton(int orientation) {
    return new TIKScrollBarButton();
  }

  /**
   * The track is first filled with the list background, then cleared and refilled with the default
   * background on a copied Graphics. Painting stops there for a hidden component; otherwise a
   * rounded rectangle is drawn on top.
   */
  @Override
  protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    MDColors colors = MDColors.getSingleton();
    g.setColor(colors.listBackground);
    g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width,
                    trackBounds.height);
    int orientation = scrollbar.getOrientation();
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    g2.clearRect(trackBounds.x,trackBounds.y,trackBounds.width,trackBounds.height);
    g2.setColor(colors.defaultBackground);
    g2.fillRect(trackBounds.x,trackBounds.y,trackBounds.width,trackBounds.height);
    // The copied Graphics has to be disposed on this early return as well.
    if(!c.isVisible()) {
      g2.dispose();
      return;
    }
    g2.setColor(colors.defaultBackground);
    // inset the rounded track: narrow across the bar, shortened by the arc radius at each end
    int w_shift = (orientation==JScrollBar.VERTICAL ? -2 : -2*ARC_RADIUS);
    int h_shift = (orientation==JScrollBar.VERTICAL ? -2*ARC_RADIUS : -2);
    int x_shift = (orientation==JScrollBar.VERTICAL ? 0 : ARC_RADIUS);
    int y_shift = (orientation==JScrollBar.VERTICAL ? ARC_RADIUS : 0);
    // For example, a vertical track at (0,0) sized 10x100 gets a rounded rectangle at (0,6) sized
    // 8x88.
    g2.fillRoundRect(trackBounds.x + x_shift,trackBounds.y + y_shift,trackBounds.width + w_shift,trackBounds.height + h_shift,ARC_RADIUS,ARC_RADIUS);
    g2.dispose();
  }

  @Override
  protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
    // With the auto-hide flag off nothing is drawn here, so only the track shows.
    if(!visible) {
      return;
    }
    MDColors colors = MDColors.getSingleton();
    int orientation = scrollbar.getOrientation();
    // The thumb uses the same inset as the track but is shifted 1 pixel across the bar, which
    // centres the 2-pixel narrowing. For example, a vertical thumb at (0,20) sized 10x40 is drawn
    // at (1,26) sized 8x28.
    int w_shift = (orientation==JScrollBar.VERTICAL ? -2 : -2*ARC_RADIUS);
    int h_shift = (orientation==JScrollBar.VERTICAL ? -2*ARC_RADIUS : -2);
    int x_shift = (orientation==JScrollBar.VERTICAL ? 1 : ARC_RADIUS);
    int y_shift = (orientation==JScrollBar.VERTICAL ? ARC_RADIUS : 1);
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(colors.scrollThumb);
    g2.fillRoundRect(thumbBounds.x+x_shift,thumbBounds.y+y_shift,thumbBounds.width + w_shift,thumbBounds.height + h_shift,ARC_RADIUS,ARC_RADIUS);
    g2.dispose();
  }
  /**
   * The thumb is hidden at once, and one listener is shared by containerView and every component
   * nested in it at call time. Components added later receive no listener.
   */
  public static void setupMouseListenerToAutoHideScrollBar(final JComponent containerView, final JScrollPane scrollPane, final TIKScrollBarUI scrollBarUI) {
    scrollBarUI.setVisible(false);
    MouseListener ml = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
          scrollBarUI.setVisible(true);
          scrollPane.repaint();
        }
      @Override
      public void mouseExited(MouseEvent e) {
        // Exit events also fire when the pointer moves from one child to another. So the deepest
        // component under the event point is looked up, and the thumb is hidden only if it is null
        // or lies outside containerView.
        Component c = SwingUtilities.getDeepestComponentAt(e.getComponent(),e.getX(),e.getY());
        if(c==null || !SwingUtilities.isDescendingFrom(c,containerView)) {
          scrollBarUI.setVisible(false);
          scrollPane.repaint();
        }
      }
    };
    addMouseListenerToSubviews(containerView,ml);
    containerView.addMouseListener(ml);
  }
  /**
   * Depth-first recursion adds ml to every descendant, since each nested Container is walked in
   * turn.
   */
  public static void addMouseListenerToSubviews(Container container, MouseListener ml) {
    for(Component subcomp:container.getComponents()) {
      subcomp.addMouseListener(ml);
      if(subcomp instanceof Container) {
        addMouseListenerToSubviews((Container)subcomp,ml);
      }
    }
  }

  /**
   * This arrow button is non-opaque with an empty border and no focus or border painting, so it
   * adds almost nothing visible.
   */
  private static class TIKScrollBarButton extends JButton {
    private TIKScrollBarButton() {
      super();
      setOpaque(false);
      setFocusable(false);
      setFocusPainted(false);
      setBorderPainted(false);
      setBorder(BorderFactory.createEmptyBorder());
    }
  }
}
