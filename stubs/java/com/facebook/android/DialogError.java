// Stand-in for the old Facebook Android SDK's com.facebook.android.DialogError: a dialog that
// failed to load.
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message here; the SDK's DialogError also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
