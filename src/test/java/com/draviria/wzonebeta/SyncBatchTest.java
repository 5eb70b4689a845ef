/*
 * Makes two resource purchases one after the other and checks, from the server's call log, that
 * both arrived in the same /batch/process.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncBatchTest {

	@Test
	public void twoPurchasesMadeCloseTogetherReachTheServerInOneBatch() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		for (String pack : new String[] { "market_resource_item_panel:1", "market_resource_item_panel:2" }) {
			GameHost.tap("hud_market_button");
			GameHost.tap("market_category_button:resources");
			GameHost.tap(pack);
		}
		// This wait's result is not checked here; the assertion below makes the same demand.
		GameHost.until(() -> Collections.frequency(GameHost.server.calls(), "/resources/purchase") == 2, 500);
		// a batch's calls follow the /batch/process that carried them
		List<String> calls = GameHost.server.calls();
		// lastIndexOf finds the final batch; both purchases must follow it, so they came in that
		// one batch and not in two.
		int batch = calls.lastIndexOf("/batch/process");
		assertTrue(calls.toString(), batch >= 0 && Collections.frequency(calls.subList(batch, calls.size()), "/resources/purchase") == 2);
	}
}
