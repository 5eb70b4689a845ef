/*
 * A static hook with an empty body; calling it has no effect and it holds no state.
 */
package com.draviria.animaltown.ui.popups;

/**
 * Messages shown when the player inspects an asset on the base. The stage asks for the asset to
 * message map once, on its second render; nothing in the game opens this popup and no table of
 * the game data holds such messages, so there is nothing to load into the map.
 */
public class InspectableAssetPopup {

	public static void initializeAssetMessageMap() {
	}
}
