package com.zaltaria.pelnovia.model.txtimport;

import com.zaltaria.util.DateUtil;
import com.zaltaria.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// package private
class FlexibleDateParser {

	
	/**
	 * Runs of these characters separate fields; consecutive delimiters never produce empty fields.
	 */
	private static final String DATE_FIELD_DELIMITERS = "./\\?-_ \t'";
	private static final HashMap<String, Integer> MONTH_NAME_MAP = new HashMap<String, Integer>();
	/**
	 * Captured once when the class loads, so year guessing uses this date for the life of the
	 * process.
	 */
	private static int today = DateUtil.getStrippedDateInt();
	
	private final TabularTextImportSpec.ImportDateFieldOrder intendedDateFieldOrder;
	
	private TabularTextImportSpec.ImportDateFieldOrder actualDateFieldOrder;
	private boolean fieldsOutOfOrder = false;
	

	private String originalString;
	private List<String> originalValues;
	private List<String> dataFieldValues;
	private List<TabularTextImportSpec.DateField> dateFieldIDs;
	
	private int day = -1;
	private int month = -1;
	private int year = -1;
	private int monthIndex = -1, yearIndex = -1, dayIndex = -1;
	/** 0 indicates no-parse, positive is YYYYMMDD parsed date */
	private int parsedDate;
	
	
	static {
		MONTH_NAME_MAP.put("january", 1);
		MONTH_NAME_MAP.put("february", 2);
		MONTH_NAME_MAP.put("march", 3);
		MONTH_NAME_MAP.put("april", 4);
		MONTH_NAME_MAP.put("may", 5);
		MONTH_NAME_MAP.put("june", 6);
		MONTH_NAME_MAP.put("july", 7);
		MONTH_NAME_MAP.put("august", 8);
		MONTH_NAME_MAP.put("september", 9);
		MONTH_NAME_MAP.put("october", 10);
		MONTH_NAME_MAP.put("november", 11);
		MONTH_NAME_MAP.put("december", 12);
		// make sure the abbreviations are also included in the map
		for (String fullName : new ArrayList<String>(MONTH_NAME_MAP.keySet())) {
			if (fullName.length() > 3) {
				String abbr = fullName.substring(0, 3);
				MONTH_NAME_MAP.put(abbr, MONTH_NAME_MAP.get(fullName));
			}
		}
	}

	
	FlexibleDateParser(TabularTextImportSpec.ImportDateFieldOrder dateFieldOrder, String originalString) {
		this.originalString = originalString;
		intendedDateFieldOrder = dateFieldOrder;
		dateFieldIDs = dateFieldOrder.getDateFieldList();
		dataFieldValues = parseDateFields(originalString);
		// Snapshot taken before readDate, because each successful field read replaces its entry in
		// dataFieldValues with null.
		originalValues = Collections.unmodifiableList(new ArrayList<String>(dataFieldValues));
		parsedDate = readDate();
		// When parsing fails, readDate returns before setting actualDateFieldOrder, so
		// getActualDateFieldOrder returns null.
		if (parsedDate != 0) {
			// the date was parsed, so determine the order in which the fields were actually found;
			// a guessed year counts as coming last
			actualDateFieldOrder = TabularTextImportSpec.ImportDateFieldOrder.valueForYMDIndexes(yearIndex, monthIndex, dayIndex);
		}
	}

	
	/** @return 0 if this value was not parsed, the YYYYMMDD parsed date for success */
	int getParsedDate() {
		return parsedDate;
	}
	
	/** @return the order in which the date fields are expected to occur */
	TabularTextImportSpec.ImportDateFieldOrder getIntendedDateFieldOrder() {
		return intendedDateFieldOrder;
	}

	/** @return the order in which the date fields are ACTUALLY in. In most cases this
	 *  should be identical to getIntendedDateFieldOrder(), but if we're parsing
	 *  a file where the user uses different date formats for different transactions,
	 *  there may be differences. This may represent the actual field order. */
	TabularTextImportSpec.ImportDateFieldOrder getActualDateFieldOrder() {
		return actualDateFieldOrder;
	}
	
	/** @return the original values that were parsed from the date string */
	public List<String> getOriginalValues() {
		return originalValues;
	}
	
	/**
	 *  Split the input value into fields separated by any of the characters in DATE_FIELD_DELIMITERS.
	 */
	synchronized List<String> parseDateFields(final String dateStr) {
		// Blank input yields no tokens, so every field read fails and parsedDate stays 0.
		if (StringUtils.isBlank(dateStr))
			return new ArrayList<String>();
		
		String fDateStr = dateStr.trim();
		int len = fDateStr.length();
		ArrayList<String> fieldValues = new ArrayList<String>(3);
		StringBuilder currentField = new StringBuilder();

		for (int i=0; i<len; i++) {
			char thisChar = fDateStr.charAt(i);
			if (DATE_FIELD_DELIMITERS.indexOf(thisChar) >= 0) {
				if (currentField.length() > 0) {
					fieldValues.add(currentField.toString());
					currentField.setLength(0);
				}
			} else {
				// Whitespace that is not a delimiter is dropped at the start of a field but kept
				// inside it.
				if (currentField.length() > 0 || !Character.isWhitespace(thisChar))
					currentField.append(thisChar);
			}
		}
			
		if (currentField.length() > 0)
			fieldValues.add(currentField.toString().trim());

		return fieldValues;
	}
	
