// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyLog: records whether logging was asked for.
package com.tapjoy;

public class TapjoyLog {

	public static boolean loggingEnabled = false;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
}
