/*
 * Drives a guided step through an ordered series of widgets. refreshUi turns the current WidgetId
 * into its actor, checks that the actor and all its ancestors are visible on a stage, and aims one
 * reused arrow at it. onTouch asks getNextWidgetId for the next id and switches only when that
 * widget is shown. currentWidgetId is the shared state: it starts null and is filled from
 * getFirstWidgetId on the first refresh. clear takes the arrow out of its group.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Guided step that leads the player through a sequence of widgets: an arrow points at the current
 * widget, and the sequence moves on (getNextWidgetId) when the player clicks that widget or touches
 * the game stage. Subclasses name the widgets and decide the order.
 */
public class WidgetSequenceTask extends Task {

	/**
	 * Null until the first refreshUi. It stays null when getFirstWidgetId returns null, and the
	 * step then shows nothing.
	 */
	protected WidgetId currentWidgetId;
	/**
	 * Created on the first attach and reused afterwards; clear detaches it but keeps the instance,
	 * so a later refresh adds it back.
	 */
	private GuidedTaskDirectedPointer pointer;

	public WidgetSequenceTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);
	}

	protected WidgetId getFirstWidgetId() {
		return null;
	}

	/**
	 * The widget to go to from the current one; the base sequence stays where it is.
	 */
	protected WidgetId getNextWidgetId() {
		return currentWidgetId;
	}

	/**
	 * The actor registered for the widget id.
	 */
	protected Actor getWidget(WidgetId widgetId) {
		return widgetId == null ? null : widgetId.getActor();
	}

	/**
	 * The actors that stay usable while the step is shown: by default only the pointed actor.
	 */
	protected Array<Actor> getFocusActors(Actor actor) {
		Array<Actor> actors = new Array<Actor>(false, 1);
		if (actor != null) {
			actors.add(actor);
		}
		return actors;
	}

	protected Group getPointerGroup() {
		return GuidedTaskGroup.hudGroup;
	}

	protected RelativePosition getPointerDirection() {
		return RelativePosition.TOP;
	}

	protected RelativePosition getNarrationContainerPosition() {
		return RelativePosition.BOTTOM;
	}

	/**
	 * Which narration text of the task goes with the current widget; -1 for none.
	 */
	protected int getNarrationContainerIndex() {
		return 0;
	}

	/**
	 * Puts the step's arrow in the pointer group, pointing at the actor.
	 */
	protected GuidedTaskDirectedPointer attachPointer(Actor actor) {
		// Made lazily with the current direction; the direction is set again below in any case.
		if (pointer == null) {
			pointer = new GuidedTaskDirectedPointer(getPointerDirection());
		}
		Group group = getPointerGroup();
		// Adds the arrow only when it is not already in the group, so it is never added twice. In
		// libGDX, addActor also takes it out of any earlier parent, so a subclass that returns a
		// different group moves the arrow.
		if (pointer.getParent() != group) {
			group.addActor(pointer);
		}
		// Direction and target are set on every call, so an arrow whose direction depends on the
		// current widget follows it each frame.
		pointer.setDirection(getPointerDirection());
		pointer.setTarget(actor);
		pointer.activate();
		return pointer;
	}

	/**
	 * Called when the widget the sequence would move to is not shown; the sequence then stays.
	 */
	protected void nextWidgetNotVisible() {
	}

	/**
	 * Called when the current widget is not shown.
	 */
	protected void currentWidgetNotVisible(WidgetId widgetId) {
	}

	protected void setCurrentWidget(WidgetId widgetId) {
		currentWidgetId = widgetId;
	}

	/**
	 * Starts the sequence again from its first widget.
	 */
	protected void reset() {
		setCurrentWidget(getFirstWidgetId());
	}

	/**
	 * Moves to the next widget if it is shown.
	 */
	protected void moveToNextWidget() {
		WidgetId nextWidgetId = getNextWidgetId();
		// The same id as now means there is no next step (the base getNextWidgetId), so nothing
		// changes and the not-visible hook does not fire.
		if (nextWidgetId == currentWidgetId) {
			return;
		}
		// A hidden next widget leaves currentWidgetId as it is, so the next touch tries again.
		if (isShown(getWidget(nextWidgetId))) {
			setCurrentWidget(nextWidgetId);
		} else {
			nextWidgetNotVisible();
		}
	}

	/**
	 * Walks from the actor up to the root, and one invisible ancestor hides it. An actor that is
	 * not on a stage counts as hidden even if all its flags are visible.
	 */
	private static boolean isShown(Actor actor) {
		if (actor == null || actor.getStage() == null) {
			return false;
		}
		for (Actor a = actor; a != null; a = a.getParent()) {
			if (!a.isVisible()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Actor refreshUi() {
		// Covers the first refresh, and every refresh while the first id is null: reset fills the
		// id from getFirstWidgetId.
		if (currentWidgetId == null) {
			reset();
		}
		Actor widget = getWidget(currentWidgetId);
		// While the widget is hidden the arrow is switched off but stays in its group. The hook
		// runs again on every refresh for as long as the widget stays hidden.
		if (!isShown(widget)) {
			if (pointer != null) {
				pointer.deactivate();
			}
			if (currentWidgetId != null) {
				currentWidgetNotVisible(currentWidgetId);
			}
			return null;
		}
		attachPointer(widget);
		return widget;
	}

	@Override
	public void onTouch() {
		// A touch before the first refresh, while the id is still null, does nothing.
		if (currentWidgetId != null) {
			moveToNextWidget();
		}
	}

	@Override
	public void clear() {
		if (pointer != null) {
			pointer.deactivate();
			pointer.remove();
		}
	}
}
