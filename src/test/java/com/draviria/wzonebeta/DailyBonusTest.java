package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

	@Test
	public void aReturningPlayerReportsForDutyAndGetsTheDaysGold() throws Exception {
		// a player of this device, whose last bonus was shown a day and an hour ago, as the earlier session told the server
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startServers();
		// Seconds, not milliseconds: 25 × 3600 = 90000 s before now.
		long dayAgo = System.currentTimeMillis() / 1000 - 25 * 3600;
		GameHost.server.handle("/dailybonuses/update?user_id=1001&last_app_played_time=" + dayAgo + "&last_bonus_showed_time=" + dayAgo
				+ "&mini_game_odds=0", "");
		GameHost.playerOfThisDevice("1001");

		GameHost.startGame(120000);
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.find("REPORT FOR DUTY!") != null, 200));
		assertTrue(GameHost.find("COLLECTED!") != null);
		// Read from the local user while the popup still shows, before PLAY! is tapped.
		assertEquals(505, (int) User.getResourceCount(DbResource.Resource.GOLD));
		GameHost.tap("PLAY!");
		assertTrue(GameHost.until(() -> GameHost.find("REPORT FOR DUTY!") == null, 100));
		boolean stored = GameHost.until(() -> GameHost.server.handle("/diff?user_id=1001", "").contains("\"retentionDayCount\":1"), 500);
		String diff = GameHost.server.handle("/diff?user_id=1001", "");
		assertTrue(diff, stored && diff.contains("{\"resource\":{\"id\":\"gold\"},\"quantity\":505}"));
	}
}
