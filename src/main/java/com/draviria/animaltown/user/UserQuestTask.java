/*
 * Plain holder of one quest task's id and current count, exposed both as public fields and through
 * getters.
 */
package com.draviria.animaltown.user;

/**
 * The user's saved progress on one quest task, from the diff.
 */
public class UserQuestTask {

	public String questTaskId;

	public int currentCount;

	public String getQuestTaskId() {
		return questTaskId;
	}

	public int getCurrentCount() {
		return currentCount;
	}
}
