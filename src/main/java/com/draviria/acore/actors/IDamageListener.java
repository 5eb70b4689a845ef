package com.draviria.acore.actors;

/**
 * Told when a placeable actor takes damage, is repaired, or is destroyed.
 */
public interface IDamageListener {
	public void onCompleteDamage(PlaceableActor actor);

	public void onDamage(PlaceableActor actor, float deltaDamage);

	public void onRepair(PlaceableActor actor, float deltaHealth);
}
