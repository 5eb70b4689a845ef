package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;

@RunWith(RobolectricTestRunner.class)
public class AllianceJoinTest {

	@Test
	public void aPlayerSearchesAsksToJoinAClosedAllianceAndJoinsAnOpenOne() throws Exception {
		GameHost.startServers();
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1");
		System.setProperty("gameserver.newUserResources", "gold=500,steel=300,fuel=300,supply=0,medal=20");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		// two alliances of other players, as the server knows them: an open one and a closed one
		GameHost.server.handle("/alliances/create?user_id=2002&name=Rex Army&description=open doors&flag=2&min_medals=0&type=0", "");
		GameHost.server.handle("/alliances/create?user_id=2003&name=Rex Guard&description=by request&flag=4&min_medals=0&type=1", "");
		GameHost.server.handle("/resources/set_resources?user_id=2002&medal=50", "");
		// and a third that no "rex" search finds, which leads the leaderboard until the player joins Rex Army
		GameHost.server.handle("/alliances/create?user_id=2004&name=Wolf Pack&description=howl&flag=3&min_medals=0&type=0", "");
		GameHost.server.handle("/resources/set_resources?user_id=2004&medal=60", "");

		// the player looks at the alliances' leaderboard first: Wolf Pack (60 medals), Rex Army (50), Rex Guard (20)
		GameHost.tap("leaderboard_button");
		GameHost.awaitShown("Top Alliances");
		GameHost.frames(20);
		GameHost.tap("Top Alliances");
		GameHost.awaitShown("Rex Guard");
		GameHost.tap(GameHost.closeButtonOf(GameHost.find("Top Alliances")));
		assertTrue(GameHost.until(() -> GameHost.find("Top Alliances") == null, 100));

		AllianceCreateTest.tapOnHq("alliance_menu_button");
		GameHost.awaitShown("ALLIANCE HEADQUARTERS");
		GameHost.type(GameHost.fields().get(0), "rex");
		GameHost.tap("alliance_search_button");
		GameHost.awaitShown("2 results found for \"rex\"");
		GameHost.frames(20);
		GameHost.tap("alliance_list_row:2");
		GameHost.awaitShown("by request");
		GameHost.frames(20);
		GameHost.tap("alliance_join_closed_button");
		assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/request_logs?user_id=1001", "").contains("\"allianceId\":2,\"allianceName\":\"Rex Guard\",\"allianceFlag\":\"4\",\"status\":0"), 300));
		GameHost.awaitShown("PENDING");
		// Rex approves while the game runs, and the server pushes the approval (social notification 4)
		GameHost.server.handle("/alliances/update_request?user_id=2003&status=1&alliance_id=2&member_id=1001", "");
		GcmTest.gcm(GcmTest.push("Rex Guard approved your request").putExtra("ID", "4"));
		GameHost.awaitShown("Rex Guard approved your request");
		GameHost.frames(20);
		GameHost.tap("social_notification_button");
		GameHost.frames(20);
		GameHost.tap("back_button");
		GameHost.awaitShown("ALLIANCE HEADQUARTERS");
		GameHost.frames(20);
		GameHost.tap("alliance_request_status_button");
		GameHost.awaitShown("APPROVED");
		GameHost.frames(20);
		GameHost.tap("back_button");
		GameHost.awaitShown("ALLIANCE HEADQUARTERS");
		GameHost.frames(20);
		GameHost.tap("alliance_list_row:1");
		GameHost.awaitShown("open doors");
		GameHost.frames(20);
		GameHost.tap("alliance_join_open_button");
		assertTrue(GameHost.until(() -> User.getUserAlliance() != null, 300));
		assertEquals("Rex Army", User.getUserAlliance().getName());
		// the leaderboards the player saw count the player's medals in Rex Army
		assertEquals(70, UserAlliance.findAlliance(1, User.allianceGlobalLeaderBoardList).getMedalCount());
		assertEquals(70, UserAlliance.findAlliance(1, User.allianceLocalLeaderBoardList).getMedalCount());
		// and Rex Army, which overtook Wolf Pack, ranks first and Wolf Pack second
		assertEquals(1, UserAlliance.findAlliance(1, User.allianceGlobalLeaderBoardList).getRank());
		assertEquals(2, UserAlliance.findAlliance(3, User.allianceGlobalLeaderBoardList).getRank());
		assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/alliance_info?user_id=1001&alliance_id=1", "").contains("\"userCount\":2"), 300));
	}
}
