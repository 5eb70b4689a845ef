package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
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
		tapOnHq("alliance_menu_button");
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

	/** Brings the alliance HQ into view, touches it and, in its context menu, the button of that name. */
	static void tapOnHq(String button) throws Exception {
		Vector2[] point = new Vector2[1];
		if (!GameHost.until(() -> placed("alliancehq") != null && (point[0] = lookAt(placed("alliancehq"))) != null, 600)) {
			Actor hq = placed("alliancehq");
			throw new AssertionError("no touch reaches the alliance HQ " + (hq == null ? "" : hq.getX() + "," + hq.getY() + " " + hq.getWidth() + "x" + hq.getHeight()
					+ " in " + hq.getParent()) + "\n" + GameHost.describeScreen());
		}
		// a finger's touch on the HQ, where a touch reaches it (issue 14's GameHost.tapOnBase does the same)
		Vector2 screen = KiwiGame.gameStage.stageToScreenCoordinates(point[0].cpy());
		Gdx.input.getInputProcessor().touchDown((int) screen.x, (int) screen.y, 0, 0);
		GameHost.frame();
		Gdx.input.getInputProcessor().touchUp((int) screen.x, (int) screen.y, 0, 0);
		GameHost.frames(30);
		GameHost.tap(button);
	}

	/**
	 * Moves the camera over the actor, as a drag of the map would (issue 14's GameHost.lookAt does the same); answers
	 * the point of the actor nearest to its centre where a touch reaches it, or null.
	 */
	static Vector2 lookAt(Actor actor) {
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		KiwiGame.gameStage.camera.position.set(centre.x, centre.y, 0);
		KiwiGame.gameStage.camera.update();
		float width = KiwiGame.gameStage.camera.viewportWidth * KiwiGame.gameStage.camera.zoom;
		float height = KiwiGame.gameStage.camera.viewportHeight * KiwiGame.gameStage.camera.zoom;
		SharedConfig.stageViewport.set(centre.x - width / 2, centre.y - height / 2, width, height);
		Vector2 best = null;
		for (float fy = 0.05f; fy < 1; fy += 0.1f) {
			for (float fx = 0.05f; fx < 1; fx += 0.1f) {
				Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
				Actor hit = actor.getStage().hit(point.x, point.y, true);
				if (hit != null && (hit == actor || hit.isDescendantOf(actor)) && (best == null || point.dst(centre) < best.dst(centre))) {
					best = point;
				}
			}
		}
		return best;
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
