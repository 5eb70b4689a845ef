/*
 * Static, writable holders for the Facebook app key and the permission list, which starts empty.
 */
package com.draviria.social;

/**
 * The game's Facebook application. No app is configured in this build: the key is empty.
 */
public class FacebookConfig {
	public static String APP_KEY = "";
	public static String[] PERMISSIONS = new String[] {};
}
