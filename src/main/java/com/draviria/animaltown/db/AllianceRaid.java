/*
 * Has no fields; its no-argument constructor is its only member.
 */
package com.draviria.animaltown.db;

/**
 * A raid log entry of the player's alliance, as the server sends it (not a table).
 */
public class AllianceRaid {

	public AllianceRaid() {
	}
}
