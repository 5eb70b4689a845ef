/*
 * Runs the crash handler on a game in play and checks its three effects. The state is dumped to
 * the CRASH-DEBUG log, user 1001 turns offline on the server, and an alarm is scheduled with the
 * close mode "crash".
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import android.app.AlarmManager;
import android.content.Context;

import com.draviria.animaltown.Config;
import com.draviria.game.utils.ATCustomExceptionHandler;
import com.draviria.notifications.GameNotificationManager;

/**
 * The crash handler, which a production build installs (a local build does not), on a crash in the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void aCrashDumpsTheGamesStateTellsTheServerTheUserIsOfflineAndClosesTheSession() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		// The player must be online first, so that the change to offline is visible.
		assertTrue(GameHost.until(() -> GameHost.server.status("1001") == Config.UserStatus.ONLINE.ordinal(), 500));

		// The handler is called directly with a made-up exception; nothing is thrown.
		new ATCustomExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));

		boolean dumped = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CRASH-DEBUG")) {
			// The dump is recognised by its line with the user's id.
			dumped |= item.msg.equals("User id : 1001");
		}
		assertTrue(dumped);
		assertEquals(Config.UserStatus.OFFLINE.ordinal(), GameHost.server.status("1001"));
		boolean closed = false;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Any scheduled alarm whose intent has the close mode "crash" counts as the session's
			// close.
			closed |= "crash".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(GameNotificationManager.EXTRA_CLOSE_MODE));
		}
		assertTrue(closed);
	}
}
