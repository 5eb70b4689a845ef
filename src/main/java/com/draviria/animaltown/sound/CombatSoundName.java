/*
 * Interns combat sound names: get returns the single instance stored for a string and creates it
 * on the first request.
 */
package com.draviria.animaltown.sound;

import com.draviria.acore.sound.SoundName;

import java.util.HashMap;
import java.util.Map;

/**
 * A combat sound (gunfire, explosion) named by an asset property; one instance per name, so it can
 * serve as a map key.
 */
public class CombatSoundName extends SoundName {
	/**
	 * Static HashMap with no locking; entries are never removed.
	 */
	private static Map<String, CombatSoundName> names = new HashMap<String, CombatSoundName>();

	/**
	 * Private, so get is the only way to obtain one. For example, get("cannon") called twice
	 * returns the same object.
	 */
	private CombatSoundName(String name) {
		super(name);
	}

	public static CombatSoundName get(String name) {
		CombatSoundName soundName = names.get(name);
		if (soundName == null) {
			soundName = new CombatSoundName(name);
			names.put(name, soundName);
		}
		return soundName;
	}
}
