/*
 * Builds an information popup for an asset (a trainable unit, a building or a powerup) showing its
 * name, level, and either a stats panel or a filled-in description. Both constructors store the
 * asset, and the second also stores a placed actor, before calling initializeLayout.
 * initializeLayout picks the level, sets the title, and fills one detail container. Powerups get
 * an icon and a description whose [Property] placeholders are replaced by values at that level.
 * Other assets get an icon, shaded and plain stat rows in turn, a "strong vs" box showing the
 * category with the highest bonus damage, and the raw description.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class UnitTrainingInfo extends PopUp implements IClickListener {
	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/training_unitinfo/bg.png", 0, 0, 715, 410, false);
	}

	private static UiAsset getBgSeperatorAsset() {
		return UiAsset.get("ui/training_unitinfo/bgstaticbg.png", 0, 0, 369, 22, false);
	}

	/**
	 * Builds the path from the asset id and level, so id "abc" at level 3 gives
	 * combat/abc/abc-l3.png, cropped to 250 by 189.
	 */
	private static GameAssetManager.TextureAsset getUnitIcon(String assetId, int level) {
		return GameAssetManager.TextureAsset.get("combat/" + assetId + "/" + assetId + "-l" + level + ".png", 0, 0, 250, 189, false);
	}

	private static GameAssetManager.TextureAsset getFallBackUnitIcon(String assetId) {
		return GameAssetManager.TextureAsset.get("combat/" + assetId + "/" + assetId + "-l1.png", 0, 0, 250, 189, false);
	}

	/**
	 * Pairs the level-specific texture with the level-1 texture from getFallBackUnitIcon as the
	 * second argument, so every level shares the same level-1 fallback.
	 */
	public static TextureAssetImage getUnitTextureIcon(String assetId, int level) {
		TextureAssetImage unitIconImage = new TextureAssetImage(getUnitIcon(assetId, level), getFallBackUnitIcon(assetId), false);
		return unitIconImage;
	}
	
	private static UiAsset getIconVerticalSeperatorAsset() {
		return UiAsset.get("ui/training_unitinfo/icoverticalseperator.png", 0, 0, 367, 2, false);
	}
	
	private static UiAsset getStrongWeakBoxAsset() {
		return UiAsset.get("ui/training_unitinfo/bgstrongweak.png", 0, 0, 178, 54, false);
	}
	
	/**
	 * The category becomes the file name, so "icon_factory" loads
	 * ui/training_unitinfo/icon_factory.png; addStrongCategoryForUnit passes one of its four fixed
	 * names.
	 */
	private static UiAsset getIcon(String category) {
		return UiAsset.get("ui/training_unitinfo/"+category+".png", 0, 0, 48, 37, false);
	}
	
	/**
	 * Always set by both constructors; every stat, name and description shown comes from this
	 * asset.
	 */
	private Asset unit;
	/**
	 * Set only by the actor constructor and null otherwise; initializeLayout reads its level only
	 * for assets that are not units.
	 */
	private MyPlaceableActor actor;
	
	public UnitTrainingInfo(Asset unit) {
		super(getBgAsset(), WidgetId.UNIT_TRAINING_INFO_POPUP);
		this.unit = unit;
		initializeLayout();
	}
	
	/**
	 * Takes the asset from the actor's user asset, so the actor must not be null.
	 */
	public UnitTrainingInfo(MyPlaceableActor actor) {
		super(getBgAsset(), WidgetId.UNIT_TRAINING_INFO_POPUP);
		this.unit = actor.userAsset.getAsset();
		this.actor = actor;
		initializeLayout();
	}
	
	/**
	 * A null background gives a plain row; callers pass the separator background on every other
	 * row to shade alternate lines. The left text is blue and pinned left, the right value lighter
	 * blue and pinned right.
	 */
	private Container getStatsRow(UiAsset bgUiAsset, String leftText, String rightText) {
		Container statsRow;
		if (bgUiAsset != null) {
			statsRow = new Container(bgUiAsset);
		} else {
			statsRow = new Container();
		}
		
		Label dpsLabel = new CustomLabel(leftText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
		statsRow.add(dpsLabel).expand().left().padLeft(UIProperties.TEN.getValue()).top();
        
		Label dpsUpgradeText = new CustomLabel(rightText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		statsRow.add(dpsUpgradeText).expand().right().padRight(UIProperties.SIX.getValue());
		
		return statsRow;
	}
	
	/**
	 * Units take their level from ResearchCenter; other assets use the placed actor's level, or
	 * stay at 1 when there is no actor. For example, a building opened without an actor shows
	 * "LEVEL 1".
	 */
	private void initializeLayout() {
		int currentLevel = 1;
		if (unit.isUnit()) {
			currentLevel = ResearchCenter.getCurrentActorLevel(unit);
		} else if (actor != null) {
			currentLevel = actor.getLevel();
		}
		String unitName = unit.name;
		String title = Utility.toUpperCase(unitName);
		String subTitle = Utility.toUpperCase("LEVEL " + currentLevel);
		initTitleSubTitleAndCloseButton(title, LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
		// titleLabel and subTitleLabel are set by the call above, so the shadows must come after
		// it.
		titleLabel.drawShadow(Color.WHITE);
		subTitleLabel.drawShadow(Color.WHITE);
		
		Container detailContainer = new Container();
		detailContainer.setListener(this);
		// Only powerups take the description-only layout; units and every other asset take the
		// stats layout.
		if (unit.isPowerup()) {
			initilizePowerupDetailLayout(detailContainer, currentLevel);
		} else {
			initilizeUnitDetailLayout(detailContainer, currentLevel);
		}
		
		// The detail container fills the remaining body of the popup, inside the given padding.
		add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());
	}
	
	private void initilizeUnitDetailLayout(Container detailContainer, int currentLevel) {
		Container imageContainer = new Container();
		// Units use the combat icon for their level, and other assets use the building texture
		// from ShopItemInfo.
		if (unit.isUnit()) {
			imageContainer.addImage(getUnitTextureIcon(unit.id, currentLevel));
		} else {
			imageContainer.addImage(new TextureAssetImage(ShopItemInfo.getTextureAssetBuilding(unit, currentLevel)));
		}
        detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()); 
        
        VerticalContainer rightContainer = new VerticalContainer();
        rightContainer.setListener(this);
        VerticalContainer statsContainer = new VerticalContainer();
        // These defaults pad every row added to statsContainer after this call.
        statsContainer.defaults().padLeft(UIProperties.FOUR.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
        
        //health
        int currentLevelHealth = unit.getHealth(currentLevel);
		Container statsHealthRow = getStatsRow(getBgSeperatorAsset(), "Health", currentLevelHealth + "");
		statsContainer.add(statsHealthRow).expandX().fillX().top();
        
        //dps
        int currentLevelDPS = unit.getDPS(currentLevel);
        Container statsDPSRow = getStatsRow(null, "DPS", currentLevelDPS + "");
		statsContainer.add(statsDPSRow).expandX().fillX().top();
		
		//speed
		int speed = unit.getWalkSpeed(currentLevel);
		Container statsSpeedRow = getStatsRow(getBgSeperatorAsset(), "Speed", speed + "");
		statsContainer.add(statsSpeedRow).expandX().fillX().top();
        
        //range
		int currentLevelRange = unit.getRange(currentLevel);
		Container statsRangeRow = getStatsRow(null, "Range", currentLevelRange + "");
		statsContainer.add(statsRangeRow).expandX().fillX().top();
        
        // Supply and training time are shown only for units, not for buildings.
        if (unit.isUnit()) {
	        //supply and training time
			int supply = unit.getIntProperty("supply");
			Container statsSupplyRow = getStatsRow(getBgSeperatorAsset(), "Supply", supply + "");
			statsContainer.add(statsSupplyRow).expandX().fillX().top();
			// Training time is read at Asset.getAssetCurrentLevel, not at currentLevel, and
			// defaults to 0; it is in seconds, so 90 becomes 90000 ms before formatting.
			long trainingTime = unit.getFirstState().getLongProperty("activitytime", 0L, Asset.getAssetCurrentLevel(unit));
	        Container trainingTimeRow = getStatsRow(null, "Training Time", Utility.getTimeTextFromDuration(trainingTime * 1000));
			statsContainer.add(trainingTimeRow).expandX().fillX().top();	
        }
        
        //icon vertical seperator
		statsContainer.addImage(getIconVerticalSeperatorAsset()).expandX().fillX().top().padTop(UIProperties.TEN.getValue());

		Container strongWeakDetailContainer = new Container();
        
        Container strongWeakBoxContainer = new Container();
        strongWeakBoxContainer.addImage(getStrongWeakBoxAsset());
        
        Container strongWeakDataContainer = new Container();
        addStrongCategoryForUnit(strongWeakDataContainer);
        
        // Stacking lays the data container over the box image, so the label and icon appear inside
        // the box.
        strongWeakDetailContainer.stack(strongWeakBoxContainer, strongWeakDataContainer);
        
        statsContainer.add(strongWeakDetailContainer).left();
        
        //description
        String descriptionText = unit.description;
        Label descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        descriptionTextLabel.setWrap(true);
        // Top and left alignment, so wrapped text starts at the upper left.
        descriptionTextLabel.setAlignment(Align.top, Align.left);
        statsContainer.add(descriptionTextLabel).expand().fill().top().padTop(UIProperties.SIX.getValue()).padLeft(UIProperties.SIX.getValue()).padRight(UIProperties.TWENTY_SIX.getValue());
        
        rightContainer.add(statsContainer).expand().fill().top().padTop(UIProperties.TEN.getValue());
        detailContainer.add(rightContainer).expand().fill().padLeft(UIProperties.FOUR.getValue());
	}
	
	/**
	 * If the user owns at least one of this asset, bonus damage is read from the first actor in
	 * its last state, treated as a CombatActor. Otherwise static level-1 values from Asset are
	 * used. The highest of the four values picks the icon.
	 */
	private void addStrongCategoryForUnit(Container strongDataContainer) {
		VerticalContainer strongDetail = new VerticalContainer();
		Label.LabelStyle strongLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        Label strongLabel = new CustomLabel(UiText.STRONG_VS.getText(), strongLabelStyle);
        strongLabel.setColor(0.29411766f, 0.9137255f, 0.19607843f, 1f);
        strongDetail.add(strongLabel).padRight(UIProperties.TWENTY_FIVE.getValue());
        
        Container strongImageIconContainer = new Container();
        
        CombatActor combatActor = null;
    	if(UserAsset.getAssetCount(unit) > 0) {
    		List<MyPlaceableActor> actor = UserAsset.getActors(unit.getLastState(), 1);
    		if(actor.size() > 0) {
    			combatActor = (CombatActor)actor.get(0);
    		}
    	}
    	
    	float bonusDamageInfantary;
    	float bonusDamageTanks;
    	float bonusDamageAirUnits;
    	float bonusDamageBuildings;
    	
    	if (combatActor != null) {
    		bonusDamageInfantary = combatActor.getBonusDamage("barracks");
    		bonusDamageTanks = combatActor.getBonusDamage("factory");
    		bonusDamageAirUnits = combatActor.getBonusDamage("airbase");
    		bonusDamageBuildings = combatActor.getBonusDamage("others");
    	} else {
    		bonusDamageInfantary = Asset.getBonusDamage(unit, "barracks", 1);
    		bonusDamageTanks = Asset.getBonusDamage(unit, "factory", 1);
    		bonusDamageAirUnits = Asset.getBonusDamage(unit, "airbase", 1);
    		bonusDamageBuildings = Asset.getBonusDamage(unit, "others", 1);
    	}
        
    	// Ties go to the first match in the order barracks, factory, airbase, then buildings. For
    	// example, bonuses 1.5, 1.5, 1.0 and 0.5 select the barracks icon.
    	float max = Math.max(Math.max(bonusDamageInfantary, bonusDamageTanks), Math.max(bonusDamageAirUnits, bonusDamageBuildings));
    	
    	TextureAssetImage strongUnitIcon;
    	if (max == bonusDamageInfantary) {
    		strongUnitIcon = new TextureAssetImage(getIcon("icon_barracks"));
    	} else if (max == bonusDamageTanks) {
    		strongUnitIcon = new TextureAssetImage(getIcon("icon_factory"));
    	} else if (max == bonusDamageAirUnits) {
    		strongUnitIcon = new TextureAssetImage(getIcon("icon_airbase"));
    	} else {
    		strongUnitIcon = new TextureAssetImage(getIcon("icon_building"));
    	}
    	
    	// The same green tint as the "strong vs" label, so the icon and text match.
    	strongUnitIcon.setColor(0.29411766f, 0.9137255f, 0.19607843f, 1f);
        strongImageIconContainer.addImage(strongUnitIcon).expand().left();
        strongDetail.add(strongImageIconContainer).height(UIProperties.FOURTY.getValue()).expand().left();
        strongDataContainer.add(strongDetail).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue()).expand().left().padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue());
	}

	/**
	 * Powerups have no stat rows. Only the icon and the description, with its placeholders filled
	 * in at currentLevel, are shown, in the larger HYBREA_18 style recoloured light blue.
	 */
	private void initilizePowerupDetailLayout(Container detailContainer, int currentLevel) {
		Container imageContainer = new Container();
        imageContainer.addImage(getUnitTextureIcon(unit.id, currentLevel));
        detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()); 
        
        VerticalContainer statsContainer = new VerticalContainer();
        
        //description
        String descriptionText = getUpdatedDescriptionString(unit, currentLevel);
        Label descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        descriptionTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        descriptionTextLabel.setWrap(true);
        descriptionTextLabel.setAlignment(Align.top, Align.left);
        statsContainer.add(descriptionTextLabel).expand().fill().top().padRight(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.FOUR.getValue());
        
        detailContainer.add(statsContainer).expand().fill().padTop(UIProperties.FOUR.getValue());
	}
	
	// Replaces each [Property] placeholder in the description with the unit's value at the given level
	public static String getUpdatedDescriptionString(Asset unit, int level) {
		// Splitting on runs of '[' leaves the plain text before the first placeholder in str[0].
		// Each later piece starts with a property name ending at ']'. For example, "Deals [DPS]
		// damage" gives "Deals " and "DPS] damage", which become "Deals " + 40 + " damage" when
		// DPS is 40.
		String[] str = unit.description.split("\\[+");
		// If the split yields no pieces, as for a description made only of '[' characters, the
		// result stays null.
		String returnDesc = null;
		if (str.length > 0)
			returnDesc = str[0];
		for (int index = 1; index < str.length; index++) {
			// The name between the piece start and the first ']' is looked up, and the text after
			// that ']' is appended next.
			returnDesc += getDetail(unit, (str[index].substring(0, str[index].indexOf("]"))),level);
			returnDesc += str[index].substring(str[index].indexOf("]") + 1);
		}
		return returnDesc;
	}
	
	/**
	 * Matching is exact and case-sensitive; any other name, such as "Supply" or "dps", yields 0 in
	 * the text.
	 */
	private static int getDetail(Asset unit, String property, int level) {
		if(property.equals("Range")) {
			return unit.getRange(level);
		} else if(property.equals("DPS")) {
			return unit.getDPS(level);
		} else if(property.equals("Health")) {
			return unit.getHealth(level);
		} else if(property.equals("Speed")) {
			return unit.getWalkSpeed(level);
		}
		return 0;
	}
	
	/**
	 * Left empty, so this popup pushes no textures of its own through this hook.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
	}
	
}
