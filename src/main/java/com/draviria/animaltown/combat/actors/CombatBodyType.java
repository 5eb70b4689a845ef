/*
 * Each constant is a distinct power-of-two bit, so types can be OR-ed into Box2D category and mask
 * bits. For example, DEFENSIVE_BODY | NO_COMBAT_BODY gives 33.
 */
package com.draviria.animaltown.combat.actors;

public class CombatBodyType {

	public static final short NO_COMBAT_BODY 			= 1;
	public static final short ATTACKING_COMBAT_RANGE_BODY 		= 2;
	public static final short ATTACKING_COMBAT_BODY 			= 4;
	public static final short DEFENSIVE_RANGE_BODY 		= 8;
	public static final short DEFENSIVE_SIGHT_BODY 		= 16;
	public static final short DEFENSIVE_BODY 			= 32;
	public static final short ATTACKING_COMBAT_BULLET_BODY 		= 64;
	public static final short DEFENSIVE_COMBAT_BULLET_BODY	= 128;
	public static final short DEFENSIVE_HIDDEN_BODY		= 256;
}
