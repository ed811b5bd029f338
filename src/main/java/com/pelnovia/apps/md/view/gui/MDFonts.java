package com.pelnovia.apps.md.view.gui;

import com.pelnovia.util.Platform;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * the goal of this class is to provide a mechanism to load and derive system fonts once per application start.
 * fonts can then be queried for all over the program.
 */
public class MDFonts {
	
	// default system font, typically inherited from OS
	public Font defaultSystemFont;
	public FontMetrics defaultSystemMetrics;
	
	// a font for headers, inheriting the system's font
	public Font header;
	public FontMetrics headerMetrics;

	public Font defaultText;
	public FontMetrics defaultMetrics;

	public Font calendarTitle;

	// a font intended for monospaced text
	public Font mono;
	public FontMetrics monoMetrics;

	// a mid-point size font for registers
	public Font register;
	public FontMetrics registerMetrics;

	public Font registerMinor;
	public FontMetrics registerMinorMetrics;


	// a large font for report titles
	public Font reportTitle;
	public FontMetrics reportTitleMetrics;

	// a mid-point size font for the title in the detail view
	public Font detailTitle;
	public FontMetrics detailTitleMetrics;

	public Font reportHeader;
	
	private int sizeIncrement = 0;
	private Hashtable<String,Integer> origFontSizeTable = new Hashtable<String,Integer>();
	
	public MDFonts (Component comp) {
		defaultSystemFont = comp.getFont();
		defaultSystemMetrics = comp.getFontMetrics(defaultSystemFont);

		deriveFonts(comp, sizeIncrement);
	}
	
	private Font buildFont(float defaultSize, final String[] fontNames, int sizeIncrement) {
		Font f = null;
		for (String name : fontNames) {
			if (name == null) continue; // skip empty entries
			f = new Font(name, Font.PLAIN, Math.round(defaultSize));
			// a name that no installed font answers to gives the Dialog family
			if (name.equals(f.getFamily()) || !Font.DIALOG.equals(f.getFamily())) {
				break;
			}
			f = null;
		}
		if (f == null) {
			// fallback 
			f = defaultSystemFont;
		}
		// apply our increment
		f = f.deriveFont(defaultSize + sizeIncrement);
		return f;
	}

	// font for default text
	private static final String[] DEFAULT_FONT_NAMES = { "Helvetica Neue", "Helvetica", "Dialog" };
	private static final String[] WIN_FONT_NAMES = { "Dialog" };

	// font for regular emphasis
	private static final String[] REGULAR_FONT_NAMES = { "Helvetica Regular", "Arial", "SansSerif" };
	private static final String[] REGULAR_WIN_FONT_NAMES = { "SansSerif" };

	// monospaced font
	private static final String[] MONO_FONT_NAMES = { null, "Gill Sans", "Courier", "Monospaced" };
	
	public void deriveFonts(Component comp, int sizeIncrement) {
		final String[] fontNames = Platform.isWindows()?WIN_FONT_NAMES:DEFAULT_FONT_NAMES;
		final String[] regularFontNames = Platform.isWindows()?REGULAR_WIN_FONT_NAMES:REGULAR_FONT_NAMES;

		// do not modify the default system font - we need to apply the increment to every single font again
		// generally, all fonts that we set have their font size derived from this point.
		
		mono = buildFont(defaultSystemFont.getSize2D(), MONO_FONT_NAMES, sizeIncrement);
		monoMetrics = comp.getFontMetrics(this.mono);
		
		reportHeader = buildFont(defaultSystemFont.getSize2D(), fontNames, sizeIncrement -2);

		defaultText = buildFont(defaultSystemFont.getSize2D(), fontNames, sizeIncrement);
		defaultMetrics = comp.getFontMetrics(defaultText);
		
		header = buildFont(defaultSystemFont.getSize2D(), fontNames, sizeIncrement+2);
		headerMetrics = comp.getFontMetrics(header);

		register = buildFont(defaultSystemFont.getSize2D(), regularFontNames, sizeIncrement-1);
		registerMetrics = comp.getFontMetrics(register);

		registerMinor = buildFont(defaultSystemFont.getSize2D(), fontNames, sizeIncrement - 1);
		registerMinorMetrics = comp.getFontMetrics(registerMinor);

		// a fixed size font for report titles
		reportTitle = buildFont(32, regularFontNames, 0);
		reportTitleMetrics = comp.getFontMetrics(this.reportTitle);
		
		// the printed title needs to use exactly this font
		Font printedTitle = buildFont(defaultSystemFont.getSize2D()+10, new String[] {reportTitle.getName()}, 0);

		// the detail title is slightly larger than the system font
		detailTitle = buildFont(defaultSystemFont.getSize2D() + 2, fontNames, sizeIncrement);
		detailTitleMetrics = comp.getFontMetrics(detailTitle);
		
		calendarTitle = buildFont(defaultSystemFont.getSize2D(), fontNames, sizeIncrement-1);

		
		// now update UIManager font IDs with our fonts
		registerFont("Label.font", defaultText);
		registerFont("TextField.font", defaultText);
		registerFont("List.font", defaultText);
		registerFont("Table.font", defaultText);
		registerFont("Tree.font", defaultText);
		for (String propName : FONT_PROPERTIES) {
			updateFontSize(propName, sizeIncrement, defaultSystemFont.getSize(), fontNames);
		}
		
		// register fonts with the table
		registerFont("ReportTitle.font", reportTitle);
		registerFont("PrintedTitle.font", printedTitle);
	}

	/**
	 * register a font with the UIManager
	 */
	private void registerFont(final String fontTypeLabel, final Font f) {
		UIManager.put(fontTypeLabel, new FontUIResource(f.getName(), f.getStyle(), f.getSize()));
	}
	
	private static final String[] FONT_PROPERTIES = {
		"Panel.font",
		"Button.font",
		"ToggleButton.font",
		"RadioButton.font",
		"PopupMenu.font",
		"Label.font",
		"List.font",
		"ComboBox.font",
		"CheckBox.font",
		"TextField.font",
		"PasswordField.font",
		"TextArea.font",
		"TextPane.font",
		"EditorPane.font",
		"ScrollPane.font",
		"TabbedPane.font",
		"Table.font",
		"TableHeader.font",
		"TitledBorder.font",
		"ToolBar.font",
		"ToolTip.font",
		"Tree.font",
		"ProgressBar.font",
		"OptionPane.font",
		"ColorChooser.font",
		"InternalFrame.titleFont"
    };

    /**
     * replaces the UIManager font for the given ID with one whose size is the
     * remembered original size plus the given increment (makes them all the same size)
     */
    private void updateFontSize(final String fontID, final int fontIncrement, 
    		int defaultSize, String[] fontNames) {
    	if (fontNames == null) {
    		fontNames = Platform.isWindows()?WIN_FONT_NAMES:DEFAULT_FONT_NAMES;
    	}
    	
    	Object obj = UIManager.get(fontID);
    	
    	Font f = (obj instanceof Font)? (Font) obj : buildFont(defaultSize, fontNames, 0);
    	
    	Integer origSize = origFontSizeTable.get(fontID);
    	if (origSize == null) {
    		// store it
    		origSize = defaultSize;
    		origFontSizeTable.put(fontID, origSize);
    	}
        Font newF = new FontUIResource(f.getName(), f.getStyle(), origSize + fontIncrement);
    	registerFont(fontID, newF);
    	
    	// now also override it
    	UIManager.put(fontID, newF);
    }
}
