/*
 * Shows an optional update prompt: a title row with a small close button, a brown panel with the
 * centred description, a scaled announcer image and an UPDATE button. Apart from the close button,
 * the layout matches the forced update prompt. Closing stashes the popup and clears
 * KiwiGame.showPopupDuringLaunch. UPDATE stashes it and passes the app package name to the intent
 * sender.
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

public class GameUpdateOptionalPopup extends PopUp implements IClickListener {
	Label promptLabel;
	public GameUpdateOptionalPopup () {
		super(UiAsset.BACKGROUND_MEDIUM, WidgetId.GAME_UPDATE_POPUP_OPTIONAL);
		// The title row gets the popup's height minus 62 and its full width, both cast to int.
		initTitleAndCloseButton(UiText.GAME_UPDATE_OPTONAL_TITLE.getText(), (int)getHeight() - 62, (int)getWidth(),
			UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H, LabelStyleName.GAME_UPDATE_POPUP_OPTIONAL_TITLE);
		// Looks up the close button's cell by its id and pads it 10 pixels from the top and 18
		// from the right.
		getCell(WidgetId.CLOSE_BUTTON).padTop(10).padRight(18);
		Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
		announcement.setX(194);
		announcement.setY(80);
		addActor(announcement);
		promptLabel = new CustomLabel(UiText.GAME_UPDATE_OPTIONAL_DESC.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.GAME_UPDATE_POPUP_OPTIONAL_DESC));
		promptLabel.setAlignment(Align.center, Align.center);
		announcement.add(promptLabel).center().expand().padBottom(15);
		// Uses the same 0.8 scale as the forced prompt, but sits at x 9 instead of 12.
		Image placeHolder = new TextureAssetImage(UiAsset.ABANDON_TASK_ANNOUNCER);
		placeHolder.setScale(0.8f);
		placeHolder.setX(9);
		placeHolder.setY(63);
		addActor(placeHolder);
		Cell<Button> nextButton = addTextButton(UiAsset.BUTTON_MID, UiAsset.BUTTON_MID_H, WidgetId.GAME_UPDATE_POPUP_OPTIONAL, "UPDATE",
			KiwiGame.getSkin().getStyle(TextButtonStyleName.GAME_UPDATE_OPTIONAL_POPUP_BUTTON)).expand().bottom().right().padRight(110).padBottom(22);
		nextButton.getWidget().getCells().get(0).padBottom(7).padRight(7);
		// Makes this popup the receiver of its own close and UPDATE clicks.
		setListener(this);
	}

	@Override
	public void click (WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			// Only the close path clears the launch flag; the UPDATE path leaves it unchanged.
			KiwiGame.showPopupDuringLaunch = false;
			break;
		case GAME_UPDATE_POPUP_OPTIONAL:
			stash();
			KiwiGame.intentSender.goToGame(Config.appPackageName);
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets () {
		
	}

}
