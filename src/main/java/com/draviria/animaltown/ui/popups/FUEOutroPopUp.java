/*
 * Shows the closing popup of the first-use flow: a title row above a window that holds a sample
 * town image, an OKAY button and a column of icon-and-caption reminders. Table cells lay out the
 * image and the button. The announcer, icons and captions are loose actors placed at fixed
 * coordinates over them. Clicking OKAY stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;

public class FUEOutroPopUp extends PopUp implements IClickListener {

	public FUEOutroPopUp () {
		super(UiAsset.BACKGROUND_FULLSCREEN, WidgetId.FUE_OUTRO_POPUP);
		initTitleContainer("You Are Ready for New Adventures!",
			LabelStyleName.POPUP_TITLE);
		initializeView();
	}
	private void initializeView () {
		Container announcement = new Container(UiAsset.BACKGROUND_FULLSCREEN_WINDOW);
		// Added after the title container; the popup's add ends each row, so it sits under the title.
		add(announcement).center().padBottom(20);
		// Sends the OKAY button's clicks to this popup's click method.
		announcement.setListener(this);
		Label yuoAreReady = new CustomLabel("Remember to:", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		Label buildHouse = new CustomLabel("Build houses\nfor villagers.", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		Label finishQuest = new CustomLabel("Complete quests\nfor rewards.", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		Label happyVillage = new CustomLabel("Create a happy\nVillage!", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		announcement.addImage(UiAsset.FUE_OUTTRO_SAMPLE_TOWN).expand().right().padRight(25).padTop(10);
		// Ends the image row so the button starts a new row beneath it.
		announcement.row();
		// The negative right pad widens the centred cell past its right edge, which shifts the
		// button right. The negative top pad pulls it 5 pixels toward the image.
		Cell<Button> okButtonCell = announcement.addTextButton(UiAsset.BUTTON_SMALL, UiAsset.BUTTON_SMALL_H,
			WidgetId.FUE_OUTRO_POPUP_OK, "OKAY", KiwiGame.getSkin().getStyle(TextButtonStyleName.GAME_UPDATE_OPTIONAL_POPUP_BUTTON)).expand().center().padRight(-220).padBottom(10).padTop(-5);
		okButtonCell.getWidget().getCells().get(0).padBottom(10).padRight(10);
		// A y of -78 places the announcer below the window's bottom edge, so it hangs outside the
		// window.
		TextureAssetImage fuions = new TextureAssetImage(UiAsset.FUE_OUTTRO_ANNOUNCER);
		fuions.setX(30);
		fuions.setY(-78);
		announcement.addActor(fuions);
		
		// Reminders are stacked by y, which grows upward: "Remember to:" sits at 336, then houses
		// at 276, quests at 219 and the happy village at 166. Each caption sits at x 85 beside its
		// icon at x 18.
		TextureAssetImage happinessIcon = new TextureAssetImage(UiAsset.FUE_OUTTRO_HAPPINESS_ICON);
		// Scaling changes only how the icon is drawn, not its layout size.
		happinessIcon.setScale(0.75f);
		happinessIcon.setX(18);
		happinessIcon.setY(126);
		announcement.addActor(happinessIcon);
		
		happyVillage.setX(85);
		happyVillage.setY(166);
		announcement.addActor(happyVillage);
		
		TextureAssetImage marketIcon = new TextureAssetImage(UiAsset.FUE_OUTTRO_MARKET_ICON);
		marketIcon.setScale(0.35f);
		marketIcon.setX(18);
		marketIcon.setY(196);
		announcement.addActor(marketIcon);
		
		finishQuest.setX(85);
		finishQuest.setY(219);
		announcement.addActor(finishQuest);
		
		TextureAssetImage citizenIcon = new TextureAssetImage(UiAsset.FUE_OUTTRO_CITIZEN_ICON);
		citizenIcon.setScale(0.75f);
		citizenIcon.setX(18);
		citizenIcon.setY(236);
		announcement.addActor(citizenIcon);
		
		buildHouse.setX(85);
		buildHouse.setY(276);
		announcement.addActor(buildHouse);
		yuoAreReady.setX(53);
		yuoAreReady.setY(336);
		announcement.addActor(yuoAreReady);
		
	}
	/**
	 * Builds a full-width row with the label centred in it, anchored to the top with a 13-pixel
	 * gap.
	 */
	private void initTitleContainer (String string, LabelStyleName labelStyle) {
		Container titleAndCloseTable = new Container();
		titleAndCloseTable.setListener(this);
		titleAndCloseTable.addLabel(string, KiwiGame.getSkin().getStyle(labelStyle)).expand().center();
		add(titleAndCloseTable).expand().fillX().top().padTop(13);

	}

	@Override
	public void click (WidgetId widgetId) {
		// Ids other than the OKAY button fall through with no effect.
		switch (widgetId) {
		case FUE_OUTRO_POPUP_OK:
			stash();
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets () {
		// Declares the window, sample town, announcer and three icon textures, plus the
		// small-button pair.
		setRequiredAsset(UiAsset.BACKGROUND_FULLSCREEN_WINDOW.getAsset(), UiAsset.FUE_OUTTRO_SAMPLE_TOWN.getAsset(), UiAsset.BUTTON_SMALL.getAsset(),
			UiAsset.BUTTON_SMALL_H.getAsset(), UiAsset.FUE_OUTTRO_ANNOUNCER.getAsset(), UiAsset.FUE_OUTTRO_HAPPINESS_ICON.getAsset(), UiAsset.FUE_OUTTRO_MARKET_ICON.getAsset(), UiAsset.FUE_OUTTRO_CITIZEN_ICON.getAsset());
	}

}
