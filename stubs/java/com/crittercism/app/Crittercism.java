// Stand-in for the Crittercism SDK's com.crittercism.app.Crittercism (crash reporting and the
// feedback forum). It records the app key, metadata, user name and the exceptions it is given,
// and sends nothing to a crash server. The feedback screens' requests go to the feedback server
// at crittercism.android.ServerConfig.getBaseUrl(), a setting that points at this machine; a
// request for any other place is refused. The obfuscated names a(), f(), a(Exception) and
// a(JSONObject) are the same as getInstance(), getAppId(), reportException and
// sendFeedbackRequest.
package com.crittercism.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import crittercism.android.NetworkException;
import crittercism.android.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Crittercism {

	private static final Crittercism instance = new Crittercism();

	private Context context;
	private String appId;
	private JSONObject metadata = new JSONObject();
	private String username;
	/** The SDK's own id for this install. */
	private final String userId = UUID.randomUUID().toString();
	public final List<Exception> reportedExceptions = new ArrayList<Exception>();

	public static void init(Context context, String appId) {
		instance.context = context;
		instance.appId = appId;
	}

	public static void setMetadata(JSONObject metadata) {
		instance.metadata = metadata;
	}

	public static void setUsername(String username) {
		instance.username = username;
	}

	public static Crittercism a() {
		return getInstance();
	}

	public static Crittercism getInstance() {
		return instance;
	}

	public JSONObject getMetadata() {
		return metadata;
	}

	public String getAppId() {
		return appId;
	}

	public String f() {
		return getAppId();
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public void reportException(Exception e) {
		reportedExceptions.add(e);
	}

	public void a(Exception e) {
		reportException(e);
	}

	public JSONObject a(JSONObject request) throws Exception {
		return sendFeedbackRequest(request);
	}

	/**
	 * Posts request's requestData (JSON) to its requestUrl on the feedback server and answers the
	 * server's JSON reply, e.g. {success:1, html_data, feedback, deleted}. The user and app ids go
	 * along in the data. A failed request throws NetworkException.
	 */
	public JSONObject sendFeedbackRequest(JSONObject request) throws Exception {
		String requestUrl = request.getString("requestUrl");
		if (!requestUrl.startsWith(ServerConfig.getBaseUrl() + "/")) {
			throw new NetworkException("not a feedback server URL: " + requestUrl);
		}
		JSONObject data = request.optJSONObject("requestData");
		if (data == null) {
			data = new JSONObject();
		}
		data.put("app_id", appId);
		data.put("uid", userId);
		data.put("username", username);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(data.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new NetworkException("feedback server answered " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (java.io.IOException e) {
			if (e instanceof NetworkException) {
				throw e;
			}
			throw new NetworkException("feedback request failed: " + requestUrl, e);
		}
	}

	public int dpToPx(int dp) {
		Resources resources = context != null ? context.getResources() : Resources.getSystem();
		return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}

	public static boolean isSmallScreen() {
		Resources resources = instance.context != null ? instance.context.getResources() : Resources.getSystem();
		int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
