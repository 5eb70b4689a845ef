/*
 * Listeners are stored in one map keyed by channel for channel events and by pattern for pattern
 * events; each Jedis callback looks up its key and forwards the call unchanged, dropping it when
 * no listener is registered under that key.
 */
package com.draviria.animaltown.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPubSub;

/**
 * One Redis subscription for all chat channels; each event goes to the listener of its channel
 * (pattern events to the listener registered under the pattern).
 */
public class ChatPubSub extends JedisPubSub {
	/**
	 * Concurrent because Jedis callbacks arrive on the chat thread while listeners may be added
	 * from others; a null key or listener makes put throw.
	 */
	private final Map<String, IChatListener> listenersMap = new ConcurrentHashMap<String, IChatListener>();

	public ChatPubSub() {
	}

	public void addToListenersMap(String channel, IChatListener listener) {
		// One listener per key: adding again under the same key replaces the previous one.
		listenersMap.put(channel, listener);
	}

	@Override
	public void onMessage(String channel, String message) {
		IChatListener listener = listenersMap.get(channel);
		if (listener != null)
			listener.onMessage(channel, message);
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
		// Looked up by pattern, not by channel, so a pattern listener must be registered under the
		// exact pattern string.
		IChatListener listener = listenersMap.get(pattern);
		if (listener != null)
			listener.onPMessage(pattern, channel, message);
	}

	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		IChatListener listener = listenersMap.get(channel);
		if (listener != null)
			listener.onSubscribe(channel, subscribedChannels);
	}

	@Override
	public void onUnsubscribe(String channel, int subscribedChannels) {
		IChatListener listener = listenersMap.get(channel);
		if (listener != null)
			listener.onUnsubscribe(channel, subscribedChannels);
	}

	@Override
	public void onPSubscribe(String pattern, int subscribedChannels) {
		IChatListener listener = listenersMap.get(pattern);
		if (listener != null)
			listener.onPSubscribe(pattern, subscribedChannels);
	}

	@Override
	public void onPUnsubscribe(String pattern, int subscribedChannels) {
		IChatListener listener = listenersMap.get(pattern);
		if (listener != null)
			listener.onPUnsubscribe(pattern, subscribedChannels);
	}
}
