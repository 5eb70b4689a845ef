/*
 * Clears debris through the crane in two ways. A rock from the base's starting assets is cleared
 * with a tap, REMOVE and CLEAR. A bush that grows after an hour on the device's clock is cleared
 * with a tap on the base. Each clearing waits for the crane's transition, moves the clock past it,
 * and then checks that the actor left the stage and the asset left the server.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.draviria.animaltown.actors.MyPlaceableActor;

@RunWith(RobolectricTestRunner.class)
public class DebrisClearTest {

	@Test
	public void theServersRockAndAGrownBushAreClearedByTheCrane() throws Exception {
		// the start's base with a rock the server hands out
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1601:5:5:1,1401:-3:-3:1");
		GameHost.play();
		clear("rock");
		// 1401 is the state id that the property above adds at -3:-3 beyond startServers' default
		// base, so its absence means the server dropped the rock.
		assertTrue(GameHost.until(() -> GameHost.server.assets("1001").stream().noneMatch(a -> a.get("assetStateId").equals(1401)), 1000));

		// an hour later bushes have grown on the base (auto debris); a tap on one, brought out from under the HUD, sets the crane clearing it
		ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
		assertTrue(GameHost.until(() -> GameHost.placed("bush") != null, 100));
		MyPlaceableActor bush = GameHost.placed("bush");
		// Waiting for the bush's id on the server first makes the final !onServer check prove a
		// removal, not an asset that was never sent.
		assertTrue(GameHost.until(() -> onServer(bush), 1000));
		GameHost.tapOnBase(bush);
		passClearing(bush);
		assertTrue(GameHost.until(() -> !onServer(bush), 1000));
	}

	private static boolean onServer(MyPlaceableActor actor) {
		return GameHost.server.assets("1001").stream().anyMatch(a -> ((Number) a.get("id")).longValue() == actor.userAsset.id);
	}

	/** Taps the debris, REMOVE, CLEAR, and lets the crane clear it. */
	static void clear(String assetId) throws Exception {
		MyPlaceableActor debris = GameHost.placed(assetId);
		assertNotNull(debris);
		GameHost.tap(debris);
		GameHost.frames(30);
		GameHost.tap("remove_button");
		GameHost.frames(20);
		GameHost.tap("CLEAR");
		passClearing(debris);
	}

	/** Once the crane has walked there and started clearing, its 5 s pass on the device's clock and the debris leaves the base. */
	private static void passClearing(MyPlaceableActor debris) throws Exception {
		assertTrue(GameHost.until(debris::isUnderTransition, 500));
		// Six seconds, one more than the crane's five, so the clearing is sure to have ended.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		assertTrue(GameHost.until(() -> debris.getStage() == null, 1000));
	}
}
