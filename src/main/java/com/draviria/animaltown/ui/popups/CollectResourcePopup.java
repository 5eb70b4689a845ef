/*
 * Shows a medium message popup with a title, an announcer image, a wrapped message on a brown
 * panel and one text button, and handles that button's click. The button's id and label default to
 * YES_BUTTON and OKAY when null is passed. When the id is the steel or fuel collect button, the
 * click first collects from the listener, which is cast to ResourceGeneratingActor. The click is
 * then forwarded to the listener, or the popup simply closes when there is none.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class CollectResourcePopup extends PopUp {
    private String title;
    private String message;
    private IClickListener listener;
    /**
     * Defaults used when the constructor receives null for the label or the id.
     */
    private String buttonText = "OKAY";
    private WidgetId buttonWidgetId = WidgetId.YES_BUTTON;
    private ResourceGeneratingActor resourceGeneratingActor;

    public CollectResourcePopup(String title, String message, String buttonText, WidgetId buttonWidgetId, IClickListener listener) {
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.COMMON);
        this.title = title;
        this.message = message;
        if ( buttonText != null )
            this.buttonText = buttonText;
        if ( buttonWidgetId != null )
            this.buttonWidgetId = buttonWidgetId;
        // Layout runs after title, message, label and id are set, because it reads those four to
        // build the panel and button; the listener is stored afterwards.
        initializeLayout();
        this.listener = listener;
        // The cast happens at construction: a non-null listener that is not a
        // ResourceGeneratingActor throws ClassCastException here, while null casts to null.
        resourceGeneratingActor = (ResourceGeneratingActor) listener;
    }

    public CollectResourcePopup(String title, String message) {
        this(title, message, null, null, null);
    }

    private void initializeLayout() {
        initTitleAndCloseButton(title, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_CUSTOM_BROWN), UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H).padTop(10).padRight(10);

        Container mainContainer = new Container();

        Image announcer = new TextureAssetImage(UiAsset.RATE_APP_ANNOUNCER);
        // Raises the announcer by half the button's height.
        announcer.setY(UiAsset.BUTTON_MID.getHeight() / 2);
        this.addActor(announcer);

        VerticalContainer contentContainer = new VerticalContainer();

        Container messageContainer = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
        Label promptLabel = new CustomLabel(message, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
        promptLabel.setAlignment(Align.center, Align.center);
        // Wrapping together with expand lets long messages break across lines inside the panel
        // instead of widening it.
        promptLabel.setWrap(true);
        messageContainer.add(promptLabel).expand();
        contentContainer.add(messageContainer).padRight(30).padBottom(10);

        contentContainer.addTextButton(UiAsset.BUTTON_MID, UiAsset.BUTTON_MID_H,
                buttonWidgetId, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.RATE_APP_POPUP_BUTTON)).padBottom(10).padRight(30);
        // Makes this popup the receiver of the button's clicks, which arrive in click below.
        contentContainer.setListener(this);

        mainContainer.add(contentContainer).expand().right();
        add(mainContainer).expand().fill();
    }

    @Override
    public void click(WidgetId widgetId) {
        // Handles only the configured button id; any other id is passed to PopUp's click.
        if ( widgetId == buttonWidgetId ) {
            // For collect buttons, the resource is collected and the popup stashed, and the click
            // still reaches the listener below when one is set.
            if (widgetId == WidgetId.COLLECT_STEEL_BUTTON || widgetId == WidgetId.COLLECT_FUEL_BUTTON) {
                resourceGeneratingActor.collectResource();
                stash();
            }
            // Without a listener, the button only closes the popup.
            if ( null != listener ) {
                listener.click(widgetId);
            } else {
                stash();
            }
        } else {
            super.click(widgetId);
        }
    }

    /**
     * Registers no extra textures.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }
}
