/*
 * Shows a character message popup whose extra button ends the running attack; the popup registers
 * itself as its own click listener and stashes itself on either button.
 */
package com.draviria.animaltown;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;

public class AttackEndWarningPopup extends GenericCharacterMessagePopup implements IClickListener{

	public AttackEndWarningPopup(String title, String msg) {
		super(title, msg, WidgetId.ATTACK_END_WARNING_BUTTON);
		setListener(this);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			break;
		case ATTACK_END_WARNING_BUTTON:
			stash();
			// The combat menu's endAttack is reached only in attack mode; in any other mode the
			// button just stashes the popup.
			if(Config.currentCombatMode == Config.CombatMode.ATTACK)
				KiwiGame.uiStage.getCombatSelectionMenu().endAttack();
			break;

		default:
			break;
		}
	}
}
