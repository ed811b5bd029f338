/*
 * Enumerates six security kinds, from CD and bond to option and other.
 */
package com.zaltaria.pelnovia.model;

public enum SecurityType { CD, BOND, MUTUAL, STOCK, OPTION, OTHER }
