/*
 * Lets a guided step name, by id, the enemy base it takes place in.
 */
package com.draviria.animaltown.guidedtask.combat;

/**
 * A guided step that takes place in an enemy (faction) base.
 */
public interface IGuidedEnemyTask {

	public String getEnemyId();
}
