/*
 * Checks that a building damaged in another player's attack repairs itself on this device over a
 * time set by its missing health, and that the server then drops the stored damage. The server is
 * seeded through its own calls before the game starts, so the first load already sees the damaged
 * storage. The device's clock is then moved past the repair time. props reads the storage's stored
 * properties back from the server for the last step.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Context;

import com.draviria.animaltown.actors.MyPlaceableActor;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	@Test
	public void aStorageDamagedInAnAttackIsRepairedOverItsTime() throws Exception {
		// a player of this device whose steel storage (600 health) another player's attack left at 300, as the attacker's
		// client told the server
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startServers();
		GameHost.server.handle("/diff?user_id=1001", "");
		GameHost.server.handle("/assetproperties/update?user_id=1002&user_asset_id=1001000002&asset_property_name[]=health"
				+ "&asset_property_value[]=300&shard_id=0", "");
		Context app = RuntimeEnvironment.getApplication();
		// Stores 1001 as this device's player id, so the game signs in as the owner of asset
		// 1001000002 and not as a new player.
		app.getSharedPreferences(app.getPackageName() + ".app_data", Context.MODE_PRIVATE).edit().putString("kiwi_user_id_007", "1001").commit();
		GameHost.startGame(120000);

		// the storage starts its repair: 300 health at 0.1 s each
		MyPlaceableActor storage = GameHost.placed("steelstorage");
		assertTrue(GameHost.until(() -> storage.isUnderRepair(), 100));
		// 300 missing health at 0.1 s each gives 30 s.
		assertEquals(30, storage.getTotalRepairTime());
		// when its time has passed it stands at full health, and the server is told
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		assertTrue(GameHost.until(() -> !storage.isUnderRepair(), 100));
		assertEquals(600, storage.getHealth(), 0);
		// An empty health property on the server marks the damage as cleared.
		assertTrue(GameHost.until(() -> "".equals(props().get("health")), 500));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> props() {
		for (Map<String, Object> asset : GameHost.server.assets("1001")) {
			// The server's ids come back as Long, so the literal needs its L for equals to match.
			if (asset.get("id").equals(1001000002L)) {
				return (Map<String, Object>) asset.get("props");
			}
		}
		// A missing asset gives null, which props().get cannot read.
		return null;
	}
}
