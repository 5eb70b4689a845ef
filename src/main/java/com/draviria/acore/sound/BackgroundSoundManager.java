/*
 * A SoundManager that keeps a pool of music tracks. Each time it is asked for the next track, it
 * stops the current one and starts a random track, which may be the same one again. canPlay gates
 * everything on the music switch and on all sound assets being loaded.
 */
package com.draviria.acore.sound;

import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedSettings;

/**
 * Plays one background track at a time, a random one, and changes track every TRACK_TIME
 * milliseconds; only while music is on.
 */
public class BackgroundSoundManager extends SoundManager {
	private static final long TRACK_TIME = 3 * 60 * 1000;

	public BackgroundSoundManager() {
		super();
	}

	@Override
	protected void initializeAsset(SoundName soundType) {
		super.initializeAsset(soundType);
		// Every initialized asset becomes a candidate track.
		soundAssets.add(soundsMap.get(soundType));
	}

	@Override
	protected boolean canPlay() {
		return super.canPlay() && SharedSettings.isMusicOn && !soundAssets.isEmpty() && SoundAsset.isAllLoaded();
	}

	@Override
	protected void playNextTrack() {
		// Only one track plays at a time, so the previous one is stopped first.
		if (currentPlaying != null) {
			currentPlaying.stop();
		}
		currentPlaying = soundAssets.get(randomNumber.nextInt(soundAssets.size()));
		// a refused play is tried again on the next update
		endTime = currentPlaying.play() ? System.currentTimeMillis() + TRACK_TIME : 0;
	}

	/**
	 * Stops the track, so the next update starts a new one.
	 */
	@Override
	public void resetBackgroundSounds() {
		if (currentPlaying != null) {
			currentPlaying.stop();
			currentPlaying = null;
		}
		// Clearing endTime along with the track makes the next track due at once.
		endTime = 0;
	}

	@Override
	protected void clear() {
		// Uses the same reset, so a cleared manager holds no current track and no pending end
		// time.
		resetBackgroundSounds();
		super.clear();
	}
}
