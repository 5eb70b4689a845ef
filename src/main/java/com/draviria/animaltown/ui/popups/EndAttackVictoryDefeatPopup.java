/*
 * Shows the outcome of an attack: a title, the percent of the base destroyed, looted medals, steel
 * and fuel, and a scrolling row of lost units. It ends with a return button and, in some cases, a
 * next-enemy button. A defeat swaps in the losing background, red and brown text, a red results
 * divider, a loss medal icon and the defeat sound. The constructor stores its flags before
 * initializeLayout, which reads them. Close and return stash the popup and switch back to the
 * player's base. Next enemy records the current enemy and moves to a random one, or shows a
 * message popup when no further attack is possible.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.text.NumberFormat;
import java.util.Map;

public class EndAttackVictoryDefeatPopup extends PopUp implements IClickListener {
	private boolean isDefeat = false;
	private String title = "";
	/**
	 * Only one of three conditions checked before the next-enemy button is added.
	 */
	private boolean showNextEnemyButton=true;
	
	public EndAttackVictoryDefeatPopup(String title,boolean isDefeat,boolean showNextEnemyButton) {
		// The win background is the starting point; initializeLayout replaces it on defeat.
		super(getWinBgAsset(), WidgetId.END_ATTACK_POPUP);
		// These must be set before initializeLayout, which reads all three.
		this.title = title;
		this.isDefeat = isDefeat;
		this.showNextEnemyButton=showNextEnemyButton;
		setListener(this);

		initTitleAndCloseButton(UiText.BATTLE_RESULTS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.FOURTEEN.getValue());
 		initializeLayout();
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
		
	}
	
	public static UiAsset getWinBgAsset(){
		return UiAsset.get("ui/winloose/bgwinscreen.png", 0, 0, 800, 480, false);
	}
	
	private static UiAsset getLooseBgAsset(){
		return UiAsset.get("ui/winloose/bglosescreen.png", 0, 0, 800, 480, false);
	}
	
	public static UiAsset getBlueDividerAsset(){
		return UiAsset.get("ui/winloose/bgbluedivider.png", 0, 0, 656, 4, false);
	}
	
	public static UiAsset getRedDividerAsset(){
		return UiAsset.get("ui/winloose/bgreddivider.png", 0, 0, 656, 4, false);
	}
	
	public static UiAsset getFuelIconAsset(){
		return UiAsset.get("ui/winloose/iconfuelw.png", 0, 0, 26, 32, false);
	}
	
	public static UiAsset getSteelIconAsset(){
		return UiAsset.get("ui/winloose/iconsteelw.png", 0, 0, 30, 32, false);
	}
	
	public static UiAsset getMedalWonIconAsset(){
		return UiAsset.get("ui/winloose/iconmedalw.png", 0, 0, 35, 39, false);
	}
	
	public static UiAsset getMedalLooseIconAsset(){
		return UiAsset.get("ui/winloose/iconmedall.png", 0, 0, 35, 39, false);
	}
	
	private static UiAsset getBtnUnitLost(){
		return UiAsset.get("ui/winloose/btnunitlost.png", 0, 0, 66, 66, false);
	}
	
	private static UiAsset getSkullIconAsset(){
		return UiAsset.get("ui/winloose/iconskull.png", 0, 0, 12, 12, false);
	}
	
	/**
	 * Builds one lost-unit tile: the icon scaled to 85% and "-count" formatted with the default
	 * locale's grouping, e.g. 1200 becomes "-1,200" in an English locale.
	 */
	private Container getUnitLostContainer(TextureAssetImage asset, int count) {
		VerticalContainer unitLostDetails = new VerticalContainer(getBtnUnitLost());
		unitLostDetails.addImage(asset, 0.85f, 0.85f).expand().center().top().padTop(UIProperties.TWO.getValue());
		unitLostDetails.addLabel("-" + NumberFormat.getInstance().format(count), skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).expand().top().padTop(-UIProperties.TEN.getValue()).padRight(UIProperties.EIGHT.getValue());
		return unitLostDetails;
	}

	private void initializeLayout() {
		Map<DbResource.Resource, Integer> lootedResources = User.getLootedResources();
		// Resources missing from the map count as 0, here and for steel and fuel.
		Integer medalsLooted = lootedResources.get(DbResource.Resource.MEDAL);
		if (medalsLooted == null) medalsLooted = 0;
		
		if (this.isDefeat)
			this.setBackground(EndAttackVictoryDefeatPopup.getLooseBgAsset());
		
		Integer steelLooted = lootedResources.get(DbResource.Resource.STEEL);
		if (steelLooted == null) steelLooted = 0;
		
		Integer fuelLooted = lootedResources.get(DbResource.Resource.FUEL);
		if (fuelLooted == null) fuelLooted = 0;
		
		// Initial health fraction minus the current fraction, times 100, rounded up so any partial
		// percent counts. For example, ratios of 1.0 and 0.25 give 75.
		int percentBaseDamage = (int) Math.ceil((User.getInitialPercentageHealth() - (UserAsset.getCurrentBaseHealth() / UserAsset.getTotalBaseHealth())) * 100);
		
		VerticalContainer detailContainer = new VerticalContainer();
		
		TextButton.TextButtonStyle returnButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
		
		// Built as a copy of the skin's style, so setting its fontColor leaves the shared skin
		// style unchanged.
		Label.LabelStyle victoryTextStyle = new Label.LabelStyle(skin.get(LabelStyleName.HYBREA_52.getName(), Label.LabelStyle.class));
		victoryTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
		Label.LabelStyle baseDestroyTextStyle = skin.getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);
		Label.LabelStyle resultLabelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMBLUE);
		Label.LabelStyle unitLostLabelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMRED);
		Label.LabelStyle medalTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMBLUE);
		Label.LabelStyle fuelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.OILORANGE);
		Label.LabelStyle steelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.WHITE);
		
		// A defeat recolors the title, damage line, results label and medal text.
		if (this.isDefeat) {
			victoryTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
			baseDestroyTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBROWN);
			resultLabelTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
			medalTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
		}
		
		//Won, Base destroyed
		detailContainer.addLabel(title, victoryTextStyle).top()
		.padTop(UIProperties.FIFTEEN.getValue());
		
		detailContainer.addLabel(percentBaseDamage + UiText.PERCENT_BASE_DESTRUCTION.getText(), baseDestroyTextStyle).top()
			.padTop(-UIProperties.EIGHT.getValue());
		
		//Divider with RESULTS text
		Container blueDividerContainer = new Container();
		
		if (this.isDefeat)
			blueDividerContainer.addImage(EndAttackVictoryDefeatPopup.getRedDividerAsset());
		else 
			blueDividerContainer.addImage(EndAttackVictoryDefeatPopup.getBlueDividerAsset());
		
		Container resultTextContainer = new Container();
		resultTextContainer.addLabel(UiText.RESULTS.getText(), 
				resultLabelTextStyle)
				.top().padBottom(UIProperties.FIVE.getValue());
		// stack overlays the RESULTS label on the divider image.
		detailContainer.stack(blueDividerContainer, resultTextContainer);
		
		
		//Medal Lost/ Won
		if(!User.isEnemyFactionUser()){
			Container medalDetailContaner = new Container();
			if (this.isDefeat)
				medalDetailContaner.addImage(EndAttackVictoryDefeatPopup.getMedalLooseIconAsset()).expand().left().padLeft(-UIProperties.FOUR.getValue());
			else
				medalDetailContaner.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).expand().left().padLeft(-UIProperties.FOUR.getValue());
			// Zero and positive values get a "+"; negative values keep the formatter's minus, so
			// -12 shows "-12" and 0 shows "+0".
			medalDetailContaner.addLabel(((medalsLooted>=0?"+":"") + NumberFormat.getInstance().format(medalsLooted)), medalTextStyle);
			
			detailContainer.add(medalDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.FIVE.getValue());
		}
		
		//Steel
		Container steelDetailContaner = new Container();
		steelDetailContaner.addImage(EndAttackVictoryDefeatPopup.getSteelIconAsset()).expand().left();
		steelDetailContaner.addLabel("+" + NumberFormat.getInstance().format(steelLooted), steelTextStyle);
		detailContainer.add(steelDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.ONE.getValue());
		
		//Fuel
		Container fuelDetailContaner = new Container();
		fuelDetailContaner.addImage(EndAttackVictoryDefeatPopup.getFuelIconAsset()).expand().left();
		fuelDetailContaner.addLabel("+" + NumberFormat.getInstance().format(fuelLooted), fuelTextStyle);
		detailContainer.add(fuelDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(UIProperties.TWO.getValue());
		
		
		//Red divider with UNITS LOST text
		Container redDividerContainer = new Container();
		redDividerContainer.addImage(EndAttackVictoryDefeatPopup.getRedDividerAsset());
		
		Container unitLostTextContainer = new Container();
		unitLostTextContainer.addImage(EndAttackVictoryDefeatPopup.getSkullIconAsset()).padTop(UIProperties.TWO.getValue()).padBottom(UIProperties.FIVE.getValue());
		unitLostTextContainer.addLabel(UiText.UNITS_LOST.getText(), unitLostLabelTextStyle).padLeft(UIProperties.SIX.getValue()).padBottom(UIProperties.FIVE.getValue());
		detailContainer.stack(redDividerContainer, unitLostTextContainer).top()
			.padTop(UIProperties.SIX.getValue());
		
		
		Container unitLostDetailContainer = new Container();
		//UnitLost 
		ScrollPane unitLostPane = new ScrollPane(unitLostDetailContainer);
		// Powerups are skipped. The text before the first colon of each entry is parsed as the
		// count, so "3:x" gives 3. An entry with no colon makes substring throw
		// StringIndexOutOfBoundsException.
		for (Asset asset : User.userUnitsLostMap.keySet()) {
			if(!asset.isPowerup()){
				String unitDetails  = User.userUnitsLostMap.get(asset);
				int value = Integer.parseInt(unitDetails.substring(0, unitDetails.indexOf(":")));
				unitLostDetailContainer.add(getUnitLostContainer(ResearchBuildingPopUp.getTextureUnitIcon(asset.id,1), value));
			}
		}
		// The pane is exactly one tile high, so lost units show as a single row.
		detailContainer.add(unitLostPane).width(UIProperties.SIX_HUNDRED_AND_EIGHTY_THREE.getValue()).height(EndAttackVictoryDefeatPopup.getBtnUnitLost().getHeight()).top().padTop(-UIProperties.FOUR.getValue());
		
		detailContainer.setListener(this);
		
		Container buttonContainer = new Container(this);
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.END_ATTACK_RETURN, UiText.RETURN.getText(),
				returnButtonStyle);
		// Next enemy needs matchmaking mode, the constructor flag and current health above 0, all
		// three together.
		if(Config.currentSwitchMode == Config.SwitchMode.ENEMY_MATCHMAKING && showNextEnemyButton && KiwiGame.uiStage.getCombatSelectionMenu().getCurrentUserHealth()>0f)
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, UiText.NEXT_ENEMY.getText(), returnButtonStyle).padLeft(UIProperties.SIX.getValue());
		
		// Extra top padding fills the space of the missing medal row.
		if(!User.isEnemyFactionUser())
			detailContainer.add(buttonContainer).expand().padTop(-UIProperties.TWO.getValue());
		else
			detailContainer.add(buttonContainer).expand().padTop(UIProperties.THIRTY_FOUR.getValue());
		add(detailContainer).expand().fill().padBottom(UIProperties.TWO.getValue());
	}

	@Override
	protected void playSound() {	
			// Background sound is paused before the victory or defeat sound plays.
			SharedConfig.soundManager.pauseBackgroundSound();
			if (isDefeat) {
				SoundList.EventSoundList.DEFEAT.play();
			} else {
				SoundList.EventSoundList.VICTORY.play();
             }
	}

	@Override
	public int getPriority() {
		return PopUpMetaData.END_ATTACK_POPUP.getPriority();
	}

	@Override
	public boolean canOverride() {
		return PopUpMetaData.END_ATTACK_POPUP.getCanOverride();
	}
	
	@Override
	public void click(WidgetId widgetId) {
		// The superclass sees the click first, before the handling below.
		super.click(widgetId);
		switch(widgetId) {
		case CLOSE_BUTTON:
			// In TEST_MODE_ATTACK, close leaves the popup open and only the superclass handling
			// applies.
			if (!Config.TEST_MODE_ATTACK) {
				this.stash();
				User.switchToCurrentBase();
			}
			break;
		case END_ATTACK_RETURN:
			this.stash();
			User.switchToCurrentBase();
			break;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
			if (User.isNextAttacKPossible()) {
				// The current enemy's id and shard are saved before navigation replaces them.
				User.setPrevEnemyUserId(User.getEnemyUserId());
				User.setPrevEnemyUserShard(User.getUserEnemy().getShard());		
				User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING);
				this.stash();
			} else {
				// The results popup stays open and a message popup is added on top.
				PopupGroup.addPopUp(new GenericCharacterMessagePopup("All Units Destroyed", "You do not have\nany units\nfor next attack.", WidgetId.NO_UNITS_FOR_NEXT_ATTACK_BUTTON));
			}
			break;
		default:
			break;
		}
		
	}

}
