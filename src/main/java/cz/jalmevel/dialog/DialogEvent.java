package cz.jalmevel.dialog;

import cz.jalmevel.util.Comparer;

/**
 * Simple event info about dialog event.
 * 
 * 
 */
public class DialogEvent {
	
	/**
	 * Which dialog does it belong to?
	 */
	public final String name;
	/**
	 * Type of event, see {@code DialogEvent.EventType} for more information.
	 */
	public final EventType type;
	
	/**
	 * The CLOSE_HOSTING_ACTIVITY types ask the listener to close the activity that showed the
	 * dialog.
	 */
	public enum EventType {
		BUTTON_CLOSE_HOSTING_ACTIVITY,
		BUTTON_POSITIVE,
		BUTTON_NEGATIVE,
		BUTTON_NEUTRAL,
		CANCELLED,
		CANCELLED_CLOSE_HOSTING_ACTIVITY;
	}
	
	public DialogEvent(String name, EventType type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Does this event belongs to dialog with name?
	 * 
	 * @param name
	 * @return
	 */
	public boolean is(String name) {
		// Comparer.eq is used for both fields, so a null name or type can still be compared.
		return Comparer.eq(this.name, name);
	}
	/**
	 * Is event type?
	 * 
	 * @param eventType
	 * @return
	 */
	public boolean is(EventType eventType) {
		return Comparer.eq(this.type, eventType);
	}
	
	/**
	 * Is this event belongs to dialog with name and is type?
	 * 
	 * @param name
	 * @param eventType
	 * @return
	 */
	public boolean is(String name, EventType eventType) {
		// True only when both the dialog name and the event type match.
		return is(name) && is(eventType);
	}

}
