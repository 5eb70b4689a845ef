/*
 * Shows a "not enough resources" popup that offers to buy the missing steel and fuel with gold.
 * The constructor stores the exchange map, and initializeLayout turns it into steel and fuel rows.
 * It also adds up the total gold cost from each resource's gold price and draws that total on the
 * BUY button. click() then checks the user's gold and, if there is enough, charges the gold and
 * credits the exchanged resources through one difference map. That map goes to the server first
 * and then to the local resource counts. The goldCost and goldCostMap values computed during
 * layout are the ones the purchase later spends and reports.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.events.EventManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class ResourceToGoldPopUp extends PopUp implements IClickListener {

    /**
     * Portrait key that the constructor copies into characterName before layout, so the character
     * image always comes from this value.
     */
    private String DEFAULT_CHARACTER_NAME = "averyneutral";

    private String titleString;
    private String messageString;
    private String characterName;

    private Container exchangeContainer;
    /**
     * Currency spent on the purchase: the user's count of it is checked against goldCost and then
     * debited by goldCost.
     */
    private DbResource.Resource buyingResource = DbResource.Resource.GOLD;

    private Label messageTextLabel;
    private Label goldCostLabel;

    private CustomDisablingTextButton buyGoldButton;

    private MyPlaceableActor placeableParent;

    /**
     * Gold price of each exchanged resource, filled during layout and sent to the server together
     * with the purchase.
     */
    private Map<DbResource.Resource, Integer> goldCostMap;
    /**
     * Sum of the goldCostMap values: the label on the button, the affordability threshold and the
     * amount debited.
     */
    private int goldCost;
    /**
     * Amount of each resource the user will receive. It decides which cost rows appear, is
     * credited on purchase and is logged after every click.
     */
    private Map<DbResource.Resource, Integer> resorceExchangeMap;

    /**
     * resorceExchangeMap and goldCostMap must be assigned before initializeLayout runs, because
     * layout reads the first and fills the second. exchangeContainer is added to the popup only
     * after layout has filled it.
     */
    public ResourceToGoldPopUp(Map<DbResource.Resource, Integer> resourceExchangeMap) {
        super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.NOT_ENOUGH_RESOURCES_POPUP);

        goldCostMap = new HashMap<>();
        this.resorceExchangeMap = resourceExchangeMap;

        titleString = UiText.NOT_ENOUGH_RESOURCE.getText();
        messageString="You can buy resources using Gold";
        characterName = DEFAULT_CHARACTER_NAME;

        exchangeContainer = new Container();

        initTitleAndCloseButton(titleString, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY.getValue()
                , UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        // Routes the close button and other popup widgets to click() on this instance.
        setListener(this);
        initializeLayout();
        add(exchangeContainer).expand().top().padTop(-UIProperties.TWELVE.getValue());
    }

    private void initializeLayout(){
        Container backgroundImageContainer = new Container();
        backgroundImageContainer.addImage(GenericCharacterMessagePopup.getBlackBgAsset());

        Container characterAndMessageContainer = new Container();

            Container imageContainer = new Container();
            imageContainer.addImage(GenericCharacterMessagePopup.getCharacter(characterName));
            characterAndMessageContainer.add(imageContainer).left().padLeft(-UIProperties.FIFTY.getValue()).padBottom(UIProperties.TWENTY_NINE.getValue());

            VerticalContainer messageAndButtonContainer = new VerticalContainer(GenericCharacterMessagePopup.getmessageBorder());
            // Makes the BUY button's PURCHASE_RESOURCE_POPUP_BUTTON id reach click() here.
            messageAndButtonContainer.setListener(this);

                Container messageContainer = new Container();
                    messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
                    messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
                    messageTextLabel.setAlignment(Align.center);
                    messageTextLabel.setWrap(true);
                    messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());
                messageAndButtonContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).height(85);


                // A missing STEEL key means no steel row; the same rule applies to FUEL below.
                // With only FUEL in the map, a single row is shown.
                if(resorceExchangeMap.get(DbResource.Resource.STEEL) != null) {
                    //cost Container
                    Container steelCostContainer = new Container();
                    steelCostContainer.addImage(UiAsset.POPUP_STEEL_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill().right();
                    // NumberFormat uses the default locale, so large amounts get grouping
                    // separators such as 1,500.
                    Label steelCostLabel = new CustomLabel(NumberFormat.getInstance().format(resorceExchangeMap.get(DbResource.Resource.STEEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
                    steelCostContainer.add(steelCostLabel).width(UIProperties.ONE_HUNDRED_AND_NINETY.getValue()).left().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.FOUR.getValue());
                    messageAndButtonContainer.add(steelCostContainer).fillX().padBottom(UIProperties.FIVE.getValue());
                }   

                if(resorceExchangeMap.get(DbResource.Resource.FUEL) != null) {
                    Container fuelCostContainer = new Container();
                    fuelCostContainer.addImage(UiAsset.POPUP_FUEL_ICON).size(UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FIVE.getValue()).expand().fill().right().padRight(UIProperties.TWO.getValue());
                    Label fuelCostLabel = new CustomLabel(NumberFormat.getInstance().format(resorceExchangeMap.get(DbResource.Resource.FUEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
                    fuelCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
                    fuelCostContainer.add(fuelCostLabel).width(UIProperties.ONE_HUNDRED_AND_NINETY.getValue()).left().padLeft(UIProperties.FOUR.getValue());
                    messageAndButtonContainer.add(fuelCostContainer).fillX().expand().top().padBottom(UIProperties.FIFTEEN.getValue()); 
                }

                // Button Container
                Container speedupButtonContainter = new Container(this);
                // The `this` passed to the container constructor is what delivers the button's
                // clicks back to this popup.
                buyGoldButton = speedupButtonContainter.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.PURCHASE_RESOURCE_POPUP_BUTTON, "BUY", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).getWidget();
                buyGoldButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

                buyGoldButton.setPressedImage(buyGoldButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0, 0);

                goldCost=0;
                // Only FUEL and STEEL add to the gold price; any other key is skipped. For
                // example, if the fuel amount prices at 12 gold and the steel amount at 30,
                // goldCost becomes 42 and goldCostMap holds both entries.
                for(DbResource.Resource resource : resorceExchangeMap.keySet()){
                    if(!(resource == DbResource.Resource.FUEL || resource == DbResource.Resource.STEEL))
                        continue;
                    int cost = DbResource.getGoldCostForResource(resorceExchangeMap.get(resource));
                    goldCostMap.put(resource , cost);
                    goldCost += cost;
                }

                // Left alignment puts the BUY text on the left and leaves room for the gold icon
                // and cost drawn over the button.
                buyGoldButton.getLabel().setAlignment(Align.left);
                buyGoldButton.getLabelCell().padLeft(UIProperties.THIRTY_SIX.getValue());

                // Shown as a plain integer, without the locale grouping used for the resource
                // rows.
                goldCostLabel =  new CustomLabel("" + goldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
                goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                goldCostLabel.setAlignment(Align.left);
                // Set by explicit coordinates inside the button rather than through a table cell,
                // so the label and the gold icon are drawn over the button next to the
                // left-aligned BUY text.
                goldCostLabel.setX(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue());
                goldCostLabel.setY(UIProperties.FIFTEEN.getValue());

                TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
                goldImage.setX(UIProperties.ONE_HUNDRED.getValue());
                goldImage.setY(UIProperties.EIGHTEEN.getValue());
                goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
                // Added as children of the button so they move and draw with it.
                buyGoldButton.addActor(goldImage);
                buyGoldButton.addActor(goldCostLabel);
                messageAndButtonContainer.add(speedupButtonContainter).padBottom(UIProperties.TEN.getValue());

            characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padTop(UIProperties.TWENTY_EIGHT.getValue()).padRight(UIProperties.FOURTY.getValue());
        // Stacking puts the dark inset behind the character and message content so the two
        // overlap.
        exchangeContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Exposes the inherited title label to subclasses and the package.
     */
    protected Label getTitleLabel() {
        return titleLabel;
    }

    @Override
    public void click(WidgetId widgetId) {
        switch  (widgetId) {
            case CLOSE_BUTTON:
                this.stash();
                break;
            case PURCHASE_RESOURCE_POPUP_BUTTON:
                // If the user has less gold than goldCost, the gold shortfall popup opens and the
                // button is unchecked so it does not stay pressed. The early return also skips the
                // event logging below.
                if (User.getResourceCount(buyingResource) < goldCost) {
                    JamPopup.show(null, DbResource.Resource.GOLD, goldCost, JamPopup.JamPopupSource.NOT_ENOUGH_RESOURCE, "", "");
                    buyGoldButton.setChecked(false);
                    return;
                }

                // Starts from a fresh difference map: the gold entry is negative and each exchange
                // entry is a positive credit. With goldCost 42 and 500 fuel, the map holds GOLD
                // -42 and FUEL +500.
                Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
                resourcesDifference.put(buyingResource, -goldCost);
                // Every key in the exchange map is credited, not only the FUEL and STEEL keys that
                // were priced.
                for(DbResource.Resource resource : resorceExchangeMap.keySet()){
                    resourcesDifference.put(resource,  resorceExchangeMap.get(resource));
                }

                // The server call receives the same map that then updates the local counts, so
                // both sides see identical deltas.
                ServerApi.purchaseResource(resourcesDifference, goldCostMap , true);
                User.updateResourceCount(resourcesDifference); 

                // Refreshes the shop so that anything depending on the new totals reflects the
                // purchase.
                Shop.getShop().updateShopOnPurchase();
                this.stash();

        }

         // Runs after the switch for any widget id, including the close button and a successful
         // purchase. The only exception is the unaffordable case, which returns early. One event
         // is logged per exchanged resource with its amount.
         for(DbResource.Resource resource : resorceExchangeMap.keySet()){
            EventManager.logJamPopupEvent(User.getLevel(DbResource.Resource.XP), "" , "" , "" , resource.getAbsoluteName(), "" +   String.valueOf(resorceExchangeMap.get(resource)));
        }

    }

}
