/*
 * Drives a player who has no quest through the shop to buy and confirm a Steel Mine, then leaves
 * the game and checks the notification that building schedules. The scheduled alarms are read
 * through the AlarmManager shadow and kept only when their saved intent targets ATAlarmReceiver.
 * The one alarm whose message says the mine is ready is then fired, and the posted notifications
 * are read back through the NotificationManager shadow.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.notifications.GameNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GameplayNotificationsTest {

	@Test
	public void aBuildingUnderConstructionWhenThePlayerLeavesPostsThatItIsReady() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		GameHost.tap("SHOP");
		// Frames run between taps so that the panel the last tap opened is on the stage before the
		// next tap looks for it by name.
		GameHost.frames(20);
		GameHost.tap("market_category_button:houses");
		GameHost.frames(20);
		GameHost.tap("market_item_panel:steelplant");
		GameHost.frames(60);
		GameHost.tap("edit_confirm_button");
		GameHost.frames(10);

		// Leaving the game, with a pause and then a stop, is what must schedule the alarms the
		// loop below reads.
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop();
		List<ScheduledAlarm> ready = new ArrayList<ScheduledAlarm>();
		List<String> messages = new ArrayList<String>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (ATAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra(GameNotificationManager.EXTRA_MESSAGE);
				messages.add(message);
				if ("Your Steel Mine is ready!".equals(message)) {
					ready.add(alarm);
				}
			}
		}
		// Exactly one alarm may carry the ready message; on failure the message lists every
		// reminder text that was found.
		assertTrue(messages.toString(), ready.size() == 1);
		// The shadow AlarmManager only records alarms, so the clock is moved on 11 seconds and the
		// alarm is fired by sending its PendingIntent directly.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		ready.get(0).operation.send();
		GameHost.frames(5);
		List<String> posted = new ArrayList<String>();
		for (Notification notification : shadowOf((NotificationManager) GameHost.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			posted.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		// The text posted by the fired alarm must equal the one the alarm carried when it was
		// scheduled.
		assertTrue(posted.toString(), posted.contains("Your Steel Mine is ready!"));
	}
}
