/*
 * Global flags read by AmbientSoundManager (sound) and BackgroundSoundManager (music) before they
 * play.
 */
package com.draviria.acore.config;

/**
 * The player's sound and music switches (set from the user's settings).
 */
public class SharedSettings {
	public static boolean isSoundOn = true;
	public static boolean isMusicOn = true;
}
