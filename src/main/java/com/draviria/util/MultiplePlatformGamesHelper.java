/*
 * Validates game ids from the cross-promotion tables: 5 is valid, while 0 and -1 are not.
 */
package com.draviria.util;

/**
 * Ids of the maker's games in the cross-promotion tables.
 */
public class MultiplePlatformGamesHelper {
	/**
	 * Ids are positive; 0 or less marks a row that names no game.
	 */
	public static boolean isValidGameId(int gameId) {
		return gameId > 0;
	}
}
