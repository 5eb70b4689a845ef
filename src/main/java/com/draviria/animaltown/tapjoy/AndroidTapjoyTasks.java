/*
 * Android side of the Tapjoy tasks: it opens the offer wall in a resource's Tapjoy currency and
 * logs level changes as Tapjoy action events.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.Log.Log;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;
import com.draviria.events.EventManager;
import com.tapjoy.TapjoyConnect;

public class AndroidTapjoyTasks implements ITapjoyTasks {
	private static final String TAG = AndroidTapjoyTasks.class.getSimpleName();

	/**
	 * Opens the offer wall in the currency of the resource. The Tapjoy user id carries the game's
	 * user id and the payload, so the server's reward callback knows whom to pay and why.
	 */
	@Override
	public void displayTapjoyOfferWall(DbResource.Resource resource, String devPayLoad) {
		String currencyId = TapjoyConfig.getCurrencyId(resource);
		// An unmapped or empty currency id logs an error and opens nothing, so
		// TapjoyConfig.initializeCurrencyMap has to run first.
		if (currencyId == null || currencyId.length() == 0) {
			Log.e(TAG, "No Tapjoy currency for resource " + resource);
			return;
		}
		// For example, user 42 with payload "p1" gives "42|p1". It is set before the wall is
		// shown, so the wall opens with it.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(User.getUserId() + "|" + devPayLoad);
		TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currencyId, false);
	}

	/**
	 * Reaching a level is a Tapjoy pay-per-action; it is logged as a Tapjoy action event.
	 */
	@Override
	public void notifyOnLevelChange(int level) {
		// Level 7 logs the name "level_7" with the value 7.
		EventManager.logTapjoyEventNotification("tapjoy_action", "level_" + level, level);
	}
}
