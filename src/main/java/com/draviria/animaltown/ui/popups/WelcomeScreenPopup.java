/*
 * Builds a welcome popup over a full 800x480 background: a logo, three highlighted bullet lines of
 * welcome text, and a play button stacked in a vertical column on the right. A large character
 * image is laid over the left side. Clicking the play button stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class WelcomeScreenPopup extends PopUp {
	private static UiAsset getBg() {
		return UiAsset.get("ui/welcomescreen/bgwelcomescreen.png", 0, 0, 800, 480, false);
	}
	
	private static UiAsset getTargetIcon() {
		return UiAsset.get("ui/welcomescreen/Icontarget.png", 0, 0, 29, 29, false);
	}
	
	private static UiAsset getBulletGlow() {
		return UiAsset.get("ui/welcomescreen/welcomescreenbulletglow.png", 0, 0, 447, 74, false);
	}
	
	private static UiAsset getWarzoneLogo() {
		return UiAsset.get("ui/welcomescreen/warzonelogo.png", 0, 0, 512, 102, false);
	}
	
	private static TextureAssetImage getAnnouncerImage() {
		return new TextureAssetImage(UiAsset.get("ui/characters/averyhappy.png", 0, 0, 361, 713, false));
	}
	
	/**
	 * The character is added after initialize so it sits above the table content; its negative x
	 * and y put part of it beyond the popup's left and bottom edges, and setClip(true) cuts those
	 * parts off at the popup bounds.
	 */
	public WelcomeScreenPopup() {
		super(getBg(), WidgetId.WELCOME_SCREEN_POP_UP);
		setListener(this);
		initialize();
        TextureAssetImage announcer = getAnnouncerImage();
        announcer.setX(-UIProperties.FOURTY.getValue());
        announcer.setY(-UIProperties.TWO_HUNDRED_SEVENTY.getValue());
        addActor(announcer);
        setClip(true);
	}

	/**
	 * Passing this to the VerticalContainer ties the column to the popup; the fixed 600 width with
	 * right alignment leaves the left side free for the character image.
	 */
	private void initialize() {
		VerticalContainer warzoneDetailContainer = new VerticalContainer(this);
		warzoneDetailContainer.addImage(getWarzoneLogo());
		warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_1.getText())).padTop(UIProperties.FIFTEEN.getValue());
		warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_2.getText()));
		warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_3.getText()));
		warzoneDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padTop(UIProperties.TEN.getValue());
		add(warzoneDetailContainer).width(UIProperties.SIX_HUNDRED.getValue()).expand().right().padRight(UIProperties.TEN.getValue());
	}

	/**
	 * Each bullet is a glow background row holding a target icon followed by the text in a light
	 * blue colour taken from the skin.
	 */
	private Container bulletContentDetails(String bulletText) {
		Container bulletDataContainer = new Container(getBulletGlow());
		Label leagueText = new CustomLabel(bulletText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
		leagueText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		bulletDataContainer.addImage(getTargetIcon()).left().padLeft(UIProperties.TWENTY_TWO.getValue());
		bulletDataContainer.add(leagueText).expandX().left().padLeft(UIProperties.FOUR.getValue()).padTop(UIProperties.TWO.getValue());

		return bulletDataContainer;
	}

    @Override
	public void click(WidgetId widgetId) {
        // On PLAY_NOW_BUTTON the popup is stashed first, then every click, including this one, is
        // passed to the superclass.
        switch (widgetId) {
            case PLAY_NOW_BUTTON:
                this.stash();
                break;
        }
		super.click(widgetId);
	}

    /**
     * Empty: no extra textures are pushed for this popup.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }

}
