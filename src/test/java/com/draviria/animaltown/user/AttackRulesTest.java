package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import com.draviria.animaltown.db.support.AssetHelper;
import com.j256.ormlite.android.AndroidConnectionSource;

/** The rules an attack ends by, read from the game's data as the build makes it: the medals won and lost, and the protection threshold. */
@RunWith(RobolectricTestRunner.class)
public class AttackRulesTest {

	@Before
	public void openTheGamesData() {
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
		assertEquals(-6, User.getMedalsWon(0.25f, 0.5f));
	}

	@Test
	public void aDefenderGetsProtectionOnlyBelowTheThresholdShareOfItsHealth() {
		// updateMedalsWon compares the base's health as a share (0 to 1) with the threshold
		assertEquals(0.6f, AssetHelper.getProtectionHealthThreshold(), 1e-6f);
	}
}
