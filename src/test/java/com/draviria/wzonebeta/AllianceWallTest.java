/*
 * Checks that the chat shows a member the stored history of the global and alliance channels, the
 * alliance wall's message and a live message. It also checks that the player's own message is
 * stored and that a unit request is sent. Past chats are pushed straight into the local Redis
 * lists before the game starts. The live message is published on the alliance channel, and the
 * results are read back from Redis and the server.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import redis.clients.jedis.Jedis;

@RunWith(RobolectricTestRunner.class)
public class AllianceWallTest {

	@Test
	public void aMemberSeesTheAllianceChatsInItsChannelAndAsksForTroops() throws Exception {
		// a player of this device with an alliance HQ, who joined Rex's alliance in an earlier session
		GameHost.startServers();
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1");
		GameHost.server.handle("/alliances/create?user_id=2002&name=Rex Army&description=open doors&flag=2&min_medals=0&type=0", "");
		// The base name is what the HQ popup shows as "Rex".
		GameHost.server.handle("/users/update_basename?user_id=2002&base_name=Rex", "");
		GameHost.server.handle("/alliances/join?user_id=1001&alliance_id=1", "");
		// and Rex left a message on the alliance's wall on the server
		GameHost.server.handle("/messages/create?user_id=2002&message=Rex: scouts report quiet", "");
		GameHost.playerOfThisDevice("1001");
		// both channels have past chats, which the chat fetches at once
		Jedis redis = new Jedis("127.0.0.1", 6379);
		// Clears both lists so the length checked below starts from the one entry pushed here.
		redis.del("GLOBAL", "ALLIANCE_1");
		// Entries take the form seconds:userId:text; a minute in the past keeps them older than
		// anything the session writes.
		redis.lpush("GLOBAL", (System.currentTimeMillis() / 1000 - 60) + ":2003:Max: hello world");
		redis.lpush("ALLIANCE_1", (System.currentTimeMillis() / 1000 - 60) + ":2002:Rex: regroup at dawn");

		GameHost.startGame(120000);
		AllianceCreateTest.tapOnHq("alliance_menu_button");
		GameHost.awaitShown("open doors");
		GameHost.awaitShown("Rex");
		GameHost.frames(20);
		GameHost.tap(GameHost.closeButtonOf(GameHost.find("open doors")));
		GameHost.frames(20);
		GameHost.tap("chat_button");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("hello world"), 300));
		GameHost.tap("alliance_view_message");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("regroup at dawn"), 300));
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("scouts report quiet"), 300));
		// another member writes on the alliance's channel
		redis.publish("ALLIANCE_1", System.currentTimeMillis() / 1000 + ":2002:Rex: hold the bridge");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("hold the bridge"), 300));
		GameHost.type(GameHost.fields().get(0), "on my way");
		GameHost.tap("send_message_button");
		// Two entries: the one seeded above and the player's; the published message does not
		// count.
		assertTrue(GameHost.until(() -> redis.llen("ALLIANCE_1") == 2, 200));
		// Entries are pushed on the left, so index 0 holds the newest, which is the player's as
		// user 1001.
		assertTrue(redis.lrange("ALLIANCE_1", 0, 0).get(0).endsWith(":1001:: on my way"));
		GameHost.frames(20);
		GameHost.tap("request_units_button");
		GameHost.frames(30);
		GameHost.tap("alliance_unit_received_button");
		// the request for as many troops as the HQ holds, of the units the player has unlocked
		assertTrue(GameHost.until(() -> GameHost.server.handle("/unitrequests/get_shared_requests?user_id=1001", "")
				.contains("\"fromUserId\":1001,\"requestedSupplyCount\":10,"), 500));
		// Closes the Redis connection the test opened.
		redis.disconnect();
	}
}
