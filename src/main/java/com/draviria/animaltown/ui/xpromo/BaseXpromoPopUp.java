/*
 * Builds the shared frame for cross-promotion popups: a large background with a title and close
 * button, a brown content container inset on the right, and an announcer image overhanging the
 * lower left. The constructor stores the promoted game and then lays everything out. Midway it
 * calls initializeContent so subclasses can fill the container, and that hook runs inside this
 * constructor, before any subclass field assignments.
 */
package com.draviria.animaltown.ui.xpromo;

import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.util.CrossPromoGame;

public class BaseXpromoPopUp extends PopUp {
    protected CrossPromoGame game;
    protected VerticalContainer content;

	public BaseXpromoPopUp(CrossPromoGame _game, String title, WidgetId widgetId) {
		super(UiAsset.BACKGROUND_LARGE, widgetId);
        this.game = _game;
        initializeBackGround(title);
	}

    protected void initializeBackGround(String title) {
        // The title row sits 67 pixels below the top edge and spans the full popup width.
        initTitleAndCloseButton(title, (int)this.getHeight() - 67, (int)this.getWidth(),
                UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H, LabelStyleName.BOLD_32_CUSTOM_BROWN);

        this.getCell(WidgetId.CLOSE_BUTTON).padRight(18);
        content = new VerticalContainer(UiAsset.BACKGROUND_WINDOW_BROWN);
        content.setX((this.getWidth() - content.getWidth() - 35));
        content.setY(27);
        addActor(content);

        initializeContent();
        // Set after initializeContent, so the buttons subclasses have added report their clicks to
        // this popup's click handler.
        content.setListener(this);

        String announcerPath = Config.ANNOUNCERS_PATH + game.announcerImage;
        GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get(announcerPath, 0, 0, 512, 512, false);
        TextureAssetImage announcer = new TextureAssetImage(asset);
        // Negative offsets push the 512x512 announcer past the bottom-left corner of the popup.
        announcer.setX(-72);
        announcer.setY(-88);
        addActor(announcer);
    }

    protected  void initializeContent() {

    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
}
