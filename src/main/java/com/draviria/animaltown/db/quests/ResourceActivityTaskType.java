/*
 * ResourceActivityTask.matches compares these names with the action column through sameId.
 */
package com.draviria.animaltown.db.quests;

/**
 * How a resource or collectable task counts: amounts earned, amounts spent, or the amount held.
 */
public enum ResourceActivityTaskType {
	EARN, SPEND, POSSESS
}
