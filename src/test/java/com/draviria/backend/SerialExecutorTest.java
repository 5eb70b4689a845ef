/*
 * Sends 41 resource-diff requests through the SerialExecutor while forced batch mode is switched
 * on and off, as the game does on its frames, and counts each request as it is sent. The test
 * passes only if every request held back by forced batch mode goes out once the mode is lifted.
 */
package com.draviria.backend;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.util.Config;

@RunWith(RobolectricTestRunner.class)
public class SerialExecutorTest {

	@Test
	public void batchesHeldBackByForcedBatchModeGoOutOnceTheModeIsLifted() throws Exception {
		// These static settings stay in effect for any later test in the same JVM.
		Config.BATCHING_ENABLED = true;
		Config.WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST = 300;
		// a batch that finds no server fails at once instead of retrying for seconds
		Config.RETRY_INTERVAL = 0;
		// One request from the first phase plus forty from the second.
		CountDownLatch sent = new CountDownLatch(41);
		GameServerNotifier notifier = new GameServerNotifier() {
			public void onGameServerResponse(GameResponse response) {
			}

			public void onGameServerRequestFailure() {
			}

			public String updateUserAssetIdInUrl(String url) {
				// Each request passes through here once as it is sent, so the latch counts
				// requests actually sent.
				sent.countDown();
				return url;
			}
		};
		SerialExecutor executor = SerialExecutor.getExecutor();
		// as the game does every frame: the stage acts in forced batch mode, which is lifted on some frames
		executor.enableForcedBatchMode();
		executor.execute(new ServerTask(new ServerRequestParam(ServerAction.RESOURCES_DIFF, "http://127.0.0.1:9/first?", notifier)));
		// Shorter than the 300 ms wait for the first batch, so the first request is still pending
		// when the mode is toggled.
		Thread.sleep(100);
		executor.disableForcedBatchMode();
		executor.enableForcedBatchMode();
		// two full batches and one call more while held: the full ones stay flagged behind the newest
		for (int i = 0; i < 40; i++) {
			executor.execute(new ServerTask(new ServerRequestParam(ServerAction.RESOURCES_DIFF, "http://127.0.0.1:9/second?", notifier)));
		}
		// Longer than the 300 ms batch wait, so any batch not held back by forced mode would
		// already have gone out.
		Thread.sleep(600);
		executor.disableForcedBatchMode();
		assertTrue(sent.await(3, TimeUnit.SECONDS));
	}
}
