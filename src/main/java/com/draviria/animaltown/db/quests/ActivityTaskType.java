/*
 * Links each kind of quest task to the class of its target table. Several kinds share a class:
 * SPEED_UP shares with ASSET_ACTIVITY, and UPGRADE with ASSET_STATE. So the kind passed when
 * notifying, not the table, keeps them apart.
 */
package com.draviria.animaltown.db.quests;

/**
 * What a quest task counts, and the table that holds its target. A task's activity_task_type is
 * the name of one of these.
 */
public enum ActivityTaskType {
	ASSET_ACTIVITY(AssetActivityTask.class),
	SPEED_UP(AssetActivityTask.class),
	CATEGORY_ACTIVITY(CategoryActivityTask.class),
	CATEGORY_STATE(CategoryStateTask.class),
	ASSET_STATE(AssetStateTask.class),
	UPGRADE(AssetStateTask.class),
	RESOURCE_ACTIVITY(ResourceActivityTask.class),
	COLLECTABLE_ACTIVITY(CollectableActivityTask.class),
	LEVEL_UP(LevelUpTask.class),
	GAME_EVENT(GameEventTask.class),
	WIDGET_ACTIVITY(WidgetActivityTask.class),
	ASSET_INSPECT(AssetInspectTask.class),
	GUIDED(GuidedTask.class);

	private final Class<? extends ActivityTask<?, ?>> taskClass;

	ActivityTaskType(Class<? extends ActivityTask<?, ?>> taskClass) {
		this.taskClass = taskClass;
	}

	/**
	 * The class whose table holds the targets of tasks of this kind.
	 */
	public Class<? extends ActivityTask<?, ?>> getTaskClass() {
		return taskClass;
	}
}
