/*
 * Quest rows read from the game database also carry the live quest state in fields that are not
 * stored: status, the count of finished prerequisites, the lazily loaded tasks and the quest's UI.
 * AssetHelper's DAO object cache hands back the same object for a quest id, so that state stays on
 * one object. activate puts a quest into the static active map and registers its tasks with
 * QuestTask's action index. QuestTask.addQuantity calls onTaskCompleted, which calls complete once
 * every task is done. complete pays the rewards, reports to the server, then shows the outro or
 * calls activateDependentQuest; that method bumps each dependent's counter and activates it once
 * all its prerequisites are done. Every change to the active set sets redrawPending, and
 * pendingDraw rebuilds the HUD once on a later frame.
 */
package com.draviria.animaltown.db.quests;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.quest.QuestUI;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A quest: a set of tasks, texts for its intro and outro, and rewards. A quest becomes active
 * when every quest it depends on is completed; completing it may activate the quests that depend
 * on it. Ids starting with "mission_" are the missions of the mission popup. Limited-time
 * (special) quests have user start and end times (epoch seconds on the server).
 */
@DatabaseTable(tableName = "quests")
public class Quest extends BaseDaoEnabled<Quest, String> {

	/**
	 * Not final; isMission and getAllMissionList both read it.
	 */
	public static String MISSION_PREFIX = "mission_";

	/**
	 * The values the four orientation columns parse to through toOrientation; a blank or missing
	 * column reads as LEFT.
	 */
	public enum Orientaition {
		LEFT, RIGHT, LEFT_CENTER, RIGHT_CENTER
	}

	/**
	 * Kept only on the object, not in the table; activate sets ACTIVE and complete sets COMPLETED.
	 */
	public enum QuestStatus {
		INACTIVE, ACTIVE, COMPLETED
	}

	/** Active quests in the order they were activated. */
	private static Map<String, Quest> activeQuests = new LinkedHashMap<String, Quest>();
	/** Quests the server listed whose dependencies are not all completed yet. */
	private static Map<String, Quest> initializedQuests = new LinkedHashMap<String, Quest>();
	/**
	 * Several changes within one frame cause a single HUD rebuild, because pendingDraw clears this
	 * flag only after it redraws.
	 */
	private static boolean redrawPending = false;
	/**
	 * Set by the first limited-time quest activated since the last clearData, and never
	 * overwritten before that.
	 */
	private static String firstSpecialQuestId = null;

