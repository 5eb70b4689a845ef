/*
 * Adds nothing to SoundName; only its class marks the sound as ambient.
 */
package com.draviria.acore.sound;

/**
 * An ambient sound played now and then while the base is shown.
 */
public class AmbientSoundName extends SoundName {

	public AmbientSoundName(String name) {
		super(name);
	}
}
