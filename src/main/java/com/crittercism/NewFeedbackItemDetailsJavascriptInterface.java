package com.crittercism;

import android.webkit.JavascriptInterface;

import crittercism.android.Constants;

import org.json.JSONObject;

/**
 * What a feedback thread page (window.feedbackInterface) may call: vote, flag and comment are sent
 * to the feedback server off the main thread and answered in
 * NewFeedbackItemDetailsActivity.onSubmissionTaskComplete; onReplyPage tells the screen that the
 * reply form is showing, so that Back returns to the thread.
 */
public class NewFeedbackItemDetailsJavascriptInterface {

	private final NewFeedbackItemDetailsActivity activity;

	public NewFeedbackItemDetailsJavascriptInterface(NewFeedbackItemDetailsActivity activity) {
		this.activity = activity;
	}

	/** 1 votes the item up, any other value down. */
	@JavascriptInterface
	public void vote(int vote) {
		JSONObject data = new JSONObject();
		try {
			data.put("vote", vote);
		} catch (Exception e) {
		}
		send(Constants.urls.voteUrl, data);
	}

	@JavascriptInterface
	public void flag() {
		send(Constants.urls.flagUrl, new JSONObject());
	}

	@JavascriptInterface
	public void comment(String comment) {
		JSONObject data = new JSONObject();
		try {
			data.put("comment", comment);
		} catch (Exception e) {
		}
		send(Constants.urls.commentUrl, data);
	}

	@JavascriptInterface
	public void onReplyPage(final String pageUrl) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.setOnReplyPage(true);
				activity.setPageUrl(pageUrl);
			}
		});
	}

	private void send(final String requestUrl, final JSONObject data) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String feedbackId = activity.getFeedbackItem().getFeedbackId();
				JSONObject request = new JSONObject();
				try {
					data.put("feedback_id", feedbackId);
					request.put("requestUrl", requestUrl);
					request.put("requestData", data);
				} catch (Exception e) {
					return;
				}
				activity.setFeedbackId(feedbackId);
				NewFeedbackItemDetailsActivity.SubmissionTask task = activity.new SubmissionTask(request);
				activity.setSubmissionTask(task);
				task.execute();
			}
		});
	}
}
