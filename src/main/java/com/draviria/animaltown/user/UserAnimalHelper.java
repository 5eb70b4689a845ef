package com.draviria.animaltown.user;

/**
 * An animal helper of the older farm build; still a field of the diff, no longer read.
 */
public class UserAnimalHelper {
}
