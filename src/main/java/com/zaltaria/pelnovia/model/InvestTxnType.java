package com.zaltaria.pelnovia.model;

/** The kinds of investment transaction. */
public enum InvestTxnType {
  BUY, SELL, BUY_XFER, SELL_XFER, BANK, DIVIDEND, SHORT, COVER, DIVIDENDXFR, MISCINC, MISCEXP, DIVIDEND_REINVEST;

  /** @return the key of this type's name in the string resources */
  public String getResourceKey() {
    return "sec_" + name().toLowerCase() + "_txn";
  }
}
