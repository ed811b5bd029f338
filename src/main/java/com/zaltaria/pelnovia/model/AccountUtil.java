package com.zaltaria.pelnovia.model;

import java.util.ArrayList;
import java.util.List;

public class AccountUtil {

  /** @return the first account, depth first from root, that the filter matches, or null */
  public static Account firstMatchForSearch(Account root, AcctFilter filter) {
    List<Account> matches = allMatchesForSearch(root, filter);
    return matches.isEmpty() ? null : matches.get(0);
  }

  /** @return every account, depth first from root, that the filter matches */
  public static List<Account> allMatchesForSearch(Account root, AcctFilter filter) {
    List<Account> matches = new ArrayList<Account>();
    addMatches(root, filter, matches);
    return matches;
  }

  private static void addMatches(Account acct, AcctFilter filter, List<Account> matches) {
    if (filter.matches(acct)) matches.add(acct);
    for (Account sub : acct.getSubAccounts()) addMatches(sub, filter, matches);
  }
}
