/*
 * Container named by its widget id whose only setup is to make itself the click listener. The game
 * stage later redirects that listener to the selected actor and clears it again.
 */
package com.draviria.animaltown.ui;

import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Button row attached over the actor selected in edit or purchase mode. Its buttons share one click
 * wrapper, which the game stage points at the selected actor (setListener) and clears
 * (removeListener).
 */
public class ContextMenu extends Container {

	public ContextMenu(WidgetId widgetId) {
		super(widgetId);
		// Creates the shared click wrapper before any button is added, so every button holds it.
		setListener(this);
	}
}
