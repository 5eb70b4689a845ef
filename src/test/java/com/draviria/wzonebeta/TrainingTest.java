/*
 * Trains units in the barracks and a powerup in its generator, checks each cost on the device, a
 * refusal when fuel runs short and the gold taken by speed-ups, then lets 30 s of play pass and
 * compares everything with the server. openTraining, also used by ResearchTest, taps the building
 * on the base and then TRAIN in its context menu. Units are counted on the server by the state of
 * each stored asset.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
		// 400 steel and 550 fuel are the starting points of the sums below.
		GameHost.startGameWith("702:0:0:1,1002:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1", "gold=500,steel=400,fuel=550,supply=0,xp=150");
		openTraining("barracks");
		for (int i = 0; i < 12; i++) {
			GameHost.tap("training_unit_button:rifleman");
		}
		GameHost.tap("training_unit_button:tank");
		// a rifleman costs 10 steel, 25 fuel and 1 supply, a tank 50 steel, 150 fuel and 3 supply
		assertEquals(230, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(100, (int) User.getResourceCount(Resource.FUEL));
		assertNotNull(GameHost.find("15/20"));
		// A second tank needs 150 fuel with 100 left, so it is refused and fuel stays at 100.
		GameHost.tap("training_unit_button:tank");
		assertTrue(GameHost.describeScreen(), GameHost.until(() -> GameHost.find("NOT ENOUGH RESOURCE") != null, 100));
		assertEquals(100, (int) User.getResourceCount(Resource.FUEL));
		// the popup's close button stands next to its title, once the popup is laid out
		GameHost.frames(20);
		// Taps each Button among the title's siblings to close the popup.
		for (Actor next : GameHost.find("NOT ENOUGH RESOURCE").getParent().getChildren()) {
			if (next instanceof Button) {
				GameHost.tap(next);
			}
		}
		assertTrue(GameHost.until(() -> GameHost.find("NOT ENOUGH RESOURCE") == null, 100));
		int gold = User.getResourceCount(Resource.GOLD);
		// SPEED UP is paid in gold; only a drop is checked, not the amount.
		GameHost.tap("SPEED UP");
		assertTrue(User.getResourceCount(Resource.GOLD) < gold);
		GameHost.tap(GameHost.await("close_button:barracks"));
		// 12 riflemen and one tank: the refused tank added none.
		assertTrue(GameHost.until(() -> GameHost.describeScreen().contains("rifleman=12") && GameHost.describeScreen().contains("tank=1"), 300));

		openTraining("powerupgenerator");
		GameHost.tap("training_unit_button:airstrike");
		// The airstrike takes 230 − 100 = 130 steel and 100 − 50 = 50 fuel.
		assertEquals(130, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(50, (int) User.getResourceCount(Resource.FUEL));
		int goldBefore = User.getResourceCount(Resource.GOLD);
		GameHost.tap("SPEED UP");
		assertTrue(User.getResourceCount(Resource.GOLD) < goldBefore);
		GameHost.tap(GameHost.await("close_button:powerupgenerator"));

		// 30 s of play (a frame passes 20 ms): what the player trained and paid has reached the server
		GameHost.frames(1500);
		Map<String, Integer> stored = GameHost.server.resources("1001");
		for (Resource resource : new Resource[] { Resource.STEEL, Resource.FUEL, Resource.GOLD, Resource.SUPPLY }) {
			// The server keys each resource by the lower-case name of the enum, e.g. STEEL becomes
			// steel.
			assertEquals(resource.toString(), User.getResourceCount(resource), stored.get(resource.toString().toLowerCase()));
		}
		List<Object> states = GameHost.server.assets("1001").stream().map(asset -> asset.get("assetStateId")).collect(Collectors.toList());
		// a trained rifleman, tank and airstrike stand in their last states
		assertEquals(12, Collections.frequency(states, 802));
		assertEquals(1, Collections.frequency(states, 902));
		assertEquals(1, Collections.frequency(states, 1102));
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
