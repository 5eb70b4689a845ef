/*
 * Drives a town citizen that alternates between walking and waving on a random timer. Each act
 * call counts the current activity down by the absolute frame delta. Once that count drops below
 * zero, it swaps walking for waving or back and draws a new duration before handing control to the
 * base actor. The animation for each action comes from the citizen record, and deleting the actor
 * also detaches it from that record.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.SpriteAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CitizenActor extends ActionActor {

	private static Random random = new Random(System.currentTimeMillis());
	private Citizen citizen = null;
	private float currentActivityDuration = 0;
	private List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
	private int walkSpan = 0;

	public CitizenActor(Citizen citizen, SpriteAsset defaultAsset, SpriteAsset fallbackAsset, MyTileActor baseTile, CitizenProducerActor parentActor, boolean isFlipped) {
		// Starts on the producer's primary base tile and takes the citizen's name as the actor
		// name.
		super(citizen.getName(), null, defaultAsset, fallbackAsset, parentActor.getBasePrimaryTile(), isFlipped);
		this.citizen = citizen;
	}

	@Override
	public void delete() {
		// Detaches this actor from its citizen record before the base deletion runs.
		this.citizen.remove(this);
		super.delete();
	}

	@Override
	protected void onNextTileUnavailable() {
	}

	@Override
	protected ActionActor.ActionActorState getDefaultState() {
		return ActionActor.ActionActorState.WALKING;
	}

	@Override
	protected float getWalkSpeed() {
		return 50;
	}

	@Override
	protected SpriteAnimation getSpriteAnimation(ActionType actionType) {
		return SpriteAnimation.getAnimation(this.citizen, actionType);
	}

	protected boolean canMoveToNextTile(MyTileActor tile) {
		boolean movable = false;
		// Any non-null tile counts as movable, so only null blocks a step.
		if (tile != null) movable = true;
		return movable;
	}

	protected void resetPath(TileActor startPoint, TileActor endPoint) {
	}

	protected void onDestinationTileReached() {
		// A citizen that is still walking when it reaches its destination re-enters WALKING
		// through asyncSetState.
		if (isWalking()) this.asyncSetState(ActionActor.ActionActorState.WALKING);
	}

	protected void setState(ActionActor.ActionActorState newState) {
		super.setState(newState);
		// Switches on the state as recorded after super.setState, and RESUMED goes straight on to
		// the default WALKING state through a second setState call.
		switch (this.currentState) {
			case WAVING:
				setActionTime(Config.CITIZEN_WAVING_TIME);
				break;
			case RESUMED:
				setState(getDefaultState());
				break;
		}
	}

	public void act(float delta) {
		// The duration starts at zero, so the first switch happens only after the count has gone
		// below zero.
		if (currentActivityDuration < 0) {
			if (isWalking()) {
				setState(ActionActor.ActionActorState.WAVING);
				// nextInt(5) + 5 gives a wave of 5 to 9 seconds; for example, nextInt returning 2
				// yields 7.
				currentActivityDuration = random.nextInt(5) + 5;
				if (Config.debug) Gdx.app.debug(getName(), "New Waving Duration : " + currentActivityDuration);
			} else {
				// If the state is neither walking nor waving, the duration stays negative and this
				// check runs again on the next frame.
				if (currentState == ActionActor.ActionActorState.WAVING) {
					setState(ActionActor.ActionActorState.WALKING);
					// Walks last 10 to 19 seconds.
					currentActivityDuration = random.nextInt(10) + 10;
					if (Config.debug) Gdx.app.debug(getName(), "New Walk Duration : " + currentActivityDuration);
				}
			}
			// Runs after either branch, so the action time is zero once an expired duration has
			// been handled.
			setActionTime(0);
		} else {
			currentActivityDuration -= Math.abs(delta);
		}
		super.act(delta);
	}
}
