/*
 * An Android activity that shows one feedback thread as server-rendered HTML in a WebView and
 * tracks the user's vote, flag and new comments until it returns them to the caller. onCreate
 * restores or reads the vote and flag state, builds the WebView and calls sendRequest, which
 * starts a SubmissionTask for the thread page. Each task's wrapped result comes back through
 * onSubmissionTaskComplete, which decides what the result means by the request URL it echoes. The
 * back key sends a feedbackUrl request, and that request's completion packs the state with
 * buildResultIntent and finishes the activity. onSaveInstanceState waits for any running task and
 * stores the state under the keys onCreate reads back.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;

import crittercism.android.Constants;
import crittercism.android.FeedbackItem;
import crittercism.android.NetworkException;
import crittercism.android.ServerConfig;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackItemDetailsActivity extends Activity {
	
	private FeedbackItem feedbackItem = null;
	private WebView webView = null;
	
	private boolean toggleSwitchHasChanged = false; //this will keep track of whether the toggle switch has changed from the initial state it was in
	/**
	 * Starts from the "userInfo" extra or the saved bundle; sendRequest sends it as votedUp=1/0
	 * and buildResultIntent returns it as 1/-1.
	 */
	private boolean votedUp = false;
	private boolean itemFlagged = false;
	/**
	 * Set only when a flag request succeeds in this activity, unlike itemFlagged, which may
	 * already be true from the caller's userInfo.
	 */
	private boolean userPressedFlag = false;
	private JSONArray userComments = new JSONArray(); //array of comments that have been submitted
	
	private String feedbackId = new String();
	
	/**
	 * Both URLs are built once, when the class loads, from the ServerConfig base URL.
	 */
	final static private String baseUrl = ServerConfig.getBaseUrl();
	final static private String threadUrl = baseUrl + "/mobile/thread/";
	
	/**
	 * Runs one feedback request off the UI thread and hands a wrapped result to
	 * onSubmissionTaskComplete on the UI thread.
	 */
	public final class SubmissionTask extends AsyncTask {
		/**
		 * Set in the background when sendFeedbackRequest or reading its response throws;
		 * onPostExecute and onSaveInstanceState read it.
		 */
		private Exception exception = null;
		private JSONObject requestObject = new JSONObject();
		
		public SubmissionTask(JSONObject requestObject) {
			this.requestObject = requestObject;
		}

		/**
		 * success is true only for a non-null response whose "success" is 1, so
		 * {"success":1,"html_data":"..."} yields {"success":true,...}; a missing key or a thrown
		 * exception leaves it false.
		 */
		private JSONObject executeRequest() {
			boolean success = false;
			JSONObject response = new JSONObject();
			try {
				response = Crittercism.getInstance().sendFeedbackRequest(requestObject);
				success = (response != null && response.has("success") && response.getInt("success") == 1) ? true : false;
			} catch (Exception ex) {				
				exception = ex;
			}
			// The request is echoed back so that the completion handler can tell which request
			// finished by comparing its requestUrl.
			JSONObject returnObject = new JSONObject();
			try {
				returnObject.put("success", success);
				returnObject.put("requestObject", requestObject);
				returnObject.put("responseObject", response);
			} catch (Exception ex) { }
			
			return returnObject;
		}
		
		public final Exception getException() {
			return this.exception;
		}
		
		@Override
		public final void onPreExecute() {
		}
		
		@Override
		protected final Object doInBackground(Object[] params) {
			return executeRequest();
		}
		
		@Override
		protected final void onCancelled() {
		}
		
		@Override
	    public final void onPostExecute(Object result) {
			// The cast holds because doInBackground always returns executeRequest's JSONObject.
			JSONObject resultObject = (JSONObject) result;
			onSubmissionTaskComplete(resultObject, this.exception, false);
	    }
	}
	
	/**
	 * Non-null while a request is in flight; onSubmissionTaskComplete clears it and
	 * onSaveInstanceState checks it.
	 */
	private SubmissionTask submissionTask = null;
	
	private AlertDialog dialog = null;
	private JSONObject feedbackObject = null;
	private ProgressDialog progressDialog = null;
	private String requestUrl = new String();
	private boolean onReplyPage = false;
	private String pageUrl = new String();

	private boolean submitFailed = false;
	
	/**
	 * A true flag shows a fatal alert whose button ends the activity with RESULT_CANCELED and
	 * internetFail set; a false flag's OK button retries by reloading the thread page through
	 * sendRequest.
	 */
	private void showAlert(boolean showSubmitFailedAlert, String message) {
		if (showSubmitFailedAlert) {
    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setMessage(message)
    	    .setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent returnIntent = buildResultIntent(true);
                		setResult(Activity.RESULT_CANCELED, returnIntent);
                		finish();
               }
    	    });
    	    // Kept in the field so onPause can dismiss it.
    	    dialog = builder.create();
    	    dialog.show();
    	} else {
    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setMessage(message)
    	    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendRequest();
               }
    	    });
    	    dialog = builder.create();
    	    dialog.show();
    	}
	}
	
	/**
	 * Packs the user's changes as a JSON string under "userChanges"; votedUp is encoded 1/-1 and
	 * itemFlagged 1/0, and userComments appears only when at least one comment was posted.
	 */
	private Intent buildResultIntent(boolean submitFailed) {
		Intent returnIntent = new Intent();
		//top level JSONobject for intent
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("feedbackId", this.feedbackItem.getFeedbackId());
			mainObject.put("feedbackTitle", this.feedbackItem.getTitle());
			mainObject.put("toggleSwitchHasChanged", toggleSwitchHasChanged);
			mainObject.put("votedUp", (votedUp) ? 1 : -1);
			mainObject.put("userPressedFlag", userPressedFlag);
			mainObject.put("itemFlagged", (itemFlagged) ? 1 : 0);
			
			if (this.userComments.length() > 0) {
				mainObject.put("userComments", this.userComments);
			}
			
			if (feedbackObject != null) {
				mainObject.put("feedback", feedbackObject);
				// feedbackObject is consumed here, so a later intent built from the same state
				// leaves "feedback" out.
				feedbackObject = null;
			}
			
		} catch (JSONException ex) {
		
		}
		returnIntent.putExtra("activity", "NewFeedbackItemDetailsActivity");
		returnIntent.putExtra("userChanges", mainObject.toString());
		returnIntent.putExtra("internetFail", submitFailed);
		return returnIntent;
	}
	
	/**
	 * Builds the thread page URL, e.g. thread path "abc", id "42", voted up and not flagged give
	 * base + "/mobile/thread/abc?fid=42&platform=android&votedUp=1&itemFlagged=0".
	 */
	private void sendRequest() {
		if (!this.feedbackItem.getFeedbackId().equals("")) {
			JSONObject requestObject = new JSONObject();
			
			// Kept in the field because onSubmissionTaskComplete recognizes the thread page
			// response by equality with this exact string.
			this.requestUrl = threadUrl + this.feedbackItem.getThreadPath() + "?fid=" + this.feedbackItem.getFeedbackId() + "&platform=android";
			this.requestUrl += (votedUp) ? "&votedUp=1" : "&votedUp=0";
			this.requestUrl += (itemFlagged) ? "&itemFlagged=1" : "&itemFlagged=0";

			JSONObject requestData = new JSONObject();
			
			try {
				requestObject.put("requestUrl", this.requestUrl); 
				requestObject.put("requestData", requestData); 
				
				this.submissionTask = new SubmissionTask(requestObject);
				this.submissionTask.execute();
				
			} catch (JSONException ex) {
				String debugString = "uhhhhhh, we got an exception here: " + ex.getClass().getName();
			} catch (Exception ex) {
				String debugString = "uhhhhhh, we got an exception here: " + ex.getClass().getName();
			}
		} else {
			// An item without an id gets the alert whose button ends the activity instead of a
			// request.
			this.submitFailed = true;
			showAlert(submitFailed, "Invalid feedback item!");
		}
	}
	
	/**
	 * Sends a non-network exception to Crittercism on its own thread; a failure while reporting is
	 * ignored.
	 */
	final class ExceptionReporter implements Runnable {
		Exception exception = null;
		public ExceptionReporter(Exception exception) {
			this.exception = exception;
		}
		public final void run() {
			try {
				Crittercism.getInstance().reportException(this.exception);
			} catch (Exception e) { } //throw away
		}
	}
	
	//sets this.dialog
	public final void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	//gets this.dialog
	public final AlertDialog getDialog() {
		return dialog;
	}
	
	//sets this.submissionTask
	public final void setSubmissionTask(SubmissionTask task) {
		this.submissionTask = task;
	}

	public final void setFeedbackId(String fid) {
		this.feedbackId = fid;
	}
	
	/**
	 * Clearing the task first marks that no request is in flight, so onSaveInstanceState does not
	 * wait on a task already handled.
	 */
	public final void onSubmissionTaskComplete(JSONObject taskResult, Exception ex, boolean orientationChanged) {
		String debugString = "entering onSubmissionTaskComplete.  TASK CANCELED = " + ((orientationChanged) ? "true" : "false");
		this.submissionTask = null;
		
		boolean success = false;
		JSONObject requestObject = new JSONObject();
		JSONObject requestData = new JSONObject();
		String requestUrl = new String();
		JSONObject responseObject = new JSONObject();
		
		// Missing keys keep the empty defaults; a JSONException resets all of them, so a malformed
		// result is handled as an unsuccessful request with an empty URL.
		try {
			if (taskResult.has("success")) {
				success = taskResult.getBoolean("success");
			}
			
			if (taskResult.has("requestObject")) {
				requestObject = taskResult.getJSONObject("requestObject");
			}
			
			if (requestObject.has("requestUrl")) {
				requestUrl = requestObject.getString("requestUrl");
			}
			
			if (requestObject.has("requestData")) {
				requestData = requestObject.getJSONObject("requestData");
			}
			
			if (taskResult.has("responseObject")) {
				responseObject = taskResult.getJSONObject("responseObject");
			}
			
		} catch (JSONException jex) {
			requestObject = new JSONObject();
			requestUrl = new String();
			requestData = new JSONObject();
			responseObject = new JSONObject();
			success = false;
		}

		if (ex == null && success) {
		
			// The comment is stored locally with the current time in milliseconds as its id, then
			// the thread page is reloaded so the server's HTML shows it.
			if (requestUrl.equals(Constants.urls.commentUrl)) { //posting new comment
			
				JSONObject tempUserComment = new JSONObject();
				try {
					tempUserComment.put("comment", requestData.getString("comment"));
					tempUserComment.put("created_by_admin", 0);
					tempUserComment.put("id", new Date().getTime());
					tempUserComment.put("uid", Crittercism.getInstance().getUserId());
					tempUserComment.put("username", Crittercism.getInstance().getUsername());
					
					//added to the comments returned in the result intent
					userComments.put(tempUserComment);
					
				} catch (Exception e) {
				}

				sendRequest();
			} else if (requestUrl.equals(Constants.urls.flagUrl)) { //reporting forum post
				itemFlagged = true;
				userPressedFlag = true;
			} else if (requestUrl.equals(Constants.urls.voteUrl)) { //voting
				// A vote of 1 means up and any other value down; each successful vote flips
				// toggleSwitchHasChanged, so two votes in a row leave it false again.
				try {
					int vote = requestData.getInt("vote");
					if (vote == 1) { //UPVOTE
						votedUp = true;
					} else { //DOWNVOTE
						votedUp = false;
					}
					// The flip assumes each vote changes the state from the previous one.
					this.toggleSwitchHasChanged = !this.toggleSwitchHasChanged;
					
				} catch (Exception exje) {
					
				}
				
			} else if (requestUrl.equals(Constants.urls.feedbackUrl)) { //going back to feedback page
				// The server's "feedback" object, if present, is carried into the result intent
				// before the activity finishes.
				try {
					if (responseObject.has("feedback")) {
						feedbackObject = responseObject.getJSONObject("feedback");
					}
				} catch (Exception ex2) {
					
				}
				Intent result = this.buildResultIntent(false);
				setResult(RESULT_OK, result);
				finish();
			} else if (requestUrl.equals(this.requestUrl)) {
				try {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.hide();
						}
						progressDialog.dismiss();
					}
					// Without "html_data" the WebView keeps its previous content, though the
					// progress dialog is still dismissed.
					if (responseObject.has("html_data")) {
						String htmlData = responseObject.getString("html_data");
						webView.loadDataWithBaseURL(requestUrl, htmlData, "text/html", "UTF-8", null);
					}
				} catch (Exception exj) {
				}
			}
		} else if (ex != null) {
			String exceptionString = "ex not NULL.  ex = " + ex.getClass().getName();

			// Leaving for the feedback page still finishes with RESULT_OK, just without the
			// server's feedback object.
			if (requestUrl.equals(Constants.urls.feedbackUrl)) { //going back to feedback page
				this.feedbackObject = null;
				Intent result = this.buildResultIntent(false);
				setResult(RESULT_OK, result);
				finish();
			} else {
				String toastMessage = "EXCEPTION sending data: " + ex.getClass().getName();
				this.submitFailed = false;
				// Network and IO failures get the alert that ends the activity; any other
				// exception is reported in the background and the alert's OK retries.
				if (ex instanceof NetworkException || ex instanceof IOException) {
					this.submitFailed = true;
				} else {
					Thread exsender = new Thread(new ExceptionReporter(ex));
					exsender.start();
				}
				
				runOnUiThread(new Runnable() {
			        public void run() {
			        	
			        	String submitFailedMessage = (NewFeedbackItemDetailsActivity.this.submitFailed) ? 
			        		"Error sending data!  Please check that your device is connected to the Internet and try again later" : "Error sending data!  Please try again later";
			        	
			        	showAlert(NewFeedbackItemDetailsActivity.this.submitFailed, submitFailedMessage);
			        }
			    });
			}
		} else { //no exception, but the request did not succeed
			
			try {
				
				if (requestUrl.equals(Constants.urls.feedbackUrl)) { //going back to feedback page
					this.feedbackObject = null;
					Intent result = this.buildResultIntent(false);
					setResult(RESULT_OK, result);
					finish();
				} else {
					boolean deleted = false;
					
					// A failed thread page load is treated as the item being gone; a failed
					// comment, flag or vote counts as deleted only when the response has "deleted"
					// equal to 1, and otherwise nothing is shown.
					if (requestUrl.equals(this.requestUrl)) { //trying to load details page
						deleted = true;
					} else {

						if (responseObject.has("deleted") && responseObject.getInt("deleted") == 1) { //posting or voting failed with the item being deleted
							deleted = true;
						}
					}

					if (deleted) {
						this.submitFailed = true;		
						showAlert(this.submitFailed, "This feedback item no longer exists.");
					}
				}
			} catch (Exception exje) {
				String errorString = "exception in onSubmissionTaskComplete: " + exje.getClass().getName();
			}
		}
	}
	
	public final void setOnReplyPage(boolean onReply) {
		this.onReplyPage = onReply;
	}
	
	/**
	 * Accepts a URL only when scheme, host (ignoring case) and port match baseUrl; a URL with an
	 * explicit default port such as 443 does not match a base without one, because Uri reports -1
	 * for an absent port.
	 */
	private static boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		return target.getScheme() != null && target.getHost() != null
			&& target.getScheme().equalsIgnoreCase(base.getScheme())
			&& target.getHost().equalsIgnoreCase(base.getHost())
			&& target.getPort() == base.getPort();
	}
	
	public final String getFeedbackId() {
		return this.feedbackId;
	}
		
	public final void setPageUrl(String url) {
		this.pageUrl = url;
	}
	
	public final String getPageUrl() {
		return this.pageUrl;
	}

	public final FeedbackItem getFeedbackItem() {
		return this.feedbackItem;
	}
	
	public final SubmissionTask getSubmissionTask() {
		return this.submissionTask;
	}
	
	/**
	 * Requires the "feedbackitem" parcelable extra; a recreated activity takes its state from the
	 * saved bundle, a new one from the "userInfo" JSON extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		this.webView = new WebView(this);
		this.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		this.feedbackItem = (FeedbackItem) extras.getParcelable("feedbackitem");
		
		if (savedInstanceState != null) { //if we're re-creating this activity
			itemFlagged = savedInstanceState.getBoolean("flagged", false);
			votedUp = savedInstanceState.getBoolean("votedUp", false);
			toggleSwitchHasChanged = savedInstanceState.getBoolean("toggleSwitchHasChanged", false);
			userPressedFlag = savedInstanceState.getBoolean("userPressedFlag", false);
			
			try {
				String userCommentsString = savedInstanceState.getString("userCommentsString");
				if (userCommentsString != null) {
					userComments = new JSONArray(userCommentsString);
				} else {
					userComments = new JSONArray();
				}
			} catch (JSONException jex) {
				userComments = new JSONArray();
			}
			
			// The bundle is cleared after its values are read.
			savedInstanceState.clear();
		} else {
			
			//parse the userInfo JSONObject to know the current state of the votedUp toggle switch and the flag
			try {
				// Malformed userInfo JSON leaves votedUp and itemFlagged false.
				JSONObject userInfoJSONObject = new JSONObject(extras.getString("userInfo"));
				if (userInfoJSONObject.has("votedUp") && userInfoJSONObject.getInt("votedUp") == 1) {
					this.votedUp = true;
				}
				
				if (userInfoJSONObject.has("itemFlagged") && userInfoJSONObject.getInt("itemFlagged") == 1) {
					this.itemFlagged = true;
				}
				
			} catch (JSONException jex) { }
		}
		
		// JavaScript is enabled so the thread page can use the interface registered as
		// "feedbackInterface" below.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {
			
			// Shared with the timeout thread each page start launches, which reads it after its
			// wait.
			private boolean pageLoading = false;
			
			@Override
			public final void onPageFinished(WebView view, String url) {
                pageLoading = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public final void onPageStarted(WebView view, String url, Bitmap facIcon) {
				//start a thread, where we wait 10 seconds
				//then, in the UI thread, dismiss the progress dialog and throw up an alert telling the user the connection has timed out if the page is still loading
				
				pageLoading = true;
				
				// Each page start launches a watchdog that sleeps 10,000 ms and, if loading has
				// not finished by then, dismisses the progress dialog and shows the alert that
				// ends the activity.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException ex) {
						} catch (Exception ex) {
							String errorString = "Exception in onPageStarted: " + ex.getClass().getName();
						}
						if (pageLoading) {
							runOnUiThread(new Runnable() {
						        public void run() {
						        	try {
										if (progressDialog != null) {
											if (progressDialog.isShowing()) {
												progressDialog.hide();
											}
											progressDialog.dismiss();
										}
										
										showAlert(true, "Connection timed out!  Please try again later.");

						        	} catch (Exception ex) {
										String errorString = "EXCEPTION in runOnUiThread: " + ex.getClass().getName();
									}
						        }
						    });
						}
					}
				}).start();
			}
			
			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error shows the alert that ends the activity.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					showAlert(true, "Error loading page!  Please check that your device is connected to the Internet and try again later");
				} catch (Exception ex) {
					String errorString = "EXCEPTION IN onReceivedError: " + ex.getClass().getName();
					ex.printStackTrace();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			// Returning true keeps the WebView from loading the URL itself: about pages open
			// NotificationActivity, server URLs fall to the default handling, and others go to an
			// external viewer, with no effect when none exists.
			@Override
		    public final boolean shouldOverrideUrlLoading(WebView view, String url){
		        if(url.contains("/mobile/about")){
		            Intent i = new Intent(NewFeedbackItemDetailsActivity.this, NotificationActivity.class);
		            i.putExtra("com.crittercism.about_us", true);
		            startActivity(i);
		        } else if (isServerUrl(url)) {
		            return super.shouldOverrideUrlLoading(view, url);
		        } else {
		            try {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		            } catch (ActivityNotFoundException ex) {
		            }
		        }
		        return true;   
		    }
		});
			
		this.webView.addJavascriptInterface(new NewFeedbackItemDetailsJavascriptInterface(this), "feedbackInterface");

		setContentView(this.webView);
		// Shown before the first request; dismissed when the thread page response or
		// onPageFinished arrives.
		progressDialog = ProgressDialog.show(this, "", Constants.getString(29), true);
		
		sendRequest();
	}
	
    /**
	* Handles the BACK key: from the reply page the thread page is requested again,
	* otherwise the feedback data is requested before returning
	*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a reply page that has WebView history reloads the thread; in that case the key
			// is consumed by returning true.
			if (this.webView.canGoBack() && this.onReplyPage) {
				
				//send another request for the feedback reply page
				sendRequest();
				
				this.onReplyPage = false;
				retValue = true;

			} else {
				// The feedbackUrl request carries the item id; each of its three completion paths
				// finishes the activity with RESULT_OK.
				JSONObject requestObject = new JSONObject();
				String requestUrl = Constants.urls.feedbackUrl;
				JSONObject requestData = new JSONObject();
				
				try {
					requestData.put("feedback_id", feedbackItem.getFeedbackId());				
					requestObject.put("requestUrl", requestUrl);
					requestObject.put("requestData", requestData);
				} catch (JSONException ex) {
					requestObject = new JSONObject();
					requestData = new JSONObject();
				}
				
				this.submissionTask = new SubmissionTask(requestObject);
				this.submissionTask.execute();
				
				retValue = false;
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		
		return retValue;
		
    }
	
	/**
	 * Both dialogs are dismissed so none stays attached to the paused activity's window.
	 */
	@Override
	protected void onPause() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	/**
	 * get() blocks the UI thread until a running request ends; the task is then cancelled and its
	 * result handled here with orientationChanged true, instead of by onPostExecute.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (this.submissionTask != null) {
			JSONObject returnObject = new JSONObject();
			try {
				returnObject = (JSONObject) this.submissionTask.get(); //get the JSONObject
				
				String debugString = "returnObject = " + returnObject.toString();
			} catch (Exception taskException) {
				String debugString = "EXCEPTION IN GETTING TASK: " + taskException.getClass().getName();
			}
			this.submissionTask.cancel(true);
			this.onSubmissionTaskComplete(returnObject, submissionTask.getException(), true);
		}
		
		// These keys match those onCreate reads when savedInstanceState is non-null.
		outState.putBoolean("flagged", itemFlagged);
		outState.putBoolean("votedUp", votedUp);
		outState.putBoolean("userPressedFlag", userPressedFlag);
		outState.putBoolean("toggleSwitchHasChanged", toggleSwitchHasChanged);
		// Comments are saved as a JSON string; onCreate parses it back and uses an empty array if
		// parsing fails.
		outState.putString("userCommentsString", this.userComments.toString());
		
	}
}
