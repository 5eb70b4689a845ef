/*
 * Keeps the guided steps for the active quests in static collections shared by all instances, each
 * step linked to the quest task it tracks. initialize builds the steps from the loaded quests;
 * then each frame act either drops a step whose quest task is complete or lets it refresh its
 * interface, and screen touches are passed to every step. Edit mode stops the refreshing and the
 * touch handling and hides the visible layers. onExit empties the static state and the layer
 * references so a new instance can set them again.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.combat.GuidedAttackTask;
import com.draviria.animaltown.guidedtask.combat.GuidedDeployTask;
import com.draviria.animaltown.guidedtask.combat.GuidedFactionVisitTask;
import com.draviria.animaltown.ui.common.PopUp;

/**
 * Holds the active guided steps and the layers their arrows go in: the group itself (mainGroup,
 * under the HUD), hudGroup (over the HUD), popupGroup (over popups) and hiddenGroup (never shown).
 * The steps are refreshed every frame, except in edit mode, and dropped once their quest task is
 * complete.
 */
public class GuidedTaskGroup extends BaseGroup {

	/**
	 * Set by the constructor, so they refer to the most recently built instance's layers; they are
	 * null before the first construction and after onExit.
	 */
	public static Group mainGroup;
	public static Group hudGroup;
	public static Group popupGroup;
	public static Group hiddenGroup;

	/**
	 * Static, so the steps outlive any one instance until clearData or onExit; the map lets
	 * refreshTasks find the quest task of each step.
	 */
	private static Array<Task> tasks = new Array<Task>();
	private static ObjectMap<Task, QuestTask> questTasks = new ObjectMap<Task, QuestTask>();
	private boolean editMode = false;

	public GuidedTaskGroup(String name) {
		super(name);
		setTouchable(Touchable.childrenOnly);
		mainGroup = this;
		hudGroup = new BaseGroup(name + "_HUD");
		hudGroup.setTouchable(Touchable.childrenOnly);
		popupGroup = new BaseGroup(name + "_POPUP");
		popupGroup.setTouchable(Touchable.childrenOnly);
		hiddenGroup = new BaseGroup(name + "_HIDDEN");
		// Only this layer is made invisible, so arrows put in it are neither drawn nor hit.
		hiddenGroup.setVisible(false);
	}

	/**
	 * Starts a guided step for every unfinished guided task of the active quests (once the game
	 * data is loaded).
	 */
	public void initialize() {
		// Clearing first lets initialize run again without duplicating steps, and calls clear on
		// each old step.
		clearData();
		for (Quest quest : AssetHelper.getAllQuests()) {
			if (!quest.isActive()) {
				continue;
			}
			for (QuestTask questTask : quest.getQuestTasks()) {
				if (questTask.getActivityTaskType() == ActivityTaskType.GUIDED && !questTask.isCompleted()) {
					// The step gets the amount still missing, e.g. a required quantity of 3 with 1
					// done starts a step with 2.
					Task task = createTask((GuidedTask) questTask.getActivityTask(),
							questTask.requiredQuantity - questTask.currentQuantity, quest.isMission());
					tasks.add(task);
					questTasks.put(task, questTask);
				}
			}
		}
	}

	/**
	 * The step that fits the game event the guided task counts: a visit only shows the faction
	 * base, a task whose extra info names attackers and targets walks through a whole attack, and
	 * any other one points at the deploy tile.
	 */
	private static Task createTask(GuidedTask guidedTask, int quantity, boolean isMission) {
		GameEventTask eventTask = (GameEventTask) guidedTask.getActivityTask();
		// The event is checked before extraInfo, so a visit wins even when extraInfo has three or
		// more parts.
		if (eventTask != null && eventTask.getAction() == GameEvent.VISIT) {
			return new GuidedFactionVisitTask(guidedTask, quantity);
		}
		// More than two colon-separated parts are needed, e.g. "a:b:c" gives an attack while "a:b"
		// gives a deploy step; split drops trailing empty parts, so "a:b:" also counts as two.
		if (guidedTask.extraInfo != null && guidedTask.extraInfo.split(":").length > 2) {
			return new GuidedAttackTask(guidedTask, quantity, isMission);
		}
		return new GuidedDeployTask(guidedTask, quantity);
	}

	/**
	 * True while a step that the player must follow is active.
	 */
	public boolean hasForcedTask() {
		for (int i = 0; i < tasks.size; i++) {
			if (tasks.get(i).isForced()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!editMode) {
			refreshTasks();
		}
	}

	private void refreshTasks() {
		// Walks backwards so removeIndex does not shift the entries still to be visited.
		for (int i = tasks.size - 1; i >= 0; i--) {
			Task task = tasks.get(i);
			QuestTask questTask = questTasks.get(task);
			// A step with no linked quest task is never removed here, only refreshed.
			if (questTask != null && questTask.isCompleted()) {
				tasks.removeIndex(i);
				questTasks.remove(task);
				task.clear();
			} else {
				task.refreshUi();
			}
		}
	}

	public void onActivate(PopUp popUp) {
		// Opening or closing a popup refreshes the steps at once, even in edit mode, without
		// waiting for the next frame.
		refreshTasks();
	}

	public void onDeactivate(PopUp popUp) {
		refreshTasks();
	}

	public void onTouchDown(Stage stage, int pointer, int button) {
		if (!editMode) {
			for (int i = 0; i < tasks.size; i++) {
				tasks.get(i).onTouch();
			}
		}
	}

	public void onEditModeStart() {
		editMode = true;
		// hiddenGroup is always invisible and is left out of this toggle.
		setLayersVisible(false);
	}

	public void onEditModeEnd() {
		editMode = false;
		setLayersVisible(true);
	}

	private void setLayersVisible(boolean visible) {
		setVisible(visible);
		hudGroup.setVisible(visible);
		popupGroup.setVisible(visible);
	}

	public void clearData() {
		// Each step clears itself before the collections are emptied, unlike onExit, which drops
		// the steps without calling clear.
		for (int i = 0; i < tasks.size; i++) {
			tasks.get(i).clear();
		}
		tasks.clear();
		questTasks.clear();
	}

	public static void onExit() {
		tasks.clear();
		questTasks.clear();
		// After this, code using these layers must check them for null until a new group is
		// constructed.
		mainGroup = null;
		hudGroup = null;
		popupGroup = null;
		hiddenGroup = null;
	}
}
