/*
 * Static lookups over the game database for assets, quests, levels, plans, notifications and game
 * parameters, all on the inherited connectionSource. init turns on each table's DAO object cache,
 * so rows read afterwards are shared objects. The shared helpers queryForEq, queryForAll, query,
 * builder and queryForLevel turn SQLException into a printed trace and an empty result. A DAO that
 * cannot be created throws IllegalStateException, which the query catches do not stop. Game
 * parameters are read as trimmed text, and missing or blank values fall back to the default in
 * each getter.
 */
package com.draviria.animaltown.db.support;

import com.badlogic.gdx.utils.FloatArray;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.animaltown.Config.AssetCategoryName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetCitizen;
import com.draviria.animaltown.db.AssetCost;
import com.draviria.animaltown.db.AssetProperty;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCollectable;
import com.draviria.animaltown.db.AssetStateCost;
import com.draviria.animaltown.db.AssetStateProperty;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.AssetStateReward;
import com.draviria.animaltown.db.AssetStateRewardCollectable;
import com.draviria.animaltown.db.AutoGenerationProbability;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DailyNewsItem;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GameTip;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.LevelReward;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.db.SpriteAnimation.SpriteAnimationType;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.quests.ActivityTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestDependency;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.notifications.AssetActivityNotification;
import com.draviria.animaltown.notifications.AssetStateNotification;
import com.draviria.animaltown.notifications.CategoryActivityNotification;
import com.draviria.animaltown.notifications.CategoryStateNotification;
import com.draviria.animaltown.notifications.GameReminderNotification;
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAssetProperty;
import com.draviria.animaltown.util.Utility;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.util.CrossPromoGame;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Typed access to the game database on the shared connection source. Every DAO keeps an object
 * cache, so a row read twice is the same Java object. Query errors are printed and answered with
 * null (single rows) or an empty list.
 */
public class AssetHelper extends GenericDbHelper {

	/**
	 * Used only to pick a game reminder at random.
	 */
	private static final Random random = new Random();

	/**
	 * Makes sure every table's DAO exists on the shared connection source with its object cache
	 * on, before the server's game data is written through them. Cached rows stay: an update
	 * copies the new values into the cached object, so rows already in use see them.
	 */
	public static void init() {
		// getDbClasses comes from the superclass; getDao creates any DAO that does not exist yet.
		for (Class clazz : getDbClasses()) {
			try {
				getDao(clazz).setObjectCache(true);
			} catch (SQLException e) {
				// A failure for one class is printed, and the loop goes on with the rest.
				e.printStackTrace();
			}
		}
	}

	public static void clearDaoObjectCache() {
		// Before a connection source exists there is no DAO and no cache to clear.
		if (connectionSource == null) {
			return;
		}
		for (Class clazz : getDbClasses()) {
			// lookupDao only finds DAOs already created, so clearing never creates one.
			Dao dao = DaoManager.lookupDao(connectionSource, clazz);
			if (dao != null) {
				dao.clearObjectCache();
			}
		}
	}

	/**
	 * The cached DAO of the class on the shared connection source (raw, so callers can bind it to
	 * the row's id type).
	 */
	@SuppressWarnings("rawtypes")
	public static <T> Dao getDao(Class<T> clazz) {
		return getDao(connectionSource, clazz);
	}

	@SuppressWarnings("rawtypes")
	public static <T> Dao getDao(ConnectionSource source, Class<T> clazz) {
		try {
			// DaoManager returns the DAO it already made for the same source and class, so every
			// caller shares one DAO and its object cache.
			return DaoManager.createDao(source, clazz);
		} catch (SQLException e) {
			// Rethrown as an unchecked exception, which passes through the SQLException catches in
			// the helpers below.
			throw new IllegalStateException("No dao for " + clazz.getName(), e);
		}
	}

	public static Dao<Asset, String> getAssetDao() {
		// Returns null before the connection source exists, rather than failing inside getDao.
		return connectionSource == null ? null : AssetHelper.<Asset> getDao(Asset.class);
	}

	public static Dao<AssetState, Integer> getAssetStateDao() {
		return connectionSource == null ? null : AssetHelper.<AssetState> getDao(AssetState.class);
	}

	public static Dao<MarketVersion, String> getMarketVersionDao() {
		return getDao(MarketVersion.class);
	}

