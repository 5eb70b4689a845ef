package com.draviria.animaltown.user;

/**
 * The user's place on the world map; it holds nothing while the world is disabled.
 */
public class UserSectorMap {
}
