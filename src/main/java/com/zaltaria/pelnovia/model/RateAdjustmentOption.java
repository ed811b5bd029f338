package com.zaltaria.pelnovia.model;

/** Which side of a currency transfer changes when the exchange rate is edited. */
public enum RateAdjustmentOption { ADJUST_NONE, ADJUST_OTHER_AMOUNT, ADJUST_LOCAL_AMOUNT }
