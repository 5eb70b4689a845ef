/*
 * Builds the goodbye prompt by passing fixed title and button text, a localized description, the
 * exit button id and the caller's listener to its parent popup.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class ExitGamePopup extends GenericCharacterMessagePopup {
	public ExitGamePopup(IClickListener listner) {
		super("GOODBYE?", UiText.EXIT_GAME_POPUP_DESC.getText(), WidgetId.EXIT_GAME_BUTTON, "OKAY", listner, WidgetId.GAME_EXIT_POPUP, true,false);
	}
}
