package com.zaltaria.pelnovia.model;

import com.zaltaria.util.StreamTable;

import java.net.URL;
import java.util.Objects;

/** A financial institution that the book connects to, described by its FI list entry. */
public class OnlineService extends PelnoviaSyncableItem {
  public static final String SYNCABLE_TYPE_VALUE = "olsvc";

  public OnlineService(AccountBook book) {
    super(book);
  }

  /** A new service for the institution that fiInfo describes; syncItem adds it to the book. */
  public OnlineService(AccountBook book, StreamTable fiInfo) {
    super(book);
    for (String key : fiInfo.keySet()) {
      if (!key.equals("id")) info.put(key, fiInfo.get(key));
    }
  }

  public String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }

  /** @return true when fiInfo names the same institution as this service */
  public boolean isSameAs(StreamTable fiInfo) {
    return Objects.equals(fiInfo.getStr("fi_id", null), getParameter("fi_id"))
        && Objects.equals(fiInfo.getStr("fi_name", null), getParameter("fi_name"));
  }

  public void setMsgSetURL(int msgSet, URL url) {
    info.put("msgset." + msgSet + ".url", url.toString());
    setDirty();
  }

  public boolean supportsMsgSet(int msgSet) {
    return getParameter("msgset." + msgSet + ".url") != null;
  }

  /** Marks that the institution's profile must be fetched before the service is used. */
  public void setProfileUpdateNeeded() {
    info.put("profile_update_needed", true);
    setDirty();
  }

  public String toString() { return info.getStr("fi_name", "?"); }
}
