/*
 * Reports two issues, votes on the first, then opens each one and checks the userInfo extra the
 * list sends with it and the vote link the page shows, so that the vote state does not carry over
 * to the other issue.
 */
package com.crittercism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list's vote state: kept for the issue voted on, and not handed to another issue. */
@RunWith(RobolectricTestRunner.class)
public class NewFeedbackIssueListActivityTest {

	@Test
	public void theVoteStateGoesOnlyToTheIssueVotedOn() throws Exception {
		FeedbackExample feedback = new FeedbackExample();
		feedback.openList();
		feedback.report("The game freezes on the map", "freezing");
		feedback.report("Buildings vanish after a raid", "");
		feedback.voteAndComment("The game freezes on the map", "Happens on level 3 too.");

		feedback.back(feedback.open("Buildings vanish after a raid"));
		// The issue that was never voted on is opened with an empty JSON object.
		assertEquals("{}", feedback.lastOpened.getStringExtra("userInfo"));
		assertTrue(feedback.threadPage, feedback.threadPage.contains(">Vote for this<"));

		feedback.open("The game freezes on the map");
		// The voted issue is opened with votedUp 1 and itemFlagged 0, and its page offers to undo
		// the vote.
		assertEquals("{\"votedUp\":1,\"itemFlagged\":0}", feedback.lastOpened.getStringExtra("userInfo"));
		assertTrue(feedback.threadPage, feedback.threadPage.contains(">You voted for this (undo)<"));
	}
}
