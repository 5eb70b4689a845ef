// Stand-in for the old Facebook Android SDK's com.facebook.android.AsyncFacebookRunner: records
// the Graph API requests (with the session's token) and logouts it is asked for, and a logout ends
// the session; it contacts no server, so a recorded listener gets no answer unless a caller gives one.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {

	private final Facebook facebook;
	/** Each request as "<method> <graph path>". */
	public final List<String> requests = new ArrayList<String>();
	/** The parameters each request was sent with. */
	public final List<Bundle> parameters = new ArrayList<Bundle>();
	public final List<RequestListener> listeners = new ArrayList<RequestListener>();

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Ends the session: the token and its expiry are cleared at once. */
	public void logout(Context context, RequestListener listener) {
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		requests.add("logout");
		parameters.add(new Bundle());
		listeners.add(listener);
	}

	/** A Graph API call; a valid session's token goes with it as access_token. */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		Bundle sent = new Bundle(parameters);
		if(facebook.isSessionValid()) {
			sent.putString("access_token", facebook.getAccessToken());
		}
		// The state argument is dropped, so a test that answers a recorded listener must supply
		// the state itself.
		requests.add(httpMethod + " " + graphPath);
		this.parameters.add(sent);
		listeners.add(listener);
	}

	public static interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
