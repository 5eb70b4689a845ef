/*
 * produceCitizen runs after placement and after every state transition, so a building that reaches
 * the needed state later still spawns its citizen at that point.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.user.User;

/**
 * A building that brings out its citizen: once the building is past the state of the citizen
 * trigger activity, the citizen's walking and waving animal is spawned on its tile.
 */
public class CitizenProducerActor extends UpgradableActor {

	public CitizenProducerActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}

	@Override
	public void afterPlace() {
		super.afterPlace();
		produceCitizen();
	}

	@Override
	protected void afterStateTransition(AssetState prevState, AssetState currentState) {
		super.afterStateTransition(prevState, currentState);
		produceCitizen();
	}

	private void produceCitizen() {
		// Nothing spawns in an enemy base, or before the actor has a user asset and a tile.
		if (User.isInEnemyBase() || userAsset == null || getBasePrimaryTile() == null) {
			return;
		}
		Citizen citizen = Citizen.getCitizen(userAsset.getAsset());
		// Buildings without a citizen, and citizens already unlocked, are skipped.
		if (citizen != null && !citizen.isUnlocked()) {
			AssetState triggerState = userAsset.getAsset().getStateFromActivity(Config.CITIZEN_TRIGGER_ACTIVITY);
			AssetState currentState = userAsset.getState();
			// Spawns only when currentState.isAfter(triggerState) holds; a null current state
			// never spawns.
			if (currentState != null && currentState.isAfter(triggerState)) {
				citizen.initialize(this, getBasePrimaryTile());
			}
		}
	}
}
