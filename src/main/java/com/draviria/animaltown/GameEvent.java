/*
 * Six plain constants with no fields, methods or attached data.
 */
package com.draviria.animaltown;

/**
 * Game events that quest tasks (GameEventTask) count.
 */
public enum GameEvent {
	ATTACK,
	ATTACK_WIN,
	ENEMY_ATTACK,
	ENEMY_ATTACK_WIN,
	MISSION,
	VISIT
}
