package com.zaltaria.pelnovia.model;

import com.zaltaria.util.DateUtil;

import java.util.List;

/**
 * A snapshot of a currency exchange rate.  This keeps track of the user rate,
 * user-defined daily high and low values and the daily volume traded.
 */
public final class CurrencySnapshot extends PelnoviaSyncableItem {
  /** constant string for type of syncable item */
  public static final String SYNCABLE_TYPE_VALUE = "csnap";
  // --------------------------------------------------------
  // data fields
  CurrencyType currency = null;
  int          date     = 0;
  double       userRate = 1.0D;
  long dvolume = 0L;
  double dhighUser = 0.0D;
  double dlowUser = 0.0D;
  boolean      isDummy  = false;

  /**
   * Create a blank snapshot to use as a default value
   * @param book the book
   */
  public CurrencySnapshot(AccountBook book) {
    super(book);
  }

  /** Construct a dummy snapshot (used in array list for doing lookups) */
  CurrencySnapshot() {
    isDummy = true;
  }

  // --------------------------------------------------------
  
  /** @return the string id for this syncable type */
  public final String getSyncItemType() { return SYNCABLE_TYPE_VALUE; }
  /**
   * Fields are read with their current values as defaults and then removed from info, so they live
   * only in the fields until itemWillSync writes them back.
   */
  public synchronized void itemWasUpdated() {
    date       = info.getInt("dt", date);
    userRate   = info.getDouble("urt", userRate);
    dvolume    = info.getLong("vol", dvolume);
    dhighUser  = info.getDouble("hi", dhighUser);
    dlowUser   = info.getDouble("lo", dlowUser);
	info.remove("dt");
	info.remove("urt");
	info.remove("vol");
	info.remove("hi");
	info.remove("lo");
  }
  
  protected void itemWillSync() {
	info.put("dt", date);
	info.put("urt", userRate);
	info.put("vol", dvolume);
	info.put("hi", dhighUser);
	info.put("lo", dlowUser);
	CurrencyType curr = currency;
	// The currency UUID is stored only when one is set; registerWithCurrency reads it back from
	// "curr".
	if(curr != null) info.put("curr", curr.getUUID());
  }
  
  // --------------------------------------------------------
  
  boolean registerWithCurrency() { return registerWithCurrency(false); }
  
  private boolean registerWithCurrency(boolean forceReadd) {
	// Dummy snapshots and snapshots in editing mode are never registered.
	if(isDummy || isInEditingMode()) return false;
	CurrencyType newCurr = getCurrencyParameter(null,"curr",null);
	if(newCurr != null) return registerWithCurrency(newCurr, forceReadd);
	System.err.println("encountered snapshot ("+date+") for unknown currency ("+getParameter("curr")+")");
	return false;
  }
  
  private boolean registerWithCurrency(CurrencyType newCurrency, boolean forceReadd) {
	if(currency != newCurrency || forceReadd) {
      try {
        // Removing from the old currency before adding to the new one keeps the snapshot in at
        // most one currency's list. With forceReadd it is removed and re-added even when the
        // currency is unchanged.
        if(currency != null) currency._removeSnapshot(this);
        if(newCurrency != null) newCurrency._addSnapshot(this);
	  } catch(Throwable t) {
		System.err.println("throwable received when trying to register currency");
		t.printStackTrace(System.err);
	  }
      // The currency is recorded even if the remove or add threw.
      currency = newCurrency;
	}
	return (currency != null);
  }
  
  
  /** @return the date the snapshot was taken */
  public final long getDate() {
    return DateUtil.convertIntDateToLong(date).getTime();
  }
  /** @return the date the snapshot was taken */
  public final int getDateInt() {
    return date;
  }
  /** @return the rate as defined by the user */
  public final double getUserRate() {
    return userRate;
  }
  
  /** @return the rate that the API users will use to convert values */
  public final double getRawRate() {
	// Requires a currency. For example, with 2 decimal places in the base currency and 4 in this
	// one, the raw rate is the user rate times 100.
	return userRate / Math.pow(10.0, book.getCurrencies().getBaseType().getDecimalPlaces() - currency.getDecimalPlaces());
  }
  
  public final long getDailyVolume() { return dvolume; }
  public final double getUserDailyHigh() {
    // A zero high or low means none was set, and the user rate is used instead.
    return dhighUser == 0 ? userRate : dhighUser;
  }
  public final double getUserDailyLow() {
    return dlowUser == 0 ? userRate : dlowUser;
  }
  
  
  // --------------------------------------------------------
  
