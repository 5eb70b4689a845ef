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
	public void aPlayerOpensTheRunningTournament() throws Exception {
		// a tournament that began an hour ago and runs for a day
		System.setProperty("gameserver.tournament", "7:-3600:86400");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		assertEquals(7, User.getTournament().id);
		GameHost.tap("alliance_tournament_menu_button");
		GameHost.awaitShown("TOURNAMENT STANDINGS");
		assertTrue(GameHost.describeScreen(), GameHost.describeScreen().contains(" remaining!\""));
		GameHost.await("attack_enemy_button");
	}
}
