/*
 * Plays one full attack on another player's base: matching, deploying from the map's edge, aiming
 * a unit, an airstrike, the BACK warning, ending the attack and returning home. It then checks the
 * medals against the results and the defender's status on the server. Its static helpers are
 * shared with the other attack tests. Each step waits for the screen the previous one brings up.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AttackTest {

	@Test
	public void aPlayerAttacksAnotherPlayersBaseAndReturnsHome() throws Exception {
		// the player's base holds two riflemen, a tank and an airstrike
		GameHost.startGameWith("702:0:0:1,1002:5:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1,802:3:4:1,802:3:4:1,902:4:4:1,1102:5:4:1",
				"gold=500,steel=300,fuel=300,supply=5,medal=100,xp=150");
		// The enemy is the next user id after the player's, created on the server before matching.
		String enemyId = matchAnotherPlayer();
		assertEquals(enemyId, User.getEnemyUserId());

		// a tap on the highlighted edge of the map deploys the units
		MyTileActor edge = tile(-1, 4);
		GameHost.panTo(edge);
		Vector2 point = edge.localToStageCoordinates(new Vector2(edge.getWidth() / 2, edge.getHeight() / 2));
		// The highlighted area's overlay, not a tile, takes the touch at the edge's centre.
		assertSame(KiwiGame.gameStage.getOverlay(), KiwiGame.gameStage.hit(point.x, point.y, true));
		GameHost.touch(KiwiGame.gameStage, point);
		assertTrue(GameHost.until(() -> deployed("rifleman") != null, 100));
		GameHost.frames(30);

		// a rifleman's squad takes the enemy's steel storage as its target: the touch reaches the storage
		// (units deployed together may come selected already)
		AttackingCombatActor rifleman = deployed("rifleman");
		// The squad may already be selected after deploying; a tap on a selected unit might
		// deselect it, so it is tapped only if needed.
		if (!rifleman.isSelected()) {
			GameHost.tapOnBase(rifleman);
		}
		assertTrue(rifleman.isSelected());
		// With the rifleman selected, this tap gives it the enemy's steel storage as its target.
		GameHost.tapOnBase(GameHost.placed("steelstorage"));

		// the airstrike on the command center, brought into view first (the powerup's layer takes the touches once it is picked)
		MyPlaceableActor commandCenter = GameHost.placed("commandcenter");
		GameHost.panTo(commandCenter);
		GameHost.tap("combat_powerup_button");
		GameHost.await("combat_powerup_select_button:airstrike");
		GameHost.frames(20);
		GameHost.tap("combat_powerup_select_button:airstrike");
		// The POWERUPS popup has to close before the strike's touch can reach the map.
		assertTrue(GameHost.until(() -> GameHost.find("POWERUPS") == null, 100));
		Vector2 strike = commandCenter.localToStageCoordinates(new Vector2(commandCenter.getWidth() / 2, commandCenter.getHeight() / 2));
		// The hit test proves the picked powerup's layer, not the building, takes the touch.
		assertEquals("POWERUP GROUP", KiwiGame.gameStage.hit(strike.x, strike.y, true).getName());
		// Read before the strike, so the damage can be measured.
		float health = commandCenter.getHealth();
		GameHost.touch(KiwiGame.gameStage, strike);
		// the planes' bombs fall on the command center and damage it
		assertTrue(GameHost.until(() -> commandCenter.getHealth() < health, 300));

		// BACK warns; the end button ends the attack
		Gdx.input.getInputProcessor().keyDown(Keys.BACK);
		GameHost.await("attack_end_warning_button");
		// Closing the warning keeps the attack running until the end button is tapped.
		GameHost.tap(GameHost.await("close_button"));
		assertTrue(GameHost.until(() -> GameHost.find("End Attack") == null, 100));
		GameHost.tap("combat_end_attack_button");
		GameHost.await("end_attack_return");
		// The results screen is kept as text, so the medal count can be checked against it after
		// returning.
		String result = GameHost.describeScreen();
		assertTrue(result, result.contains("BATTLE RESULTS"));
		GameHost.tap("end_attack_return");
		assertTrue(GameHost.until(() -> GameHost.baseShows() && GameHost.placed("barracks") != null && GameHost.find("MULTIPLAYER") != null, 500));
		GameHost.frames(100);
		// A hundred frames in the base give a level-up popup time to show; none is expected after
		// this attack.
		assertNull(GameHost.find("LEVEL UP!"));
		// the medals the results showed are the player's; the defender, whose base stood above the threshold, gets no protection
		int medalsWon = User.getResourceCount(Resource.MEDAL) - 100;
		// The change must be nonzero and must match the results' signed text, e.g. "+12" or "-5".
		assertTrue(medalsWon + " in " + result, medalsWon != 0 && result.contains("\"" + (medalsWon > 0 ? "+" : "") + medalsWon + "\""));
		String enemy = GameHost.server.handle("/diff?user_id=" + enemyId, "");
		assertTrue(enemy, enemy.contains("\"userStatus\":0"));
	}

	/** Another player on the server, whose base has resources to lose, whom MULTIPLAYER matches; answers once the attack screen shows. */
	static String matchAnotherPlayer() throws Exception {
		String enemyId = String.valueOf(Long.parseLong(User.getUserId()) + 1);
		System.setProperty("gameserver.newUserAssets", "102:6:6:1,402:10:3:1,502:0:5:1");
		System.setProperty("gameserver.newUserResources", "gold=100,steel=1000,fuel=1000,medal=50,xp=150");
		GameHost.server.handle("/diff?user_id=" + enemyId, "");
		GameHost.tap("MULTIPLAYER");
		GameHost.tap("attack_enemy_button");
		// A commandcenter but no barracks tells that the enemy's base, not the player's, is on
		// screen.
		assertTrue(GameHost.until(() -> GameHost.find("TAP ON HIGHLIGHTED AREA TO START ATTACK") != null && GameHost.placed("commandcenter") != null
				&& GameHost.placed("barracks") == null, 500));
		GameHost.frames(50);
		return enemyId;
	}

	/**
	 * Scans the base's tiles for the one at the given iso coordinates; returns null if none
	 * matches.
	 */
	static MyTileActor tile(int isoX, int isoY) {
		for (Actor tile : KiwiGame.gameStage.baseTileGroup.getChildren()) {
			if (tile instanceof MyTileActor && ((MyTileActor) tile).isoX == isoX && ((MyTileActor) tile).isoY == isoY) {
				return (MyTileActor) tile;
			}
		}
		return null;
	}

	/**
	 * Returns the first visible attacking unit of the given asset id, so hidden units are skipped;
	 * returns null if there is none.
	 */
	static AttackingCombatActor deployed(String assetId) {
		for (Actor actor : KiwiGame.gameStage.objectsGroup.getChildren()) {
			if (actor instanceof AttackingCombatActor && actor.isVisible() && ((AttackingCombatActor) actor).userAsset.getAsset().id.equals(assetId)) {
				return (AttackingCombatActor) actor;
			}
		}
		return null;
	}
}