  public final void setDate(long date) { 
    setDateInt( DateUtil.convertLongDateToInt(date) );
  }
  public String toString() {
	return "snapshot for "+currency+" "+date+" "+getUserRate();
  }
  static CurrencySnapshot makeSnapshot(AccountBook          book, 
                                       CurrencyType currency,
                                       int                  date, 
                                       double                 rt) 
  {
    CurrencySnapshot s = new CurrencySnapshot(book);
    // Editing mode makes setDateInt skip registration, which setCurrency then does directly. The
    // currency must be set before the rate, which is converted with its decimal places. A new
    // snapshot has no earlier rate, so nothing priced relative to the currency is rescaled.
    s.setEditingMode();
    s.setDateInt(date);
    s.setCurrency(currency);
    s.setUserRate(rt * Math.pow(10.0, book.getCurrencies().getBaseType().getDecimalPlaces() - currency.getDecimalPlaces()), false);
    return s;
  }
  
  void setCurrency(CurrencyType newCurrency) { 
	registerWithCurrency(newCurrency, true);
  }
  public final void setDateInt(int date) { 
    // Dummy snapshots change the field only; they are neither marked dirty nor registered.
    if(date != this.date) {
      this.date = date; 
      if(!isDummy) {
    	setDirty();
    	registerWithCurrency(true);
      }
    }
  }
  public final void setUserRate(double rate) { 
    setUserRate(rate, true);
  }
  
  /** 
   * Set the user rate with the option to propagate the change to securities that are
   * priced relative to this currency.  When propagating, the snapshots of those securities
   * that fall between this snapshot's date and the next snapshot's date are scaled by the
   * same ratio, put into editing mode and synced.
   * 
   * @param rate the user rate to set this to
   * @param synchronizeInvestment whether to change the security value as well.
   */
  void setUserRate(double rate, boolean synchronizeInvestment) { 
	if(userRate != rate) {
	  if(synchronizeInvestment && !isDummy) { 
		CurrencyTable currencies = book.getCurrencies();
		// only currencies propagate their rate changes to securities priced relative to them
		if(currencies != null && currency.getCurrencyType() == CurrencyType.Type.CURRENCY) {
		  for(CurrencyType otherCurr : currencies) {
			// only securities with this currency as their relative currency are affected
			if(otherCurr.getCurrencyType() != CurrencyType.Type.SECURITY) continue;
			CurrencyType relativeCurr = otherCurr.getCurrencyParameter(null, null, "relative_to_currid", null);
			if(relativeCurr != null && relativeCurr.equals(currency)) {
			  // scale!
			  List<CurrencySnapshot> snapshots = currency.getSnapshots();
			  // If this snapshot is not found in the list, the range starts at its date and runs
			  // to tomorrow.
			  int thisIdx = snapshots.indexOf(this);
			  CurrencySnapshot nextSnapshot = (thisIdx<0 || thisIdx+1>=snapshots.size())?null:snapshots.get(thisIdx+1);
			  // scale all snapshots based on this one
			  int firstDate = (thisIdx == 0) ? 0 : date;
			  int lastDate = (nextSnapshot == null) ? (DateUtil.getStrippedDateInt()+1) : nextSnapshot.getDateInt();
			  // userRate still holds the old value here. For example, changing 1.25 to 1.30 scales
			  // by 1.04.
			  double ratio = rate/userRate;
			  for(CurrencySnapshot otherSnap : otherCurr.getSnapshots()) {
				// The range is half-open: it includes firstDate and excludes lastDate.
				if(otherSnap.date < firstDate || otherSnap.date >= lastDate) continue;
				otherSnap.setEditingMode();
				// Passing false stops the scaled security snapshots from propagating any further.
				otherSnap.setUserRate(otherSnap.getUserRate()*ratio, false);
				// The stored values, so an unset (zero) high or low stays unset and follows the rate.
				otherSnap.setUserDailyHigh(otherSnap.dhighUser*ratio);
				otherSnap.setUserDailyLow (otherSnap.dlowUser *ratio);
				otherSnap.syncItem();
			  }
			}
		  }
		}
	  }
	  if(userRate != rate) {
		userRate = rate;
		if(!isDummy) setDirty();
	  }
	}
  }
  public final void setRawRate(double rt) { 
	// This is the inverse of getRawRate and needs the currency to be set.
	setUserRate(rt * Math.pow(10.0, book.getCurrencies().getBaseType().getDecimalPlaces() - currency.getDecimalPlaces()));
  }
  
  public final void setDailyVolume(long newVolume) { 
    if(newVolume != this.dvolume) {
      dvolume = newVolume;
      if(!isDummy) setDirty();
    }
  }

  public final void setUserDailyLow(double userLow) { 
    if(userLow != dlowUser) {
      this.dlowUser = userLow;
      if(!isDummy) setDirty();
    }
  }

  public final void setUserDailyHigh(double userHigh) { 
    if(userHigh != dhighUser) {
      this.dhighUser = userHigh;
      if(!isDummy) setDirty();
    }
  }
}
