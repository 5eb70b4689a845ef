package com.draviria.wzonebeta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.actors.MyPlaceableActor;

@RunWith(RobolectricTestRunner.class)
public class ResearchTest {

	@Test
	public void aPlayerOpensTheResearchOfAUnit() throws Exception {
		GameHost.startGameWith("1302:0:0:1,702:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1", "gold=500,steel=1000,fuel=1000,supply=0,xp=150");
		MyPlaceableActor lab = GameHost.placed("researchlab");
		assertNotNull(lab);
		GameHost.tapOnBase(lab);
		GameHost.await("RESEARCH");
		// the context menu slides in; a touch lands once it stands
		GameHost.frames(20);
		GameHost.tap("RESEARCH");
		assertTrue(GameHost.until(() -> GameHost.find("RESEARCH CENTER - LEVEL 1") != null, 100));
		GameHost.frames(20);
		// the barracks' first unit, the rifleman
		GameHost.tap(GameHost.find("Level 1").getParent());
		assertTrue(GameHost.until(() -> GameHost.find("RESEARCH RIFLEMAN") != null, 100));
		GameHost.await("START");
	}
}
