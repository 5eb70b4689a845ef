/*
 * Connects the game to Redis chat through one shared pub/sub handler and a connection pool.
 * Starting the thread runs a blocking subscription to the global channel. Subscribe, history,
 * publish and unsubscribe requests each become a task on a fixed pool of ten threads. Every task
 * borrows a connection and returns it in finally, and incoming messages reach the listeners
 * registered per channel on pubSub. Published chats can also be pushed into a Redis list under the
 * channel name, which getPastChats later reads as history.
 */
package com.draviria.animaltown.chat;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class Chat extends Thread{
	ExecutorService newFixedThreadPool;
	JedisPool jedisPool;
	JedisPoolConfig poolConfig;
	ChatPubSub pubSub;

	{
		// Pool of 10 threads to publish, receive and unsubscribe 
		newFixedThreadPool = Executors.newFixedThreadPool(10);
		poolConfig = new JedisPoolConfig();
		pubSub = new ChatPubSub();
		jedisPool = new JedisPool(poolConfig, ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT, 0, Config.JEDIS_AUTH);
	}

	public Chat() {
	}

	public void addListener(String channel, IChatListener listener) {
		pubSub.addToListenersMap(channel, listener);
	}

	public void run() {
		EventLogger.GENERAL.debug("ChatThread", "Starting Subscriber Thread");
		Jedis jedis = null;
		try {
			poolConfig.testOnBorrow = true;
			jedis = getJedis();
			// Jedis subscribe blocks until pubSub drops all its subscriptions, so the ending log
			// line runs only after exitChat or an unsubscribe. Any exception returns early, but
			// the connection is still handed back.
			jedis.subscribe(pubSub, Config.Channels.GLOBAL.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			returnJedis(jedis);
		}
		EventLogger.GENERAL.debug("ChatThread", "Ending Subscriber Thread");
	}

	private Jedis getJedis() {
		Jedis jedis = jedisPool.getResource();
		// Only a connection that is not connected yet gets connected and authenticated here. A
		// pooled connection that is already open is reused as it is.
		if (!jedis.isConnected()) {
			jedis.connect();
			EventLogger.GENERAL.debug("ChatThread", "Authenticating the connection");
			doAuthIfNeeded(jedis);
		}
		return jedis;
	}

	private void returnJedis(Jedis jedis) {
		if (jedis != null) {
			jedisPool.returnResource(jedis);
		}
	}

	private void doAuthIfNeeded(Jedis client) {
		// A password is sent only when ServerConfig reports production. Other servers are used
		// without AUTH.
		if (ServerConfig.isProduction()) {
			client.auth("REDIS_PASSWORD_PLACEHOLDER");
		}
	}

	public void subscribe(final String channel) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Jedis jedis = null;
				try {
					jedis = getJedis();
					jedis.subscribe(pubSub, channel);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					returnJedis(jedis);
				}
			}
		};
		// A subscription blocks its pool thread for as long as it lasts, so each open channel
		// leaves one fewer of the ten threads for publish and history tasks.
		newFixedThreadPool.submit(r);
	}

	public void getPastChats(final String channel, final IChatListener listener) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Jedis jedis = null;
				try {
					jedis = getJedis();
					// Because publish pushes to the head of the list, indices 0 to
					// chatWindowSize-1 are the newest messages. For example, a window of 20 reads
					// the latest 20, newest first.
					List<String> pastChats = jedis.lrange(channel, 0, GameParameter.chatWindowSize-1);
					listener.onReceivingPastChats(channel, pastChats);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					returnJedis(jedis);
				}
			}
		};
		newFixedThreadPool.submit(r);
	}

	public void unsubscribe(final String channel) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// This runs on a pool thread but borrows no connection, because unsubscribing
					// goes through the shared pubSub that owns the subscription.
					pubSub.unsubscribe(channel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		newFixedThreadPool.submit(r);
	}

	public void punsubscribe(final String pattern) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					pubSub.punsubscribe(pattern);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		newFixedThreadPool.submit(r);
	}

	public void publish(final String message, final String channel, final boolean saveChat) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Jedis jedis = null;
				try {
					jedis = getJedis();
					// Every published message is prefixed as "serverEpochTime:userId:message", so
					// listeners and history readers receive the sender and the time with the text.
					jedis.publish(channel, Utility.getCurrentEpochTimeOnServer() + ":" + User.getUserId() + ":" + message);
					if (saveChat) {
						jedis.lpush(channel, Utility.getCurrentEpochTimeOnServer() + ":" + User.getUserId() + ":" + message);
						// Trimming after each push keeps only the newest chatServerHistorySize
						// entries. For example, with a size of 50 the 51st push drops the oldest
						// message.
						jedis.ltrim(channel, 0, GameParameter.chatServerHistorySize-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					returnJedis(jedis);
				}
			}
		};
		newFixedThreadPool.submit(r);
	}
	
	/**
	 * This runs on the caller's thread and drops every channel on pubSub, which ends the blocking
	 * subscribe calls in run and in subscribe tasks.
	 */
	public void exitChat(){
		try {
			if(pubSub.isSubscribed())
				pubSub.unsubscribe();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
