/*
 * Drives the feedback screens under Robolectric as a user would, against a local feedback server
 * started once and kept in a static field. openList must run first. Each screen the list starts is
 * taken from the list's next started intent by started(), built from that intent, and handed back
 * through returnToList once it finishes. The instance keeps the list activity, the intent that
 * opened the last screen and the last thread page's HTML, which the tests read after each step.
 * Every wait goes through settle, which idles the main looper and lets background threads run.
 */
package com.crittercism;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import crittercism.android.ServerConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import feedbackserver.FeedbackServerStandIn;

/**
 * Example: a host app starts the feedback issue list against the feedback-server stand-in
 * (stubs/server, on 127.0.0.1 at ServerConfig.baseUrl). Two issues are reported through the add form,
 * one gets a vote and a comment on its thread page, then the other is opened, then the first again.
 * The pages' scripts are played through the screens' JavaScript interfaces. Not a test; run it by
 * name: mvn -q test -Dtest=FeedbackExample
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackExample {

	/**
	 * Static so that the server is started only once per JVM; every instance and every test that
	 * creates one reuses it.
	 */
	static FeedbackServerStandIn server;
	NewFeedbackIssueListActivity list;
	/** The extras the last opened thread page got, and what it showed. */
	Intent lastOpened;
	/**
	 * Replaced by each pageShown call, so it holds the HTML of the most recently shown thread
	 * page.
	 */
	String threadPage;

	/** The host app's part: the crash reporter set up with its key, then the issue list started. */
	void openList() throws Exception {
		if (server == null) {
			// The greedy pattern removes everything up to the last colon, so a base URL ending in
			// ":8080" gives port 8080; this only works when the URL ends with the port number.
			server = FeedbackServerStandIn.start(Integer.parseInt(ServerConfig.getBaseUrl().replaceAll(".*:", "")));
		}
		Crittercism.init(RuntimeEnvironment.getApplication(), "example-app");
		list = Robolectric.buildActivity(NewFeedbackIssueListActivity.class).setup().get();
		// The list counts as ready only when no load task is left and the ListView has been made
		// visible.
		settle(() -> !loading() && listView().getVisibility() == View.VISIBLE);
	}

	/** Whether the list is still loading the issues. */
	boolean loading() {
		try {
			// Reads the private loadTask field of FeedbackListActivity by reflection; a non-null
			// task means a load is still running.
			java.lang.reflect.Field task = crittercism.android.FeedbackListActivity.class.getDeclaredField("loadTask");
			task.setAccessible(true);
			return task.get(list) != null;
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field stops the run with an AssertionError instead of being
			// read as "not loading".
			throw new AssertionError(e);
		}
	}

	ListView listView() {
		return (ListView) list.findViewById(41);
	}

	/** Runs the main looper (and the frames it draws) until the condition holds. */
	static void settle(BooleanSupplier done) throws Exception {
		// The deadline is ten seconds of wall time; if the condition never holds, the method
		// returns without failing and a later assertion reports the problem.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Advances the looper's clock by 20 ms so posted and delayed work runs, then sleeps so
			// background tasks make real progress between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		// One more idle after the condition holds, so work posted by the final step also runs
		// before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The rows the list shows, one a line. */
	String rows() {
		ListView view = listView();
		// The ListView creates no children until it has been measured and laid out, so the 480 by
		// 2000 pixel pass is what fills getChildCount; only rows that fit in that height are
		// listed.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		StringBuilder rows = new StringBuilder();
		for (int n = 0; n < view.getChildCount(); n++) {
			// Every row is assumed to be a TextView; any other child view makes this cast throw.
			rows.append("  ").append(((TextView) view.getChildAt(n)).getText()).append('\n');
		}
		return rows.toString();
	}

	/** Taps the list row that shows this text. */
	void tapRow(String text) {
		// Called for its layout pass, so the rows exist before they are searched.
		rows();
		ListView view = listView();
		for (int n = 0; n < view.getChildCount(); n++) {
			View row = view.getChildAt(n);
			if (((TextView) row).getText().toString().equals(text)) {
				// A row with its own click listener is clicked directly; otherwise the click goes
				// through the list's item-click path with the row's position and id.
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					view.performItemClick(row, view.getPositionForView(row), view.getItemIdAtPosition(n));
				}
				return;
			}
		}
		// Matches only exact row text; the error message lists the rows that were there.
		throw new AssertionError("no row " + text + " in\n" + rows());
	}

	/** The screen the list started, built from its intent. */
	<T extends Activity> T started(Class<T> type) {
		// Takes the next activity the list started for a result; if none was started this is null
		// and the next line throws.
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		// Kept so returnToList can hand the result back against the same intent, and so callers
		// can read the extras it carried.
		lastOpened = next.intent;
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** A finished screen's result handed back to the list, which loads the issues again. */
	void returnToList(Activity screen) throws Exception {
		settle(screen::isFinishing);
		// Delivers the screen's result code and data as if the screen had returned, which makes
		// the list load the issues again.
		shadowOf(list).receiveResult(lastOpened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle(() -> !loading());
	}

	/** "Report a New Issue": the add form the stand-in serves, filled in and sent as its script does. */
	void report(String title, String type) throws Exception {
		tapRow("Report a New Issue");
		NewFeedbackCreateActivity form = started(NewFeedbackCreateActivity.class);
		String page;
		// Fetches the add form's HTML from the URL the form's WebView last loaded, because the
		// form action only appears in that page.
		try (InputStream in = new URL(shadowOf(form.webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first argument of a submit('...') call in the page; if there is none, group(1)
		// throws IllegalStateException.
		Matcher action = Pattern.compile("submit\\('([^']*)'").matcher(page);
		action.find();
		((NewFeedbackCreateJavascriptInterface) shadowOf(form.webView).getJavascriptInterface("feedbackCreateInterface"))
				.submit(action.group(1), "{\"title\":\"" + title + "\",\"body\":\"Seen on my phone.\",\"issue_type\":\"" + type + "\"}");
		returnToList(form);
	}

	/** Opens an issue's thread page from the list. */
	NewFeedbackItemDetailsActivity open(String title) throws Exception {
		tapRow(title);
		final NewFeedbackItemDetailsActivity thread = started(NewFeedbackItemDetailsActivity.class);
		pageShown(thread);
		return thread;
	}

	/** Waits for the thread page the screen asked for, and keeps it. */
	void pageShown(final NewFeedbackItemDetailsActivity thread) throws Exception {
		// The thread screen's content view is the WebView that its page is loaded into.
		final WebView web = (WebView) shadowOf(thread).getContentView();
		// Waits until no submission is running and some HTML has been loaded into the WebView with
		// a base URL.
		settle(() -> thread.getSubmissionTask() == null && shadowOf(web).getLastLoadDataWithBaseURL() != null);
		threadPage = shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** What the thread page's links call. */
	NewFeedbackItemDetailsJavascriptInterface page(NewFeedbackItemDetailsActivity thread) {
		return (NewFeedbackItemDetailsJavascriptInterface) shadowOf((WebView) shadowOf(thread).getContentView())
				.getJavascriptInterface("feedbackInterface");
	}

	/** Back from a thread page to the list. */
	void back(NewFeedbackItemDetailsActivity thread) throws Exception {
		// Only the key-down event is sent; the screen is expected to finish on it, which
		// returnToList then waits for.
		thread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnToList(thread);
	}

	void voteAndComment(String title, String comment) throws Exception {
		final NewFeedbackItemDetailsActivity thread = open(title);
		page(thread).vote(1);
		// Each action starts a submission task, and the next action is made only after that task
		// has cleared.
		settle(() -> thread.getSubmissionTask() == null);
		page(thread).comment(comment);
		settle(() -> thread.getSubmissionTask() == null);
		// Keeps the page as it stands after both actions, so threadPage reflects the vote and the
		// comment.
		pageShown(thread);
		back(thread);
	}

	@Test
	public void run() throws Exception {
		openList();
		System.out.print("The issue list, filled from the stand-in:\n" + rows());
		report("The game freezes on the map", "freezing");
		report("Buildings vanish after a raid", "");
		System.out.print("After two reports:\n" + rows());
		voteAndComment("The game freezes on the map", "Happens on level 3 too.");
		System.out.print("After a vote and a comment:\n" + rows());
		NewFeedbackItemDetailsActivity other = open("Buildings vanish after a raid");
		System.out.println("The other issue opens with " + lastOpened.getStringExtra("userInfo"));
		back(other);
		NewFeedbackItemDetailsActivity first = open("The game freezes on the map");
		System.out.println("The first issue opens with " + lastOpened.getStringExtra("userInfo") + ":\n  " + threadPage);
		back(first);
		// Prints the issues the server holds after the whole session.
		System.out.println("The stand-in keeps: " + server.issues());
	}
}
