/*
 * Draws a guide arrow beside a target actor: both arrow images are children of the group, and
 * setDirection shows one of them, flips the horizontal one as needed and sizes the group from the
 * asset. setTarget places it at once, and act places it again every frame by converting the
 * target's side point to stage coordinates and then into the parent's space. deactivate hides it
 * and forgets the target, so following stops until a new target is set.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;

/**
 * Arrow that points at a target actor from the given side (TOP: above it, pointing down; LEFT and
 * RIGHT: beside it). It follows the target every frame and takes no touches.
 */
public class GuidedTaskDirectedPointer extends Group {

	private RelativePosition direction;
	private Actor target;
	private TextureAssetImage verticalArrow;
	private TextureAssetImage horizontalArrow;
	/**
	 * Holds the target's anchor point; it is passed into the stage conversion and replaced by its
	 * result each time.
	 */
	private Vector2 point = new Vector2();

	public GuidedTaskDirectedPointer(RelativePosition direction) {
		verticalArrow = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_DOWN);
		horizontalArrow = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT);
		addActor(verticalArrow);
		addActor(horizontalArrow);
		// With touches disabled, taps fall through the arrow to the actors under it.
		setTouchable(Touchable.disabled);
		setDirection(direction);
	}

	public void setDirection(RelativePosition direction) {
		this.direction = direction;
		boolean horizontal = direction == RelativePosition.LEFT || direction == RelativePosition.RIGHT;
		verticalArrow.setVisible(!horizontal);
		horizontalArrow.setVisible(horizontal);
		// The horizontal arrow points right; beside the target's right side it must point left.
		if (horizontalArrow.isFlipped() != (direction == RelativePosition.RIGHT)) {
			// flip toggles, so comparing first keeps a repeated call with the same direction from
			// undoing the flip.
			horizontalArrow.flip();
		}
		// The size comes from the assets, as the images may not have loaded yet.
		UiAsset arrow = horizontal ? UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT : UiAsset.GUIDED_TASK_DIRECTED_POINTER_DOWN;
		setWidth(arrow.getWidth());
		setHeight(arrow.getHeight());
	}

	public void setTarget(Actor target) {
		this.target = target;
		followTarget();
	}

	public void activate() {
		setVisible(true);
	}

	public void deactivate() {
		setVisible(false);
		target = null;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		followTarget();
	}

	/**
	 * Places the arrow so its tip touches the target's side named by the direction.
	 */
	private void followTarget() {
		if (target == null || KiwiGame.uiStage == null) {
			return;
		}
		point = KiwiGame.uiStage.toStageCoordinates(target, direction, point);
		if (getParent() != null) {
			// Without a parent the point stays in stage coordinates.
			getParent().stageToLocalCoordinates(point);
		}
		float w = getWidth();
		float h = getHeight();
		// Each case puts the tip on the anchor: LEFT ends at it, RIGHT starts at it, BOTTOM hangs
		// below it, and TOP or any other side stands above it; e.g. a 40x20 arrow with anchor
		// (100, 50) and LEFT goes to (60, 40).
		switch (direction) {
		case LEFT:
			setPosition(point.x - w, point.y - h / 2);
			break;
		case RIGHT:
			setPosition(point.x, point.y - h / 2);
			break;
		case BOTTOM:
			setPosition(point.x - w / 2, point.y - h);
			break;
		default:
			setPosition(point.x - w / 2, point.y);
			break;
		}
	}
}
