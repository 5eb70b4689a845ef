// Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook: keeps the access
// token and its expiry as the SDK does, and records the logins, dialogs and installs it is asked
// for. It opens no dialog and contacts no server; a recorded listener gets no answer unless a
// caller gives one.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public int publishInstallCount = 0;
	public int loginCount = 0;
	public String[] lastPermissions;
	public DialogListener lastLoginListener;
	/** Each dialog asked for, as its action name. */
	public final List<String> dialogs = new ArrayList<String>();
	public final List<DialogListener> dialogListeners = new ArrayList<DialogListener>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean publishInstall(Context context) {
		publishInstallCount++;
		return true;
	}

	/** Asks for a login; the login screen's answer comes back through authorizeCallback. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		loginCount++;
		lastPermissions = permissions;
		lastLoginListener = listener;
	}

	/** The login screen's answer: its access_token and expires_in (seconds, 0 for never) become the session. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored here, while the SDK acts only on the code its own authorize used.
		if(lastLoginListener == null) {
			return;
		}
		DialogListener listener = lastLoginListener;
		lastLoginListener = null;
		// Every failed result reports onCancel here, while the SDK can also report onError or
		// onFacebookError from the result's error extras.
		if(resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(data.getStringExtra("access_token"));
		String expiresIn = data.getStringExtra("expires_in");
		long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn);
		setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
		listener.onComplete(data.getExtras());
	}

	/** Nothing to refresh here: answers false, as the SDK does when it cannot bind its service. */
	public boolean extendAccessToken(Context context, ServiceListener serviceListener) {
		return false;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token is valid when there is one and it has not expired (0 means it never expires). */
	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		dialogs.add(action);
		dialogListeners.add(listener);
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();

		void onCancel(DialogInterface dialog);
	}

	public static interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}
}
