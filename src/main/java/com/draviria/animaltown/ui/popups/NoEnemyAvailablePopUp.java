/*
 * A GenericCharacterMessagePopup with one button and no close button. Its title and message are
 * cut from a single text. Its only button clears both enemy references and switches back to the
 * player's own base.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

/**
 * Shown by User.isBaseLocked when the enemy found for an attack is the player himself, i.e. no
 * other player could be matched. Like BaseLockPopUp it has no close button; its one button leads
 * back to the player's own base.
 */
public class NoEnemyAvailablePopUp extends GenericCharacterMessagePopup {

	public NoEnemyAvailablePopUp(WidgetId widgetid) {
		// The button id passed here is the only one click reacts to; widgetid becomes this popup's
		// own id.
		super(getTitleText(),
				getMessageText(),
				WidgetId.NO_ENEMY_AVAILABLE_BUTTON,
				UiText.RETURN.getText(),
				null,
				widgetid,
				false, false);
	}

	// NO_ENEMY_AVAILABLE_TEXT holds the title and the message separated by the first comma.
	private static String getTitleText() {
		// With limit 2 a text such as "No enemy,Try later" gives title "No enemy" and message "Try
		// later"; any later commas stay in the message.
		return UiText.NO_ENEMY_AVAILABLE_TEXT.getText().split(",", 2)[0];
	}

	private static String getMessageText() {
		// Index 1 exists only when the text contains at least one comma.
		return UiText.NO_ENEMY_AVAILABLE_TEXT.getText().split(",", 2)[1];
	}

	@Override
	public void click(WidgetId widget) {
		// Only the return button is handled; any other id does nothing here, not even PopUp's
		// default handling.
		switch (widget) {
		case NO_ENEMY_AVAILABLE_BUTTON:
			// Both enemy references are cleared before the switch, so the base that gets shown has
			// no enemy user left set.
			User.setEnemyUser(null);
			User.setUserEnemy(null);
			User.switchToCurrentBase();
			stash();
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
}
