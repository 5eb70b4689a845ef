package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	@Test
	public void aNewPlayerSeesTheFirstQuestCompletesItsTaskAndGetsItsRewards() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		GameHost.tap("quest_icon");
		GameHost.awaitShown("Commander, our base needs steel.");
		GameHost.tap("quest_intro_next_button");
		GameHost.awaitShown("Build a Steel Mine.");
		GameHost.tap("quest_intro_next_button");
		GameHost.awaitShown("Build a Steel Mine");
		GameHost.awaitShown("0/1");

		// the steel mine is finished: the call the building makes when it reaches its built state
		AssetStateTask.notifyAction(AssetHelper.getAssetState(202), 1);
		GameHost.awaitShown("1/1");
		GameHost.tap(((Group) GameHost.find("quest_tasks_popup")).findActor("close_button"));
		GameHost.awaitShown("Well done, steel is flowing!");
		GameHost.tap("quest_intro_next_button");
		GameHost.awaitShown("QUEST COMPLETE!");
		GameHost.awaitShown("The Steel Mine is running.");
		assertEquals(510, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(20, (int) User.getResourceCount(Resource.XP));
		GameHost.tap("CLOSE");
		boolean stored = GameHost.until(() -> {
			String quests = GameHost.server.handle("/diff?user_id=1001", "");
			return quests.contains("\"userQuests\":[{\"questId\":\"mission_01\",\"dependsonCompletedCount\":1}]");
		}, 300);
		assertTrue(GameHost.server.handle("/diff?user_id=1001", ""), stored);
		assertFalse(GameHost.describeScreen().contains("QUEST COMPLETE!"));

		// the first mission's icon opens its intro, then the missions' popup with its three tasks
		GameHost.tap("quest_icon");
		GameHost.awaitShown("Train your army and strike the enemy.");
		GameHost.tap("quest_intro_next_button");
		GameHost.awaitShown("Mission 1: First Strike");
		for (String text : new String[] { "BUILD", "BARRACKS", "TRAIN", "3 RIFLEMEN", "ATTACK", "THE ENEMY BASE", "0/3" }) {
			GameHost.awaitShown(text);
		}
		GameHost.tap(GameHost.closeButtonOf(GameHost.find("0/3")));
		// a rifleman is trained: the call the unit makes when its training ends; the mission's icon shows its progress
		// and now opens its tasks, no intro first
		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, AssetHelper.getAsset("rifleman"), AssetHelper.getActivity("train"));
		GameHost.tap("quest_icon");
		GameHost.awaitShown("1/3");
		assertNull(GameHost.find("Train your army and strike the enemy."));

		// the player skips the mission for gold: no quest is left, and leaving edit mode brings back no icon
		Group missions = (Group) GameHost.find("mission_popup");
		Actor goldButton = missions.findActor("gold_button");
		GameHost.tap(goldButton);
		// the skip costs its tasks' 20 gold, once: the mission then shows as done, and a second tap where its gold button
		// was charges nothing more
		GameHost.frames(10);
		GameHost.touch(goldButton.getStage(), GameHost.centre(goldButton));
		assertEquals(490, (int) User.getResourceCount(Resource.GOLD));
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("gold") == 490, 300));
		GameHost.tap(missions.findActor("close_button"));
		assertTrue(GameHost.until(() -> GameHost.find("Mission 1: First Strike") == null && GameHost.find("quest_icon") == null, 100));
		GameHost.tapOnBase(GameHost.placed("steelstorage"));
		GameHost.await("context_edit_button");
		// the context menu slides in; a touch lands once it stands
		GameHost.frames(20);
		GameHost.tap("context_edit_button");
		// so does the edit mode's HUD
		GameHost.frames(30);
		GameHost.tap("edit_done_button");
		GameHost.frames(10);
		assertNull(GameHost.describeScreen(), GameHost.find("quest_icon"));
	}
}
