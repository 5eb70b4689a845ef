/*
 * Marker subclass for event sounds; NO_SOUND is one shared constant that callers can pass instead
 * of a real sound.
 */
package com.draviria.acore.sound;

/**
 * A short sound played on a game event; NO_SOUND plays nothing.
 */
public class EventSoundName extends SoundName {
	public static final EventSoundName NO_SOUND = new EventSoundName("no_sound");

	public EventSoundName(String name) {
		super(name);
	}
}
