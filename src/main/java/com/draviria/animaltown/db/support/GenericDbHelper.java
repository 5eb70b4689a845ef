/*
 * Manages one ORMLite entity-class list and a shared static connection source for the game's
 * stored data. setConnectionSource drives setup. A non-null source triggers init, which builds an
 * object-caching DAO for each listed class and then hands DAOs to PendingDownload and
 * PlanPurchaseTransaction. Passing null after a source was set first unregisters those DAOs. The
 * schema methods walk the same list to create tables, drop and recreate them, or add missing ones.
 * The single-table helpers print SQL errors instead of throwing them.
 */
package com.draviria.animaltown.db.support;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetCitizen;
import com.draviria.animaltown.db.AssetCost;
import com.draviria.animaltown.db.AssetInstanceCost;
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
import com.draviria.animaltown.db.FeaturedAsset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GameTip;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.LevelReward;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.MoreGame;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.PopupDefinition;
import com.draviria.animaltown.db.QuestImage;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.db.TournamentReward;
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
import com.draviria.animaltown.notifications.AssetActivityNotification;
import com.draviria.animaltown.notifications.AssetStateNotification;
import com.draviria.animaltown.notifications.CategoryActivityNotification;
import com.draviria.animaltown.notifications.CategoryStateNotification;
import com.draviria.animaltown.notifications.GameReminderNotification;
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.user.UserAssetProperty;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PersistentUserPreference;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.util.CrossPromoGame;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GenericDbHelper
{

    /**
     * Null until the first getDbClasses call, which fills it once; that same list instance is then
     * handed to every caller and loop.
     */
    private static List<Class>    dbClasses        = null;

    /**
     * Read at call time by init, dropAndCreateSchema, updateSchema(), and the single-argument
     * createTableIfNotExists and clearTable, so those see null until setConnectionSource has
     * stored a source.
     */
    protected static ConnectionSource connectionSource = null;

    /**
     * Cleanup must run while the old source is still in the field, because DAOs are looked up per
     * source and the assignment below loses the old one. Swapping one non-null source for another
     * skips cleanup and just runs init for the new source.
     */
    public static void setConnectionSource(ConnectionSource connSource)
    {
        if (connSource == null && connectionSource != null)
        {
            for (Class clazz : getDbClasses())
            {
                // lookupDao gives null for a class with no DAO registered under this source, so
                // only existing DAOs are unregistered.
                Dao oldDao = DaoManager.lookupDao(connectionSource, clazz);
                if (oldDao != null)
                {
                    DaoManager.unregisterDao(connectionSource, oldDao);
                }
            }
        }
        connectionSource = connSource;
        // Setting null only clears the field; DAOs are built only when a real source arrives.
        if (connectionSource != null)
        {
            init();
        }
    }

    /**
     * A SQLException from createDao ends the loop at that class and is printed. Classes after it
     * get no DAO here, while the two initializer calls below still run.
     */
    private static synchronized void init()
    {
        try
        {
            List<Class> dbClasses = getDbClasses();
            for (Class dbClass : dbClasses)
            {
                // DaoManager keeps the created DAO per source and class, so later lookups for the
                // same pair return this object-caching instance.
                Dao dd = DaoManager.createDao(connectionSource, dbClass);
                // With the object cache on, rows read by id are kept in memory, and the same Java
                // instance is returned on repeat queries through this DAO.
                dd.setObjectCache(true);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // Runs after the loop, so DAOs for PendingDownload and PlanPurchaseTransaction, both in
        // the list, have already been created on the current source.
        PendingDownload.initialize(AssetHelper.getDownloadDao());
        PlanPurchaseTransaction.initializeWithDao(AssetHelper.getPlanPurchaseTransacionDao());
    }

    /**
     * Uses the passed source rather than the shared field. The first SQLException propagates, and
     * tables created for earlier classes stay in place.
     */
    public static void createSchema(ConnectionSource _connectionSource) throws SQLException
    {
        for (Class clazz : getDbClasses())
        {
            TableUtils.createTable(_connectionSource, clazz);
        }

    }
    /**
     * The true flag ignores errors from dropping a table that does not exist. Each table is then
     * recreated empty, so all of its rows are lost; works on the passed source.
     */
    public static void updateSchema(ConnectionSource _connectionSource) throws SQLException
    {
        for (Class clazz : getDbClasses())
        {
            System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
            TableUtils.dropTable(_connectionSource, clazz, true);
            TableUtils.createTable(_connectionSource, clazz);
        }

    }
    /**
     * Same drop-and-recreate pass as updateSchema(ConnectionSource), but on the shared field;
     * calling it before a source is set gives the library a null source.
     */
    public static void dropAndCreateSchema() throws SQLException
    {
        for (Class clazz : getDbClasses())
        {
            System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
            TableUtils.dropTable(connectionSource, clazz, true);
            TableUtils.createTable(connectionSource, clazz);
        }

    }
    /**
     * Only creates tables that are missing; existing tables keep their rows and columns. A failure
     * is printed per class and the loop moves on, so one bad table does not stop the rest.
     */
    public static void updateSchema() throws SQLException
    {
        for (Class clazz : getDbClasses())
        {
            try
            {
                System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
            catch (SQLException e)   
            {
                e.printStackTrace();
            }
        }

    }

     /**
      * Builds the list without locking, so two threads making the first call together could each
      * build their own list.
      */
     public static List<Class> getDbClasses()
     {
         if (dbClasses == null)
         {
             dbClasses = new ArrayList<Class>();

             // List order sets the order in which tables are created or dropped and DAOs are
             // built, from DbResource first to GameTip last.
             Class[] tmpClassList = { DbResource.class, Activity.class, AssetCategory.class,
                     Plan.class, PlanItem.class, Asset.class, AssetCost.class, AssetState.class,
                     AssetStateCost.class, AssetStateReward.class, Collectable.class,
                     AssetStateCollectable.class, Quest.class, QuestReward.class,
                     QuestDependency.class, QuestTask.class, AssetActivityTask.class,
                     AssetStateTask.class, LevelUpTask.class, GameEventTask.class,
                     ResourceActivityTask.class, AssetStateRewardCollectable.class,
                     LevelReward.class, Level.class, SpriteAnimation.class, AssetCitizen.class,
                     Citizen.class, GameParameter.class, WidgetActivityTask.class,
                     GuidedTask.class, CategoryActivityTask.class, CategoryStateTask.class,
                     PendingDownload.class, PersistentUserPreference.class, MarketVersion.class,
                     GameReminderNotification.class, CollectableActivityTask.class,
                     CategoryActivityNotification.class, AssetActivityNotification.class,
                     AssetStateNotification.class, CategoryStateNotification.class,
                     AssetInspectTask.class, FeaturedAsset.class, DailyBonusItem.class,
                     DailyNewsItem.class, QuestImage.class, MiscDownload.class, MoreGame.class,
                     AutoGenerationProbability.class, CrossPromoGame.class, SocialGift.class,
                     PopupDefinition.class, SpecialReminderNotification.class,
                     AssetStateProperty.class, AssetProperty.class, AssetStateRequirement.class,
                     MaxAssetInstance.class, UserAssetProperty.class, UserNeighbour.class,
                     League.class,Genericpopup.class,Mission.class,   SocialNotification.class,
                     TournamentReward.class,AssetInstanceCost.class,PlanPurchaseTransaction.class,
                     GameTip.class};
             for (Class clazz : tmpClassList)
             {
                 dbClasses.add(clazz);
             }
         }
         return dbClasses;
     }

    /**
     * Takes an explicit source, for callers working on a database other than the shared one;
     * errors are printed, not thrown.
     */
    public static void createTableIfNotExists(ConnectionSource source, Class clazz)
    {
        try
        {
            TableUtils.createTableIfNotExists(source, clazz);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Same as the two-argument form but on the shared field.
     */
    public static void createTableIfNotExists(Class clazz)
    {
        try
        {
            TableUtils.createTableIfNotExists(connectionSource, clazz);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes every row through the shared source but keeps the table itself.
     */
    public static void clearTable(Class clazz)
    {
        clearTable(connectionSource, clazz);
    }
    /**
     * Failures are printed and swallowed, so callers cannot tell whether the rows were actually
     * removed.
     */
    public static void clearTable(ConnectionSource source, Class clazz)
    {
        try
        {
            TableUtils.clearTable(source, clazz);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }

}
