/*
 * Static helpers used across the game, holding no state but one shared Random and the two-digit
 * table. The server clock joins the user's session start on the server with the device's elapsed
 * time, so it keeps moving without further server calls. Time texts and timer labels read the
 * two-digit table, and the tile searches query MyTileActor's grid by map coordinates.
 */
package com.draviria.animaltown.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.Log.Log;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.user.User;
import com.draviria.util.Utilities;

/**
 * The game's helpers: clocks (device and server), time texts, text, chance, database file copies,
 * and tile searches (ActorUtils).
 */
public class Utility {
	private static final String TAG = Utility.class.getSimpleName();
	/**
	 * One unseeded Random shared by both random helpers, so results differ between runs.
	 */
	private static final Random random = new Random();

	/**
	 * Two-digit texts "00" to "59", indexed by value.
	 */
	public static final String[] timeValues = new String[60];
	static {
		// Filled once at class load; values below 10 get a leading zero, so 7 becomes "07".
		for (int i = 0; i < timeValues.length; i++)
			timeValues[i] = (i < 10 ? "0" : "") + i;
	}

	/* Clocks */

	/**
	 * Device time in epoch seconds.
	 */
	public static long getCurrentEpochTime() {
		return System.currentTimeMillis() / 1000L;
	}

	public static long getCurrentEpochTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Server time in epoch milliseconds: the server's time at session start plus the device's
	 * elapsed time since then. Device time until the server's time is known.
	 */
	public static long getCurrentEpochTimeMillisOnServer() {
		// Session start is in seconds and is scaled to milliseconds, and the elapsed-time
		// difference is added as milliseconds: start 1000 s with 5000 ms elapsed since then gives
		// 1,005,000 ms.
		long sessionStart = User.getSessionStartEpochTimeOnServer();
		// Falls back to the device clock when the flag is off, no session start is recorded (zero
		// or less) or no device app is set.
		if (!ServerConfig.UPDATE_MARKET || sessionStart <= 0 || KiwiGame.deviceApp == null)
			return getCurrentEpochTimeMillis();
		return sessionStart * 1000L + (KiwiGame.deviceApp.getElapsedTime() - User.getElapsedTimeAtSessionStart());
	}

	/**
	 * Server time in epoch seconds.
	 */
	public static long getCurrentEpochTimeOnServer() {
		return getCurrentEpochTimeMillisOnServer() / 1000L;
	}

	/* Time texts */

	/**
	 * A duration for people, from its two largest units: "2d 5h", "1h 20m", "4m 10s", "35s".
	 */
	public static String getTimeTextFromDuration(long durationMillis) {
		// Negative durations count as zero. E.g. 93,784,000 ms is 93,784 s: 1 day with 7,384 s
		// left, which is 2 hours, giving "1d 2h"; smaller units are dropped.
		long seconds = Math.max(0, durationMillis / 1000L);
		long days = seconds / 86400, hours = (seconds % 86400) / 3600, minutes = (seconds % 3600) / 60,
				secs = seconds % 60;
		if (days > 0)
			return days + "d " + hours + "h";
		if (hours > 0)
			return hours + "h " + minutes + "m";
		if (minutes > 0)
			return minutes + "m " + secs + "s";
		return secs + "s";
	}

	/**
	 * A countdown "h:mm:ss" of a number of seconds (0 below zero).
	 */
	public static String getTimerString(long seconds) {
		if (seconds < 0)
			seconds = 0;
		// Hours are not padded and may pass 24; e.g. 3725 s gives "1:02:05".
		return (seconds / 3600) + ":" + timeValues[(int) ((seconds % 3600) / 60)] + ":"
				+ timeValues[(int) (seconds % 60)];
	}

	/**
	 * Shows a number of seconds as hours, minutes and seconds in three labels ("05", "09", "00").
	 */
	public static void updateTimer(long seconds, Label hourLabel, Label minuteLabel, Label secondLabel) {
		if (seconds < 0)
			seconds = 0;
		long hours = seconds / 3600;
		// The table only reaches 59, so 60 hours or more are written plainly: 5 gives "05", 75
		// gives "75".
		hourLabel.setText(hours < 60 ? timeValues[(int) hours] : String.valueOf(hours));
		minuteLabel.setText(timeValues[(int) ((seconds % 3600) / 60)]);
		secondLabel.setText(timeValues[(int) (seconds % 60)]);
	}

	/**
	 * A price in US dollars, e.g. "$4.99".
	 */
	public static String getFormattedCurrency(double amount) {
		// Always US format whatever the device locale; the amount is formatted, not converted.
		return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
	}

	/* Text */

	public static String toLowerCase(String text) {
		return Utilities.toLowerCase(text);
	}

	public static String toUpperCase(String text) {
		return Utilities.toUpperCase(text);
	}

