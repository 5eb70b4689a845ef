/*
 * Runs the game's attack rules against the SQLite data the build writes into target/assets,
 * installed in AssetHelper before each test. The medal tests call User.getMedalsWon with the
 * destroyed share and the base's starting health, the threshold test reads one value from the
 * data, and the loot test builds enemy storages and an enemy stock by hand and asks each storage
 * what it yields.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.j256.ormlite.android.AndroidConnectionSource;

/** The rules an attack ends by, read from the game's data as the build makes it: the loot, the medals won and lost, and the protection threshold. */
@RunWith(RobolectricTestRunner.class)
public class AttackRulesTest {

	@Before
	public void openTheGamesData() {
		// The path is relative to the working directory, so the build must have produced the
		// database first; it is opened read-only so the tests cannot change it.
		AssetHelper.setConnectionSource(new AndroidConnectionSource(
				SQLiteDatabase.openDatabase("target/assets/data/KiwiGame.db", null, SQLiteDatabase.OPEN_READONLY)));
	}

	@Test
	public void anAttackThatDestroysMoreThanTheWinShareWinsMedalsWithTheBonus() {
		// players of equal medals: 50 * (0.75 - 0.5) / 0.5 * 0.5 = 12.5, rounded to 13, and the bonus of as much again
		assertEquals(26, User.getMedalsWon(0.75f, 1f));
	}

	@Test
	public void anAttackThatDestroysLessThanTheWinShareLosesMedalsScaledByTheBasesStartingHealth() {
		// 50 * (0.25 / 0.5 - 1) * 0.5 = -12.5, rounded to -12; a base that starts at half its health gives half
		assertEquals(-12, User.getMedalsWon(0.25f, 1f));
		// With half the starting health the value is -6.25, which rounds to -6.
		assertEquals(-6, User.getMedalsWon(0.25f, 0.5f));
	}

	@Test
	public void aDefenderGetsProtectionOnlyBelowTheThresholdShareOfItsHealth() {
		// updateMedalsWon compares the base's health as a share (0 to 1) with the threshold
		assertEquals(0.6f, AssetHelper.getProtectionHealthThreshold(), 1e-6f);
	}

	@Test
	public void eachEnemyStorageYieldsItsShareOfHalfTheLootFractionOfTheEnemysStock() throws Exception {
		// an enemy with 3000 steel in a steel storage of level 1 (capacity 5000) and one of level 2 (10000); fraction_resources 0.2
		Config.currentSwitchMode = Config.SwitchMode.ENEMY_MATCHMAKING;
		// Both storages must exist before the loot is asked for, since each one adds its capacity
		// to the steel limit: 5000 plus 10000 makes the 15000 the shares are divided by.
		StorageActor small = enemyStorage(1);
		StorageActor large = enemyStorage(2);
		User.setUserEnemy(enemyWith(Resource.STEEL, 3000));
		// 0.5 * 0.2 * 3000 * 5000 / 15000 = 100 and * 10000 / 15000 = 200: together a tenth of the stock
		assertEquals(100, small.getEnemyResourceLooted(true));
		assertEquals(200, large.getEnemyResourceLooted(true));
		// no storage yields more than it holds
		User.setUserEnemy(enemyWith(Resource.STEEL, 3000000));
		// 0.5 * 0.2 * 3000000 * 5000 / 15000 = 100000, cut down to the small storage's 5000
		// capacity.
		assertEquals(5000, small.getEnemyResourceLooted(true));
	}

	/**
	 * A steel storage of the enemy's base at that level, whose capacity counts toward the enemy's limit as it does when the base
	 * loads; made without its constructor, which lays out its image on the map.
	 */
	private static StorageActor enemyStorage(int level) throws Exception {
		UserAsset userAsset = new UserAsset();
		userAsset.setState(AssetHelper.getAssetState(402));
		userAsset.setLevel(level);
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance skips every constructor and field initialiser, so the storage has only
		// default field values until the user asset is set.
		StorageActor storage = (StorageActor) ((Unsafe) unsafe.get(null)).allocateInstance(StorageActor.class);
		storage.setUserAsset(userAsset);
		// Raises the steel limit on the shared enum constant, and nothing here lowers it again.
		Resource.STEEL.increaseMaxLimit(storage.getCapacity());
		return storage;
	}

	private static UserNeighbour enemyWith(Resource resource, int quantity) {
		UserResource stock = new UserResource();
		stock.resource = new DbResource();
		// The stock is matched to the resource through its absolute name; the enemy holds no other
		// resources.
		stock.resource.id = resource.getAbsoluteName();
		stock.quantity = quantity;
		UserNeighbour enemy = new UserNeighbour();
		enemy.setResources(new UserResource[] { stock });
		return enemy;
	}
}
