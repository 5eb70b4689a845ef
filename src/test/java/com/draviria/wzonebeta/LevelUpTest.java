/*
 * Starts a player at 90 XP and finishes the first quest with the call a built steel mine makes.
 * The quest's reward must lift XP to 110 and the level from 1 to 2, show the LEVEL UP popup, and,
 * once the popup is closed, reach the server.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

	@Test
	public void aPlayerNearLevelTwoGainsTheQuestsXpAndLevelsUp() throws Exception {
		GameHost.startServers();
		// 90 XP plus the first quest's 20 gives the 110 asserted below.
		System.setProperty("gameserver.newUserResources", "gold=500,steel=300,fuel=300,supply=0,xp=90");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		assertEquals(1, User.getLevel(Resource.XP));

		// the steel mine of the first quest is finished: the call the building makes when it reaches its built state
		AssetStateTask.notifyAction(AssetHelper.getAssetState(202), 1);
		GameHost.awaitShown("LEVEL UP!");
		assertEquals(110, (int) User.getResourceCount(Resource.XP));
		assertEquals(2, User.getLevel(Resource.XP));
		GameHost.tap("RETURN");
		// Only after RETURN is the server's diff polled for the new level.
		assertTrue(GameHost.until(() -> GameHost.server.handle("/diff?user_id=1001", "").contains("\"userLevel\":2"), 300));
	}
}
