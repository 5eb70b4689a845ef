// Stand-in for the Fiksu SDK's com.fiksu.asotracking.FiksuIntegrationError, the error its
// initialize throws when the app is set up wrongly.
package com.fiksu.asotracking;

public class FiksuIntegrationError extends Exception {

	public FiksuIntegrationError(String message) {
		super(message);
	}
}
