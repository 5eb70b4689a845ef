/*
 * Builds the level-up popup: the new level number growing over a glow, a flare, a grid of resource
 * rewards next to tiles for asset rewards, a return button, and a character that slides in from
 * the left. The constructor stores the reward data and the new level, then initializePopup adds
 * the pieces in a fixed order. LabelScaleUpAction links the label's font scale to the glow image's
 * cell size through the imageCell and glowImageContainer fields, so those fields must be set
 * before the action first runs. Closing may queue a rate-app popup, depending on the level
 * reached.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectIntMap.Entry;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class LevelupPopup extends PopUp implements IClickListener {

    private TextureAssetImage announcerImage;
    /**
     * Holds the glow image's container and cell so that LabelScaleUpAction can resize the glow on
     * each frame.
     */
    Container glowImageContainer;
    Cell<TextureAssetImage> imageCell;

    CustomSkin skin = KiwiGame.getSkin();
    /**
     * Kept from the constructor; of these, only newLevel is read again after construction, in
     * click.
     */
    Map<Resource, Integer> levelUpResourceRewards;
    List<Asset> unlockedAssets;
    ObjectIntMap<Asset> levelUpAssetRewards;
    Level newLevel;

    /**
     * Fixed source rectangles starting at the image origin: 618x291 for the flare and 338x338 for
     * the glow.
     */
    private static UiAsset getFlare() {
        return UiAsset.get("ui/levelup/burst.png", 0, 0, 618, 291, false);
    }

    private static UiAsset getGlow() {
        return UiAsset.get("ui/levelup/glow.png", 0, 0, 338, 338, false);
    }

    public LevelupPopup(Map<Resource, Integer> levelUpResourceRewards, List<Asset> unlockedAssets,
            ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
        // super must run first, so the fields are assigned after it, and initializePopup takes the
        // parameters directly.
        super(EndAttackVictoryDefeatPopup.getWinBgAsset(), WidgetId.LEVEL_UP_POPUP);
        this.levelUpResourceRewards = levelUpResourceRewards;
        this.unlockedAssets = unlockedAssets;
        this.levelUpAssetRewards = levelUpAssetRewards;
        this.newLevel = newLevel;
        initializePopup(levelUpResourceRewards, unlockedAssets, levelUpAssetRewards, newLevel);
    }

    private void initializePopup(Map<Resource, Integer> levelUpRewards, List<Asset> unlockedAssets,
            ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
        initTitleAndCloseButton(UiText.LEVEL_UP.getText(), titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(),
                UIProperties.FIFTEEN.getValue());
        // Order of adds: title and close button, level number, rewards tile, return button, then
        // the announcer. The announcer is added last as a child actor, so it is drawn over the
        // earlier ones.
        addLevelUpText(newLevel);
        addRewardsTile(levelUpRewards, unlockedAssets, levelUpAssetRewards);
        // The return button uses the CLOSE_BUTTON id, so click handles it through the same case as
        // the close button.
        addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON,
                UiText.RETURN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24))
                .padBottom(UIProperties.THIRTEEN.getValue());
        addAnnouncerImageAndText();
    }

    private void addLevelUpText(Level newLevel) {
        // The flare and the text container are placed at absolute coordinates with addActor rather
        // than in table cells.
        TextureAssetImage flareImage = new TextureAssetImage(getFlare());
        flareImage.setX(UIProperties.EIGHTY_FIVE.getValue());
        flareImage.setY(UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue());
        addActor(flareImage);

        float containerWidth = UIProperties.THREE_HUNDRED_THIRTY_EIGHT.getValue();
        float containerHeght = UIProperties.THREE_HUNDRED_THIRTY_EIGHT.getValue();
        // This start scale is shared by the action and by the label's initial font scale, so the
        // number already shows small before the first act call; the action then grows it to 1.
        float scale = 0.45f;
        LabelScaleUpAction action = new LabelScaleUpAction();
        // Over 0.7 seconds the action grows the glow cell from the start fraction of the container
        // size to full size, and scales the font by the same factor.
        action.setDuration(0.7f);
        action.setContainerSize(containerWidth, containerHeght);
        action.setScale(scale, scale);

        Container textContainer = new Container(containerWidth, containerHeght);
        glowImageContainer = new Container();
        TextureAssetImage glow = new TextureAssetImage(getGlow());
        // The action resizes the cell, not the image, which is why the cell is kept in a field.
        imageCell = glowImageContainer.addImage(glow);
        // The level number is turned into text by string concatenation, and the label gets its own
        // copy of the skin's level_number style.
        Label completeTextLabel = new CustomLabel(newLevel.level + "", new Label.LabelStyle(
                KiwiGame.getSkin().get("level_number", Label.LabelStyle.class)));
        completeTextLabel.setAlignment(Align.center);
        completeTextLabel.addAction(action);
        completeTextLabel.setFontScale(scale);
        // The stack puts the label on top of the glow, and both fill the container.
        textContainer.stack(glowImageContainer, completeTextLabel).expand().fill();

        textContainer.setX(UIProperties.TWO_HUNDRED_TWENTY_FIVE.getValue());
        textContainer.setY(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
        addActor(textContainer);
    }

    private void addAnnouncerImageAndText() {
        announcerImage = new TextureAssetImage(getQuestCompleteAnnouncer());
        announcerImage.setX(-UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue());
        announcerImage.setY(-UIProperties.TWO_HUNDRED_FOURTY.getValue());
        // After a 0.2 second delay, the image slides horizontally to its final x over 0.3 seconds
        // and keeps the same y. Both coordinates are negative, so it sits to the left of and below
        // the popup's origin.
        announcerImage.addAction(Actions.delay(0.2f,
                Actions.moveTo(-UIProperties.ONE_HUNDRED_AND_SIX.getValue(),
                        -UIProperties.TWO_HUNDRED_FOURTY.getValue(), 0.3f)));
        addActor(announcerImage);
    }

    private GameAssetManager.TextureAsset getQuestCompleteAnnouncer() {
        return GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png",
                false);
    }

    private void addRewardsTile(Map<Resource, Integer> levelUpRewards, List<Asset> unlockedAssets,
            ObjectIntMap<Asset> levelUpAssetRewards) {
        VerticalContainer rewardsTile = new VerticalContainer();
        rewardsTile.addImage(EndAttackVictoryDefeatPopup.getBlueDividerAsset()).padLeft(
                UIProperties.THIRTY.getValue());

        Label rewardLabel = new CustomLabel(UiText.REWARDS.getText(), new Label.LabelStyle(
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)));
        rewardLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
        rewardsTile.add(rewardLabel).padTop(-UIProperties.EIGHTEEN.getValue())
                .padLeft(UIProperties.TWENTY_EIGHT.getValue());

        Container rewardsDetailContainer = new Container();
        Container resourceAwardContainer = new Container();
        // cellAdded counts the resource entries added so far and decides where rows break, giving
        // two entries per row.
        int cellAdded = 0;
        // A reward is shown only when its value is non-null and positive. The null check comes
        // first, because unboxing the null Integer of a missing key would throw.
        if (levelUpRewards.get(Resource.STEEL) != null
                && levelUpRewards.get(Resource.STEEL) > 0) {
            resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getSteelIconAsset());
            Label steelAwardedLabel = new CustomLabel("+"
                    + NumberFormat.getInstance().format(levelUpRewards.get(Resource.STEEL)),
                    KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            steelAwardedLabel.setAlignment(Align.left, Align.bottom);
            steelAwardedLabel.setColor(KiwiGame.getSkin().getColor(FontColor.WHITE));
            resourceAwardContainer.add(steelAwardedLabel)
                    .padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue())
                    .padRight(UIProperties.TWENTY_FOUR.getValue());
            ++cellAdded;
        }

        if (levelUpRewards.get(Resource.GOLD) != null && levelUpRewards.get(Resource.GOLD) > 0) {
            resourceAwardContainer.addImage(UiAsset.POPUP_GOLD_ICON);
            Label goldAwardedLabel = new CustomLabel(
                    ""
                            + NumberFormat.getInstance().format(levelUpRewards.get(Resource.GOLD)),
                    KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            goldAwardedLabel.setAlignment(Align.left, Align.bottom);
            goldAwardedLabel.setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
            resourceAwardContainer.add(goldAwardedLabel)
                    .padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue())
                    .padRight(UIProperties.TWENTY_FOUR.getValue());
            // With all four resources present: steel makes the count 1, gold makes it 2 and breaks
            // the row, fuel makes it 3, and the medal sees 3 and stays beside fuel, giving a 2x2
            // grid.
            if (++cellAdded == 2) {
                resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
            }
        }

        if (levelUpRewards.get(Resource.FUEL) != null && levelUpRewards.get(Resource.FUEL) > 0) {
            resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getFuelIconAsset());
            Label fuelAwardedLabel = new CustomLabel("+"
                    + NumberFormat.getInstance().format(levelUpRewards.get(Resource.FUEL)),
                    KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            fuelAwardedLabel.setAlignment(Align.left, Align.bottom);
            fuelAwardedLabel.setColor(KiwiGame.getSkin().getColor(FontColor.OILORANGE));
            resourceAwardContainer.add(fuelAwardedLabel)
                    .padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue())
                    .padRight(UIProperties.TWENTY_FOUR.getValue());
            ++cellAdded;
        }

        if (levelUpRewards.get(Resource.MEDAL) != null && levelUpRewards.get(Resource.MEDAL) > 0) {
            // Handles the case where gold is absent: with steel and fuel present the count is 2
            // here, so the medal moves to a second row.
            if (cellAdded == 2) {
                resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
            }
            resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset());
            Label medalAwardedLabel = new CustomLabel("+"
                    + NumberFormat.getInstance().format(levelUpRewards.get(Resource.MEDAL)),
                    KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            medalAwardedLabel.setAlignment(Align.left, Align.bottom);
            medalAwardedLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
            resourceAwardContainer.add(medalAwardedLabel)
                    .padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue())
                    .padRight(UIProperties.TWENTY_FOUR.getValue());
            ++cellAdded;
        }

        // Resources and asset tiles sit side by side in one row of rewardsDetailContainer.
        rewardsDetailContainer.add(resourceAwardContainer).width(
                UIProperties.TWO_HUNDRED_SEVENTY.getValue());

        Container specialRewards = new Container();

        // Only assets with a positive count get a tile; entries with zero or negative counts are
        // skipped.
        for (Entry<Asset> award : levelUpAssetRewards.entries()) {
            if (award.value > 0) {
                // The tile background sets the tile's size, which is read back below as the cell
                // size.
                Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                Stack stack = new Stack();
                Container bgContainer = new Container();
                // The icon is chosen from the asset id and the asset's current level.
                TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(
                        award.key.id, Asset.getAssetCurrentLevel(award.key));
                bgContainer.addImage(unitImage, 0.9f, 0.9f);
                stack.addActor(bgContainer);

                VerticalContainer contentContainer = new VerticalContainer();
                // The count label is anchored to the top-left of its container and stacked over
                // the icon.
                Label countLabel = new CustomLabel(award.value + "",
                        KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                contentContainer.add(countLabel).expand().top().left()
                        .padLeft(UIProperties.FIVE.getValue());
                stack.addActor(contentContainer);
                unitDetail.add(stack).expand().fill();
                // The width and height are truncated to int for the cell size.
                specialRewards.add(unitDetail).size((int) unitDetail.getWidth(),
                        (int) unitDetail.getHeight()).padLeft(UIProperties.SIX.getValue());
            }
        }

        rewardsDetailContainer.add(specialRewards)
                .width(UIProperties.TWO_HUNDRED_THIRTY.getValue()).expand().fill();
        rewardsTile.add(rewardsDetailContainer).height(UIProperties.NINETY.getValue()).expand()
                .fill().padLeft(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue())
                .padTop(UIProperties.TEN.getValue());

        this.add(rewardsTile).expand().bottom().padBottom(UIProperties.TWENTY.getValue())
                .padRight(UIProperties.THIRTY.getValue());
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                // The level-up popup is stashed before any rate popup is queued.
                stash();
                // The rate-app popup shows at startLevel and then every recurringLevel levels
                // after it. With a start of 5 and a recurring level of 10, levels 5, 15 and 25
                // show it, while level 10 does not. A recurring level of zero makes the modulo
                // throw an ArithmeticException once the level passes startLevel.
                int startLevel = AssetHelper.getRatePopupStartLevel();
                int recurringLevel = AssetHelper.getRatePopupRecurringLevel();
                if ((startLevel == newLevel.level)
                        || (startLevel < newLevel.level && (newLevel.level - startLevel) % recurringLevel == 0)) {
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(
                            UiText.RATE_APP_POPUP_TITLE.getText(), UiText.RATE_APP_POPUP_DESC
                                    .getText(), WidgetId.RATE_US_BUTTON, WidgetId.RATE_APP_POPUP,
                            UiText.RATE.getText(), null, true));
                }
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

    /**
     * Interpolates linearly from the start scale to 1 on both axes, and applies the factor both to
     * the label's font scale and to the glow cell's size. It casts its actor to Label, so it must
     * only be added to a Label.
     */
    private class LabelScaleUpAction extends TemporalAction {
        private float startScaleX = 0.45f, startScaleY = 0.45f, endScaleX = 1f, endScaleY = 1f;
        protected float containerWidth;
        protected float containerHeight;

        /**
         * Changes only the start scale; the end scale stays 1.
         */
        protected void setScale(float scaleX, float scaleY) {
            startScaleX = scaleX;
            startScaleY = scaleY;
        }

        protected void setContainerSize(float containerWidth, float containerHeight) {
            this.containerHeight = containerHeight;
            this.containerWidth = containerWidth;
        }

        @Override
        protected void begin() {
            // begin applies the start scale so that the first frame matches it before any update
            // call.
            imageCell.size(containerWidth * startScaleX, containerHeight * startScaleY);
            ((Label) actor).setFontScale(startScaleX, startScaleY);
            glowImageContainer.invalidate();
        }

        @Override
        protected void update(float percent) {
            // At percent 0.5, with a start of 0.45 and an end of 1, the factor is 0.45 + 0.55 *
            // 0.5 = 0.725, so a container width W gives a glow cell 0.725W wide.
            imageCell.size(containerWidth * (startScaleX + (endScaleX - startScaleX) * percent),
                    containerHeight * (startScaleY + (endScaleY - startScaleY) * percent));
            ((Label) actor).setFontScale(startScaleX + (endScaleX - startScaleX) * percent,
                    startScaleY + (endScaleY - startScaleY) * percent);
            // A cell size change takes effect only after the container lays out again, so
            // invalidate is called on every frame.
            glowImageContainer.invalidate();
        }
    }
}