	@DatabaseField(columnName = "quest_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	@DatabaseField(columnName = "finished_description")
	public String finishedDescription;

	@DatabaseField(columnName = "enemy_description")
	public String enemyDescription;

	@DatabaseField(columnName = "enemy_finished_description")
	public String enemyFinishedDescription;

	@DatabaseField(columnName = "quest_complete_text")
	public String questCompleteText;

	@DatabaseField(columnName = "special_description")
	public String specialDescription;

	@DatabaseField(columnName = "special_fuel_cost")
	public String specialFuelCost;

	@DatabaseField
	public String icon;

	@DatabaseField
	public String announcer;

	@DatabaseField(columnName = "outro_announcer")
	public String outroAnnouncer;

	@DatabaseField(columnName = "enemy_announcer")
	public String enemyAnnouncer;

	@DatabaseField(columnName = "enemy_outro_announcer")
	public String enemyOutroAnnouncer;

	@DatabaseField
	public String orientation;

	@DatabaseField(columnName = "outro_orientation")
	public String outroOrientation;

	@DatabaseField(columnName = "enemy_orientation")
	public String enemyOrientation;

	@DatabaseField(columnName = "enemy_outro_orientation")
	public String enemyOutroOrientation;

	@DatabaseField(columnName = "actual_start_time")
	public long actualStartTime;

	@DatabaseField(columnName = "user_start_time")
	public long userStartTime;

	/**
	 * A positive value is what marks a limited-time quest (see isSpecialQuest).
	 */
	@DatabaseField(columnName = "user_end_time")
	public long userEndTime;

	@DatabaseField(columnName = "delta_end_time")
	public long deltaEndTime;

	/** Set once the player starts a limited-time quest before its start time. */
	public boolean isPreActivated;
	/** Set once the player restores an expired limited-time quest. */
	public boolean isRestored;

	/**
	 * Not a database column, so the status lasts only as long as this object stays in the DAO
	 * cache.
	 */
	private QuestStatus status = QuestStatus.INACTIVE;
	/**
	 * Raised by activateDependentQuest each time a prerequisite completes, or set directly through
	 * setNumberOfDependsOnQuestCompleted.
	 */
	private int numDependsOnQuestCompleted;
	private QuestUI questUI;
	/**
	 * Loaded once and then reused, so the progress held on these task objects is the progress that
	 * counts.
	 */
	private List<QuestTask> questTasks;

	public Quest() {
	}

	public QuestStatus getStatus() {
		return status;
	}

	public int getNumDependsOnQuestCompleted() {
		return numDependsOnQuestCompleted;
	}

	public void setNumberOfDependsOnQuestCompleted(int count) {
		numDependsOnQuestCompleted = count;
	}

	/**
	 * Runs a query on every call; it counts the dependency rows, one per prerequisite.
	 */
	public int getDependsOnQuestCount() {
		return AssetHelper.getQuestDependencies(this).size();
	}

	public boolean isActive() {
		return status == QuestStatus.ACTIVE;
	}

	public boolean isSeen() {
		return QuestUI.isSeenQuest(this);
	}

	public boolean isSpecialQuest() {
		return userEndTime > 0;
	}

	/**
	 * The first limited-time quest activated in this session gets the limited-time intro.
	 */
	public boolean isFirstSpecialQuest() {
		// Before any limited-time quest is activated, firstSpecialQuestId is null and
		// id.equals(null) is false.
		return isSpecialQuest() && id.equals(firstSpecialQuestId);
	}

	public boolean isMission() {
		return id.startsWith(MISSION_PREFIX);
	}

	public boolean hasGuidedTasks() {
		for (QuestTask task : getQuestTasks()) {
			if (task.getActivityTaskType() == ActivityTaskType.GUIDED) {
				return true;
			}
		}
		return false;
	}

	public List<QuestTask> getQuestTasks() {
		if (questTasks == null) {
			// Rows added to the table after this first load are not seen by this quest object.
			questTasks = AssetHelper.getQuestTasks(this);
		}
		return questTasks;
	}

	public List<QuestReward> getRewards() {
		// Not cached; each call queries the reward table again.
		return AssetHelper.getQuestRewards(this);
	}

	public QuestUI getQuestUI() {
		if (questUI == null) {
			// One QuestUI per quest object, created on first use.
			questUI = new QuestUI(this);
		}
		return questUI;
	}

	public void showIntro() {
		getQuestUI().showQuestIntroPopup();
	}

	public TextureAsset getIconAsset() {
		// A missing or blank icon falls back to the id. For example, icon null and id "mission_01"
		// gives "ui/quests/mission_01.png", while icon " farm " gives "ui/quests/farm.png".
		String iconName = (icon == null || icon.trim().length() == 0) ? id : icon.trim();
		return TextureAsset.get("ui/quests/" + iconName + ".png", 0, 0, 80, 80, false);
	}

	/**
	 * The announcer's portrait, shown on the quest icon until the quest is seen.
	 */
	public TextureAsset getAnnouncerIconAsset() {
		return TextureAsset.get(Config.ASSET_FOLDER_CHARACTERS + "/" + getQuestAnnouncer() + "_icon.png", 0, 0, 80, 80, false);
	}

	public String getQuestAnnouncer() {
		return announcer;
	}

	public String getQuestOutroAnnouncer() {
		// Only null falls back to the intro announcer; an empty string is returned as it is.
		return outroAnnouncer != null ? outroAnnouncer : announcer;
	}

	public String getEnemyQuestAnnouncer() {
		return enemyAnnouncer;
	}

	public String getEnemyQuestOutroAnnouncer() {
		return enemyOutroAnnouncer != null ? enemyOutroAnnouncer : enemyAnnouncer;
	}

	public Orientaition getQuestOrientation() {
		return toOrientation(orientation);
	}

	public Orientaition getQuestOutroOrientation() {
		return toOrientation(outroOrientation);
	}

	public Orientaition getEnemyQuestOrientation() {
		return toOrientation(enemyOrientation);
	}

	public Orientaition getEnemyQuestOutroOrientation() {
		return toOrientation(enemyOutroOrientation);
	}

	private static Orientaition toOrientation(String value) {
		if (value == null || value.trim().length() == 0) {
			return Orientaition.LEFT;
		}
		// valueOf throws IllegalArgumentException for text that is not an enum name once
		// upper-cased. For example, " right_center " gives RIGHT_CENTER.
		return Orientaition.valueOf(Utility.toUpperCase(value.trim()));
	}

	/**
	 * "actualStartTime", "userStartTime" or "userEndTime"; 0 for any other key.
	 */
	public long getSpecialTime(String key) {
		// Keys are matched exactly and case-sensitively; a null key also gives 0.
		if ("actualStartTime".equals(key)) {
			return actualStartTime;
		} else if ("userStartTime".equals(key)) {
			return userStartTime;
		} else if ("userEndTime".equals(key)) {
			return userEndTime;
		}
		return 0;
	}

	/**
	 * Seconds an expired quest stays after the player first taps it.
	 */
	public long getDeltaEndTime() {
		return deltaEndTime;
	}

	/**
	 * Makes the quest active and lets its tasks count; notifyServer also reports it.
	 */
	public void activate(boolean notifyServer) {
		// A repeat call does nothing, so tasks are not registered twice and the server is not told
		// twice.
		if (status == QuestStatus.ACTIVE) {
			return;
		}
		status = QuestStatus.ACTIVE;
		// Moving the quest from the waiting map to the active map keeps it in at most one of them.
		initializedQuests.remove(id);
		activeQuests.put(id, this);
		if (isSpecialQuest() && firstSpecialQuestId == null) {
			firstSpecialQuestId = id;
		}
		for (QuestTask task : getQuestTasks()) {
			// Tasks that are already complete are skipped by register, so only unfinished tasks
			// receive player actions.
			task.register();
		}
		redrawPending = true;
		if (notifyServer) {
			// Reports only this quest: the dependents list is empty and no resource changes are
			// sent.
			ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, new ArrayList<Quest>(), null, true);
		}
	}

