package com.zaltaria.pelnovia.model;

/** An account at an online service, as the online banking UI is asked to choose one. */
public interface OnlineAccountProxy {
}