	public static MarketVersion getMarketVersion() {
		// The market version row is keyed by the app's version string.
		return getInstance(MarketVersion.class, com.draviria.animaltown.Config.VERSION_STRING);
	}

	public static Dao<PendingDownload, Integer> getDownloadDao() {
		return getDao(PendingDownload.class);
	}

	public static Dao<PlanPurchaseTransaction, String> getPlanPurchaseTransacionDao() {
		return getDao(PlanPurchaseTransaction.class);
	}

	public static Dao<CrossPromoGame, Integer> getCrossPromoDao() {
		return getDao(CrossPromoGame.class);
	}

	/**
	 * The row with the id, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> clazz, Object id) {
		try {
			Dao<T, Object> dao = getDao(clazz);
			// No matching row gives null; with the cache on, a row read again is the same object.
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first row whose column holds the value, or null.
	 */
	public static <T> T findById(Class<T> clazz, String column, Object value) {
		List<T> rows = queryForEq(clazz, column, value);
		// When several rows match, the first in database order is taken, with no explicit
		// ordering.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static <T> List<T> queryForEq(Class<T> clazz, String column, Object value) {
		try {
			Dao<T, ?> dao = getDao(clazz);
			return dao.queryForEq(column, value);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	private static <T> List<T> queryForAll(Class<T> clazz) {
		try {
			Dao<T, ?> dao = getDao(clazz);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	private static <T> List<T> query(QueryBuilder<T, ?> builder) {
		try {
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	private static <T> QueryBuilder<T, ?> builder(Class<T> clazz) {
		// Not wrapped in a try: a missing DAO throws IllegalStateException to the caller.
		Dao<T, ?> dao = getDao(clazz);
		return dao.queryBuilder();
	}

	// ---------------------------------------------------------------- assets and states

	public static Asset getAsset(String assetId) {
		return assetId == null ? null : getInstance(Asset.class, assetId);
	}

	public static AssetState getAssetState(int assetStateId) {
		return getInstance(AssetState.class, assetStateId);
	}

	/**
	 * The state of the asset whose activity is the given one.
	 */
	public static AssetState getAssetState(String assetId, String activityId) {
		try {
			QueryBuilder<AssetState, ?> qb = builder(AssetState.class);
			// Both the asset and the activity must match.
			qb.where().eq(AssetState.ASSET_COLUMN_NAME, assetId).and().eq(AssetState.ACTIVITY_COLUMN_NAME, activityId);
			List<AssetState> states = query(qb);
			return states.isEmpty() ? null : states.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static AssetState getStateFromStateName(Asset asset, String stateName) {
		try {
			QueryBuilder<AssetState, ?> qb = builder(AssetState.class);
			qb.where().eq(AssetState.ASSET_COLUMN_NAME, asset.id).and().eq(AssetState.NAME_COLUMN_NAME, stateName);
			List<AssetState> states = query(qb);
			return states.isEmpty() ? null : states.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The state of the asset no other state of it leads to (the start of its next chain), other
	 * than its last state; null when there is none.
	 */
	public static AssetState getFirstState(Asset asset) {
		// Collects the ids that some state leads to; a state missing from that set has no
		// predecessor. Example: states 5 to 6 to 7 give ids {6, 7}, so 5 is the answer.
		List<AssetState> states = queryForEq(AssetState.class, AssetState.ASSET_COLUMN_NAME, asset.id);
		List<Integer> nextIds = new ArrayList<Integer>();
		for (AssetState state : states) {
			AssetState next = state.getNextAssetState();
			if (next != null) {
				nextIds.add(next.id);
			}
		}
		AssetState first = null;
		for (AssetState state : states) {
			// If several states have no predecessor, the lowest id wins; the state named
			// LAST_STATE_NAME is never chosen.
			if (!nextIds.contains(state.id) && !AssetState.LAST_STATE_NAME.equals(state.name)) {
				if (first == null || state.id < first.id) {
					first = state;
				}
			}
		}
		return first;
	}

	/**
	 * True when another state upgrades into this one (its next_upgrade_id is this state).
	 */
	public static boolean isUpgradeState(AssetState assetState) {
		// A non-empty result means some state's next_upgrade_id points here.
		return !queryForEq(AssetState.class, "next_upgrade_id", assetState.id).isEmpty();
	}

	/**
	 * The highest level any property of the state has; 1 when it has none.
	 */
	public static int getMaxLevelForAssetState(int assetStateId) {
		// Starts at 1, so a state with no properties gives 1. Properties at levels 2 and 4 give 4.
		int maxLevel = 1;
		for (AssetStateProperty property : queryForEq(AssetStateProperty.class, AssetStateProperty.ASSET_STATE_COLUMN, assetStateId)) {
			maxLevel = Math.max(maxLevel, property.level);
		}
		return maxLevel;
	}

	public static List<AssetProperty> getProperties(Asset asset) {
		return queryForEq(AssetProperty.class, AssetProperty.ASSET_COLUMN, asset.id);
	}

	public static List<AssetStateProperty> getProperties(AssetState assetState, int level) {
		// A null state gives null here, not an empty list.
		if (assetState == null) {
			return null;
		}
		return queryForLevel(AssetStateProperty.class, AssetStateProperty.ASSET_STATE_COLUMN, assetState.id, level);
	}

	public static List<UserAssetProperty> getProperties(UserAsset userAsset) {
		return queryForEq(UserAssetProperty.class, "user_asset_id", userAsset.id);
	}

	private static <T> List<T> queryForLevel(Class<T> clazz, String stateColumn, int stateId, int level) {
		try {
			QueryBuilder<T, ?> qb = builder(clazz);
			// Rows must match both the state and the exact level.
			qb.where().eq(stateColumn, stateId).and().eq("level", level);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/**
	 * Asset properties with the name and value, e.g. every unit whose trainingcenter is a
	 * generator.
	 */
	public static List<AssetProperty> getAllAssetsWithProperty(String name, String value) {
		try {
			QueryBuilder<AssetProperty, ?> qb = builder(AssetProperty.class);
			qb.where().eq(AssetProperty.NAME_COLUMN, name).and().eq(AssetProperty.VALUE_COLUMN, value);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<AssetProperty>();
		}
	}

	public static List<AssetStateCost> getAssetStateCosts(AssetState assetState, int level) {
		return queryForLevel(AssetStateCost.class, AssetStateCost.ASSET_STATE_COLUMN, assetState.id, level);
	}

	public static List<AssetStateCost> getAssetStateCostFC(AssetState assetState, int level) {
		// The null check makes a null state give null instead of reaching assetState.id.
		return assetState == null ? null : getAssetStateCosts(assetState, level);
	}

	public static List<AssetCost> getAssetCostFC(Asset asset) {
		return queryForEq(AssetCost.class, "asset_id", asset.id);
	}

	public static List<AssetStateReward> getAssetStateRewardFC(AssetState assetState, int level) {
		return queryForLevel(AssetStateReward.class, "asset_state_id", assetState.id, level);
	}

	public static List<AssetStateCollectable> getAssetStateCollectables(AssetState assetState) {
		return queryForEq(AssetStateCollectable.class, "asset_state_id", assetState.id);
	}

	public static List<AssetStateRewardCollectable> getAssetStateRewardCollectables(AssetState assetState) {
		return queryForEq(AssetStateRewardCollectable.class, "asset_state_id", assetState.id);
	}

	public static List<AssetStateRequirement> getAssetStateRequirements(AssetState assetState, int level) {
		return queryForLevel(AssetStateRequirement.class, "asset_state_id", assetState.id, level);
	}

	public static Activity getActivity(String activityId) {
		return getInstance(Activity.class, activityId);
	}

	// ---------------------------------------------------------------- categories and lists

	public static AssetCategory getAssetCategory(String categoryId) {
		return categoryId == null ? null : getInstance(AssetCategory.class, categoryId);
	}

	public static List<AssetCategory> getAllAssetCategories() {
		try {
			// Ascending display_order; any exception gives an empty list.
			return query(builder(AssetCategory.class).orderBy("display_order", true));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<AssetCategory>();
		}
	}

	/**
	 * Categories of buildings: all but units, helpers and debris.
	 */
	public static List<AssetCategory> getAllAssetCategoriesForBuildings() {
		List<AssetCategory> categories = new ArrayList<AssetCategory>();
		for (AssetCategory category : getAllAssetCategories()) {
			if (!category.equals(AssetCategoryName.COMBAT) && !category.equals(AssetCategoryName.HELPER)
					&& !category.equals(AssetCategoryName.DEBRIS) && !category.equals(AssetCategoryName.AUTODEBRIS)) {
				categories.add(category);
			}
		}
		return categories;
	}

	/**
	 * Assets of the category in display order.
	 */
	public static List<Asset> getAssetsForCategory(String categoryId) {
		try {
			QueryBuilder<Asset, ?> qb = builder(Asset.class);
			qb.where().eq(Asset.ASSET_CATEGORY_COLUMN, categoryId);
			// Ascending display order within the category.
			qb.orderBy(Asset.DISPLAY_ORDER_COLUMN, true);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Asset>();
		}
	}

	/**
	 * Assets whose minimum level is above the given level.
	 */
	public static List<Asset> getAssetsAboveLevel(int level) {
		try {
			QueryBuilder<Asset, ?> qb = builder(Asset.class);
			// Strictly greater: assets at exactly this level are left out.
			qb.where().gt(Asset.MIN_LEVEL_COLUMN, level);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Asset>();
		}
	}

	/**
	 * Assets that become available exactly at the level, shown on level up.
	 */
	public static List<Asset> getUnlockedAssets(int level) {
		// Exact match. For example, level 5 gives the assets whose minimum level is 5.
		return queryForEq(Asset.class, Asset.MIN_LEVEL_COLUMN, level);
	}

	public static List<Asset> getCombatAssets() {
		// The category id is the enum name in lower case, so COMBAT gives "combat".
		return getAssetsForCategory(Utility.toLowerCase(AssetCategoryName.COMBAT.name()));
	}

	/**
	 * Border assets of the base: the assets whose id contains Config.FIRST_BORDER_NAME.
	 */
	public static List<Asset> getBorderAssets() {
		try {
			QueryBuilder<Asset, ?> qb = builder(Asset.class);
			// Matches the name anywhere in the id, since there is a wildcard on both sides.
			qb.where().like("asset_id", "%" + com.draviria.animaltown.Config.FIRST_BORDER_NAME + "%");
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Asset>();
		}
	}

	/**
	 * The weight of each asset in the list (0 when it has none), in list order.
	 */
	public static FloatArray getAssetGenerationProbability(List<Asset> assets) {
		// Runs one lookup per asset; index i of the result belongs to assets.get(i).
		FloatArray probabilities = new FloatArray(assets.size());
		for (Asset asset : assets) {
			AutoGenerationProbability probability = findById(AutoGenerationProbability.class, "asset_id", asset.id);
			probabilities.add(probability == null ? 0 : probability.probability);
		}
		return probabilities;
	}

	public static HelperActor getHelper(String helperAssetId) {
		for (HelperActor helper : HelperActor.getAllHelpers()) {
			// Returns the first helper whose user asset has this asset id; helpers without a user
			// asset are skipped.
			if (helper.userAsset != null && helper.userAsset.getAsset().id.equals(helperAssetId)) {
				return helper;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- citizens, collectables, animations

	public static Citizen getCitizen(String citizenId) {
		return getInstance(Citizen.class, citizenId);
	}

	public static AssetCitizen getAssetCitizen(Asset asset) {
		return findById(AssetCitizen.class, "asset_id", asset.id);
	}

	public static List<AssetCitizen> getAssetCitizens(Citizen citizen) {
		return queryForEq(AssetCitizen.class, "citizen_id", citizen.id);
	}

	public static Collectable getCollectableById(String collectableId) {
		return collectableId == null ? null : getInstance(Collectable.class, collectableId);
	}

	public static List<SpriteAnimation> getSpriteAnimations(SpriteAnimationType type, String target) {
		try {
			QueryBuilder<SpriteAnimation, ?> qb = builder(SpriteAnimation.class);
			qb.where().eq(SpriteAnimation.TYPE_COLUMN, type.name()).and().eq(SpriteAnimation.TARGET_COLUMN, target);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<SpriteAnimation>();
		}
	}

	public static SpriteAnimation getSpriteAnimation(SpriteAnimationType type, String target, String activity) {
		try {
			QueryBuilder<SpriteAnimation, ?> qb = builder(SpriteAnimation.class);
			qb.where().eq(SpriteAnimation.TYPE_COLUMN, type.name()).and().eq(SpriteAnimation.TARGET_COLUMN, target).and()
					.eq(SpriteAnimation.ACTIVITY_COLUMN, activity);
			List<SpriteAnimation> animations = query(qb);
			return animations.isEmpty() ? null : animations.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------------- levels

	/**
	 * The level row of the resource with the level number, or null.
	 */
	public static Level getLevelObject(int level, Resource resource) {
		try {
			QueryBuilder<Level, ?> qb = builder(Level.class);
			// Level rows are keyed by level number together with the resource's absolute name.
			qb.where().eq("level", level).and().eq("resource_id", resource.getAbsoluteName());
			List<Level> levels = query(qb);
			return levels.isEmpty() ? null : levels.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * As getLevelObject; with fallbackToHighest, a level above the last one gives the last one.
	 */
	public static Level getLevelObject(int level, Resource resource, boolean fallbackToHighest) {
		Level levelObject = getLevelObject(level, resource);
		if (levelObject == null && fallbackToHighest) {
			try {
				QueryBuilder<Level, ?> qb = builder(Level.class);
				// Takes the highest level at or below the one asked for. For example, with rows 1
				// to 50, a request for 60 gives level 50.
				qb.where().eq("resource_id", resource.getAbsoluteName()).and().le("level", level);
				qb.orderBy("level", false);
				List<Level> levels = query(qb);
				levelObject = levels.isEmpty() ? null : levels.get(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return levelObject;
	}

	public static Level getLevel(int xpLevel) {
		return getLevelObject(xpLevel, Resource.XP);
	}

	/**
	 * The start-up check of the copied database: the level row must be readable. SQL errors, and a
	 * missing row, are thrown as SQLException, which the caller treats as a corrupt database.
	 */
	public static Level getLevelObjectSanity(int level, Resource resource) throws SQLException {
		QueryBuilder<Level, ?> qb = builder(Level.class);
		qb.where().eq("level", level).and().eq("resource_id", resource.getAbsoluteName());
		// Calls query on the builder directly rather than going through query(), which would hide
		// errors behind an empty list.
		List<Level> levels = qb.query();
		if (levels.isEmpty()) {
			throw new SQLException("No " + resource.getAbsoluteName() + " level " + level + " in the game database");
		}
		return levels.get(0);
	}

	public static List<LevelReward> getLevelRewards(Level level) {
		return queryForEq(LevelReward.class, "level_id", level.id);
	}

	// ---------------------------------------------------------------- quests

	public static Quest getQuest(String questId) {
		return questId == null ? null : getInstance(Quest.class, questId);
	}

	public static List<Quest> getAllQuests() {
		// With the object cache on, these are the same quest objects that hold live status.
		return queryForAll(Quest.class);
	}

	public static List<Quest> getQuestsWithPrefix(String prefix) {
		try {
			QueryBuilder<Quest, ?> qb = builder(Quest.class);
			qb.where().like("quest_id", prefix + "%");
			// String order, so ids need equal-width numbers to sort numerically: mission_02 sorts
			// before mission_10, but mission_2 sorts after it.
			qb.orderBy("quest_id", true);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Quest>();
		}
	}

	/**
	 * The dependencies of the quest (the quests it waits for).
	 */
	public static List<QuestDependency> getQuestDependencies(Quest quest) {
		// Rows whose quest column is this quest: one per quest it waits for.
		return queryForEq(QuestDependency.class, QuestDependency.QUEST_COLUMN, quest.id);
	}

	/**
	 * The dependencies that wait for the quest.
	 */
	public static List<QuestDependency> getDependentQuests(Quest quest) {
		// Rows whose prerequisite column is this quest: one per quest waiting on it.
		return queryForEq(QuestDependency.class, QuestDependency.DEPENDS_ON_QUEST_COLUMN, quest.id);
	}

	public static List<QuestTask> getQuestTasks(Quest quest) {
		try {
			QueryBuilder<QuestTask, ?> qb = builder(QuestTask.class);
			qb.where().eq(QuestTask.QUEST_COLUMN, quest.id);
			// Tasks come in string order of their ids.
			qb.orderBy("quest_task_id", true);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<QuestTask>();
		}
	}

	public static List<QuestReward> getQuestRewards(Quest quest) {
		return queryForEq(QuestReward.class, QuestReward.QUEST_COLUMN, quest.id);
	}

	/**
	 * The row of the task's table that belongs to the quest task, or null.
	 */
	public static ActivityTask<?, ?> getActivityTask(QuestTask questTask) {
		// The task's type names the table class to search; an unknown type throws from valueOf.
		Class<? extends ActivityTask<?, ?>> taskClass = questTask.getActivityTaskType().getTaskClass();
		// The row whose quest task column holds this task's id; the first one is used if there are
		// several.
		return findById(taskClass, ActivityTask.QUEST_TASK_COLUMN, questTask.id);
	}

	// ---------------------------------------------------------------- plans, leagues, tournaments

	public static List<PlanItem> getPlanItemFC(Plan plan) {
		return queryForEq(PlanItem.class, "plan_id", plan.id);
	}

	public static List<Plan> getPlansWithName(String planName) {
		return queryForEq(Plan.class, "name", planName);
	}

	public static Plan getPlansWithProductId(String productId) {
		return findById(Plan.class, "product_identification_number", productId);
	}

	public static List<Plan> getAllPlansForItemType(String itemType) {
		try {
			QueryBuilder<Plan, ?> qb = builder(Plan.class);
			qb.where().eq("itemType", itemType);
			qb.orderBy("display_order", true);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Plan>();
		}
	}

	public static League getLeague(String leagueId) {
		try {
			// Surrounding spaces are trimmed, so " 3 " finds league 3; text that is not a number
			// gives null.
			return getInstance(League.class, Integer.parseInt(leagueId.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static List<League> getAllLeagues() {
		try {
			// Leagues come in ascending order of max_medal_count.
			return query(builder(League.class).orderBy("max_medal_count", true));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<League>();
		}
	}

	/**
	 * Rewards of the league for the alliance position in the tournament.
	 */
	public static List<TournamentReward> getTournamentRewards(String leagueId, String tournamentId, String alliancePosition) {
		try {
			QueryBuilder<TournamentReward, ?> qb = builder(TournamentReward.class);
			// All three keys must match.
			qb.where().eq("league_id", leagueId).and().eq("tournament_id", tournamentId).and().eq("alliance_position", alliancePosition);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<TournamentReward>();
		}
	}

	public static SocialNotification getSocialNotificationById(Object id) {
		return getInstance(SocialNotification.class, id);
	}

	// ---------------------------------------------------------------- notifications

	public static AssetActivityNotification getAssetActivityNotification(String assetId, String activityId) {
		try {
			QueryBuilder<AssetActivityNotification, ?> qb = builder(AssetActivityNotification.class);
			qb.where().eq("asset_id", assetId).and().eq("activity_id", activityId);
			List<AssetActivityNotification> rows = query(qb);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static CategoryActivityNotification getCategoryActivityNotification(String categoryId, String activityId) {
		try {
			QueryBuilder<CategoryActivityNotification, ?> qb = builder(CategoryActivityNotification.class);
			qb.where().eq("asset_category_id", categoryId).and().eq("activity_id", activityId);
			List<CategoryActivityNotification> rows = query(qb);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static AssetStateNotification getAssetStateNotification(int assetStateId) {
		return findById(AssetStateNotification.class, "asset_state_id", assetStateId);
	}

	public static CategoryStateNotification getCategoryStateNotification(String categoryId, String assetStateName) {
		try {
			QueryBuilder<CategoryStateNotification, ?> qb = builder(CategoryStateNotification.class);
			qb.where().eq("asset_category_id", categoryId).and().eq("asset_state_name", assetStateName);
			List<CategoryStateNotification> rows = query(qb);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A random reminder other than the previous one (when there are others); null when none.
	 */
	public static GameReminderNotification getRandomGameReminderNotification(int prevNotificationId) {
		List<GameReminderNotification> reminders = queryForAll(GameReminderNotification.class);
		List<GameReminderNotification> choices = new ArrayList<GameReminderNotification>();
		for (GameReminderNotification reminder : reminders) {
			// The previous id is compared in its text form with each reminder's id.
			if (!String.valueOf(prevNotificationId).equals(reminder.id)) {
				choices.add(reminder);
			}
		}
		if (choices.isEmpty()) {
			// If filtering leaves nothing, for example when there is only one reminder, the full
			// list is used again.
			choices = reminders;
		}
		return choices.isEmpty() ? null : choices.get(random.nextInt(choices.size()));
	}

	public static List<SpecialReminderNotification> getSpecialReminderNotifications() {
		return queryForAll(SpecialReminderNotification.class);
	}

	// ---------------------------------------------------------------- other tables

	public static List<DailyNewsItem> getAllDailyNewsItems() {
		return queryForAll(DailyNewsItem.class);
	}

	/**
	 * The daily bonus items by day.
	 */
	public static List<DailyBonusItem> getAllDailyBonusItems() {
		try {
			// Sorted by day, ascending.
			return query(builder(DailyBonusItem.class).orderBy("day", true));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<DailyBonusItem>();
		}
	}

	public static List<Genericpopup> getAllGenericPopups() {
		return queryForAll(Genericpopup.class);
	}

	public static List<Genericpopup> getGenericPopupDetails(String widgetId) {
		return queryForEq(Genericpopup.class, Genericpopup.WIDGET_ID_COLUMN, widgetId);
	}

	public static List<GameTip> getGameTips(GameTip.GameTipType type) {
		return queryForEq(GameTip.class, GameTip.TYPE_COLUMN, type.name());
	}

	public static List<MiscDownload> getMiscDownload() {
		return queryForAll(MiscDownload.class);
	}

	/**
	 * Downloads not tried in the last ten minutes, lowest minimum level first, at most limit.
	 */
	public static List<PendingDownload> getAllPendingDownloads(long currentTime, long limit) {
		try {
			QueryBuilder<PendingDownload, ?> qb = builder(PendingDownload.class);
			// Example: with currentTime 10000, only rows whose update time is 9400 or earlier are
			// returned.
			qb.where().le(PendingDownload.UPDATE_TIME_COLUMN, currentTime - PENDING_DOWNLOAD_RETRY_SECONDS);
			qb.orderBy(PendingDownload.MIN_LEVEL_COLUMN, true);
			// At most limit rows are returned after sorting, so the lowest minimum levels come
			// first.
			qb.limit(limit);
			return query(qb);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<PendingDownload>();
		}
	}

	/**
	 * Same unit as currentTime and the update-time column.
	 */
	private static final long PENDING_DOWNLOAD_RETRY_SECONDS = 600;

	// ---------------------------------------------------------------- game parameters

	public static GameParameter getGameParameter(String key) {
		return key == null ? null : getInstance(GameParameter.class, key);
	}

	private static String paramValue(String key) {
		GameParameter param = getGameParameter(key);
		// A missing row, a null value or blank text all give null, which makes each getter use its
		// default.
		return (param == null || param.value == null || param.value.trim().length() == 0) ? null : param.value.trim();
	}

	private static int intParam(String key, int defaultValue) {
		String value = paramValue(key);
		// Parsed as a double and truncated: "40.0" gives 40 and "2.9" gives 2. Text that is not a
		// number throws NumberFormatException.
		return value == null ? defaultValue : (int) Double.parseDouble(value);
	}

	private static long longParam(String key, long defaultValue) {
		String value = paramValue(key);
		return value == null ? defaultValue : (long) Double.parseDouble(value);
	}

	private static float floatParam(String key, float defaultValue) {
		String value = paramValue(key);
		// Text that is not a number throws NumberFormatException.
		return value == null ? defaultValue : Float.parseFloat(value);
	}

	private static String stringParam(String key, String defaultValue) {
		String value = paramValue(key);
		return value == null ? defaultValue : value;
	}

	/** Percent of the build cost refunded on sale. */
	public static int getSellPercentage() {
		return intParam("sell_percentage", 40);
	}

	/** Cost of speeding up an hour, paid in the given resource (e.g. "gold_speed_up_per_hour_cost"). */
	public static double getSpeedUpPerHourCost(String resource) {
		// The float result, with default 20, is widened to double.
		return floatParam(resource + "_speed_up_per_hour_cost", 20);
	}

	public static double getSpeedUpPerMinCost(String resource) {
		return floatParam(resource + "_speed_up_per_min_cost", 1);
	}

	public static double getSpeedUpPerDayCost(String resource) {
		return floatParam(resource + "_speed_up_per_day_cost", 260);
	}

	public static int getSpeedUpMinimumCost(String resource) {
		return intParam(resource + "_speed_up_minimum_cost", 1);
	}

	/** Seconds between two daily bonuses. */
	public static long getBonusProgressiveTimer() {
		// The default is 86400 seconds, one day.
		return longParam("bonus_progressive_timer", 24 * 3600);
	}

	public static int getMinLevelForPvP() {
		return intParam("min_level_for_pvp", 2);
	}

	/** Share of base health (the parameter is a percent) below which a defeated player gets a protection shield. */
	public static float getProtectionHealthThreshold() {
		// The stored percent is divided by 100, so the default 60 gives 0.6.
		return floatParam("protection_health_threshold", 60) / 100f;
	}

	public static int getProtectionTimeOutInSecs() {
		// The default is 43200 seconds, twelve hours.
		return intParam("protection_timeout_in_secs", 12 * 3600);
	}

	public static int getRaidTimeOutInSecs() {
		return intParam("raid_timeout_in_secs", 3600);
	}

	public static int getAttackTimeOutInSecs() {
		return intParam("attack_timeout_in_secs", 180);
	}

	/** Seconds away after which a return counts as a new session. */
	public static long getResumeSessionThreshold() {
		// The default is taken from GameParameter.sessionResumeThreshold.
		return longParam("resume_session_threshold", GameParameter.sessionResumeThreshold);
	}

	/** Seconds a new member must stay before the leader can remove them. */
	public static int getAllianceMemberKickDuration() {
		return intParam("alliance_member_kick_duration", 24 * 3600);
	}

	public static int getMinHQLevelToCreateAlliance() {
		return intParam("min_hq_level_to_create_alliance", 1);
	}

	public static int getAllianceCreationSteelCost() {
		return intParam("alliance_creation_steel_cost", 1000);
	}

	public static int getAllianceCreationFuelCost() {
		return intParam("alliance_creation_fuel_cost", 1000);
	}

	public static int getAllianceUpdateSteelCost() {
		return intParam("alliance_update_steel_cost", 500);
	}

	public static int getAllianceUpdateFuelCost() {
		return intParam("alliance_update_fuel_cost", 500);
	}

	/** Seconds of repair per point of health. */
	public static float getRepairTimePerHealth() {
		return floatParam("time_repair_per_health", 0.1f);
	}

	/** Fraction of a damaged resource generator's output that is lost. */
	public static float getResourceGeneratorDamageDeduction() {
		return floatParam("resource_generator_damage_deduction", 0.5f);
	}

	/** Percent of a generator's capacity before the collect popup shows. */
	public static int getMinResourceToShowCollectPopup() {
		return intParam("min_resource_to_show_collect_popup", 10);
	}

	/** Seconds left in an attack below which the timer blinks. */
	public static int getEnemyAttackTimerBlinkThreshold() {
		return intParam("enemy_attack_blink_timer_threshold", 30);
	}

	/** Units of the resource a dollar buys. */
	public static float getDollarToResourceConversionRate(Resource resource) {
		// The key is built from the resource's absolute name.
		return floatParam("dollar_to_" + resource.getAbsoluteName() + "_conversion_rate", 100);
	}

	public static long getAutoGenIntervalInMillis() {
		// The default is 3600000 milliseconds, one hour.
		return longParam("auto_gen_interval_in_millis", 3600 * 1000L);
	}

	/** Most debris per free tile. */
	public static float getAutoGenActorMaxRatio() {
		return floatParam("auto_gen_actor_max_ratio", 0.05f);
	}

	public static int getAutoGenBatchSize() {
		return intParam("auto_gen_batch_size", 2);
	}

	public static int getRatePopupStartLevel() {
		return intParam("rate_popup_start_level", 5);
	}

	public static int getRatePopupRecurringLevel() {
		return intParam("rate_popup_recurring_level", 5);
	}

	/** Minutes before the game reminder. */
	public static int getGameReminderNotificationDelay() {
		// The default is 1440 minutes, one day.
		return intParam("game_reminder_notification_delay", 24 * 60);
	}

	public static String getGameReminderNotificationString() {
		return stringParam("game_reminder_notification_string", "Your base needs you, Commander!");
	}

	public static String getEventNotificatonString() {
		return stringParam("event_notification_string", "A new event has started!");
	}

	public static String getDailyBonusNotificatonString() {
		return stringParam("daily_bonus_notification_string", "Your daily bonus is waiting!");
	}

	/** Hour of day (0-23) of the daily bonus notification. */
	public static int getDailyBonusNotificatonHour() {
		return intParam("daily_bonus_notification_hour", 18);
	}

	public static int getNotificationsMinTime() {
		// The default is 0.
		return intParam("notifications_min_time", 0);
	}

	public static int getNotificationsThrottleTime() {
		// The default is 0.
		return intParam("notifications_throttle_time", 0);
	}

	public static int getNotificationsVolume() {
		return intParam("notifications_volume", 50);
	}
}
