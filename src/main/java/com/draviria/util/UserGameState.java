/*
 * Plain holder of the player's current level, as a string, that another game reads from the shared
 * file.
 */
package com.draviria.util;

/**
 * What this game tells other games of the same maker about the player (the shared game state
 * file): the level reached.
 */
public class UserGameState {
	public String currentLevel;

	public UserGameState(String currentLevel) {
		this.currentLevel = currentLevel;
	}
}
