/*
 * Seeds the server with a closed alliance and an approved request by user 1001, then starts the
 * game as that user to join from the request's status screen. Everything on the server is set
 * before playerOfThisDevice and startGame, so the session loads it at its start.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AllianceRequestApprovalTest {

	@Test
	public void aPlayerWhoseRequestToAClosedAllianceWasApprovedJoinsIt() throws Exception {
		// a player of this device with an alliance HQ, who asked in an earlier session to join Rex's closed alliance; Rex approved
		GameHost.startServers();
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1");
		// The only alliance here, so it gets id 1.
		GameHost.server.handle("/alliances/create?user_id=2003&name=Rex Guard&description=by request&flag=4&min_medals=0&type=1", "");
		// The player's own request, with status 0, to alliance 1.
		GameHost.server.handle("/alliances/update_request?user_id=1001&status=0&alliance_id=1", "");
		// The owner approves it with status 1, naming member 1001.
		GameHost.server.handle("/alliances/update_request?user_id=2003&status=1&alliance_id=1&member_id=1001", "");
		GameHost.playerOfThisDevice("1001");

		GameHost.startGame(120000);
		AllianceCreateTest.tapOnHq("alliance_menu_button");
		// Only the alliance's CLOSE status is awaited here, because the player is not a member
		// yet.
		GameHost.awaitShown("Status: CLOSE");
		GameHost.frames(20);
		GameHost.tap("alliance_request_status_button");
		GameHost.awaitShown("APPROVED");
		GameHost.frames(20);
		GameHost.tap("Join");
		// The count of two, the owner plus the player, shows the join reached the server; the
		// player's alliance is then checked locally.
		assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/alliance_info?user_id=1001&alliance_id=1", "").contains("\"userCount\":2"), 300));
		GameHost.awaitShown("by request");
		assertEquals("Rex Guard", User.getUserAlliance().getName());
	}
}
