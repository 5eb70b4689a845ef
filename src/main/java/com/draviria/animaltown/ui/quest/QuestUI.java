/*
 * Holds one quest and opens the popups of its intro and outro through PopupGroup. The enemy steps
 * skip straight to the next step when the quest's enemy text is blank. The task step refuses to
 * open a second copy of its popup. A static set of quest ids records which quests the player has
 * opened, and it is shared by every QuestUI.
 */
package com.draviria.animaltown.ui.quest;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.MissionPopUp;

import java.util.HashSet;
import java.util.Set;

/**
 * The UI of one quest: its HUD icon and the popups of its flow. Intro: player intro, enemy intro
 * (when the quest has enemy text), then the task popup. Outro: player outro, enemy outro (when
 * there is enemy text), then the completion popup.
 */
public class QuestUI {

	/**
	 * Static and in memory, shared by all QuestUI objects; nothing shown here saves it or removes
	 * ids.
	 */
	private static Set<String> seenQuestIds = new HashSet<String>();

	private Quest quest;
	private QuestIcon questIcon;

	public QuestUI(Quest quest) {
		this.quest = quest;
	}

	/**
	 * Records that the player has opened the quest, so its icon no longer shows as new.
	 */
	public static void putInSeenQuest(Quest quest) {
		seenQuestIds.add(quest.id);
	}

	public static boolean isSeenQuest(Quest quest) {
		return seenQuestIds.contains(quest.id);
	}

	public QuestIcon getQuestIconUI() {
		// Created on first request and reused afterwards, so each QuestUI has one icon.
		if (questIcon == null) {
			questIcon = new QuestIcon(quest, KiwiGame.getSkin());
		}
		return questIcon;
	}

	public void showQuestIntroPopup() {
		PopupGroup.addPopUp(new QuestIntro(quest, true, false, KiwiGame.getSkin()));
	}

	public void showQuestEnemyIntroPopup() {
		// With blank enemy text the enemy intro is skipped and the flow goes straight to the task
		// popup.
		if (hasText(quest.enemyDescription)) {
			PopupGroup.addPopUp(new QuestIntro(quest, true, true, KiwiGame.getSkin()));
		} else {
			showQuestTaskPopup();
		}
	}

	/**
	 * A mission opens the missions' popup, any other quest the popup of its own tasks.
	 */
	public void showQuestTaskPopup() {
		if (!quest.isMission()) {
			// PopupGroup is checked first, so an already open tasks popup is not added twice.
			if (PopupGroup.findPopUp(WidgetId.QUEST_TASKS_POPUP) == null) {
				PopupGroup.addPopUp(new QuestTasksPopUp(quest));
			}
		} else if (PopupGroup.findPopUp(WidgetId.MISSION_POPUP) == null) {
			PopupGroup.addPopUp(new MissionPopUp());
		}
	}

	public void showQuestOutroPopup() {
		PopupGroup.addPopUp(new QuestIntro(quest, false, false, KiwiGame.getSkin()));
	}

	public void showQuestEnemyOutroPopup() {
		// With blank text the flow goes straight to the completion popup.
		if (hasText(quest.enemyFinishedDescription)) {
			PopupGroup.addPopUp(new QuestIntro(quest, false, true, KiwiGame.getSkin()));
		} else {
			showQuestCompletePopup();
		}
	}

	public void showQuestCompletePopup() {
		PopupGroup.addPopUp(new QuestComplete(quest));
	}

	private static boolean hasText(String text) {
		// Null, empty and whitespace-only text all count as no text.
		return text != null && text.trim().length() > 0;
	}
}
