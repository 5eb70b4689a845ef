/*
 * Hands both the target and the matching to the GameEventTask whose id it stores, looked up
 * through AssetHelper on each call. Its own columns only describe the tutorial step.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * A tutorial task: it wraps a game event task that counts it, and extraInfo tells the guided
 * steps what to show ("factionId[:attackerIds:targetIds[:powerupAsset,applyAsset]]"). A forced
 * task keeps the player on it until done.
 */
@DatabaseTable(tableName = "guided_tasks")
public class GuidedTask extends ActivityTask<GuidedTask, Integer> {

	@DatabaseField(columnName = "guided_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "game_event_task_id")
	public int gameEventTaskId;

	@DatabaseField(columnName = "extra_info")
	public String extraInfo;

	/**
	 * Not used when matching actions.
	 */
	@DatabaseField(columnName = "is_forced")
	public boolean isForced;

	public GuidedTask() {
	}

	/**
	 * The wrapped game event task.
	 */
	public ActivityTask<?, ?> getActivityTask() {
		return AssetHelper.getInstance(GameEventTask.class, gameEventTaskId);
	}

	@Override
	public Object getTarget() {
		ActivityTask<?, ?> task = getActivityTask();
		// A missing game event task gives no target.
		return task == null ? null : task.getTarget();
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		ActivityTask<?, ?> task = getActivityTask();
		// Without the wrapped task, no action matches.
		return task != null && task.matches(target, detail);
	}
}
