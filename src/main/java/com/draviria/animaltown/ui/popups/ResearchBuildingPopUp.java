/*
 * Shows the research center's tree: one row per training-center asset, each listing the units it
 * trains. The generator-to-units map is built once in the constructor, grouped by each unit's
 * "trainingcenter" property and ordered by the generator's display order. The content is rebuilt
 * on every activate so that levels and unlock state are current. A row whose generator the user
 * does not own shows an unlock hint instead of units. Clicking a unit cell closes this popup and
 * opens a detail popup for that unit.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResearchBuildingPopUp extends PopUp implements IClickListener
{

	ResearchCenter researchCenter;
	Map<Asset, List<Asset>> generatorAssetMap = null;
	Label remainingTimeLabel = null;
	ProgressBar progressBar = null;
	Label speedUpLabel = null;
	
	public ResearchBuildingPopUp(ResearchCenter researchCenter, List<Asset> assetsUnitGenerate) {
		super(getBgAsset(),WidgetId.RESEARCH_BUILDING_POPUP);
		this.researchCenter = researchCenter;
		getGeneratorAssetMap( assetsUnitGenerate);
		
	}
	
	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/research/bg.png", 0, 0, 800, 480, false);
	}
	
	private static UiAsset getBgCategoryTileAsset() {
		return UiAsset.get("research", "bgcategorytile");
	}
	
	private static UiAsset getResearchUnitIconAsset(String assetId) {
		return UiAsset.get("research", "iconresearch" + assetId);
	}
	
	private static UiAsset getResearchUnitDividerAsset() {
		return UiAsset.get("research", "bgresearchrowdivider");
	}
	
	private static UiAsset getResearchBuildingUnlockBaseAsset() {
		return UiAsset.get("research", "bgunlockbase");
	}
	
	private static UiAsset getResearchUnitUnlockBaseAsset() {
		return UiAsset.get("research", "bgunlockholder");
	}
	
	
	private static UiAsset getPlaceHolderResearchIconAsset() {
		return UiAsset.get("research", "iconresearchlevelthumbnail");
	}
	
	private static PackedAsset getUnitIcon(String assetId, int level) {
		// Asks for the icon for that level and also passes the level-one name. For example, asset
		// "x" at level 3 gives "x-l3" and "x-l1".
		return PackedAsset.get("researchassets", assetId+"-l"+level,assetId+"-l1");
	}
	
	public static TextureAssetImage getTextureUnitIcon(String assetId, int level) {
		TextureAssetImage unitTextureIcon = new TextureAssetImage(getUnitIcon(assetId, level));
		return unitTextureIcon;
	}

	protected void reinitialize(Map<Asset, List<Asset>> assetMap){
		// Clears all existing widgets first, so repeated activations do not stack duplicate title
		// bars or rows.
		this.clear();
		
		String title = "RESEARCH CENTER - LEVEL " + this.researchCenter.getLevel();
		this.initTitleAndCloseButton(title, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
		
        VerticalContainer detailContainer = new VerticalContainer();
		
		for (java.util.Map.Entry<Asset, List<Asset>> entry : assetMap.entrySet())
		{
			// A row is shown locked when the user owns zero copies of the generator asset, looked
			// up again by id.
			addResearchRows(detailContainer, entry.getKey(), entry.getValue(), UserAsset.getAssetCount(AssetHelper.getAsset(entry.getKey().id)) == 0);
		}
		
		add(detailContainer).expand().fill().top();
	}
	
	/**
	 * Lazily builds and caches the map. Once it exists, later calls return the cached map and
	 * ignore the list passed in.
	 */
	public Map<Asset, List<Asset>> getGeneratorAssetMap(List<Asset> assetsUnitGenerate)
	{
		if (generatorAssetMap == null)
		{
			generatorAssetMap = new HashMap<Asset, List<Asset>>();
			for (Asset asset : assetsUnitGenerate)
			{
				// Units are grouped under the asset named by their "trainingcenter" property, so
				// two units with the same training center share one list.
				Asset generator = AssetHelper.getAsset(asset.getProperty("trainingcenter"));
				List<Asset> assetList = generatorAssetMap.get(generator);
				if (assetList == null)
				{
					assetList = new ArrayList<Asset>();
				}
				assetList.add(asset);
				generatorAssetMap.put(generator, assetList);
			}
			// The HashMap is replaced by a LinkedHashMap in display order, which keeps rows in a
			// stable order when reinitialize iterates them.
			generatorAssetMap = sortByComparator(generatorAssetMap);
		}
		
		return generatorAssetMap;
	}

	private Map<Asset, List<Asset>> sortByComparator(Map<Asset, List<Asset>> unsortMap) {
		
		// Convert Map to List
		List<java.util.Map.Entry<Asset, List<Asset>>> list = 
			new LinkedList<java.util.Map.Entry<Asset, List<Asset>>>(unsortMap.entrySet());
 
		// Sort list by the display order of the key assets
		Collections.sort(list, new Comparator<java.util.Map.Entry<Asset, List<Asset>>>() {
			// Orders entries by ascending displayOrder of the key's asset, looked up by id. For
			// example, orders 3 and 1 compare as 2, so the order-1 generator comes first.
			public int compare(java.util.Map.Entry<Asset, List<Asset>> e1, java.util.Map.Entry<Asset, List<Asset>> e2) {
				Asset a1 = AssetHelper.getAsset(e1.getKey().id);
				Asset a2 = AssetHelper.getAsset(e2.getKey().id);
		
				return a1.displayOrder-a2.displayOrder;
			}
		});
 
		// Convert sorted list back to an insertion-ordered Map
		Map<Asset, List<Asset>> sortedMap = new LinkedHashMap<Asset, List<Asset>>();
		for (Iterator<java.util.Map.Entry<Asset, List<Asset>>> it = list.iterator(); it.hasNext();) {
			java.util.Map.Entry<Asset, List<Asset>> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
	
	
	
	/**
	 * Formats as two colon-separated parts, each padded to two digits. Up to 5999 seconds it is
	 * minutes:seconds, with 125 giving "02:05" and 5999 giving "99:59". Above that it switches to
	 * hours:minutes, so 7260 gives 121 minutes and then "02:01".
	 */
	public String formatTimeString(long elapsedTimeInSec) {
		long secondPart;
		long firstPart;
		if (elapsedTimeInSec > 5999) {
			long minutes = elapsedTimeInSec / 60;
			secondPart = minutes % 60;
			firstPart = (minutes - secondPart) / 60;
		} else {
			secondPart = elapsedTimeInSec % 60;
			firstPart = (elapsedTimeInSec - secondPart) / 60;
		}

		String firstPartString = Long.toString(firstPart);
		String secondPartString = Long.toString(secondPart);
		
		if(secondPartString.length() < 2)
			secondPartString = 0 + secondPartString;
		if(firstPartString.length() < 2)
			firstPartString = 0 + firstPartString;

		return firstPartString + ":" + secondPartString;
	}	
	
	protected VerticalContainer getResearchLevelCell(final Asset unit, UiAsset bgAsset){
		VerticalContainer cell = new VerticalContainer(bgAsset);
		
		
		// Uses the actor's current level for both the icon and the label, unlike the row builder,
		// which tests unlocks against the level after research.
		int currentActorLevel = ResearchCenter.getCurrentActorLevel(unit);
		
		
		
		TextureAssetImage image = getTextureUnitIcon(unit.id, currentActorLevel);
		
		cell.addImage(image).expand().top().padTop(8);
		Label levelLabel = new CustomLabel("Level " + currentActorLevel, KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
		levelLabel.setAlignment(Align.top);
		// The negative top padding pulls the level label up over the lower part of the icon image.
		cell.add(levelLabel).top().padTop(-26);
		cell.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// This popup is stashed before the detail popup is added, so only one of them is
				// shown at a time.
				stash();
				PopupGroup.addPopUp(new ResearchDetailPopup(researchCenter, unit));
			}
		});
		return cell;
	}
	
	
	
	
	
	protected void addResearchRows(VerticalContainer detailContainer, Asset key, List<Asset> assetList, boolean bEmptyAsset)
	{
		Container rowContainer = new Container();
			
		VerticalContainer unitTypeContainer = new VerticalContainer(getBgCategoryTileAsset());
		unitTypeContainer.addImage(getResearchUnitIconAsset(key.id)).padTop(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
		Label label = new CustomLabel(Utility.toUpperCase(key.name), KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
		label.setColor(Color.BLACK);
		
		label.setAlignment(Align.top);
		unitTypeContainer.add(label).expand().top().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.TEN.getValue()).padRight(26);
		rowContainer.add(unitTypeContainer);
			
		if (bEmptyAsset)
		{
			Container researchUnitContainer = new Container(getResearchBuildingUnlockBaseAsset());
			Container unlockUnitGenerator = new Container();
			Label labelUnlock = new CustomLabel("Build " +key.name + " to unlock", KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			labelUnlock.setAlignment(Align.center);
			unlockUnitGenerator.add(labelUnlock);
			
			rowContainer.stack(researchUnitContainer, unlockUnitGenerator);
		}
		else
		{
			Container scrollableContainer = new Container();
			for (final Asset unit : assetList)
			{
				// The level after the current research finishes decides whether the unit's first
				// state has its dependencies met. Met units get a clickable level cell; the others
				// get an empty holder.
				int level = ResearchCenter.getUpdatedLevelAfterResearch(unit);
				
				Container researchUnitContainer = new Container();
				researchUnitContainer.addImage(getResearchUnitDividerAsset());
				
				if (unit.getFirstState().dependenciesMet(level))
					researchUnitContainer.add(getResearchLevelCell(unit, getPlaceHolderResearchIconAsset()));
				else
				{
					VerticalContainer emptyUnitContainer  = new VerticalContainer(getResearchUnitUnlockBaseAsset());
					researchUnitContainer.add(emptyUnitContainer);
				}
					
				scrollableContainer.add(researchUnitContainer).left();
			}
			// A trailing expanding container takes the spare width, so the unit cells stay packed
			// to the left of the scroll area.
			scrollableContainer.add(new Container()).expand().left();
				
			ScrollPane fsp = new ScrollPane(scrollableContainer);
			// The units scroll horizontally inside a fixed 583-wide pane beside the category tile.
			rowContainer.add(fsp).width(583).expandX().left();
		}

		detailContainer.add(rowContainer).expandX().left().padLeft(30).padBottom(7);
	}
	
	
	@Override
	public void click(WidgetId widgetId){
		switch (widgetId){
			case RESEARCH_BUILDING_BUY_BUTTON:
				researchCenter.speedUpResearch();
				break;
				
			case CLOSE_BUTTON:
				this.deactivate();
				break;
		}
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
		
	} 
	
	@Override
	public boolean activate(){
		// The base activation runs first, then the content is rebuilt from the cached generator
		// map, so each opening reflects the latest research and ownership.
		boolean toReturn = super.activate();
		reinitialize(generatorAssetMap);
		
		return toReturn;
	}
	
}
