package com.draviria.animaltown.ui.common;

/**
 * Marks the container that holds a GameScrollPane.
 */
public interface ScrollTable {
}
