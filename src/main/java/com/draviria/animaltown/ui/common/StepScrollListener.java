/*
 * Handles requests from step buttons to scroll one step up or down.
 */
package com.draviria.animaltown.ui.common;

/**
 * Scrolls one step up or down on request of the step buttons.
 */
public interface StepScrollListener {

	public void stepScrollUp();

	public void stepScrollDown();
}
