/*
 * Builds the pop-up shown when one quest is completed: the quest name and completion text, a
 * rewards tile, an announcer image that slides in, a rotating image and a close button. The
 * constructor stores the quest and skin, then initializePopup adds each section in a fixed order,
 * so the table stacks them top to bottom. The rewards tile reads quest.getRewards() twice. The
 * first pass lays out resource amounts in a grid and the second adds an icon tile for each asset
 * reward. Every click activates the quest's dependent quest, and the close button also hides the
 * pop-up.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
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
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;

import java.text.NumberFormat;

/**
 * Acts as its own click listener, so the title's close button and the bottom button both report to
 * click().
 */
public class QuestComplete extends PopUp implements IClickListener {
    Quest quest;
    /**
     * Taken from KiwiGame in the constructor and read by initializePopup, so it must be set before
     * that call.
     */
    CustomSkin skin;
    Label.LabelStyle descriptionLabelStyle;
    Label.LabelStyle integerLabelStyle;
    /**
     * Kept as a field, but it is placed with addActor rather than in a table cell, so it is
     * positioned by coordinates and not by layout.
     */
    private TextureAssetImage announcerImage;

    /**
     * Static because it is called inside the super(...) argument, before any instance fields
     * exist. It is a 708x404 region at the image origin.
     */
    private static UiAsset getBg() {
        return UiAsset.get("ui/quest/quest_complete/bgquestcomplete.png", 0, 0, 708, 404, false);
    }

    /**
     * Supplies a 36x33 region of the XP icon, which the XP reward cell uses.
     */
    public static UiAsset getXPIcon() {
        return UiAsset.get("ui/quest/quest_complete/iconxp.png", 0, 0, 36, 33, false);
    }

    public QuestComplete(Quest quest) {
        // The quest id is added as a suffix to the pop-up's widget id, so each quest gets its own
        // id.
        super(getBg(), WidgetId.QUEST_COMPLETE_POPUP.setSuffix(quest.id));
        this.quest = quest;
        // Must be assigned before initializePopup runs, because that method looks up label styles
        // in this skin.
        skin = KiwiGame.getSkin();
        initializePopup();
    }

