/*
 * Seeds an open alliance with the player as a member and another member's open unit request, then
 * sends one rifleman through the chat's Send Troops screen. The outcome is read back from the
 * server's shared requests for the asking member.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllianceSendUnitsTest {

	@Test
	public void aPlayerSendsARiflemanToAMemberWhoAskedForUnits() throws Exception {
		// a player of this device with a rifleman, in Rex's alliance; Rex asked the alliance for units
		GameHost.startServers();
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,802:3:4:1");
		GameHost.server.handle("/alliances/create?user_id=2002&name=Rex Army&description=open doors&flag=2&min_medals=0&type=0", "");
		// An open alliance lets the player join with a direct call, without a request.
		GameHost.server.handle("/alliances/join?user_id=1001&alliance_id=1", "");
		// Asks for 5 supply of riflemen only, which is the "0/5" the chat shows before anything is
		// sent.
		GameHost.server.handle("/unitrequests/create?user_id=2002&requested_supply_count=5&valid_units=rifleman", "");
		GameHost.playerOfThisDevice("1001");

		GameHost.startGame(120000);
		GameHost.tap("chat_button");
		GameHost.frames(20);
		GameHost.tap("alliance_view_message");
		GameHost.awaitShown("0/5");
		GameHost.frames(20);
		GameHost.tap("Send Troops");
		GameHost.awaitShown("Supply count: 0/5");
		GameHost.frames(20);
		GameHost.tap("troop_selection_button");
		GameHost.frames(20);
		GameHost.tap("SEND");
		assertTrue(GameHost.until(() -> GameHost.server.handle("/unitrequests/get_shared_requests?user_id=2002", "")
				.contains("\"sharedSupplyCount\":1,\"acceptedSupplyCount\":0,"), 500));
		assertTrue(GameHost.server.handle("/unitrequests/get_shared_requests?user_id=2002", "").contains("\"assetId\":\"rifleman\",\"count\":1"));
		// The rifleman sent is no longer on the player's base.
		assertNull(GameHost.placed("rifleman"));
	}
}
