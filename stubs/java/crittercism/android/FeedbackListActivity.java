// Stand-in for the Crittercism SDK's crittercism.android.FeedbackListActivity: the list screen of
// the feedback forum. It lays out the subclass's header, the list (id 41) and a progress bar
// (id 48), loads the issues from the feedback server off the main thread through
// Crittercism.sendFeedbackRequest, and hands them to onFeedbackLoaded. The vote and flag state the
// details screen sends back is kept in userInfoList, and the list is loaded again.
package crittercism.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedbackListActivity extends Activity {

	/** The server's list of issues: {success:1, issues:[{id,title,thread_path,issue_type,votes,created}...]}. */
	static final String FEEDBACK_LIST_PATH = "/mobile/feedback_list";

	protected Vector allItems = new Vector();
	protected Vector allCommonIssues = new Vector();
	protected Vector allLatestIssues = new Vector();
	/** One {feedbackId, votedUp, itemFlagged} object for each issue the user voted on or flagged. */
	protected Vector userInfoList = new Vector();
	protected int currentPage = 1;
	protected boolean shouldRefresh = true;
	protected String category = "bug";
	protected FeedbackItem selectedItem = null;
	protected AsyncTask loadTask = null;
	protected AlertDialog alertDialog = null;
	private String filterTag = "";

	protected abstract View createHeaderView();

	protected abstract void onFeedbackLoaded(Vector issues, Exception ex);

	protected abstract void refreshList(boolean refresh);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		View header = createHeaderView();
		root.addView(header);

		ListView listView = new ListView(this);
		listView.setId(41);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, -1);
		listParams.addRule(RelativeLayout.BELOW, header.getId());
		listView.setLayoutParams(listParams);
		listView.setVisibility(View.INVISIBLE);
		root.addView(listView);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setId(48);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-2, -2);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(barParams);
		root.addView(progressBar);

		setContentView(root);
		loadFeedback();
	}

	/** Loads the issues off the main thread; the result reaches onFeedbackLoaded on the main thread. */
	private void loadFeedback() {
		loadTask = new AsyncTask() {
			private Exception error = null;

			@Override
			protected Object doInBackground(Object[] params) {
				Vector issues = new Vector();
				try {
					JSONObject request = new JSONObject();
					request.put("requestUrl", ServerConfig.getBaseUrl() + FEEDBACK_LIST_PATH);
					request.put("requestData", new JSONObject());
					JSONObject response = Crittercism.getInstance().sendFeedbackRequest(request);
					if (response == null || response.optInt("success", 0) != 1) {
						throw new NetworkException("the feedback list was not sent");
					}
					JSONArray list = response.optJSONArray("issues");
					for (int n = 0; list != null && n < list.length(); n++) {
						issues.add(new FeedbackItem(list.getJSONObject(n)));
					}
				} catch (Exception e) {
					error = e;
				}
				return issues;
			}

			@Override
			protected void onPostExecute(Object issues) {
				onFeedbackLoaded((Vector) issues, error);
			}
		};
		loadTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getStringExtra("userChanges") != null) {
			try {
				JSONObject changes = new JSONObject(data.getStringExtra("userChanges"));
				if (changes.has("feedbackId")) {
					JSONObject entry = new JSONObject();
					entry.put("feedbackId", changes.getString("feedbackId"));
					entry.put("votedUp", changes.optInt("votedUp", -1) == 1 ? 1 : 0);
					entry.put("itemFlagged", changes.optInt("itemFlagged", 0));
					int index = indexOfFeedback(changes.getString("feedbackId"));
					if (index >= 0) {
						userInfoList.set(index, entry);
					} else {
						userInfoList.add(entry);
					}
				}
			} catch (Exception e) {
			}
		}
		if (loadTask == null) {
			allItems.clear();
			loadFeedback();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public String getFilterTag() {
		return filterTag;
	}

	public void setFilterTag(String tag) {
		filterTag = tag;
	}

	/** The index in userInfoList of the entry for this feedback id, or -1. */
	public int indexOfFeedback(String feedbackId) {
		for (int n = 0; n < userInfoList.size(); n++) {
			JSONObject entry = (JSONObject) userInfoList.get(n);
			if (feedbackId.equals(entry.optString("feedbackId"))) {
				return n;
			}
		}
		return -1;
	}

	/** The issues with the most votes first. */
	public Vector extractCommonIssues(Vector items) {
		ArrayList sorted = new ArrayList(items);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return ((FeedbackItem) b).getVotes() - ((FeedbackItem) a).getVotes();
			}
		});
		return new Vector(sorted);
	}

	/** The issues with the newest first. */
	public Vector extractLatestIssues(Vector items) {
		ArrayList sorted = new ArrayList(items);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return Long.compare(((FeedbackItem) b).getCreated(), ((FeedbackItem) a).getCreated());
			}
		});
		return new Vector(sorted);
	}

	/** Reports an error of the feedback screens to the crash reporter. */
	public static class ErrorReporter implements Runnable {
		private final Exception exception;

		public ErrorReporter(Exception exception) {
			this.exception = exception;
		}

		public void run() {
			Crittercism.getInstance().reportException(exception);
		}
	}
}
