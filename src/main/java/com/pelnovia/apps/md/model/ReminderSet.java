package com.pelnovia.apps.md.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The book's reminders; listeners hear of each one added, removed or changed. */
public class ReminderSet {
  private final List<Reminder> reminders = new ArrayList<Reminder>();
  private final List<ReminderListener> listeners = new CopyOnWriteArrayList<ReminderListener>();

  public synchronized Enumeration<Reminder> getAllReminders() {
    return Collections.enumeration(new ArrayList<Reminder>(reminders));
  }

  public void addReminderListener(ReminderListener listener) {
    listeners.add(listener);
  }

  public void removeReminderListener(ReminderListener listener) {
    listeners.remove(listener);
  }

  /** Called by the book when a reminder is added to it. */
  public void addReminder(Reminder r) {
    synchronized (this) { reminders.add(r); }
    for (ReminderListener listener : listeners) listener.reminderAdded(r);
  }

  /** Takes the reminder out of this set and out of the book. */
  public void removeReminder(Reminder r) {
    synchronized (this) { reminders.remove(r); }
    r.deleteItem();
    for (ReminderListener listener : listeners) listener.reminderRemoved(r);
  }

  public void reminderModified(Reminder r) {
    r.setDirty();
    for (ReminderListener listener : listeners) listener.reminderModified(r);
  }
}
