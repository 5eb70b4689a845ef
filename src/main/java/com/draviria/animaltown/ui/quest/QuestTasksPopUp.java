/*
 * Lays out one row per task of the quest, with the task's description on the left and a
 * current/required count on the right. It installs a callback on each task that rewrites that
 * count label whenever the quantity changes.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * The tasks of a quest that is not a mission, each with its count, which follows the task's
 * progress while the popup shows.
 */
public class QuestTasksPopUp extends PopUp {

	public QuestTasksPopUp(Quest quest) {
		super(UiAsset.BACKGROUND_LARGE, WidgetId.QUEST_TASKS_POPUP);
		initTitleAndCloseButton(quest.name);
		Label.LabelStyle style = KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class);
		for (final QuestTask task : quest.getQuestTasks()) {
			// Opens a new table row for each task, so every description and its count sit on one
			// line.
			row();
			add(new Label(task.frontDescription, style)).expandX().left().padLeft(40);
			// The label starts from currentQuantity as it is when the popup is built.
			final Label count = new Label(task.currentQuantity + "/" + task.requiredQuantity, style);
			add(count).right().padRight(40);
			// Each task now refers to this callback, and through it to this popup's label,
			// replacing any earlier questTaskUI; it stays set after the popup closes.
			task.questTaskUI = new IQuestTaskUI() {
				@Override
				public void updateTaskQuantity(int quantity) {
					// Only the current part comes from the argument; required is read from the
					// task each time.
					count.setText(quantity + "/" + task.requiredQuantity);
				}
			};
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
}
