/*
 * Builds one row of the attack log: a background chosen by victory or defeat, the enemy's alliance
 * flag, name and level, a side-scrolling strip of killed units, medal, fuel and steel results, and
 * a retaliate button with the time since the battle. The constructor first fills the resource map
 * from the log and uses it to pick the background. It then calls initializeAttackLogView, which
 * lays out three columns in order inside that background. Clicking the retaliate button reaches
 * click, which reads the enemy id back from the button's widget id, navigates to that enemy base
 * and stashes the owning popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config.SwitchMode;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserAttackedLogs.LootedResource;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A container that lays out one attack log entry and acts as its own click listener for the
 * retaliate button; the quest-task and focus callbacks are empty.
 */
public class AttackLogDetailUI extends Container implements IClickListener, IQuestTaskUI{
    
    /**
     * To yield the various container values for detail of attack logs
     */
    private enum ContainerProperties {
        /**
         * Pixel sizes and paddings used by the layout. Each constant is a single shared instance,
         * so a value changed through setValue applies to every row built afterwards.
         */
        ALLIANCE_IMAGE_CONTAINER_WIDTH (50),
        ALLIANCE_IMAGE_CONTAINER_LEFT_PAD (40),
        ENEMY_LABEL_CONTAINER_WIDTH (385),
        KILLED_UNIT_LABEL_TOP_PAD (28),
        KILLED_UNIT_LABEL_LEFT_PAD (19),
        ENEMY_INFO_CONTAINER_HEIGHT (30),
        ENEMY_INFO_CONTAINER_RIGHT_PAD (15),
        ENEMY_UNIT_SCROLLER_HEIGHT (70),
        ENEMY_UNIT_SCROLLER_WIDTH (415),
        ENEMY_DETAIL_CONTAINER_WIDTH (425),
        ENEMY_DETAIL_CONTAINER_LEFT_PAD (10),
        RESOURCE_ICON_IMAGE_WIDTH (20),
        RESOURCE_ICON_IMAGE_HEIGHT (20),
        RESOURCE_RESULT_CONTAINER_WIDTH (70),
        STEEL_DETAIL_CONTAINER_BOTTOM_PAD (5),
        LOOTED_RESOURCE_CONTAINER_WIDTH (100),
        LOOTED_RESOURCE_CONTAINER_HEIGHT (95),
        RETALIATE_BUTTON_WIDTH (155),
        RETALIATE_BUTTON_TOP_PAD (23),
        ATTACK_DETAIL_CONTAINER_WIDTH (175),
        ATTACK_DETAIL_CONTAINER_RIGHT_PAD (6);
        
        private int value;

        private ContainerProperties(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }        
    };

    /**
     * The popup holding this row; click stashes it after starting navigation, so it must be
     * non-null before the retaliate button is pressed.
     */
    private PopUp parent = null;

    /**
     * Background container for the whole row; it is created in the constructor before
     * initializeAttackLogView adds the three columns to it.
     */
    Container attackLogContainer;
    /**
     * Resource id to quantity for this battle, either what the user looted or what the user lost.
     * If the log lists an id twice, the later entry overwrites the earlier one.
     */
    public Map<String, Integer> lootedResources = new HashMap<String, Integer>();
    
    public AttackLogDetailUI(WidgetId widget, UserAttackedLogs userResultLog, PopUp parent) {        
        // An attacker's row shows looted resources, while a defender's row swaps in the lost
        // resources.
        LootedResource[] lootedResourceArray = userResultLog.getLootedResources();

        if(!userResultLog.isUserAttacker) {
            lootedResourceArray = userResultLog.getLostResources();
        }
        
        for(LootedResource lootedRes : lootedResourceArray) {
            lootedResources.put(lootedRes.getId(), lootedRes.getQuantity());
        }
        // A missing medal entry is stored as 0 so the comparison below never unboxes a null
        // Integer, which would throw NullPointerException.
        if(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) == null) {
            lootedResources.put(DbResource.Resource.MEDAL.getAbsoluteName(), 0);
        }
        
        // More than zero medals counts as a victory. For example, 12 gives the victory background,
        // while 0 or -5 gives the defeat one; the same rule later drives the texts, icons and
        // colours.
        if(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0) {
            attackLogContainer = new Container(getVictoryBgAsset());
        } else {
            attackLogContainer = new Container(getDefeatBgAsset());
        }

