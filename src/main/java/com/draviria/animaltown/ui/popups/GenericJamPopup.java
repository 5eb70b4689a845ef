/*
 * Shows a single-button message popup with a title and centred text; the caller supplies the
 * button's id. Button presses go to click. For any id other than CLOSE_BUTTON, click forwards the
 * id to the external listener when one was given, then stashes the popup. Back acts as a press of
 * the stored id.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class GenericJamPopup extends PopUp implements IClickListener {
    private VerticalContainer messagePopup;
    /**
     * Id used by onBackPressed; CLOSE_BUTTON when the caller gives none.
     */
    private WidgetId widgetId;

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/genericmessage/bggeneric.png", 0, 0, 664, 346, false);
    }

    public GenericJamPopup(String title, String message, String buttonText, WidgetId widgetid, IClickListener listener) {
        super(getBgAsset(), widgetid);
        this.widgetId =  (widgetid==null) ? WidgetId.CLOSE_BUTTON : widgetid;
        // clear() removes any children already present before the title and layout are added.
        clear();
        // The external listener is stored on the popup, so click can reach it through
        // getListener(); with none, the popup listens to itself.
        if(listener != null){
            setListener(listener);
        } else {
            setListener(this);
        }
        initTitle(title, titleLabelStyle, UIProperties.TEN.getValue());
        initializeLayout(message, buttonText, widgetid);
    }

    public void initializeLayout(String message, String buttonText, WidgetId widgetid) {
        messagePopup = new VerticalContainer();
        // The containers listen to this popup, not to the external listener, so every press passes
        // through click first.
        messagePopup.setListener(this);
        Label messageLabel = new CustomLabel(message, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        messageLabel.setAlignment(Align.center);
        // The message area is fixed at 650 by 160.
        messagePopup.add(messageLabel).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).height(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());

        Container buttonContainer = new Container();
        buttonContainer.setListener(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widgetid, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).center();
        messagePopup.add(buttonContainer).padTop(UIProperties.TWENTY.getValue());

        add(messagePopup);
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            default:
                // Forwarding is skipped when the listener is the popup itself, because calling it
                // would re-enter this method.
                if (getListener() != null && getListener().getClickListener() != this){
                    getListener().getClickListener().click(widgetId);
                }
                stash();
                break;
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {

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

    @Override
    public void onBackPressed() {
        // Back acts like pressing the stored id: CLOSE_BUTTON only stashes, and any other id is
        // forwarded and then stashed.
        click(widgetId);
    }
}
