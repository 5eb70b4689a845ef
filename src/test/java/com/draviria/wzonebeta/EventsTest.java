package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.draviria.notifications.GameNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void theStartAndTheSessionEndedByLeavingReachTheEventsServer() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/clientevents"), 200));
		// A count rather than a flag, since the start has already made at least one call.
		int started = events();

		// pause waits for a frame from the GL thread, so frames are drawn on another thread
		// meanwhile.
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop();
		ScheduledAlarm sessionEnd = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("pause".equals(intent.getStringExtra(GameNotificationManager.EXTRA_CLOSE_MODE))) {
				sessionEnd = alarm;
			}
		}
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		// The alarm is fired by hand through its PendingIntent once the clock is past its wait.
		sessionEnd.operation.send();
		assertTrue(GameHost.server.calls().toString(), GameHost.until(() -> events() > started, 300));
	}

	private static int events() {
		return Collections.frequency(GameHost.server.calls(), "/clientevents");
	}
}
