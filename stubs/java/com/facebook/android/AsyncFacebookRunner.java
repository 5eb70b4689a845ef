// Stand-in for the old Facebook Android SDK's com.facebook.android.AsyncFacebookRunner: records
// the Graph API requests and logouts it is asked for; it contacts no server, so a recorded
// listener gets no answer unless a caller gives one.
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
	public final List<RequestListener> listeners = new ArrayList<RequestListener>();

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, RequestListener listener) {
		requests.add("logout");
		listeners.add(listener);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		requests.add(httpMethod + " " + graphPath);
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