	/**
	 * "pass" when no word of the text is in the profane words (keys in lower case), else the
	 * first such word.
	 */
	public static String isTextProfane(String text, Map<String, String> profaneWords) {
		// Null text, or a null or empty word map, passes at once.
		if (text != null && profaneWords != null && !profaneWords.isEmpty()) {
			// Splits on runs of characters that are neither letters nor digits, so "Hi, bad-word!"
			// yields hi, bad and word; a leading separator yields an empty first part, which the
			// length check skips.
			for (String word : toLowerCase(text).split("[^\\p{L}\\p{N}]+")) {
				if (word.length() > 0 && profaneWords.containsKey(word))
					return word;
			}
		}
		return "pass";
	}

	/* Chance */

	public static boolean nextRandomBoolean() {
		return random.nextBoolean();
	}

	/**
	 * 0 (inclusive) to bound (exclusive).
	 */
	public static int nextRandomInt(int bound) {
		// Throws IllegalArgumentException when bound is zero or less.
		return random.nextInt(bound);
	}

	/* Database files */

	public static void copyDataBaseAbsoluteToAbsolute(String fromPath, String toPath) throws IOException {
		// Missing parent folders of the target are created first; an existing target file is
		// overwritten.
		File to = new File(toPath);
		if (to.getParentFile() != null)
			to.getParentFile().mkdirs();
		// Input is opened before output, so a missing source throws before the target file is
		// created.
		InputStream in = new FileInputStream(fromPath);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int length;
				// Copies in 8 KB chunks until read reports the end; both streams are closed in
				// finally blocks even when a write fails.
				while ((length = in.read(buffer)) > 0)
					out.write(buffer, 0, length);
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Debug aid: copies the game database into the asset storage's package directory.
	 */
	public static void copyDataBaseDBToSDCard() {
		// Does nothing unless both the device app and the asset storage are set; a failed copy is
		// logged, not thrown.
		if (KiwiGame.deviceApp == null || Config.assetStorage == null)
			return;
		try {
			String dbPath = KiwiGame.deviceApp.getDatabasePath();
			copyDataBaseAbsoluteToAbsolute(dbPath, Config.assetStorage.packagePath + "/" + new File(dbPath).getName());
		} catch (IOException e) {
			Log.e(TAG, "Database copy failed", e);
		}
	}

	/**
	 * Searches of the tile map.
	 */
	public static class ActorUtils {
		/**
		 * The actor's local point in stage coordinates; the point is changed and returned.
		 */
		public static Vector2 localToStageCoordinates(Actor actor, Vector2 point) {
			return actor.localToStageCoordinates(point);
		}

		/**
		 * The first tile, in the box minX..maxX by minY..maxY, from which a tilesX x tilesY
		 * footprint is all free; with insideBaseArea the whole footprint must also lie in the
		 * base. Null if there is none.
		 */
		public static MyTileActor scanForAvailableTile(int tilesX, int tilesY, int minX, int maxX, int minY, int maxY,
				boolean insideBaseArea) {
			// Rows run from minY upward and each row from minX, so the tile returned is the
			// lowest-y, then lowest-x match; positions with no tile are skipped.
			for (int y = minY; y <= maxY; y++) {
				for (int x = minX; x <= maxX; x++) {
					MyTileActor tile = MyTileActor.getTileActorAt(x, y);
					if (tile == null || !tile.isAvailable(null, tilesX, tilesY))
						continue;
					// Only the footprint's two opposite corners, (x, y) and (x + tilesX - 1, y +
					// tilesY - 1), are tested against the base area.
					if (insideBaseArea && !(MyTileActor.isInsideBaseArea(x, y)
							&& MyTileActor.isInsideBaseArea(x + tilesX - 1, y + tilesY - 1)))
						continue;
					return tile;
				}
			}
			return null;
		}

		/**
		 * Adds to out up to count walkable tiles within radius of (isoX, isoY), nearest first.
		 */
		public static void scanForWalkableTiles(int isoX, int isoY, List<MyTileActor> out, int count, int radius) {
			// Ring n holds the cells at Chebyshev distance n from the centre: ring 0 is the
			// centre, ring 1 its eight neighbours. Every loop stops once out holds count tiles,
			// and tiles already in out count toward that limit.
			for (int ring = 0; ring <= radius && out.size() < count; ring++) {
				for (int x = isoX - ring; x <= isoX + ring && out.size() < count; x++) {
					for (int y = isoY - ring; y <= isoY + ring && out.size() < count; y++) {
						// The loops cover the ring's whole square; this skips the inner cells
						// already seen in smaller rings.
						if (Math.max(Math.abs(x - isoX), Math.abs(y - isoY)) != ring)
							continue;
						TileActor tile = MyTileActor.getTileActorAt(x, y);
						// The instanceof test also drops positions with no tile.
						if (tile instanceof MyTileActor && tile.isWalkable())
							out.add((MyTileActor) tile);
					}
				}
			}
		}
	}
}
