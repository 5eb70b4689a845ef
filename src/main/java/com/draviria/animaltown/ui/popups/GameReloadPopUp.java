/*
 * Builds the reload prompt from localized texts, with a reload button reported to the caller's
 * listener. Its priority and override flag come from its metadata entry, and it always reports
 * itself unblocked.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class GameReloadPopUp extends GenericCharacterMessagePopup {

	public GameReloadPopUp(IClickListener listner) {
		super(UiText.POPUP_RELOAD_GAME_TITLE.getText(), UiText.POPUP_RELOAD_GAME_DESC.getText(), WidgetId.RELOAD_BUTTON, UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText(), listner, WidgetId.GAME_RELOAD_POPUP,false);
		// Hides the HUD group at construction. The null checks let the popup be built before the
		// UI stage or its HUD exists.
		if(KiwiGame.uiStage != null && KiwiGame.uiStage.getHudGroup() != null)
			KiwiGame.uiStage.getHudGroup().setVisible(false);
	}

	@Override
	protected void pushRequiredTextureAssets () {
	}
	
	@Override
	public int getPriority () {
		return PopUpMetaData.GAME_RELOAD_POPUP.getPriority();
	}
	
	@Override
	public boolean canOverride () {
		return PopUpMetaData.GAME_RELOAD_POPUP.getCanOverride();
	}
	
	@Override
	public boolean isUnblocked () {
		return true;
	}

}
