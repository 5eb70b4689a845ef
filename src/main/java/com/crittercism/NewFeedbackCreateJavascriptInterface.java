package com.crittercism;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * What the feedback form page (window.feedbackCreateInterface) may call: submit sends the form's
 * data to the feedback server off the main thread; the answer goes to
 * NewFeedbackCreateActivity.handleResponse.
 */
public class NewFeedbackCreateJavascriptInterface {

	private final NewFeedbackCreateActivity activity;

	public NewFeedbackCreateJavascriptInterface(NewFeedbackCreateActivity activity) {
		this.activity = activity;
	}

	/** requestUrl is where the form posts to, requestData the form's fields as a JSON object. */
	@JavascriptInterface
	public void submit(final String requestUrl, final String requestData) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.getTask() != null) {
					return;
				}
				JSONObject request = new JSONObject();
				try {
					JSONObject data = new JSONObject(requestData);
					data.put("category", activity.getCategory());
					request.put("requestUrl", requestUrl);
					request.put("requestData", data);
				} catch (Exception e) {
					activity.handleResponse(new JSONObject(), e);
					return;
				}
				activity.setUrl(requestUrl);
				NewFeedbackCreateActivity.FeedbackTask task = activity.new FeedbackTask(request);
				activity.setTask(task);
				task.execute();
			}
		});
	}
}
