/*
 * Announces a newly gained animal helper. The popup is a medium window with a title and a small
 * close button, plus a brown announcement window holding a rotating image, a character image and
 * the helper's name in upper case. Everything is built in the constructor, and closing only
 * stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

public class NewAnimalHelperPopup extends PopUp implements IClickListener {

    public NewAnimalHelperPopup(HelperActor helper) {
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.NEW_ANIMAL_HELPER_POPUP);

        // The title's y is placed 87 pixels below the popup's top, using the height the background
        // set in super.
        initTitleAndCloseButton(UiText.NEW_ANIMAL_HELPER_ANNOUNCEMENT.getText(), (int) getHeight()
                - 87, (int) getWidth(),
                UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H,
                LabelStyleName.NEW_ANIMAL_HELPER_POPUP_TITLE);
        // Extra padding moves the close button in from the top-right corner.
        getCell(WidgetId.CLOSE_BUTTON).padTop(10f).padRight(
                18f);

        initAnnouncementWindow(helper);

    }

    private void initAnnouncementWindow(HelperActor helper) {
        Container announcementContainer = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM_3);
        add(announcementContainer).expand().center().bottom()
                .padBottom(20f);

        // The rotating image gets 0.75 and a point 10 pixels left of the window's center.
        PopUp.addRotatingImage(announcementContainer, 0.75f,
                (announcementContainer.getWidth() / 2) - 10f,
                (announcementContainer.getHeight() / 2));

        String imagePath = Config.ASSET_FOLDER_CHARACTERS + "averyneutral.png";
        GameAssetManager.TextureAsset helperImageAsset;

        // The 256x512 region at scale 0.64 shows about 164 by 328 pixels. The image is the same
        // for every helper; only the name below it changes.
        helperImageAsset = GameAssetManager.TextureAsset.get(imagePath,
                Config.HELPER_LOADING_IMAGE_LARGE,
                0, 0, 256, 512, false);
        TextureAssetImage helperImage = new TextureAssetImage(helperImageAsset);
        helperImage.setScale(0.64f);

        helperImage.setX(140f);
        // The negative y places the image below the window's origin, so it hangs past the bottom
        // edge.
        helperImage.setY(-62);

        announcementContainer.addActor(helperImage);

        Label label = new CustomLabel(Utility.toUpperCase(helper.getName()),
                KiwiGame.getSkin().getStyle(LabelStyleName.NEW_ANIMAL_HELPER_POPUP_DESC));

        // The name is anchored to the bottom of the window.
        announcementContainer.add(label).bottom().expand().padBottom(7);

    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                // Closing only stashes this popup; nothing follows it.
                stash();
                break;
        }
    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
}
