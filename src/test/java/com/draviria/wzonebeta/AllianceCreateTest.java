package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.config.SharedConfig;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AllianceCreateTest {

	@Test
	public void aPlayerWithAnAllianceHqCreatesAnAllianceButNotWithAnEmptyName() throws Exception {
		GameHost.startServers();
		// a base with an alliance HQ, and the steel and fuel an alliance costs
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1");
		System.setProperty("gameserver.newUserResources", "gold=500,steel=3000,fuel=3000,supply=0");
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");
		openAllianceMenu();
		GameHost.tap("alliance_not_exist_button");
		GameHost.tap("alliance_create_button");
		GameHost.tap("alliance_save_button");
		GameHost.awaitShown("Alliance Name and Minimum Medal Requirement can not be left blank");
		GameHost.tap("alliance_name_or_medal_count_not_proper_button");
		GameHost.type(GameHost.fields().get(0), "Kiwi Corps");
		GameHost.type(GameHost.fields().get(1), "we hold the line");
		GameHost.type(GameHost.fields().get(2), "0");
		GameHost.tap("alliance_save_button");
		GameHost.awaitShown("we hold the line");
		assertEquals("Kiwi Corps", User.getUserAlliance().getName());
		assertEquals(2000, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(2000, (int) User.getResourceCount(Resource.FUEL));
		assertTrue(GameHost.until(() -> GameHost.server.handle("/alliances/list_alliances?user_id=1001", "").contains("\"name\":\"Kiwi Corps\""), 300));
		String stored = GameHost.server.handle("/alliances/list_alliances?user_id=1001", "");
		assertTrue(stored, stored.contains("\"leaderId\":\"1001\""));
	}

	/** Brings the alliance HQ into view, touches it and, in its context menu, ALLIANCE. */
	static void openAllianceMenu() throws Exception {
		if (!GameHost.until(() -> placed("alliancehq") != null && lookAt(placed("alliancehq")), 300)) {
			throw new AssertionError("no touch reaches the alliance HQ");
		}
		GameHost.tap(placed("alliancehq"));
		GameHost.frames(30);
		GameHost.tap("alliance_menu_button");
	}

	/**
	 * Moves the camera over the actor, as a drag of the map would (issue 14's GameHost.lookAt does the same); answers
	 * whether a touch at its centre then reaches it.
	 */
	static boolean lookAt(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		KiwiGame.gameStage.camera.position.set(point.x, point.y, 0);
		KiwiGame.gameStage.camera.update();
		float width = KiwiGame.gameStage.camera.viewportWidth * KiwiGame.gameStage.camera.zoom;
		float height = KiwiGame.gameStage.camera.viewportHeight * KiwiGame.gameStage.camera.zoom;
		SharedConfig.stageViewport.set(point.x - width / 2, point.y - height / 2, width, height);
		Actor hit = actor.getStage().hit(point.x, point.y, true);
		return hit != null && (hit == actor || hit.isDescendantOf(actor));
	}

	static Actor placed(String assetId) {
		return placed(KiwiGame.gameStage.getRoot(), assetId);
	}

	private static Actor placed(Actor actor, String assetId) {
		if (actor instanceof MyPlaceableActor && actor.isVisible() && ((MyPlaceableActor) actor).userAsset != null
				&& assetId.equals(((MyPlaceableActor) actor).userAsset.getAsset().id)) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = placed(child, assetId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
