/*
 * Callback that FluidStage calls after each pan or auto-pan move of the camera.
 */
package com.draviria.acore.stages;

/**
 * Told how far the world moved on screen while the camera pans.
 */
public interface PanListener {
	public void pan(float deltaX, float deltaY);
}
