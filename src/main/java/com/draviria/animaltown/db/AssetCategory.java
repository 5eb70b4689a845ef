/*
 * ORMLite row of asset_categories, found through AssetHelper by id. The static helpers turn an
 * AssetCategoryName into that id by lower-casing its name. Text columns that name other things
 * (actor class, sped resource, parent category) are resolved into objects when read. The market
 * icon is built on first use and cached on the instance. equals also accepts the matching
 * AssetCategoryName.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.Config.AssetCategoryName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.List;

/**
 * A category of assets, keyed by the lower-case name of an AssetCategoryName ("houses",
 * "combat", ...). It also says which resource speeds up its assets and how the market shows it.
 */
@DatabaseTable(tableName = "asset_categories")
public class AssetCategory extends BaseDaoEnabled<AssetCategory, String> {

	@DatabaseField(columnName = "asset_category_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	/**
	 * Resolved by getActorClass each time it is called; the result is not cached.
	 */
	@DatabaseField(columnName = "actor_class")
	public String actorClass;

	/**
	 * A resource id, turned into a Resource by getSpedResource.
	 */
	@DatabaseField(columnName = "sped_resource")
	public String spedResource;

	@DatabaseField(columnName = "is_upgradable")
	public boolean upgradable;

	@DatabaseField(columnName = "is_walkable")
	public boolean walkable;

	@DatabaseField(columnName = "has_sub_folder")
	public boolean subFolder;

	@DatabaseField(columnName = "is_hidden_in_market")
	public boolean hiddenInMarket;

	/**
	 * Id of another category, looked up by getParentMarketCategory after trimming. Blank means no
	 * parent.
	 */
	@DatabaseField(columnName = "market_category_parent")
	public String marketCategoryParent;

	@DatabaseField(columnName = "display_order")
	public int displayOrder;

	/**
	 * Not a column; built by getMarketCategoryAsset on first call.
	 */
	private TextureAsset marketCategoryAsset;

	public AssetCategory() {
	}

	/**
	 * The actor class named in actor_class (a class of com.draviria.animaltown.actors, or a full
	 * class name), or null when none is set, which lets Asset.place choose.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends MyPlaceableActor> getActorClass() {
		if (actorClass == null || actorClass.trim().length() == 0) {
			return null;
		}
		String className = actorClass.trim();
		// A bare name "X" becomes "<package of MyPlaceableActor>.X". A name with a dot is used as
		// a full class name.
		if (!className.contains(".")) {
			className = MyPlaceableActor.class.getPackage().getName() + "." + className;
		}
		try {
			// The cast is unchecked, so a class that is not a MyPlaceableActor loads here without
			// error. An unknown class gives null, the same as no class being set.
			return (Class<? extends MyPlaceableActor>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * The resource paid to speed up this category's assets; gold when none is set.
	 */
	public Resource getSpedResource() {
		// Any id that DbResource does not resolve, including an unset one, gives GOLD.
		Resource resource = DbResource.findByID(spedResource);
		return resource == null ? Resource.GOLD : resource;
	}

	public boolean isUpgradable() {
		return upgradable;
	}

	public boolean isWalkable() {
		return walkable;
	}

	public boolean hasSubFolder() {
		return subFolder;
	}

	public boolean hasParentMarketCategory() {
		// Whitespace alone counts as no parent.
		return marketCategoryParent != null && marketCategoryParent.trim().length() != 0;
	}

	public AssetCategory getParentMarketCategory() {
		return hasParentMarketCategory() ? AssetHelper.getAssetCategory(marketCategoryParent.trim()) : null;
	}

	public boolean isHiddenInMarket() {
		return hiddenInMarket;
	}

	public TextureAsset getMarketCategoryAsset() {
		if (marketCategoryAsset == null) {
			// The path comes from the id; for example, "houses" gives
			// "ui/shop/category_houses.png", a 180x180 region at 0,0. It is created once per
			// instance and then reused.
			marketCategoryAsset = TextureAsset.get("ui/shop/category_" + id + ".png", 0, 0, 180, 180, false);
		}
		return marketCategoryAsset;
	}

	public static AssetCategory getCategory(AssetCategoryName categoryName) {
		// HOUSES becomes the id "houses".
		return AssetHelper.getAssetCategory(Utility.toLowerCase(categoryName.name()));
	}

	public static List<Asset> getAllAssets(AssetCategoryName categoryName) {
		return AssetHelper.getAssetsForCategory(Utility.toLowerCase(categoryName.name()));
	}

	@Override
	public int hashCode() {
		// Hashes only the id, the same field that equals compares for another category.
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Equal to another category with the same id, and to the AssetCategoryName whose lower-case
	 * name is this id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof AssetCategoryName) {
			// An enum matches when its lower-cased name equals the id. A null id never matches an
			// enum.
			return id != null && id.equals(Utility.toLowerCase(((AssetCategoryName) obj).name()));
		}
		if (!(obj instanceof AssetCategory)) {
			return false;
		}
		AssetCategory other = (AssetCategory) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
