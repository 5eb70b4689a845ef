/*
 * Starts the game for a new player and reads the screen description to check the starting base,
 * the active HUD with its shop button, the gold count and the welcome popup's PLAY NOW! button.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameStartTest {

	@Test
	public void theStartShowsTheNewPlayersBaseWithItsHudAndTheWelcomePopup() throws Exception {
		GameHost.startGame(120000);
		assertTrue(GameHost.baseShows());
		// The new player is user 1001, the id the other tests in this package rely on.
		assertEquals("1001", User.getUserId());
		String screen = GameHost.describeScreen();
		// The starting base holds one each of these four buildings.
		assertTrue(screen, screen.contains("base: {commandcenter=1, crane=1, fuelstorage=1, steelstorage=1}"));
		assertTrue(screen, screen.contains("ActiveUserModeHud"));
		assertTrue(screen, screen.contains("hud_market_button [SHOP]"));
		assertTrue(screen, screen.contains("\"500\""));
		assertTrue(screen, screen.contains("[PLAY NOW!]"));
	}
}
