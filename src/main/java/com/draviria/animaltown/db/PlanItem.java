/*
 * Plan items are the rows of the plan_items table, each tying one item id and quantity to a parent
 * plan. For steel and fuel, quantity is read as a percentage of the storage limit and converted to
 * an amount that still fits the user's storage. Plan.isValidPlan uses isValidPlanItem to decide
 * whether a plan can be offered.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "plan_items")
public class PlanItem extends VerifiableDaoEnabled<PlanItem, Integer> {

	@DatabaseField(id = true, columnName = "plan_item_id")
	public int id;

	@DatabaseField(columnName = "plan_id", foreign = true)
	private Plan plan;

	@DatabaseField(columnName = "item_id")
	private String itemId;

	@DatabaseField(columnName = "item_type")
	private String itemType;

	@DatabaseField
	public int quantity;
	
	@DatabaseField
	public int salePercentage;
	
	@DatabaseField
	public int version;
	
	public PlanItem() {
		// needed by ormlite
	}

	PlanItem(int id, Plan bplan, String itemId, String itemType, int quan) {
		this.id = id;
		this.plan = bplan;
		this.itemId = itemId;
		this.itemType = itemType;
		this.quantity = quan;
	}

	@Override
	public String toString() {
		return "[PlanItem: plan_id:" + plan.id + ", item_id: " + itemId + ", quantity: " + this.quantity + " ]";
	}

	
	@Override
	public String getMD5HashString() {
		return "" + id + plan.id + itemId + quantity  + salePercentage;
	}

	public String getItemId() {
		return itemId;
	}

	public int getResourceQuantity() {
		Resource resource = DbResource.findByID(getItemId());
		// Percentage items grant quantity% of the max limit, capped by free space. For example, 25
		// with max 1000 and 900 held gives min(250, 100) = 100. Other items return quantity
		// unchanged.
		return isResourceinPercentage() ? Math.min(resource.getMaxLimit() * quantity/ 100, (resource.getMaxLimit() - User.getResourceCount(resource).intValue())) : quantity;
	}
	
	public boolean isResourceinPercentage() {
		Resource resource = DbResource.findByID(getItemId());
		return (resource == Resource.STEEL || resource == Resource.FUEL) ? true : false;
	}

	public boolean isResource(){
		return itemType.equals(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()));
	}
	
	/* a percentage-based resource item is not valid once the resource limit is reached,
	 * or, below 100%, when its percentage is not less than the remaining share of the limit.
	 */
	public boolean isValidPlanItem() {
		if (isResource() && isResourceinPercentage()) {
			Resource resource = DbResource.findByID(getItemId());
			if (quantity == 100) {
				if (resource.isResourceLimitReached())
					return false;
			} else {
				// The remaining space is converted to a whole percentage of the max. For example,
				// 300 of 1000 gives 30, so a 40% item is invalid.
				if (quantity >= (resource.getRemainingLimit() * 100) / resource.getMaxLimit() || resource.isResourceLimitReached())
					return false;
			}
		}
		return true;
	}
	

}
