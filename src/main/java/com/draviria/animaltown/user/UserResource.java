/*
 * Plain public fields with no logic: resource and quantity match the JSON keys shown, and id is a
 * separate field.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DbResource;

/**
 * How much of one resource a user holds, as the server sends it:
 * {"resource":{"id":"gold"},"quantity":120}.
 */
public class UserResource {

	public String id;

	public DbResource resource;

	public int quantity;
}
