/*
 * Carries chat over Redis pub/sub. run opens a subscriber connection and blocks in subscribe,
 * passing messages to the given JedisPubSub until it is unsubscribed. Publish, quit and exit work
 * runs as tasks on a fixed pool of 10 threads, which share one lazily created publisher
 * connection. Every channel is subscribed, but messages are published only to channels[0].
 * exitChat unsubscribes from the caller's thread, which lets the blocking subscribe return, and
 * then closes both connections on the pool.
 */
package com.draviria.animaltown.ui;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class ChatThread extends Thread {
  Jedis publisherClient;
  Jedis subscriberClient;
  /**
   * Keeps network calls for publish, quit and exitChat off the caller's thread.
   */
  ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(10);
  JedisPubSub pubSub;
  String[] channels;

  public ChatThread(JedisPubSub pubSub, String... channels) {
    this.pubSub = pubSub;
    this.channels = channels;
  }

  public static void initialize() {

  }

  public void run() {
    try {
      if (subscriberClient == null) {
        subscriberClient = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT);
        doAuthIfNeeded(subscriberClient);
      }
      // Blocks for as long as the subscription lasts; the debug log below runs only after a normal
      // return.
      subscriberClient.subscribe(pubSub, channels);
    } catch (Exception e) {
      e.printStackTrace();
      // On a connection, authentication or subscribe failure, the trace is printed and the
      // end-of-thread log is skipped.
      return;
    }
    EventLogger.GENERAL.debug("ChatThread", "Ending Subscriber Thread");
  }

  private void doAuthIfNeeded(Jedis client) {
    // Authentication is sent only when the server config reports production.
    if (ServerConfig.isProduction()) {
      client.auth("REDIS_PASSWORD_PLACEHOLDER");
    }
  }

  public void publish(final UserMessage message) {
    // The connection object is created here on the caller's thread; the pool task connects and
    // authenticates it on first use or after it has dropped.
    if (publisherClient == null) {
      publisherClient = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT);
    }
    // With no channels, the message is not sent.
    if (channels.length > 0) {
      newFixedThreadPool.submit(new Runnable() {
        @Override
        public void run() {
          Jedis jedis = publisherClient;
          try {
            // Locking the shared connection stops concurrent pool tasks from interleaving their
            // commands on it.
            synchronized (jedis) {
              if (!jedis.isConnected()) {
                jedis.connect();
                doAuthIfNeeded(jedis);
              }
              jedis.publish(channels[0], message.message);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  public void quit() {
    // Closes only the publisher connection; the subscription in run stays active.
    newFixedThreadPool.submit(new Runnable() {
      @Override
      public void run() {
        try {
          if (publisherClient != null) {
            publisherClient.quit();
            publisherClient.disconnect();
            publisherClient = null;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public void exitChat() {
    try {
      // Unsubscribing ends the blocking subscribe in run before the connections are closed on the
      // pool.
      if (pubSub.isSubscribed()) {
        pubSub.unsubscribe();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    newFixedThreadPool.submit(new Runnable() {
      @Override
      public void run() {
        try {
          if (publisherClient != null) {
            publisherClient.quit();
            publisherClient.disconnect();
            publisherClient = null;
          }
          if (subscriberClient != null) {
            subscriberClient.quit();
            subscriberClient.disconnect();
            subscriberClient = null;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

}
