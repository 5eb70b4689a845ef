/*
 * Callback pair for an asynchronous request: one method gets the parsed answer, the other a failed
 * request.
 */
package com.draviria.animaltown.util;

/**
 * Receives the result of an asynchronous server request (AsyncServerTaskThread).
 */
public interface GameAsyncTaskNotifier {
	/**
	 * The response, read into its object.
	 */
	void onGameAsyncServerResponse(Object response);

	void onGameAsyncRequestFailure();
}
