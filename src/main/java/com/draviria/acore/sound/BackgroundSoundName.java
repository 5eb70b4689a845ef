/*
 * Overrides the asset factory so that background tracks load as streamed Music with looping on,
 * unlike the default SoundName asset.
 */
package com.draviria.acore.sound;

import com.badlogic.gdx.audio.Music;
import com.draviria.acore.assets.SoundAsset;

/**
 * A background music track, streamed as Music and looped.
 */
public class BackgroundSoundName extends SoundName {

	public BackgroundSoundName(String name) {
		super(name);
	}

	@Override
	public SoundAsset getSoundAsset() {
		SoundAsset asset = new SoundAsset(getFileName(), Music.class);
		// Looping keeps the track running until the manager stops it on its own schedule.
		asset.setLooping(true);
		return asset;
	}
}
