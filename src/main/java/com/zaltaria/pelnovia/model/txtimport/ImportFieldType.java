package com.zaltaria.pelnovia.model.txtimport;

/** What a column of an imported text file holds. */
public enum ImportFieldType {
  DATE, DESCRIPTION, AMOUNT, CATEGORY, CHECKNUM, STATUS, MEMO, DEBIT_AMOUNT, CREDIT_AMOUNT, BALANCE, IGNORE;

  public String getTypeID() {
    return name().toLowerCase();
  }

  /** @return the type with the given ID, or IGNORE */
  public static ImportFieldType valueForTypeID(String typeID) {
    for (ImportFieldType type : values()) {
      if (type.getTypeID().equals(typeID)) return type;
    }
    return IGNORE;
  }
}
