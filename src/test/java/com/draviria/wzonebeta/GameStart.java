/*
 * Launches the game through GameHost, then prints whether the player's base came up and what the
 * screen describes; nothing is asserted, so the run passes even when the base never shows.
 */
package com.draviria.wzonebeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric until the player's base shows, and prints what the screen shows.
 * Not a test; run it by name: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		GameHost.startGame(120000);
		System.out.println(GameHost.baseShows() ? "The player's base shows." : "The base did not show.");
		System.out.print(GameHost.describeScreen());
	}
}
