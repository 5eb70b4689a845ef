/*
 * One implementation can serve both channel and pattern subscriptions; the P methods carry the
 * pattern as well as the channel.
 */
package com.draviria.animaltown.chat;

import java.util.List;

/**
 * Receives what happens on the chat channels it listens to (see Chat.addListener). Called on chat
 * threads, not on the render thread.
 */
public interface IChatListener {

	public void onMessage(String channel, String message);

	public void onPMessage(String pattern, String channel, String message);

	public void onSubscribe(String channel, int subscribedChannels);

	public void onUnsubscribe(String channel, int subscribedChannels);

	public void onPSubscribe(String pattern, int subscribedChannels);

	public void onPUnsubscribe(String pattern, int subscribedChannels);

	/**
	 * ChatPubSub forwards the other six callbacks but never calls this one.
	 */
	public void onReceivingPastChats(String channel, List<String> chats);
}
