/*
 * Confirmation popup for selling a placed actor or clearing a piece of debris. The layout shows a
 * health bar when the actor is damaged, along with its image, a question and the steel and fuel
 * amounts. For debris these amounts are the removal cost of its current state; otherwise they are
 * the asset's resale values scaled by the current-to-full health ratio. On confirm, a non-debris
 * actor gets a resource difference map built for it. The sale is sent to the server, then applied
 * to the user's counts, and then the quests, notifications and stage are updated. Debris is
 * cleared only once its state is the last one.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class SellUnitPopup extends PopUp {

    /**
     * Inset image region drawn behind the unit image and the sale details.
     */
    private static UiAsset getBlackBgAsset() {
        return UiAsset.get("ui/sellunit/bginset2.png", 0, 0, 620, 173, false);
    }

    private MyPlaceableActor sellActor;

    /**
     * Outer column that holds the stacked detail panel and the confirm button, added to the popup
     * by the constructor.
     */
    VerticalContainer sellUnitDetailContainer;

    public SellUnitPopup(MyPlaceableActor actor) {
        super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.SELL_ITEM_POPUP);

        this.sellActor = actor;
        this.sellUnitDetailContainer = new VerticalContainer(this);
        String titleText = UiText.SELL_UNIT.getText();

        // Only the first matching check sets the title: debris, then defense, then wall. Any other
        // asset keeps the SELL_UNIT title.
        if (actor.userAsset.getAsset().isDebris()) {
            titleText = UiText.CLEAR.getText() + " " + Utility.toUpperCase(actor.userAsset.getAsset().name);
        } else if (actor.userAsset.getAsset().isDefense()) {
            titleText = UiText.SELL.getText() + " " + Utility.toUpperCase(actor.userAsset.getAsset().name);
        } else if (sellActor.userAsset.getAsset().isWall()) {
            titleText = UiText.SELL_WALL.getText();
        }

        this.initTitleAndCloseButton(titleText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 0, -UIProperties.FIVE.getValue(), UIProperties.TWENTY_FOUR.getValue());
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);

        // The container must be filled before it is added, since add() places it as built.
        initializeLayout();
        add(sellUnitDetailContainer);
    }

    private void initializeLayout() {
        Container backgroundDetailImageContainer = new Container();
        backgroundDetailImageContainer.addImage(SellUnitPopup.getBlackBgAsset());

            Container unitImageAndDetailContainer = new Container();
                VerticalContainer unitImageContainer = new VerticalContainer();
                    // Assets without a "trainingcenter" property keep a health bar scale of 1.
                    // Otherwise the configured percentage, defaulting to 100, is divided as a
                    // float, so 80 gives 0.8.
                    float scaleFactor = 1;
                    String trainingCenter = sellActor.userAsset.getAsset().getProperty("trainingcenter");
                    if(trainingCenter != null){
                        scaleFactor = (float)Config.HEALTHBAR_SCALED_VALUES.get(trainingCenter,100) / 100;
                    }

                    ClippingProgressBar healthprogressbar = new ClippingProgressBar(ActivityStatus.getProgressBarBaseAsset().getAsset(), ActivityStatus.getProgressBarGreenFill().getAsset(), ActivityStatus.getProgressBarBrownFill().getAsset(), ActivityStatus.getProgressBarRedFill().getAsset());
                    healthprogressbar.initialize(0, (int)sellActor.getFullHealth());
                    healthprogressbar.setScale(scaleFactor);
                    healthprogressbar.updateProgress(sellActor.getHealth());
                    // The bar appears only for damaged actors. The cell size is multiplied by the
                    // scale because setScale alone does not change the size the table layout uses.
                    if(!sellActor.isCompleteHealth())
                        unitImageContainer.add(healthprogressbar).size((int)(healthprogressbar.getWidth() * scaleFactor), (int)(healthprogressbar.getHeight() * scaleFactor)).padBottom(-UIProperties.TWENTY_FOUR.getValue()).padLeft(-UIProperties.SIX.getValue());

                    // Units show their training icon for the current level; every other asset
                    // shows its tiled image for that level.
                    if(sellActor.userAsset.getAsset().isUnit()) {
                        unitImageContainer.addImage(UnitTrainingInfo.getUnitTextureIcon(sellActor.userAsset.getAsset().id, sellActor.userAsset.getLevel())).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_ONE.getValue()).padBottom(-UIProperties.TEN.getValue());
                    } else {
                        unitImageContainer.addImage(sellActor.userAsset.getAsset().getTiledAsset(sellActor.userAsset.getLevel()), 0, 0).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_ONE.getValue()).padBottom(-UIProperties.TEN.getValue());
                    }

                unitImageAndDetailContainer.add(unitImageContainer).width(UIProperties.TWO_HUNDRED_FOURTY.getValue());

                VerticalContainer sellMessageContainer = new VerticalContainer();
                    String sellUnitText = "Do you want to sell \n" + sellActor.userAsset.getAsset().name + " for ";
                    if (sellActor.userAsset.getAsset().isDebris()) {
                        sellUnitText = "Do you want to remove \n" + sellActor.userAsset.getAsset().name + " for ";
                    }
                    Label sellUnitTextLabel = new CustomLabel(sellUnitText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
                    sellUnitTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
                    sellUnitTextLabel.setAlignment(Align.center);
                    sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(UIProperties.SIX.getValue());



                    Container fuelCostContainer = new Container();
                    fuelCostContainer.addImage(UiAsset.POPUP_FUEL_ICON).size(UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FIVE.getValue()).expand().fill().right().padRight(UIProperties.TWO.getValue());
                    // Debris shows its removal cost; any other asset shows the health-scaled
                    // resale value that click() will credit.
                    Label fuelCostLabel = new CustomLabel(NumberFormat.getInstance().format(sellActor.userAsset.getAsset().isDebris() ? getDebrisRemovingCost(DbResource.Resource.FUEL) : getActorResaleFuelValue()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
                    fuelCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
                    fuelCostContainer.add(fuelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padLeft(UIProperties.FOUR.getValue());

                    //cost Container
                    Container steelCostContainer = new Container();
                    steelCostContainer.addImage(UiAsset.POPUP_STEEL_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill().right();
                    Label steelCostLabel = new CustomLabel(NumberFormat.getInstance().format(sellActor.userAsset.getAsset().isDebris() ? getDebrisRemovingCost(DbResource.Resource.STEEL) : getActorResaleSteelValue()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
                    steelCostContainer.add(steelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.FOUR.getValue());

                // The steel row is placed above the fuel row even though it is built after it.
                sellMessageContainer.add(steelCostContainer).fillX().padTop(UIProperties.TEN.getValue());
                sellMessageContainer.add(fuelCostContainer).fillX().expand().top().padTop(UIProperties.SIX.getValue());

            unitImageAndDetailContainer.add(sellMessageContainer).expand().fill().top().left().padBottom(UIProperties.FIFTEEN.getValue());
        sellUnitDetailContainer.stack(backgroundDetailImageContainer, unitImageAndDetailContainer);
        // The button id is SELL_MAIN_BUTTON in both cases; only its text changes to CLEAR for
        // debris and OKAY otherwise.
        sellUnitDetailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.SELL_MAIN_BUTTON, sellActor.userAsset.getAsset().isDebris() ? UiText.CLEAR.getText() : UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padTop(UIProperties.SIX.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            // SUB_BUTTON and SELL_MAIN_BUTTON take the same path.
            case SUB_BUTTON:
            case SELL_MAIN_BUTTON:
                try {
                    // A missing base tile or user asset is logged and the method returns. The
                    // popup then stays open and super.click is not reached.
                    if (sellActor.getBasePrimaryTile() == null) {
                        throw new Exception();
                    }
                    if (sellActor.userAsset == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Gdx.app.debug(getClass().getName(), " sell item base primary tile or user asset null" + sellActor);
                    return;
                }
                if (!sellActor.userAsset.getAsset().isDebris()) {

                    // Steel and fuel resale values are credited, and the asset's "supply"
                    // property, defaulting to 0, is debited. The actor's happiness count is also
                    // debited as MEDAL, but that entry is added only when the count is nonzero.
                    Map<DbResource.Resource, Integer> resourcesDiffernce = User.getNewResourceDifferenceMap();
                    resourcesDiffernce.put(DbResource.Resource.STEEL, getActorResaleSteelValue());
                    resourcesDiffernce.put(DbResource.Resource.FUEL, getActorResaleFuelValue());
                    resourcesDiffernce.put(DbResource.Resource.SUPPLY, -sellActor.userAsset.getAsset().getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()), 0));
                    if (sellActor.userAsset.getHappinessCount() != 0)
                        resourcesDiffernce.put(DbResource.Resource.MEDAL, -sellActor.userAsset.getHappinessCount());

                    if (sellActor.userAsset.getAsset().isCountableHouse()) {
                        User.houseCount--;
                    }


                    // The server action receives the same map that then updates the local counts.
                    syncSellActor(resourcesDiffernce);
                    User.updateResourceCount(resourcesDiffernce);

                    QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, sellActor.userAsset.getAsset(), Activity.findActivity(Config.ActivityName.SELL));
                    QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, sellActor.userAsset.getAsset().getAssetCategory(), Activity.findActivity(Config.ActivityName.SELL));
                    NotificationTask.cancel(User.getGamePlayNotificationId(sellActor.userAsset.id));
                    // The actor is removed from the stage only after it has been synced and its
                    // notification cancelled.
                    KiwiGame.gameStage.removeActor(sellActor);
                } else if (sellActor.userAsset.getState().isLastState()){
                    ((DebrisActor)sellActor).clearDebris();
                }
                this.stash();
                break;

            case CLOSE_BUTTON:
                this.stash();
                break;

        }
        // Reached after every handled or unhandled id, except the early return above.
        super.click(widgetId);
    }

    private int getActorResaleSteelValue() {
        int resaleSteelValue = sellActor.userAsset.getAsset().getResaleSteelVaule(sellActor.userAsset.getLevel());
        // The health ratio scales the resale value and the int cast truncates it. A value of 400
        // at a ratio of 0.75 gives 300, and an undamaged actor gives the full 400.
        float percentageDamage = sellActor.getHealth()/sellActor.getFullHealth();
        return (int) (resaleSteelValue * percentageDamage);
    }


    private int getActorResaleFuelValue() {
        int resaleFuelValue = sellActor.userAsset.getAsset().getResaleFuelVaule(sellActor.userAsset.getLevel());
        float percentageDamage = sellActor.getHealth()/sellActor.getFullHealth();
        return (int) (resaleFuelValue * percentageDamage);
    }

    private int getDebrisRemovingCost(DbResource.Resource resource) {
        // If the state has no cost map for this level, or the map lacks the resource, the removal
        // cost is 0.
        HashMap<DbResource.Resource, Integer> costMap = sellActor.userAsset.getState().getAssetStateCost(sellActor.userAsset.getLevel());
        return costMap != null && costMap.containsKey(resource) ? costMap.get(resource) : 0;
    }

    private void syncSellActor(Map<DbResource.Resource, Integer> resourcesDifference) {
        // Drops the actor from the stage's repositioned set before the sell action is sent, so it
        // is no longer tracked there.
        KiwiGame.gameStage.repositionedActors.remove(sellActor);
        ServerApi.takeAction(ServerAction.SELL, sellActor, resourcesDifference, true);
    }
}
