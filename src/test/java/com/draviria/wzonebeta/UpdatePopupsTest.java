/*
 * Sets the installed version name through Robolectric's package manager and checks the game's
 * update popups. An install between the forced and the offered version gets the optional popup,
 * whose UPGRADE opens the store page. After the forced minimum is raised in the game's database, a
 * pause and resume shows the forced popup. installed must be called before the start or resume it
 * should affect.
 */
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
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.UiText;

@RunWith(RobolectricTestRunner.class)
public class UpdatePopupsTest {

	@Test
	public void anOlderInstallIsOfferedTheUpdateAndAnOlderStillIsMadeToUpdate() throws Exception {
		// the game's data asks for 0.9 at least, and offers an update below 1.0; versions of other lengths compare part by part
		installed("0.9.3");
		GameHost.startGame(20000); // the popup holds the launch, so the base never shows to end the start
		Actor upgrade = GameHost.await(UiText.UPGRADE.getText());
		GameHost.frames(30); // the popup is laid out and bounces in before a finger taps it where it rests
		assertNotNull(GameHost.find(UiText.GAME_UPDATE_OPTONAL_TITLE.getText()));
		GameHost.tap(upgrade);
		Intent store = shadowOf(GameHost.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link must end with this app's own package name.
		assertTrue(store.getDataString(), store.getDataString().endsWith(GameHost.app.getPackageName()));
		assertTrue(GameHost.until(() -> GameHost.find(UiText.GAME_UPDATE_OPTONAL_TITLE.getText()) == null, 100));

		// Against a forced minimum of 1.0.2, 1.0 falls short part by part, so the update is
		// forced.
		installed("1.0");
		GameParameter force = AssetHelper.getGameParameter("google_game_update_force_min_version");
		force.value = "1.0.2"; // as a newer market's data would set it
		// Written back through its DAO, so the resume reads the raised minimum from the database.
		AssetHelper.getDao(GameParameter.class).update(force);
		GameHost.withFramesAside(() -> GameHost.activity.pause());
		// Going back through stop, start and resume makes the game check the versions again.
		GameHost.activity.stop().restart().start().resume();
		GameHost.await(UiText.UPGRADE.getText());
		assertNotNull(GameHost.find(UiText.GAME_UPDATE_FORCED_TITLE.getText()));
	}

	private static void installed(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		// Changes the version name that the package manager reports for this app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}
}
