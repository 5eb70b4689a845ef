/*
 * Researches two units in the research center, trains a unit between them and checks every cost
 * against the server. openResearch opens the center from the lab's context menu. startResearch
 * picks the first row still at level 1 and waits until its fuel is paid on the server. The
 * device's clock is moved forward to finish the first research, and the tank's research only
 * starts after the rifleman's has finished.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.db.support.AssetHelper;

@RunWith(RobolectricTestRunner.class)
public class ResearchTest {

	@Test
	public void aPlayerResearchesTheRiflemanToLevel2AndTrainsOneAndResearchesTheTank() throws Exception {
		// The start's 1000 fuel and 1000 steel are the base of every figure below.
		GameHost.startGameWith("1302:0:0:1,702:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1", "gold=500,steel=1000,fuel=1000,supply=0,xp=150");
		openResearch();
		// the barracks' first unit, the rifleman
		startResearch("RESEARCH RIFLEMAN", 800);
		// five minutes later it has finished: the popup goes back to the list, the rifleman is at level 2
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		// The list's title showing again means the research popup closed on its own.
		assertTrue(GameHost.until(() -> GameHost.find("RESEARCH CENTER - LEVEL 1") != null, 200));
		assertEquals(2, ResearchCenter.getUpdatedLevelAfterResearch(AssetHelper.getAsset("rifleman")));
		assertNotNull(GameHost.find("Level 2"));

		// a rifleman trained now is a level-2 one: it costs level 2's 15 steel and 40 fuel (the bunker gives it supply), and comes out
		GameHost.tap(GameHost.closeButtonOf(GameHost.find("Level 2")));
		TrainingTest.openTraining("barracks");
		GameHost.tap(GameHost.await("training_unit_button:rifleman"));
		// 800 fuel after the research, less level 2's 40, gives 760; steel drops 1000 − 15 = 985.
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("fuel") == 760, 1000));
		assertEquals(985, (int) GameHost.server.resources("1001").get("steel"));
		GameHost.tap(GameHost.await("close_button:barracks"));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		// beside the research's own rifleman, which the base hides
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.describeScreen().contains("rifleman=2"), 300));

		// the tank, the barracks' unit still at level 1, has a research as the rifleman has, for 400 fuel
		openResearch();
		// 760 − 400 = 360 fuel left after the tank's research.
		startResearch("RESEARCH TANK", 360);
	}

	/** Opens the first unit still at level 1 in the research center's list and starts its research. */
	private static void startResearch(String title, int fuelLeft) throws Exception {
		// The tap goes to the row of the first "Level 1" label, so the research chosen follows the
		// list's order; title only checks which one opened.
		GameHost.tap(GameHost.find("Level 1").getParent());
		assertTrue(GameHost.until(() -> GameHost.find(title) != null, 100));
		GameHost.tap(GameHost.await("START"));
		// the research runs: its fuel is paid and the server told, the popup shows its progress
		assertTrue(GameHost.until(() -> GameHost.find("INSTANT") != null, 100));
		// fuelLeft is the server's total after payment, so this wait also covers the sync.
		assertTrue(GameHost.until(() -> GameHost.server.resources("1001").get("fuel") == fuelLeft, 1000));
	}

	private static void openResearch() throws Exception {
		MyPlaceableActor lab = GameHost.placed("researchlab");
		assertNotNull(lab);
		GameHost.tapOnBase(lab);
		GameHost.await("RESEARCH");
		// the context menu slides in; a touch lands once it stands
		GameHost.frames(20);
		GameHost.tap("RESEARCH");
		assertTrue(GameHost.until(() -> GameHost.find("RESEARCH CENTER - LEVEL 1") != null, 100));
		// Lets the list settle before the next find or tap reaches it.
		GameHost.frames(20);
	}
}
