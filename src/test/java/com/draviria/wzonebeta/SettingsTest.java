/*
 * Turns the four settings toggles off, checks that the music stops and that no reminder alarm is
 * set when the app stops, then reloads after a long pause and checks that the toggles read back as
 * OFF. text scrolls the settings list by a simulated drag when a toggle sits below its visible
 * part. musicStates reads libGDX's audio backend by reflection to get the Robolectric state of
 * each media player. reminders reads the alarms scheduled through Robolectric's AlarmManager
 * shadow. The toggles must be read in order, because only the lower ones need the scroll.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidMusic;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.notifications.GameNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Their order matters: the last ones sit lower in the scrolling list, and text scrolls to
	 * reach them.
	 */
	private static final String[] TOGGLES = { "settings_music_button", "settings_sound_button", "settings_social_button",
			"settings_reminders_button" };

	@Test
	public void theTogglesTurnOffAndStaySoAcrossAReloadTheMusicStopsAndNoReminderIsSetOnPause() throws Exception {
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		GameHost.tap("setting_button");
		GameHost.frames(30); // the popup is laid out and bounces in before a finger taps it where it rests
		for (String toggle : TOGGLES) {
			assertEquals(toggle, "ON", text(toggle));
			GameHost.tap(toggle);
			assertEquals(toggle, "OFF", text(toggle));
			// a finger's next tap comes later than two frames after the last, which would read as a double tap
			GameHost.frames(25);
		}
		// No media player behind the game's music may still be STARTED.
		assertFalse(musicStates().toString(), musicPlays());

		// a long pause: the game reloads, and the settings it reads back are the ones left
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop();
		// With reminders OFF, stopping the app must leave no notification alarm scheduled.
		assertTrue(reminders().toString(), reminders().isEmpty());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		GameHost.activity.restart().start().resume();
		GameHost.tap(UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText());
		// Waits both for the popup to go and for the base to show, so the settings are read from
		// the reloaded game.
		assertTrue(GameHost.until(() -> GameHost.find(UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText()) == null && GameHost.baseShows(), 3000));
		GameHost.tap("setting_button");
		for (String toggle : TOGGLES) {
			assertEquals(toggle, "OFF", text(toggle));
		}
		assertFalse(musicPlays());
	}

	/** The toggle's text, once it shows where a touch reaches it: the list scrolls up, as a finger drags it, to reach the lower ones. */
	private static String text(String toggle) throws Exception {
		Actor button = GameHost.find(toggle);
		Actor pane = button;
		// Walks up to the nearest ScrollPane ancestor; the toggle must sit inside one.
		while (!(pane instanceof ScrollPane)) {
			pane = pane.getParent();
		}
		Vector2 from = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 2, pane.getHeight() / 2));
		// Drags only when the button's bottom edge lies below the pane's, outside its visible
		// part.
		if (button.localToStageCoordinates(new Vector2(0, 0)).y < pane.localToStageCoordinates(new Vector2(0, 0)).y) {
			// Stage y grows upwards and screen y downwards, so the point is turned into screen
			// pixels for the input processor.
			pane.getStage().stageToScreenCoordinates(from);
			Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, 0);
			// Ten steps of 15 px move the finger 150 px up the screen, one step per frame, so the
			// pane sees a drag and not a jump; touchUp lands at the same 150 px.
			for (int step = 1; step <= 10; step++) {
				GameHost.frame();
				Gdx.input.getInputProcessor().touchDragged((int) from.x, (int) from.y - 15 * step, 0);
			}
			GameHost.frame();
			Gdx.input.getInputProcessor().touchUp((int) from.x, (int) from.y - 150, 0, 0);
			// Lets the scroll settle before the button is read.
			GameHost.frames(30);
		}
		return ((TextButton) GameHost.await(toggle)).getText().toString();
	}

	static boolean musicPlays() {
		// Only STARTED counts as playing; a paused or stopped player counts as silent.
		return musicStates().contains(ShadowMediaPlayer.State.STARTED);
	}

	/** The states of the media players behind the game's music. */
	static List<ShadowMediaPlayer.State> musicStates() {
		try {
			// Reads private fields by name; a renamed field turns into an AssertionError, so the
			// test fails and does not pass on an empty list.
			Field musics = AndroidAudio.class.getDeclaredField("musics"), player = AndroidMusic.class.getDeclaredField("player");
			musics.setAccessible(true);
			player.setAccessible(true);
			List<ShadowMediaPlayer.State> states = new ArrayList<ShadowMediaPlayer.State>();
			// One state for each music that the audio backend holds, in its order.
			for (Object music : (List<?>) musics.get(Gdx.audio)) {
				states.add(shadowOf((MediaPlayer) player.get(music)).getState());
			}
			return states;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The messages of the notification alarms the game set. */
	private static List<String> reminders() {
		List<String> messages = new ArrayList<String>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) GameHost.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Counts only alarms aimed at ATAlarmReceiver that carry a message; any other alarm is
			// ignored.
			if (ATAlarmReceiver.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra(GameNotificationManager.EXTRA_MESSAGE)) {
				messages.add(intent.getStringExtra(GameNotificationManager.EXTRA_MESSAGE));
			}
		}
		return messages;
	}
}
