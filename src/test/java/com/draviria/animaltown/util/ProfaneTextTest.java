/*
 * Checks Utility.isTextProfane, which returns the forbidden word it finds in the text or "pass"
 * when it finds none, using a map of two words.
 */
package com.draviria.animaltown.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The check chat messages, alliance and base names pass through before they are sent. */
public class ProfaneTextTest {

	/**
	 * Each key and value is the same word, so the tests cannot tell whether the key or the value
	 * is returned.
	 */
	private static final Map<String, String> WORDS = new HashMap<String, String>();
	static {
		WORDS.put("damn", "damn");
		WORDS.put("idiot", "idiot");
	}

	@Test
	public void aForbiddenWordIsFoundWhateverItsCaseAndThePunctuationAroundIt() {
		assertEquals("damn", Utility.isTextProfane("Hold the DAMN bridge", WORDS));
		// The comma and the exclamation mark still leave "idiot" to be found as a whole word.
		assertEquals("idiot", Utility.isTextProfane("you,idiot!", WORDS));
	}

	@Test
	public void aWordThatOnlyHoldsAForbiddenOneAndAnEmptyTextPass() {
		// Only whole words count: "damnation" and "idiotic" contain forbidden words but pass.
		assertEquals("pass", Utility.isTextProfane("damnation of the idiotic", WORDS));
		assertEquals("pass", Utility.isTextProfane("", WORDS));
		assertEquals("pass", Utility.isTextProfane("hold the bridge", WORDS));
	}
}
