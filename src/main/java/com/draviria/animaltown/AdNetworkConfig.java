/*
 * Fixed names and thresholds used for analytics reporting: a page path, category and event names,
 * and the levels at which level events are sent.
 */
package com.draviria.animaltown;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names and levels the analytics and ad-network trackers report.
 */
public class AdNetworkConfig {
	public static final String GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE = "/AndroidGame";

	/**
	 * Category names reported with events; changing a string changes the name under which later
	 * data arrives.
	 */
	public static final String ANALYTICS_GAME_PLAY_CATEGORY = "GamePlay";
	public static final String ANALYTICS_MONETIZATION_CATEGORY = "Monetization";
	/**
	 * Event names, sent within the categories above.
	 */
	public static final String ANALYTICS_LEVEL_EVENT = "LevelUp";
	public static final String ANALYTICS_PAYER_FLAG_EVENT = "Payer";

	/**
	 * The level whose reach is sent to Fiksu as the registration event.
	 */
	public static final int FIKSU_REGISTRATION_LEVEL = 2;

	/**
	 * Levels whose reach is tracked.
	 */
	public static final Set<Integer> ANALYTICS_LEVEL_TRACKED = Collections.unmodifiableSet(new HashSet<Integer>(
			Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50)));
}
