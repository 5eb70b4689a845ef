/*
 * Builds a confirmation popup for abandoning a task on a placeable actor. It has a titled
 * background with a close button, a brown panel showing TEXT, a scaled announcer image and a
 * confirm button. The close and confirm clicks both just stash the popup. The actor passed in is
 * kept so that callers can read it back through getActiveActor.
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
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class AbandonTaskPopup extends PopUp {
    /**
     * Shared by every instance and read once in the constructor, so it must be set before the
     * popup is built; later changes do not update an existing label.
     */
    public static CharSequence TEXT = "";
    private MyPlaceableActor activeActor = null;

    public AbandonTaskPopup(MyPlaceableActor actor) {
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.ABANDON_TASK_POPUP);
        debug();
        activeActor = actor;

        /* set title */
        initTitleAndCloseButton(UiText.ABANDON_TASK_TITLE.getText(), (int) getHeight() - 63,(int) this.getWidth(),UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H, LabelStyleName.ABANDON_TASK_POPUP_TITLE);
        // Gets the close button cell added by initTitleAndCloseButton so that its padding can be
        // adjusted.
        Cell<?> closeCell = getCell(WidgetId.CLOSE_BUTTON);
        closeCell.padTop(10f).padRight(18f);

        Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
        // The panel, label and image are placed at absolute coordinates within their parents, not
        // through table cells.
        announcement.setX(183f);
        announcement.setY(87f);
        addActor(announcement);

        final Label promptLabel = new CustomLabel(TEXT,KiwiGame.getSkin().getStyle(LabelStyleName.ABANDON_TASK_POPUP_DESC));
        // centered text
        promptLabel.setAlignment(Align.center, Align.center);
        promptLabel.setWrap(true);
        promptLabel.setX(27f);
        promptLabel.setY(50f);
        announcement.addActor(promptLabel);

        Image placeHolder = new TextureAssetImage(UiAsset.ABANDON_TASK_ANNOUNCER);
        // Scaling changes only the drawn size, so the image is drawn smaller than its layout size.
        placeHolder.setScale(0.8f);
        placeHolder.setX(7f);
        placeHolder.setY(76f);
        addActor(placeHolder);

        Cell<? extends Button> abandonButton = addTextButton(UiAsset.BUTTON_LARGE, UiAsset.BUTTON_LARGE_H,
                WidgetId.ABANDON_TASK_POPUP_FINISH, UiText.ABANDON_TASK_CONFIRM_BUTTON_TEXT.getText(),KiwiGame.getSkin().getStyle(TextButtonStyleName.ABANDON_TASK_POPUP_BUTTON));
        // expand lets the cell take the free space, so bottom().right() pins the button to the
        // lower-right corner, offset by the pads.
        abandonButton.expand().bottom().right().padRight(94f).padBottom(25f);
        // The first cell of the TextButton holds its label; padding that cell moves the text
        // inside the button.
        Cell<?> abandonCell = ((TextButton) (abandonButton.getWidget())).getCells().get(0);
        abandonCell.padBottom(10f).padRight(7f);

    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void click(WidgetId widgetId) {
        // Both handled buttons only stash the popup; any other widget id does nothing.
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            case ABANDON_TASK_POPUP_FINISH:
                stash();
                break;
        }
    }

    public MyPlaceableActor getActiveActor() {
        return activeActor;
    }
}
