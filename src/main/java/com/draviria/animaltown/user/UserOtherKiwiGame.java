package com.draviria.animaltown.user;

/**
 * Another of the maker's games the user has installed; kept from an older build.
 */
public class UserOtherKiwiGame {
}
