package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend on a social network who is also the player's neighbour in the game.
 */
public class SocialNeighbor {
	/** The player's social neighbours known so far. */
	public static List<SocialNeighbor> all = new ArrayList<SocialNeighbor>();
}
