/*
 * Shows a thank-you popup stating how many supplies the player received for playing the promoted
 * game; either the close button or the OKAY button dismisses it.
 */
package com.draviria.animaltown.ui.xpromo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.util.CrossPromoGame;

public class XpromoThanksPopUp extends BaseXpromoPopUp {
    Label supplyCount;
    private int supply;
    public XpromoThanksPopUp(CrossPromoGame game, int _supply) {
        super(game, "THANK YOU", WidgetId.XPROMO_THANKS_POPUP);
        supply = _supply;
        // initializeContent runs inside the super constructor, before supply is assigned, so the
        // label is first built showing 0 and must be refreshed here. supplyCount has no field
        // initializer, so the label created during that earlier call is kept.
        supplyCount.setText(""+supply);
    }

    @Override
    protected void initializeContent(){
        Label receive = new CustomLabel("You've received", KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        receive.setAlignment(Align.center, Align.center);
        content.add(receive).top().expandX().padTop(10);

        supplyCount = new CustomLabel(""+supply, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_52_WHITE));
        content.add(supplyCount).padRight(150).padTop(20).padBottom(15);

        TextureAssetImage supplyImage = new TextureAssetImage(UiAsset.SUPPLY_IMAGE);
        // The image is centred horizontally, then shifted 30 pixels right, and placed 55 pixels
        // below the container's top. That puts it beside the count label, which has 150 pixels of
        // right padding.
        supplyImage.setX((content.getWidth() - supplyImage.getWidth())/2 + 30);
        supplyImage.setY(content.getHeight() - supplyImage.getHeight() - 55);
        content.addActor(supplyImage);

        Label misc1 = new CustomLabel("for playing\n"+game.gameName, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        misc1.setAlignment(Align.center, Align.center);
        content.add(misc1);

        Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_MID,UiAsset.BUTTON_MID_H, WidgetId.XPROMO_OKAY_BUTTON, "OKAY", KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));
        button.bottom().expandY().padBottom(12).padLeft(10);
        button.getWidget().getCells().get(0).padBottom(5);
    }

    @Override
    public void click(WidgetId widgetId) {
        switch(widgetId){
            case CLOSE_BUTTON:
            // Close and OKAY both only hide the popup; no server call is made here.
            case XPROMO_OKAY_BUTTON: {
                this.stash();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
}
