/*
 * Holds a chat message and orders messages by their time field, so a sorted list follows the order
 * in which they were made.
 */
package com.draviria.animaltown.db;

/**
 * A chat message of the alliance wall or the global chat (not a table); time is epoch
 * milliseconds when the client made it.
 */
public class UserMessage implements Comparable<UserMessage> {

	public Long messageId;
	public String userId;
	public String message;
	public long time;

	/**
	 * Leaves time at 0, so such a message sorts before any timed one.
	 */
	public UserMessage() {
	}

	public UserMessage(String userId, String message) {
		this.userId = userId;
		this.message = message;
		this.time = System.currentTimeMillis();
	}

	/**
	 * Older messages first.
	 */
	@Override
	public int compareTo(UserMessage other) {
		// Comparing instead of subtracting keeps a large long difference from overflowing the int
		// result.
		return time < other.time ? -1 : (time == other.time ? 0 : 1);
	}
}
