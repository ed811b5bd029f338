/*
 * Builds an editor panel for the colors of a GenericTheme. Every public non-static Color field of
 * the GUI's MDColors object becomes one list row, and the row is named by the field. Each row
 * shows its name drawn in the color and its matched opposite color, next to a swatch. Clicking a
 * row opens a color chooser, and the choice is stored in the edited theme. saveTheme writes that
 * theme to the custom theme file and reloads the shared custom theme.
 */
package com.pelnovia.apps.md.view.gui.theme;

import com.pelnovia.apps.md.view.gui.MDAction;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;
import com.pelnovia.util.UiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

/**
 * Panel for editing a theme.
 */
public class EditThemePanel extends JPanel {
  
  /** The theme that we're editing. */
  private GenericTheme         themeToEdit;
  private PelnoviaGUI        mdGUI;
  private MDAction             showPopupAction;
  private JButton              actionsButton;
  private JList<ThemeColor>    colorList;
  private JLabel               infoLabel;
  private ArrayList<ThemeColor> colors = new ArrayList<ThemeColor>();
  
  public EditThemePanel(PelnoviaGUI mdGUI, GenericTheme themeToEdit) {
    super(new GridBagLayout());
    this.mdGUI = mdGUI;
    this.themeToEdit = themeToEdit;
    this.showPopupAction = MDAction.makeIconAction(mdGUI, mdGUI.getImages()
        .getIcon("/com/pelnovia/apps/md/view/gui/icons/actions.png"), new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            showActionsPopup();
          }
        });
    // fill in the colors info
    MDColors mdColors = mdGUI.getColors(); // how we access the color fields
    // getFields returns only public fields, inherited ones included, so private or protected
    // colors never appear in the list.
    for (Field field : mdColors.getClass().getFields()) {
      // careful! we only want non-static color fields
      if (((field.getModifiers() & Modifier.STATIC) == 0) && (Color.class.isAssignableFrom(field.getType()))) {
        // Only the field name is kept; the color is looked up through the theme each time a row is
        // painted.
        colors.add(new ThemeColor(field.getName()));
      }
    }
    // The list holds a snapshot of the colors list in the same order, so a list index can be used
    // directly as an index into colors.
    colorList = new JList<EditThemePanel.ThemeColor>(colors.toArray(new ThemeColor[colors.size()]));
    colorList.setCellRenderer(new ThemeColorCellRenderer());
    JScrollPane scrollPane = new JScrollPane(colorList);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.getVerticalScrollBar().setUnitIncrement(25);
    add(scrollPane, GridC.getc(0, 0).wxy(1.0f, 1.0f).fillboth());
    add(infoLabel = new JLabel(" "), GridC.getc(0, 1).fillboth().insets(8, 0, 6, 0));
    // Theme.customThemeFile is assigned in Theme.getAllThemes, so that must run before this panel
    // is built; the warning is shown because saveTheme replaces the existing file.
    if (Theme.customThemeFile.exists()) {
      infoLabel.setText(mdGUI.getStr("edit_them_overwrite_warning"));
    }
    colorList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        // locationToIndex gives -1 when the list is empty, which the bounds check below turns into
        // a no-op.
        int index = colorList.locationToIndex(e.getPoint());
        if (index < 0 || index >= colors.size())
          return;
        editColor(colors.get(index));
      }
    });

  }
  
  /**
   * One row of the editor, tying a color field name to the edited theme; reads and writes always
   * go through themeToEdit.
   */
  private class ThemeColor {
    String colorID;
    JLabel button;
    ThemeColor(String colorID) {
      this.colorID = colorID;
      button = new JLabel(" ");
    }
    void setColor(Color newColor) {
      themeToEdit.setColorForString(colorID, newColor);
      colorList.repaint();
    }
    Color getColor() {
      // The lookup order is the edited theme, then the default theme, then green when neither
      // knows the ID.
      Color color = themeToEdit.getColorForString(colorID);
      if (color == null) {
        color = Theme.DEFAULT_THEME.getColorForString(colorID);
        if (color == null)
          color = Color.green;
      }
      return color;
    }
    /**
     * Return the inverse color (foreground instead of background and vice-versa).
     */
    Color getInverseColor() {
      // Uses the same lookup order as getColor, but for the partner ID and with magenta as the
      // last resort.
      String inverseID = colorIDForInverse();
      Color color = themeToEdit.getColorForString(inverseID);
      if (color == null) {
        color = Theme.DEFAULT_THEME.getColorForString(inverseID);
        if (color == null)
          color = Color.magenta;
      }
      return color;
    }
    /**
     * Rows set in the edited theme are drawn in bold by the renderer.
     */
    boolean isSetForTheme() {
      return themeToEdit.getColorForString(colorID) != null;
    }
    boolean isBackground() {
      // Matching "ackground" catches both "Background" and "background" spellings.
      return colorID.contains("ackground") || colorID.endsWith("BG") || colorID.endsWith("BG1") || colorID.endsWith("BG2");
    }
    /**
     * Maps a background ID to a foreground ID and the reverse by swapping suffixes, for example
     * "fooAltBG" and "listBG1" give "fooFG" and "listFG", and "headerFG" gives "headerBG". Any
     * result the default theme lacks falls back to defaultTextForeground or defaultBackground.
     */
    String colorIDForInverse() {
      if (isBackground()) {
        String foregroundColorID = "defaultTextForeground";
        if (colorID.endsWith("AltBG"))
          foregroundColorID = colorID.substring(0, colorID.length()-5)+"FG";
        else if (colorID.endsWith("BG"))
          foregroundColorID = colorID.substring(0, colorID.length()-2)+"FG";
        if (colorID.endsWith("BG1"))
          foregroundColorID = colorID.substring(0, colorID.length()-3)+"FG";
        if (colorID.endsWith("BG2"))
          foregroundColorID = colorID.substring(0, colorID.length()-3)+"FG";
        // The result is checked only against the default theme, so a partner ID that only the
        // edited theme defines is not used.
        if (Theme.DEFAULT_THEME.getColorForString(foregroundColorID) == null)
          foregroundColorID = "defaultTextForeground";
        return foregroundColorID;
      } else {
        String backgroundColorID = "defaultBackground";
        if (colorID.endsWith("FG"))
          backgroundColorID = colorID.substring(0, colorID.length()-2)+"BG";
        if (colorID.endsWith("Foreground"))
          backgroundColorID = colorID.substring(0, colorID.length()-"Foreground".length());
        if (Theme.DEFAULT_THEME.getColorForString(backgroundColorID) == null)
          backgroundColorID = "defaultBackground";
        return backgroundColorID;
      }
    }
  }
  
  private void showActionsPopup() {
  }
  
  /**
   * Returns false after showing the error when writing fails, and true once the file is written
   * and reloaded. Theme.customTheme is also assigned in Theme.getAllThemes.
   */
  public boolean saveTheme() {
    try {
      themeToEdit.writeThemeToFile(Theme.customThemeFile);
    } catch (IOException e) {
      mdGUI.showErrorMessage(e);
      return false;
    }
    // reload the Custom Theme so that the colors are up to date
    Theme.customTheme.reloadProperties();
    return true;
  }
  
  private void editColor(ThemeColor themeColor) {
    // showDialog returns null when the user cancels. The title is the label text followed by the
    // raw color ID.
    Color newColor = JColorChooser.showDialog(this, UiUtil.getLabelText(mdGUI, "pref_col_chooser")+themeColor.colorID, themeColor.getColor());
    if (newColor == null) // cancel
      return;
    themeColor.setColor(newColor);
    colorList.repaint();
  }
  
  private Color getThemedColor(String colorID) {
    Color color = themeToEdit.getColorForString(colorID);
    if (color == null) {
      color = Theme.DEFAULT_THEME.getColorForString(colorID);
      if (color == null)
        color = Color.green;
    }
    return color;
  }
  
  /**
   * A single panel is reused to draw every row. The text sits on the left and stretches. The
   * swatch sits on the right, and the 60x60 rigid area shares its grid cell, which gives the
   * swatch its size.
   */
  private class ThemeColorCellRenderer extends JPanel implements ListCellRenderer<ThemeColor> {
    DefaultListCellRenderer defaultRenderer;
    JComponent   swatch;
    ThemeColorCellRenderer() {
      super(new GridBagLayout());
      defaultRenderer = new DefaultListCellRenderer();
      swatch = new JPanel();
      swatch.setOpaque(true);
      add(defaultRenderer, GridC.getc(0,0).fillboth().wx(1.0f));
      add(swatch, GridC.getc(1, 0).fillboth().leftInset(2));
      add(Box.createRigidArea(new Dimension(60, 60)), GridC.getc(1,0));
      // This color shows through the 2-pixel gap left of the swatch.
      setBackground(mdGUI.getColors().mainDivider);
    }
    public Component getListCellRendererComponent(JList list, ThemeColor themeColor,  int index, boolean isSelected, boolean cellHasFocus) {
      // The default renderer resets the font from the list on each call, so the bold or plain
      // change below never builds up across rows. Its selection colors are then overwritten by the
      // color pair.
      defaultRenderer.getListCellRendererComponent(list, themeColor, index, isSelected, cellHasFocus);
      Color color = themeColor.getColor();
      swatch.setBackground(color);
      if (themeColor.isSetForTheme()) {
        defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.BOLD));
      } else {
        defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.PLAIN));
      }
      defaultRenderer.setOpaque(true);
      defaultRenderer.setText(themeColor.colorID);
      boolean isBackground = themeColor.isBackground();
      // A background ID is drawn as its own color behind its partner text color. A foreground ID
      // is drawn as text over its partner background, so each row previews the pair as it would be
      // seen together.
      Color background = isBackground ? color : themeColor.getInverseColor();
      Color foreground = isBackground ? themeColor.getInverseColor() : color;
      float foregroundBrightness = Color.RGBtoHSB(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), null)[2];
      float backgroundBrightness = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null)[2];
      System.err.println("color: "+themeColor.colorID+"  fgbrightness: "+foregroundBrightness+"    background: "+backgroundBrightness);
      defaultRenderer.setBackground(background);
      defaultRenderer.setForeground(foreground);
      return this;
    }
  }
}
