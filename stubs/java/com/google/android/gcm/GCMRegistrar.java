// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar: checks the device as
// the library does and records the sender ids a registration asks for; it contacts no server.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

	/** The package of the Google Services Framework, which GCM needs on the device. */
	static final String GSF_PACKAGE = "com.google.android.gsf";

	public static String[] lastSenderIds;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device cannot use GCM (too old, or no Google Services Framework). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	public static void register(Context context, String... senderIds) {
		// Only records the ids, where the GCM library sends a registration request to the Google
		// Services Framework.
		lastSenderIds = senderIds;
	}
}
