package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.acore.config.SharedConfig;

/**
 * Where downloaded and copied assets live outside the apk: &lt;root&gt;/&lt;sub&gt;/&lt;package&gt;/
 * INTERNAL_ASSETS_FOLDER, on external storage (root = sdcard, sub = "Android/data") or in the
 * app's own data directory (root = /data, sub = "data"). Below that folder the files keep their
 * relative asset path, e.g. misc/LoadingScreen.jpg.
 */
public class AssetStorage {
	/**
	 * Name of the folder that holds the game's assets inside the package directory. A stored path
	 * that contains it points into this storage.
	 */
	public static final String INTERNAL_ASSETS_FOLDER = "gameassets";

	public final String packagePath;
	public final String assetsRootPath;
	public final boolean external;

	public AssetStorage(String root, String sub, boolean external) {
		this.external = external;
		this.packagePath = root + "/" + sub + "/" + SharedConfig.appPackageName;
		this.assetsRootPath = packagePath + "/" + INTERNAL_ASSETS_FOLDER;
	}

	/**
	 * The asset path of a file relative to the assets root: an absolute or stored path that runs
	 * through INTERNAL_ASSETS_FOLDER loses everything up to and including that folder, and
	 * back slashes become slashes. A path already relative comes back unchanged.
	 */
	public static String getRelativeAssetPath(String fileName) {
		if (fileName == null)
			return null;
		String path = fileName.replace('\\', '/');
		String marker = INTERNAL_ASSETS_FOLDER + "/";
		int index = path.lastIndexOf(marker);
		if (index != -1 && (index == 0 || path.charAt(index - 1) == '/'))
			path = path.substring(index + marker.length());
		return path;
	}

	/**
	 * The absolute path of a relative asset path in this storage.
	 */
	public String getAbsoluteAssetPath(String relativePath) {
		return assetsRootPath + "/" + getRelativeAssetPath(relativePath);
	}

	/**
	 * A handle on the copy of the asset in this storage (it need not exist).
	 */
	public FileHandle getFileHandle(String fileName) {
		return Gdx.files.absolute(getAbsoluteAssetPath(fileName));
	}

	@Override
	public String toString() {
		return "AssetStorage[" + (external ? "external" : "internal") + "] " + assetsRootPath;
	}
}
