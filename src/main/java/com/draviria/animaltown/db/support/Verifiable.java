package com.draviria.animaltown.db.support;

/**
 * Marks a game-data row whose content is checked with an MD5 hash (see VerifiableDaoEnabled).
 */
public interface Verifiable {
}
