/*
 * Registers the unfinished tasks of active quests in a static index by action type. notifyAction
 * passes each player action to every registered task of that type, and the task's ActivityTask row
 * decides in onAction whether it matches. addQuantity caps progress at the required amount,
 * reports it to the server, updates the task's UI and the quest icon, and on completion takes the
 * task out of the index before telling its quest. setQuantityOnStartup applies saved progress
 * without any report. Equality is by id, and both the index and its removals rely on that.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One task of a quest: do what its activity task names requiredQuantity times. currentQuantity is
 * the player's progress (from the server at start-up, then counted here); it is not stored in the
 * game database.
 */
@DatabaseTable(tableName = "quest_tasks")
public class QuestTask extends BaseDaoEnabled<QuestTask, String> {

	public static String QUEST_COLUMN = "quest_id";

	/**
	 * Tasks of active quests that are not completed yet, by the type of action they count.
	 */
	private static Map<ActivityTaskType, List<QuestTask>> activeTasks = new EnumMap<ActivityTaskType, List<QuestTask>>(ActivityTaskType.class);

	@DatabaseField(columnName = "quest_task_id", id = true)
	public String id;

	@DatabaseField(columnName = "quest_id", foreign = true)
	private Quest quest;

	@DatabaseField(columnName = "activity_task_type")
	public String activityTaskType;

	@DatabaseField(columnName = "required_quantity")
	public int requiredQuantity;

	@DatabaseField(columnName = "front_description")
	public String frontDescription;

	@DatabaseField(columnName = "back_description")
	public String backDescription;

	@DatabaseField(columnName = "skip_cost")
	public int skipCost;

	@DatabaseField
	public String icon;

	/**
	 * Not a database column. addQuantity and setQuantityOnStartup both cap it at requiredQuantity.
	 */
	public int currentQuantity;

	/**
	 * Loaded on the first getActivityTask call and reused after that.
	 */
	public ActivityTask<?, ?> activityTask;

	/**
	 * Assigned from outside; while it is null, progress is counted without any UI update.
	 */
	public IQuestTaskUI questTaskUI;

	public QuestTask() {
	}

	public String getId() {
		return id;
	}

	public String getQuestId() {
		return quest == null ? null : quest.id;
	}

	public Quest getQuest() {
		// The foreign field holds little more than the id, so the quest is looked up again to get
		// the cached object that carries its status.
		return quest == null ? null : AssetHelper.getQuest(quest.id);
	}

	public ActivityTaskType getActivityTaskType() {
		// valueOf throws IllegalArgumentException when the column text, trimmed and upper-cased,
		// names no ActivityTaskType.
		return ActivityTaskType.valueOf(Utility.toUpperCase(activityTaskType.trim()));
	}

	/**
	 * The row of the task's table (by its activity task type) that belongs to this task.
	 */
	public ActivityTask<?, ?> getActivityTask() {
		if (activityTask == null) {
			activityTask = AssetHelper.getActivityTask(this);
		}
		return activityTask;
	}

	public boolean isCompleted() {
		// A task whose requiredQuantity is 0 or below is complete from the start and never
		// registers.
		return currentQuantity >= requiredQuantity;
	}

	/**
	 * Gold the player pays to skip the task.
	 */
	public int getSkipCost() {
		return skipCost;
	}

	/**
	 * The task's own icon, or null when it has none.
	 */
	public TextureAssetImage getQuestTaskIcon() {
		if (icon == null || icon.trim().length() == 0) {
			return null;
		}
		// Built fresh on every call, as a 180 by 180 image.
		return new TextureAssetImage(TextureAsset.get("ui/quests/" + icon.trim() + ".png", 0, 0, 180, 180, false));
	}

	/**
	 * Progress the server had saved, added when the quest system starts; nothing is sent back.
	 */
	public void setQuantityOnStartup(int quantity) {
		// Adds to the current progress rather than replacing it. For example, required 10, current
		// 0 and saved 12 gives 10, and the task is then taken out of the index.
		currentQuantity = Math.min(requiredQuantity, currentQuantity + quantity);
		if (isCompleted()) {
			unregister();
		}
	}

	/**
	 * Counts progress: the server is told, the task's UI updated, the quest's icon shows the
	 * progress, and the quest is checked for completion when this task completes.
	 */
	public void addQuantity(int quantity) {
		// Zero or negative amounts are ignored, and a finished task stops counting.
		if (quantity <= 0 || isCompleted()) {
			return;
		}
		// Capped: with required 5 and current 3, adding 4 gives 5.
		currentQuantity = Math.min(requiredQuantity, currentQuantity + quantity);
		if (questTaskUI != null) {
			questTaskUI.updateTaskQuantity(currentQuantity);
		}
		Quest owner = getQuest();
		if (owner != null) {
			owner.getQuestUI().getQuestIconUI().startProgressAnimation();
		}
		// Every counted step is reported, including the one that completes the task.
		ServerApi.takeAction(ServerAction.QUEST_TASK_UPDATE, this, null, true);
		if (isCompleted()) {
			// The task leaves the index before its quest is told, so the quest's completion runs
			// with the task already out.
			unregister();
			if (owner != null) {
				owner.onTaskCompleted();
			}
		}
	}

	void register() {
		if (isCompleted()) {
			return;
		}
		ActivityTaskType type = getActivityTaskType();
		List<QuestTask> tasks = activeTasks.get(type);
		if (tasks == null) {
			tasks = new ArrayList<QuestTask>();
			activeTasks.put(type, tasks);
		}
		// contains compares by id, so registering the same task again adds no duplicate.
		if (!tasks.contains(this)) {
			tasks.add(this);
		}
	}

	void unregister() {
		List<QuestTask> tasks = activeTasks.get(getActivityTaskType());
		if (tasks != null) {
			// Removal also matches by id; a task that is not in the list changes nothing.
			tasks.remove(this);
		}
	}

	public static void clearData() {
		// Empties the index only; task progress and quest state are left as they are.
		activeTasks.clear();
	}

	public static void notifyAction(ActivityTaskType type, Object target, Object detail) {
		notifyAction(type, target, detail, 1);
	}

	/**
	 * Counts an action of the player into every active task of the type that it matches. Game
	 * events also reach guided tasks, which wrap a game event task.
	 */
	public static void notifyAction(ActivityTaskType type, Object target, Object detail, int quantity) {
		notifyTasks(type, target, detail, quantity);
		// A GAME_EVENT action is counted twice: once for game event tasks and once for guided
		// tasks.
		if (type == ActivityTaskType.GAME_EVENT) {
			notifyTasks(ActivityTaskType.GUIDED, target, detail, quantity);
		}
	}

	private static void notifyTasks(ActivityTaskType type, Object target, Object detail, int quantity) {
		List<QuestTask> tasks = activeTasks.get(type);
		if (tasks == null || tasks.isEmpty()) {
			return;
		}
		// A copy, as completing a task removes it from the list.
		for (QuestTask task : new ArrayList<QuestTask>(tasks)) {
			ActivityTask<?, ?> activity = task.getActivityTask();
			// A task without a row in its activity table never counts any action.
			if (activity != null) {
				activity.onAction(target, detail, quantity);
			}
		}
	}

	@Override
	public int hashCode() {
		// Identity is the id alone, which keeps hashCode consistent with equals.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof QuestTask)) {
			return false;
		}
		QuestTask other = (QuestTask) obj;
		return id != null && id.equals(other.id);
	}
}
