/*
 * Mutable width and height that scale multiplies in place.
 */
package com.jalvedex.cross.core;

/**
 * A width and height in design units that scale() turns into pixels.
 */
public final class ScaledSize {

	public float width;
	public float height;

	public ScaledSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * E.g. (448, 651) scaled by 2 becomes (896, 1302); calling it twice scales twice.
	 */
	public void scale(float factor) {
		width *= factor;
		height *= factor;
	}
}
