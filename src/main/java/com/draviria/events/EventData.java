/*
 * Pairs a priority with the name-value pairs sent for one analytics event.
 */
package com.draviria.events;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One analytics event: its query pairs and a priority (1 normal, 2 low). The payload is the list
 * it was built with, so pairs added to that list later are sent too.
 */
public class EventData {

	private final int priority;
	private final List<NameValuePair> payLoad;

	public EventData(int priority, List<NameValuePair> payLoad) {
		this.priority = priority;
		this.payLoad = payLoad;
	}

	/**
	 * Returns the held list itself, so changes made by the caller change the event.
	 */
	public List<NameValuePair> getPayLoad() {
		return payLoad;
	}
}
