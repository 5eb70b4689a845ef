/*
 * Static holder for Tapjoy settings and for a map from resource to currency id, which
 * initializeCurrencyMap fills.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.animaltown.db.DbResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Tapjoy keys and the Tapjoy currency id of each resource, read from the build environment.
 */
public class TapjoyConfig {
	public static String APP_ID = "";
	public static String APP_SECRET_KEY = "";
	public static int FEATURED_APP_DISPLAY_COUNT = 3;
	/**
	 * Empty until initializeCurrencyMap runs, so earlier lookups return null.
	 */
	private static Map<DbResource.Resource, String> currencyMap = new HashMap<DbResource.Resource, String>();

	/**
	 * Maps five resources. Calling it again replaces each of those entries, and any other resource
	 * stays unmapped.
	 */
	public static void initializeCurrencyMap(String fuelId, String steelId, String goldId, String supplyId, String xpId) {
		currencyMap.put(DbResource.Resource.FUEL, fuelId);
		currencyMap.put(DbResource.Resource.STEEL, steelId);
		currencyMap.put(DbResource.Resource.GOLD, goldId);
		currencyMap.put(DbResource.Resource.SUPPLY, supplyId);
		currencyMap.put(DbResource.Resource.XP, xpId);
	}

	/**
	 * Null for a resource that has no Tapjoy currency.
	 */
	public static String getCurrencyId(DbResource.Resource resource) {
		return currencyMap.get(resource);
	}
}
