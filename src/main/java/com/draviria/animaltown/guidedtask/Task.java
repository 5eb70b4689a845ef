/*
 * Base guided step: it holds the quest task record and a quantity, and gives the per-frame
 * refresh, click, touch and clear hooks empty defaults for subclasses to override.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.db.quests.GuidedTask;

/**
 * One step of a guided (tutorial) quest task. The GuidedTaskGroup refreshes it every frame while
 * it is active; the base step only keeps the state it needs and points at nothing.
 */
public class Task {

	protected GuidedTask guidedTask;
	/**
	 * Kept for subclasses; the base step never reads it.
	 */
	protected int quantity;

	public Task(GuidedTask guidedTask, int quantity) {
		this.guidedTask = guidedTask;
		this.quantity = quantity;
	}

	/**
	 * A step is forced only when it has a task record with isForced set; a null record gives false
	 * instead of failing.
	 */
	public boolean isForced() {
		return guidedTask != null && guidedTask.isForced;
	}

	/**
	 * Brings the UI up to date with the step; returns the actor the step points at, if any.
	 */
	public Actor refreshUi() {
		return null;
	}

	/**
	 * Told of a widget click (the widget id's ordinal); true when the step moved on.
	 */
	public boolean update(int questClickTypeId) {
		// The base step never moves on, so every click is ignored.
		return false;
	}

	/**
	 * Told of a touch anywhere on the game stage.
	 */
	public void onTouch() {
	}

	/**
	 * Removes whatever the step shows.
	 */
	public void clear() {
	}
}
