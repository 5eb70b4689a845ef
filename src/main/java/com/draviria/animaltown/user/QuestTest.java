/*
 * One static pass-through to User.startQuestSystem, with no state of its own.
 */
package com.draviria.animaltown.user;

/**
 * Debug aid behind the XP overlay (Config.SIMULATION): runs the quest system's start-up again
 * from the saved quest state.
 */
public class QuestTest {

	public static void simulateQuest() {
		User.startQuestSystem();
	}
}
