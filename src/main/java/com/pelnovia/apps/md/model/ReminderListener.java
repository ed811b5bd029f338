/*
 * Callbacks that ReminderSet makes after each reminder is added, removed or changed.
 */
package com.pelnovia.apps.md.model;

public interface ReminderListener {
  void reminderAdded(Reminder r);

  void reminderRemoved(Reminder r);

  void reminderModified(Reminder r);
}