	boolean readDayField() {
		if (dayIndex >= 0) return true; // already found
		for (int idx=0; idx<dataFieldValues.size(); idx++) {
			String fieldValue = dataFieldValues.get(idx);
			if (fieldValue != null && StringUtils.isAllNumber(fieldValue))
				try {
					int intVal = Integer.parseInt(fieldValue);
					// Takes the first numeric token from 1 to 31 in list order, whatever the
					// month. Consumed tokens become null so later reads skip them.
					if (intVal > 0 && intVal < 32) {
						day = intVal;
						dayIndex = idx;
						dataFieldValues.set(idx, null);
						return true;
					}
				} catch (NumberFormatException skip) { }
		}
		// we didn't find it
		System.err.println("Unable to find a day-of-month value in the list of date tokens: " + dataFieldValues);
		return false;
	}
	
	boolean readYearField() {
		if (yearIndex >= 0) return true; // already found
		for (int idx=0; idx<dataFieldValues.size(); idx++) {
			String fieldValue = dataFieldValues.get(idx);
			if (fieldValue != null && StringUtils.isAllNumber(fieldValue)) {
				try {
					int intVal = Integer.parseInt(fieldValue);
					if (intVal >= 0 && intVal <= 3000) {
						if (intVal < 100) {
							// this case we try to guess their intended value
							// a) if greater than 70 then jam it into the 1900's
							// b) if less than or equal to 70, then put in 2000's
							intVal = intVal > 70 ? intVal + 1900 : intVal + 2000;
						}
						// Values 100 to 1899 and exactly 3000 are rejected here, and the search
						// moves on to the next token.
						if (intVal >= 1900 && intVal < 3000) {
							year = intVal;
							yearIndex = idx;
							dataFieldValues.set(idx, null);
							return true;
						}
					}
				} catch (NumberFormatException e) {
					/* shouldn't happen -- but we still want to keep going, make sure & print the error */
					System.err.println("Error parsing numeric date(year) field: '" + fieldValue + "' as an integer: " + e);
				}
			}
		}
		// not found
		System.err.println("Unable to find a year in the list of date tokens: " + dataFieldValues);
		return false;
	}
		
	boolean readMonthNameField() {
		if (monthIndex >= 0) return true; // already found
		for (int idx=0; idx<dataFieldValues.size(); idx++) {
			String fieldValue = dataFieldValues.get(idx);
			if (fieldValue != null && !StringUtils.isAllNumber(fieldValue)) {
				String monthField = fieldValue.trim().toLowerCase();
				// Only the first three letters are compared, so "Sept" and "September" both map to
				// 9.
				if (monthField.length() > 3)
					monthField = monthField.substring(0, 3);
				Integer monthNum = MONTH_NAME_MAP.get(monthField);
				if (monthNum != null) {
					month = monthNum;
					monthIndex = idx;
					dataFieldValues.set(idx, null);
					return true;
				}
			}
		}
		return false;
	}
	
	boolean readMonthField() {
		if (monthIndex >= 0) return true; // already found
		for (int idx=0; idx<dataFieldValues.size(); idx++) {
			String fieldValue = dataFieldValues.get(idx);
			if (fieldValue != null && StringUtils.isAllNumber(fieldValue)) {
				try {
					int intVal = Integer.parseInt(fieldValue);
					if (isValidMonth(intVal)) {
						month = intVal;
						monthIndex = idx;
						dataFieldValues.set(idx, null);
						return true;
					} else if (dayIndex >= 0 && isValidMonth(day) && isValidDay(intVal)) {
						// special case, if the "day" is actually in a month position, correct the problem
						month = day;
						monthIndex = dayIndex;
						day = intVal;
						dayIndex = idx;
						dataFieldValues.set(idx, null);
						return true;
					}
				} catch (NumberFormatException skip) { /* sorry, guess we don't have a month */ }
			}
		}
		// we didn't find it
		return false;
	}
	
	private boolean isValidMonth(int intVal) {
		return intVal >= 1 && intVal <= 12;
	}
	
	private boolean isValidDay(int intVal) {
		return intVal >= 1 && intVal <= 31;
		
	}

	private int readDate() {
		// Month names are read before the numeric fields so that a named month fills the month
		// slot and readMonthField returns at once, as in "Mar 5 2020".
		readMonthNameField();
		for (TabularTextImportSpec.DateField fieldType : dateFieldIDs)
			switch (fieldType) {
				case DAY: readDayField(); break;
				case MONTH: readMonthField(); break;
				case YEAR: readYearField(); break;
			}
		if (day <= 0) return 0;
		if (month <= 0) return 0;
		// For example, March 5 gives 305, and year 2021 then yields 20210305.
		int mmdd = month * 100 + day;
		if (year < 0) {
			// let's guess at the year for them
			year = today / 10000;		// take the current year
			int slightlyFutureDate = DateUtil.incrementDate(today, 0, 2, 0);
			// A month and day that would fall after slightlyFutureDate in the current year are
			// taken as belonging to the prior year.
			if ((year * 10000) + mmdd > slightlyFutureDate)
				year -= 1; // so guess the prior year
		}
		// A missing year index is treated by valueForYMDIndexes as coming after both month and
		// day.
		TabularTextImportSpec.ImportDateFieldOrder fieldOrder = TabularTextImportSpec.ImportDateFieldOrder.valueForYMDIndexes(yearIndex, monthIndex, dayIndex);
		if (fieldOrder != intendedDateFieldOrder) {
			actualDateFieldOrder = fieldOrder;
		}
		return year * 10000 + mmdd;
	}
	
}
