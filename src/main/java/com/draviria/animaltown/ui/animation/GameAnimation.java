/*
 * Animation that keeps a parallel array of per-frame (u, u2) pairs next to the key frames.
 */
package com.draviria.animaltown.ui.animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Frame animation that also keeps each frame's horizontal texture bounds (u, u2).
 */
public class GameAnimation extends Animation {

	private final Vector2[] uBounds;

	public GameAnimation(float frameDuration, TextureRegion[] keyFrames, Vector2[] uBounds) {
		super(frameDuration, keyFrames);
		this.uBounds = uBounds;
	}

	/**
	 * frameIndex must lie within uBounds; the constructor does not check that uBounds has as many
	 * entries as keyFrames.
	 */
	public Vector2 getUBounds(int frameIndex) {
		return uBounds[frameIndex];
	}
}