        // The parent and listener are set before the view is built, and the filled background is
        // added to this container last.
        this.parent = parent;
        this.setListener(this);
        initializeAttackLogView(widget, userResultLog);
        add(attackLogContainer);
    }

    private static UiAsset getVictoryBgAsset() {
        return UiAsset.get("ui/attacklog/bgattacklogvictory.png", 0, 0, 735, 115, false);
    }

    private static UiAsset getDefeatBgAsset() {
        return UiAsset.get("ui/attacklog/bgattacklogdefeat.png", 0, 0, 735, 115, false);
    }

    private static UiAsset getAllianceFlagHolder() {
        return UiAsset.get("ui/attacklog/iconleaderboardrow.png", 0, 0, 30, 29, false);
    }

    public static UiAsset getFuelIconAsset() {
        return UiAsset.get("ui/winloose/iconfuelw.png", 0, 0, 26, 32, false);
    }

    public static UiAsset getSteelIconAsset() {
        return UiAsset.get("ui/winloose/iconsteelw.png", 0, 0, 30, 32, false);
    }

    public static UiAsset getMedalWonIconAsset() {
        return UiAsset.get("ui/winloose/iconmedalw.png", 0, 0, 35, 39, false);
    }

    public static UiAsset getMedalLooseIconAsset() {
        return UiAsset.get("ui/winloose/iconmedall.png", 0, 0, 35, 39, false);
    }

    public static UiAsset getIconUnitBg() {
        return UiAsset.get("ui/attacklog/iconunitbg.png", 0, 0, 62, 62, false);
    }
    
    /**
     * Builds three columns left to right: enemy details (450 wide with padding), results (100 by
     * 95), and the result label with the retaliate button and elapsed time (175 wide). It relies
     * on lootedResources already holding the medal entry from the constructor.
     */
    private void initializeAttackLogView(WidgetId widget, UserAttackedLogs attackLogs) {
        // Enemy Base and Alliance Info Container
        VerticalContainer enemyDetail = new VerticalContainer();
        
        Container enemyInfo = new Container();
        Container allianceImage = new Container(); 
    
        // A non-empty flag string is parsed as an integer insignia index and sized 30 by 29, the
        // same size as the placeholder. A non-numeric string would throw NumberFormatException
        // here.
        if(attackLogs.getAllianceFlag() != null && !attackLogs.getAllianceFlag().equals("")) {
            allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(attackLogs.getAllianceFlag()))).size(30.0f, 29.0f);
        }
        else {
            allianceImage.addImage(getAllianceFlagHolder());
        }
        
        VerticalContainer enemyLabelContainer = new VerticalContainer();
        String labelText;
        if(attackLogs.isUserAttacker) {
            // Both sentences read the entry keyed "medal" for the won or lost wording; the
            // surrounding code reads the medal entry through
            // DbResource.Resource.MEDAL.getAbsoluteName().
            labelText = "You attacked " + attackLogs.getEnemyName() + " and you " + (lootedResources.get("medal")  > 0 ? "won!":"lost!");
        } 
        else {
            labelText = attackLogs.getEnemyName() + " attacked and your defences " + (lootedResources.get("medal")  > 0 ? "won!":"lost!");
        }
      
        Label nameLabel = new CustomLabel(labelText, KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
        // The alliance suffix is added only when the name is non-null; for example, level 7 in
        // alliance Foxes reads "Level 7 - Foxes", and without an alliance just "Level 7".
        Label detailLabel = new CustomLabel("Level " + attackLogs.getEnemyLevel() + (attackLogs.getAllianceName() != null ? " - "+ attackLogs.getAllianceName() : ""), KiwiGame.getSkin().getHybrea11LabelStyle(FontColor.WHITE));

        enemyLabelContainer.add(nameLabel).expand().left();
        enemyLabelContainer.add(detailLabel).expand().left();
        
        enemyInfo.add(allianceImage).width(ContainerProperties.ALLIANCE_IMAGE_CONTAINER_WIDTH.getValue()).left().padLeft(ContainerProperties.ALLIANCE_IMAGE_CONTAINER_LEFT_PAD.getValue());
        enemyInfo.add(enemyLabelContainer).width(ContainerProperties.ENEMY_DETAIL_CONTAINER_WIDTH.getValue()).expand().fill();
        
        Container enemyUnitInfo = new Container();
        ScrollPane enemyUnitScrollPane = new ScrollPane(enemyUnitInfo);
        
        // Each killed unit becomes a stack: the 62 by 62 unit background with the unit icon at
        // 0.75 scale, and over it an "x<count>" label pushed down 28 and right 19 so it sits at
        // the icon's lower corner.
        for(Map.Entry<String,Integer> killedUnit : attackLogs.getEnemyUnitsMap().entrySet()) {
            Container killedUnitImage = new Container(getIconUnitBg());          
            Container killedunitCount = new Container();
            killedUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(killedUnit.getKey(), 1), 0.75f, 0.75f);
            Label killedUnitLabel = new CustomLabel("x"+String.valueOf(killedUnit.getValue()),KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
            killedunitCount.add(killedUnitLabel).padTop(ContainerProperties.KILLED_UNIT_LABEL_TOP_PAD.getValue()).padLeft(ContainerProperties.KILLED_UNIT_LABEL_LEFT_PAD.getValue());
            enemyUnitInfo.stack(killedUnitImage,killedunitCount);
        }
        // The scroll pane itself takes no touches, only its children do. Scrolling is allowed
        // horizontally and disabled vertically.
        enemyUnitScrollPane.setTouchable(Touchable.childrenOnly);
        enemyUnitScrollPane.setScrollingDisabled(false, true);

        // An empty expanding cell after the last unit takes up the spare width so the unit icons
        // stay packed on the left.
        enemyUnitInfo.add(new Container()).expand().left();
        enemyDetail.add(enemyInfo).expand().height(ContainerProperties.ENEMY_INFO_CONTAINER_HEIGHT.getValue()).padRight(ContainerProperties.ENEMY_INFO_CONTAINER_RIGHT_PAD.getValue());
        enemyDetail.add(enemyUnitScrollPane).height(ContainerProperties.ENEMY_UNIT_SCROLLER_HEIGHT.getValue()).width(ContainerProperties.ENEMY_UNIT_SCROLLER_WIDTH.getValue()).left();
        // Stop touches on the unit scroller from propagating to the parent
        enemyUnitScrollPane.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The default InputListener.touchDown result is passed back unchanged; stopping
                // the event is the only added behaviour.
                boolean returnValue = super.touchDown(event, x, y, pointer, button);              
                event.stop();
                return returnValue;
            }
        });
       
        attackLogContainer.add(enemyDetail).width(ContainerProperties.ENEMY_DETAIL_CONTAINER_WIDTH.getValue()).expand().left().padLeft(ContainerProperties.ENEMY_DETAIL_CONTAINER_LEFT_PAD.getValue());

        // Looted Resources Info Container
        VerticalContainer lootedResourceDetail = new VerticalContainer();
        
        Label resultLabel = new CustomLabel("Results", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
        
        // The medal default repeats the constructor's step; steel and fuel get 0 when absent so
        // their labels show "0" instead of failing on a null unboxing.
        if(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) == null) {
            lootedResources.put(DbResource.Resource.MEDAL.getAbsoluteName(), 0);
        }
        if(lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName()) == null) {
            lootedResources.put(DbResource.Resource.STEEL.getAbsoluteName(), 0);
        }
        if(lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName()) == null) {
            lootedResources.put(DbResource.Resource.FUEL.getAbsoluteName(), 0);
        }
        
        Container medalDetail = new Container();
        boolean battleWon = false;
        // battleWon is set only here and later picks the label colour and the VICTORY or DEFEAT
        // text.
        if(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0) {
            medalDetail.addImage(getMedalWonIconAsset()).width(ContainerProperties.RESOURCE_ICON_IMAGE_WIDTH.getValue()).height(ContainerProperties.RESOURCE_ICON_IMAGE_HEIGHT.getValue());
            battleWon = true;
        } else {
            medalDetail.addImage(getMedalLooseIconAsset()).width(ContainerProperties.RESOURCE_ICON_IMAGE_WIDTH.getValue()).height(ContainerProperties.RESOURCE_ICON_IMAGE_HEIGHT.getValue());
        }        
        // Only positive amounts get a "+" prefix; NumberFormat uses the default locale, so in
        // English 1500 prints "+1,500", 0 prints "0" and -30 prints "-30".
        Label medalResultLabel = new CustomLabel(((lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0) ? "+" : "") + NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName())), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class));
        if(battleWon) {
            medalResultLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
        } else {
            medalResultLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMRED));
        }
        // Right alignment, so the numbers line up against the right edge of their 70-wide cell.
        medalResultLabel.setAlignment(Align.right);
        medalDetail.add(medalResultLabel).expand().fill().width(ContainerProperties.RESOURCE_RESULT_CONTAINER_WIDTH.getValue());
        
        Container steelDetail = new Container();    
        steelDetail.addImage(getSteelIconAsset()).width(ContainerProperties.RESOURCE_ICON_IMAGE_WIDTH.getValue()).height(ContainerProperties.RESOURCE_ICON_IMAGE_HEIGHT.getValue());
        // Steel gets no colour of its own and keeps the style's font colour, unlike medal (blue or
        // red) and fuel (orange).
        Label steelResultLabel = new CustomLabel(((lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName()) > 0) ? "+" : "") + NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName())), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class));
        steelResultLabel.setAlignment(Align.right);
        steelDetail.add(steelResultLabel).expand().fill().width(ContainerProperties.RESOURCE_RESULT_CONTAINER_WIDTH.getValue());
        
        Container fuelDetail = new Container();
        fuelDetail.addImage(getFuelIconAsset()).width(ContainerProperties.RESOURCE_ICON_IMAGE_WIDTH.getValue()).height(ContainerProperties.RESOURCE_ICON_IMAGE_HEIGHT.getValue()); 
        Label fuelResultLabel = new CustomLabel(((lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName()) > 0) ? "+" : "") + NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName())), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class));
        fuelResultLabel.setColor(KiwiGame.getSkin().getColor(FontColor.OILORANGE));
        fuelResultLabel.setAlignment(Align.right);
        fuelDetail.add(fuelResultLabel).expand().fill().width(ContainerProperties.RESOURCE_RESULT_CONTAINER_WIDTH.getValue());
        
        // Rows are stacked top to bottom as title, medal, fuel, then steel, which is not the order
        // they were built in.
        lootedResourceDetail.add(resultLabel).expand().center();
        lootedResourceDetail.add(medalDetail).expand();
        lootedResourceDetail.add(fuelDetail).expand();
        lootedResourceDetail.add(steelDetail).expand().padBottom(ContainerProperties.STEEL_DETAIL_CONTAINER_BOTTOM_PAD.getValue());

        attackLogContainer.add(lootedResourceDetail).expand().fill().width(ContainerProperties.LOOTED_RESOURCE_CONTAINER_WIDTH.getValue()).height(ContainerProperties.LOOTED_RESOURCE_CONTAINER_HEIGHT.getValue());
        
        // Retaliate Button, Victory and Defeat Label Container
        VerticalContainer attackDetail = new VerticalContainer(this);
        Label victoryDefeatTextLabel;
        if(battleWon) {
            victoryDefeatTextLabel = new CustomLabel("VICTORY!", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
        } else {
            victoryDefeatTextLabel = new CustomLabel("DEFEAT!", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMRED));
        } 
        // The negative top padding pulls the result text upward by UIProperties.SIX.
        attackDetail.add(victoryDefeatTextLabel).padTop(-UIProperties.SIX.getValue());
        // The button's widget id carries the enemy id as its suffix, which click reads back to
        // know whose base to open. The cast assumes addTextButton created a
        // CustomDisablingTextButton.
        CustomDisablingTextButton attackedLogsButton = ((CustomDisablingTextButton) attackDetail.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widget.setSuffix(attackLogs.getEnemyId()), "RETALIATE!",
                KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18))
                .width(ContainerProperties.RETALIATE_BUTTON_WIDTH.getValue()).getWidget());
        attackedLogsButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());

        // The end time is in seconds and is scaled to milliseconds before being subtracted from
        // the server clock. For example, a server time of 5,000,000 ms and an end time of 4,400 s
        // give 600,000 ms, ten minutes.
        String elapsedtime = Utility.getTimeTextFromDuration(Utility.getCurrentEpochTimeMillisOnServer() - attackLogs.getEndTime() * 1000L);
        Label timeLabel = new CustomLabel(elapsedtime + " ago", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
        // A label's colour tints its style's white font colour, so the elapsed time is drawn in
        // black.
        timeLabel.setColor(Color.BLACK);
        attackDetail.add(timeLabel).padTop(-UIProperties.THREE.getValue());
        attackLogContainer.add(attackDetail).expand().fill().width(ContainerProperties.ATTACK_DETAIL_CONTAINER_WIDTH.getValue()).center().padRight(ContainerProperties.ATTACK_DETAIL_CONTAINER_RIGHT_PAD.getValue());
    }

    @Override
    public void click(WidgetId widgetId) {
        switch(widgetId) {
           case ATTACKED_LOGS_BUTTON:
              // Navigation to the enemy base starts before the parent popup is stashed.
              User.navigateToEnemyBase(widgetId.getSuffix(), SwitchMode.ENEMY_KNOWN);
              parent.stash();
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
    public void updateTaskQuantity(int quantity) {
 
    }

}