    private void initializePopup() {
        descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        // Passing this as the listener sends close-button clicks to click().
        initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.TWELVE.getValue(), UIProperties.ELEVEN.getValue(),
                UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());
        // Call order sets the vertical order of the table cells: title and text first, then
        // rewards, then announcer and button.
        addQuestTitleAndCompleteText();
        addRewardsTile();
        addAnnouncerImageAndText();
        // expand().bottom() pushes the close button into the remaining space at the bottom of the
        // pop-up, 24 units up from the edge.
        addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.CLOSE_BUTTON,
                UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).
                expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());

        // Centred horizontally and placed 40 units below the pop-up's top edge.
        PopUp.addRotatingImage(this, 1.0f, getWidth() / 2, getHeight() - 40);

    }

    private void addQuestTitleAndCompleteText() {
        VerticalContainer questTitleAndCompleteTextContainer = new VerticalContainer();
        CustomLabel questTitleLabel = new CustomLabel(quest.name, new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32)));
        questTitleLabel.setColor(Color.BLACK);
        questTitleLabel.drawShadow(Color.WHITE);
        questTitleLabel.setAlignment(Align.center);
        // A negative top pad pulls the title 2 units upward.
        questTitleAndCompleteTextContainer.add(questTitleLabel).padTop(-UIProperties.TWO.getValue());

        CustomLabel completeTextLabel = new CustomLabel(quest.questCompleteText, new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)));
        completeTextLabel.setColor(Color.BLACK);
        completeTextLabel.drawShadow(Color.WHITE);
        // center label, top-aligned lines
        completeTextLabel.setAlignment(Align.center, Align.top);
        // Wrapping needs a fixed width to break lines at, and the cell below gives it 300 units.
        completeTextLabel.setWrap(true);
        completeTextLabel.setAlignment(Align.center);
        // The negative pad pulls the wrapped text 6 units up toward the title, and expand().top()
        // keeps it at the top of its space.
        questTitleAndCompleteTextContainer.add(completeTextLabel).width(UIProperties.THREE_HUNDRED.getValue()).expand().top().padTop(-UIProperties.SIX.getValue());
        // A fixed height of 94 keeps the title block the same size whatever the text length, so
        // the rewards tile below it stays in place.
        add(questTitleAndCompleteTextContainer).height(UIProperties.NINETY_FOUR.getValue()).top();
    }

    private void addAnnouncerImageAndText() {
        announcerImage = new TextureAssetImage(getQuestCompleteAnnouncer());
        // The image starts 250 units left of the pop-up's origin and 280 below it.
        announcerImage.setX(-UIProperties.TWO_HUNDRED_FIFTY.getValue());
        announcerImage.setY(-UIProperties.TWO_HUNDRED_EIGHTY.getValue());
        // Slides 115 units right over half a second, so it comes to rest at x = -250 + 115 = -135.
        announcerImage.addAction(Actions.moveBy(115.0f, 0, .5f));
        addActor(announcerImage);
    }

    private GameAssetManager.TextureAsset getQuestCompleteAnnouncer() {
        final String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyhappy.png";
        final String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
        // The neutral character image path is given as the default alongside the happy one.
        return GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, false);
    }

    private void addRewardsTile() {
        VerticalContainer rewardsTile = new VerticalContainer();
        // A divider with the rewards label under it, raised 18 units so the label sits over the
        // divider.
        rewardsTile.addImage(EndAttackVictoryDefeatPopup.getBlueDividerAsset()).padTop(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.TEN.getValue());
        Label reward = new CustomLabel(UiText.REWARDS.getText(), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)));
        reward.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        rewardsTile.add(reward).padTop(-UIProperties.EIGHTEEN.getValue()).padLeft(UIProperties.EIGHT.getValue());
        Container rewardsDetailContainer = new Container();

        Container resourceAwardContainer = new Container();
        // Counts resource cells already added. When it reaches 2, a new row is started before the
        // next reward is placed. With gold, fuel, steel and XP rewards, gold and fuel fill row one
        // and steel and XP fill row two. A fifth reward also goes on row two, because the row
        // break only fires at exactly 2.
        int cellCount = 0;
        for (QuestReward qReward : quest.getRewards()) {
            // Rewards whose quantity is zero or below are skipped here and in the asset pass
            // below.
            if (qReward.quantity > 0) {
                // wrap resource rewards onto a second row after two cells
                if (cellCount == 2) resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
                // Only RESOURCE rewards are handled in this pass. Other types add nothing and do
                // not change cellCount.
                switch (GenericReward.RewardType.getRewardType(qReward.rewardType)) {
                    case RESOURCE:
                        switch (qReward.getReward().getResource()) {
                            case GOLD:
                                resourceAwardContainer.addImage(UiAsset.POPUP_GOLD_GLOW_ICON).padLeft(UIProperties.TWENTY.getValue());
                                // The amount is grouped by the default locale's NumberFormat, so
                                // 12500 shows as "12,500" in a US locale. Unlike fuel, steel and
                                // XP, gold has no "+" prefix.
                                Label goldAwardedLabel = new CustomLabel(NumberFormat.getInstance().format(qReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)));
                                goldAwardedLabel.setAlignment(Align.right, Align.bottom);
                                goldAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                                // Each amount cell is 80 units wide and right-aligned, so amounts
                                // line up next to their icons.
                                resourceAwardContainer.add(goldAwardedLabel).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
                                cellCount += 1;
                                break;
                            case FUEL:
                                resourceAwardContainer.addImage(UiAsset.POPUP_FUEL_GLOW_ICON);
                                Label fuelAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(qReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)));
                                fuelAwardedLabel.setAlignment(Align.right, Align.bottom);
                                fuelAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
                                resourceAwardContainer.add(fuelAwardedLabel).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
                                cellCount += 1;
                                break;
                            case STEEL:
                                resourceAwardContainer.addImage(UiAsset.POPUP_STEEL_GLOW_ICON);
                                Label steelAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(qReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)));
                                steelAwardedLabel.setAlignment(Align.right, Align.bottom);
                                steelAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.WHITE));
                                resourceAwardContainer.add(steelAwardedLabel).padLeft(UIProperties.SIX.getValue()).padBottom(UIProperties.FOUR.getValue()).width(UIProperties.EIGHTY.getValue());
                                cellCount += 1;
                                break;
                            case XP:
                                resourceAwardContainer.addImage(getXPIcon()).padLeft(UIProperties.TWENTY.getValue());
                                Label xpAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(qReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)));
                                xpAwardedLabel.setAlignment(Align.right, Align.bottom);
                                xpAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
                                resourceAwardContainer.add(xpAwardedLabel).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
                                cellCount += 1;
                                break;
                        }
                        break;
                }
            }
        }
        // The resource grid gets a 270-unit column shifted 40 units left. The asset tiles get a
        // 210-unit column beside it.
        rewardsDetailContainer.add(resourceAwardContainer).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).padLeft(-UIProperties.FOURTY.getValue());

        Container specialRewards = new Container();
        rewardsDetailContainer.add(specialRewards).width(UIProperties.TWO_HUNDRED_TEN.getValue()).padLeft(UIProperties.TWENTY.getValue());
        rewardsTile.add(rewardsDetailContainer).padLeft(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).padTop(UIProperties.TEN.getValue());
        // A second pass over the same rewards, which places only ASSET rewards into
        // specialRewards.
        for (QuestReward qReward : quest.getRewards()) {
            if (qReward.quantity > 0)
                switch (GenericReward.RewardType.getRewardType(qReward.rewardType)) {
                    case ASSET:
                        final Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                        Stack stack = new Stack();
                        Container bgContainer = new Container();
                        Asset asset = AssetHelper.getAsset(qReward.getReward().id);
                        // The asset's current level, looked up by the reward id, picks which unit
                        // icon is shown.
                        TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(qReward.getReward().id, Asset.getAssetCurrentLevel(asset));
                        bgContainer.addImage(unitImage, .9f, .9f);

                        // The Stack draws its children over each other, so the icon added first
                        // sits under the count label added next.
                        stack.addActor(bgContainer);

                        VerticalContainer contentContainer = new VerticalContainer();
                        Label countLabel = new CustomLabel(qReward.quantity + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                        // expand().top().left() puts the count in the tile's top-left corner, over
                        // the icon.
                        contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
                        stack.addActor(contentContainer);

                        unitDetail.add(stack).expand().fill();
                        // The cell is sized to unitDetail's own width and height, which come from
                        // its training-queue background, cut to whole units.
                        specialRewards.add(unitDetail).size((int) unitDetail.getWidth(), (int) unitDetail.getHeight()).padLeft(UIProperties.SIX.getValue());
                        break;
                }
        }
        add(rewardsTile).expand().top();
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                super.stash();
                // Restarts the quest queue UI animation once the pop-up is stashed.
                KiwiGame.uiStage.questQueueUI.restartAnimation();
                break;
            default:
                break;
        }
        activateNextQuest();
    }

    private void activateNextQuest() {
        quest.activateDependentQuest();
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
    protected void setPosition() {
        super.setPosition();
        // After the base class positions the pop-up, it is moved 20 units further left.
        setX(getX() - UIProperties.TWENTY.getValue());
    }

}
