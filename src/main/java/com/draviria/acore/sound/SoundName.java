/*
 * Holds a sound's name and builds its asset. getFileName joins the sound folder, the name and the
 * configured extension, and getSoundAsset wraps that path in a default SoundAsset, which
 * subclasses may override.
 */
package com.draviria.acore.sound;

import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedConfig;

/**
 * Names a sound file, "sounds/<name>.<SOUND_TYPE>"; the SoundManager keys its assets by these
 * objects and routes them to a sub-manager by their class.
 */
public class SoundName {
	/**
	 * Public and mutable; changing it changes the path of every asset built afterwards, not of
	 * assets already built.
	 */
	public String name;

	public SoundName(String name) {
		this.name = name;
	}

	protected String getFileName() {
		return SharedConfig.ASSET_FOLDER_SOUND + "/" + name + "." + SharedConfig.SOUND_TYPE;
	}

	public SoundAsset getSoundAsset() {
		return new SoundAsset(getFileName());
	}

	@Override
	public String toString() {
		return name;
	}
}
