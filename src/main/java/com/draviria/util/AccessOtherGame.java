/*
 * Shares a small state file between games on the same device through external storage. Each game
 * writes its JSON with writeGameStateJsonData under its own package name, and another game reads
 * it with getGameStateJsonData by passing that package name; isPackageInstalled lets a caller
 * check first whether the other game is there. Both sides build the path with getGameStateFile, so
 * they must agree on the file name set by initialize.
 */
package com.draviria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.draviria.Log.Log;
import com.draviria.backend.Utility;

/**
 * The state file games of the same maker share: each game writes its own state (UserGameState as
 * JSON) to &lt;external storage&gt;/Android/data/&lt;its package&gt;/&lt;file&gt;, where the
 * others read it. The context arguments are Android Contexts.
 */
public class AccessOtherGame {
	private static final String TAG = AccessOtherGame.class.getSimpleName();
	private static String gameStateFileName = "game_state_file.json";

	public static void initialize(String fileName) {
		// A null name keeps the current one, which starts as game_state_file.json.
		if (fileName != null)
			gameStateFileName = fileName;
	}

	public static boolean isPackageInstalled(Object ctx, String packageName) {
		if (packageName == null)
			return false;
		// getPackageInfo throws NameNotFoundException for a package that is not installed, and
		// that case gives false.
		try {
			((Context) ctx).getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The state another game wrote, or null if it has none or it cannot be read.
	 */
	public static String getGameStateJsonData(Object ctx, String packageName) {
		File file = getGameStateFile(packageName);
		if (!file.exists())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return Utility.readTextFile(in);
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + file, e);
			return null;
		} finally {
			// Runs on success and failure alike; close ignores a null stream and swallows close
			// errors, so they never change the result.
			close(in);
		}
	}

	/**
	 * Writes this game's state; false if it could not be written.
	 */
	public static boolean writeGameStateJsonData(Object ctx, String jsonData) {
		File file = getGameStateFile(((Context) ctx).getPackageName());
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (!dir.exists() && !dir.mkdirs())
				return false;
			// FileOutputStream without append replaces any earlier content of the file.
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + file, e);
			return false;
		} finally {
			close(out);
		}
	}

	private static File getGameStateFile(String packageName) {
		File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
		return new File(new File(dataDir, packageName), gameStateFileName);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
