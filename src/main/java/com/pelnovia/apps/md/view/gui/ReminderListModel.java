/*
 * Mirrors a ReminderSet as a Swing list model whose entries stay in ascending order of
 * description. The constructor copies every reminder into a private Vector, registers as the set's
 * listener and sorts the copy. Later set events update that Vector in place: additions go to their
 * sorted slot, removals drop the matching entry, and modified reminders move only when a neighbour
 * shows they are out of order. Each change fires the matching list event, and goneAway detaches
 * the listener so the list stops following the set.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.model.Reminder;
import com.pelnovia.apps.md.model.ReminderListener;
import com.pelnovia.apps.md.model.ReminderSet;
import com.pelnovia.apps.md.model.RootAccount;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class ReminderListModel
	extends AbstractListModel
	implements ReminderListener
{
	/** The ReminderSet object being tracked */
	private ReminderSet reminderSet;
	/** The RootAccount object */
	private RootAccount rootAccount;
	/** Vector of the currently tracked Reminders */
	private Vector currentReminders;
	
	/** Create the ReminderListModel, which tracks the contents of the ReminderSet
	 * and makes it presentable to a JList as well as tracking changes to the Reminders.
	 */
	public ReminderListModel(ReminderSet reminderSet) {
		this.reminderSet = reminderSet;
		
		currentReminders = new Vector();
		Enumeration en = reminderSet.getAllReminders();
		while(en.hasMoreElements()) {
			currentReminders.addElement(en.nextElement());
		}
		
		reminderSet.addReminderListener(this);
		sortReminders();
		fireContentsChanged(this, 0, currentReminders.size()-1);
	}
	
	
	public synchronized void sortReminders() {
		synchronized(this) {
			sortReminders(currentReminders);
		}
		fireContentsChanged(this, 0, currentReminders.size()-1);
	}
	
	
	public int getSize() {
		return currentReminders.size();
	}
	
	
	public void goneAway() {
		reminderSet.removeReminderListener(this);
	}
		
	
	public void recordModifiedReminder(Reminder r) {
		reminderSet.reminderModified(r);
	}

	public void recordDeletedReminder(Reminder r) {
		reminderSet.removeReminder(r);
	}
	
	
	
	public synchronized void reminderRemoved(Reminder r) {
		// indexOf matches by equals, and a reminder that is not in the list gives -1 and is
		// ignored.
		int index = currentReminders.indexOf(r);
		if(index>=0) { removeReminderAt(index); }
	}
	
	
	public synchronized void reminderAdded(Reminder r) {
		insertReminder(r, -1);
	}


	public void reminderModified(Reminder r) {
		// An index of -1 makes insertReminder add the reminder as new; otherwise it moves only if
		// its description now breaks the order.
		int index = currentReminders.indexOf(r);
		insertReminder(r, index);
	}
	
	
	private void insertReminder(Reminder r, int currentIndex) {
		if(currentIndex<0) {
			insertSortedReminder(r);
			fireContentsChanged(this, 0, currentReminders.size());
		} else {
			
			// A reminder that still fits between its neighbours stays where it is, and its row is
			// redrawn.
			if(!isReminderSorted(currentIndex, r)) {
				
				removeReminderAt(currentIndex);
				insertSortedReminder(r);
			} else {
				fireContentsChanged(this, currentIndex, currentIndex);
			}
		}
	}
	
	
	private synchronized void insertSortedReminder(Reminder r) {
		// Scans from the end for the last description that is less than or equal to the new one,
		// so equal descriptions keep their arrival order: inserting C into [A, C, C, E] stops at
		// index 2 and inserts at 3. On an empty list, or when every description is greater, the
		// reminder goes to index 0.
		for(int i=currentReminders.size()-1;i>=0;i--) {
			Reminder compRem = (Reminder)currentReminders.elementAt(i);
			if(compRem.getDescription().compareTo(r.getDescription())<=0) {
				insertReminderAt(r, i+1);
				return;
			}
		}
		
		insertReminderAt(r, 0);
	}


	private void insertReminderAt(Reminder r, int i) {
		currentReminders.insertElementAt(r, i);
		fireIntervalAdded(this, i, i);
	}
	
	
	/**
	 * Only the two neighbours are checked: with [A, D, F] and the middle one renamed G, A passes
	 * but F is less than G, so the caller removes it and reinserts it, giving [A, F, G].
	 */
	private boolean isReminderSorted(int index, Reminder r) {
		if(index>0) {
			Reminder prev = (Reminder)currentReminders.elementAt(index-1);
			if(prev.getDescription().compareTo(r.getDescription())>0) {
				return false;
			}
		}
		
		if(index<currentReminders.size()-1) {
			Reminder next = (Reminder)currentReminders.elementAt(index+1);
			if(next.getDescription().compareTo(r.getDescription())<0) {
				return false;
			}
		}
		
		return true;
	}
	
	
	private void removeReminderAt(int index) {
		currentReminders.removeElementAt(index);
		fireIntervalRemoved(this, index, index);
	}

	
	/**
	 * An empty Vector passes last = -1, so nothing is sorted.
	 */
	public static void sortReminders(Vector reminders) {
		quicksortAscending(reminders, 0, reminders.size()-1);
	}
	
	
	/** Sort from 'first' element to 'last' element.
	  * NOTE: last must be a proper element number! Sorting will be inclusive of 'last'.
	  */
	private static void quicksortAscending(Vector reminders, int first, int last) {
		// Zero- and one-element ranges end the recursion; the lower part ends just before the
		// returned index and the upper part starts at it.
		if(first<last) {
	  		int piv_index = partitionAscending(reminders, first, last);
	  
	  quicksortAscending(reminders, first, piv_index-1);
	  quicksortAscending(reminders, piv_index, last);
	 }
	}


/** Sort elements from 'first' through 'last'
  * NOTE: last must be a proper element number! Sorting will be inclusive of 'last'.
  */
	private static int partitionAscending(Vector reminders, int first, int last) {
		// The middle element is the pivot, e.g. index 2 for first 0 and last 4; it is kept as an
		// object reference, so swaps that move it don't change the value compared against.
		Reminder pivot = (Reminder)reminders.elementAt((first+last)/2);
	
		// Each pass stops at an element not below and one not above the pivot and swaps them; once
		// the indices cross, first marks where the upper part starts.
		while(first<=last) {
			for(;((Reminder)reminders.elementAt(first)).getDescription().compareTo(pivot.getDescription())<0;first++) { }
			for(;((Reminder)reminders.elementAt(last)).getDescription().compareTo(pivot.getDescription())>0;last--) { }
	  
			if (first<=last) {
				Reminder temp = (Reminder)reminders.elementAt(first);
				reminders.setElementAt(reminders.elementAt(last), first);
				reminders.setElementAt(temp, last);
			
				first++;
				last--;
			}
		}

		return(first);
	}

	public int getRowCount() {
		return currentReminders.size();
	}
	
	
	
	public Object getElementAt(int index) {
		return currentReminders.elementAt(index);
	}
}
