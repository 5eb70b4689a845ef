package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;

/** The cost, max count and cap checks the purchase and the collect rest on, on a base the game has loaded. */
@RunWith(RobolectricTestRunner.class)
public class EconomyRulesTest {

	@Test
	public void costMaxCountAndCapsAreCheckedAsTheCodeDoes() throws Exception {
		// the start's base with the three steel mines the data allows, 100 steel short of the storage's cap, 150 fuel
		System.setProperty("gameserver.newUserQuests", "");
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1601:5:5:1,202:-5:0:1,202:-5:-4:1,202:0:-5:1");
		System.setProperty("gameserver.newUserResources", "gold=500,steel=4900,fuel=150,supply=0");
		GameHost.play();

		// cost: a steel storage (200 fuel) is too dear and lacks fuel, a steel mine (100 fuel) is not
		assertFalse(AssetHelper.getAsset("steelstorage").isPurchasable(1));
		assertEquals(Resource.FUEL, AssetHelper.getAsset("steelstorage").getLackingResource());
		assertTrue(AssetHelper.getAsset("steelplant").isPurchasable(1));

		// the mine's cap: ten hours at 200 an hour fill it to its capacity of 1000 and no further
		ShadowSystemClock.advanceBy(Duration.ofHours(10));
		GameHost.frames(20);
		ResourceGeneratingActor mine = (ResourceGeneratingActor) GameHost.placed("steelplant");
		assertEquals(1000, mine.getResourceQuantity());
		// the storage's cap: a collect from the mine's callout takes only the room left and asks for a bigger storage
		mine.collectResource();
		// Trace: steel is 4900 and the room left is 5000 − 4900 = 100, so of the mine's 1000 only
		// 100 goes in and the server must show 5000.
		assertTrue(GameHost.server.resources("1001") + " " + mine.getResourceQuantity() + " " + GameHost.describeScreen(), GameHost.until(() -> GameHost.server.resources("1001").get("steel") == 5000, 1000));
		assertTrue(GameHost.until(() -> GameHost.find("Upgrade Storage building") != null, 100));
		GameHost.tap("OK");
		GameHost.frames(20);

		// max count: a fourth steel mine from the shop gets the code's popup, and nothing is placed or paid
		Map<String, Integer> resources = GameHost.server.resources("1001");
		int assets = GameHost.server.assets("1001").size();
		GameHost.tap("SHOP");
		GameHost.frames(20);
		GameHost.tap("market_category_button:houses");
		GameHost.frames(20);
		GameHost.tap("market_item_panel:steelplant");
		assertTrue(GameHost.until(() -> GameHost.find("You can have only 3 of these.") != null, 100));
		GameHost.frames(20);
		assertEquals(resources, GameHost.server.resources("1001"));
		assertEquals(assets, GameHost.server.assets("1001").size());
		// The TreeMap prints "steelplant=3, steelstorage=…", so the comma rules out counts such as
		// 30; it is there only because steelstorage sorts after steelplant.
		assertTrue(GameHost.describeScreen(), GameHost.describeScreen().contains("steelplant=3,"));
	}
}
