/*
 * Checks FacebookExample's first steps: a request while logged out asks for a login and makes no
 * call until the token arrives, then the app request opens one dialog, shows a toast with the
 * request id and tells the caller.
 */
package com.draviria.social.android;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Facebook job as FacebookExample plays it: a request while logged out logs in first; an app request. */
@RunWith(RobolectricTestRunner.class)
public class FacebookRequestTest {

	@Test
	public void aRequestWhileLoggedOutLogsInThenCallsWithTheNewToken() throws Exception {
		FacebookExample fb = new FacebookExample();
		fb.newHandler();
		fb.handler.request(fb.call("me", null));
		assertEquals(1, fb.facebook.loginCount);
		// No graph call goes out until the login is answered.
		assertEquals(0, fb.runner.requests.size());

		fb.logIn("token-1");
		assertEquals("GET me access_token=token-1", fb.lastCall());
		fb.answer("{\"id\":\"42\"}");
		// The caller is told only once the graph call has been answered.
		assertEquals(Arrays.asList("me: {\"id\":\"42\"}"), fb.told);

		Map params = new HashMap();
		params.put("message", "Come and play");
		fb.handler.sendAppRequest(fb.activity, fb.call("apprequests", params));
		fb.appRequestSent("r-7", "1001");
		assertEquals(Arrays.asList("apprequests"), fb.facebook.dialogs);
		assertEquals("Request sent: r-7", ShadowToast.getTextOfLatestToast());
		// Index 1 follows the "me" answer; the app request tells its caller with a null response.
		assertEquals("apprequests: null", fb.told.get(1));
	}
}
