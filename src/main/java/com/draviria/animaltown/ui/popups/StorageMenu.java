/*
 * Builds a popup describing an upgradable building: its level, storage capacities or production
 * rate, the upgrade cost per resource, a countdown, and two buttons. The constructor sets up the
 * title, then populateBackedResource reads the speed-up resource and cost. initializeLayout needs
 * both to pick the resource button art and the cost text, so that order must hold. The left button
 * hides the popup, collecting resources first for a resource generator. The right composite button
 * starts an upgrade when the asset is in its last state and otherwise opens a message saying an
 * upgrade is in progress, while updateTimerValue rewrites the countdown and hides the popup near
 * its end.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.CompositeButton;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GameStack;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;

public class StorageMenu extends PopUp implements IClickListener {

    private int speedCost;
    /**
     * Starts as gold but is replaced in populateBackedResource by the asset category's speed-up
     * resource.
     */
    private DbResource.Resource speedupResource = DbResource.Resource.GOLD;
    private Label timerLabel = null;
    private UpgradableActor upgradableActor;
    public StorageMenu(UpgradableActor pParent) {
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.SPEED_UP_POPUP.setSuffix("storagemenu"));
        this.setListener(this);
        upgradableActor = pParent;

         GameStack titleStack = initTitleAndCloseButton(upgradableActor.userAsset.getAsset().name, (int)getHeight() - 57, (int) getWidth(), UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H,  LabelStyleName.SPEEDUP_POPUP_TITLE);
        getCell(WidgetId.CLOSE_BUTTON).padTop(10).padRight(17);
        populateBackedResource(titleStack);

        initializeLayout();
    }

    /**
     * Has to run before initializeLayout, which reads both fields set here; speedCost is computed
     * once from the elapsed time at this point and is not refreshed later in this class.
     */
    private void populateBackedResource(GameStack titleStack) {
        long miliSecond = upgradableActor.getElapsedTime();
        speedupResource = upgradableActor.userAsset.getAsset().getAssetCategory().getSpedResource();
        speedCost = upgradableActor.userAsset.getSpeedCost(miliSecond);
        // if fuel is the backing resource, show the fuel title
        if(speedupResource.equals(DbResource.Resource.FUEL)) {
            ((Label) titleStack.findActor(POPUP_TITLE)).setText(UiText.FUEL_SPEEDUP_POPUP_TITLE.getText());
        }
    }

    private void initializeLayout() {

        Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM );
        add(announcement);

        Container leftContainer =    new VerticalContainer();
        announcement.add(leftContainer).pad(5).padLeft(20).padBottom(10);

        upgradableActor.userAsset.getState().getActivity();
        String labeltext =  "";
        // The text is built line by line, each ending in a newline: a StorageActor at level 2 with
        // capacity 500 and next capacity 800 gives "Level 2", "Current Capacity: 500", "Next Level
        // Capacity: 800", then "Upgrade Cost:" and one name:amount line per resource. The two
        // instanceof checks are independent, so an actor matching both gets both blocks.
        labeltext+= "Level " + upgradableActor.getLevel()+"\n";
        if(upgradableActor instanceof StorageActor){
            StorageActor storage = (StorageActor) upgradableActor;
            labeltext+= "Current Capacity: " + storage.getCapacity()+"\n";
            labeltext+= "Next Level Capacity: " + storage.nextLevelCapacity()+"\n";
        }
        if(upgradableActor instanceof ResourceGeneratingActor){
            labeltext+= "Next production rate : " + ((ResourceGeneratingActor) upgradableActor).getProductionRate()+"\n";
        }
        labeltext+= "Upgrade Cost: \n";
        // The cost is looked up for the asset's current level; the lines follow the HashMap's key
        // order, which is not fixed.
        HashMap<DbResource.Resource,Integer> upgradeCost = upgradableActor.getUpgradeState().getAssetStateCost(upgradableActor.userAsset.getLevel());
        for(DbResource.Resource resource : upgradeCost.keySet()){
            labeltext+= resource.getCamelName()+":"+upgradeCost.get(resource)+"\n";
        }

        Label label ;
        if(Utility.toLowerCase(upgradableActor.userAsset.getAsset().id).contains(Config.FIRST_BORDER_NAME)){
            label = new CustomLabel(labeltext,  KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
        }else{
            label = new CustomLabel(labeltext,  KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
        }

        label.setAlignment(Align.center, Align.center);
        leftContainer.add(label);


        // timer label
        Container timerContainer = new Container();
        TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.SPEEDUP_POPUP_TIMER_ICON);
        timerContainer.add(timerIcon);
        setRequiredImage(timerIcon);
        // The label starts empty and stays blank until the first updateTimerValue call; minWidth
        // keeps room for the text either way.
        timerLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_TIMER));
        timerContainer.add(timerLabel).expand().left().minWidth(50);
        leftContainer.add(timerContainer);


        TextureAssetImage marketImage = new TextureAssetImage(upgradableActor.userAsset.getAsset().getPopupTextureAsset(), Asset.getDefaultMarketAsset(), true);
        announcement.add(marketImage).expand();
        setRequiredImage(marketImage);


        Container buttonContainer = new Container();
        buttonContainer.setListener(this);
        String buttonText = UiText.CANCEL_UPGRADE.getText();
        // Resource generators relabel this button to Collect; both labels share
        // SPEED_POPUP_ABANDON_TASK_BUTTON, so click() tells them apart by the actor's type.
        if(upgradableActor  instanceof ResourceGeneratingActor){
            buttonText = "Collect";
        }

        ((TextButton) buttonContainer.addTextButton(UiAsset.BUTTON_LARGE, UiAsset.BUTTON_LARGE_D, WidgetId.SPEED_POPUP_ABANDON_TASK_BUTTON, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_BUTTON)).left().padRight(20).getWidget()).getCells().get(0).padBottom(10);

        // Button art is looked up by name from the resource: an absolute name of gold,
        // upper-cased, yields GOLD_BUTTON and GOLD_BUTTON_H.
        UiAsset resButton = UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName())+ "_BUTTON");
        UiAsset resButton_h = UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName())+ "_BUTTON_H");

        // The composite button shows the cost stored by populateBackedResource along with a
        // sub-button; click() handles SPEED_POPUP_FINISH_BUTTON and SUB_BUTTON alike.
        Cell<CompositeButton> compositeButtonCell= buttonContainer.add(new CompositeButton(UiAsset.BUTTON_LARGE, UiAsset.BUTTON_LARGE_H, LabelStyleName.SPEEDUP_POPUP_MAIN_BUTTON, resButton, resButton_h, TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_SUB_BUTTON, WidgetId.SPEED_POPUP_FINISH_BUTTON, WidgetId.SPEED_POPUP_FINISH_LABEL, "" + speedCost, UiText.UPGRADE_BUTTON.getText(), this)).right();
        compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(17).padTop(4);
        ((Button) compositeButtonCell.getWidget().getCell(WidgetId.SUB_BUTTON).getWidget()).getCells().get(0).center().padLeft(20).padTop(2);
        compositeButtonCell.getWidget().addListener(this.getListener());
        compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(11);
        add(buttonContainer).bottom().expand().padBottom(25);
    }


    /**
     * Writes the remaining time and hides a visible popup once less than 1500 ms remain, so 900 ms
     * left closes it; the cost shown on the button is not refreshed here.
     */
    public void updateTimerValue(long remainingTimeInMillis) {
        timerLabel.setText(Utility.getTimeTextFromDuration(remainingTimeInMillis));
        if (remainingTimeInMillis < 1500 && isVisible()) {
            this.stash();
        }
    }
    @Override
    public void click(WidgetId widgetId) {
        switch(widgetId) {
            case CLOSE_BUTTON:
                this.stash();
                break;

            case SPEED_POPUP_ABANDON_TASK_BUTTON:
               if(upgradableActor  instanceof ResourceGeneratingActor){
                   ((ResourceGeneratingActor) upgradableActor).collectResource();
               }
                this.stash();
                break;

            // Either part of the composite button ends up here. In the last state the popup is
            // hidden first and upgrade() is called after; in any other state a message popup
            // reports the upgrade in progress and this popup stays open.
            case SUB_BUTTON:
            case SPEED_POPUP_FINISH_BUTTON:
                if(upgradableActor.userAsset.getState().isLastState()){

                    stash();
                    upgradableActor.upgrade();
                }else{
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(),"Upgrade Already in Progress please wait to finish it",WidgetId.UPGRADE_ALREADY_IN_PROCESS_BUTTON));
                }
                break;
        }
    }

    /**
     * Focus changes need no handling in this popup.
     */
    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    /**
     * Declares the large button and gold button textures as the assets this popup requires.
     */
    @Override
    protected void pushRequiredTextureAssets() {
        setRequiredAsset(UiAsset.BUTTON_LARGE.getAsset(), UiAsset.BUTTON_LARGE_H.getAsset(), UiAsset.GOLD_BUTTON.getAsset(), UiAsset.GOLD_BUTTON_H.getAsset());
    }

}
