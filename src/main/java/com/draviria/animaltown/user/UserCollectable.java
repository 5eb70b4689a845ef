/*
 * A plain holder of a collectable's id and the count held, both public fields with no logic.
 */
package com.draviria.animaltown.user;

/**
 * How many of one collectable the user holds, from the diff.
 */
public class UserCollectable {

	public String collectableId;

	public int count;
}
