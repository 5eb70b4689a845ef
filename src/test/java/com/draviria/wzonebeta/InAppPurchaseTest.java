/*
 * Buys gold through StandInStoreClient. An unpaid purchase reaches only the server's failure
 * endpoint and leaves gold at 500. After payFor, the same panel reaches the purchase endpoint and
 * raises gold to 600. A resource pack then spends gold, taking it to 588. Gold is read as text
 * from the first label under the HUD's gold overlay.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.billing.StandInStoreClient;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	/**
	 * The product id payFor marks as paid; the purchase from panel 3 succeeds only after that
	 * call.
	 */
	private static final String GOLD_PILE = "com.draviria.wzonebeta.pile_gold";

	@Test
	public void goldBoughtUnpaidFailsThenPaidArrivesAndAResourcePackCostsGold() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		assertEquals("500", gold());

		buy("market_resource_item_panel:3");
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/plans/failure"), 500));
		assertFalse(GameHost.server.calls().contains("/plans/purchase"));
		assertEquals("500", gold());

		StandInStoreClient.payFor(GOLD_PILE);
		buy("market_resource_item_panel:3");
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/plans/purchase"), 500));
		// 500 gold plus the paid pile gives 600.
		assertTrue(GameHost.until(() -> "600".equals(gold()), 200));

		buy("market_resource_item_panel:1");
		// The pack from panel 1 costs 12 gold: 600 - 12 = 588, and it is checked before the server
		// call.
		assertTrue(GameHost.until(() -> "588".equals(gold()), 200));
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/resources/purchase"), 500));
	}

	/** Buys an item of the shop's resources, as a finger would. */
	private static void buy(String item) throws Exception {
		// The shop is opened only when the item's panel is not already on the stage, so later buys
		// reuse the open shop.
		if (GameHost.find(item) == null) {
			GameHost.tap("hud_market_button");
			GameHost.tap("market_category_button:resources");
		}
		GameHost.tap(item);
	}

	private static String gold() {
		return ((Label) ((Group) GameHost.find("gold_overlay")).getChildren().get(0)).getText().toString();
	}
}
