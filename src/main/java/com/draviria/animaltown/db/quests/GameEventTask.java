/*
 * Matches a GameEvent passed as the target, optionally narrowed by a prefix on the detail string.
 * The static notifyAction helpers send events to QuestTask.notifyAction under GAME_EVENT.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.util.Utility;

/**
 * Counts a game event (attack, win, visit, mission...); a target prefix limits it to targets
 * whose id starts with it (a faction id, a mission number).
 */
@DatabaseTable(tableName = "game_event_tasks")
public class GameEventTask extends ActivityTask<GameEventTask, Integer> {

	@DatabaseField(columnName = "game_event_task_id", id = true)
	public int id;

	@DatabaseField
	public String action;

	@DatabaseField(columnName = "target_prefix")
	public String targetPrefix;

	public GameEventTask() {
	}

	public GameEvent getAction() {
		// The text is trimmed and upper-cased before valueOf, so lower-case text finds its
		// constant; a name that matches no constant makes valueOf throw IllegalArgumentException.
		return action == null ? null : GameEvent.valueOf(Utility.toUpperCase(action.trim()));
	}

	public String getTargetPrefix() {
		return targetPrefix;
	}

	@Override
	public Object getTarget() {
		return targetPrefix;
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// Enum constants are compared by identity.
		if (target != getAction()) {
			return false;
		}
		if (targetPrefix == null || targetPrefix.trim().length() == 0) {
			return true;
		}
		// Example: the prefix "12" matches the details "12" and "123" but not "212"; a null detail
		// fails.
		return detail != null && detail.toString().startsWith(targetPrefix.trim());
	}

	public static void notifyAction(GameEvent event) {
		// With no target passed, only tasks without a prefix can match.
		notifyAction(event, null);
	}

	public static void notifyAction(GameEvent event, String target) {
		QuestTask.notifyAction(ActivityTaskType.GAME_EVENT, event, target);
	}
}
