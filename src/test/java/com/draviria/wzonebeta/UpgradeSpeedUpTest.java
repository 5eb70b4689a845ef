/*
 * Upgrades the start's steel storage, then speeds the upgrade up with no gold, so the speed-up
 * first sells gold through the store client. Each step is checked on the server: the fuel paid,
 * the storage's upgrade state, the gold bought through /plans/purchase and the one gold spent.
 * storageOnServer reads the storage by its place in the server's asset list.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.billing.StandInStoreClient;

@RunWith(RobolectricTestRunner.class)
public class UpgradeSpeedUpTest {

	@Test
	public void theSteelStorageIsUpgradedAndTheUpgradeIsSpedUpWithGoldBoughtWhenNoneIsLeft() throws Exception {
		// Zero gold sends the speed-up down the path that sells gold first.
		System.setProperty("gameserver.newUserResources", "gold=0,steel=300,fuel=300,supply=0");
		GameHost.play();

		GameHost.tap(GameHost.find("steelstorage_1"));
		GameHost.frames(30);
		GameHost.tap("context_upgrade_button");
		GameHost.tap("START");
		// the upgrade's 100 fuel is paid and the storage goes into its upgrade state (403), a minute long
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("fuel") == 200 && storageOnServer().get("assetStateId").equals(403), 1000));
		assertTrue(GameHost.describeScreen().contains("\"200\""));

		// with no gold, the speed-up offers gold; its pile is bought through the store, as the shop's is
		GameHost.tap(GameHost.find("steelstorage_1"));
		GameHost.frames(30);
		GameHost.tap("context_speed_up_button");
		GameHost.awaitShown("NOT ENOUGH GOLD");
		// the popup bounces in; a touch lands once it stands
		GameHost.frames(20);
		// Has the store client pay for this product before the price button is tapped.
		StandInStoreClient.payFor("com.draviria.wzonebeta.pile_gold");
		GameHost.tap("$0.99");
		// The pile adds 100 gold to the player's 0.
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/plans/purchase") && GameHost.server.resources("1001").get("gold") == 100, 1000));

		GameHost.tap(GameHost.find("steelstorage_1"));
		GameHost.frames(30);
		GameHost.tap("context_speed_up_button");
		// a gold pays for the minute left, and the storage is at level 2, back in its last state
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("gold") == 99 && storageOnServer().get("assetStateId").equals(402)
				&& storageOnServer().get("level").equals(2), 1000));
		assertTrue(GameHost.describeScreen().contains("\"99\""));
	}

	/** The steel storage of the start's base, as the server stored it. */
	private static Map<String, Object> storageOnServer() {
		// Index 1 is the storage only while the server keeps the start's assets in their order.
		return GameHost.server.assets("1001").get(1);
	}
}
