package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.ui.common.UiText;

@RunWith(RobolectricTestRunner.class)
public class UpdatePopupsTest {

	@Test
	public void anOlderInstallIsOfferedTheUpdateAndAnOlderStillIsMadeToUpdate() throws Exception {
		// the game's data asks for 0.9 at least, and offers an update below 1.0
		installed("0.9");
		GameHost.startGame(20000); // the popup holds the launch, so the base never shows to end the start
		Actor upgrade = GameHost.await(UiText.UPGRADE.getText());
		GameHost.frames(30); // the popup is laid out and bounces in before a finger taps it where it rests
		assertNotNull(GameHost.find(UiText.GAME_UPDATE_OPTONAL_TITLE.getText()));
		GameHost.tap(upgrade);
		Intent store = shadowOf(GameHost.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().endsWith(GameHost.app.getPackageName()));
		assertTrue(GameHost.until(() -> GameHost.find(UiText.GAME_UPDATE_OPTONAL_TITLE.getText()) == null, 100));

		installed("0.8");
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		GameHost.activity.stop().restart().start().resume();
		GameHost.await(UiText.UPGRADE.getText());
		assertNotNull(GameHost.find(UiText.GAME_UPDATE_FORCED_TITLE.getText()));
	}

	private static void installed(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}
}
