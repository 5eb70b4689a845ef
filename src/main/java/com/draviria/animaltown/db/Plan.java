/*
 * Plan rows are shop offers priced in real money or in an in-game resource, each holding plan
 * items loaded lazily from the database. For steel and fuel, the quantity and cost are percentages
 * of the resource's storage limit and are recomputed from the user's current limits.
 * Currency-priced purchases send the resource delta to the server, then apply it locally and
 * refresh the UI and shop. Money purchases go through the billing manager. The result comes back
 * through the static onPlanPurchaseSuccess, which grants the items and reports the order. The
 * static currentproductId links the two calls in test mode.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.util.Utilities;

import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "plans")
public class Plan extends VerifiableDaoEnabled<Plan, Integer> {
	public static final String CURRENCY_MONEY = "money";
	
	@DatabaseField(id = true, columnName = "plan_id")
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	@DatabaseField
	public String currency;

	@DatabaseField
	private double cost;

	@DatabaseField(columnName = "product_identification_number")
	public String productIdentificationNumber;

	@DatabaseField
	public String itemType;
	
	@DatabaseField(columnName="display_order")
	public int displayOrder;
	
	@DatabaseField
	public int version;
	/**
	 * Cached on first getPlanItems call and never refreshed afterwards.
	 */
	private List<PlanItem> planItems;
	
	
	Plan(int mid, String mname, String mdesc, String mCurrency, double mcost, String mitemType, String mPIN) {
		this.id = mid;
		this.name = mname;
		this.description = mdesc;
		this.cost = mcost;
		this.productIdentificationNumber = mPIN;
		this.currency = mCurrency;
		this.itemType=mitemType;
	}

	public Plan() {
		// needed by ormlite
	}
	
	public List<PlanItem> getPlanItems() {
		if (planItems == null)
			planItems = AssetHelper.getPlanItemFC(this);
		return planItems;
	}

	public int getResourceQuantity(Resource resource) {
		for (PlanItem item : getPlanItems()) {
			if (item.getItemId().equalsIgnoreCase(resource.getAbsoluteName()))
				return item.getResourceQuantity();
		}
		return 0;
	}
	
	public int getItemQuantity(String itemId){
		for (PlanItem item : getPlanItems()) {
			if (item.getItemId().equalsIgnoreCase(itemId))
				return item.quantity;
		}
		return 0;		
	}
	
	public int getResourceQuantity(DbResource resource) {
		return 0;
	}

	public static enum ItemType {
		RESOURCE, ASSET
	}

	@Override
	public String toString() {
		return "[Plan: name: " + this.name + ", desc: " + this.description + 
				", currency:" + currency + ", cost: " + cost + "productIdentificationNumber =" 
				+ productIdentificationNumber + " ]";
	}

	
	@Override
	public String getMD5HashString() {
		// Whole-number costs are written without a decimal part, so 5.0 hashes as "5" while 4.99
		// stays "4.99".
		String s;
		if(cost% 1 != 0)
			s=id + name + currency + cost + productIdentificationNumber;
		else{
			int costinInt = (int) cost;
			s= id + name + currency + costinInt + productIdentificationNumber;
		}
		return s;	
	}

	/**
	 * This overwrites the stored cost field for percentage resource plans. At 100% the price is
	 * the gold cost of the quantity. Otherwise it is the smaller of that and 80% (truncated) of
	 * the gold cost of the whole remaining limit.
	 */
	public double getCost() {
		if (isResourcePlan() && isResourceinPercentage()) {
			int percentage = getItemQuantity(getItemName());
			if (percentage == 100)
				cost = DbResource.getGoldCostForResource(getQuantity());
			else{
				Resource resource = DbResource.findByID(getItemName());
				cost = Math.min(DbResource.getGoldCostForResource(getQuantity()), (int)(0.8f*DbResource.getGoldCostForResource(resource.getRemainingLimit())));
			}
		}
		return cost;
	}

	/**
	 * Percentage plans take percent of the max limit, capped at what still fits. For example, 50%
	 * of 1000 with 300 remaining gives min(500, 300) = 300.
	 */
	public int getQuantity() {
		if (isResourcePlan() && isResourceinPercentage()) {
			Resource resource = DbResource.findByID(getItemName());
			int percentage = getItemQuantity(getItemName());
			return Math.min(percentage * resource.getMaxLimit() / 100,resource.getRemainingLimit() );
		}
		return getItemQuantity(getItemName());
	}

	public boolean isResourceinPercentage() {
		Resource resource = DbResource.findByID(getItemName());
		return (resource == Resource.STEEL || resource == Resource.FUEL) ? true : false;
	}

	public String getItemName() {
		// The item is the text after the last underscore. A name with no underscore yields the
		// whole name, because lastIndexOf returns -1.
		return name.substring(name.lastIndexOf("_")+1);
	}


	public boolean isResourcePlan() {
		return itemType.equals(Utility.toLowerCase(ItemType.RESOURCE.toString()));
	}
	
	public boolean isTapjoyPlan(){
		return name.startsWith("tapjoy_");
	}
	
	public Resource getResource() {
		return isResourcePlan() ? DbResource.findByID(getItemName()) : null;
	}

	public boolean isProtectionPlan() {
		return getItemName().equals(Utility.toLowerCase("protection"));
	}
	
	/* a plan is valid if at least one of its plan items is valid.
	 */
	public boolean isValidPlan() {
		// Once one item is valid the flag stays true, so the result is true when any item is valid
		// and false for an empty list.
		boolean valid = false;
		for (PlanItem planitem : getPlanItems()) {
			if (!valid && !planitem.isValidPlanItem())
				valid = false;
			else
				valid = true;
		}
		return valid;
	}

	public boolean isPlanMoneyType() {
		return currency.equals(CURRENCY_MONEY) ? true : false;
	}

	public Resource getResourceCurrency() {
		// The currency column uses the same last-underscore suffix convention as the plan name.
		String resourceCurrency = currency.substring(currency.lastIndexOf("_")+1);
		return DbResource.findByID(resourceCurrency);
	}

	public void completeResourcePurchase() {
		Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		Resource buyingItem = DbResource.findByID(getItemName());
		// The purchased quantity is added and the cost subtracted in one delta map. The server is
		// called before the local counts and UI are updated.
		resourcesDifference.put(buyingItem, getResourceQuantity(buyingItem));
		resourcesDifference.put(getResourceCurrency(), -(int) getCost());
		ServerApi.purchaseResource(this, resourcesDifference, true);
		User.updateResourceCount(resourcesDifference);
		KiwiGame.uiStage.updateResources();
		Shop.getShop().updateShopOnPurchase();
	}

	public void completeAssetPurchase() {
		Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		resourcesDifference.put(getResourceCurrency(), -(int) getCost());
		ServerApi.takeAction(ServerAction.PURCHASE_PLAN, this, "", "", null, null, null, resourcesDifference, true);
		User.updateResourceCount(resourcesDifference);
		KiwiGame.uiStage.updateResources();
		Shop.getShop().updateShopOnPurchase();
	}

	public static String currentproductId;
	public void completeMoneyPurchase(String source) {
		if (KiwiGame.appBillingManager != null && Config.MARKET_PURCHASE_ENABLED) {
		    if (!Config.TEST_IN_APP_ENABLED) {
		        // The payload gets three trailing commas so that it splits into exactly four
		        // fields in onPlanPurchaseSuccess.
		        KiwiGame.appBillingManager.requestPurchase(productIdentificationNumber, source + ",,,");
		    } else {
		        // buy the test product and remember which real product was requested
		        KiwiGame.appBillingManager.requestPurchase(Config.TEST_IN_APP_PRODUCT_ID, source + ",,,"); 
		        currentproductId = productIdentificationNumber;
		    }
		}
		if (!Config.MARKET_PURCHASE_ENABLED) {
			// With market purchases disabled, the items are granted directly and no currency is
			// deducted.
			Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			Resource buyingItem = DbResource.findByID(getItemName());
			resourcesDifference.put(buyingItem, getResourceQuantity(buyingItem));
			User.setPreference("kiwi_payer_flag_007", "1");
			ServerApi.takeAction(ServerAction.PURCHASE_PLAN, this, "", "", null, null, null, resourcesDifference, true);
			User.updateResourceCount(resourcesDifference);
			KiwiGame.uiStage.updateResources();
			Shop.getShop().updateShopOnPurchase();
		}
	}

	public static void onPlanPurchaseSuccess(String orderId, String productId, String developerPayload,String packageName,
			String purchaseToken, String notificationId, long purchaseTime, long nonce) {
		
		EventLogger.DEVICE_APP.debug("PURCHASE SUCCESS:", currentproductId);
		
		if(Config.TEST_IN_APP_ENABLED){
			// In test mode the billing result names the test product, so the real product
			// remembered by completeMoneyPurchase is used instead.
			productId = currentproductId;
		}
		
		
		// A null product id becomes "-1" so the lookup below receives a non-null string.
		if (productId == null)
			productId = "-1";
		if (developerPayload == null)
			developerPayload = "";
		if (packageName == null)
			packageName = "";
		
		Plan plan = AssetHelper.getPlansWithProductId(productId);
		// A successful payment with no matching plan is only logged and handled as an exception;
		// nothing is granted.
		if(plan==null){
			AndroidCustomLogger.getInstance().log("Plan purchase successful with no plan id. Tx details: " + "productId=" + productId
			+ ", orderId=" + orderId + ", developerPayload=" + developerPayload);
			AndroidCustomLogger.getInstance().handleException(null, LogEventType.PLAN_PURCHASE_ERROR);
			
		}

		else{

			int size = plan.getPlanItems().size();
			PlanItem[] planItems = plan.getPlanItems().toArray(new PlanItem[size]);

			if (KiwiGame.analyticsTracker != null)
				KiwiGame.analyticsTracker.trackInappPurchase(orderId, plan.name, plan.name + "_" + plan.id, plan.getCost());

			Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();		
			for (int i = 0; i < size; i++) {
				Resource resource = DbResource.findByID(planItems[i].getItemId());
				resourcesDifference.put(resource, planItems[i].getResourceQuantity());
			}

			// report the payer flag only on the first paid purchase
			String originalPayerFlag = User.getPreference("kiwi_payer_flag_007", "0");
			if(originalPayerFlag.equals("0") && KiwiGame.analyticsTracker != null) {
				KiwiGame.analyticsTracker.trackPayerFlag();
			}

			User.setPreference("kiwi_payer_flag_007", "1");

			// The limit -1 keeps trailing empty fields, so "shop,,," yields four parts. Any other
			// count is replaced by four empty strings.
			String[] devPayload = developerPayload.split(",", -1);
			if (devPayload.length != 4) {
				devPayload = new String[4];
				devPayload[0] = "";
				devPayload[1] = "";
				devPayload[2] = "";
				devPayload[3] = "";
			}

			ServerApi.takeAction(ServerAction.PURCHASE_PLAN, plan, orderId, devPayload[0], devPayload[1], devPayload[2], devPayload[3],
					resourcesDifference, packageName, purchaseToken, notificationId, developerPayload, purchaseTime, nonce, true);
			User.updateResourceCount(resourcesDifference);
			Utilities.setIsPayer(User.userPreferences);
			User.setPreference("kiwi_payer_flag_007", "1");
		}
	}
}
