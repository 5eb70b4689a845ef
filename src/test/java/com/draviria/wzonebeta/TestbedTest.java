/*
 * Drives the testbed against a matched enemy base: loads two tanks as the attack units, places a
 * turret on an enemy tile and starts a test attack with everything loaded. The buttons must be
 * used in this order, since "Defense" both starts and ends the placing and "Test all" deploys what
 * LOAD has set.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class TestbedTest {

	@Test
	public void theTestbedLoadsChosenUnitsPlacesADefenseAndTestsAll() throws Exception {
		// 802 is the player's own rifleman, which the loaded tanks replace.
		GameHost.startGameWith("702:0:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1,802:3:4:1",
				"gold=500,steel=300,fuel=300,supply=5,medal=100,xp=150");
		AttackTest.matchAnotherPlayer();

		// "Attack": two tanks instead of the player's rifleman, loaded
		GameHost.tap("Attack");
		GameHost.tap(GameHost.await("combat_unit_select_button:tank"));
		// 25 frames apart, so the second tap counts as another tank and not as a double tap.
		GameHost.frames(25);
		GameHost.tap("combat_unit_select_button:tank");
		assertTrue(GameHost.until(() -> GameHost.find("x2") != null, 50));
		GameHost.tap("LOAD");
		assertTrue(GameHost.until(() -> GameHost.find("TEST ATTACK UNITS") == null, 100));
		// Loading leaves exactly the two tanks as the player's combat units.
		assertEquals(2, User.combatAssets.size());
		assertEquals("tank", User.combatAssets.get(0).getAsset().id);

		// "Defense": a turret placed on a tile of the enemy's base
		GameHost.tap("Defense");
		GameHost.tap(GameHost.await("combat_unit_select_button:turret"));
		assertTrue(GameHost.until(() -> GameHost.find("Tap a base tile to place Turret") != null, 50));
		// Pans first so the tile is on screen, then touches its centre in game-stage coordinates.
		MyTileActor tile = AttackTest.tile(3, 3);
		GameHost.panTo(tile);
		GameHost.touch(KiwiGame.gameStage, tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2)));
		assertTrue(GameHost.until(() -> GameHost.placed("turret") != null, 100));

		// "Defense" again ends the placing; "Test all": the loaded tanks go in and the test attack starts
		GameHost.tap("Defense");
		GameHost.tap("Test all");
		// A deployed tank shows that Test all sent in the loaded units.
		assertTrue(GameHost.until(() -> AttackTest.deployed("tank") != null, 100));
	}
}
