/*
 * Lets quest tasks push new progress to whatever widget shows them.
 */
package com.draviria.animaltown.db.quests;

/**
 * A widget that shows a quest task's progress; the task tells it when its quantity changes.
 */
public interface IQuestTaskUI {

	public void updateTaskQuantity(int quantity);
}
