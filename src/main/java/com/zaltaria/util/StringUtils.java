package com.zaltaria.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** @return true when the string is made of one or more digits and nothing else */
  public static boolean isAllNumber(String s) {
    if (isEmpty(s)) return false;
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) return false;
    }
    return true;
  }

  /** Pads the string on the left with fillChar up to the given length. */
  public static String fillLeft(String s, int length, char fillChar) {
    StringBuilder sb = new StringBuilder(s);
    while (sb.length() < length) sb.insert(0, fillChar);
    return sb.toString();
  }

  /** Splits at each delimiter; empty pieces are kept. */
  public static List<String> splitIntoList(String s, char delimiter) {
    List<String> pieces = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || s.charAt(i) == delimiter) {
        pieces.add(s.substring(start, i));
        start = i + 1;
      }
    }
    return pieces;
  }

  public static byte[] decodeHex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
