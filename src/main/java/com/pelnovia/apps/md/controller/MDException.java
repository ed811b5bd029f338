package com.pelnovia.apps.md.controller;

import com.pelnovia.apps.md.view.resources.Resources;

/** An error whose message is a key in the string resources. */
public class MDException extends Exception {
  private final String resourceKey;

  public MDException(String resourceKey) {
    super(resourceKey);
    this.resourceKey = resourceKey;
  }

  public String getDescription(Resources resources) {
    return resources.getString(resourceKey);
  }
}
