/*
 * Shows an update prompt made of a title row, a brown panel with the centred description, a scaled
 * announcer image and an UPDATE button. The panel and the image are loose actors at fixed
 * coordinates, while the title and button sit in the popup's own table. The popup listens to
 * itself. click handles only the UPDATE id: it stashes the popup, then passes
 * Config.appPackageName to KiwiGame.intentSender.goToGame.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class GameUpdateForcedPopup extends PopUp implements IClickListener {
	Label promptLabel;
	public GameUpdateForcedPopup () {
		super(UiAsset.BACKGROUND_MEDIUM, WidgetId.GAME_UPDATE_POPUP_FORCED);
		initTitleContainer(UiText.GAME_UPDATE_FORCED_TITLE.getText(), LabelStyleName.GAME_UPDATE_POPUP_FORCED_TITLE);
		Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
		// Sets the panel's fixed position inside the popup: 194 pixels from the left and 80 from
		// the bottom.
		announcement.setX(194);
		announcement.setY(80);
		addActor(announcement);
		promptLabel = new CustomLabel(UiText.GAME_UPDATE_FORCED_DESC.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.GAME_UPDATE_POPUP_FORCED_DESC));
		promptLabel.setAlignment(Align.center, Align.center);
		announcement.add(promptLabel).center().expand().padBottom(15);
		Image placeHolder = new TextureAssetImage(UiAsset.ABANDON_TASK_ANNOUNCER.getAsset());
		// The 0.8 scale shrinks only the drawn image, not its layout size.
		placeHolder.setScale(0.8f);
		placeHolder.setX(12);
		placeHolder.setY(63);
		addActor(placeHolder);
		// Places the button in the popup's table, pushed to the bottom-right with 110 pixels of
		// right padding and 22 of bottom padding.
		Cell<Button> nextButton = addTextButton(UiAsset.BUTTON_MID, UiAsset.BUTTON_MID_H, WidgetId.GAME_UPDATE_POPUP_FORCED, "UPDATE",
			KiwiGame.getSkin().getStyle(TextButtonStyleName.GAME_UPDATE_FORCED_POPUP_BUTTON)).expand().bottom().right().padRight(110).padBottom(22);
		// Nudges the button's first inner cell up and left by 7 pixels.
		nextButton.getWidget().getCells().get(0).padBottom(7).padRight(7);
		setListener(this);
	}
	/**
	 * This title row holds only the label and no close button. It fills the width at the top with
	 * a 10-pixel gap.
	 */
	private void initTitleContainer (String string, LabelStyleName labelStyle) {
		Container titleAndCloseTable = new Container();
		titleAndCloseTable.addLabel(string, KiwiGame.getSkin().getStyle(labelStyle)).expand().center();
		add(titleAndCloseTable).expand().fillX().top().padTop(10);
	}

	@Override
	public void click (WidgetId widgetId) {
		switch (widgetId) {
		case GAME_UPDATE_POPUP_FORCED:
			stash();
			// Runs after stash, so the popup is already put away when control is handed off.
			KiwiGame.intentSender.goToGame(Config.appPackageName);
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets () {
		
	}

}
