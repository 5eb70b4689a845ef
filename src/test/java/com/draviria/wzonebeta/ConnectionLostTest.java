/*
 * Cuts the network and stops the server, then makes a purchase whose server call fails and raises
 * the connection-lost popup. It then checks that RETRY can be pressed again after its tries fail.
 * A new server and a restored network, announced by the connectivity broadcast, must then close
 * the popup.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.animaltown.ui.common.UiText;

import gameserver.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLostTest {

	/**
	 * Read from UiText, so the test finds the game's own texts.
	 */
	private static final String LOST = UiText.POPUP_CONNECTION_LOST_TITLE.getText(), RETRY = UiText.RETRY.getText();

	@Test
	public void retryCanBePressedAgainAfterItFailsAndTheNetworksReturnResumesTheSync() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		ConnectivityManager connectivity = (ConnectivityManager) GameHost.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept, so the same network can be restored at the end.
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		networkGoes(connectivity);
		Actor retry = GameHost.await(RETRY);
		GameHost.tap(retry);
		// Tapping disables RETRY while its tries run.
		assertEquals(Touchable.disabled, retry.getTouchable());
		// the retry's tries, Config.RETRY_INTERVAL apart, fail in turn
		assertTrue(GameHost.until(() -> retry.getTouchable() == Touchable.enabled, 1500));
		GameHost.await(RETRY);
		// stop() ended the old server, so a new one starts on the default port, and
		// GameHost.server is reassigned to it.
		GameHost.server = GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The broadcast tells the game the network has returned, which resumes the sync without a
		// tap.
		GameHost.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(GameHost.until(() -> GameHost.find(LOST) == null, 500));
	}

	/** The network goes, and the game's next call to the server, for a pack of steel bought with gold, finds the connection lost. */
	private static void networkGoes(ConnectivityManager connectivity) throws Exception {
		// The server stops before the network goes, so any call that gets through still fails.
		GameHost.server.stop();
		// The active network becomes a disconnected Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		GameHost.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		GameHost.tap("hud_market_button");
		GameHost.tap("market_category_button:resources");
		GameHost.tap("market_resource_item_panel:1");
		assertTrue(GameHost.until(() -> GameHost.find(LOST) != null, 1500));
	}
}
