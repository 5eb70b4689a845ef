/*
 * Gathers the game's sound names for the sound manager. getAllSoundNames joins every event sound
 * except NO_SOUND, the single background and ambient tracks, and the combat names registered so
 * far. addPostInitSoundNames extends that set at run time, and if SharedConfig.soundManager
 * already exists it initializes just the new name. Both methods use the shared static
 * postInitSoundNames.
 */
package com.draviria.animaltown.sound;

import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.AmbientSoundName;
import com.draviria.acore.sound.BackgroundSoundName;
import com.draviria.acore.sound.EventSoundName;
import com.draviria.acore.sound.SoundName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every sound of the game: the event sounds, the background and ambient tracks, and the combat
 * sounds of the assets placed after the sound manager was initialized.
 */
public class SoundList {

	/**
	 * Each constant's sound name is its own name in lowercase, so BUTTON_TAP plays "button_tap";
	 * NO_SOUND reuses EventSoundName.NO_SOUND instead.
	 */
	public enum EventSoundList {
		NO_SOUND(EventSoundName.NO_SOUND),
		BUTTON_TAP,
		HUD,
		POPUP_WINDOW_OPEN,
		POPUP_WINDOW_CLOSE,
		CONTEXTMENU_ACTIVATE,
		CONTEXTMENU_DEACTIVATE,
		EDIT_MODE_PLACE_ITEM,
		EDIT_MODE_SELL_ITEM,
		STEEL_COLLECT,
		FUEL_COLLECT,
		TASK_COMPLETE,
		START_REPAIR,
		FIRST_TIME_PLAY,
		BONUS_DAMAGE,
		SHIELD,
		PREAIRSTRIKE,
		PRENUKE,
		VICTORY,
		DEFEAT;

		private final EventSoundName soundName;

		private EventSoundList() {
			soundName = new EventSoundName(name().toLowerCase(Locale.ENGLISH));
		}

		private EventSoundList(EventSoundName soundName) {
			this.soundName = soundName;
		}

		public EventSoundName getSoundName() {
			return soundName;
		}

		public void play() {
			// Before a sound manager exists, play does nothing.
			if (SharedConfig.soundManager != null) {
				SharedConfig.soundManager.play(soundName);
			}
		}
	}

	private static final BackgroundSoundName[] BACKGROUND_SOUNDS = { new BackgroundSoundName("background") };
	private static final AmbientSoundName[] AMBIENT_SOUNDS = { new AmbientSoundName("ambient") };

	/**
	 * Only grows; addPostInitSoundNames keeps repeated names out.
	 */
	private static List<SoundName> postInitSoundNames = new ArrayList<SoundName>();

	public static List<SoundName> getAllSoundNames() {
		List<SoundName> soundNames = new ArrayList<SoundName>();
		for (EventSoundList eventSound : EventSoundList.values()) {
			// NO_SOUND is left out, so it is never loaded.
			if (eventSound != EventSoundList.NO_SOUND) {
				soundNames.add(eventSound.getSoundName());
			}
		}
		Collections.addAll(soundNames, BACKGROUND_SOUNDS);
		Collections.addAll(soundNames, AMBIENT_SOUNDS);
		// Returns a new list on each call, so names added later do not appear in a list already
		// handed out.
		soundNames.addAll(postInitSoundNames);
		return soundNames;
	}

	/**
	 * Adds the combat sound of an asset placed later (an enemy base); it is loaded at once when the
	 * sound manager exists.
	 */
	public static void addPostInitSoundNames(String name) {
		// A null name is ignored.
		if (name != null) {
			SoundName soundName = CombatSoundName.get(name);
			// CombatSoundName.get returns one instance per name, so a repeated name is found here
			// and skipped.
			if (!postInitSoundNames.contains(soundName)) {
				postInitSoundNames.add(soundName);
				if (SharedConfig.soundManager != null) {
					// Initializes only the new name, not the whole list again.
					SharedConfig.soundManager.initialize(Collections.singletonList(soundName));
				}
			}
		}
	}
}
