/*
 * Checks that collecting a steel mine fills the steel storage only up to its cap and leaves the
 * rest in the mine. The game's clock is moved forward by Robolectric's shadow clock rather than by
 * waiting.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.draviria.animaltown.actors.ResourceGeneratingActor;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Test
	public void aReadySteelMineIsCollectedIntoTheSteelStorageUpToItsCap() throws Exception {
		// the start's base with a steel mine, and steel 100 short of the storage's cap
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1601:5:5:1,202:-5:0:1");
		// 4900 steel is 100 short of the 5000 cap.
		System.setProperty("gameserver.newUserResources", "gold=500,steel=4900,fuel=300,supply=0");
		// The properties are set before play, so the new player gets this base and steel.
		GameHost.play();
		// three hours make 600 steel in the mine (200 an hour)
		ShadowSystemClock.advanceBy(Duration.ofHours(3));
		// Frames run so the mine takes in the clock's jump before it is read.
		GameHost.frames(20);
		ResourceGeneratingActor mine = (ResourceGeneratingActor) GameHost.placed("steelplant");
		assertEquals(600, mine.getResourceQuantity());
		// a tap on the ready mine collects: the storage takes 100 up to its cap of 5000, and the mine is not emptied
		GameHost.tap(mine);
		// 4900 + 100 reaches the cap of 5000, which the server reports for the player.
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("steel") == 5000, 1000));
		// The HUD shows the count with a thousands separator.
		assertTrue(GameHost.describeScreen().contains("\"5,000\""));
		assertTrue(mine.getResourceQuantity() > 0);
		// it keeps the 500 that found no room
		assertEquals(500, mine.getResourceQuantity());
	}
}
