/*
 * Shows a popup that lets the player pay to finish an asset's pending construction, removal or
 * upgrade at once. The constructor fixes the message text from the asset's state, then
 * initializeLayout stacks a background under a character image and a bordered column holding the
 * message, a countdown and a speed-up button with its cost drawn on top. updateTimerValue, when
 * called with the remaining time, rewrites the countdown, refreshes the cost only after more than
 * 60 units of elapsed time, and hides the popup near the end. Pressing the button charges the
 * stored resource and cost, reports the action to the server and to quests, and completes the
 * asset's state transition. performSpeedUp makes the same payment in gold without using any popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class SpeedupUpgradePopup extends PopUp {

    /**
     * Countdown label, created in initializeLayout and rewritten on each updateTimerValue call.
     */
    private Label timerLabel;
    private DbResource.Resource speedupResource;
    private int speedCost;
    private Label messageTextLabel;
    /**
     * Name of the character image shown beside the message; the constructor always picks this one.
     */
    private String DEFAULT_CHARACTER_NAME = "averyneutral";
    private Container speedupContainer;
    private CustomDisablingTextButton speedUpButton;
    private String messageString, titleString, characterName;
    /**
     * Asset being sped up; its userAsset supplies the name, state, speed cost and activity used
     * throughout.
     */
    private MyPlaceableActor placeableParent;
    /**
     * Elapsed-time reading at the last cost refresh; because it starts at 0, the first
     * updateTimerValue call refreshes the cost as soon as elapsed time exceeds 60.
     */
    long lastGoldPriceUpdateTime = 0;
    /**
     * Cost text drawn inside the speed-up button, kept as a field so updateTimerValue can rewrite
     * it.
     */
    private Label speedUpCost;


    public SpeedupUpgradePopup(MyPlaceableActor actor) {

        super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.ABOUT_KIWI_POPUP);

        placeableParent = actor;
        titleString = UiText.SPEEDUP_POPUP_TITLE.getText();

        // In the first state the message reads "removal of" for a DebrisActor and "construction
        // of" for any other actor; in any later state it reads "upgrade of", and the asset name
        // follows in every case.
        boolean firstState = placeableParent.userAsset.getState().isFirstState() ;
        messageString = "Please complete " +  (firstState ? (actor instanceof DebrisActor ? "removal of " : "construction of ") : "upgrade of ") + placeableParent.userAsset.getAsset().name;
        characterName = DEFAULT_CHARACTER_NAME;

        speedupContainer = new Container();

        initTitleAndCloseButton(titleString, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        // Registers this popup as the listener, so widget presses arrive in click(WidgetId).
        setListener(this);
        initializeLayout();
        // The negative top padding pulls the whole content block upward, closer to the title row.
        add(speedupContainer).expand().top().padTop(-UIProperties.TWELVE.getValue());
    }

    private void initializeLayout() {

         //BackgroundImage
        Container backgroundImageContainer = new Container();
        backgroundImageContainer.addImage(GenericCharacterMessagePopup.getBlackBgAsset());

        //Character and message container
        Container characterAndMessageContainer = new Container();

        //Character
        Container imageContainer = new Container();
        imageContainer.addImage(GenericCharacterMessagePopup.getCharacter(characterName));
        // Negative left padding pushes the character image out past the left edge of its cell.
        characterAndMessageContainer.add(imageContainer).left().padLeft(-UIProperties.FIFTY.getValue()).padBottom(UIProperties.TWENTY_NINE.getValue());

        //Message Container
        VerticalContainer messageAndButtonContainer = new VerticalContainer(GenericCharacterMessagePopup.getmessageBorder());
        messageAndButtonContainer.setListener(this);

        Container messageContainer = new Container();
        messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        messageTextLabel.setAlignment(Align.center);
        messageTextLabel.setWrap(true);
        messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());
        messageAndButtonContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).height(100);

        //TimerContainer
        Container timerContainer = new Container();
        Container clockContainer = new Container();
        clockContainer.addImage(UiAsset.POPUP_TIME_ICON);
        Container eclipsedTimeContainer = new Container();
        // This reading is multiplied by 1000 before being formatted as a duration, whereas
        // updateTimerValue formats its argument as given; getSpeedCost below receives the unscaled
        // reading.
        long miliSecond = placeableParent.getElapsedTime();
        timerLabel = new CustomLabel(Utility.getTimeTextFromDuration(miliSecond * 1000), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        timerLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));
        eclipsedTimeContainer.add(timerLabel).padLeft(UIProperties.FOURTY.getValue());

        timerContainer.add(clockContainer).height(UIProperties.FOURTY.getValue());
        timerContainer.add(eclipsedTimeContainer).width(UIProperties.SIXTY.getValue()).height(UIProperties.FOURTY.getValue());
        messageAndButtonContainer.add(timerContainer).expand().center().padRight(UIProperties.FIFTY.getValue());

        //Speed Up Button
        Container speedupButtonContainter = new Container(this);
        speedUpButton = speedupButtonContainter.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.SPEED_POPUP_FINISH_BUTTON, "SPEED UP", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).getWidget();
        speedUpButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        speedUpButton.setPressedImage(speedUpButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
        // The resource and cost are read here and kept in fields, because click() charges
        // these stored values.
        speedupResource = placeableParent.userAsset.getAsset().getAssetCategory().getSpedResource();
        speedCost = placeableParent.userAsset.getSpeedCost(miliSecond);
        // Left alignment, together with the padding, leaves room for the gold icon and cost label
        // drawn over the right part of the button.
        speedUpButton.getLabel().setAlignment(Align.left);
        speedUpButton.getLabelCell().padLeft(UIProperties.TWENTY_SIX.getValue());

        // The cost label and gold icon are added as children of the button at fixed x/y offsets,
        // so they move with it; the icon sits left of the cost text at the same height.
        speedUpCost = new CustomLabel("" + speedCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        speedUpCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        speedUpCost.setAlignment(Align.left);
        speedUpCost.setX(UIProperties.ONE_HUNDRED_AND_SIXTY_FOUR.getValue());
        speedUpCost.setY(UIProperties.EIGHTEEN.getValue());

        TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
        goldImage.setX(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue());
        goldImage.setY(UIProperties.EIGHTEEN.getValue());
        goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
        speedUpButton.addActor(goldImage);
        speedUpButton.addActor(speedUpCost);
        messageAndButtonContainer.add(speedupButtonContainter).padBottom(UIProperties.TEN.getValue());

        characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padTop(UIProperties.TWENTY_EIGHT.getValue()).padRight(UIProperties.FOURTY.getValue());

        // Stacking draws the background image beneath the character and message layer inside a
        // single cell.
        speedupContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
   }

    /**
     * Charges gold only, whatever resource the asset category would use; the cost comes from the
     * current elapsed time, and a short balance opens JamPopup and returns before anything is
     * changed.
     */
    public static void performSpeedUp(MyPlaceableActor placeableParent) {
        int speedCost = placeableParent.userAsset.getSpeedCost(placeableParent.getElapsedTime());
         if (User.getResourceCount(DbResource.Resource.GOLD) < speedCost) {
             Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
            JamPopup.show(placeableParent.userAsset.getAsset(), DbResource.Resource.GOLD, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", placeableParent.userAsset.getAssetStateActivityName());
            return;
        }
        // The map holds the negative cost, so a cost of 12 stores GOLD -12; the same map goes to
        // the server action and is then applied to the local balance.
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        resourcesDifference.put(DbResource.Resource.GOLD, -speedCost);
        ServerApi.takeAction(ServerAction.SPEED_UP, placeableParent, resourcesDifference, true);

        User.updateResourceCount(resourcesDifference);
        // QuestTask is notified before completeStateTransition, so getNextActivity is read before
        // the transition is completed.
        QuestTask.notifyAction(ActivityTaskType.SPEED_UP, placeableParent.userAsset.getAsset(), placeableParent.userAsset.getNextActivity());

        placeableParent.completeStateTransition();
    }

    /**
     * Shows the given remaining time, and recomputes the cost only when elapsed time has grown by
     * more than 60 since the last refresh: with the last refresh at 0 and elapsed at 130, 130 - 0
     * > 60, so the cost is recomputed and 130 is stored; at 150, 150 - 130 = 20, so the old cost
     * stays.
     */
    public void updateTimerValue(long remainingTimeInMillis) {
        timerLabel.setText(Utility.getTimeTextFromDuration(remainingTimeInMillis));
        if(placeableParent.getElapsedTime()-lastGoldPriceUpdateTime>60)
         {
             lastGoldPriceUpdateTime = placeableParent.getElapsedTime();
             speedCost = placeableParent.userAsset.getSpeedCost(placeableParent.getElapsedTime());
             speedUpCost.setText("" + speedCost);
         }

        // With under 1.5 seconds left a visible popup hides itself: 1200 ms left closes it, 1500
        // ms does not.
        if (remainingTimeInMillis < 1500 && isVisible()) {
            stash();
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    protected Label getTitleLabel() {
        return titleLabel;
    }

    /**
     * Only the close button and the speed-up button are handled; any other id is ignored.
     */
    @Override
    public void click(WidgetId widgetId) {

        switch(widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;

            case SPEED_POPUP_FINISH_BUTTON: {
                // speedupResource was fixed when the layout was built, and speedCost is refreshed
                // together with the cost label. This check uses those values, so the charge
                // matches the figure shown.
                if (User.getResourceCount(speedupResource) < speedCost) {
                    Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
                    JamPopup.show(placeableParent.userAsset.getAsset(), speedupResource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", placeableParent.userAsset.getAssetStateActivityName());
                    // Unchecking stops the button from staying in its pressed state after the
                    // refused purchase.
                    this.speedUpButton.setChecked(false);
                    return;
                }
                Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
                resourcesDifference.put(speedupResource, -speedCost);
                ServerApi.takeAction(ServerAction.SPEED_UP, placeableParent, resourcesDifference, true);
                User.updateResourceCount(resourcesDifference);
                QuestTask.notifyAction(ActivityTaskType.SPEED_UP, placeableParent.userAsset.getAsset(), placeableParent.userAsset.getNextActivity());

                placeableParent.completeStateTransition();
                // Unlike the short-balance path, a paid speed-up also hides the popup.
                stash();
                break;
            }
        }
    }
}
