/*
 * Shows the first-time intro for a limited-time quest, built directly on PopUp rather than on the
 * special-quest base. The layout adds a title row with its own close button. Below it goes a
 * description panel with an "ends in" label, a timer icon and countdown to the quest's
 * userEndTime, the intro text and an OKAY button, followed by a fixed character image. Both the
 * title row and the panel send clicks back to this popup, where either button hides it and asks
 * the quest to show its intro.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.HorizontalButtonViewNew;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * 
 * Intro popup for Limited Time Quest
 *
 */

public class LimitedTimeQuestIntro extends PopUp implements IClickListener, TimerListener{

	VerticalContainer descriptionContainer;
	HorizontalButtonViewNew mainButton;
	
	private GameAssetManager.TextureAsset questTaskAnnouncer;
	
	Image announcerImage = null;
    
	Quest quest;
    /**
     * Used only for the OKAY button style; the labels take their styles from KiwiGame.getSkin().
     */
    Skin skin;

	public LimitedTimeQuestIntro(Quest quest, Skin skin) {
		super(UiAsset.BACKGROUND_LARGE, WidgetId.LIMITED_TIME_QUEST_INTRO_POPUP);
        this.quest = quest;
        this.skin = skin;
		initializeLayout();

	}
	
	protected void initializeLayout() {
		initTitleAndCloseContainer(UiText.LTQ_INTRO_TITLE.getText(), UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H, LabelStyleName.POPUP_TITLE);
        // Must run before the position calls below, because it is what creates
        // descriptionContainer.
        initializeDescription();
		descriptionContainer.setX(180);
        descriptionContainer.setY(30);
		addActor(descriptionContainer);
		addAnnouncerImage();
	}
    
	
	private void initTitleAndCloseContainer(String labelText, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName) {
		Container titleAndCloseTable = new Container();
		// Lets the close button's clicks reach click().
		titleAndCloseTable.setListener(this);
        
		Table titleBox = new Table();
		Cell<Label> titleLabel = null;
		titleLabel = titleBox.add(new CustomLabel(labelText, KiwiGame.getSkin().getStyle(labelStyleName)));
		titleBox.row();

		// The negative top pad pulls the title box up by 4 pixels.
		titleAndCloseTable.add(titleBox).expand().padTop(-4);
        
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.right().padRight(20).padTop(7);
        
        // The left pad equals the close button's width plus 15. This offsets the space the
        // right-aligned button takes in the same row.
        titleLabel.padLeft(closeButton.getWidth()+15).padTop(10);

		this.add(titleAndCloseTable).expand().fillX().top();
	}
	
	private void initializeDescription() {
		descriptionContainer = new VerticalContainer(UiAsset.QUEST_TASKS_BG_SUB);
		Label questEndsInLabel = new CustomLabel(UiText.LTQ_INTRO_QUEST_ENDS_IN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.RATE_APP_POPUP_DESC));
		questEndsInLabel.setAlignment(Align.center, Align.center);
		descriptionContainer.add(questEndsInLabel).padTop(30);
		addTimer();
		Label descLabel = new CustomLabel(UiText.LTQ_INTRO_DESC_TOTEM.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.RATE_APP_POPUP_DESC));
		descLabel.setAlignment(Align.center, Align.center);
		descLabel.setWrap(true);
		descriptionContainer.add(descLabel).maxWidth(450).minWidth(450);
		TextButton.TextButtonStyle okButtonStyle = skin.get(Config.SKIN_POPUP_SELL_BUTTON, TextButton.TextButtonStyle.class);
		// Expand with bottom alignment pins the button to the panel's lower edge, 15 pixels up.
		Cell<Button> okButtonCell = descriptionContainer.addTextButton(UiAsset.BUTTON_MID, UiAsset.BUTTON_MID_H, WidgetId.LIMITED_TIME_QUEST_INTRO_OKAY_BUTTON, "OKAY", okButtonStyle).expand().bottom().padBottom(15);
		TextButton okButton = (TextButton) okButtonCell.getWidget();
		// A TextButton keeps its label in its first cell, so the 8-pixel bottom pad raises the
		// text inside the button art.
		okButton.getCells().get(0).padBottom(8);
		// Sends the OKAY button's clicks to click().
		descriptionContainer.setListener(this);
	}
	
	private void addTimer() {
		Container timer = new Container(200, 200);
		TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
		timer.add(timerIcon);
        // Counts down to userEndTime. Because endTimer here does nothing, the intro stays open
        // when the count runs out, unlike the special-quest popups, which stash themselves.
        TimeCounter counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), quest.getSpecialTime("userEndTime"), this);
		// The icon and countdown share one row, with the counter 5 pixels right of the icon.
		timer.add(counter).padLeft(5);
		descriptionContainer.add(timer).padBottom(10);
	}
	
	private void addAnnouncerImage() {
		announcerImage = new TextureAssetImage(getQuestTaskAnnouncer());
		announcerImage.setX(-30);
		announcerImage.setY(-103);
		addActor(announcerImage);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
        case LIMITED_TIME_QUEST_INTRO_OKAY_BUTTON:
			// Both buttons take the same path: the popup is stashed first, then the quest's own
			// intro is shown.
			stash();
            quest.showIntro();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Cached after the first call. It always requests the same character image and passes a second
	 * image as the fallback.
	 */
	public GameAssetManager.TextureAsset getQuestTaskAnnouncer() {
		if(questTaskAnnouncer == null){
			String imagePath = Config.ASSET_FOLDER_CHARACTERS + "averyneutral.png";
			String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "averyhappy.png";
			questTaskAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
		}
		return questTaskAnnouncer;
	}

	@Override
	protected void pushRequiredTextureAssets() {
		// Registers the task-panel background that the description container draws with.
		setRequiredAsset(UiAsset.QUEST_TASKS_BG_SUB.getAsset());		
	}

	@Override
	public void endTimer() {

	}

	@Override
	public void notifyTimerUpdate() {

	}

}
