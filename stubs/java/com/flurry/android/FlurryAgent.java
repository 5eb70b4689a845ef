// Stand-in for the Flurry SDK's com.flurry.android.FlurryAgent: records the sessions and events it
// is given; it sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

	public static String apiKey;
	public static int openSessions = 0;
	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		openSessions++;
	}

	public static void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	public static void logEvent(String eventId) {
		events.add(eventId);
	}
}
