// Stand-in for the old Facebook Android SDK's com.facebook.android.FacebookError: an error the
// Graph API or a dialog reported.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * Only the message constructor is here; the SDK also has one that takes an error type and
	 * code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
