package com.draviria.wzonebeta;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttackChecksTest {

	@Test
	public void multiplayerAnswersNoUnitsThenNoEnemyWhileNoOtherPlayerIsOnTheServer() throws Exception {
		System.setProperty("gameserver.newUserQuests", "");
		GameHost.startGameWith("702:0:0:1,1002:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1", "gold=500,steel=300,fuel=300,supply=0,xp=150");

		// a base without units
		GameHost.tap("MULTIPLAYER");
		GameHost.awaitShown("No Units Available");
		GameHost.tap("close_button");
		assertTrue(GameHost.until(() -> GameHost.find("No Units Available") == null, 100));
		assertNull(GameHost.find("attack_enemy_button"));

		// with a rifleman trained, the server, which holds no other player, matches the player himself
		TrainingTest.openTraining("barracks");
		GameHost.tap("training_unit_button:rifleman");
		GameHost.tap("SPEED UP");
		GameHost.tap(GameHost.await("close_button:barracks"));
		assertTrue(GameHost.until(() -> GameHost.describeScreen().contains("rifleman=1"), 300));
		GameHost.tap("MULTIPLAYER");
		GameHost.tap("attack_enemy_button");
		GameHost.awaitShown("No enemy available!!");
		GameHost.tap("RETURN");
		assertTrue(GameHost.until(() -> GameHost.baseShows() && GameHost.placed("barracks") != null && GameHost.find("MULTIPLAYER") != null, 500));
	}
}
