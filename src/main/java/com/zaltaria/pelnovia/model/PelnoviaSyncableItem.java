package com.zaltaria.pelnovia.model;

import com.zaltaria.util.StreamTable;

import java.util.UUID;

/**
 * An item of the book that is saved as its parameter table, info. itemWillSync writes the item's
 * fields into info before it is saved, and itemWasUpdated reads them back after info was loaded.
 */
public abstract class PelnoviaSyncableItem {
  protected AccountBook book;
  protected StreamTable info = new StreamTable();
  private boolean dirty = false;
  private boolean editingMode = false;

  protected PelnoviaSyncableItem(AccountBook book) {
    this.book = book;
    info.put("id", UUID.randomUUID().toString());
  }

  /** An item that belongs to no book. */
  protected PelnoviaSyncableItem() {
  }

  public AccountBook getBook() {
    return book;
  }

  public String getUUID() {
    return info.getStr("id", null);
  }

  public abstract String getSyncItemType();

  /** Reads this item's fields from info. */
  public void itemWasUpdated() {
  }

  /** Writes this item's fields into info. */
  protected void itemWillSync() {
  }

  public void setDirty() {
    dirty = true;
  }

  /** Changes made in editing mode are not passed on until syncItem is called. */
  public void setEditingMode() {
    editingMode = true;
  }

  public boolean isInEditingMode() {
    return editingMode;
  }

  /** Ends editing mode, writes the fields into info and adds the item to its book. */
  public void syncItem() {
    editingMode = false;
    itemWillSync();
    dirty = false;
    book.registerItem(this);
  }

  /** Takes the item out of its book. */
  public void deleteItem() {
    book.removeItem(this);
  }

  public String getParameter(String key) {
    return info.getStr(key, null);
  }

  /**
   * @param currencies the table to look in, or null for the book's
   * @return the currency whose UUID is stored under uuidKey, or defaultValue
   */
  public CurrencyType getCurrencyParameter(CurrencyTable currencies, String uuidKey, CurrencyType defaultValue) {
    return getCurrencyParameter(currencies, null, uuidKey, defaultValue);
  }

  /**
   * @param idKey a key holding the currency's ID string (such as "USD"), looked at when there is
   *              no UUID under uuidKey; null to skip it
   */
  public CurrencyType getCurrencyParameter(CurrencyTable currencies, String idKey, String uuidKey, CurrencyType defaultValue) {
    if (currencies == null) currencies = book.getCurrencies();
    for (CurrencyType curr : currencies) {
      if (curr.getUUID().equals(getParameter(uuidKey))) return curr;
    }
    if (idKey != null) {
      for (CurrencyType curr : currencies) {
        if (curr.getIDString().equals(getParameter(idKey))) return curr;
      }
    }
    return defaultValue;
  }
}
