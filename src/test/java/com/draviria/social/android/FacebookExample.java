/*
 * Plays the caller's side of AndroidSocialHandler: it answers the login screen through
 * onActivityResult, and answers graph calls and dialogs by calling the listeners the SDK classes
 * recorded. The handler's Facebook and AsyncFacebookRunner are read from its private fields, so
 * the recorded logins, calls, parameters and listeners can be inspected and answered in order.
 * Each answer goes to the most recent listener, so calls must be answered in the order they were
 * made. Results sent to callers gather in told, which the tests read.
 */
package com.draviria.social.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.SocialNetwork;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Example: the caller's part for AndroidSocialHandler against the Facebook SDK stand-in. A request
 * while logged out asks for a login, then makes the graph call with the new token; a new handler
 * makes it with the saved token; a refused token asks for a login again; logout; an app request.
 * The example answers for the Facebook login screen and Graph API. Not a test; run it by name:
 * mvn -q test -Dtest=FacebookExample
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookExample {

	/**
	 * Built once per instance, so every handler made with newHandler shares this activity.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/** What the caller's request handlers were told. */
	final List<String> told = new ArrayList<String>();
	AndroidSocialHandler handler;
	Facebook facebook;
	AsyncFacebookRunner runner;

	/** A handler as the game builds it once the activity is up. */
	void newHandler() throws Exception {
		// The SDK objects are read again after each new handler, so later reads and answers go to
		// that handler's objects.
		handler = new AndroidSocialHandler(activity);
		facebook = (Facebook) field("facebook");
		runner = (AsyncFacebookRunner) field("asyncFbRunner");
	}

	private Object field(String name) throws Exception {
		Field f = AndroidSocialHandler.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(handler);
	}

	/**
	 * Every callback is recorded as "path: response", or "path: error"; a null path or response
	 * prints as "null".
	 */
	SocialNetworkRequestHandler call(final String path, Map params) {
		return new SocialNetworkRequestHandler(new SocialNetwork(SocialNetworkSource.FACEBOOK), path, params,
				SocialNetworkRequestHandler.RequestMethod.GET) {
			public void onComplete(String response, Object state) {
				told.add(path + ": " + response);
			}

			public void onError() {
				told.add(path + ": error");
			}
		};
	}

	/** The login screen answers with a token valid for an hour. */
	void logIn(String token) {
		// The token and its lifetime arrive as intent extras, with expires_in given as a string of
		// seconds.
		handler.onActivityResult(32665, Activity.RESULT_OK,
				new Intent().putExtra("access_token", token).putExtra("expires_in", "3600"));
	}

	/** The last Graph call, with the token it carried. */
	String lastCall() {
		int last = runner.requests.size() - 1;
		// Requests and parameters are parallel lists, so the same index gives a call and its
		// token; this throws if no call has been made yet.
		return runner.requests.get(last) + " access_token=" + runner.parameters.get(last).getString("access_token");
	}

	/** The Graph API answers the last call. */
	void answer(String response) {
		// Only the most recent listener is answered, so an earlier call still waiting stays
		// unanswered.
		runner.listeners.get(runner.listeners.size() - 1).onComplete(response, null);
	}

	/** The app-request dialog answers: a request id and its recipients. */
	void appRequestSent(String requestId, String... to) {
		Bundle values = new Bundle();
		values.putString("request", requestId);
		for(int i = 0; i < to.length; i++) {
			// Recipients use indexed keys: the first is "to[0]", the second "to[1]", and so on.
			values.putString("to[" + i + "]", to[i]);
		}
		facebook.dialogListeners.get(facebook.dialogListeners.size() - 1).onComplete(values);
	}

	@Test
	public void run() throws Exception {
		newHandler();
		handler.request(call("me", null));
		System.out.println("request while logged out: logins asked " + facebook.loginCount + ", calls " + runner.requests);
		logIn("token-1");
		System.out.println("after the login: " + lastCall());
		answer("{\"id\":\"42\",\"name\":\"Kiwi\"}");

		newHandler();
		handler.request(call("me/friends", null));
		System.out.println("new handler, saved token: " + lastCall());
		answer("{\"error\":{\"type\":\"OAuthException\",\"message\":\"Error validating access token\"}}");
		System.out.println("after the refused token: logins asked " + facebook.loginCount + ", calls " + runner.requests);
		logIn("token-2");
		System.out.println("after the new login: " + lastCall());
		answer("{\"data\":[]}");

		handler.logout(call(null, null));
		answer("true");
		System.out.println("after logout: logged in " + handler.isLoggedIn(SocialNetworkSource.FACEBOOK));

		Map params = new HashMap();
		params.put("message", "Come and play");
		handler.sendAppRequest(activity, call("apprequests", params));
		appRequestSent("r-7", "1001", "1002");
		System.out.println("app request: dialogs " + facebook.dialogs + ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		System.out.println("the caller was told:");
		for(String line : told) {
			System.out.println("  " + line);
		}
	}
}
