/*
 * Has a player with no quest name their base through the profile popup, after an empty name is
 * first refused, and checks the name reaches the server and the User state. It then sets up player
 * 2002 directly on the server, with a base name, 50 medals and an alliance that player 2002
 * creates. From the leaderboards the test opens that alliance's details, closes them, and visits
 * player 2002's base from the players tab. Calls made through server.handle bypass the game and
 * act as another client's requests.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsAndProfileTest {

	@Test
	public void aPlayerNamesTheBaseAndFromTheLeaderboardsViewsAnAllianceAndVisitsAnotherPlayer() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");

		GameHost.tap("xp_overlay");
		GameHost.awaitShown("Player Profile");
		GameHost.frames(20);
		// Saving while the name field is still empty must bring the error popup instead of a
		// server call.
		GameHost.tap("player_profile_save_button");
		GameHost.awaitShown("Player Name can't be empty");
		GameHost.frames(20);
		// The error popup is closed before typing, so the first field found is the profile's name
		// field.
		GameHost.tap("player_name_incorrect_button");
		GameHost.type(GameHost.fields().get(0), "Kiwi Base");
		GameHost.tap("player_profile_save_button");
		assertTrue(GameHost.until(() -> GameHost.server.handle("/diff?user_id=1001", "").contains("\"baseName\":\"Kiwi Base\""), 300));
		assertEquals("Kiwi Base", User.getBaseName());

		// another player and the alliance he leads, as the server knows them
		GameHost.server.handle("/users/update_basename?user_id=2002&base_name=Rex", "");
		GameHost.server.handle("/resources/set_resources?user_id=2002&medal=50", "");
		GameHost.server.handle("/alliances/create?user_id=2002&name=Rex Army&description=open doors&flag=2&min_medals=0&type=0", "");

		GameHost.tap("leaderboard_button");
		GameHost.awaitShown("Rex");
		GameHost.frames(20);
		GameHost.tap("Top Alliances");
		GameHost.frames(20);
		GameHost.tap("alliance_global_details_button:1");
		GameHost.awaitShown("open doors");
		GameHost.frames(20);
		// The details popup is closed through the close button that belongs to its description
		// label; the wait that follows makes sure it is gone before the tab is tapped.
		GameHost.tap(GameHost.closeButtonOf(GameHost.find("open doors")));
		assertTrue(GameHost.until(() -> GameHost.find("open doors") == null, 100));
		GameHost.tap("Top Players");
		GameHost.frames(20);
		GameHost.tap("visit_enemy_button:2002");
		// Visiting loads player 2002's base as the enemy user.
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> User.isEnemyUser() && GameHost.baseShows(), 500));
		assertEquals("2002", User.getEnemyUserId());
	}
}
