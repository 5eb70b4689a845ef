/*
 * Uses FacebookExample to check a token saved by one handler and restored by a new one, a refused
 * token that asks for a login without resending the call, and logout clearing the saved token.
 */
package com.draviria.social.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.social.SocialNetworkSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token handling: saved and restored, refused, cleared by logout. */
@RunWith(RobolectricTestRunner.class)
public class AndroidSocialHandlerTest {

	/**
	 * Leaves a handler logged in with token-1, after the "me" call has been sent and answered.
	 */
	private FacebookExample loggedIn() throws Exception {
		FacebookExample fb = new FacebookExample();
		fb.newHandler();
		fb.handler.request(fb.call("me", null));
		fb.logIn("token-1");
		fb.answer("{\"id\":\"42\"}");
		return fb;
	}

	@Test
	public void aNewHandlerCallsWithTheSavedToken() throws Exception {
		FacebookExample fb = loggedIn();
		fb.newHandler();
		assertTrue(fb.handler.isLoggedIn(SocialNetworkSource.FACEBOOK));
		fb.handler.request(fb.call("me/friends", null));
		// The saved token is used without asking for another login.
		assertEquals(0, fb.facebook.loginCount);
		assertEquals("GET me/friends access_token=token-1", fb.lastCall());
	}

	@Test
	public void aRefusedTokenAsksForALoginInsteadOfSendingTheCallAgain() throws Exception {
		FacebookExample fb = loggedIn();
		fb.handler.request(fb.call("me/friends", null));
		fb.answer("{\"error\":{\"type\":\"OAuthException\",\"message\":\"Error validating access token\"}}");
		// One login for the first session and one more after the refusal; the refused call was
		// made once and not sent again.
		assertEquals(2, fb.facebook.loginCount);
		assertEquals(2, fb.runner.requests.size());
		assertFalse(fb.handler.isLoggedIn(SocialNetworkSource.FACEBOOK));

		fb.logIn("token-2");
		// After the new login, the refused call is made again with the new token.
		assertEquals("GET me/friends access_token=token-2", fb.lastCall());
	}

	@Test
	public void logoutEndsTheSessionAndTellsTheCaller() throws Exception {
		FacebookExample fb = loggedIn();
		fb.handler.logout(fb.call(null, null));
		fb.answer("true");
		assertFalse(fb.handler.isLoggedIn(SocialNetworkSource.FACEBOOK));
		fb.newHandler();
		// A handler built after logout finds no saved token either.
		assertFalse(fb.handler.isLoggedIn(SocialNetworkSource.FACEBOOK));
		// Index 0 holds the answer to the "me" call; the logout callback has no path and no
		// response.
		assertEquals("null: null", fb.told.get(1));
	}
}
