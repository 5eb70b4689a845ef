/*
 * Carries one request's target network, path, parameters and method, and serves as the Facebook
 * SDK's request listener for it. Every SDK failure callback (I/O, missing file, bad URL, Facebook
 * error) goes through onError(Throwable), which logs the path and the cause and then calls the
 * subclass's onError(). Subclasses supply onError() and onComplete. The ids an app request reached
 * are handed in with setResponse and kept in response for the subclass to read.
 */
package com.draviria.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.social.data.SocialNetwork;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to a social network: the graph path (null for none), its parameters (String keys
 * and values) and method. The caller gets onComplete with the response, or onError.
 */
public abstract class SocialNetworkRequestHandler implements AsyncFacebookRunner.RequestListener {
	private static final String TAG = "SOCIAL";

	public enum RequestMethod {
		GET, POST, DELETE
	}

	public SocialNetwork network;
	public String requestPath;
	public Map requestParams;
	public RequestMethod requestMethod;
	/**
	 * Null until setResponse is called.
	 */
	protected List response = null;

	public SocialNetworkRequestHandler(SocialNetwork network, String requestPath, Map requestParams, RequestMethod requestMethod) {
		this.network = network;
		this.requestPath = requestPath;
		// A null map becomes an empty HashMap, so code that reads or adds parameters never meets
		// null.
		this.requestParams = requestParams != null ? requestParams : new HashMap();
		this.requestMethod = requestMethod;
	}

	/**
	 * The request failed or was cancelled.
	 */
	public abstract void onError();

	public void onError(Throwable error) {
		Log.e(TAG, "Social network request " + requestPath + " failed", error);
		onError();
	}

	/**
	 * The ids on the network that an app request went to.
	 */
	public void setResponse(List response) {
		this.response = response;
	}

	public void onIOException(IOException error, Object state) {
		onError(error);
	}

	public void onFileNotFoundException(FileNotFoundException error, Object state) {
		onError(error);
	}

	public void onMalformedURLException(MalformedURLException error, Object state) {
		onError(error);
	}

	public void onFacebookError(FacebookError error, Object state) {
		onError(error);
	}
}
