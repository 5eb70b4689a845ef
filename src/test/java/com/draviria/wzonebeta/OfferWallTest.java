/*
 * Drags the shop's resource list to reach EARN, then checks the TapjoyConnect instance got the
 * gold currency and the player's id string. It pauses the activity while another thread keeps
 * drawing frames, credits 25 gold on the game's server, lets six minutes pass on the main looper
 * and resumes. The reload that follows must toast the reward and leave 500 + 25 = 525 gold.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Instrumentation;

import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;
import com.tapjoy.TapjoyConnect;

/** The offer wall: EARN in the shop's resources opens it; the credit Tapjoy's server gives comes back in the resources diff. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	@Test
	public void earnInTheShopOpensTheOfferWallAndItsCreditArrives() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		AndroidGame game = GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		GameHost.tap("hud_market_button");
		GameHost.tap("market_category_button:resources");
		// the list scrolls, as a finger drags it, to EARN at its end
		GameHost.drag(GameHost.await("market_resource_item_panel:1"), -300, 0);
		GameHost.tap("tapjoy_buy_button:gold");
		TapjoyConnect wall = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals("[local-gold]", wall.offerWallCurrencyIds.toString());
		// userId joins player 1001 and the place "market" with "|" separators; the last three
		// fields are empty.
		assertEquals("1001|market|||", wall.userId);

		// the player spends a while on the wall; Tapjoy's server credits the game's server
		Instrumentation host = new Instrumentation();
		AtomicBoolean paused = new AtomicBoolean();
		// Frames keep being drawn on another thread while the pause runs on this one; the loop
		// ends once paused is set, and join waits for its last frame.
		Thread gl = new Thread(() -> {
			while (!paused.get()) {
				GameHost.graphics.onDrawFrame(GameHost.GL);
			}
		});
		gl.start();
		host.callActivityOnPause(game);
		paused.set(true);
		gl.join();
		GameHost.server.credit("1001", "tapjoy", "gold", 25);
		// Six minutes of idle main looper time stand for the stay on the wall, long enough to
		// bring the RELOAD popup that is tapped after resume.
		ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
		host.callActivityOnResume(game);
		GameHost.frames(3);
		GameHost.tap("RELOAD");
		assertTrue(GameHost.until(() -> "Congratulations! TAPJOY has rewarded you with 25 gold".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// the game adds the credit once to the gold it loaded
		assertEquals(525, (int) User.getResources().get(DbResource.Resource.GOLD));
	}
}
