/*
 * Plays an attack on a second player, then has the server record an attack on the player by a
 * third, and reads both in a new session. The new session shows the NEW ATTACKS popup and the
 * command center's LOGS, and the test then retaliates from the log. The third player's attack
 * exists only as server calls made while the first session runs. Only startAgain makes the game
 * read it.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.ui.popups.AttackLogDetailUI;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class AttackLogsTest {

	@Test
	public void thePlayerSeesTheLogsOfAttackingAndOfBeingAttackedAndRetaliates() throws Exception {
		GameHost.startGameWith("702:0:0:1,102:6:6:1,402:10:3:1,502:0:5:1,602:0:9:1,802:3:4:1,802:3:4:1,902:4:4:1",
				"gold=500,steel=300,fuel=300,supply=5,medal=100,xp=150");
		String userId = User.getUserId();
		// Creates the enemy as user id + 1 and enters the attack screen on its base.
		String enemyId = AttackTest.matchAnotherPlayer();
		GameHost.server.handle("/users/update_basename?user_id=" + enemyId + "&base_name=Raiders", "");

		// the player attacks the other player, deploys and ends the attack
		MyTileActor edge = AttackTest.tile(-1, 4);
		GameHost.panTo(edge);
		// Touching the middle of tile (-1, 4) on the map's edge deploys the units.
		GameHost.touch(KiwiGame.gameStage, edge.localToStageCoordinates(new Vector2(edge.getWidth() / 2, edge.getHeight() / 2)));
		assertTrue(GameHost.until(() -> AttackTest.deployed("rifleman") != null, 100));
		GameHost.frames(30);
		GameHost.tap("combat_end_attack_button");
		GameHost.tap(GameHost.await("end_attack_return"));
		assertTrue(GameHost.until(() -> GameHost.baseShows() && GameHost.placed("barracks") != null && GameHost.find("MULTIPLAYER") != null, 500));
		// The player started with 100 medals, so the difference is what the attack won or lost.
		int medalsWon = User.getResourceCount(Resource.MEDAL) - 100;
		// a few seconds in the base, which looks for new attacks a second after each entry and notes the time
		GameHost.frames(150);

		// a third player, whom the player never attacked, attacks the player and takes 3 medals, 80 fuel and 120 steel, as
		// the game's server stores it
		String attackerId = String.valueOf(Long.parseLong(userId) + 2);
		// The diff call creates this user on the server, with the asset and resource properties
		// that matchAnotherPlayer left set.
		GameHost.server.handle("/diff?user_id=" + attackerId, "");
		GameHost.server.handle("/users/update_basename?user_id=" + attackerId + "&base_name=Marauders", "");
		GameHost.server.handle("/attacklogs/new?user_id=" + attackerId + "&enemy_id=" + userId, "");
		// The losses are the player's, so the logs show them negative: -3, -80 and -120.
		GameHost.server.handle("/resources/loot?user_id=" + attackerId + "&enemy_id=" + userId + "&enemy_looted_medal=3&enemy_looted_fuel=80&enemy_looted_steel=120", "");

		// a new session reads the logs
		GameHost.startAgain();
		// NEW ATTACKS tells of the attack: who and what the player lost
		Actor newAttacks = GameHost.awaitShown("attacked_log_pop");
		GameHost.frames(20);
		String shown = GameHost.describeScreen();
		assertNotNull(shown, GameHost.find("NEW ATTACKS"));
		assertNotNull(shown, GameHost.find("Marauders attacked and your defences lost!"));
		assertTrue(shown, shown.contains("\"-3\"") && shown.contains("\"-80\"") && shown.contains("\"-120\""));
		GameHost.tap(GameHost.closeButtonOf(newAttacks));
		GameHost.tapOnBase(GameHost.placed("commandcenter"));
		GameHost.await("LOGS");
		GameHost.frames(20);
		GameHost.tap("LOGS");
		assertTrue(GameHost.until(() -> GameHost.find("ATTACK LOGS") != null, 100));
		GameHost.frames(20);
		String logs = GameHost.describeScreen();
		// the player's attack with the medals the results gave; the other's attack with the player's losses
		assertNotNull(logs, GameHost.find("You attacked Raiders and you " + (medalsWon > 0 ? "won!" : "lost!")));
		// Only a positive count gets a "+": 12 shows as "+12", -5 as "-5".
		assertTrue(logs, logs.contains("\"" + (medalsWon > 0 ? "+" : "") + medalsWon + "\""));
		Actor attacked = GameHost.find("Marauders attacked and your defences lost!");
		assertNotNull(logs, attacked);
		assertTrue(logs, logs.contains("\"-3\"") && logs.contains("\"-80\"") && logs.contains("\"-120\"") && logs.contains("\"DEFEAT!\""));

		// RETALIATE! on the log of being attacked takes the player to the attacker's base
		while (!(attacked instanceof AttackLogDetailUI)) {
			attacked = attacked.getParent();
		}
		// Each retaliate button is named after the attacker's id, which picks this log's button.
		GameHost.tap(GameHost.first(attacked, a -> ("attacked_logs_button:" + attackerId).equals(a.getName())));
		GameHost.tap(GameHost.await("attack_enemy_button"));
		assertTrue(GameHost.until(() -> GameHost.find("TAP ON HIGHLIGHTED AREA TO START ATTACK") != null && GameHost.placed("barracks") == null, 500));
		// The enemy now is the attacker, not the player attacked earlier.
		assertEquals(attackerId, User.getEnemyUserId());
	}
}
