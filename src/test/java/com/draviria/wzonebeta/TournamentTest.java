/*
 * Seeds the server with an alliance, a base name and this player's membership before the game
 * starts, then opens the running tournament's standings and its details. Every seeding call goes
 * to the server before startGame, so the first load already carries the alliance and the
 * tournament.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

	@Test
	public void aMemberOfAnAllianceOpensTheRunningTournament() throws Exception {
		// a player of this device who joined Rex's alliance in an earlier session; a tournament that began an hour ago and runs for a day
		GameHost.startServers();
		System.setProperty("gameserver.tournament", "7:-3600:86400");
		GameHost.server.handle("/alliances/create?user_id=2002&name=Rex Army&description=open doors&flag=2&min_medals=0&type=0", "");
		GameHost.server.handle("/users/update_basename?user_id=2002&base_name=Rex", "");
		// Joins the alliance created above, as id 1.
		GameHost.server.handle("/alliances/join?user_id=1001&alliance_id=1", "");
		GameHost.playerOfThisDevice("1001");
		GameHost.startGame(120000);
		// The tournament the game loaded must be the one the property set.
		assertEquals(7, User.getTournament().id);
		GameHost.tap("alliance_tournament_menu_button");
		GameHost.awaitShown("TOURNAMENT STANDINGS");
		GameHost.awaitShown("Rex Army");
		// A time-remaining line shows that the tournament is still running.
		assertTrue(GameHost.describeScreen(), GameHost.describeScreen().contains(" remaining!\""));
		GameHost.await("attack_enemy_button");
		GameHost.tap("DETAILS");
		// DETAILS must show the base name set above.
		GameHost.awaitShown("Rex");
	}
}
