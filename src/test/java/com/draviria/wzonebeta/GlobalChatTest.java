/*
 * Checks global chat against a Redis server on localhost. The GLOBAL list holds past messages with
 * the newest first, and a message published on the GLOBAL channel must appear on screen. The test
 * seeds one old message, sends two from player 1001, publishes one from player 2002, and checks
 * that a blank message and a profane one never reach the list.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import redis.clients.jedis.Jedis;

@RunWith(RobolectricTestRunner.class)
public class GlobalChatTest {

	@Test
	public void aPlayerReadsPastChatsSendsTwoMessagesAndReadsAnothersButSendsNoEmptyOrProfaneOne() throws Exception {
		GameHost.startServers();
		long now = System.currentTimeMillis() / 1000;
		Jedis redis = new Jedis("127.0.0.1", 6379);
		redis.del("GLOBAL");
		// Entries have the form seconds:userId:name: text; the player's own entries carry an empty
		// name, as asserted below.
		redis.lpush("GLOBAL", (now - 60) + ":2002:Rex: hello base");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		GameHost.tap("chat_button");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("hello base"), 300));

		type("first words");
		GameHost.tap("send_message_button");
		type("second words");
		GameHost.tap("send_message_button");
		// Three entries: the seeded one plus two sends. The newest is at index 0, so "second
		// words" comes before "first words".
		assertTrue(GameHost.until(() -> redis.llen("GLOBAL") == 3, 200));
		List<String> chats = redis.lrange("GLOBAL", 0, -1);
		assertTrue(chats.toString(), chats.get(0).endsWith(":1001:: second words") && chats.get(1).endsWith(":1001:: first words"));
		String screen = GameHost.describeScreen();
		assertTrue(screen, screen.contains("first words") && screen.contains("second words"));

		redis.publish("GLOBAL", now + ":2002:Rex: anyone there?");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("anyone there?"), 300));

		type("   ");
		GameHost.tap("send_message_button");
		GameHost.frames(20);
		// The count is still 3, so the blank message was never stored.
		assertEquals(3, (long) redis.llen("GLOBAL"));

		type("you idiot");
		GameHost.tap("send_message_button");
		GameHost.awaitShown("Inappropriate Text Used");
		GameHost.frames(20);
		assertEquals(3, (long) redis.llen("GLOBAL"));
		redis.disconnect();
	}

	/**
	 * Types into the first text field on the stage, which is the chat input once the chat is open.
	 */
	private static void type(String text) throws Exception {
		GameHost.type(GameHost.fields().get(0), text);
	}
}
