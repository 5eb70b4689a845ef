/*
 * Buys two buildings through SHOP and BUILDINGS, lets each finish building on the device's clock
 * and checks that the server stores the fuel paid and each building's finished state. A third buy
 * with no fuel left must only show the popup and change nothing on the server. buy goes through
 * openBuildings, which also checks that the featured icon has loaded. The helpers read the
 * server's resources and the newest asset's state for player 1001.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.actors.TextureAssetImage;

@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {

	@Test
	public void twoBuildingsBoughtFromTheShopAreConfirmedBuiltAndPaidForAndOneTooDearIsRefused() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.play();

		buy("steelplant");
		// Waits for the server first, then checks that the HUD shows the same 200.
		assertTrue(GameHost.until(() -> fuelOnServer() == 200, 1000));
		assertTrue(GameHost.describeScreen(), GameHost.describeScreen().contains("\"200\""));
		// the crane builds it: its 10 s pass on the device's clock
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		GameHost.frames(20);
		assertTrue(GameHost.until(() -> lastStateOnServer() == 202, 1000));

		buy("steelstorage");
		// The storage takes the last 200 fuel, leaving none for a third building.
		assertTrue(GameHost.until(() -> fuelOnServer() == 0, 1000));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		GameHost.frames(20);
		assertTrue(GameHost.until(() -> lastStateOnServer() == 402, 1000));

		// a third buy, with no fuel left, gets the code's popup that offers gold for it, and nothing changes
		Map<String, Integer> resources = GameHost.server.resources("1001");
		openBuildings();
		GameHost.tap("market_item_panel:steelplant");
		assertTrue(GameHost.until(() -> GameHost.find("NOT ENOUGH RESOURCE") != null, 100));
		GameHost.frames(20);
		assertEquals(resources, GameHost.server.resources("1001"));
		// Six assets, the two bought ones included; the refusal added none.
		assertEquals(6, GameHost.server.assets("1001").size());
		// steelstorage=2 counts the start's storage and the bought one.
		assertTrue(GameHost.describeScreen().contains("steelplant=1, steelstorage=2}"));
	}

	private static void openBuildings() throws Exception {
		GameHost.tap("SHOP");
		GameHost.frames(20);
		// each category shows its icon, FEATURED's too
		Actor featured = GameHost.first(GameHost.find("market_category_button:featureds"), a -> a instanceof TextureAssetImage);
		// Checked at once, not waited for, once the shop has had its 20 frames.
		assertTrue(((TextureAssetImage) featured).isActualAsset());
		GameHost.tap("market_category_button:houses");
		GameHost.frames(20);
	}

	/** Buys the asset from SHOP, BUILDINGS, lets the camera pan onto it and confirms it where it shows. */
	private static void buy(String assetId) throws Exception {
		openBuildings();
		GameHost.tap("market_item_panel:" + assetId);
		// 60 frames let the camera pan onto the new building before its confirm button is tapped.
		GameHost.frames(60);
		GameHost.tap("edit_confirm_button");
		GameHost.frames(10);
	}

	private static int fuelOnServer() {
		return GameHost.server.resources("1001").get("fuel");
	}

	/** The state the server stored for the asset bought last. */
	private static int lastStateOnServer() {
		List<Map<String, Object>> assets = GameHost.server.assets("1001");
		// Takes the last entry, which is the newest asset only while the server keeps its assets
		// in the order they were added.
		return (Integer) assets.get(assets.size() - 1).get("assetStateId");
	}
}
