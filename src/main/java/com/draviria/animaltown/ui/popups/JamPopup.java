/*
 * Shows and handles the "not enough resource" popup. The static show methods take a cost, either
 * for one resource or read from an asset's cost list. They first check depot capacity, then send
 * any shortage of limited resources to a resource-to-gold popup. A gold shortfall alone picks a
 * shop plan and opens a JamPopup. The popup builds option rows from that plan, each a
 * ResourceUpdateDetail that reports clicks back to the popup. Every click is dispatched on its
 * widget id and logged with the source, the action, the asset, the resource and the activity.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.OverlayContainer;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JamPopup extends PopUp implements IClickListener{
	/**
	 * Where the popup was opened from; getName gives the lower-cased constant, which is what the
	 * click event log records.
	 */
	public enum JamPopupSource {
		QUEST_SKIP, QUEST_TASK_SKIP, SPEED_UP, EXPANSION, COMPLETE_ASSET, MARKET, ALLIANCE, DAILY_NEWS, RESOURCE_SINK, NOT_ENOUGH_RESOURCE, DEBRIS_CLEAR, OTHERS, UPGRADE;
		public String getName() {
			return Utility.toLowerCase(this.toString());
		}
	}

	/**
	 * Which option the player chose; its lower-cased name is logged as the action taken.
	 */
	public enum JamPopupAction {
		CANCEL, TAPJOY, BEST_VALUE, MARKET;
		public String getName() {
			return Utility.toLowerCase(this.toString());
		}
	}

	private OverlayContainer mainContainer;
	Cell<TextureAssetImage> icon1;
	Cell<Label> optionText1;
	Cell<TextureAssetImage> icon2;
	/**
	 * Holds the location form of the constructor's resource, used for the offer wall and the
	 * logged resource id.
	 */
	private Resource resource = null;
	private String questId="";
	private String activityId="";
	private String resourceId="";
	/**
	 * Defaults to OTHERS and is replaced by the constructor argument; it goes into the offer-wall
	 * payload and the event log.
	 */
	private JamPopupSource source = JamPopupSource.OTHERS;

	Cell<Label> optionText2;
	Cell<Label> optionText3;

	Cell<Button> tapJoyButton = null;
	Cell<Button> bestValueButton = null;
	Cell<Button> marketButton = null;
	Button closeButton;
	VerticalContainer notEnoughResourceContainer = new VerticalContainer();
	private Asset activeAsset;
	/**
	 * The plan the bundle option buys; purchaseResource reads its first item and its cost.
	 */
	Plan minBundlePlan;

	public JamPopup(Resource resource, JamPopupSource source, Plan plan, Asset activeAsset, String questId, String activityId) {
		
		super(UiAsset.NOT_ENOUGH_RESOURCES_POPUP_BG, WidgetId.JAM_POPUP);
		
		// Only the field keeps the location resource; the title and the row layout below use the
		// resource argument as passed.
		this.resource = resource.getLocationResource();
		this.activeAsset = activeAsset;
		this.questId = questId;
		this.activityId = activityId;
		this.source = source;
		minBundlePlan = plan;
		
		initTitleAndCloseButton("NOT ENOUGH " + Utility.toUpperCase(resource.getCamelNamePlural()), LabelStyleName.HYBREA_32.getName(), 16,
				10, 23);
		
		// Black title text with a white shadow, set after initTitleAndCloseButton has created
		// titleLabel.
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		// initialize components
		initializeMainContainer();
		// Builds the option rows into notEnoughResourceContainer, which is then added with a fixed
		// 525 by 290 size to the right of the announcer.
		initilizeLayout(resource, plan);
		add(notEnoughResourceContainer).width(525.0F).height(290.0F)
				.expand().fill().right().padRight(30.0F).padBottom(20.0F);
	}

	public GameAssetManager.TextureAsset getIntroAnnouncer() {
		//TODO make a get file path method. that will generate path according to name and extention
		String imagePath= Config.ASSET_FOLDER_CHARACTERS+"/averyneutral.png"; 
		
		String defaultImagePath= Config.ASSET_FOLDER_CHARACTERS+"averyneutral.png" ; 
		// Looks up the announcer texture by its path, passing a second path for the default.
		GameAssetManager.TextureAsset introAnnouncer = GameAssetManager.TextureAsset.get(
				imagePath, 
				defaultImagePath, 
				0, 0, 
				358, 
				834,false);
		return introAnnouncer;
	}

	/**
	 * Intialize main Container content
	 */
	private void initializeMainContainer() {
		mainContainer = new OverlayContainer();
		// The overlay spans the whole UI viewport so the announcer can be placed by absolute
		// offsets from its corner.
		mainContainer.size(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT);
		final TextureAssetImage announcerImage = new TextureAssetImage(getIntroAnnouncer());

		Container announcerImageContainer = new Container();
		announcerImageContainer.addImage(announcerImage).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.FOUR_HUNDRED_SEVENTY.getValue());
		// Negative offsets place the announcer container relative to the overlay's origin rather
		// than inside a table cell.
		mainContainer.add(announcerImageContainer, -UIProperties.TWENTY_SIX.getValue(), -UIProperties.FOUR_HUNDRED.getValue());

		add(mainContainer).expand().bottom().left();

	}

	protected void initilizeLayout(Resource resource, Plan plan) {
		// The plan must have at least one item; the first item's quantity is the bundle size shown
		// in the text.
		int minBundle = ((PlanItem)plan.getPlanItems().toArray()[0]).quantity;
		int costinInt = 0;
		double bundleCost = plan.getCost();
		// Only a whole-number cost is copied into costinInt, e.g. 25.0 becomes 25; any other cost
		// leaves it at 0.
		if (bundleCost % 1 == 0) {
			costinInt = (int) plan.getCost();
		}

		String bestPackageText = "";
		// Resource plans measured in percent read like "10% " followed by the plural name; other
		// plans show the plain count.
		if (plan.isResourcePlan() && plan.isResourceinPercentage())
			bestPackageText = minBundle + "% " + resource.getCamelNamePlural();
		else
			bestPackageText = (minBundle + " " + resource.getCamelNamePlural());
		// Money plans get two rows, a free offer-wall row and the bundle priced in formatted
		// currency; other plans get a single bundle row showing the integer cost with the gold
		// icon flag set.
		if(plan.isPlanMoneyType()){
			notEnoughResourceContainer.add(new ResourceUpdateDetail(resource, "Earn " + resource.getCamelNamePlural(), WidgetId.JAMPOPUP_TAPJOY_OPTION, "FREE!", false, this)).padLeft(10.0F);
			notEnoughResourceContainer.add(new ResourceUpdateDetail(resource, bestPackageText, WidgetId.JAMPOPUP_BESTVALUE_OPTION, Utility.getFormattedCurrency(bundleCost),  true, this)).padLeft(10.0F);
		}
		else
			notEnoughResourceContainer.add(new ResourceUpdateDetail(resource, bestPackageText, WidgetId.JAMPOPUP_BESTVALUE_OPTION, "" + costinInt,  true, this)).padLeft(10.0F);
		// The shop row is added last in both cases, so rows run from cheapest effort to browsing
		// the shop.
		notEnoughResourceContainer.add(new ResourceUpdateDetail(resource, resource.getCamelNamePlural() + " Shop", WidgetId.JAMPOPUP_MARKET_OPTION, "Go!", false, this)).padLeft(10.0F);
	}

	@Override
	protected void pushRequiredTextureAssets() {
		//do nothing
	}

	/** This will handle various clicks on buttons
	 * 
	 */
	@Override
	public void click(WidgetId widgetId) {
		// Stays empty when the popup has no active asset; it is logged and sent in the offer-wall
		// payload.
		String assetId = "";
		if(activeAsset != null) assetId = activeAsset.id;
		// Any widget id not matched below is logged as a cancel.
		String actionTaken = JamPopupAction.CANCEL.getName();
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			actionTaken = JamPopupAction.CANCEL.getName();
			// Closing also cancels whatever purchase the selected game actor has pending.
			if (KiwiGame.gameStage.contextSelectedActor != null) {
				KiwiGame.gameStage.contextSelectedActor.cancelPurchase();
			}
			break;
		case JAMPOPUP_TAPJOY_OPTION:
			stash();
			// Pipe-separated payload using the upper-case source constant, e.g.
			// SPEED_UP|assetId|questId|activityId, handed to the offer wall with the resource.
			String devPayLoad = source.toString() + "|" + assetId + "|" + questId + "|" + activityId;
			KiwiGame.tapjoyInstance.displayTapjoyOfferWall(resource, devPayLoad);
			actionTaken = JamPopupAction.TAPJOY.getName();
			break;
		case JAMPOPUP_BESTVALUE_OPTION:

			// Purchase runs before stash because purchaseResource may itself stash and open
			// another popup.
			purchaseResource();
			stash();
			actionTaken = JamPopupAction.BEST_VALUE.getName();
			break;
		// This case has no break and falls into default, which only breaks.
		case JAMPOPUP_MARKET_OPTION:
			stash();
			actionTaken = JamPopupAction.MARKET.getName();
			Shop.getShop().openResourceView(Resource.FUEL);
		default:
			break;
		}
		// resourceId keeps its earlier value when the resource is null.
		if (resource != null){
			resourceId = resource.getAbsoluteName();
		}
		// Every click path logs one event, tagged with the player's XP level.
		EventManager.logJamPopupEvent(User.getLevel(Resource.XP), source.getName(), actionTaken, assetId, resourceId, activityId);

	}

	public void purchaseResource() {
		// A resource quantity of 0 in the first plan item means nothing can be bought, so a
		// depot-full message is shown instead.
		int value = ((PlanItem)minBundlePlan.getPlanItems().toArray()[0]).getResourceQuantity();
		if (value == 0) {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("DEPOT FULL", "You need to upgrade your resource depot. Cannot buy", WidgetId.OK_BUTTON));
			stash();
		} else {
			String assetName = "";
			// Money plans go straight to completeMoneyPurchase with the source name; resource
			// plans first need enough of the plan's currency.
			if(minBundlePlan.isPlanMoneyType()){
				minBundlePlan.completeMoneyPurchase(source.getName());
			}else{
				
				// When the player can pay the plan's cost, the resource purchase completes.
				if (User.getResourceCount(minBundlePlan.getResourceCurrency()) >= minBundlePlan.getCost()) {
					minBundlePlan.completeResourcePurchase();
				} else {
					stash();
					// When the player cannot pay, this popup closes and show runs again for the
					// currency shortfall, which may open a further jam or resource-to-gold popup.
					show(activeAsset, minBundlePlan.getResourceCurrency(), (int)minBundlePlan.getCost(), source,"",assetName);
				}
			}
			
		}
	}

	/**
	 * One option row: an icon, a description and a short blue button carrying the row's widget id,
	 * all reporting to the given listener.
	 */
	public class ResourceUpdateDetail extends Container implements IClickListener {

		Container resourceRowContainer;

		public ResourceUpdateDetail(Resource resource, String resourceDescription, WidgetId widget, String buttonText, boolean isGoldIconVisible, IClickListener listener) {
			super(widget);
			// Both the outer row and the inner background container forward clicks to the same
			// listener.
			this.setListener(listener);
			resourceRowContainer = new Container(UiAsset.NOT_ENOUGH_RESOURCE_ROW_BG);

			resourceRowContainer.setListener(listener);
			initializeResourceDetailView(resource, resourceDescription, buttonText, widget, isGoldIconVisible, listener);
			add(resourceRowContainer).expand();
		}

		/**
		 * This will initialize each resource Details view
		 * 
		 * @param resource
		 * @param resourceDescription
		 * @param buttonText
		 * @param widget
		 * @param isGoldIconVisible
		 * @param listener
		 */
		private void initializeResourceDetailView(Resource resource, String resourceDescription, String buttonText, WidgetId widget, boolean isGoldIconVisible, IClickListener listener) {
			Container resourceIconImage = new Container();
			// add resource icon
			if (resource.equals(Resource.GOLD)) {
				resourceIconImage.addImage(UiAsset.POPUP_GOLD_ICON);
			} else if (resource.equals(Resource.FUEL)) {
				resourceIconImage.addImage(UiAsset.POPUP_FUEL_ICON);
			} else if (resource.equals(Resource.STEEL)) {
				resourceIconImage.addImage(UiAsset.POPUP_STEEL_ICON);
			}
			resourceRowContainer.add(resourceIconImage).width(UIProperties.SEVENTY_SIX.getValue()).expand().fill().center().padBottom(UIProperties.TEN.getValue());

			// Add resource Description
			Container resourceDetailTextContainer = new Container();
			resourceDetailTextContainer.addLabel(resourceDescription, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), LabelStyle.class)).expand().left();
			resourceRowContainer.add(resourceDetailTextContainer).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().left().padBottom(UIProperties.FIFTEEN.getValue())
					.padLeft(UIProperties.FIFTEEN.getValue());
			// Add Button Text

			Container goldButtonIcon = new Container(listener);
			// Fixed offsets place the label group over the button added below.
			goldButtonIcon.setX(UIProperties.FIFTY_SIX.getValue());
			goldButtonIcon.setY(UIProperties.TWENTY_THREE.getValue());
			// The small gold icon appears only for priced rows whose resource is not gold itself.
			if (!resource.equals(Resource.GOLD) && isGoldIconVisible) {
				goldButtonIcon.addImage(UiAsset.POPUP_GOLD_ICON).size(UIProperties.TWENTY_TWO.getValue(), UIProperties.TWENTY_TWO.getValue());
			}
			Label buttonLabel = new Label(buttonText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			// Priced rows colour their button text gold-yellow whatever the resource.
			if (isGoldIconVisible) {
				buttonLabel.setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
			}
			goldButtonIcon.add(buttonLabel).center();

			Cell<Button> textButtonCell = resourceRowContainer.addButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget).expand().left().padBottom(UIProperties.TEN.getValue())
					.padRight(UIProperties.TWO.getValue());
			// The label group becomes a child of the button so it is drawn on top of the button
			// face.
			textButtonCell.getWidget().addActor(goldButtonIcon);
		}

		@Override
		public void doubleClick(WidgetId widgetId) {

		}
	}
	
	@Override
	public void unfocus() {
	}
	
	@Override
	public void focus() {	
	}
	
	/**
	 * Inputs: resourceCostMap: HashMap that holds the resources required of type Resource.Resource in the form Map<Resource,Integer>
	 * source: source of the Jam PopUp.
	 * resourceCostMap - order specifies the priority of the resources
	 * 
	 * Returns: true - If a storage, resource shortage or Jam popup is shown, false - otherwise
	 */

	public static boolean show(Asset activeAsset, Map<Resource, Integer> resourceCostMap, JamPopupSource source, String questId, String activityId) {
		boolean showResourceNotEnoughPopUp = false;
		// A fresh map from User collects the per-resource shortfall.
		Map<Resource, Integer> resorceShortageMap = User.getNewResourceDifferenceMap();
		// Storage is checked first; if a cost exceeds a depot's maximum, that popup has been shown
		// and true is returned without checking counts.
		if (!checkStorageSpaceEnough(resourceCostMap)) {
			return true;
		}
		// iterate through the resourceCostMap and check if some of the resources are in short of what is asked...
		// if yes make them a part of resourcesShortageMap

		for (Resource resource : resourceCostMap.keySet()) {
			int resourceCost = resourceCostMap.get(resource);
			// Only limited resources count; the stored value is the shortfall, e.g. cost 500 with
			// 320 held gives 180.
			if (resource.isLimited() && User.getResourceCount(resource) < resourceCost) {
				resorceShortageMap.put(resource, (resourceCost - User.getResourceCount(resource)));
				showResourceNotEnoughPopUp = true;
			}
		}
		
		// Any limited shortage takes priority over gold and shows the resource-to-gold popup.
		if (showResourceNotEnoughPopUp) {
			showResourcetoGoldPopup(resorceShortageMap, source, activeAsset, questId, activityId);
			return true;
		} else if (resourceCostMap.get(Resource.GOLD) != null) {
			// With no limited shortage, a gold cost of 50 with 30 held gives a shortfall of 20 to
			// pick a plan for; 0 or less falls through to false.
			int minBundle = resourceCostMap.get(Resource.GOLD) - User.getResourceCount(Resource.GOLD);
			if (minBundle > 0) {
				return showPopup(Resource.GOLD, minBundle, source, activeAsset, questId, activityId);
			}
		}
		// False tells the caller nothing was shown and it can go ahead.
		return false;

	}

	public static boolean show(Asset activeAsset, Resource resource, int resourceCost, JamPopupSource source, String questId, String activityId) {
		Map<Resource, Integer> resourceCostMap = User.getNewResourceDifferenceMap();
		// A null resource means the costs come from activeAsset, which must then be non-null.
		if (resource != null) {
		
			resourceCostMap.put(resource, resourceCost);
		} else {
			//calculate map from active assets cost list;
			Collection<IAssetCost> list = activeAsset.getCosts();
			for (int i = 0; i < list.toArray().length; i++) {
				IAssetCost aCost = ((IAssetCost) list.toArray()[i]);
				// Negative quantities are skipped; a resource listed twice keeps its later
				// quantity.
				if (aCost.getQuantity() >= 0)
					resourceCostMap.put(aCost.getResource(), aCost.getQuantity());
			}
		}
		return show(activeAsset, resourceCostMap, source, questId, activityId);
	}

	public static boolean checkStorageSpaceEnough(Map<Resource,Integer> resourceCostMap){
		String message = "";
		boolean showpopup = false;
		// Collects the names of limited resources whose cost exceeds their maximum, each followed
		// by " and ".
		for (Resource resource : resourceCostMap.keySet()) {
			if (resource.isLimited() && resource.getMaxLimit() < resourceCostMap.get(resource)) {
				message = message + resource.getCamelName() + " and ";
				showpopup = true;
			}
		}
		if (showpopup) {
			// Trims from the last "and", e.g. "A and B and " becomes "A and B " and "A and "
			// becomes "A ".
			message = message.substring(0, message.lastIndexOf("and"));
			String text = "";
			// A remaining "and" selects the plural "both Depots" text; a single name selects the
			// text that names its depot.
			if (message.contains("and"))
				text = "Not enough space in " + message + "Depots! Upgrade both Depots to accomodate resources and complete task";
			else
				text = "Not enough space in " + message + "Depot! Upgrade " + message + "Depot to accomodate resources and complete task";
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("INSUFFICIENT STORAGE", text, WidgetId.OK_BUTTON));
		} else {
			// True means every cost fits; false means the storage popup has been queued.
			return true;
		}
		return false;
	}
	
	/**
	 * Inputs: Asset asset, whose upgrade/buy to be triggered.
	 * 
	 * Returns: true - If every limited resource cost fits within its max limit, false - otherwise
	 */

	public static boolean checkStorageSpaceEnough(Asset asset) {
		//check if new asset itself max than resource limit
		Collection<IAssetCost> list = asset.getCosts();
		for (int i = 0; i < list.toArray().length; i++) {
			IAssetCost aCost = ((IAssetCost) list.toArray()[i]);
			// Uses the same non-negative filter as show, but only reports the result and shows no
			// popup.
			if (aCost.getQuantity() >= 0){
				Resource resource = aCost.getResource();
				if (resource.isLimited() && resource.getMaxLimit() < aCost.getQuantity()) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean showPopup(Resource res, int minCost, JamPopupSource source, Asset activeAsset, String questId, String activityId) {
		Plan plan = null;
		
		String planName = res.getPlanName();
		// Plans come from the shop's exclusive list for the resource's plan name, in the list's
		// order.
		List<Plan> planList = Shop.getExclusivePlanList(planName);
		for(Plan p:planList){
			// Picks the first valid plan whose first item covers the shortfall, e.g. for 20 with
			// plans of 10, 50 and 100 it picks 50.
			if(((PlanItem)p.getPlanItems().toArray()[0]).getResourceQuantity() >= minCost){
				if(p.isValidPlan()){
					 plan = p;
					planList.indexOf(p);
					break;
				}
				
			}
		}
		
		// When no plan qualifies, the last plan in the list is used, so the list must not be
		// empty.
		if (plan == null) {
			plan = planList.get(planList.size() - 1);
			int lastIndex = planList.size() - 1;
		}
		// Always queues a JamPopup and returns true.
		PopupGroup.addPopUp(new JamPopup(res, source, plan, activeAsset, questId, activityId));
		return true;
	}

	private static boolean showResourcetoGoldPopup(Map<Resource, Integer> resorceShortageMap, JamPopupSource source, Asset activeAsset, String questId, String activityId) {
			 // Only the shortage map is passed on; the popup itself decides how the shortfall is
			 // paid.
			 PopupGroup.addPopUp(new ResourceToGoldPopUp( resorceShortageMap));
		return true;
	}

}