	/**
	 * Called by a task of this quest when it completes; the quest completes with its last task.
	 */
	void onTaskCompleted() {
		// A task that finishes while the quest is not active, for example after forceComplete,
		// does nothing here.
		if (status != QuestStatus.ACTIVE) {
			return;
		}
		for (QuestTask task : getQuestTasks()) {
			if (!task.isCompleted()) {
				return;
			}
		}
		complete();
	}

	/**
	 * Completes the quest now; skip reports it as skipped, which also completes its tasks.
	 */
	public void forceComplete(boolean skip) {
		if (status != QuestStatus.ACTIVE) {
			return;
		}
		if (skip) {
			// Only a skip sends QUEST_SKIP; with or without it, complete still sends QUEST_UPDATE.
			ServerApi.takeAction(ServerAction.QUEST_SKIP, this, null, true);
		}
		for (QuestTask task : getQuestTasks()) {
			if (!task.isCompleted()) {
				// Fills each unfinished task to its required amount and takes it out of the action
				// index without going through addQuantity, so no per-task server report or task UI
				// update happens.
				task.currentQuantity = task.requiredQuantity;
				task.unregister();
			}
		}
		complete();
	}

	/**
	 * Marks the quest completed, gives its rewards and shows its outro; the outro's last popup
	 * (QuestComplete) then activates the dependent quests.
	 */
	private void complete() {
		// The status changes before rewards are paid, so the ACTIVE guards in onTaskCompleted and
		// forceComplete stop a second completion.
		status = QuestStatus.COMPLETED;
		activeQuests.remove(id);
		redrawPending = true;

		// The same resource map goes first to giveRewards, then with the QUEST_UPDATE report, then
		// to User.updateResourceCount.
		Map<Resource, Integer> resourceRewards = User.getNewResourceDifferenceMap();
		ObjectIntMap<Asset> assetRewards = new ObjectIntMap<Asset>();
		List<GenericReward> rewards = new ArrayList<GenericReward>();
		for (QuestReward questReward : getRewards()) {
			// Each quest reward becomes a GenericReward built from its reward id, quantity and
			// type code.
			rewards.add(new GenericReward(questReward.getReward().id, questReward.quantity, questReward.rewardType));
		}
		GenericReward.giveRewards(rewards, resourceRewards, assetRewards, BIEvents.RewardSource.QUEST);
		ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, new ArrayList<Quest>(), resourceRewards, true);
		User.updateResourceCount(resourceRewards);

