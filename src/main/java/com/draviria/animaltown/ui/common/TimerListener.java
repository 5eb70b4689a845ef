/*
 * Two callbacks with no return value; implementers keep any state they need themselves.
 */
package com.draviria.animaltown.ui.common;

/**
 * Told by a TimeCounter on each update and when its time is up.
 */
public interface TimerListener {

	public void endTimer();

	public void notifyTimerUpdate();
}
