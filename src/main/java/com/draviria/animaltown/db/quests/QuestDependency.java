/*
 * Each row links a quest to one quest it waits for, so a quest with three prerequisites has three
 * rows. AssetHelper reads the rows in both directions: getQuestDependencies by quest and
 * getDependentQuests by prerequisite.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * quest becomes active once every quest it depends on is completed.
 */
@DatabaseTable(tableName = "quest_dependencies")
public class QuestDependency extends BaseDaoEnabled<QuestDependency, Integer> {

	public static String QUEST_COLUMN = "quest_id";
	public static String DEPENDS_ON_QUEST_COLUMN = "depends_on_quest_id";

	@DatabaseField(columnName = "quest_dependency_id", id = true)
	public int id;

	/**
	 * A foreign field that is not refreshed, so code that needs the quest's state looks it up
	 * again by id, as activateDependentQuest does.
	 */
	@DatabaseField(columnName = "quest_id", foreign = true)
	public Quest quest;

	@DatabaseField(columnName = "depends_on_quest_id", foreign = true)
	public Quest dependsOnQuest;

	public QuestDependency() {
	}
}
