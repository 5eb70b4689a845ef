/*
 * Takes the game through its life cycle. A short absence changes nothing, while a six-minute one
 * brings the reload popup, whose reload returns to the base with music playing. The back key asks
 * GOODBYE? and OKAY finishes the activity. After destroy, the alarm aimed at
 * UserStatusAlarmReceiver must report the player offline to the server. Status is compared as
 * Config.UserStatus ordinals, the form server.status returns.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.notifications.UserStatusAlarmReceiver;
import com.draviria.animaltown.ui.common.UiText;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {

	@Test
	public void aLongPauseAsksForAReloadAndBackLeavesTheGameWhichThenTellsTheServerItIsOffline() throws Exception {
		AndroidGame game = GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		assertTrue(GameHost.until(() -> GameHost.server.status("1001") == Config.UserStatus.ONLINE.ordinal(), 500));

		// Thirty seconds away must not bring the reload popup.
		GameHost.away(Duration.ofSeconds(30));
		GameHost.frames(20);
		assertNull(GameHost.find(UiText.POPUP_RELOAD_GAME_TITLE.getText()));

		// Six minutes away must bring it; the reload button is awaited first, then the title must
		// be on screen too.
		GameHost.away(Duration.ofMinutes(6));
		Actor reload = GameHost.await(UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText());
		assertNotNull(GameHost.find(UiText.POPUP_RELOAD_GAME_TITLE.getText()));
		GameHost.tap(reload);
		assertTrue(GameHost.until(() -> GameHost.find(UiText.POPUP_RELOAD_GAME_TITLE.getText()) == null && GameHost.baseShows(), 3000));
		// the base's second frame starts the music again, and it plays on
		GameHost.frames(5);
		// The music states are printed on failure to show how playback went.
		assertTrue(SettingsTest.musicStates().toString(), GameHost.until(SettingsTest::musicPlays, 300));

		// Back is sent as a down then an up key event on the game's view, as a real key press
		// would arrive.
		GameHost.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Actor okay = GameHost.await("OKAY");
		assertNotNull(GameHost.find("GOODBYE?"));
		GameHost.tap(okay);
		assertTrue(game.isFinishing());
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop().destroy();

		// Of all scheduled alarms, only those aimed at UserStatusAlarmReceiver are kept, and each
		// must carry status OFFLINE.
		ScheduledAlarm offline = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (UserStatusAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				assertEquals("OFFLINE", intent.getStringExtra("status"));
				offline = alarm;
			}
		}
		// Three seconds on, the status alarm is fired by sending its PendingIntent directly.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		offline.operation.send();
		// The server learns the status asynchronously, so the loop idles the main looper and
		// sleeps 50 ms, up to 300 times (about 15 seconds), until the status reads offline.
		for (int i = 0; i < 300 && GameHost.server.status("1001") != Config.UserStatus.OFFLINE.ordinal(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(Config.UserStatus.OFFLINE.ordinal(), GameHost.server.status("1001"));
	}
}
