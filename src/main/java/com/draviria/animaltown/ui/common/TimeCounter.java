/*
 * Label that recomputes the remaining seconds at construction and on every frame, and rewrites its
 * text only when that number changes.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.util.Utility;

/**
 * Label counting down to an end time (epoch seconds, server clock) as hh:mm:ss; tells its listener
 * on every change and once when the time is up.
 */
public class TimeCounter extends CustomLabel {

	private final long endTime;
	private final TimerListener listener;
	/**
	 * -1 never equals a remaining time, so the first update always sets the text and notifies the
	 * listener.
	 */
	private long shownSeconds = -1;
	/**
	 * Once true, update returns at once, so endTimer fires only a single time.
	 */
	private boolean ended = false;

	public TimeCounter(Label.LabelStyle style, long endTime, TimerListener listener) {
		super("", style);
		this.endTime = endTime;
		this.listener = listener;
		update();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		update();
	}

	private void update() {
		if (ended) {
			return;
		}
		// Clamped at 0, so an end time already in the past shows 00:00:00.
		long remaining = Math.max(0, endTime - Utility.getCurrentEpochTimeOnServer());
		if (remaining != shownSeconds) {
			shownSeconds = remaining;
			// For example, 3725 s: 3725/3600 = 1, 3725/60 = 62 and 62%60 = 2, 3725%60 = 5, giving
			// 01:02:05. Hours are not wrapped, so 100 hours shows as 100.
			setText(String.format("%02d:%02d:%02d", remaining / 3600, (remaining / 60) % 60, remaining % 60));
			if (listener != null) {
				listener.notifyTimerUpdate();
			}
		}
		// A counter created already expired ends inside its constructor, so endTimer fires before
		// act ever runs.
		if (remaining == 0) {
			ended = true;
			if (listener != null) {
				listener.endTimer();
			}
		}
	}
}
