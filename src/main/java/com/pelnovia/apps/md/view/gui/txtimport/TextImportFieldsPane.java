/*
 * The text import wizard's last page: one combo box per column of the import spec, each offering
 * every ImportFieldType under its resource string. On Finish the choices go back into the spec in
 * column order, and the import then runs on the shared TextImport.
 */
package com.pelnovia.apps.md.view.gui.txtimport;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;
import com.pelnovia.apps.md.view.gui.WizardPane;
import com.pelnovia.awt.GridC;
import com.zaltaria.pelnovia.model.txtimport.ImportFieldType;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/** The import wizard's last page: what each column holds. Finish imports the file. */
public class TextImportFieldsPane extends JPanel implements WizardPane {
  private final TextImport textImport;
  /**
   * Kept in column order, so storeValues writes the choice at index i as the field of column i+1.
   */
  private final List<JComboBox<ImportFieldType>> fieldChoices = new ArrayList<JComboBox<ImportFieldType>>();

  public TextImportFieldsPane(final PelnoviaGUI mdGUI, TextImport textImport) {
    super(new GridBagLayout());
    this.textImport = textImport;
    List<ImportFieldType> fields = textImport.getImportSpec().getFields();
    // A spec with no fields starts with three columns: date, description and amount. Otherwise the
    // spec's field count fixes the number of columns, and this page cannot add more.
    if (fields.isEmpty()) fields = Arrays.asList(ImportFieldType.DATE, ImportFieldType.DESCRIPTION, ImportFieldType.AMOUNT);
    for (int i = 0; i < fields.size(); i++) {
      JComboBox<ImportFieldType> choice = new JComboBox<ImportFieldType>(ImportFieldType.values());
      choice.setRenderer(new DefaultListCellRenderer() {
        public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
          return super.getListCellRendererComponent(list, mdGUI.getResources().getString((ImportFieldType) value), index, isSelected, hasFocus);
        }
      });
      choice.setSelectedItem(fields.get(i));
      fieldChoices.add(choice);
      // Column labels count from 1 while the grid rows count from 0.
      add(new JLabel(mdGUI.getStr("column") + " " + (i + 1) + ":"), GridC.getc(0, i).label());
      add(choice, GridC.getc(1, i).field());
    }
    // The strut below the last row takes up the spare height, which keeps the rows at the top of
    // the page.
    add(Box.createVerticalStrut(10), GridC.getc(0, fields.size()).wy(1));
  }

  public void activated(Wizard wizard) {
    wizard.setNextButtonEnabled(true);
  }

  /** Sets the fields and imports the file. */
  public WizardPane storeValues() {
    List<ImportFieldType> fields = new ArrayList<ImportFieldType>();
    for (JComboBox<ImportFieldType> choice : fieldChoices) fields.add((ImportFieldType) choice.getSelectedItem());
    // The spec is updated before performImport, so the import uses these fields; the null return
    // means there is no further page, as isLastPane says.
    textImport.getImportSpec().setFields(fields);
    textImport.performImport();
    return null;
  }

  public boolean isLastPane() { return true; }

  public JComponent getPanel() { return this; }

  public void goneAway() { }
}
