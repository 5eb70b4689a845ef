// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyConnect: records the app id, secret key and
// featured-app display count, the user id and the offer walls it is given; it connects to nothing
// and shows no offer wall.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	public final Context context;
	public final String appId;
	public final String secretKey;
	public int featuredAppDisplayCount;
	public String userId;
	/** The currency id of each offer wall asked for. */
	public final List<String> offerWallCurrencyIds = new ArrayList<String>();

	private TapjoyConnect(Context context, String appId, String secretKey) {
		this.context = context;
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId, secretKey);
	}

	/** The instance made by requestTapjoyConnect, or null before it. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setFeaturedAppDisplayCount(int count) {
		featuredAppDisplayCount = count;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		// Only records the currency id and ignores the selector flag, where the Tapjoy SDK opens
		// its offer wall.
		offerWallCurrencyIds.add(currencyId);
	}
}
