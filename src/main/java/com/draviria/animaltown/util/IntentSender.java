/*
 * Four navigation actions that the platform side implements; each takes a package name, a URI text
 * or nothing.
 */
package com.draviria.animaltown.util;

/**
 * Opens other apps and pages for the game: its store page, another installed game, a link, the
 * rating page.
 */
public interface IntentSender {
	void goToGame(String packageName);

	void launchPackage(String packageName);

	void launchUri(String uri);

	void rateApp();
}
