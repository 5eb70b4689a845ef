package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	@Test
	public void onADeviceWithTheServicesFrameworkTheGameRegistersAndItsPushesShowInGameAndWhileAway() throws Exception {
		PackageInfo servicesFramework = new PackageInfo();
		servicesFramework.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(servicesFramework);
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");

		// GCM answers the game's registration with an id, which the game hands to its server
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "registration.1"));
		assertTrue(GameHost.until(() -> GameHost.server.calls().contains("/gcm/save_registration_id"), 300));

		gcm(push("Reinforcements have arrived"));
		assertTrue(GameHost.until(() -> GameHost.find("Reinforcements have arrived") != null, 300));

		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop();
		gcm(push("Your base is under attack"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			alarm.operation.send();
		}
		assertTrue(GameHost.until(() -> posted().contains("Your base is under attack"), 50));
	}

	static Intent push(String message) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationTitle", "WarZone").putExtra("notificationMessage", message)
				.putExtra("ID", "1");
	}

	/** GCM's broadcast to the game, which the game's service handles on the next frames. */
	static void gcm(Intent intent) throws Exception {
		GameHost.app.sendBroadcast(intent.setPackage(GameHost.app.getPackageName()));
		GameHost.frames(5);
	}

	private static List<String> posted() {
		List<String> posted = new ArrayList<String>();
		for (Notification notification : shadowOf((NotificationManager) GameHost.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			posted.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return posted;
	}
}
