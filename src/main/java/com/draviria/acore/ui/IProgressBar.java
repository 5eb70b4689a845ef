/*
 * initialize sets the range, updateProgress sets the value outright, and updateProgressBy moves it
 * by a delta.
 */
package com.draviria.acore.ui;

/**
 * A bar that shows a value between its minimum and maximum.
 */
public interface IProgressBar {

	public void initialize(int minValue, int maxValue);

	public void updateProgress(float value);

	public void updateProgressBy(float delta);

	public float getCurrentProgressValue();
}
