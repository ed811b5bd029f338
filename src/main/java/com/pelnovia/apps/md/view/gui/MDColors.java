/*
 * Holds the application's colour palette as public fields, loads light-theme defaults in the
 * constructor, and hands out one lazily created shared instance through getSingleton. The derived
 * values (the dark-theme flag, the dimmed overlay, the home page colours, the gradient paints and
 * the chart palette in ColorEnumerator) are only computed by colorsWereUpdated. The constructor
 * does not call it, so callers must run colorsWereUpdated after construction and after any change
 * to the fields. Until then the four gradient fields are null. getDefaultColorMap reads the
 * defaults back by reflection from a throwaway instance.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.util.StreamTable;
import com.pelnovia.awt.graph.ColorEnumerator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * the goal of this class is to provide a mechanism to set colors once per application start.
 * colors can then be queried for all over the program.
 * The set itself might be different on a dark theme than on a light theme.
 */
public class MDColors {
	
	public Color defaultBackground;
	public Color defaultTextForeground;
	public Color secondaryTextFG;
	public Color tertiaryTextFG;
	
	public Color registerBG1;
	public Color registerBG2;
	public Color registerSelectedBG;
	public Color registerUnfocusedSelectedBG;
	public Color registerSelectedFG;
	public Color registerUnconfirmedIconFG;
	public Color registerTextFG;
  
	public Color listBackground;
	public Color listSelectionBG;
	public Color registerGrid;
	public Color futureTxnBG;
	public Color futureTxn2BG;
	public Color futureTxnIndicator;
	public Color headerBG;
	public Color reminderHomeBG;
	public Color reminderHomeBorderLine;
	public Color reminderHomeInnerLine;
	public Color hudBG;
	public Color hudBorderColor;
	public Color hudFG;
	public Color filterBarBG;
	public Color filterBarBtnBG;		
	public Color filterBarSelBG;
	public Color filterBarFG;
	public Color filterBarSelFG;
	/**
	 * Declared as Paint but given a plain Color by loadDefaultColors; because the declared type is
	 * Paint, getDefaultColorMap leaves it out of its map.
	 */
	public Paint filterBarBorderPaint;
	public Color filterBarBorderSelected1;
	public Color filterBarBorderSelected2;
	/**
	 * Null until colorsWereUpdated builds it from filterBarBorderSelected1 and
	 * filterBarBorderSelected2.
	 */
	public Paint filterBarBorderSelectedPaint;
	public Color filterBarShadow;
	public Paint filterBarShadowPaint;
	public Color headerBG1;
	public Color headerBG2;
	/**
	 * Null until colorsWereUpdated runs; GradientPaint is not a Color, so the reflective map never
	 * includes it.
	 */
	public GradientPaint headerBGGradient;
	public Color graphBG1;
	public Color graphBG2;
	public GradientPaint graphBGGradient;
	public Color scrollThumb;
	public Color headerFG;
	public Color headerBorder;
	public Color mainDivider;
	public Color positiveBalFG;
	public Color negativeBalFG;
	public Color sidebarNegativeBalanceFG;
	public Color sidebarPositiveBalanceFG;
	public Color incomeIconTint;
	public Color expenseIconTint;
	public Color homePageBG;
	public Color homePageFG;
	public Color dashboardFG;
	public Color homePageAltBG;
	public Color calEventBG;
	public Color calPastEventBG;
	public Color hudBG1;
	public Color hudBG2;
	public Color selectedRowGradient1;
	public Color selectedRowGradient2;
	public Color selectedRowUFGradient1;
	public Color selectedRowUFGradient2;
	/**
	 * These four Paint fields hold Colors after loadDefaultColors but are excluded from
	 * getDefaultColorMap, which matches on declared type.
	 */
	public Paint tableHeaderBG;
	public Paint popoverBG;
	public Paint popoverTriangleBG;
	public Paint popoverBorder;
	public Color mainPanelBorderColor;
	public Color budgetHealthyColor;
	public Color budgetAcceptableColor;
	public Color budgetAlertColor;
	public Color budgetGraphWarning;
	public Color errorMessageForeground;
	public Color reportBlueFG;
	public Color reportRedFG;
	public Color sidebarBackground;
	public Color sidebarSelectedFG;
	public Color sidebarSecondaryTextFG;
	public Color sidebarSelectedBG;
	public Color sidebarUFSelectedBG;
	public Color sidebarHeader;
	public Color homeIconTint;
	public Color graphIconTint;
	public Color accountIconTint;
	public Color remindersIconTint;
	public Color reportIconTint;
	public Color budgetIconTint;
	public Color graphData1;
	public Color graphData2;
	public Color graphData3;
	public Color graphData4;
	public Color graphData5;
	public Color graphData6;
	public Color graphData7;
	public Color graphData8;
	public Color graphData9;
	public Color graphData10;
	public Color graphData11;
	public Color graphData12;
	public Color graphData13;
	public Color graphData14;
	public Color graphData15;
	public Color graphData16;
	public Color graphData17;
	public Color graphData18;
	public Color graphData19;
	public Color graphData20;
	public Color graphData21;
	public Color graphData22;
	public Color graphData23;

