/*
 * Defines the game's resources and the table keyed by them. Resource constants carry mutable
 * capacity counters. Storages raise and lower them through increaseMaxLimit and decrementMaxLimit,
 * Config's enemy mode decides whether the player's or the shown enemy's counter changes, and
 * disposeOnFinish zeroes them before a base is built again. Stored ids turn back into constants
 * through findByID, and getGoldCostForResource prices an amount of steel or fuel in gold from game
 * parameters.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.GameParameter.GameParam;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * One row per resource kind, keyed by the lower-case name of a Resource constant ("xp", "gold",
 * "steel", "fuel", "supply", "medal").
 */
@DatabaseTable(tableName = "resources")
public class DbResource extends BaseDaoEnabled<DbResource, String> {

	@DatabaseField(columnName = "resource_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	public DbResource() {
	}

	public Resource getResource() {
		// Maps the stored id string back to its enum constant, so an id that names no constant
		// gives null.
		return findByID(id);
	}

	/**
	 * The id is matched without regard to case; an unknown or null id gives null.
	 */
	public static Resource findByID(String id) {
		if (id == null) {
			return null;
		}
		for (Resource resource : Resource.values()) {
			// Each candidate is compared with the trimmed, lower-cased id, so " Steel" finds
			// STEEL.
			if (resource.getAbsoluteName().equals(Utility.toLowerCase(id.trim()))) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Gold needed to buy the given amount of steel or fuel. The rate comes from the game
	 * parameter of the smallest bracket (hundred, thousand, ... million) that holds the amount,
	 * which gives the gold for a full bracket; the result is never below the minimum cost.
	 */
	public static int getGoldCostForResource(Integer quantity) {
		if (quantity == null || quantity <= 0) {
			return 0;
		}
		// The brackets rise in order, and the loop below stops at the last one, so every amount
		// above a million is priced by the million rate.
		GameParam[] params = { GameParam.GOLD_TO_RESOURCE_PER_HUNDRED_COST, GameParam.GOLD_TO_RESOURCE_PER_THOUSAND_COST,
				GameParam.GOLD_TO_RESOURCE_PER_TEN_THOUSAND_COST, GameParam.GOLD_TO_RESOURCE_PER_HUNDRED_THOUSAND_COST,
				GameParam.GOLD_TO_RESOURCE_PER_MILLION_COST };
		int bracket = 100;
		int index = 0;
		// The bracket grows tenfold until it covers the amount: 250 passes 100, stops at 1000 and
		// picks the thousand parameter, while exactly 100 stays in the hundred bracket.
		while (index < params.length - 1 && quantity > bracket) {
			bracket *= 10;
			index++;
		}
		String value = params[index].getValue();
		// Without a stored parameter a full bracket costs bracket / 100 gold, which is one gold
		// per hundred units.
		float goldPerBracket = (value != null) ? Float.parseFloat(value) : bracket / 100f;
		// Prices the amount pro rata and rounds up: 250 units at 10 gold per 1000 give ceil(2.5) =
		// 3.
		int cost = (int) Math.ceil(goldPerBracket * quantity / bracket);
		String min = GameParam.MINIMUM_GOLD_COST_FOR_RESOURCE_CONVERSION.getValue();
		// A missing minimum falls back to 1, so any positive amount costs at least one gold.
		int minCost = (min != null) ? Integer.parseInt(min) : 1;
		return Math.max(cost, minCost);
	}

	/**
	 * Run (by DisposeHandler) before a base is loaded again: its storages add their capacities
	 * anew. The enemy's capacities always start again; the player's only when the player's own
	 * base is the one loaded, so they still cap the player's resources during an attack.
	 */
	public static void disposeOnFinish() {
		// These counters live on the enum constants and are shared by the whole process; clearing
		// them is what lets a reloaded base's storages add their capacities without counting
		// twice.
		for (Resource resource : Resource.values()) {
			resource.enemyMaxLimit = 0;
			if (Config.isBaseMode()) {
				resource.maxLimit = 0;
			}
		}
	}

	/**
	 * Width and height of a resource icon; getIconDimensions builds a fresh one on each call, so a
	 * caller may change it without affecting others.
	 */
	public static class IconDimensions {
		public int width;
		public int height;

		public IconDimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The resources of the game. Steel, fuel and supply are capped by the storages the player owns
	 * (their max limits grow and shrink with the storages); the others are not capped. While an
	 * enemy base is shown, its storages count toward the enemy's limits instead.
	 */
	public enum Resource {
		XP("XP", "XP", "white", false),
		GOLD("Gold", "Gold", "yellow", false),
		STEEL("Steel", "Steel", "white", true),
		FUEL("Fuel", "Fuel", "white", true),
		SUPPLY("Supply", "Supplies", "white", true),
		MEDAL("Medal", "Medals", "white", false);

		private final String camelName;
		private final String camelNamePlural;
		private final String color;
		private final boolean limited;
		/**
		 * Capacity of the player's storages; getMaxLimit answers it only when limited is true.
		 */
		private int maxLimit = 0;
		/**
		 * Capacity of the shown enemy's storages; it changes only while Config reports enemy mode.
		 */
		private int enemyMaxLimit = 0;
		/**
		 * Created on first use by getDooberTextureAsset and reused after that.
		 */
		private TextureAsset dooberTextureAsset;

		Resource(String camelName, String camelNamePlural, String color, boolean limited) {
			this.camelName = camelName;
			this.camelNamePlural = camelNamePlural;
			this.color = color;
			this.limited = limited;
		}

		/**
		 * Lower-case id, as stored in the resources table and sent to the server.
		 */
		public String getAbsoluteName() {
			return Utility.toLowerCase(name());
		}

		public String getName() {
			return getAbsoluteName();
		}

		public String getCamelName() {
			return camelName;
		}

		public String getCamelNamePlural() {
			return camelNamePlural;
		}

		/**
		 * Name of the plan that sells this resource, e.g. "steel".
		 */
		public String getPlanName() {
			return getAbsoluteName();
		}

		/**
		 * Name of a skin colour.
		 */
		public String getColor() {
			return color;
		}

		public boolean isLimited() {
			return limited;
		}

		/**
		 * Unlimited resources answer Integer.MAX_VALUE; limited ones the capacity of the player's
		 * storages.
		 */
		public int getMaxLimit() {
			return limited ? maxLimit : Integer.MAX_VALUE;
		}

		/**
		 * The capacity of the shown enemy's storages for this resource; at least 1, as loot is
		 * divided by it.
		 */
		public int getEnemyMaxLimit() {
			return Math.max(1, enemyMaxLimit);
		}

		public void increaseMaxLimit(Integer quantity) {
			// The current mode picks the counter, so a storage added while an enemy base is shown
			// raises only the enemy's capacity.
			if (Config.isEnemyMode()) {
				enemyMaxLimit += quantity;
			} else {
				maxLimit += quantity;
			}
		}

		public void decrementMaxLimit(Integer quantity) {
			if (Config.isEnemyMode()) {
				// Clamped at zero, so removing more capacity than was added never leaves a
				// negative limit.
				enemyMaxLimit = Math.max(0, enemyMaxLimit - quantity);
			} else {
				maxLimit = Math.max(0, maxLimit - quantity);
			}
		}

		public int getRemainingLimit() {
			// Example: a limit of 5000 with 4200 held leaves 800, and holding 6000 leaves 0 rather
			// than -1000.
			return Math.max(0, getMaxLimit() - User.getResourceCount(this));
		}

		public boolean isResourceLimitReached() {
			// Unlimited resources short-circuit to false; for limited ones, holding exactly the
			// capacity already counts as reached.
			return limited && User.getResourceCount(this) >= getMaxLimit();
		}

		/**
		 * The resource counted at the current location; every location uses the same resources.
		 */
		public Resource getLocationResource() {
			return this;
		}

		public IconDimensions getIconDimensions() {
			return new IconDimensions(66, 48);
		}

		public TextureAsset getDooberTextureAsset() {
			if (dooberTextureAsset == null) {
				// The path is the resources asset folder plus the lower-case name, as in
				// ".../steel_doober.png".
				dooberTextureAsset = TextureAsset.get(Config.ASSET_FOLDER_RESOURCES + "/" + getName() + "_doober.png", 0, 0, 64, 64, false);
			}
			return dooberTextureAsset;
		}
	}
}
