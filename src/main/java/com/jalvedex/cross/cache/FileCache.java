/*
 * Maps keys to files in one cache directory through a lazily created singleton; getInstance works
 * before init by using the temporary directory, and init later points the same instance at the app
 * cache.
 */
package com.jalvedex.cross.cache;

import android.content.Context;

import com.jalvedex.cross.core.CrossUtils;

import java.io.File;

/**
 * Files downloaded from the ad server, one file per key (a full URL or a path on HOST), named by the
 * key's MD5 in the app's cache directory (the temporary directory before init).
 */
public final class FileCache {

	private static FileCache instance = null;
	private File dir;

	private FileCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized void init(Context context) {
		File dir = new File(context.getCacheDir(), "crosspromotion");
		if (instance == null) {
			instance = new FileCache(dir);
		} else {
			// Re-init keeps the instance and switches its directory; files already written under
			// the old one are no longer found.
			instance.dir = dir;
			dir.mkdirs();
		}
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache(new File(System.getProperty("java.io.tmpdir"), "crosspromotion"));
		}
		return instance;
	}

	public File getFile(String key) {
		return new File(dir, CrossUtils.md5String(key));
	}

	public boolean exists(String key) {
		// A null key is reported as absent rather than hashed.
		return key != null && getFile(key).exists();
	}

	/** The file's bytes, or null when there is none. */
	public byte[] read(String key) {
		return CrossUtils.readFileBytes(getFile(key));
	}
}
