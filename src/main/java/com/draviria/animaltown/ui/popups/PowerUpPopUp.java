/*
 * Shows the player's combat power-ups as a grid of icon buttons, each with a count label, and lets
 * the player pick one to place in the attack. The constructor receives a map from power-up asset
 * to the user's owned copies and builds the title row and grid into one vertical container.
 * Picking an icon pops one copy from its array, places it as a hidden selected actor, deactivates
 * this popup and records the asset id in usedAssets. Picking again before that actor is used
 * returns the pending copy to the map. updatePowerups refreshes the counts and greys out spent
 * entries.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PowerUpPopUp extends PopUp implements IClickListener {

    /**
     * Root column: the title row from initTitleAndCloseButton comes first, then the grid from
     * initialize.
     */
    private VerticalContainer powerUp;
    /**
     * The map passed in is stored by reference; click pops copies from and pushes copies back into
     * these arrays, so the caller's map changes too.
     */
    private Map<Asset, Array<UserAsset>> powerupUserAssets;
    /**
     * Ids of power-ups picked during this attack; an id listed here blocks another pick of that
     * power-up.
     */
    private List<String> usedAssets = new ArrayList<String>();
    /**
     * Actor placed by the latest pick; while its isUsed is false, a new pick takes it back.
     */
    private PowerupCombatActor lastSelectedActor;
    /**
     * Latest "only once" message popup, kept so getMessagePopUp can return it.
     */
    private GenericCharacterMessagePopup messagePopUp;
    
    public static UiAsset getCloseButtonBgAsset() {
    	return UiAsset.get("ui/powerup/bgpowerupsclosebase.png",0, 0, 127, 129, false);
    }
    
    private static UiAsset getBgPowerUpAsset(){
    	return UiAsset.get("ui/powerup/iconpowerups.png", 0, 0, 126, 126, false);
    }

    public PowerUpPopUp(final Map<Asset, Array<UserAsset>> powerupUserAssets) {
        super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT, WidgetId.COMBAT_POWERUP_POPUP);
        this.powerupUserAssets = powerupUserAssets;
        // Must exist before initTitleAndCloseButton runs, because that method adds the title row
        // to it.
        powerUp = new VerticalContainer();
        
        initTitleAndCloseButton("POWERUPS");
        initialize();
        add(powerUp).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT).expand().fill();
    }

    @Override
    protected Cell<Container> initTitleAndCloseButton(String labelText) {
		Container titleAndCloseButtonContainer = new Container();
		titleAndCloseButtonContainer.addLabel(labelText, titleLabelStyle).expand().top()
			.padLeft(getCloseButtonBgAsset().getWidth()).padTop(UIProperties.THIRTY.getValue());
		Container closeButtonContainer = new Container(getCloseButtonBgAsset());
		closeButtonContainer.setListener(this);
		
		closeButtonContainer.addTextButton(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_D, WidgetId.CLOSE_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().top().right().padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.TWO.getValue());
		titleAndCloseButtonContainer.add(closeButtonContainer).top().right();
		return powerUp.add(titleAndCloseButtonContainer).expandX().fillX();
    }

    private void initialize() {
        Container powerUpsContainer = new Container();
        int i = 0;
        for (Asset asset : powerupUserAssets.keySet()) {
            Array<UserAsset> userAssets = powerupUserAssets.get(asset);
            // Power-ups with a null or empty array get no icon and do not advance i.
            if (userAssets != null && userAssets.size > 0) {
                // Starts a new row before every fourth shown icon, including the first; six shown
                // power-ups give a row of four and a row of two.
                if (i % 4 == 0) {
                    powerUpsContainer.row();
                }
                powerUpsContainer.add(getPowerUpContainer(asset));
                i++;
            }
        }
        // An i still at 0 means no icon was shown, so a placeholder label fills the grid instead.
        if (i == 0) {
            Label noPowerUpLabel = new CustomLabel("No Power Ups in Inventory",KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_52));
            noPowerUpLabel.getStyle().fontColor = Color.WHITE;
            powerUpsContainer.add(noPowerUpLabel).expand();
        }
        // Negative top padding pulls the grid up toward the title row.
        powerUp.add(powerUpsContainer).expand().fill().top().padTop(-UIProperties.THIRTY_FOUR.getValue());
    }

    public void updatePowerups() {
        for (Asset asset : powerupUserAssets.keySet()) {
            Array<UserAsset> powerupAssets = powerupUserAssets.get(asset);
            int powerupCount = 0;
            if (powerupAssets != null)
                powerupCount = powerupAssets.size - (usedAssets.contains(asset) ? -1 : 0);
            // Icons are found by the same suffixed id they were created with in
            // getPowerUpContainer; a power-up without an icon yields null and its icon is left
            // untouched.
            Actor actor = findActor(WidgetId.COMBAT_POWERUP_SELECT_BUTTON.setSuffix(asset.id).getName());
            if (actor != null && actor instanceof Group) {
                for (Actor child : ((Group) actor).getChildren()) {
                    if (child instanceof Label) {
                        ((Label) child).setText(powerupCount + "");
                    }
                }
            }
            // Darkens a used power-up unless it is the current pick still waiting to be used. That
            // is the case when there is no last pick, the last pick was used, or the last pick
            // belongs to another asset.
            if (usedAssets.contains(asset.id)
                    && (lastSelectedActor == null || lastSelectedActor.isUsed || !lastSelectedActor.userAsset.getAsset().id.equals(asset.id))
                    && actor != null) {
            	actor.setColor(Color.DARK_GRAY);
            	for(Actor child : ((Group) actor).getChildren()){
            		child.setColor(Color.DARK_GRAY);
            	}
            }
        }
    }

    private Container getPowerUpContainer(final Asset asset) {
        // The widget id carries the asset id as its suffix; click reads that suffix back to know
        // which power-up was picked.
        IconContainer powerUpIconContainer = new IconContainer(getBgPowerUpAsset(), WidgetId.COMBAT_POWERUP_SELECT_BUTTON.setSuffix(asset.id));
        powerUpIconContainer.addListener(getListener());
        TextureAssetImage icon = UnitTrainingInfo.getUnitTextureIcon(asset.id, Asset.getAssetCurrentLevel(asset));
        // Icon stored so IconContainer.setColor can tint it together with the container.
        powerUpIconContainer.setIconImage(icon);
        powerUpIconContainer.addImage(icon).size(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue(), UIProperties.NINETY.getValue());
        
        // Count label starts at "0" until updatePowerups sets it. It sits at three quarters of the
        // container height and 20 units from the left.
        CustomLabel label = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        label.setY(powerUpIconContainer.getHeight() * .75f);
        label.setX(20f);
        powerUpIconContainer.addActor(label);
        return powerUpIconContainer;
    }

    /**
     * Only the airstrike and nuclearbomb suffixes have a pre-use sound; any other suffix plays
     * nothing.
     */
    public void playPowerupButtonSound(WidgetId widgetId) {
        if (widgetId.getSuffix().equals("airstrike")) {
            SoundList.EventSoundList.PREAIRSTRIKE.play();
        } else if (widgetId.getSuffix().equals("nuclearbomb")) {
            SoundList.EventSoundList.PRENUKE.play();
        }
    }

    @Override
    public void click(WidgetId widgetId) {

        // Select buttons of all power-ups share this base id and differ only in suffix.
        if (widgetId == WidgetId.COMBAT_POWERUP_SELECT_BUTTON) {
            // A pending pick that was never used is undone first: its id leaves usedAssets, its
            // user asset goes back into the map array and its actor leaves the stage, so switching
            // picks consumes nothing.
            if (lastSelectedActor != null && !lastSelectedActor.isUsed) {
                Asset asset = lastSelectedActor.userAsset.getAsset();
                usedAssets.remove(asset.id);
                powerupUserAssets.get(asset).add(lastSelectedActor.userAsset); // add last selected one again.
                KiwiGame.gameStage.removeActor(lastSelectedActor);
            }
            String assetId = widgetId.getSuffix();
            // A power-up already used this attack shows the message and stops here, leaving this
            // popup active.
            if (usedAssets.contains(assetId)) {
            	messagePopUp = new GenericCharacterMessagePopup("Cannot use "+assetId,
      					"You can use a \n powerup only once\n in an attack!!", WidgetId.POWERUP_USED_ONLY_ONCE_BUTTON);
                PopupGroup.addPopUp(messagePopUp);
                return;
            }

            playPowerupButtonSound(widgetId);
            Asset selectedAsset = AssetHelper.getAsset(assetId);
            // A known asset with copies left is consumed; otherwise control falls through to
            // super.click.
            if ((selectedAsset != null) && powerupUserAssets.get(selectedAsset).size > 0) {
                // pop takes the last copy from the array, so that power-up's array holds one copy
                // fewer.
                UserAsset uAsset = powerupUserAssets.get(selectedAsset).pop();
                PowerupCombatActor pActor = (PowerupCombatActor) uAsset.place();
                // The placed actor starts hidden and selected, and the popup is deactivated. The
                // id is recorded and the actor kept so a later pick can undo it.
                pActor.setVisible(false);
                pActor.select();
                deactivate();
                usedAssets.add(assetId);
                lastSelectedActor = pActor;
                return;
            }
        } 
        // The close button and any other widget go to the base handler.
        super.click(widgetId);
    }

    @Override
    protected void pushRequiredTextureAssets() {
    	
    }
    
    public GenericCharacterMessagePopup getMessagePopUp(){
    	return messagePopUp;
    }
    
    /**
     * Icon button whose setColor also tints its icon image; setIconImage must run before any
     * setColor call, because iconImage is null until then.
     */
    private static class IconContainer extends VerticalContainer {

        private TextureAssetImage iconImage;

        public IconContainer(UiAsset bgPowerUpAsset, WidgetId suffix) {
            super(bgPowerUpAsset, suffix);
        }

        public void setIconImage(TextureAssetImage image) {
            this.iconImage = image;
        }

        @Override
        public void setColor(Color color) {
            super.setColor(color);
            iconImage.setColor(color);
        }

    }

}
