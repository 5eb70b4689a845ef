/*
 * Builds one shop category popup: a strip with the player's steel, fuel and gold counts above a
 * horizontally scrolling row of item panels. initialize chooses the panels from the category id.
 * The resources category lists resource plans sorted by display order. Any other category lists
 * the given assets, and the featured category puts protection plans in front of them. Each panel
 * builder caches its panel by asset or plan id, so later lookups return the same actor. Each
 * panel's WidgetId suffix carries the asset id, plan id or resource name that click uses to
 * dispatch a purchase or open another popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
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
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCategory extends PopUp implements IClickListener
{

	/**
	 * Passed to completeMoneyPurchase in buyPlan for plans whose currency is money.
	 */
	public static String PREMIUM = "SHOP";

	/**
	 * Resolved from the category id in the constructor; its id decides which panels initialize
	 * builds, and its name becomes the upper-cased title.
	 */
	private AssetCategory category;

	private Shop shop;
	private Container scrollToItemPanel;
	/**
	 * Created at the end of initialize; ScrollAction scrolls this pane, so scrollTo works only on
	 * a constructed popup.
	 */
	private ScrollPane itemScrollPane;
	/**
	 * Kept as given; in non-resource categories panels are added in this list's order.
	 */
	List<Asset> assets;
	/**
	 * Holds whichever plan or offer image texture was requested last; both texture getters
	 * overwrite it before returning it.
	 */
	private GameAssetManager.TextureAsset marketTextureAsset;

	/**
	 * Whole-popup background, an 800x480 region taken from the image origin.
	 */
	private static UiAsset getBgAsset()
	{
		return UiAsset.get("ui/shop_category/bg.png", 0, 0, 800, 480, false);
	}

	private static UiAsset getShopItemBgAsset()
	{
		return UiAsset.get("shop_category", "bgshopitem");
	}

	private static UiAsset getShopResourceItemBgAsset()
	{
		return UiAsset.get("shop_category", "bgpremiumshopitem");
	}

	private static UiAsset getUnitInfoBtnAsset()
	{
		return UiAsset.get("shop_category", "btnunitinfo");
	}

	private static UiAsset getShopItemLockOverlayAsset()
	{
		return UiAsset.get("shop_category", "bgshoplockoverlay");
	}

	/**
	 * Builds the path ui/plans/<resourceName>_<planId>_market.png and takes a 180x180 region from
	 * its origin; for example, resource name fuel and plan id 3 give ui/plans/fuel_3_market.png.
	 */
	public GameAssetManager.TextureAsset getResourcePlanMarketTextureAsset(String resourceName, Plan plan)
	{
		String imagePath = getResourcePlanTextureAssetPath(resourceName, plan);
		marketTextureAsset = GameAssetManager.TextureAsset.get(imagePath, 0, 0, 180, 180, false);
		return marketTextureAsset;
	}
	
	/**
	 * Uses the same path pattern as plan images, but with a fixed 1 where a plan id would go.
	 */
	public GameAssetManager.TextureAsset getResourceTapjoyTextureAsset(DbResource.Resource resource)
	{
		String imagePath = "ui/plans/" + resource.getAbsoluteName() + "_1_market.png";
		marketTextureAsset = GameAssetManager.TextureAsset.get(imagePath, 0, 0, 180, 180, false);
		return marketTextureAsset;
	}
	
	private String getResourcePlanTextureAssetPath(String resourceName, Plan plan)
	{
		return "ui/plans/" + resourceName + "_" + plan.id + "_market.png";
	}

	/**
	 * Asset panels built by getItemContainer, one per asset; updateInstance and scrollTo read
	 * panels from here.
	 */
	private Map<Asset, VerticalContainer> assetContainerMap = new HashMap<Asset, VerticalContainer>();
	/**
	 * Records assets whose max-count overlay was already added, so updateInstance adds that
	 * overlay only once per asset.
	 */
	private Map<Asset, Boolean> assetMaxCountReachedMap = new HashMap<Asset, Boolean>();
	/**
	 * Built-count label per asset; updateInstance walks these keys, so only assets whose panels
	 * exist get refreshed.
	 */
	private Map<Asset, Label> assetInstanceLabelMap = new HashMap<Asset, Label>();
	/**
	 * Plan panels keyed by plan id; the protection and resource builders share it, so a plan id is
	 * built once by whichever builder sees it first.
	 */
	private Map<Integer, VerticalContainer> resourceContainerMap = new HashMap<Integer, VerticalContainer>();
	/**
	 * Every plan met in initialize, shown or not, keyed by id; click parses a panel suffix back
	 * into an id to find the plan here.
	 */
	private Map<Integer, Plan> allPlanDetails = new HashMap<Integer, Plan>();

	/**
	 * The background and window id go to the superclass first; initialize then lays out every
	 * panel during construction.
	 */
	public ShopCategory(String categoryId, List<Asset> assets, Shop shop)
	{
		super(getBgAsset(), WidgetId.SHOP_CATEGORY_WINDOW);
		category = AssetHelper.getAssetCategory(categoryId);
		this.assets = assets;
		this.shop = shop;
		initialize();
	}

	public AssetCategory getAssetCategory()
	{
		return category;
	}

	/**
	 * Builds an asset panel on first request and caches it; later calls return the cached panel
	 * whatever lazyLoad is. Images load at once only when lazyLoad is false, because the flag is
	 * passed negated to addImage.
	 */
	public VerticalContainer getItemContainer(Asset asset, boolean lazyLoad)
	{
		if(!assetContainerMap.containsKey(asset))
		{
			VerticalContainer item = new VerticalContainer();
			// Any positive gold cost makes the asset gold-priced, selecting the premium background
			// and leaving out the info button; a gold cost of 0 counts as not gold-priced.
			boolean goldtype = (asset.getCost(DbResource.Resource.GOLD) != null && asset.getCost(DbResource.Resource.GOLD).getQuantity() > 0) ? true: false;
			if (goldtype) {
				item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
			} else {
				item = new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
			}
			if (!goldtype) {
				// The button's suffix carries the asset id, which the MORE_INFO case hands to
				// ShopItemInfo.
				Container container = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
				container.addListener(getListener());
				container.addImage(getUnitInfoBtnAsset(), !lazyLoad).expand().top().right();
				item.add(container).width(40).height(40).expandX().top().right().padTop(16).padRight(56);
			}
			item.addLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).top().padRight(50).padTop(-26);

			// Starts as a single space; updateInstance later writes the built count or resets it
			// to a space.
			Label instanceLabel = (Label) item.addLabel(" ", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE)).top().padRight(50).padTop(-6).getWidget();
			instanceLabel.setColor(Color.LIGHT_GRAY);
			assetInstanceLabelMap.put(asset, instanceLabel);

			GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
			setRequiredAsset(unitImage);
			// When no market image file exists, the tiled image of the asset's first state is
			// shown instead.
			if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName()))
			{
				unitImage = asset.getFirstState().getTiledAsset();
			}
			TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);

			// Factors that would fit the image into 200x170. A 400x340 image gives 0.5 and 0.5 and
			// is added scaled. A 100x170 image gives 2 and 1; because one factor exceeds 1, it
			// stays at scale 1 inside a fixed 200x170 container rather than being enlarged.
			float scaleX = 200/unitMarketImage.getWidth();
			float scaleY = 170/unitMarketImage.getHeight();
			Cell<TextureAssetImage> imageCell;
			if(scaleX > 1 || scaleY > 1)
			{
				Container imageContainer = new Container();
				imageCell = imageContainer.addImage(unitMarketImage, 1, 1, !lazyLoad);
				item.add(imageContainer).size(200, 170).top().padRight(40);
			}
			else
			{
				imageCell = item.addImage(unitMarketImage, scaleX, scaleY, !lazyLoad).top().padRight(40);

			}

			Container steelFuelHorizontalContainer = new Container();

			// A missing cost stays 0, and the clamps below also turn any negative quantity into 0.
			int assetFuelCost = 0;
			int assetSteelCost = 0;
			int assetGoldCost = 0;

			if( asset.getCost(DbResource.Resource.FUEL) != null ){
				assetFuelCost = asset.getCost(DbResource.Resource.FUEL).getQuantity();
			}
			if( asset.getCost(DbResource.Resource.STEEL) != null ){
				assetSteelCost = asset.getCost(DbResource.Resource.STEEL).getQuantity();
			}
			if( asset.getCost(DbResource.Resource.GOLD) != null ){
				assetGoldCost = asset.getCost(DbResource.Resource.GOLD).getQuantity();
			}

			assetSteelCost = (assetSteelCost > 0) ? assetSteelCost: 0;
			assetFuelCost = (assetFuelCost > 0) ? assetFuelCost: 0;
			assetGoldCost = (assetGoldCost > 0) ? assetGoldCost: 0;
			
			// Gold-priced assets show only the gold cost, with the image pushed down and right.
			// Otherwise the steel and fuel labels are both shown, even when one is 0.
			if ( assetGoldCost > 0 ) {
				imageCell.padTop(40).padRight(-40);
				steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON);
				Cell<Label> steelLabelCell = steelFuelHorizontalContainer.addLabel("" + assetGoldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom(2);
				steelLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
				steelLabelCell.getWidget().setAlignment(Align.center);
				item.add(steelFuelHorizontalContainer).width(106).height(34).top().padTop(20).padRight(28);
			} else {
				Label steelLabel = (Label) steelFuelHorizontalContainer.addLabel("" + assetSteelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).width(50).fill().right().padRight(46).getWidget();
				steelLabel.setAlignment(Align.center);
				steelFuelHorizontalContainer.addLabel("" + assetFuelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE)).expand();
				item.add(steelFuelHorizontalContainer).fill().height(24).top().padRight(68).padLeft(54).padTop(-2);
			}

			// Build time at level 1, in seconds; it is multiplied by 1000 for the formatter, and
			// helper assets show no time label.
			long buildTime = asset.getBuildTime(1);
			if (!asset.isHelper()) {
				String formattedTime = Utility.getTimeTextFromDuration(buildTime * 1000);
				item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE)).expand().top().padTop(8).padRight(10);
			}
			boolean locked = false;
			// Locks the panel when its minimum level is above the user's level; locked panels
			// never get the click listener below, so taps do nothing.
			if(isLocked(asset))
			{
				Container lockContainer = new Container(getShopItemLockOverlayAsset());
				lockContainer.setX(0);
				lockContainer.setY(0);
				Label requiredLevelLabel = new CustomLabel("REQUIRES USER LEVEL " + asset.minLevel, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
				requiredLevelLabel.setWrap(true);
				requiredLevelLabel.setAlignment(Align.center);
				lockContainer.add(requiredLevelLabel).expand().fill();
				item.addActor(lockContainer);
				locked = true;
			}
			
			// Storage capacity check: disable the item if its resources would not fit
			if (!locked) {
				if ( !JamPopup.checkStorageSpaceEnough(asset) ) {
					Container lockContainer = new Container(getShopItemLockOverlayAsset());
					lockContainer.setX(0);
					lockContainer.setY(0);
					// Unlike the level lock, this leaves locked false, so the click listener is
					// still attached; only the disabled touch blocks the panel.
					Label requiredLevelLabel = new CustomLabel("UPGRADE RESOURCE STORAGE", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
					requiredLevelLabel.setWrap(true);
					requiredLevelLabel.setAlignment(Align.center);
					lockContainer.add(requiredLevelLabel).expand().fill().padTop(20);
					item.addActor(lockContainer);
					item.setTouchable(Touchable.disabled);
				}
			}
			
			// add items on click listener if item is not locked.
			if(!locked)	{
				// Routes taps on the panel to click, with the MARKET_ITEM_PANEL id suffixed by the
				// asset id.
				item.setListener(this);
				item.getListener().setReceiveParentEvents(true);
				item.addListener(getListener());
			}
			assetContainerMap.put(asset, item);
		}
		return assetContainerMap.get(asset);
	}

	/**
	 * For each asset with a panel, shows the built count when a positive maximum exists and
	 * otherwise blanks the label. For example, 2 built out of a maximum of 2 shows (2/2 built).
	 * The first time the count reaches the maximum, a 70 percent black copy of the item background
	 * is placed at (140, 160) and touch on the panel is disabled. Nothing in this class clears the
	 * flag, so the overlay stays.
	 */
	public void updateInstance(){
		for (Asset asset: assetInstanceLabelMap.keySet()) {
			MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(asset.id);
			if (maxInstance != null && maxInstance.getMaxQuantity() > 0) {
				int currentInstanceCount = UserAsset.getMultipleAssetCount(maxInstance.getAssetId());
				assetInstanceLabelMap.get(asset).setText("(" + currentInstanceCount + "/" + maxInstance.getMaxQuantity() + " built)");
				if(currentInstanceCount >= maxInstance.getMaxQuantity() && (!assetMaxCountReachedMap.containsKey(asset) || !assetMaxCountReachedMap.get(asset))) {
					assetMaxCountReachedMap.put(asset,true);
					Container lockContainer = new Container();
					TextureAssetImage pressedImage = new TextureAssetImage(ShopCategory.getShopItemBgAsset());
					pressedImage.setColor(0, 0, 0, 0.7f);
					lockContainer.addImage(pressedImage);
					lockContainer.setX(140);
					lockContainer.setY(160);
					assetContainerMap.get(asset).addActor(lockContainer);
					assetContainerMap.get(asset).setTouchable(Touchable.disabled);
				}
			}
			else {
				assetInstanceLabelMap.get(asset).setText(" ");
			}
		}
	}

	/**
	 * Builds and caches a plan panel keyed by plan id. A protection plan's label reads the
	 * quantity followed by hr protection, so a quantity of 24 gives 24hr protection; any other
	 * plan shows the quantity, a space and the asset id.
	 */
	public VerticalContainer getItemContainerforMarketAsset(int planId, String assetId, Plan planType)
	{
		if(!resourceContainerMap.containsKey(planId))
		{
			// The suffix is the plan id, which click parses to find the plan in allPlanDetails.
			VerticalContainer item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_RESOURCE_ITEM_PANEL.setSuffix(""+planType.id));
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(getListener());
			Container resourceDetail = new Container();
			Label resourceDetailLabel;
			if(assetId.equals("protection")){
				resourceDetailLabel = new CustomLabel(planType.getItemQuantity(assetId)+"hr "+ assetId, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			}
			else{
				resourceDetailLabel = new CustomLabel(planType.getItemQuantity(assetId)+" "+ assetId, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			}
			resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			resourceDetail.add(resourceDetailLabel);
			item.add(resourceDetail).top().padRight(40);		
			
			// Plan image and gold cost
			item.addImage(new TextureAssetImage(getResourcePlanMarketTextureAsset(planType.getItemName(), planType))).padRight(40);
			Container goldCost = new Container();
			goldCost.addImage(UiAsset.POPUP_GOLD_ICON);
			// The int cast drops any fraction, so a cost of 9.99 shows as 9.
			Label goldCostLabel = new CustomLabel(""+(int)planType.getCost(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			goldCost.add(goldCostLabel).expand().center().padBottom(2);
			item.add(goldCost).width(106).height(34).bottom().padBottom(2).padRight(28);
			
			resourceContainerMap.put(planId, item);
		}
		return resourceContainerMap.get(planId);

	}

	/**
	 * Builds and caches a resource plan panel keyed by plan id. A gold plan shows a plain quantity
	 * and a dollar price printed unrounded, so a cost of 4.99 shows $ and 4.99. Any other resource
	 * shows its quantity with a percent sign and a gold price cut to an int, so quantity 50 and
	 * cost 12.0 show 50% and 12.
	 */
	public VerticalContainer getResourceItemContainer(int planId, DbResource.Resource resource, Plan planType)
	{
		if(!resourceContainerMap.containsKey(planId))
		{
			VerticalContainer item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_RESOURCE_ITEM_PANEL.setSuffix(""+planType.id));
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(getListener());
			
			// bundle quantity details
			Container resourceDetail = new Container();
			Label resourceDetailLabel;
			// Set only for non-gold resources; it marks a panel priced in gold rather than cash.
			boolean round = false;
			if ( resource.getAbsoluteName().equalsIgnoreCase(DbResource.Resource.GOLD.getAbsoluteName())) {
				resourceDetailLabel = new CustomLabel(planType.getItemQuantity(resource.getAbsoluteName())+" "+ resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));	
			} else {
				resourceDetailLabel = new CustomLabel(planType.getItemQuantity(resource.getAbsoluteName())+"% "+ resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));	
				round = true;
			}

			resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			resourceDetail.add(resourceDetailLabel);
			item.add(resourceDetail).top().padRight(40);

			// Cash and gold cost
			item.addImage(new TextureAssetImage(getResourcePlanMarketTextureAsset(resource.getAbsoluteName(), planType))).padRight(40);			
			Container goldCost = new Container();
			Label goldCostLabel;
			String cost = "";
			if ( round ) {
				goldCost.addImage(UiAsset.POPUP_GOLD_ICON);
				cost +=(int)planType.getCost();
			} else {
				Label dollarSymbolLabel = new CustomLabel("$", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
				dollarSymbolLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
				goldCost.add(dollarSymbolLabel).width(28).fill().padBottom(4);
				dollarSymbolLabel.setAlignment(Align.center);
				cost += planType.getCost();
			}
			goldCostLabel = new CustomLabel(""+cost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			goldCost.add(goldCostLabel).expand().center().padBottom(2);
			item.add(goldCost).width(106).height(34).bottom().padBottom(2).padRight(28);
			resourceContainerMap.put(planId, item);
		}
		return resourceContainerMap.get(planId);
	}
	
	// This container will show free gold icon and free text
	public VerticalContainer getResourceTapJoyContainer(DbResource.Resource resource)
	{	
			VerticalContainer item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.TAPJOY_BUY_BUTTON.setSuffix(resource.getAbsoluteName()));
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(getListener());
			
			// bundle quantity details
			Container resourceDetail = new Container();
			Label resourceDetailLabel;
			String quantityText = "EARN " + resource.getCamelNamePlural() ;
			resourceDetailLabel = new CustomLabel(quantityText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));	

			resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			resourceDetail.add(resourceDetailLabel);
			item.add(resourceDetail).top().padRight(40);

			// Cash and gold cost
			item.addImage(new TextureAssetImage(getResourceTapjoyTextureAsset(resource))).padRight(40);			
			Container goldCost = new Container();
			Label goldCostLabel;
			goldCost.addImage(UiAsset.POPUP_GOLD_ICON);
			goldCostLabel = new CustomLabel("FREE", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			goldCost.add(goldCostLabel).expand().center().padBottom(2);
			item.add(goldCost).width(106).height(34).bottom().padBottom(2).padRight(28);

		return item;
	}

	private void initialize()
	{
		// Clearing first lets the popup rebuild from nothing; the title row goes in before the
		// resource strip and the scroll pane.
		clear();
		setListener(this);
		initTitleAndCloseAndBackButton(Utility.toUpperCase(category.name), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE,  8f, 12f, 12f, 8f, 24f);

		addResourceContainer();
		Container allItemsContainer = new Container();
		// The negative right padding draws neighbouring panels 43 pixels closer together.
		allItemsContainer.defaults().left().padLeft(2).padRight(-43);
		allItemsContainer.setListener(this);
		allItemsContainer.getListener().setReceiveParentEvents(true);
		
		// if category item is FEATUREDS type
		// fetch asset plans and show the protection plans
		
		 if (category.id.equalsIgnoreCase(Config.AssetCategoryName.FEATUREDS.toString())) {
			// Every asset plan is recorded for click lookup, but only plans whose item name is
			// protection get a panel.
			List<Plan> allPlans = AssetHelper.getAllPlansForItemType(Utility.toLowerCase(Plan.ItemType.ASSET.toString()));
			if(allPlans != null){
				for(Plan plan:allPlans){
					allPlanDetails.put(plan.id, plan);
					String assetId = plan.getItemName();
					if(assetId.equalsIgnoreCase("protection")){
						allItemsContainer.add(getItemContainerforMarketAsset(plan.id, assetId, plan)).size(getShopResourceItemBgAsset().getWidth(), getShopResourceItemBgAsset().getHeight());
					}
				}
			}
		} 

		if (category.id.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())) {
			List<Plan> allPlanList = AssetHelper.getAllPlansForItemType(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()));
			if (allPlanList != null) {
				// Ascending displayOrder; for example, plans with orders 3, 1 and 2 end up in the
				// order 1, 2, 3.
				Collections.sort(allPlanList, new Comparator<Plan>()   {                             
					@Override
					public int compare(Plan p1, Plan p2) {
						return p1.displayOrder - p2.displayOrder;
					}
				});
			}
			
			if (allPlanList != null) {	
				for (Plan plan : allPlanList) {
					allPlanDetails.put(plan.id, plan);
					// Only valid resource plans get a panel; offer-wall plans use the per-resource
					// panel, and all others use the cached plan panel.
					if (plan.isValidPlan() && plan.isResourcePlan()) {

						if(plan.isTapjoyPlan()) {
							allItemsContainer.add(getResourceTapJoyContainer(plan.getResource())).size(getShopResourceItemBgAsset().getWidth(), getShopResourceItemBgAsset().getHeight());
						} else {
							allItemsContainer.add(getResourceItemContainer(plan.id, plan.getResource(), plan)).size(getShopResourceItemBgAsset().getWidth(), getShopResourceItemBgAsset().getHeight());
						}
					}
				}
			}
		}
		else {
			// The first two asset panels load their images at once and every later one loads
			// lazily; with five assets, panels 1 and 2 are eager and panels 3 to 5 are lazy.
			int i = 0;
			boolean lazyLoad = false;
			if(assets != null)
			{
				for(Asset asset: assets)
				{
					i++;
					if(i > 2)
					{
						lazyLoad = true;
					}
					allItemsContainer.add(getItemContainer(asset, lazyLoad)).size(getShopItemBgAsset().getWidth(), getShopItemBgAsset().getHeight());	
				}
			}
			// A trailing expanding cell takes the leftover width after the last panel.
			Container emptyContainer = new Container();
			allItemsContainer.add(emptyContainer).expand();
		}
		
		itemScrollPane = new ScrollPane(allItemsContainer);
		// Vertical scrolling is disabled, so the row scrolls only sideways.
		itemScrollPane.setScrollingDisabled(false, true);
		add(itemScrollPane).expand().fill().padTop(21).padLeft(19).padRight(18).padBottom(18);
	}

	/**
	 * Fetches or lazily builds the asset's panel and invalidates layout, then scrolls after the
	 * delay so layout can place the panel first.
	 */
	public void scrollTo(Asset asset, float delay)
	{
		scrollToItemPanel = getItemContainer(asset, true);
		invalidateHierarchy();
		addAction(Actions.delay(delay, new ScrollAction(asset)));
	}

	/**
	 * Returns whatever the helper returns, or null when the lookup throws after its stack trace is
	 * printed.
	 */
	public static	List<Plan> getExclusivePlanList(String planName) {
		List<Plan> plans =null;
		try {
			plans = AssetHelper.getPlansWithName(planName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plans;
	}

	private class ScrollAction extends Action
	{
		private Asset asset;
		private ScrollAction(Asset asset)
		{
			this.asset = asset;
		}

		@Override
		public boolean act(float delta)
		{
			Container scrollToItemPanel = getItemContainer(asset, true);
			// Returning true ends the action after this one scroll.
			itemScrollPane.scrollTo(scrollToItemPanel.getX(), scrollToItemPanel.getY(), scrollToItemPanel.getWidth(), scrollToItemPanel.getHeight());
			return true;
		}
	}

	@Override
	public boolean activate()	{
		// Counts and built labels are refreshed before the superclass shows the popup, so they are
		// current when it appears.
		updateResources();
		updateInstance();
		return super.activate();
	}

	/**
	 * Labels for steel, fuel and gold counts; updateResources walks these keys, so it changes
	 * nothing until addResourceContainer has filled the map.
	 */
	private Map<DbResource.Resource, Label> resourceLabelMap = new HashMap<DbResource.Resource, Label>();

	public void updateResources()
	{
		for (DbResource.Resource resource : resourceLabelMap.keySet())
		{
			int count = User.getResourceCount(resource.getLocationResource());
			// Uses the default-locale number format, so in an English locale 12345 shows as
			// 12,345.
			resourceLabelMap.get(resource).setText(NumberFormat.getInstance().format(count));
		}
	}

	private void addResourceContainer() {
		Container resourceContainer = new Container();
		// Each label starts at 0, and the updateResources call below replaces that with the real
		// count before the strip is added.
		Cell<Label> steelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).width(116).expand().fill().left().padLeft(68);
		steelLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.STEEL, steelLabel.getWidget());
		Cell<Label> fuelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).width(116).expand().fill().left().padLeft(34);
		fuelLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
		fuelLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.FUEL, fuelLabel.getWidget());
		Cell<Label> goldLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).width(90).expand().fill().left().padLeft(42);
		goldLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.GOLD, goldLabel.getWidget());
		updateResources();
		add(resourceContainer).width(462).height(40).expandX().padRight(12).padTop(4);
	}


	@Override
	public void click(WidgetId widgetId)
	{
		// The superclass sees every click before this dispatch. Each case reads the meaning it
		// needs from the widget id suffix.
		super.click(widgetId);
		switch (widgetId)
		{
		
		
		case MARKET_ITEM_PANEL:
			shop.deactivate();
			String assetId = widgetId.getSuffix();
			buyAsset(assetId);
			break;
			
		case MARKET_RESOURCE_ITEM_PANEL:
			shop.deactivate();
			// The suffix is the plan id set when the panel was built; Integer.parseInt throws if
			// it is not numeric.
			Plan plan = allPlanDetails.get(Integer.parseInt(widgetId.getSuffix()));
			buyPlan(plan);
			break;

		case BACK_BUTTON:
			deactivate();
			// Back reopens the popup returned by Shop.getShop, not the shop field.
			Shop.getShop().activate();
			break;

		case MORE_INFO:
			shop.deactivate();
			String assetid = widgetId.getSuffix();
			PopupGroup.addPopUp(new ShopItemInfo(assetid, 1));

			break;

		case TAPJOY_BUY_BUTTON:
				deactivate();
				String resourceId = widgetId.getSuffix();
				DbResource.Resource resource = DbResource.findByID(resourceId);
				// This fixed payload and the resource go to the offer wall display.
				String devPayLoad = "market|||";
				KiwiGame.tapjoyInstance.displayTapjoyOfferWall(resource, devPayLoad);
				break;
				
		case CLOSE_BUTTON:
			deactivate();
			shop.deactivate();
			// Close hides both popups and then refreshes the shop's categories.
			shop.refreshShopCategories();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	/**
	 * A minimum level equal to the user's level is not locked; for example, minLevel 5 at level 5
	 * is open.
	 */
	public boolean isLocked(Asset asset)
	{
		return asset.minLevel > User.getLevel(DbResource.Resource.XP);
	}


	public static void checkAndRepopulateFeaturedItems(Asset asset) {		
		if (  asset.getAssetCategory().id.equals(Utility.toLowerCase(Config.AssetCategoryName.BOUNDHELPERS.name()))) {

		}
	}

	/**
	 * Returns true only when a purchase actually started. The steps run in order: level lock,
	 * max-instance check, then JamPopup.show. When show returns true nothing more happens here.
	 * When it returns false, startPurchase runs, and a non-null result refreshes the shop and
	 * closes this popup.
	 */
	public boolean buyAsset (String assetId) {
		boolean purchaseStarted = false;
		Asset backedAsset = AssetHelper.getAsset(assetId);
		if (!isLocked(backedAsset)) {
			MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(assetId);

			// checking instance of user. if it exceeding maxinstance then show generic character popup else open jam popup
			if (maxInstance != null && !maxInstance.isNextInstancePossible()) {
				// Every ? in the message template is replaced with the asset's maximum instance
				// count.
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), Config.MAX_INSTANCE_REACHED.replace("?", "" + backedAsset.maxInstances) , WidgetId.BUILDING_PURCHASE_MAX_COUNT_REACH_BUTTON));
			} else {
				if (Config.debug) Gdx.app.debug(getClass().getName(), "Purchasing asset : " + backedAsset);
				if (!JamPopup.show(backedAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", ""))  {
					if( backedAsset.startPurchase() != null){
					checkAndRepopulateFeaturedItems(backedAsset);
	                 KiwiGame.uiStage.refreshShop();
	                
					deactivate();
					purchaseStarted = true;
				}
			  }	
			}	
		}
		return purchaseStarted;

	}
	
	/**
	 * Walks the plan's items. Money plans complete through completeMoneyPurchase and close the
	 * popup. Other plans check the user's balance in the currency resource, stopping with a
	 * message when the cost exceeds it. Asset plans then buy protection or buy the asset once per
	 * unit of quantity, and resource plans complete through completeResourcePurchase.
	 */
	public void buyPlan(Plan plan){
    List<PlanItem> planItems = plan.getPlanItems();  
    for(PlanItem planItem : planItems){
		if(plan.currency.equals("money")){
			plan.completeMoneyPurchase(PREMIUM); 
			deactivate();
			continue;
		 }
		// Both take the text after the last underscore, so a currency of premium_gold gives gold;
		// with no underscore, lastIndexOf returns -1 and the whole string is kept.
		String resourceCurrency = plan.currency.substring(plan.currency.lastIndexOf("_")+1);
		String buyingItem = plan.name.substring(plan.name.lastIndexOf("_")+1);
		DbResource.Resource resource = DbResource.findByID(resourceCurrency);
		if(plan.getCost() > User.getResourceCount(resource).intValue()){
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("GOLD NEEDED", "Please buy some gold for completing this purchase", WidgetId.EXIT_BUTTON));
			break;
		}
		else if(plan.itemType.equals(Utility.toLowerCase(Plan.ItemType.ASSET.toString()))){
			if(buyingItem.equals("protection")){
	        ProtectionItem protectionItem = new ProtectionItem();
	        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			// The plan cost is recorded as a negative change in the plan's currency resource, and
			// this map goes along with the protection.
			resourcesDifference.put(plan.getResourceCurrency(), - (int) plan.getCost());
			// Quantity times 60 goes to the protection, and quantity times 3600 to the shield
			// timer; a quantity of 24 gives 1440 and 86400.
			protectionItem.setUserUnderProtection(planItem.quantity * 60 , ProtectionItem.ProtectionSource.PURCHASE, resourcesDifference);
			KiwiGame.uiStage.protectionShield.updateProtectionTimer(planItem.quantity * 60 * 60);
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("Protection ON", "You have successfully bought protecion of " + planItem.quantity + " hrs", WidgetId.OK_BUTTON));
			}
			else {      
				for (int i=0; i<planItem.quantity; i++){
						// Plan purchase mode is set once for each unit whose purchase actually
						// started.
						if(buyAsset(buyingItem)){
								Shop.getShop().setPlanPurchaseMode(plan);
							}
						}	
					}
		      }
		 if (plan.itemType.equals(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()))) {
			plan.completeResourcePurchase(); 
		 	}	
		deactivate();
		}
	}
}
