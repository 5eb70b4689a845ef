/*
 * Seeds an ended tournament, its reward and an alliance founded by this player, then checks that
 * the start shows the win popup and that collecting credits the gold locally and clears the reward
 * on the server. The server properties are set before the game starts, so the popup comes at
 * launch.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class TournamentWinTest {

	@Test
	public void aMemberOfAnAllianceGetsTheWinPopupOfTheEndedTournamentAndCollects() throws Exception {
		// a player of this device who, in an earlier session, founded an alliance that then played a tournament, ended a minute ago
		GameHost.startServers();
		System.setProperty("gameserver.tournament", "7:-90000:-60");
		System.setProperty("gameserver.tournamentReward", "gold:100");
		GameHost.server.handle("/alliances/create?user_id=1001&name=Kiwi Corps&description=we hold&flag=3&min_medals=0&type=0", "");
		GameHost.playerOfThisDevice("1001");

		GameHost.startGame(120000);
		GameHost.awaitShown("TOURNAMENT SPOILS!");
		GameHost.awaitShown("KIWI CORPS");
		// the data's alliance reward of tournament 7 for the first of the Bronze league
		GameHost.awaitShown("250");
		GameHost.tap("collect_item");
		// The gold expected after the collect includes the 100 gold of tournamentReward.
		assertEquals(600, (int) User.getResourceCount(Resource.GOLD));
		// The server holds an empty reward list once the collect has synced.
		assertTrue(GameHost.until(() -> GameHost.server.handle("/diff?user_id=1001", "").contains("\"tournamentRewardDetails\":[]"), 300));
	}
}
