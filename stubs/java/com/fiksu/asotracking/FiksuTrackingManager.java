// Stand-in for the Fiksu SDK's com.fiksu.asotracking.FiksuTrackingManager: records the
// application and the events it is given; it uploads nothing.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FiksuTrackingManager {

	public static Application application;
	/** Each event as "registration|<username>" or "purchase|<username>|<price>|<currency>". */
	public static final List<String> events = new ArrayList<String>();

	public static void initialize(Application app) throws FiksuIntegrationError {
		// Never throws here, however the app is set up.
		application = app;
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		events.add("registration|" + username);
	}

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
		events.add("purchase|" + username + "|" + price + "|" + currency);
	}
}
