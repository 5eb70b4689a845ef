/*
 * Lists named anchor positions: the four sides, three of the corners, and center.
 */
package com.draviria.acore;

public enum RelativePosition {
    TOP,
    RIGHT,
    LEFT,
    BOTTOM,
    BOTTOMRIGHT,
    TOPLEFT,
    TOPRIGHT,
    CENTER,
}
