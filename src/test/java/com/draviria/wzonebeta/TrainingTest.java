package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	@Test
	public void aPlayerTrainsTwoKindsOfUnitsAndAPowerupAndIsRefusedForWantOfFuel() throws Exception {
		GameHost.startGameWith("702:0:0:1,1002:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1", "gold=500,steel=300,fuel=300,supply=0,xp=150");
		openTraining("barracks");
		GameHost.tap("training_unit_button:rifleman");
		GameHost.tap("training_unit_button:rifleman");
		GameHost.tap("training_unit_button:tank");
		// a rifleman costs 10 steel, 25 fuel and 1 supply, a tank 50 steel, 150 fuel and 3 supply
		assertEquals(230, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(100, (int) User.getResourceCount(Resource.FUEL));
		assertNotNull(GameHost.find("5/20"));
		GameHost.tap("training_unit_button:tank");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.find("NOT ENOUGH RESOURCE") != null, 100));
		assertEquals(100, (int) User.getResourceCount(Resource.FUEL));
		// the popup's close button stands next to its title, once the popup is laid out
		GameHost.frames(20);
		for (Actor next : GameHost.find("NOT ENOUGH RESOURCE").getParent().getChildren()) {
			if (next instanceof Button) {
				GameHost.tap(next);
			}
		}
		assertTrue(GameHost.until(() -> GameHost.find("NOT ENOUGH RESOURCE") == null, 100));
		int gold = User.getResourceCount(Resource.GOLD);
		GameHost.tap("SPEED UP");
		assertTrue(User.getResourceCount(Resource.GOLD) < gold);
		GameHost.tap(GameHost.await("close_button:barracks"));
		assertTrue(GameHost.until(() -> GameHost.describeScreen().contains("rifleman=2") && GameHost.describeScreen().contains("tank=1"), 300));

		openTraining("powerupgenerator");
		GameHost.tap("training_unit_button:airstrike");
		assertEquals(130, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(50, (int) User.getResourceCount(Resource.FUEL));
		int goldBefore = User.getResourceCount(Resource.GOLD);
		GameHost.tap("SPEED UP");
		assertTrue(User.getResourceCount(Resource.GOLD) < goldBefore);
		GameHost.tap(GameHost.await("close_button:powerupgenerator"));
	}

	static void openTraining(String generatorId) throws Exception {
		MyPlaceableActor generator = GameHost.placed(generatorId);
		assertNotNull(generatorId, generator);
		GameHost.tapOnBase(generator);
		GameHost.await("TRAIN");
		// the context menu slides in; a touch lands once it stands
		GameHost.frames(20);
		GameHost.tap("TRAIN");
	}
}