		// A non-mission quest in base mode shows its outro, and its dependents wait for it.
		// Missions, and any quest outside base mode, activate their dependents here right away
		// with no outro.
		if (!isMission() && Config.isBaseMode()) {
			getQuestUI().showQuestOutroPopup();
		} else {
			activateDependentQuest();
		}
	}

	/**
	 * Counts this completed quest for every quest that depends on it, activates those whose
	 * dependencies are now all completed, and reports them.
	 */
	public void activateDependentQuest() {
		List<Quest> dependents = new ArrayList<Quest>();
		// One dependency row exists for each quest that lists this one as a prerequisite.
		for (QuestDependency dependency : AssetHelper.getDependentQuests(this)) {
			// The foreign field holds little more than the id, so the quest is looked up again;
			// the lookup returns the cached object whose status and counter are the live ones.
			Quest dependent = AssetHelper.getQuest(dependency.quest.id);
			// Active or completed dependents are neither counted nor reported.
			if (dependent == null || dependent.status != QuestStatus.INACTIVE) {
				continue;
			}
			dependent.numDependsOnQuestCompleted++;
			// Worked example: D depends on A and B. When A completes, the count is 1 of 2, so D
			// waits in initializedQuests. When B completes, the count is 2 of 2, so D activates.
			// If the current location does not support D, it keeps waiting even with every
			// prerequisite done.
			if (dependent.numDependsOnQuestCompleted >= dependent.getDependsOnQuestCount()
					&& Config.CURRENT_LOCATION.isSupported(dependent)) {
				// false here, because the single QUEST_UPDATE below reports all dependents
				// together.
				dependent.activate(false);
			} else {
				addToInitializedQuest(dependent);
			}
			// Both activated and still-waiting dependents go into the report.
			dependents.add(dependent);
		}
		if (!dependents.isEmpty()) {
			ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, dependents, null, true);
		}
	}

	/**
	 * Resets only the static maps and the first limited-time id. Status and counters on quest
	 * objects stay as they are, and QuestTask's action index has its own clearData.
	 */
	public static void clearData() {
		activeQuests.clear();
		initializedQuests.clear();
		firstSpecialQuestId = null;
		redrawPending = true;
	}

	public static void addToInitializedQuest(Quest quest) {
		// Keyed by id, so adding a quest again replaces the entry and keeps its original position
		// in the order.
		initializedQuests.put(quest.id, quest);
	}

	/**
	 * On a first play, when the server listed no quest, the quests without dependencies start.
	 */
	public static void activateInitialQuests() {
		// Runs only on a first play with both maps empty. Every supported quest with no
		// prerequisites activates and reports itself to the server one by one.
		if (activeQuests.isEmpty() && initializedQuests.isEmpty() && KiwiGame.deviceApp.isFirstTimePlay()) {
			for (Quest quest : AssetHelper.getAllQuests()) {
				if (quest.getDependsOnQuestCount() == 0 && Config.CURRENT_LOCATION.isSupported(quest)) {
					quest.activate(true);
				}
			}
		}
		// Set even when nothing was activated, so the HUD is drawn at least once.
		redrawPending = true;
	}

	/**
	 * Called every frame: rebuilds the HUD quest icons after quests were activated or completed.
	 */
	public static void pendingDraw() {
		// Until the UI stage and its quest queue exist, the flag stays set, so changes made
		// earlier are drawn once they appear.
		if (!redrawPending || KiwiGame.uiStage == null || KiwiGame.uiStage.questQueueUI == null) {
			return;
		}
		redrawPending = false;
		// Passes a copy, so the HUD never holds or changes the active map itself.
		KiwiGame.uiStage.questQueueUI.rePopulateQuestHud(new ArrayList<Quest>(activeQuests.values()));
	}

	/**
	 * The missions, ordered by id ("mission_01", "mission_02", ...).
	 */
	public static List<Quest> getAllMissionList() {
		return AssetHelper.getQuestsWithPrefix(MISSION_PREFIX);
	}

	@Override
	public int hashCode() {
		// Identity is the id alone, which keeps hashCode consistent with equals; a null id hashes
		// to 0.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Quest)) {
			return false;
		}
		Quest other = (Quest) obj;
		// A quest with a null id equals only itself.
		return id != null && id.equals(other.id);
	}
}
