/*
 * Calling any of these on the base class does nothing; subclasses override the ones they react to.
 */
package com.jalvedex.cross.internal;

/**
 * Callbacks of an ad view (loaded, failed with a code, took the focus), with empty bodies so that a
 * delegate overrides only those it needs.
 */
public class CallbackAdapter {

	public void onFinish() {
	}

	public void onError(int errorCode) {
	}

	public void onFocus() {
	}
}