	/**
	 * Public static Color fields are also returned by getFields, so this constant appears in
	 * getDefaultColorMap's result.
	 */
	public static final Color TRANSPARENT = new Color(0.0f, 0.0f, 0.0f, 0.0f);
	/**
	 * Static and shared by all instances; colorsWereUpdated replaces it with 20% black on dark
	 * themes and 30% white on light ones.
	 */
	public static Color dimmedRegisterOverlay = new Color(0.0f, 0.0f, 0.0f, 0.2f);
	
	public StreamTable defaultThemeColors = new StreamTable();
	
	/**
	 * volatile lets the unsynchronised first check in getSingleton see a fully constructed
	 * instance published by another thread.
	 */
	private static volatile MDColors singleton = null;
	private static Object singletonLock = new Object();
	
	/**
	 * Package-private, so outside code reaches the palette through getSingleton; only the raw
	 * defaults are set here, not the derived values.
	 */
	MDColors () {
		loadDefaultColors();
	}

	/**
	 * Building a fresh instance makes the map reflect the defaults, even if the singleton's fields
	 * have since been changed.
	 */
	public static Map<String, Color> getDefaultColorMap() {
		MDColors tmpColors = new MDColors();
		
		HashMap<String, Color> colorMap = new HashMap<>();

		// now look for every "Color" typed field in our class and recover its current name and value
		for (Field field : tmpColors.getClass().getFields()) {
			// Matches on the declared field type, not the value: popoverBG holds a Color yet is
			// skipped because it is declared as Paint.
			if (Color.class.isAssignableFrom(field.getType())) {
				try {
					// field.get with an instance also works for the static fields, so TRANSPARENT
					// and dimmedRegisterOverlay (with its current static value) are included; a
					// field that throws is printed and omitted.
					colorMap.put(field.getName(), (Color)field.get(tmpColors));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return colorMap;
	}
	
	/**
	 * Double-checked locking; once the instance exists, callers return here without taking the
	 * lock.
	 */
	public static MDColors getSingleton () {
		if (singleton != null) {
			return singleton;
		}
		synchronized (singletonLock)  {
			// Second check inside the lock: if two threads both passed the first check, only the
			// first to enter creates the instance.
			if (singleton != null) return singleton;
			// create our colors
			singleton = new MDColors();
		}
		return singleton;
	}

	/**
	 * Prints the integer literal in decimal and touches no palette state.
	 */
	public static final void main(String[] argv) {
		System.err.println(0xFCB040);
	}
	
	/**
	 * Overwrites every field it assigns with the light palette, so it can be called again to reset
	 * them; colorsWereUpdated must follow to refresh the derived values.
	 */
	public void loadDefaultColors () {
		defaultBackground = new Color(0xFFFFFF);
		defaultTextForeground = new Color(0x4A4A4A);
		secondaryTextFG = new Color(0x888B90);
		tertiaryTextFG = new Color(0xC7C7CC);
		
		registerBG1 = new Color(0xFFFFFF);
		registerBG2 = new Color(0xF1FAFE);
		registerSelectedBG = new Color(0x54A2F9);
		registerUnfocusedSelectedBG = new Color(0xA0A0A0);
		registerSelectedFG = new Color(0xFFFFFF);
		registerUnconfirmedIconFG = new Color(0x54A2F9);
		registerTextFG = new Color(0x4A4A4A);
    
		listBackground = new Color(0xF4F4F5);
		listSelectionBG = new Color(0xE5E5E5);
		registerGrid = new Color(0xE5E5E5);
		futureTxnBG = new Color(0xFFFFEE);
		futureTxn2BG = new Color(0xFFFFF4);
		futureTxnIndicator = new Color(0xFFBB00);
		headerBG = new Color(0xFFFFFF);
		reminderHomeBG = new Color(0xEEF9FF);
		reminderHomeBorderLine = new Color(0xBDE0F3);
		reminderHomeInnerLine = new Color(0xD1EBFA);
		hudBG = new Color(0x3D3D3D);
		hudBorderColor = new Color(0xECECEC);
		hudFG = new Color(0xFFFFFF);
		filterBarBG = new Color(0xD3ECF8);
		filterBarBtnBG = new Color(0xF4F8FA);
		filterBarSelBG = new Color(0x6CB1D1);
		filterBarFG = new Color(0x247398);
		filterBarSelFG = new Color(0xFFFFFF);
		filterBarBorderPaint = new Color(0xA8A8A8);
		filterBarBorderSelected1 = new Color(0x767676);
		filterBarBorderSelected2 = new Color(0x9E9E9E);
		filterBarShadow = new Color(0xC3DAE6);
		headerBG1 = new Color(0xFFFFFF);
		headerBG2 = new Color(0xF0F0F0);
		graphBG1 = new Color(0xFFFFFF);
		graphBG2 = new Color(0xEBEBED);
		scrollThumb = new Color(0xC7C7CC);
		headerFG = new Color(0x494949);
		headerBorder = new Color(0xC7C7CC);
		mainDivider = new Color(0xEFEFF3);
		positiveBalFG = new Color(0x000AD3);
		negativeBalFG = new Color(0xB30000);
		incomeIconTint = new Color(0x0B8C13);
		expenseIconTint = new Color(0xB30000);
		homePageBG = new Color(0xFFFFFF);
		homePageFG = new Color(0x4A4A4A);
		dashboardFG = new Color(0x4A4A4A);
		homePageAltBG = new Color(0xF5F5F5);
		calEventBG = new Color(0xFFFF99);
		calPastEventBG = new Color(0xCCFFFF);
		hudBG1 = new Color(0x565656);
		hudBG2 = new Color(0x4E4E4E);
		selectedRowGradient1 = new Color(0x4192D0);
		selectedRowGradient2 = new Color(0x1550A9);
		selectedRowUFGradient1 = new Color(0xDBDBDB);
		selectedRowUFGradient2 = new Color(0xA9A9A9);
		
		// Paint-typed fields receive plain Colors here.
		tableHeaderBG = new Color(0xFFFFFF);
		popoverBG = new Color(0xF9F9F9);
		popoverTriangleBG = new Color(0xF9F9F9);
		popoverBorder = new Color(0x979797);
		mainPanelBorderColor = new Color(0xB2B2B2);
		budgetHealthyColor = new Color(0x00B200);
		budgetAcceptableColor = new Color(0xB2B200);
		budgetAlertColor = new Color(0xB20000);
		budgetGraphWarning = new Color(0xFF8E00);
		errorMessageForeground = new Color(0xBB0000);
		reportBlueFG = new Color(0x0050A4);
		reportRedFG = new Color(0xE23E30);
		sidebarBackground = new Color(0xFFFFFF);
		sidebarSecondaryTextFG = new Color(0x989898);
		sidebarSelectedBG = new Color(0xF6A523);
		sidebarUFSelectedBG = new Color(0x808080);
		sidebarHeader = new Color(0x494949);
		// Copies the reference at this moment; reassigning sidebarSecondaryTextFG later leaves
		// these two fields on the old colour.
		sidebarPositiveBalanceFG = sidebarSecondaryTextFG;
		sidebarNegativeBalanceFG = sidebarSecondaryTextFG;
		// Shares registerSelectedFG's Color object; a later change to either field does not carry
		// over to the other.
		sidebarSelectedFG = registerSelectedFG;
		homeIconTint = new Color(0xBD67EF);
		graphIconTint = new Color(0x0B8C13);
		accountIconTint = new Color(0xF9671E);
		remindersIconTint = new Color(0x0076FF);
		reportIconTint = new Color(0xF4A536);
		budgetIconTint = new Color(0xF9671E);
		
		// Field order here fixes the order of ColorEnumerator.colors built in colorsWereUpdated,
		// graphData1 first.
		graphData1 = new Color(0x268BD2);
		graphData2 = new Color(0xDC322F);
		graphData3 = new Color(0x6C71C4);
		graphData4 = new Color(0xB58900);
		graphData5 = new Color(0x859900);
		graphData6 = new Color(0xCB4B16);
		graphData7 = new Color(0x252525);
		graphData8 = new Color(0xFFCC66);
		graphData9 = new Color(0x009999);
		graphData10 = new Color(0x000099);
		graphData11 = new Color(0x660066);
		graphData12 = new Color(0x990000);
		graphData13 = new Color(0x666600);
		graphData14 = new Color(0x006600);
		graphData15 = new Color(0x006666);
		graphData16 = new Color(0x66CCFF);
		graphData17 = new Color(0x9999FF);
		graphData18 = new Color(0x0000CC);
		graphData19 = new Color(0xCC66FF);
		graphData20 = new Color(0xFF6666);
		graphData21 = new Color(0xFF9966);
		graphData22 = new Color(0xFFFF99);
		graphData23 = new Color(0x99FF99);
		
		
	}
	
	/**
	 * Reads defaultBackground at call time; frames decorated earlier keep their old background
	 * when the palette changes.
	 */
	public void decorateFrame(JFrame frame) {
		frame.setBackground(defaultBackground);
	}
	
	/**
	 * Same as decorateFrame, for panels: the colour is copied once, not tracked.
	 */
	public void decorateTopLevelPanel(JPanel panel) {
		panel.setBackground(defaultBackground);
	}
	
	// dark theme: register background color is a relatively dark color
	private boolean isDarkTheme = false;
	/**
	 * Stays false until colorsWereUpdated has run at least once.
	 */
	public boolean isDarkTheme () {
		return isDarkTheme;
	}
	
	/**
	 * Theme detection runs first, because the overlay chosen next depends on the flag.
	 */
	public void colorsWereUpdated () {
		// check if we have a dark theme by looking at the registerBG1 value
		float[] rgbValues = registerBG1.getRGBColorComponents(null);
		float totalVals = 0;
		for (float r: rgbValues) {
			totalVals += r;
		}
		
		// Averages the components: 0xFFFFFF gives 1.0, a light theme; 0x303030 gives about 0.19, a
		// dark theme. An average of exactly 0.5 counts as light.
		isDarkTheme = totalVals / rgbValues.length < 0.5;
		
		// derive the overlay from the theme
		dimmedRegisterOverlay = isDarkTheme? new Color(0f,0f,0f,0.2f) : new Color(1.0f,1.0f,1.0f,0.3f);
		
		
		// derive some of the colours
		homePageBG = defaultBackground;
		// Together with the previous line, this discards whatever loadDefaultColors put in
		// homePageBG and homePageFG, and makes them share the default background and text objects.
		homePageFG = defaultTextForeground;

		// complex colors
		filterBarBorderSelectedPaint = new GradientPaint(0, 0, filterBarBorderSelected1, 0, 15, filterBarBorderSelected2);
		// The shadow fades from fully transparent at y=2 to filterBarShadow at y=5; GradientPaint
		// built this way is acyclic, so pixels above and below hold the end colours.
		filterBarShadowPaint = new GradientPaint(0, 2, new Color(0,0,0,0), 0, 5, filterBarShadow);
		// A vertical gradient from headerBG1 at the top to headerBG2 at 65 pixels down.
		headerBGGradient = new GradientPaint(0, 0, headerBG1, 0, 65, headerBG2);
		// The end colours are reversed relative to the header: graphBG2 at the top, fading to
		// graphBG1 at 90 pixels.
		graphBGGradient = new GradientPaint(0, 0, graphBG2, 0, 90, graphBG1);
		// Replaces a static array shared with the chart code using the 23 current values; later
		// edits to the graphData fields need another call to take effect.
		ColorEnumerator.colors = new Color[] {
				graphData1, graphData2, graphData3, graphData4, graphData5, graphData6, graphData7, graphData8, 
				graphData9, graphData10, graphData11, graphData12, graphData13, graphData14, graphData15, graphData16, graphData17,
				graphData18, graphData19, graphData20, graphData21, graphData22, graphData23};

	}
}
