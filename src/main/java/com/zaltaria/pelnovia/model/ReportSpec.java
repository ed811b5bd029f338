/*
 * Pairs a saved report's display name with the generator constant that produces it. Both are set
 * once in the constructor and never change afterwards.
 */
package com.zaltaria.pelnovia.model;

/** A saved report or graph: its name and the generator that makes it. */
public class ReportSpec {
  public enum ReportGenerator {
    NETWORTH_G, ACCBALANCE_G, ASSETALLOCATE_G, CURRENCY_G, EXPENSES_G, INCOME_EXPENSE_G, INCOME_G,
    NETWORTH_T, ACCBALANCE_T, ASSETALLOCATE_T, DETAILEDCASHFLOW_T, CASHFLOW_T, INCEXP_T, DETAILEDINCEXP_T,
    TXN_T, XFER_T, DETAILEDXFER_T, SEARCH_T, INVSEARCH_T, BUDGET_T, MISSCHECKS_T, COSTBASIS_T, CAPGAINS_T,
    INVESTPERF_T, PORTFOLIO_T, VAT_T, TAGTOTAL_T, RECONCILIATION_T
  }

  private final String name;
  private final ReportGenerator generator;

  /**
   * Neither argument is checked, so a null name or generator is stored as given and handed back
   * unchanged by the getters.
   */
  public ReportSpec(String name, ReportGenerator generator) {
    this.name = name;
    this.generator = generator;
  }

  public String getName() { return name; }

  public ReportGenerator getReportGenerator() { return generator; }
}
