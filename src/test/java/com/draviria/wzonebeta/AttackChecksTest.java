/*
 * Walks MULTIPLAYER through its three refusals in the order the game checks them: level, then
 * units, then an enemy to match. Between the steps it clears a rock to level up and trains a
 * rifleman.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AttackChecksTest {

	@Test
	public void multiplayerAnswersLevelTooLowThenNoUnitsThenNoEnemyWhileNoOtherPlayerIsOnTheServer() throws Exception {
		// Empty quests keep a quest popup from coming between the taps.
		System.setProperty("gameserver.newUserQuests", "");
		GameHost.startGameWith("702:0:0:1,1002:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1,1601:5:5:1,1401:-3:-3:1",
				"gold=500,steel=300,fuel=300,supply=0,xp=95");

		// at level 1
		multiplayerIsRefusedWith("User experience not enough");
		// The level check comes first, so the units popup never showed.
		assertNull(GameHost.find("No Units Available"));

		// the rock cleared brings the 5 xp of level 2; the base has no units yet
		DebrisClearTest.clear("rock");
		// The rock's 5 xp take the start's 95 to 100, which is level 2.
		assertTrue(GameHost.until(() -> User.getLevel(Resource.XP) == 2, 1000));
		// The level-up popup is closed only if it shows within the wait.
		if (GameHost.until(() -> GameHost.find("LEVEL UP!") != null, 100)) {
			GameHost.tap("RETURN");
		}
		multiplayerIsRefusedWith("No Units Available");
		// Refused for lack of units, the player never reaches the attack button.
		assertNull(GameHost.find("attack_enemy_button"));

		// with a rifleman trained, the server, which holds no other player, matches the player himself
		TrainingTest.openTraining("barracks");
		GameHost.tap("training_unit_button:rifleman");
		// SPEED UP finishes the rifleman's training at once, so no waiting is needed.
		GameHost.tap("SPEED UP");
		GameHost.tap(GameHost.await("close_button:barracks"));
		assertTrue(GameHost.until(() -> GameHost.describeScreen().contains("rifleman=1"), 300));
		GameHost.tap("MULTIPLAYER");
		GameHost.tap("attack_enemy_button");
		GameHost.awaitShown("No enemy available!!");
		GameHost.tap("RETURN");
		// RETURN brings back the player's own base, the one with a barracks.
		assertTrue(GameHost.until(() -> GameHost.baseShows() && GameHost.placed("barracks") != null && GameHost.find("MULTIPLAYER") != null, 500));
	}

	/** MULTIPLAYER answers with the popup of that title, which the player closes. */
	private static void multiplayerIsRefusedWith(String title) throws Exception {
		GameHost.tap("MULTIPLAYER");
		GameHost.awaitShown(title);
		GameHost.tap("close_button");
		// Waits until the popup is gone, so the next MULTIPLAYER tap does not land on it.
		assertTrue(GameHost.until(() -> GameHost.find(title) == null, 100));
	}
}
