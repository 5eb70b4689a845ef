/*
 * Starts a new player on the quest of the first guided task and checks three things. The game
 * takes the player straight to the enemy outpost, the visit completes the task and the quest on
 * the server, and, back home, the reward has raised the player's XP to 10.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class GuidedTaskTest {

	@Test
	public void aNewPlayerOnTheFirstGuidedTaskIsTakenToTheEnemyOutpost() throws Exception {
		// a new player with a rifleman, on the quest of the first guided task
		System.setProperty("gameserver.newUserQuests", "001_scout_the_outpost");
		// These properties must be set before startGame, because they decide the quests and assets
		// the server gives the new user.
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,802:3:4:1");
		GameHost.startGame(120000);
		// The player counts as arrived only when the enemy flag is set and a base is on screen,
		// which must happen within the polling limit.
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> User.isEnemyUser() && GameHost.baseShows(), 500));
		assertEquals("faction_mission_1", User.getEnemyUserId());
		GameHost.awaitShown("Enemy Faction");

		// the visit completes the guided task and its quest, whose reward the player has back home
		assertTrue(GameHost.until(() -> GameHost.server.handle("/diff?user_id=1001", "")
				.contains("\"userQuests\":[],\"userQuestTasks\":[{\"questTaskId\":\"001_scout_the_outpost_01\",\"currentCount\":1}]"), 300));
		GameHost.tap("PLAY NOW!");
		GameHost.tap("RETURN HOME");
		assertTrue(GameHost.until(() -> !User.isEnemyUser() && GameHost.placed("rifleman") != null, 500));
		GameHost.frames(50);
		// Fifty frames later the player is still at home, so nothing sends them back to the
		// outpost.
		assertFalse(User.isEnemyUser());
		assertEquals(10, (int) User.getResourceCount(Resource.XP));
	}
}
