package com.draviria.animaltown.user;

/**
 * Request log of the older farm build; still a field of the diff, no longer read.
 */
public class UserRequestLog {
}
