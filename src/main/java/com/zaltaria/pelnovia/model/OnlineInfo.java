/*
 * Keeps the book's online services in the order the book registered them, and getAllServices
 * returns that same list.
 */
package com.zaltaria.pelnovia.model;

import java.util.ArrayList;
import java.util.List;

/** The book's online banking services. */
public class OnlineInfo {
  private final List<OnlineService> services = new ArrayList<OnlineService>();

  void addService(OnlineService service) {
    services.add(service);
  }

  public List<OnlineService> getAllServices() {
    return services;
  }
}
