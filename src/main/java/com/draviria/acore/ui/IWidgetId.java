/*
 * Identifies a widget by its name and gives it a hook to play its own sound.
 */
package com.draviria.acore.ui;

/**
 * Identifies a widget; clicking it plays its sound.
 */
public interface IWidgetId {
	public String getName();

	public void playSound();
}
