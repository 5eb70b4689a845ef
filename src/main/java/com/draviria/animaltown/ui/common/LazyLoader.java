/*
 * Lets a widget build its content only on first use instead of at construction.
 */
package com.draviria.animaltown.ui.common;

/**
 * A widget that builds its content only when it is first shown.
 */
public interface LazyLoader {

	public void lazyInitialize();
}
