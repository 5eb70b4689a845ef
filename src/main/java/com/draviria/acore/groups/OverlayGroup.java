/*
 * A scene2d group whose hit test ignores its children and asks a listener instead, so the owner
 * can claim touches anywhere on the stage by its own geometry.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A group that covers the whole stage and passes every hit to its listener; the listener says
 * whether the overlay takes the touch.
 */
public class OverlayGroup extends Group {

	public interface OverlayGroupListener {
		public boolean onHit(float x, float y);
	}

	private OverlayGroupListener listener;

	public OverlayGroup(OverlayGroupListener listener) {
		this.listener = listener;
		setTouchable(Touchable.enabled);
	}

	public OverlayGroupListener getListener() {
		return listener;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The touchable flag is checked only when the caller asks for touchable hits.
		if (touchable && getTouchable() != Touchable.enabled) {
			return null;
		}
		// Children are never hit-tested, and a null listener lets every touch pass through the
		// overlay.
		return listener != null && listener.onHit(x, y) ? this : null;
	}
}
