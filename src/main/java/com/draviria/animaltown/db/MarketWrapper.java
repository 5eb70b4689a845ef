/*
 * Carries one array of rows per market-data table and writes them all into the local database.
 * update first counts the non-null arrays and initialises AssetHelper. It then runs download and
 * image checks and writes each array in a fixed order through updateAll, which inserts or updates
 * every row and raises status by one per non-null array. getProgress compares status with that
 * count, so update runs setTotalFieldsCount before the first write. Some arrays are written with
 * outOfDate set, which first deletes the rows already stored under the same parent.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.quests.AssetActivityTask;
import com.draviria.animaltown.db.quests.AssetInspectTask;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.CategoryActivityTask;
import com.draviria.animaltown.db.quests.CategoryStateTask;
import com.draviria.animaltown.db.quests.CollectableActivityTask;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.LevelUpTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestDependency;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.ResourceActivityTask;
import com.draviria.animaltown.db.quests.WidgetActivityTask;
import com.draviria.animaltown.db.social.SocialGift;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.AssetActivityNotification;
import com.draviria.animaltown.notifications.AssetStateNotification;
import com.draviria.animaltown.notifications.CategoryActivityNotification;
import com.draviria.animaltown.notifications.CategoryStateNotification;
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.db.MiscDownload;
import com.draviria.util.CrossPromoGame;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

public class MarketWrapper {

	/**
	 * Number of non-null arrays written so far. setTotalFieldsCount resets it to 0, and updateAll
	 * raises it once per array however many rows fail.
	 */
	public int status = 0;
	/**
	 * Count of public fields holding a non-null BaseDaoEnabled array, found by reflection in
	 * setTotalFieldsCount.
	 */
	private int totalFields = 0;

	/**
	 * Every array type here extends BaseDaoEnabled, as updateAll requires; a null array is neither
	 * counted nor written.
	 */
	public Activity[] activities;
	public DbResource[] resources;
	public Level[] levels;
	public Plan[] plans;
	public PlanItem[] planItems;
	public AssetCategory[] assetCategories;
	public AssetCost[] assetCosts;
	public AssetState[] assetStates;
	public AssetStateCost[] assetStateCosts;
	public AssetStateProperty[] assetStateProperties;
	public AssetProperty[] assetProperties;
	public Asset[] assets;
	public Citizen[] citizens;
	public AssetCitizen[] assetCitizens;
	public LevelReward[] levelRewards;
	public GameParameter[] gameParams;
	public GameTip[] gameTips;
	public MiscDownload[] miscDownloads;
	public AssetInstanceCost[] assetInstanceCosts;
	public AssetStateReward[] assetStateRewards;
	public Quest[] quests;
	public QuestDependency[] questDependencies;
	public QuestTask[] questTasks;
	public QuestReward[] questRewards;
	public AssetActivityTask[] assetActivityTasks;
	public ResourceActivityTask[] resourceActivityTasks;
	public AssetStateTask[] assetStateTasks;
	public LevelUpTask[] levelUpTasks;
	public SpriteAnimation[] spriteAnimations;
	public GameEventTask[] gameEventTasks;
	public GuidedTask[] guidedTasks;
	public WidgetActivityTask[] widgetActivityTasks;
	public CategoryActivityTask[] categoryActivityTasks;
	public CategoryStateTask[] categoryStateTasks;
	public CollectableActivityTask[] collectableActivityTasks;
	public QuestImage[] questImages;
	public AssetInspectTask[] assetInspectTasks;
	public com.draviria.animaltown.notifications.GameReminderNotification[] gameReminderNotifications;
	public AssetActivityNotification[] assetActivityNotifications;
	public AssetStateNotification[] assetStateNotifications;
	public CategoryActivityNotification[] categoryActivityNotifications;
	public CategoryStateNotification[] categoryStateNotifications;
	public MaxAssetInstance[] maxAssetInstances;
	public Collectable[] collectables;
	public AssetStateCollectable[] assetStateCollectables;
	public FeaturedAsset[] featuredAssets;
	public DailyBonusItem[] dailyBonusItems;
	public DailyNewsItem[] dailyNewsItems;
	public AutoGenerationProbability[] autoGenerationProbabilities;
	public CrossPromoGame[] crossPromoGames;
	public PopupDefinition[] popupDefinitions;
	public SocialGift[] socialGifts;
	public TournamentReward[] tournamentRewards;
	public SocialNotification[] socialNotifications;
	public MoreGame[] moreGames;
	public Mission[] missions;
	public SpecialReminderNotification[] specialReminderNotifications;
	public Genericpopup[] genericpopups;
	public League[] leagues;
	public AssetStateRequirement[] assetStateRequirements;
	public AssetStateRewardCollectable[] assetStateRewardCollectables;
	
	/**
	 * Prints a few tables to standard output, and only when Config.debug is set.
	 */
	public void display() {
		if (!Config.debug) {
			return;
		}
		if (resources != null) {
			for (DbResource res : resources) {
				System.out.println("[Resource: id: " + res.id + ", name: "
						+ res.name + " ]");
			}
		}
		if (levels != null) {
			for (Level level : levels) {
				System.out.println("[Level: id: " + level.id + ", name: "
						+ level.name + " ]");
			}
		}
		if (levelRewards != null) {
			for (LevelReward levelReward : levelRewards) {
				// Needs each level reward's reward link to be set, since getReward() is
				// dereferenced.
				System.out.println("[LevelReward: id: " + levelReward.id
						+ ", resource: " + levelReward.getReward().getResource()
						+ ", quantity: " + levelReward.quantity + " ]");
			}
		}
		if (plans != null) {
			for (Plan plan : plans) {
				System.out.println(plan.toString());
			}
		}
		if (planItems != null) {
			for (PlanItem planItem : planItems) {
				System.out.println(planItem.toString());
			}
		}
		if (assetCategories != null) {
			for (AssetCategory cat : assetCategories) {
				System.out.println("[AssetCategory: id:" + cat.id + ", name: "
						+ cat.name + " ]");
			}
		}

		if (assets != null) {
			for (Asset a : assets) {
				System.out.println("[Asset: id:" + a.id + ", name:" + a.name
						+ " ]");
			}
		}

		if (quests != null) {
			for (Quest q : quests) {
				System.out.println("\n\n [Quest: id:" + q.id + ", name:"
						+ q.name + " ]");
			}
		}
		if (questTasks != null) {
			for (QuestTask qt : questTasks) {
				System.out.println("\n\n [QuestTask: description: "
						+ qt.frontDescription + " ]");
			}
		}
	}

	public void update() {
		
		setTotalFieldsCount();
		
		// Runs before any updateAll call, which takes every DAO from AssetHelper.
		AssetHelper.init();
        
        Gdx.app.debug("LOADING_TAG",  "Pending Download initialize");
        // Download and image checks run on an array just before that array is written.
        UserDownloads.checkAndInitMiscDownloads(miscDownloads, true);
		updateAll(miscDownloads);
		
        // Written here with outOfDate set, which deletes the stored requirements per state and
        // level. It is written again plainly after assets below, so this array adds two to status.
        updateAll(assetStateRequirements, true);
        
		updateAll(moreGames);
		
		UserDownloads.checkAndGetNewImages(questImages);
		updateAll(questImages);
		
		Gdx.app.debug("LOADING_TAG",  "Other Calls");
		updateAll(maxAssetInstances);
		updateAll(gameParams);
		updateAll(activities);
		updateAll(resources);
		updateAll(plans);
		updateAll(planItems);
		updateAll(levels);
		updateAll(assetCategories);
		updateAll(assetCosts);
		updateAll(assetStates);
		updateAll(assetStateCosts);
		updateAll(assetStateRewards);
		updateAll(assetStateProperties);
		updateAll(assetProperties);

		updateAll(assets);

		updateAll(assetStateRequirements);
		
		updateAll(assetInstanceCosts);
		
		updateAll(quests);
		updateAll(questDependencies, true);
		updateAll(questRewards);
		updateAll(questTasks);
		updateAll(assetActivityTasks);
		updateAll(resourceActivityTasks);
		updateAll(assetStateTasks);
		updateAll(levelUpTasks);
		updateAll(gameEventTasks);
		updateAll(guidedTasks);
		updateAll(widgetActivityTasks);
		updateAll(categoryActivityTasks);
		updateAll(categoryStateTasks);
		updateAll(collectableActivityTasks);
		updateAll(assetInspectTasks);
		updateAll(levelRewards);
		
		UserDownloads.checkAndGetNewImages(citizens, true);
		updateAll(citizens);
		updateAll(assetCitizens);
		updateAll(spriteAnimations);
		
		updateAll(gameReminderNotifications);
		updateAll(assetStateNotifications);
		updateAll(assetActivityNotifications);
		updateAll(categoryStateNotifications);
		updateAll(categoryActivityNotifications);

		UserDownloads.checkAndGetNewImages(collectables, true);
		updateAll(collectables);
		updateAll(assetStateCollectables, true);
		updateAll(assetStateRewardCollectables, true);
		
		updateAll(featuredAssets);
		updateAll(dailyBonusItems);
		updateAll(dailyNewsItems);
		updateAll(autoGenerationProbabilities);
		updateAll(crossPromoGames);
		updateAll(popupDefinitions);
		updateAll(socialGifts);
		updateAll(socialNotifications);
		updateAll(specialReminderNotifications);
		updateAll(missions);
		
		updateAll(leagues);
		updateAll(genericpopups);
		updateAll(tournamentRewards);
		
		updateAll(gameTips);
		
		Gdx.app.debug("LOADING_TAG",  "Update END");
	}

	/**
	 * Writes each row with createOrUpdate, which inserts or updates by id. A failing row is
	 * printed and skipped, so the rest are still written. An empty array still raises status.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void updateAll(BaseDaoEnabled<?, ?> list[]) {
		if (list == null)
			return;
		for (BaseDaoEnabled<?, ?> e : list) {
			// The DAO is looked up per row by its runtime class, so a row of a subclass is written
			// through that subclass's DAO.
			Dao dao = AssetHelper.getDao(e.getClass());
			try {
				dao.createOrUpdate(e);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
		status++;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void updateAll(BaseDaoEnabled<?, ?> list[], boolean outOfDate) {
		if (list == null)
			return;
		if (outOfDate) {
			// Rows that share a parent repeat the same delete; nothing is written until this loop
			// ends, so the later queries find nothing left.
			for (BaseDaoEnabled<?, ?> e : list) {
				try {
					Dao dao = AssetHelper.getDao(e.getClass());
					if (e.getClass().equals(QuestDependency.class)) {
						List<QuestDependency> questDependencies = AssetHelper.getQuestDependencies(((QuestDependency)e).quest);
						dao.delete(questDependencies);
					}
					if (e.getClass().equals(AssetStateCollectable.class)) {
						List<AssetStateCollectable> assetStateCollectables = AssetHelper.getAssetStateCollectables(((AssetStateCollectable)e).getAssetState());
						dao.delete(assetStateCollectables);
					}
					if (e.getClass().equals(AssetStateRewardCollectable.class)) {
						List<AssetStateRewardCollectable> assetRewardStateCollectables = AssetHelper.getAssetStateRewardCollectables(((AssetStateRewardCollectable)e).getAssetState());
						dao.delete(assetRewardStateCollectables);
					}
					if (e.getClass().equals(AssetStateRequirement.class)) {
						List<AssetStateRequirement> assetStateRequirements = AssetHelper.getAssetStateRequirements(((AssetStateRequirement)e).getAssetState(), ((AssetStateRequirement)e).level);
						dao.delete(assetStateRequirements);
					}
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
		// Delegates, so status rises once whether or not outOfDate was set.
		updateAll(list);
	}

	public DbResource[] getResources() {
		return resources;
	}

	public void setResources(DbResource[] resources) {
		this.resources = resources;
	}
	
	public AssetCategory[] getAssetCategories() {
		return assetCategories;
	}

	public void setAssetCategories(AssetCategory[] assetCategories) {
		this.assetCategories = assetCategories;
	}

	/**
	 * Integer percentage of arrays written: 30 of 60 gives 50, and 1 of 3 rounds down to 33. With
	 * no counted arrays it reports 100.
	 */
	public int getProgress() {
		int progress = 0;
		if (totalFields == 0) {
			progress = 100;
		} else {
			progress = (status * 100) / totalFields;
		}
		return (progress);
	}
	
	/**
	 * Resets status and counts the arrays that update will write, so it must run before the first
	 * updateAll.
	 */
	private void setTotalFieldsCount() {
        
        status = 0;
        
        // getFields returns only public fields, so the int fields status and totalFields are never
        // counted. An array counts only when its value is a non-null BaseDaoEnabled array.
        for (Field f : this.getClass().getFields()) {
            Object o;
            try {
                o = f.get(this);
                if (o instanceof BaseDaoEnabled[]) {
                    totalFields++;
                } 
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
