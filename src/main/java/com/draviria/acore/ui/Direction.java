/*
 * The four cardinal directions; the enum holds nothing beyond its constants.
 */
package com.draviria.acore.ui;

/**
 * Direction a sliding container moves in.
 */
public enum Direction {
	UP, DOWN, LEFT, RIGHT;
}
