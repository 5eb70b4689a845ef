/*
 * A SoundManager that adds every sound passed to initializeAsset to its pool. Whenever the base
 * class decides a sound is due, it plays one picked at random and schedules the next after a
 * random gap.
 */
package com.draviria.acore.sound;

import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedSettings;

/**
 * Plays a random ambient sound, then waits MIN_GAP to MAX_GAP milliseconds before the next; only
 * while sound is on.
 */
public class AmbientSoundManager extends SoundManager {
	private static final int MIN_GAP = 10 * 1000;
	private static final int MAX_GAP = 30 * 1000;

	public AmbientSoundManager() {
		super();
	}

	@Override
	protected void initializeAsset(SoundName soundType) {
		super.initializeAsset(soundType);
		// Each initialized asset joins the random pool, including any added later.
		soundAssets.add(soundsMap.get(soundType));
	}

	@Override
	protected boolean canPlay() {
		// Ambient sounds follow the sound switch, not the music switch, and wait until all sound
		// assets are loaded.
		return super.canPlay() && SharedSettings.isSoundOn && !soundAssets.isEmpty() && SoundAsset.isAllLoaded();
	}

	@Override
	protected void playNextTrack() {
		currentPlaying = soundAssets.get(randomNumber.nextInt(soundAssets.size()));
		currentPlaying.play();
		// endTime = now + 10 000 + a random 0 to 19 999, so gaps run from 10 seconds to just under
		// 30.
		endTime = System.currentTimeMillis() + MIN_GAP + randomNumber.nextInt(MAX_GAP - MIN_GAP);
	}

	@Override
	protected void clear() {
		// Stops a sound that is still playing before the base class clears its state.
		if (currentPlaying != null) {
			currentPlaying.stop();
			currentPlaying = null;
		}
		super.clear();
	}
}
