/*
 * Starts the game's servers and client with a base and resources set through system properties,
 * then creates an alliance through the UI: first with an empty form to get the blank-field error,
 * then with a name, description and minimum medals. It checks the player's alliance, the steel and
 * fuel it costs and the server's stored copy. Under a German locale it then edits the minimum
 * medals to 1200 and saves once more, checking that the value survives both in the game and on the
 * server.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AllianceCreateTest {

	@Test
	public void aPlayerWithAnAllianceHqCreatesAnAllianceButNotWithAnEmptyName() throws Exception {
		GameHost.startServers();
		// a base with an alliance HQ, and the steel and fuel an alliance costs
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1");
		// Set after the servers start but before startGame, so the new player's base and stock
		// take these values.
		System.setProperty("gameserver.newUserResources", "gold=500,steel=3000,fuel=3000,supply=0");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		tapOnHq("alliance_menu_button");
		GameHost.tap("alliance_not_exist_button");
		GameHost.tap("alliance_create_button");
		GameHost.tap("alliance_save_button");
		// Saving with nothing filled in shows this error, and its button must be tapped to dismiss
		// it before the fields can be typed in.
		GameHost.awaitShown("Alliance Name and Minimum Medal Requirement can not be left blank");
		GameHost.tap("alliance_name_or_medal_count_not_proper_button");
		// The fields are in the order name, description and minimum medals.
		GameHost.type(GameHost.fields().get(0), "Kiwi Corps");
		GameHost.type(GameHost.fields().get(1), "we hold the line");
		GameHost.type(GameHost.fields().get(2), "0");
		GameHost.tap("alliance_save_button");
		GameHost.awaitShown("we hold the line");
		assertEquals("Kiwi Corps", User.getUserAlliance().getName());
		// Creating the alliance takes 1000 steel and 1000 fuel from the 3000 of each.
		assertEquals(2000, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(2000, (int) User.getResourceCount(Resource.FUEL));
		// The server stores the alliance asynchronously, so its list is polled until the name
		// shows up.
		assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/list_alliances?user_id=1001", "").contains("\"name\":\"Kiwi Corps\""), 300));
		String stored = GameHost.server.handle("/alliances/list_alliances?user_id=1001", "");
		assertTrue(stored, stored.contains("\"leaderId\":\"1001\""));

		// on a device whose locale groups digits with a period, the leader raises the minimum to 1200, then saves the
		// alliance again as the edit popup shows it
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// The second pass types an empty string and saves again, and the 1200 must survive
			// that second save.
			for (String medals : new String[] { "1200", "" }) {
				GameHost.tap("alliance_edit_button");
				GameHost.await("alliance_save_button");
				// Gives the edit popup frames to settle before its fields are typed in.
				GameHost.frames(20);
				GameHost.type(GameHost.fields().get(2), medals);
				GameHost.tap("alliance_save_button");
				GameHost.await("alliance_edit_button");
			}
			assertEquals(1200, User.getUserAlliance().getMinMedals());
			assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/list_alliances?user_id=1001", "").contains("\"minMedals\":1200"), 300));
		} finally {
			// Restored in finally so the rest of the run keeps the original default locale.
			Locale.setDefault(device);
		}
	}

	/** Touches the alliance HQ, as a finger would, and in its context menu the button of that name. */
	static void tapOnHq(String button) throws Exception {
		// The alliance HQ may not be placed on the base yet, so this waits for it before tapping.
		GameHost.until(() -> GameHost.placed("alliancehq") != null, 300);
		GameHost.tapOnBase(GameHost.placed("alliancehq"));
		// Gives the context menu frames to appear before its button is tapped.
		GameHost.frames(30);
		GameHost.tap(button);
	}
}
