/*
 * Plays the screens through FeedbackExample, then checks both what the list shows and what the
 * server stored: the issue's title, type, vote count and comment, and that the thread page lists
 * the comment.
 */
package com.crittercism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feedback screens as FeedbackExample plays them: an issue reported, then voted on and commented. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

	@Test
	public void anIssueIsReportedVotedOnAndCommentedThroughTheScreens() throws Exception {
		FeedbackExample feedback = new FeedbackExample();
		feedback.openList();
		// Before any report, the list says it is viewing zero issues.
		assertTrue(feedback.rows(), feedback.rows().contains("Viewing 0 issues."));

		feedback.report("The game freezes on the map", "freezing");
		// The trailing newline keeps "1 issue" from matching the start of a longer count.
		assertTrue(feedback.rows(), feedback.rows().contains("Viewing 1-1 of 1 issue.\n"));
		feedback.voteAndComment("The game freezes on the map", "Happens on level 3 too.");

		// The only issue reported here is the first one the server holds.
		JSONObject kept = FeedbackExample.server.issues().get(0);
		assertEquals("The game freezes on the map", kept.getString("title"));
		assertEquals("freezing", kept.getString("issue_type"));
		assertEquals(1, kept.getInt("votes"));
		assertEquals("[\"Happens on level 3 too.\"]", kept.getJSONArray("comment_texts").toString());
		// The comment must appear as a list item in the thread page kept after the vote and the
		// comment.
		assertTrue(feedback.threadPage, feedback.threadPage.contains("<li>Happens on level 3 too.</li>"));
	}
}
