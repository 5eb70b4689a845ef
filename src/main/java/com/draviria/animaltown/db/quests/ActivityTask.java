/*
 * Base of all quest task targets. An action reaches onAction with a target, a detail and a
 * quantity, and the subclass's matches decides whether it counts. onFinish then adds the quantity
 * to the linked QuestTask, taken from AssetHelper's cache so the progress lands on the shared row.
 * Subclasses supply getTarget and matches, and may override onAction to change the quantity.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

/**
 * The target of a quest task: one row of a task table, linked to its quest task. When the player
 * does what the row names, notify counts it into the quest task.
 */
public abstract class ActivityTask<T, ID> extends BaseDaoEnabled<T, ID> {

	/**
	 * Name of the link column, for queries that find a quest task's targets.
	 */
	public static String QUEST_TASK_COLUMN = "quest_task_id";

	@DatabaseField(columnName = "quest_task_id", foreign = true)
	protected QuestTask questTask;

	public QuestTask getQuestTask() {
		// The foreign field may hold a copy with only the id; the cached row is the one the quest
		// counts on.
		if (questTask != null) {
			QuestTask cached = AssetHelper.getInstance(QuestTask.class, questTask.id);
			if (cached != null) {
				questTask = cached;
			}
		}
		return questTask;
	}

	/**
	 * What the task is about (an asset, a category, a resource, ...).
	 */
	public abstract Object getTarget();

	/**
	 * True when an action on target with detail (an activity, a state, a count type, ...) is the
	 * one this task counts.
	 */
	protected abstract boolean matches(Object target, Object detail);

	/**
	 * Counts quantity into the quest task when the action matches.
	 */
	public void onAction(Object target, Object detail, int quantity) {
		if (matches(target, detail)) {
			// An action that does not match leaves the quest untouched.
			onFinish(quantity);
		}
	}

	/**
	 * Adds quantity to the quest task's progress.
	 */
	public void onFinish(int quantity) {
		QuestTask task = getQuestTask();
		// Without a linked quest task, the quantity is dropped.
		if (task != null) {
			task.addQuantity(quantity);
		}
	}

	/**
	 * Ids compare without regard to case and surrounding blanks.
	 */
	protected static boolean sameId(String a, String b) {
		// A null on either side never matches, while " Steel" and "steel" do.
		return a != null && b != null && Utility.toLowerCase(a.trim()).equals(Utility.toLowerCase(b.trim()));
	}
}
