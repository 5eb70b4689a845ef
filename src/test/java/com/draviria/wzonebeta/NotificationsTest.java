/*
 * Gives a new player a base with a Steel Mine, collects it three hours in, then leaves the game
 * and checks its reminders. alarms() keeps the scheduled alarms aimed at ATAlarmReceiver, and
 * messages() reads the text each one carries. Firing them all three days later must post the last
 * non-null reminder, and a delayed GCM push that arrives afterwards must be posted as well.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.notifications.GameNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void leavingTheGameSetsTheRemindersWhichPostTheirNotificationsWhileTheGameIsAway() throws Exception {
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1601:5:5:1,202:-5:0:1");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		// While the game is in front, no reminder alarm is scheduled.
		assertTrue(messages().isEmpty());
		// the base's Steel Mine is collected three hours on; its own reminder will tell when it is full again
		ShadowSystemClock.advanceBy(Duration.ofHours(3));
		GameHost.frames(20);
		GameHost.tap(GameHost.placed("steelplant"));
		GameHost.frames(5);

		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop();
		// a reminder of the game's, which one depends on the base
		String reminder = null;
		for (String message : messages()) {
			// The last non-null message is kept, so a null message never replaces one already
			// found.
			reminder = message != null ? message : reminder;
		}
		assertTrue(messages().toString(), messages().contains("Your Steel Mine is full of steel!"));
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		// Three days on, every reminder alarm is fired by hand.
		for (ScheduledAlarm alarm : alarms()) {
			alarm.operation.send();
		}
		GameHost.frames(5);
		assertTrue(GcmTest.posted().toString(), GcmTest.posted().contains(reminder));

		// a push that comes after the reminder is posted as well
		GcmTest.gcm(GcmTest.push("Zed attacks your base").putExtra("notificationDelay", "3"));
		// The push carries a notificationDelay of 3; after 5 seconds the reminder alarms are fired
		// again, and the push's text must then be among the posted notifications.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		for (ScheduledAlarm alarm : alarms()) {
			alarm.operation.send();
		}
		assertTrue(GcmTest.posted().toString(), GameHost.until(() -> GcmTest.posted().contains("Zed attacks your base"), 50));
	}

	/**
	 * Keeps only the alarms whose saved intent targets ATAlarmReceiver; alarms for other receivers
	 * are left out.
	 */
	private static List<ScheduledAlarm> alarms() {
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (ATAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	/** The messages of the notifications the alarms will post. */
	private static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// getStringExtra yields null for an alarm that has no message, and that null is kept
			// in the list.
			messages.add(intent.getStringExtra(GameNotificationManager.EXTRA_MESSAGE));
		}
		return messages;
	}
}
