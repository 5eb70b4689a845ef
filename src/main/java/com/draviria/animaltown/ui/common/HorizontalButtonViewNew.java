package com.draviria.animaltown.ui.common;

/**
 * Row of buttons laid out side by side.
 */
public class HorizontalButtonViewNew extends Container {
}
