/*
 * Read-only pair of counters, a request count and a total time, both starting at zero with only
 * getters here.
 */
package com.draviria.util;

/**
 * Server request figures reported with the app metrics event: how many (batched) requests were
 * made and how long they took, in milliseconds.
 */
public class ServerResponseData {
	private int numRequests = 0;
	private long timeTaken = 0;

	public int getNumRequests() {
		return numRequests;
	}

	public long getTimeTaken() {
		return timeTaken;
	}
}
