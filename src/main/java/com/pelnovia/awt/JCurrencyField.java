package com.pelnovia.awt;

import com.zaltaria.pelnovia.model.CurrencyType;

import javax.swing.JTextField;

/** A text field for an amount in the smallest unit of a currency. */
public class JCurrencyField extends JTextField {
  private CurrencyType currency;
  private char decimalChar = '.';
  private boolean emptyIfZero = true;
  private long value;

  public void setCurrencyType(CurrencyType currency) { this.currency = currency; }

  public void setDecimalCharacter(char decimalChar) { this.decimalChar = decimalChar; }

  /** Whether a zero amount shows as an empty field. */
  public void setEmptyIfZero(boolean emptyIfZero) { this.emptyIfZero = emptyIfZero; }

  public void setValue(long value) {
    this.value = value;
    setText(value == 0 && emptyIfZero ? "" : currency.formatSemiFancy(value, decimalChar));
  }

  /** @return the amount typed, or the last amount set or read when the text holds none */
  public long getValue() {
    try {
      value = currency.parse(getText(), decimalChar);
    } catch (NumberFormatException e) {
      // keep the last amount
    }
    return value;
  }
}
