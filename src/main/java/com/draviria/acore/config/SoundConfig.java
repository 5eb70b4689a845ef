/*
 * Global flag that Config.disableSoundPoolForUnsupportedDevices clears on old Android versions.
 */
package com.draviria.acore.config;

/**
 * When sound pools cannot be used on the device, sounds load and play as Music.
 */
public class SoundConfig {
	public static boolean CAN_USE_SOUNDPOOL = true;
}
