/*
 * Buys a shield from the shop's featured category and checks the gold paid, the shield shown on
 * the UI stage, the protected status held by the server and the time left shown after a new
 * session. The server is read through its diff call, so the checks wait until the purchase has
 * synced.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class ShieldTest {

	@Test
	public void aPlayerBuysAShieldThatThenShows() throws Exception {
		GameHost.startGameWith("102:6:6:1,402:10:3:1,502:0:5:1", "gold=500,steel=300,fuel=300,supply=0,xp=150");
		// Gold before the purchase, so the 10-gold price is checked as a difference.
		int gold = User.getResourceCount(Resource.GOLD);
		GameHost.tap("SHOP");
		GameHost.await("market_category_button:featureds");
		// the shop slides in; a touch lands once it stands
		GameHost.frames(20);
		GameHost.tap("market_category_button:featureds");
		GameHost.await("market_resource_item_panel:141");
		GameHost.frames(20);
		// the shield shows its picture
		TextureAssetImage picture = (TextureAssetImage) GameHost.first(GameHost.find("market_resource_item_panel:141"), a -> a instanceof TextureAssetImage);
		// Waits until the item's picture is its own asset before buying.
		assertTrue(GameHost.until(() -> picture.isActualAsset(), 100));
		GameHost.tap("market_resource_item_panel:141");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.find("Protection ON") != null, 100));
		assertEquals(gold - 10, (int) User.getResourceCount(Resource.GOLD));
		GameHost.tap("OK");
		// The shield must be both visible and attached to a stage.
		assertTrue(GameHost.until(() -> KiwiGame.uiStage.protectionShield.isVisible() && KiwiGame.uiStage.protectionShield.getStage() != null, 100));
		// the server holds the player under protection (status 3)
		assertTrue(GameHost.until(() -> GameHost.server.handle("/diff?user_id=" + User.getUserId(), "").contains("\"userStatus\":3"), 300));

		// a new session shows the day of protection that the server holds
		GameHost.startAgain();
		// A day of protection, less the time the test has run, reads as 23 hours and some minutes.
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("\"SHIELD ACTIVE 23:"), 100));
	}
}
