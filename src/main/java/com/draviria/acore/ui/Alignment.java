/*
 * Nine anchors: four corners, four edge midpoints and the centre.
 */
package com.draviria.acore.ui;

/**
 * Screen anchor a container places itself at (see Container.align(Alignment)).
 */
public enum Alignment {
	LEFT_BOTTOM, LEFT_TOP, RIGHT_BOTTOM, RIGHT_TOP, CENTER_LEFT, CENTER_RIGHT, CENTER_TOP, CENTER_BOTTOM, CENTER;
}
