/*
 * Builds the daily-bonus popup and grants the day's reward. The popup shows a character with a
 * speech bubble, today's gift drawn large with its amount, and a seven-day grid of reward tiles
 * checked up to today. The constructor order matters: addWindowBackGround sets todayIndex from the
 * user's retention day count, and both the layout code and updateUserDailyBonus then read the
 * reward at todayIndex - 1. Granting records the show and play times, sends a DAILY_BONUS_UPDATE
 * action carrying a resource-difference map, and applies the same map to the local resource
 * counts.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.common.particleEmitter;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class BonusPopUp extends PopUp implements IClickListener {
    Image windowBg;
    /**
     * 1-based day whose reward is shown and granted. It stays 0 until addWindowBackGround runs,
     * and at 0 every rewards.get(todayIndex - 1) would ask for index -1, so nothing may read it
     * before then.
     */
    int todayIndex = 0;

    public BonusPopUp() {
        super(UiAsset.BACKGROUND_FULLSCREEN, WidgetId.BONUS_POPUP);
        initializeBackground();
        initializeContents();
        // Runs last, after todayIndex is set, so the reward granted is the same one drawn in the
        // layout.
        updateUserDailyBonus();
    }

    private void updateUserDailyBonus() {
        User.userDailyBonus.setLastBonusShowedTime(Utility.getCurrentEpochTimeOnServer());
        User.userDailyBonus.setLastAppPlayedTime(Utility.getCurrentEpochTimeOnServer());
        // Adds today's reward to the difference map, keyed by the resource found by its lowercased
        // id. Example: todayIndex 3 reads rewards.get(2) and maps its resource to its quantity. If
        // the map already holds that resource, put replaces the earlier amount rather than adding
        // to it.
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        resourcesDifference.put(DbResource.findByID(User.userDailyBonus.rewards.get(todayIndex - 1).getReward().id.toLowerCase()), User.userDailyBonus.rewards.get(todayIndex - 1).quantity);
        // The same map goes to the server and is then applied locally, so both sides change by the
        // same amounts.
        ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, User.userDailyBonus, resourcesDifference, true);
        User.updateResourceCount(resourcesDifference);
    }

    private void initializeBackground() {
        addWindowBackGround();
        initTitleAndCloseButton(UiText.DAILY_BONUS.getText());
    }

    private void addWindowBackGround() {
        // A count of 0 or below falls back to day 1. For example, a count of 4 gives todayIndex 4
        // and a count of 0 gives 1. No upper bound is applied, so the rewards list must hold at
        // least todayIndex entries.
        todayIndex = User.userDailyBonus.retentionDayCount() > 0 ? User.userDailyBonus.retentionDayCount() : 1;
        Image placeHolder = new TextureAssetImage(UiAsset.BONUS_POPUP_CHARACTER);
        placeHolder.setX(2);
        // Pins the character near the top-left: 2 px from the left edge, with its top 8 px below
        // the popup's top.
        placeHolder.setY(getHeight() - placeHolder.getHeight() - 8);
        addActor(placeHolder);
        addRotatingImage(this, 1, getWidth() / 2, placeHolder.getY() + placeHolder.getHeight() - 30);
        Container speechBubble = new Container(UiAsset.BONUS_POPUP_SPEECH_BUBBLE);
        speechBubble.setWidth(UiAsset.BONUS_POPUP_SPEECH_BUBBLE.getWidth());
        speechBubble.setHeight(UiAsset.BONUS_POPUP_SPEECH_BUBBLE.getHeight());
        Label speechLabel = new CustomLabel(UiText.BONUS_SPEECH.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.BONUS_POPUP_DESCRIPTION));
        speechLabel.setAlignment(Align.center, Align.center);
        speechBubble.add(speechLabel).minWidth(UiAsset.BONUS_POPUP_SPEECH_BUBBLE.getWidth()).padTop(3);
        // Places the bubble at five sixths of the character's width plus 8 px. For a character 120
        // wide at x 2, that is 2 + 100 + 8 = 110.
        speechBubble.setX((placeHolder.getX() + placeHolder.getWidth() * 5 / 6) + 8);
        speechBubble.setY(placeHolder.getY() + (placeHolder.getHeight() / 10) - 5);
        addRotatingImage(this, 0.5F, speechBubble.getX() + speechBubble.getWidth() + 75, (placeHolder.getY() + placeHolder.getHeight()) - 50);
        windowBg = new TextureAssetImage(UiAsset.SHOP_SCROLL_WINDOW);
        // Centers the backdrop horizontally, nudged 4 px right, and sets it 18 px above the
        // bottom.
        windowBg.setX(((this.getWidth() - windowBg.getWidth()) / 2) + 4);
        windowBg.setY(18);
        addActor(windowBg);
        // Children draw in the order they are added, so the emitter and then the speech bubble
        // render above the window backdrop.
        particleEmitter emitter = new particleEmitter(0, 200, 50, 0, 3);
        addActor(emitter);
        addActor(speechBubble);
    }

    private void initializeContents() {
        addTextImage(
                UiAsset.BONUS_VALUE_BG,
                User.userDailyBonus.rewards.get(todayIndex - 1).quantity + " " + User.userDailyBonus.rewards.get(todayIndex - 1).getReward().id,
                skin.get(LabelStyleName.BOLD_18_WHITE.getName(), Label.LabelStyle.class)
        ).right().expand().padRight(70).padBottom(-15);
        // Builds today's gift path; day 3, for example, resolves to the bonus folder plus
        // /dailybonus_day3.png. The second + is a unary plus on the int.
        String imagePath = Config.ASSET_FOLDER_BONUS + "/dailybonus_day" + +todayIndex + ".png";
        // Each gift texture is taken as the 128 by 128 region at the origin of its file.
        Image todayGift = new TextureAssetImage(GameAssetManager.TextureAsset.get(imagePath, 0, 0, 128, 128, false));
        todayGift.setScale(1.2F);
        todayGift.setX(610);
        todayGift.setY(316);
        addActor(todayGift);
        Container gifts = new Container();
        // Builds seven tiles from rewards.get(0) through rewards.get(6), so the rewards list needs
        // at least seven entries. A tile is checked when its day is at or before todayIndex.
        for ( int i = 1; i <= 7; i++ ) {
            imagePath = Config.ASSET_FOLDER_BONUS + "/dailybonus_day" + i + ".png";
            BonusElement elem;
            if ( i != 7 ) {
                elem = new BonusElement(i,
                        UiAsset.BONUS_PRIZE_BG,
                        new TextureAssetImage(GameAssetManager.TextureAsset.get(imagePath, 0, 0, 128, 128, false)),
                        User.userDailyBonus.rewards.get(i - 1).quantity + " " + User.userDailyBonus.rewards.get(i - 1).getReward().id,
                        i <= todayIndex
                );
            } else {
                // Day 7 uses the larger prize background and gets its own offsets in BonusElement.
                elem = new BonusElement(i,
                        UiAsset.BONUS_DAY10_PRIZE_BG,
                        new TextureAssetImage(GameAssetManager.TextureAsset.get(imagePath, 0, 0, 128, 128, false)),
                        User.userDailyBonus.rewards.get(i - 1).quantity + " " + User.userDailyBonus.rewards.get(i - 1).getReward().id,
                        i <= todayIndex
                );
            }
            Cell<BonusElement> elemCell = gifts.add(elem);
            // Days 6 and 7 form the second row; both take the first branch, getting a 23 px right
            // gap and being pulled up 10 px.
            if ( i > 5 ) {
                if ( i != 9 ) elemCell.padRight(23).padTop(-10);
                else elemCell.padTop(-10);
            } else {
                // On the first row, day 4 gets an 8 px gap instead of 23.
                if ( i != 4 ) elemCell.padRight(23);
                else elemCell.padRight(8);
            }
            // Breaking after day 5 puts five tiles on the first row and two on the second.
            if ( i == 5 ) {
                gifts.row();
            }
        }
        // Right-aligns the grid with a preferred size of 760 by 335.
        Cell<Container> giftsCell = this.add(gifts).right().padBottom(10).padRight(-4);
        giftsCell.prefHeight(335);
        giftsCell.prefWidth(760);
    }

    /**
     * Handles only the close button, which stashes the popup; other ids are ignored.
     */
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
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

    @Override
    public void stash() {
        super.stash();
    }

    /**
     * Lists the fixed textures this popup draws so they can be registered as required.
     */
    protected void pushRequiredTextureAssets() {
        setRequiredAsset(
                UiAsset.BONUS_POPUP_SPEECH_BUBBLE.getAsset(),
                UiAsset.BONUS_CHECK_MARK.getAsset(),
                UiAsset.BONUS_PRIZE_BG.getAsset(),
                UiAsset.BONUS_DAY10_PRIZE_BG.getAsset(),
                UiAsset.BONUS_POPUP_CHARACTER.getAsset()
        );
    }

    /**
     * One day tile: a day label over a prize box that holds the gift image, the reward text at the
     * bottom and, when checked, a check mark.
     */
    private class BonusElement extends VerticalContainer {
        public BonusElement(int day, UiAsset bg, TextureAssetImage giftImage, String text, boolean checked) {
            Cell<Label> dayLabel;
            // Compares against retentionDayCount itself, not todayIndex. With a count of 0, no
            // tile says Today even though day 1 is checked and granted.
            if ( day != User.userDailyBonus.retentionDayCount() ) {
                dayLabel = addLabel("Day " + day, BonusPopUp.this.skin.get(LabelStyleName.BONUS_ITEM_NAME.getName(), Label.LabelStyle.class));
            } else {
                dayLabel = addLabel("Today", BonusPopUp.this.skin.get(LabelStyleName.BONUS_ITEM_NAME.getName(), Label.LabelStyle.class));
            }
            // Day 7's label is pulled down 15 px toward its taller box.
            if ( day != 7 ) dayLabel.padBottom(0);
            else dayLabel.padBottom(-15);
            Container giftBox = new Container(bg);
            // Gift offsets inside the box are (30, -2) for day 7 and (15, -5) for the other days.
            if ( day == 7 ) {
                giftImage.setX(30);
                giftImage.setY(-2);
            } else {
                giftImage.setX(15);
                giftImage.setY(-5);
            }
            giftBox.addActor(giftImage);
            Label label = new CustomLabel(text, KiwiGame.getSkin().getStyle(LabelStyleName.BONUS_ITEM_VALUE));
            if ( day == 7 ) giftBox.add(label).bottom().expand().padBottom(18);
            else giftBox.add(label).bottom().expand().padBottom(15);
            if ( checked ) {
                Image checkMark = new TextureAssetImage(UiAsset.BONUS_CHECK_MARK);
                if ( day == 7 ) {
                    // Centers the mark on the box; for example, a 100-wide background with a
                    // 40-wide mark gives x 30. Other days shift it 2 px left and 5 px up.
                    checkMark.setX((bg.getWidth() - checkMark.getWidth()) / 2);
                    checkMark.setY((bg.getHeight() - checkMark.getHeight()) / 2);
                } else {
                    checkMark.setX(((bg.getWidth() - checkMark.getWidth()) / 2) - 2);
                    checkMark.setY(((bg.getHeight() - checkMark.getHeight()) / 2) + 5);
                }
                giftBox.addActor(checkMark);
            }
            this.add(giftBox);
        }
    }
}
