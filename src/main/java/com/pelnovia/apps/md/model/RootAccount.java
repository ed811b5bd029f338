package com.pelnovia.apps.md.model;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.util.StreamVector;
import com.zaltaria.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/** The top of the account tree, named after the data file; it holds the book's reminders. */
public class RootAccount extends Account {
  public static final String SYNCABLE_TYPE_VALUE = "root";

  private final ReminderSet reminderSet = new ReminderSet();

  public RootAccount(AccountBook book) {
    super(book);
  }

  public RootAccount(AccountBook book, String name) {
    super(book, name, AccountType.ROOT, null);
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  public ReminderSet getReminderSet() { return reminderSet; }

  /** @return the account with the given number, or null */
  public Account getAccountById(int accountNum) {
    return findById(this, accountNum);
  }

  private static Account findById(Account acct, int accountNum) {
    if (acct.getAccountNum() == accountNum) return acct;
    for (Account sub : acct.getSubAccounts()) {
      Account found = findById(sub, accountNum);
      if (found != null) return found;
    }
    return null;
  }

  /** @return the check number tags, or the comma-separated defaultList if none were set */
  public String[] getCheckNumTags(String defaultList) {
    List<String> tags = info.getStringList("chknum_tags");
    if (tags == null) tags = StringUtils.splitIntoList(defaultList, ',');
    return tags.toArray(new String[0]);
  }

  public void setCheckNumTags(String[] tags) {
    StreamVector tagList = new StreamVector();
    tagList.addAll(Arrays.asList(tags));
    info.put("chknum_tags", tagList);
    setDirty();
  }
}
