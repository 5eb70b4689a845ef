/*
 * Builds query-string URLs that report game actions, purchases, resources, quests, alliance
 * activity and pings to the game backend, and hands each one to a sender. Most public methods pick
 * a base URL, append parameters, and usually end with finalUrlWithResourcesAndTimestamp, which
 * turns pending resource differences into name=value pairs and stamps the URL. makeCallToServer
 * then routes the URL either to the ServerSyncManager queue (async) or to
 * ServerTask.takeActionWithURL (sync); several methods call makeAsyncCallToServer directly. All
 * state is static and shared: the sync manager, referrer values loaded once, a cached static
 * payload, a call counter that gates absolute-resource uploads, and a disable counter.
 * setSyncManager must run before any async send.
 */
package com.draviria.animaltown.backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.Config.AssetCategoryName;
import com.draviria.animaltown.Config.UserStatus;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.backend.BIEvents.DeleteSource;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UnitRequestDetail;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.items.ProtectionItem.ProtectionSource;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserDailyBonus;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.util.AsyncServerTaskThread;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.PlanPurchaseGameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerRequestParam;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.ServerTask;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.draviria.animaltown.Config.SEND_ABS_RESOURCES_TO_SERVER;
import static com.draviria.animaltown.Config.TEST_MODE_ATTACK;
import static com.draviria.animaltown.Config.isRaidMode;
import static com.draviria.animaltown.Config.isVisitMode;
import static com.draviria.animaltown.backend.ServerConfig.SEND_ACTION_TO_SERVER;
import static com.draviria.animaltown.backend.ServerConfig.SERVER_BASE_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.ALLIANCE_TOURNAMENT_REWARDS_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.COLLECTABLE_UPDATE_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.DAILY_BONUS_UPDATE_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.FETCH_LEADERBOARD_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.FETCH_TOURNAMENT_LEADERBOARD_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.GIVE_PROTECTION_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.PENDING_UNIT_REQUESTS;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.QUEST_SKIP_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.QUEST_TASK_SKIP_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.QUEST_TASK_UPDATE_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.REMOVE_PROTECTION_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.UNLOCKED_CITIZEN_URL;
import static com.draviria.animaltown.backend.ServerConfig.ServerUrl.UPDATE_LEVEL_URL;
import static com.draviria.animaltown.util.Utility.toLowerCase;
import static com.draviria.backend.ServerAction.CITIZEN_UNLOCKED;
import static com.draviria.backend.ServerAction.COLLECTABLE_UPDATE;
import static com.draviria.backend.ServerAction.DELETE;
import static com.draviria.backend.ServerAction.DRAG;
import static com.draviria.backend.ServerAction.PURCHASE;
import static com.draviria.backend.ServerAction.PURCHASE_PLAN;
import static com.draviria.backend.ServerAction.QUEST_SKIP;
import static com.draviria.backend.ServerAction.QUEST_TASK_SKIP;
import static com.draviria.backend.ServerAction.QUEST_TASK_UPDATE;
import static com.draviria.backend.ServerAction.QUEST_UPDATE;
import static com.draviria.backend.ServerAction.RESOURCES_DIFF;
import static com.draviria.backend.ServerAction.SAVE_USER_ASSET_PROPERTIES;
import static com.draviria.backend.ServerAction.SEND_RESOURCES_TO_SERVER;

/**
 * Stateless apart from its static fields, so every method is static and all callers share one call
 * counter, one referrer cache and one static-payload cache.
 */
public class ServerApi {

    public static FileHandle requestLogger;
    /**
     * Set once through setSyncManager and used by makeAsyncCallToServer and getPendingActions;
     * both dereference it directly, so it must be set before the first async send.
     */
    private static ServerSyncManager syncManager;
    /**
     * Built lazily by payloadOfStaticUserDetails and cleared only by onExit, so values read into
     * it stay frozen until the next rebuild.
     */
    private static String userStaticPayload; //cached static user details in query-string format
    /**
     * Guards initializeReferrerDetails; nothing in this class sets it back to false, not even
     * onExit.
     */
    private static boolean isInitialised = false;
    /**
     * Start as empty strings; builders such as expansionActionURL read them without calling
     * initializeReferrerDetails, so they send whatever an earlier call loaded, or empty values if
     * none ran yet.
     */
    private static String utmSource = "",utmCampaign = "",utmMedium = "",utmContent = "", utmOther = "";
    /**
     * 2*60*1000 = 120000 milliseconds, the minimum gap between two online pings sent by
     * setUserOnlineOnServer.
     */
    private static final long PING_THRESHOLD_TIME = 2*60*1000;
    /**
     * Counts calls routed through makeCallToServer; the non-forced absolute-resource upload waits
     * until it reaches 20, and the upload resets it to 0. Calls made directly through
     * makeAsyncCallToServer are not counted.
     */
    private static int serverCallCount = 0;
    /**
     * Nesting counter: each disableSendingAbsResources adds one and each enableSendingAbsResources
     * removes one; uploads are allowed only at zero, and the value is also added to the supply
     * count that is sent.
     */
    private static int sendAbsResourcesDisableCount = 0;
    /**
     * Wall-clock milliseconds of the last ping sent by setUserOnlineOnServer; starting at 0 means
     * the first ping always passes the threshold.
     */
    public static long lastPingExecutionTime = 0l;
    /**
     * Lets only the first absolute-resource URL built in this process carry resource_on_install.
     */
    private static boolean firstTimeResourceCall = true;

    /**
     * Must be called before any async send, because makeAsyncCallToServer and getPendingActions
     * use the manager without a null check.
     */
    public static void setSyncManager(ServerSyncManager manager) {
        syncManager = manager;
    }

    /**
     * Loads referrer values, URL encoded for the query, only on the first call. Later calls are
     * no-ops even if the stored preferences change.
     */
    private static void initializeReferrerDetails() {
        if (!isInitialised ) {
            // The flag is set before the reads, so if a read throws, later calls do not retry and
            // the remaining values stay empty.
            isInitialised = true;
            utmSource = Utilities.encodeForURL(User.getReferrerPreference("utm_source"));
            utmCampaign = Utilities.encodeForURL(User.getReferrerPreference("utm_campaign"));
            utmMedium = Utilities.encodeForURL(User.getReferrerPreference("utm_medium"));
            utmContent = Utilities.encodeForURL(User.getReferrerPreference("utm_content"));
            utmOther = Utilities.encodeForURL(User.getReferrerPreference("utm_other"));
        }
    }

    /**
     * Single routing point for the takeAction family: async URLs get the mandatory and dynamic
     * payloads appended on the way to the queue, while sync URLs go out as built, with
     * batchUrlData used only on the sync path.
     */
    private static void makeCallToServer(ServerAction action, String urlData, GameServerNotifier notifier, String batchUrlData, boolean asyncMode) {
        if (asyncMode)
            makeAsyncCallToServer(action, urlData, notifier);
        else
            makeSyncCallToServer(action, urlData, notifier, batchUrlData);
        // Incremented for both modes and even when makeAsyncCallToServer returns early, so it
        // counts attempts rather than delivered requests.
        ServerApi.serverCallCount++;
    }

    public static void sendAbsResourcesToServer(boolean force) {
        // Uses the signed-in user's id; the overload below lets callers name another id.
        sendAbsResourcesToServer(force, User.getUserId());
    }
    public static void sendAbsResourcesToServer(boolean force, String userId) {
        // force skips the disable counter, the doober check and the 20-call threshold, but an
        // enemy base blocks the upload even when forced. Example: with serverCallCount 19 nothing
        // is sent; at 20, with no disables and no doobers, takeAction uploads and resets the count
        // to 0.
        if((force || (canSendAbsResources() && serverCallCount >= 20)) && !User.isEnemyUser()) {
            // The boolean is asyncMode, so this upload is always queued rather than sent
            // synchronously.
            takeAction(SEND_RESOURCES_TO_SERVER, true, userId);
        }
    }

    /**
     * Queues one request on the sync manager; the notifier, if any, travels with the request
     * inside ServerRequestParam.
     */
    private static void makeAsyncCallToServer(ServerAction action, String urlData, GameServerNotifier notifier) {
        // In attack test mode, or when server calls are switched off, nothing is queued and the
        // caller gets no signal.
        if ((TEST_MODE_ATTACK) || !ServerConfig.enableServerCalls) {
            return;
        }

        // Every async URL, whatever built it, ends with level, timestamp, first-time and medal
        // fields followed by the alliance, tournament and rank fields.
        urlData += mandatoryPayload();
        urlData += payloadOfDynamicUserDetails();

        long t1 = System.nanoTime();
        // Needs syncManager to be set; a null manager throws here.
        syncManager.execute(new ServerTask((new ServerRequestParam(action, urlData, notifier))));
        long t2 = System.nanoTime();
    }

    /**
     * Method for sending online ping to server
     */
    public static void setUserOnlineOnServer(UserStatus userstatus) {
        // Notify the server only if some time has passed since last notification.
        if(System.currentTimeMillis() - lastPingExecutionTime > PING_THRESHOLD_TIME) {
            // The timestamp is recorded before the request is built, so the throttle applies even
            // if sending fails. Example: a ping at time t suppresses calls until just after t+120
            // s.
            lastPingExecutionTime = System.currentTimeMillis();
            updateUserStatusOnServer(userstatus);
        }
    }

    /**
     * Method for setting a user under protection for the given duration
     */
    public static void setUserUnderProtectionOnServer(int duration, ProtectionSource protectionSource, Map<DbResource.Resource, Integer> resourcesDifference) {
        // The caller's map goes through User.updateResourceCountForServer, and the map it returns
        // is what gets encoded.
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(resourcesDifference);
        String diffResourceString = resourceString(diff);
        String userId, shard;
        // In base mode the protection applies to the signed-in user and their shard; in any other
        // mode it goes to the enemy user and the enemy's shard.
        if(Config.isBaseMode()) {
            userId = User.getUserId();
        } else {
           userId = User.getEnemyUserId();
        }
        if(Config.isBaseMode()) {
            shard = User.getUserShard();
        } else  {
            shard = User.getUserEnemy().getShard();
        }
        // Source is the enum name in lower case; when the difference map is empty, resourceString
        // returns "" and the URL ends with a bare "&".
        String params = GIVE_PROTECTION_URL + "user_id=" + userId  + "&duration=" + duration + "&shard_id=" + shard +
                "&source=" + toLowerCase(protectionSource.toString()) + "&" + diffResourceString;

        // Sent directly, so it checks neither SEND_ACTION_TO_SERVER nor the call counter.
        makeAsyncCallToServer(RESOURCES_DIFF, params, null);
    }

    /**
     * Method for user to remove all currently active protection
     */
    public static void removeUserProtection() {
        // The URL enum's own getURL builds the query from key/value arguments instead of string
        // concatenation.
        String url = REMOVE_PROTECTION_URL.getURL("user_id",User.getUserId());
        makeAsyncCallToServer(RESOURCES_DIFF, url, null);
    }

    /**
     * Method to Ping that a user is in a given state.
     * No state change should be performed here.
     *
     * @param sync call the api synchronously or Asynchronously
     */
    public static void updateUserStatusOnServer(UserStatus userstatus, boolean sync) {
        // The status is sent as its enum ordinal, so reordering UserStatus changes what the server
        // receives for the same status.
        String urlData = ServerConfig.ServerUrl.PING_SERVER_URL +
                "user_id=" + User.getUserId() +
                "&user_status=" + userstatus.ordinal() +
                "&timestamp=" + Utility.getCurrentEpochTimeOnServer();
        urlData += "&shard_id=" + User.getUserShard();
        // Added here so the sync branch also carries the level, timestamp, first-time and medal
        // fields, since makeSyncCallToServer appends nothing itself.
        urlData += mandatoryPayload();
        if(sync){
            makeSyncCallToServer(RESOURCES_DIFF, urlData, null, null);
        }else{
            makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        }

    }

    public static void updateUserStatusOnServer(UserStatus userstatus) {
        // Defaults to the async path.
        updateUserStatusOnServer(userstatus, false);
    }

    /**
     * Logs an error-level reminder on every call, then sends through ServerTask.takeActionWithURL
     * rather than the sync manager queue, without adding the mandatory or dynamic payloads.
     */
    private static void makeSyncCallToServer(ServerAction action,
                                             String urlData, GameServerNotifier notifier, String batchUrlData) {
        warnSyncCall();
        takeActionWithURL(action, urlData, notifier, batchUrlData);
    }

    /**
     * Returns true when sending is disabled or the asset belongs to a faction, and false only when
     * the actor has no primary tile; in every other case it sends and returns true.
     */
    @Deprecated
    public static boolean takeAction(ServerAction action, MyPlaceableActor actor, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return true;

        MyTileActor primaryTile = actor.getBasePrimaryTile();
        if (primaryTile == null) {
            Gdx.app.error("ServerApi", "Base primary tile is null : " +action+ " " + actor);
            return false;
        }
        // Faction assets are not sent to the server
        if (actor.userAsset.userId.startsWith("faction"))
            return true;

        // The actor's elapsed time is passed as the activity delta, which actionURL uses for
        // PURCHASE and SPEED_UP.
        String urlData = actionURL(action, actor.userAsset.userId, actor.userAsset, primaryTile.isoX,
                primaryTile.isoY, resourceDifferences, actor.getElapsedTime());

        // The actor itself is passed as the notifier.
        makeCallToServer(action, urlData, actor, null, asyncMode);
        return true;
    }

    /**
     * Expects the helper to already have a primary tile, since both coordinates are read from it.
     */
    public static void takeAction(ServerAction action, HelperActor actor, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        String urlData = actionURL(action, actor.userAsset.userId, actor.userAsset, actor.getBasePrimaryTile().isoX,
                actor.getBasePrimaryTile().isoY, resourceDifferences, actor.getElapsedTime());
        makeCallToServer(action, urlData, actor, null, asyncMode);
    }

    public static void takeAction(ServerAction action, BorderActor actor, List<BorderActor> added,
                                  List<BorderActor> deleted, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // Always reports under the signed-in user's id, whichever base the border actor belongs
        // to.
        String urlData = expansionActionURL(action, User.getUserId(), actor, added, deleted, resourceDifferences);
        makeCallToServer(action, urlData, actor, null, asyncMode);
    }

    /**
     * Batches every moved actor into one DRAG request.
     */
    public static void saveActorPositions(Set<MyPlaceableActor> actors) {
        if (!SEND_ACTION_TO_SERVER)
            return;
        ServerAction action = DRAG;
        // An empty set sends nothing; otherwise the first actor returned by the iterator supplies
        // the user id and acts as notifier for the whole batch.
        if (actors.size() > 0) {
            MyPlaceableActor actor = actors.iterator().next();
            String urlData = dragActionURL(action, actor.userAsset.userId, actors);
            // Drags are always queued asynchronously.
            makeCallToServer(action, urlData, actor, null, true);
        }
    }

    public static void saveActorPosition(MyPlaceableActor actor) {
        if (!SEND_ACTION_TO_SERVER)
            return;
        ServerAction action = DRAG;
        // A null actor is ignored without logging.
        if (actor != null) {
            String urlData = dragActionURL(action, actor.userAsset.userId, actor);
            makeCallToServer(action, urlData, actor, null, true);
        }
    }

    /**
     * All plan purchases share the PlanPurchaseGameServerNotifier instance as the response
     * handler.
     */
    public static void takeAction(ServerAction action, Plan plan, String orderId, String source, String assetId, String questId, String activityId, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        String urlData = planPurchaseURL(action, User.getUserId(), plan, orderId,source,assetId,questId,activityId,resourceDifferences);
        makeCallToServer(action, urlData, PlanPurchaseGameServerNotifier.planPurchaseGameServerNotifier, null, asyncMode);
    }

    public static void purchaseResource(Plan plan, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {
        // The resource difference is converted and encoded before the URL is built; quantity is
        // looked up by treating the plan's item name as a resource id.
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(resourceDifferences);
        String diffResourceString = resourceString(diff);
        String urlData = ServerConfig.ServerUrl.RESOURCE_PURCHASE_URL + "user_id=" + User.getUserId()
                + "&plan_id=" + plan.id
                + "&resource_id=" + plan.getItemName()
                + "&quantity=" + plan.getResourceQuantity(DbResource.findByID(plan.getItemName()))
                + "&" + diffResourceString;
        // Always queued directly on the async path.
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    public static void purchaseResource(Map<DbResource.Resource, Integer> resourceDifferences, Map<DbResource.Resource, Integer> goldPerResource, boolean asyncMode) {
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(resourceDifferences);
        String diffResourceString = resourceString(diff);
        String urlData = ServerConfig.ServerUrl.RESOURCE_PURCHASE_URL +
                "user_id=" + User.getUserId() +
                "&" + diffResourceString;
        // The gold cost per resource is encoded by BIEvents and sent as one extra parameter.
        urlData += "&goldperresourcemap=" + BIEvents.goldCostPerResourcePayload(goldPerResource);
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    /**
     * Only PURCHASE_PLAN has an effect; every other action returns without sending.
     */
    public static void takeAction(ServerAction action, String itemName, String currencyId, String savedData ,boolean asyncMode) {
        if (action == PURCHASE_PLAN) {
            if(!SEND_ACTION_TO_SERVER)
                return;
            // The item name must match a plan's product id, because the plan is used without a
            // null check.
            Plan plan = AssetHelper.getPlansWithProductId(itemName);
            int size = plan.getPlanItems().size();
            PlanItem [] planItems = plan.getPlanItems().toArray(new PlanItem[size]);
            Map<DbResource.Resource, Integer>resourcesDifference = User.getNewResourceDifferenceMap();
            // Only resource items are copied into the difference map, keyed by their resource; a
            // second item for the same resource overwrites the first.
            for(int i=0;i<size;i++) {
                if(planItems[i].isResource())
                    resourcesDifference.put(DbResource.findByID(planItems[i].getItemId()),planItems[i].getResourceQuantity());
            }
            // The -1 limit keeps trailing empty fields. Example: "store,12,," splits into four
            // values, "store", "12", "", "", whereas the default split would drop the empty ones
            // and leave two.
            String[] values = savedData.split(",",-1);
            // Any other field count is replaced by four empty strings, so a malformed value never
            // shifts the fields.
            if(values.length != 4)
                values = new String[]{"","","",""};

            // The fields are used in order as source, asset id, quest id and activity id, and
            // currencyId is passed as the order id.
            takeAction(action, plan, currencyId, values[0], values[1], values[2], values[3], resourcesDifference, asyncMode);
        }
    }

    public static void takeAction(ServerAction action, Plan plan, String orderId, String failureReason, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // Without a plan the failure is still reported, with plan id -1, price -1 and the name
        // "unknown".
        int planId = -1;
        double price = -1;
        String itemName = "unknown";
        if(plan != null) {
            planId = plan.id;
            price = plan.getCost();
            itemName = plan.name;
        }
        String urlData = planPurchaseFailureURL(action, User.getUserId(), planId, orderId,price,itemName, failureReason,resourceDifferences);
        makeCallToServer(action, urlData, null, null, asyncMode);
    }

    public static void takeAction(ServerAction action, QuestTask questTask, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // For any action other than QUEST_TASK_UPDATE or QUEST_TASK_SKIP an empty URL string is
        // passed on.
        String urlData = "";
        if (action == QUEST_TASK_UPDATE) {
            urlData = questTaskUpdateURL(action, User.getUserId(), questTask, resourceDifferences);
        } else if(action == QUEST_TASK_SKIP) {
            urlData = questTaskSkipURL(action, User.getUserId(), questTask, resourceDifferences);
        }
        makeCallToServer(action, urlData, null, null, asyncMode);
    }

    public static void takeAction(ServerAction action, Quest quest, List<Quest> dependsOnQuestList, Map<DbResource.Resource, Integer> resourcesDifference, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // Only QUEST_UPDATE builds a URL; any other action passes null on.
        String urlData = null;
        if (action == QUEST_UPDATE) {
            urlData = questUpdateURL(action, User.getUserId(), quest, dependsOnQuestList, resourcesDifference);
        }
        makeCallToServer(action, urlData, null, null, asyncMode);
    }

    public static void takeAction(ServerAction action, Quest quest, Map<DbResource.Resource, Integer> resourcesDifference, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // For any action other than QUEST_SKIP, QUEST_PRE_ACTIVATE or QUEST_RESTORE_USER_EXPIRY the URL stays null and is still passed on.
        String urlData = null;
        if (action == QUEST_SKIP) {
            urlData = questSkipURL(action, User.getUserId(), quest, resourcesDifference);
        } else if (action == ServerAction.QUEST_PRE_ACTIVATE) {
            // Unlike the other two branches, this URL is not run through
            // finalUrlWithResourcesAndTimestamp, so no resource differences are attached.
            urlData = ServerConfig.ServerUrl.QUEST_PRE_ACTIVATE_URL + "user_id=" + User.getUserId() + "&quest_id=" + quest.id;
        } else if (action == ServerAction.QUEST_RESTORE_USER_EXPIRY) {
            urlData = finalUrlWithResourcesAndTimestamp(ServerConfig.ServerUrl.QUEST_EXPRIY_RESTORE_URL + "user_id=" + User.getUserId() + "&quest_id=" + quest.id, action, resourcesDifference);
        }
        makeCallToServer(action, urlData, null, null, asyncMode);
    }

    public static void takeAction(ServerAction action, HelperActor helperActor,
                                  MyPlaceableActor workActor, Map<DbResource.Resource, Integer> resourceDifferences, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // The helper actor is the notifier; the work actor only supplies the asset id for
        // HELPER_ACT.
        String urlData = animalHelperURL(action, helperActor, workActor, resourceDifferences);
        makeCallToServer(action, urlData, helperActor, null, asyncMode);
    }

    public static void takeAction(ServerAction serverAction, String levelIdString, Map<DbResource.Resource, Integer> pendingResourceDifferenceMap, boolean asyncMode) {
        if (!SEND_ACTION_TO_SERVER)
            return;
        // Static user details go in before the resource pairs and timestamp are appended.
        String urlData = UPDATE_LEVEL_URL + "user_id=" + User.getUserId() + "&level_id=" + levelIdString +
                payloadOfStaticUserDetails();
        urlData = finalUrlWithResourcesAndTimestamp(urlData, serverAction, pendingResourceDifferenceMap);
        makeCallToServer(serverAction, urlData, null, null, asyncMode);
    }

    public static void takeAction(ServerAction action, UserDailyBonus bonus, Map<DbResource.Resource, Integer> pendingResourceDifferenceMap, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        // Bonus times and retention count come from the UserDailyBonus object; the builder reads
        // nothing else from it.
        String urlData = dailyBonusUpdateURL(action, User.getUserId(), bonus, pendingResourceDifferenceMap);
        makeCallToServer(action, urlData, null, null, asyncMode);

    }

    public static void takeAction(ServerAction serverAction, Citizen animalCitizen, Map<DbResource.Resource, Integer> pendingResourceDiffMap, boolean asyncMode) {
        if (!SEND_ACTION_TO_SERVER)
            return;

        String url = "";
        // Any action other than CITIZEN_UNLOCKED sends an empty URL string.
        if (serverAction == CITIZEN_UNLOCKED) {
            initializeReferrerDetails();
            url = UNLOCKED_CITIZEN_URL + "user_id=" + User.getUserId()
                    + "&animal_citizen_id=" + animalCitizen.id
                    + payloadOfStaticUserDetails();
            url = finalUrlWithResourcesAndTimestamp(url, serverAction, pendingResourceDiffMap);
        }
        makeCallToServer(serverAction, url, null, null, asyncMode);
    }

    public static void takeAction(ServerAction serverAction, String collectableType, int collectableCount, int collectableLimitCount, Map<DbResource.Resource, Integer> pendingResourceDiffMap, boolean asyncMode) {
        if (!SEND_ACTION_TO_SERVER)
            return;

        String url = "";
        if (serverAction == COLLECTABLE_UPDATE) {
            // collectableLimitCount is sent as count and collectableCount as diff_count; any
            // action other than COLLECTABLE_UPDATE sends an empty URL string.
            url = COLLECTABLE_UPDATE_URL + "user_id=" + User.getUserId()
                    + "&collectable_id=" + collectableType
                    + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                    + "&count=" + collectableLimitCount
                    + "&diff_count=" + collectableCount
                    + "&level_xp=" + User.getLevel(DbResource.Resource.XP);
            url = finalUrlWithResourcesAndTimestamp(url, serverAction, pendingResourceDiffMap);
        }
        makeCallToServer(serverAction, url, null, null, asyncMode);
    }
	
	/**
	 * Prefixes the action's own path with the server base URL, then adds the shared query fields.
	 */
	private static String getUrl(ServerAction action, Object... params) {
        String url = SERVER_BASE_URL + action.path;
        return getUrl(url, params);
    }
    
	/**
	 * Reads params as key/value pairs; with an odd count the last element is dropped. Example:
	 * ("a", 1, "b") adds only "&a=1". Values are appended as their toString, without encoding.
	 */
	private static String getUrl(String url, Object... params) {
        // Attach common query params here
        url += "user_id=" + User.getUserId();

        for (int i = 0; i < params.length - 1; i = i + 2) {
            url += "&" + params[i] + "=" + params[i + 1];
        }
        // nanoTime gives a distinct value for each URL built in the process, but it is not
        // wall-clock time.
        url += "&url_timestamp=" + System.nanoTime();
        return url;
    }

    /**
     * The common ending for most builders: optionally resource pairs, then a nanoTime stamp.
     */
    public static String finalUrlWithResourcesAndTimestamp(String url, ServerAction serverAction, Map<DbResource.Resource, Integer> pendingResourceDifferenceMap) {
        // User.updateResourceCountForServer runs before the action is checked, so it is called for
        // every action, including those whose differences are not sent.
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(pendingResourceDifferenceMap);
        // Pairs are added only for actions that ServerAction.requireResourceSync accepts; an empty
        // map yields "", which leaves "&&" before the timestamp.
        if (ServerAction.requireResourceSync(serverAction) && diff != null)
            url += "&" + ServerApi.resourceString(diff);

        url += "&url_timestamp=" + System.nanoTime();

        return url;
    }

    public static void saveUserAssetProperties(UserAsset userAsset) {
        ServerAction action = SAVE_USER_ASSET_PROPERTIES;
        String url = getUrl(action, "user_asset_id", userAsset.id);
        // Names and values come from two UserAsset methods whose output is concatenated directly,
        // so their formats must fit together.
        url += "&" + userAsset.getPropertyNamesForUrl()+  userAsset.getPropertyValuesForUrl();
        url += "&shard_id" + "=" + userAsset.getShard();
        // Always queued asynchronously, with no notifier.
        makeCallToServer(action, url, null, null, true);
    }

    public static void takeAction(ServerAction action, GameServerNotifier gameServernotifier, boolean isForegroundSync, boolean asyncMode) {
        if(!SEND_ACTION_TO_SERVER)
            return;
        // The resource-update URL carries the market version and whether this is a new foreground
        // session.
        String url = resourceUpdateURL(action, isForegroundSync);
        makeCallToServer(action, url, gameServernotifier, null, asyncMode);
    }

    /**
     * Gated by SEND_ABS_RESOURCES_TO_SERVER rather than SEND_ACTION_TO_SERVER; the sync path
     * passes through takeActionWithURL, which also checks SEND_ACTION_TO_SERVER.
     */
    public static void takeAction(ServerAction action, boolean asyncMode, String userid) {
        if (!SEND_ABS_RESOURCES_TO_SERVER)
            return;
        // The counter is reset before the URL is built, so the next non-forced upload needs 20
        // further counted calls.
        serverCallCount = 0;
        String url = ServerApi.sendAbsResourcesToServerURL(userid);
        if(asyncMode)
            makeAsyncCallToServer(action, url, null);
        else
            makeSyncCallToServer(action, url, null, null);
    }

    public static void takeAction(ServerAction action,String userEmail, String user_deviceId, int targetGameId, String incentiveCode, String resourceDiff ) {
        if (!SEND_ACTION_TO_SERVER)
            return;
        String url;
        String user_id = User.getUserId();
        // Two cross-promotion endpoints with fixed paths; values are concatenated without
        // encoding, and the credit-source call carries email and device id instead of user_id.
        if(action == ServerAction.XPROMO_SOURCE_UPDATE) {
            url = SERVER_BASE_URL + "/xapppromo/trigger_action?"
                    + "user_id=" + user_id
                    + "&email=" + userEmail
                    + "&device_id=" + user_deviceId
                    + "&target_game_id=" + targetGameId
                    + "&action=" + incentiveCode
                    + "&resources=" + resourceDiff;
        } else if (action == ServerAction.XPROMO_CREDIT_SOURCE) {
            url = SERVER_BASE_URL + "/kiwirewards/give_incentive_to_source?"
                    + "email=" + userEmail
                    + "&device_id=" + user_deviceId
                    + "&action=" + incentiveCode;
        } else {
            // Any other action returns without sending.
            return;
        }
        makeCallToServer(action, url, null, null, true);
    }


    private static void takeActionWithURL(ServerAction action, String urlData,
                                          GameServerNotifier notifier, String batchUrlData) {
        // Second gate on the sync path: even a URL whose own builder checked a different flag is
        // dropped here when SEND_ACTION_TO_SERVER is off.
        if (!SEND_ACTION_TO_SERVER)
            return;
        ServerTask.takeActionWithURL(action, notifier, urlData, batchUrlData);
    }

    /**
     * Builds the URL for a single asset action: a switch picks the endpoint and action fields,
     * then a shared tail adds asset details, enemy id, shard, resources and timestamp.
     */
    private static String actionURL(ServerAction action, String userId, UserAsset userAsset, int x, int y,
                                    Map<DbResource.Resource, Integer> resourceDifferences, long deltaTimeForActivityStart) {
        String urlData;

        //required only in add case
        boolean epicDebris = false;
        boolean flipStatus = false;

        // This converted map is used only where a branch inlines resources; the tail calls
        // User.updateResourceCountForServer again with the caller's original map.
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(resourceDifferences);

        // Loads referrer values, which the static payload used by several branches relies on.
        initializeReferrerDetails();

        switch (action) {
            case ADD:
                // Every category except AUTODEBRIS reports epic_debris=true; an AUTODEBRIS asset
                // sends false.
                epicDebris = !userAsset.getAsset().getAssetCategory().equals(AssetCategoryName.AUTODEBRIS);
                urlData = ServerConfig.ServerUrl.ADD_ASSET_URL
                        + "user_id=" + userId
                        + "&epic_debris=" + epicDebris
                        + "&xpos=" + x + "&ypos=" + y;
                break;

            case PURCHASE:
                // The flip state is read from the asset's associated actor and sent as 1 or 0.
                flipStatus = userAsset.getAssociatedActor().getFlippedStatus() ? true : false;
                // Purchase carries the most fields: delta time, BI purchase data, static user
                // details, and for units their steel, fuel and supply cost.
                urlData = ServerConfig.ServerUrl.PURCHASE_ASSET_URL
                        + "user_id=" + userId
                        + "&xpos=" + x + "&ypos=" + y
                        + "&flip_status=" + (flipStatus ? 1 : 0)
                        + "&delta_time=" + deltaTimeForActivityStart
                        + BIEvents.purchaseBIPayload(userAsset) //for bi events
                        + payloadOfStaticUserDetails()
                        + payloadOfUnitAssetCost(userAsset);

                break;

            case SELL:
                urlData = ServerConfig.ServerUrl.SELL_ASSET_URL
                        + "user_id=" + userId;
                break;

            case FLIP:
                flipStatus = userAsset.getAssociatedActor().getFlippedStatus() ? true : false;
                urlData = ServerConfig.ServerUrl.FLIP_ASSET_URL
                        + "user_id=" + userId
                        + "&flip_status=" + (flipStatus ? 1 : 0);

                break;

            case DRAG:
                // Single-asset form of the drag format user_asset_id_x_y, the same format
                // dragActionURL joins with ':'.
                urlData = ServerConfig.ServerUrl.DRAG_ASSET_URL
                        + "user_id=" + userId
                        + "&user_asset_x_y=" + userAsset.id + "_" + x + "_" + y;
                break;

            case CHANGE_ASSET_STATE:
                // Sends the state's state value and the previous activity's id and time, so the
                // server can account for the activity that just ended.
                urlData = ServerConfig.ServerUrl.UPDATE_ASSET_URL
                        + "user_id=" + userId
                        + "&state_id=" + userAsset.getState().state
                        + "&prev_activity_id=" + userAsset.getPreviousActivityId()
                        + "&prev_time_taken=" + userAsset.getPreviousActivityTime()
                        + "&xpos=" + x + "&ypos=" + y
                        + payloadOfStaticUserDetails();
                break;

            case ACTIVITY_START:
                urlData = ServerConfig.ServerUrl.UPDATE_ASSET_ACTIVITY_URL
                        + "user_id=" + userId
                        + "&xpos=" + x + "&ypos=" + y
                        + "&activity_id=" + userAsset.getAssetStateActivityName();
                break;

            case ACTIVITY_CANCEL:
                urlData = ServerConfig.ServerUrl.CANCEL_ASSET_ACTIVITY_URL
                        + "user_id=" + userId
                        + "&activity_id=" + userAsset.getAssetStateActivityName();
                break;
            case DELETE:
                // The resource pairs are inlined here, and the BI delete payload reads the delete
                // source that deleteAsset stores beforehand.
                urlData = ServerConfig.ServerUrl.DELETE_ASSET_URL
                        + "user_id=" + userId
                        + "&" + resourceString(diff)
                        + BIEvents.deleteBIPayload();
                break;
            case HARVEST_AND_REMOVE:
                // Uses the same endpoint as DELETE but without inlined resources or BI data.
                urlData = ServerConfig.ServerUrl.DELETE_ASSET_URL
                        + "user_id=" + userId;
                break;

            case ADD_HAPPINESS:
                // Sends the asset's current happiness count along with the player's XP level.
                urlData = ServerConfig.ServerUrl.ADD_HAPPINESS_ASSET_URL
                        + "user_id=" + userId
                        + "&happiness=" + userAsset.getHappinessCount()
                        + "&level_xp=" + User.getLevel(DbResource.Resource.XP);
                break;

            case SPEED_UP:
                urlData = ServerConfig.ServerUrl.SPEED_UP_ASSET_URL
                        + "user_id=" + userId
                        + "&activity_id=" + userAsset.getAssetStateActivityName()
                        + "&time_taken=" + deltaTimeForActivityStart
                        + BIEvents.speedUpBIPayload(userAsset)
                        + payloadOfStaticUserDetails();
                break;

            case TRAIN:
                urlData = ServerConfig.ServerUrl.TRAIN_ASSET_URL
                        + "user_id=" + userId
                        + "&" + resourceString(diff);
                break;

            case CANCEL_TRAIN:
                urlData = ServerConfig.ServerUrl.CANCEL_TRAIN_ASSET_URL
                        + "user_id=" + userId
                        + "&" + resourceString(diff);
                break;

            case UPGRADE_RESEARCH_ACTOR_LEVEL:
                urlData = ServerConfig.ServerUrl.RESEARCH_ACTOR_LEVEL_ASSET_URL
                        + "user_id=" + userId;
                break;
            default:
                System.err.println("Undefined Action - " + action);
                // An unsupported action logs to stderr and returns null, so the caller receives no
                // URL.
                return null;
        }
        // Common tail for every supported action: asset details, the enemy id when viewing another
        // base, and the asset's own shard.
        urlData += payloadOfAssetDetails(userAsset);
        if(User.isEnemyUser()) {
            urlData += "&enemy_user_id=" + User.getEnemyUserId();
        }
        urlData += "&shard_id=" + userAsset.getShard();

        urlData = finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
        return urlData;
    }

    /*
     * Expansion url: deleted border assets are sent as user_asset_id entries joined by ':',
     * added ones as asset_id_state_id_x_y_user_asset_id entries joined by ':'
     */
    private static String expansionActionURL(ServerAction action, String userId, BorderActor actor,
                                             List<BorderActor> added, List<BorderActor> deleted, Map<DbResource.Resource, Integer> resourceDifferences) {
        // Every expansion reports a fixed 2*2 dimension, 4 unlocked tiles and an empty asset_id.
        String urlData = "";
        String dimensions = "2*2";
        int tilesCreated = 4;
        String deletedAssets = "";
        String addedAsset = "";
        String assetId = "";

        urlData = ServerConfig.ServerUrl.EXPANSION_URL
                + "user_id=" + userId
                + "&asset_id=" + assetId
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&dimension=" + dimensions +
                "&tiles_unlocked=" + tilesCreated +
                "&utm_source=" + utmSource +
                "&utm_campaign=" + utmCampaign +
                "&utm_medium=" + utmMedium +
                "&utm_content=" + utmContent +
                "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay();

        // Each id gets a leading ':'; substring(1) drops the first one, and an empty list omits
        // the parameter. Example: ids 5 and 9 give ":5:9", sent as deleted=5:9.
        Iterator<BorderActor> it = deleted.iterator();
        BorderActor temp;
        while (it.hasNext()) {
            temp = it.next();
            deletedAssets += ":" + temp.userAsset.id;
        }
        if (deletedAssets.length() >= 1)
            urlData += "&deleted=" + deletedAssets.substring(1);

        // Each added border is encoded as asset id, state id, x, y and user asset id joined by
        // '_'. Example: asset 40, state 2 at (10,12) with id 77 becomes 40_2_10_12_77.
        it = added.iterator();
        while (it.hasNext()) {
            temp = it.next();
            addedAsset += ":" + temp.userAsset.getAsset().id + "_" +
                    temp.userAsset.getState().id + "_" +
                    temp.getBasePrimaryTile().isoX + "_" +
                    temp.getBasePrimaryTile().isoY + "_" +
                    temp.userAsset.id;
        }
        if (addedAsset.length() >= 1)
            urlData += "&added=" + addedAsset.substring(1);

        urlData = finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
        return urlData;
    }

    /*
     * Called when user has picked lifted assets and placed them on screen. can have one asset as well.
     * Positions are sent as user_asset_id_x_y entries joined by ':'
     */
    private static String dragActionURL(ServerAction action, String userId, Set<MyPlaceableActor> actors) {
        // The set must not be empty: with no entries sb.substring(1) throws, which is why
        // saveActorPositions checks the size first.
        StringBuilder sb = new StringBuilder();
        for(MyPlaceableActor actor : actors) {
            sb.append(":" + actor.userAsset.id + "_" + actor.getBasePrimaryTile().isoX + "_" +
                    actor.getBasePrimaryTile().isoY);
        }
        String urlData =
                ServerConfig.ServerUrl.DRAG_ASSET_URL
                        + "user_id=" + User.getUserId() +
                        "&user_asset_x_y=" + sb.substring(1);
        // Passes no pending differences, so only the timestamp is added.
        return finalUrlWithResourcesAndTimestamp(urlData, action, null);
    }
    private static String dragActionURL(ServerAction action, String userId, MyPlaceableActor actor) {
        // Same format as the set version, for one actor.
        StringBuilder sb = new StringBuilder();
        sb.append(":" + actor.userAsset.id + "_" + actor.getBasePrimaryTile().isoX + "_" +
                actor.getBasePrimaryTile().isoY);
        String urlData =
                ServerConfig.ServerUrl.DRAG_ASSET_URL
                        + "user_id=" + User.getUserId() +
                        "&user_asset_x_y=" + sb.substring(1);
        return finalUrlWithResourcesAndTimestamp(urlData, action, null);
    }
    /**
     * Plan purchase URL; purchase_mode is fixed to "inapp", and the order, source, asset, quest
     * and activity ids are concatenated as given.
     */
    private static String planPurchaseURL(ServerAction action, String userId, Plan plan,
                                          String orderId,String source,String assetId,String questId,String activityId, Map<DbResource.Resource, Integer> resourceDifferences) {
        initializeReferrerDetails();
        String urlData = ServerConfig.ServerUrl.PURCHASE_PLAN_URL
                + "user_id=" + User.getUserId()
                + "&plan_id=" + plan.id
                + "&cost=" + plan.getCost()
                + "&plan_name=" + plan.name
                + "&plan_type=" + plan.getItemName()
                + "&purchase_mode=" + "inapp"
                + "&order_id=" + orderId
                + "&source=" + source
                + "&asset_id=" + assetId
                + "&quest_id=" + questId
                + "&activity_id=" + activityId
                + payloadOfStaticUserDetails();

        return finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
    }

    public static void takeAction(ServerAction action, Plan plan, String orderId, String source, String assetId, String questId, String activityId
            , Map<DbResource.Resource, Integer> resourceDifferences,String packageName, String purchaseToken, String notificationId, String developerPayload,long purchaseTime,long nonce, boolean asyncMode) {

        if (!SEND_ACTION_TO_SERVER)
            return;
        String urlData = planPurchaseURL(action, User.getUserId(), plan, orderId,source,assetId,questId,activityId,resourceDifferences);
        // Store verification fields are appended after the timestamp that planPurchaseURL already
        // added.
        urlData += "&packageName="+ packageName
                +"&purchaseToken=" + purchaseToken
                +"&nonce="+nonce
                +"&notificationId=" + notificationId
                +"&purchaseTime=" + purchaseTime
                +"&devPayload=" + developerPayload;
        makeCallToServer(action, urlData, PlanPurchaseGameServerNotifier.planPurchaseGameServerNotifier, null, asyncMode);
    }

    /**
     * Reports a failed purchase with whatever plan fields the caller resolved, including the -1
     * and "unknown" placeholders.
     */
    private static String planPurchaseFailureURL(ServerAction action, String userId, int planId,
                                                 String orderId,double price, String planName, String failureReason, Map<DbResource.Resource, Integer> resourceDifferences) {
        String urlData = ServerConfig.ServerUrl.PURCHASE_PLAN_FAILURE_URL
                + "user_id=" + User.getUserId()
                + "&plan_id=" + planId
                + "&cost=" + price
                + "&plan_name=" + planName
                + "&order_id=" + orderId
                + "&failure_reason=" + failureReason
                + payloadOfStaticUserDetails();

        return finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
    }

    public static String questTaskUpdateURL(ServerAction action, String userId, QuestTask questTask, Map<DbResource.Resource, Integer> resourceDifferences) {
        // Sends both required and current counts plus completion as 1 or 0, so the server gets the
        // task's full progress in one call.
        String urlData = QUEST_TASK_UPDATE_URL
                + "user_id=" + userId
                + "&quest_task_id=" + questTask.getId()
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&required_count=" + questTask.requiredQuantity
                + "&current_count=" + questTask.currentQuantity
                + "&completed=" + (questTask.isCompleted() ? 1: 0)
                + "&quest_id=" + questTask.getQuestId()
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&quest_type=" + questTask.getActivityTaskType();
        return finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
    }


    private static String questTaskSkipURL(ServerAction action, String userId, QuestTask questTask, Map<DbResource.Resource, Integer> resourceDifferences) {
        // Loads referrer values used by the static payload appended below.
        initializeReferrerDetails();
        String urlData = QUEST_TASK_SKIP_URL
                + "user_id=" + userId
                + "&quest_id=" + questTask.getQuestId()
                + "&quest_task_id=" + questTask.getId()
                + payloadOfStaticUserDetails();
        return finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
    }


    /**
     * Encodes the quest and its dependents as entries of id;status;completed-count; joined by ':',
     * with dependents also listing their task ids.
     */
    private static String questUpdateURL(ServerAction action, String userId, Quest quest, List<Quest> dependsOnList,
                                         Map<DbResource.Resource, Integer> resourcesDifference) {
        String questStatusString = "";
        questStatusString = "&quests=";
        // The main quest entry never lists task ids; only dependent entries do.
        questStatusString += quest.id + ";" + toLowerCase(quest.getStatus().toString()) + ";" + quest.getNumDependsOnQuestCompleted() + ";";

        // The list must not be null. Example: quest 7 active with one completed dependency, plus
        // dependent 3 completed with tasks 11 and 12, gives
        // "&quests=7;active;1;:3;completed;0;11,12".
        for(Quest dependOnQuest : dependsOnList) {
            questStatusString += ":" + dependOnQuest.id + ";" + toLowerCase(dependOnQuest.getStatus().toString()) + ";" + dependOnQuest.getNumDependsOnQuestCompleted() + ";";
            Collection<QuestTask> tasks = dependOnQuest.getQuestTasks();
            if(tasks.size() > 0) {
                for (QuestTask task : tasks) {
                    questStatusString += task.getId() + ",";
                }
                // Removing the last comma
                questStatusString = questStatusString.substring(0, questStatusString.length() - 1);
            }
        }

        String urlData = ServerConfig.ServerUrl.QUEST_UPDATE_URL
                + "user_id=" + userId
                + questStatusString
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay()
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP);


        return finalUrlWithResourcesAndTimestamp(urlData, action, resourcesDifference);
    }

    private static String questSkipURL(ServerAction action, String userId, Quest quest, Map<DbResource.Resource, Integer> resourcesDifference) {
        // Loads referrer values used by the static payload appended below.
        initializeReferrerDetails();
        String urlData = QUEST_SKIP_URL + "user_id=" + userId
                + "&quest_id=" + quest.id
                + payloadOfStaticUserDetails();

        return finalUrlWithResourcesAndTimestamp(urlData, action, resourcesDifference);
    }

    private static String dailyBonusUpdateURL(ServerAction action, String userId, UserDailyBonus userDailyBonus, Map<DbResource.Resource, Integer> resourceDifferences) {
        // The retention day count is sent under the mini_game_odds key.
        String urlData = DAILY_BONUS_UPDATE_URL
                + "user_id=" + userId
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&last_app_played_time=" + userDailyBonus.getLastAppPlayedTime()
                + "&last_bonus_showed_time=" + userDailyBonus.getLastBonusShowedTime()
                + "&mini_game_odds=" + userDailyBonus.retentionDayCount()
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP);

        return finalUrlWithResourcesAndTimestamp(urlData, action, resourceDifferences);
    }

    /* Resources are sent as name=count pairs joined by '&'
     */
    private static String resourceString(Map<DbResource.Resource, Integer> resourcesDifference, String diff) {
        String result = "";
        if (resourcesDifference != null && resourcesDifference.size() >= 1) {
            for (Resource res : resourcesDifference.keySet()) {
                result += diff + toLowerCase(res.name()) + "=" + String.valueOf(resourcesDifference.get(res)) + "&";
            }
            // Removes the final '&'; a null or empty map returns "" and only logs at debug level.
            result = result.substring(0, result.length() - 1);
        } else {
            Gdx.app.debug("AT_BACKEND", "diff resource counts is sent as null");
        }
        return result;
    }
    public static String resourceString(Map<DbResource.Resource, Integer> resourcesDifference) {
        // Public form with no key prefix, used by most builders.
        return resourceString(resourcesDifference, "");
    }

    /**
     * Writes each resource's id in lower case with its quantity as stored; nothing is added to any
     * resource.
     */
    private static String resourceStringAddingPendingSupplyForEnemy(UserResource[] enemyResources){
        String result = "";

        if (enemyResources != null && enemyResources.length >= 1) {
            for (UserResource res : enemyResources) {
                result += Utility.toLowerCase(res.resource.id) + "=" + res.quantity  + "&";
            }
            result = result.substring(0, result.length() - 1);
        }
        else {
            Gdx.app.debug("AT_BACKEND", "Abs resource counts is sent as null");
        }
        return result;
    }

    /* Resources are sent as name=count pairs joined by '&'; supply includes the pending count
 */
    private static String resourceStringAddingPendingSupply(Map<DbResource.Resource, Integer> resources) {
        String result = "";

        if (resources != null && resources.size() >= 1) {
            for (Resource res : resources.keySet()) {
                if (Resource.SUPPLY == res) {
                    result += toLowerCase(res.name()) + "=" + (resources.get(res)
                            + sendAbsResourcesDisableCount) + "&";
                } else {
                    result += toLowerCase(res.name()) + "=" + String.valueOf(resources.get(res)) + "&";
                }
            }
            result = result.substring(0, result.length() - 1);
        }
        else {
            Gdx.app.debug("AT_BACKEND", "Abs resource counts is sent as null");
        }
        return result;
    }

    /**
     * Builds helper URLs; PURCHASE and ADD send the same fields to different endpoints and also
     * load referrer values, while MOVE, ACT and FINISH_ACT send only identity and position.
     */
    private static String animalHelperURL(ServerAction action, HelperActor helper, MyPlaceableActor workActor,
                                          Map<DbResource.Resource, Integer> resourceDifferences) {

        String url;
        switch (action) {
            case HELPER_PURCHASE:
                initializeReferrerDetails();
                url = ServerConfig.ServerUrl.PURCHASE_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                        + "&helper_name=" + helper.getName()
                        + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                        + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                        + "&xpos=" + helper.getBasePrimaryTile().isoX + "&ypos=" + helper.getBasePrimaryTile().isoY
                        + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                        + "&utm_source=" + utmSource
                        + "&utm_campaign=" + utmCampaign
                        + "&utm_medium=" + utmMedium
                        + "&utm_content=" + utmContent
                        + "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay();

                break;
            case HELPER_ADD:
                initializeReferrerDetails();
                url = ServerConfig.ServerUrl.ADD_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                        + "&helper_name=" + helper.getName()
                        + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                        + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                        + "&xpos=" + helper.getBasePrimaryTile().isoX + "&ypos=" + helper.getBasePrimaryTile().isoY
                        + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                        + "&utm_source=" + utmSource
                        + "&utm_campaign=" + utmCampaign
                        + "&utm_medium=" + utmMedium
                        + "&utm_content=" + utmContent
                        + "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay();
                break;
            case HELPER_MOVE:
                url = ServerConfig.ServerUrl.MOVE_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                        + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                        + "&helper_name=" + helper.getName()
                        + "&xpos=" + helper.getBasePrimaryTile().isoX + "&ypos=" + helper.getBasePrimaryTile().isoY;
                break;

            case HELPER_ACT:
                // Requires a non-null work actor, whose user asset id identifies the target.
                url = ServerConfig.ServerUrl.ACT_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                        + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                        + "&helper_name=" + helper.getName()
                        + "&xpos=" + helper.getBasePrimaryTile().isoX + "&ypos=" + helper.getBasePrimaryTile().isoY
                        + "&user_asset_id=" + workActor.userAsset.id;
                break;

            case HELPER_FINISH_ACT:
                // A helper with no primary tile still finishes, reported at (1,1); both branches
                // send user_asset_id -1.
                if (helper.getBasePrimaryTile() == null) {
                    url = ServerConfig.ServerUrl.FINISH_ACT_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                            + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                            + "&helper_name=" + helper.getName()
                            + "&" + "xpos=" + 1 + "&ypos=" + 1
                            + "&user_asset_id=" + -1;
                } else {
                    url = ServerConfig.ServerUrl.FINISH_ACT_ANIMAL_HELPER_URL + "user_id=" + User.getUserId()
                            + "&user_animal_helper_id=" + helper.userAsset.getAsset().id
                            + "&helper_name=" + helper.getName()
                            + "&" + "xpos=" + helper.getBasePrimaryTile().isoX + "&ypos=" + helper.getBasePrimaryTile().isoY
                            + "&user_asset_id=" + -1;
                }
                break;

            default:
                // An unsupported action logs and returns null, so the caller receives no URL.
                System.err.println("Undefined Action - " + action);
                return null;
        }

        return finalUrlWithResourcesAndTimestamp(url, action, resourceDifferences);
    }

    private static void warnSyncCall() {
        // Logged at error level each time the sync path is used.
        Gdx.app.error("AT_PROFILER", "Please make sure to call server tasks in async mode");
    }

    public static int getPendingActions() {
        // Requires the sync manager to be set.
        return syncManager.pendingActions();
    }

    /**
     * Returns the new-user URL to the caller without sending it; it identifies the device by
     * email, device id and Android id instead of a user id.
     */
    public static String newUserIdURL(UserPreference prefs) {
        String
                primaryEmail = prefs.getPrimaryEmail(),
                app_version = prefs.getAppVersion(),
                device_id = prefs.getDeviceId(),
                os_id = "" + prefs.getSdkVersion(),
                conn_details = prefs.getConnectionDetails(),
                manufacturer = prefs.getDeviceManufacturer(),
                device_model = prefs.getDeviceModel(),
                carrier_name = prefs.getCarrierName(),
                country_name = prefs.getUserLocation(),
                android_id = prefs.getAndroidId();

        // utm values are already encoded by initializeReferrerDetails; of the device fields, only
        // model, carrier and country are encoded here.
        initializeReferrerDetails();
        String newUserIdURL = ServerConfig.ServerUrl.NEW_USER_ID_URL
                + "email=" + primaryEmail
                + "&device_id=" + device_id
                + "&utm_source=" + utmSource
                + "&utm_campaign=" + utmCampaign
                + "&utm_medium=" + utmMedium
                + "&utm_content=" + utmContent
                + "&utm_other=" + utmOther
                + "&app_version=" + app_version
                + "&os_id=" + os_id
                + "&conn_details=" + conn_details
                + "&manufacturer=" + manufacturer
                + "&device_model=" + Utilities.encodeForURL(device_model)
                + "&carrier_name=" + Utilities.encodeForURL(carrier_name)
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&country=" + Utilities.encodeForURL(country_name)
                + "&android_id=" + android_id;
        return newUserIdURL;
    }

    private static String resourceUpdateURL(ServerAction action, boolean isForegroundSync) {
        String userid = User.getUserId();
        // An unset creation-time preference is sent as an empty value.
        String kiwi_first_time_creation = User.getPreference("kiwi_creation_time_007", "");
        long marketVersion = MarketVersion.getMarketVersion();
        String urlData = ServerConfig.ServerUrl.RESOURCE_UPDATE_URL
                + "user_id=" + userid
                + "&version=" + marketVersion
                + "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay()
                + "&new_session=" + isForegroundSync
                + "&creation_time=" + kiwi_first_time_creation
                + payloadOfStaticUserDetails();
        // Passes no pending differences, so only the timestamp is added.
        return finalUrlWithResourcesAndTimestamp(urlData, action, null);
    }

    /* Builds the url that sends the absolute values of the user's resources to the backend,
     * with supply including the pending count.
     */
    private static String sendAbsResourcesToServerURL(String userid) {
        // Sends absolute resource totals, with the pending supply added, rather than differences.
        String diffResourceString = resourceStringAddingPendingSupply(User.getResources());
        String user_shard = User.getUserShard();
        String urlData = ServerConfig.ServerUrl.SEND_ABS_RESOURCES_TO_SERVER_URL
                + "user_id=" + userid
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&" + diffResourceString
                +"&shard_id=" + user_shard;
        // Marked only when this is the first upload since the class loaded and the device reports
        // first-time play.
        if(firstTimeResourceCall && KiwiGame.deviceApp.isFirstTimePlay()) {
            urlData += "&resource_on_install=true";
        }
        // Cleared after the first build whatever the first-time flag, so later uploads never carry
        // resource_on_install.
        firstTimeResourceCall = false;
        urlData += payloadOfStaticUserDetails();
        return urlData;
    }

    public static boolean canSendAbsResources(){
        // Blocked while any disable is outstanding or while the UI stage has doobers.
        return sendAbsResourcesDisableCount == 0 && !KiwiGame.uiStage.hasDoobers();
    }

    public static void disableSendingAbsResources() {
        // Calls should be paired with enableSendingAbsResources; each unpaired disable keeps
        // uploads off.
        sendAbsResourcesDisableCount++;
    }

    public static void enableSendingAbsResources() {
        // Never goes below zero, so extra enables are ignored. Example: two disables and one
        // enable leave the count at 1, and uploads stay blocked.
        if(sendAbsResourcesDisableCount > 0) {
            sendAbsResourcesDisableCount -- ;
        }
    }

    public static void disposeOnFinish() {
        // Clears every outstanding disable at once, whatever the pairing.
        sendAbsResourcesDisableCount = 0;
    }
    public static void onExit(){
        // The next payloadOfStaticUserDetails rebuilds the cache, but with the same referrer
        // values, since isInitialised stays true.
        userStaticPayload = null;
    }

    public static void sendLootedResourceToServer(Map<Resource, Integer> loot, long duration, String battleEndMode,
                                                  int userRemainingHealth, int enemyRemainingHealth, String battleResult) {
        // The loot map goes through User.updateResourceCountForServer before it is encoded.
        Map<DbResource.Resource, Integer> resourcesDifference = User.updateResourceCountForServer(loot);
        String diffResourceString = resourceString(resourcesDifference);

        // The remaining-health arguments are sent under the user_damage_percentage and
        // enemy_damage_percentage keys.
        String url = ServerConfig.ServerUrl.RESOURCE_LOOT_URL
                + "user_id=" + User.getUserId()
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&" + diffResourceString
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&attack_duration=" + duration
                + "&attack_end_mode=" + battleEndMode
                + "&user_damage_percentage=" + userRemainingHealth
                + "&enemy_damage_percentage=" + enemyRemainingHealth
                + "&battle_result=" + battleResult;

        // Combat unit details are merged from the attack logs only when the enemy is not a faction
        // base.
        if (!User.isEnemyFactionUser()) {
            url = url + "&combat_units=" + UserAttackedLogs.mergeCombatDetails(User.getAttackLogUnits());
        }

        url += BIEvents.endAttackBIPayload();
        url += payloadOfStaticUserDetails();
        if(isRaidMode()) {
            url += "&raid_mode=true";
        }
        // The game stage handles the response.
        makeAsyncCallToServer(RESOURCES_DIFF, url, KiwiGame.gameStage);
    }

    public static void collectResource(ResourceGeneratingActor resourceGeneratingActor, long deltaTime, Map<DbResource.Resource, Integer> resourceDifferences) {
        UserAsset generatingAsset = resourceGeneratingActor.userAsset;
        // Only an asset in its last state reports a collection; otherwise nothing is sent and the
        // difference map is not converted.
        if (!resourceGeneratingActor.userAsset.getState().isLastState()) {
            return;
        }
        Map<DbResource.Resource, Integer> diff = User.updateResourceCountForServer(resourceDifferences);
        String diffResourceString = ServerApi.resourceString(diff);
        String urlData = ServerConfig.ServerUrl.COLLECT_RESOURCE_URL + "user_id="
                + User.getUserId()
                + payloadOfAssetDetails(generatingAsset)
                + payloadOfStaticUserDetails();
        urlData += "&prev_activity_id=" + generatingAsset.getPreviousActivityId()
                + "&prev_time_taken=" + generatingAsset.getPreviousActivityTime()
                + "&delta_time=" + deltaTime
                + "&" + diffResourceString
                + "&shard_id=" + generatingAsset.getShard()
                + "&url_timestamp="+System.currentTimeMillis();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, resourceGeneratingActor);
    }

    public static void sendNewAttackLog(String userid, String enemyId) {
        String urlData = ServerConfig.ServerUrl.NEW_ATTACK_LOG
                + "user_id=" + userid
                + "&enemy_id=" + enemyId;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void resumeActivity(MyPlaceableActor actor, GameServerNotifier notifier, long deltaTime) {
        UserAsset asset = actor.userAsset;
        // Reports the paused duration as pause_time, along with the asset's own user id and shard.
        String urlData = ServerConfig.ServerUrl.RESUME_ASSET_ACTIVITY_URL
                + "user_id=" + asset.userId
                + "&asset_id=" + asset.getAsset().id
                + "&user_asset_id=" + asset.id
                + "&shard_id=" + asset.getShard()
                + "&payer_flag=" + User.getPreference("kiwi_payer_flag_007")
                + "&activity_id=" + asset.getAssetStateActivityName()
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&pause_time=" + deltaTime;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void deleteAsset(UserAsset userAsset, GameServerNotifier notifier, Map<DbResource.Resource, Integer> resourceDifferences, DeleteSource deleteSource) {
        // Must run before actionURL, because the DELETE branch reads this source through
        // BIEvents.deleteBIPayload.
        BIEvents.setCurrentDeleteSource(deleteSource);
        // Coordinates and delta are 0 because the DELETE branch sends neither.
        String urlData = ServerApi.actionURL(DELETE, userAsset.userId, userAsset, 0, 0, resourceDifferences, 0);
        makeAsyncCallToServer(DELETE, urlData, notifier);
    }

    public static void savePercentageHealth(float percentageHealth, GameServerNotifier notifier) {
        // Health is not saved while visiting or raiding.
        if(isVisitMode() || isRaidMode())
            return;
        String userId, shard;
        // When viewing an enemy base, the health is saved to the enemy's id and shard.
        if(User.isEnemyUser()) {
            userId = User.getEnemyUserId();
        } else userId = User.getUserId();
        if (User.isEnemyUser()) {
            shard = User.getUserEnemy().getShard();
        } else shard = User.getUserShard();
        String url = ServerConfig.ServerUrl.SAVE_HEALTH_URL
                +"user_id=" + userId
                + "&percentage_health=" + percentageHealth
                + "&shard_id=" + shard;
        makeAsyncCallToServer(RESOURCES_DIFF, url, notifier);
        return;
    }

    public static void saveBaseName(String baseName, GameServerNotifier notifier) {
        String userId;
        if(User.isEnemyUser()) {
            userId = User.getEnemyUserId();
        } else {
            userId = User.getUserId();
        }
        // The base name is appended as given, without URL encoding.
        String url = ServerConfig.ServerUrl.SAVE_BASENAME_URL
                +"user_id=" + userId
                + "&base_name=" + baseName
                + "&url_timestamp=" + Utility.getCurrentEpochTime();
        makeAsyncCallToServer(RESOURCES_DIFF, url, notifier);
        return;
    }

    public static void createAlliance(String alliancedata, GameServerNotifier notifier) {
        // alliancedata is appended right after the user id, so it must begin with '&'.
        String urlData = ServerConfig.ServerUrl.ALLIANCE_CREATE_URL
                + "user_id=" + User.getUserId()
                + alliancedata;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, notifier);
        return;
    }

    public static void updateAlliance(String alliancedata) {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_UPDATE_URL
                + "user_id=" + User.getUserId()
                + alliancedata;
        // Expects a non-null alliance object; alliance_id is sent only when it has an id.
        if(User.getUserAlliance().getAllianceId() != null) {
            urlData += "&alliance_id=" + User.getUserAlliance().getAllianceId();
        }
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void joinAlliance(int allianceid) {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_JOIN_URL
                + "user_id=" + User.getUserId()
                + "&alliance_id=" + allianceid;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void refreshAlliance(int allianceid) {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_REFRESH_URL
                + "user_id=" + User.getUserId()
                + "&alliance_id=" + allianceid;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }
    public static void getAllianceInfo(int allianceid) {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_INFO_URL
                + "user_id=" + User.getUserId()
                + "&alliance_id=" + allianceid
                + "&timestamp=" + Utility.getCurrentEpochTime();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }
    public static void leaveAlliance() {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_LEAVE_URL
                + "user_id=" + User.getUserId();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void removeMemberFromAlliance(String memberid) {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_REMOVE_MEMBER_URL
                + "user_id=" + User.getUserId()
                + "&member_id="+ memberid;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
        return;
    }

    public static void updateAllianceRequest(String params, UserAllianceRequestLog.RequestStatus status) {
        // The request status is sent as its enum ordinal, and params must begin with '&'.
        String urlData = ServerConfig.ServerUrl.ALLIANCE_UPDATE_REQUEST_URL
                + "user_id=" + User.getUserId()
                + "&status=" + status.ordinal()
                + params;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    public static void sendRaidStartNotification() {
        // The raid timeout comes from AssetHelper, in seconds.
        String urlData = ServerConfig.ServerUrl.ALLIANCE_START_RAID_URL + "user_id=" + User.getUserId() +
                        "&timeout=" + AssetHelper.getRaidTimeOutInSecs();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    public static void sendRaidEndNotification() {
        String urlData = ServerConfig.ServerUrl.ALLIANCE_END_RAID_URL + "user_id=" + User.getUserId();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }


    public static void purchaseAsset(DraggableActor actor, Map<DbResource.Resource, Integer> resourceDifferences, long deltaTimeForActivityStart) {
        MyTileActor primaryTile = actor.getBasePrimaryTile();
        // Without a primary tile the purchase is logged and nothing is sent.
        if (primaryTile == null) {
            Gdx.app.error("ServerApi", "Base primary tile is null : purchase" + actor);
            return;
        }
        String urlData = ServerApi.actionURL(PURCHASE, actor.userAsset.userId, actor.userAsset, primaryTile.isoX,
                primaryTile.isoY, resourceDifferences, deltaTimeForActivityStart);
        makeAsyncCallToServer(PURCHASE, urlData, actor);
        return;
    }

    public static void sendAllianceMessage(String text, String to_id, GameServerNotifier notifier) {
        String urlData = ServerConfig.ServerUrl.SEND_MESSAGE_URL
                + "user_id=" + User.getUserId()
                + "&message=" + text;
        // A direct recipient is sent as type 1; without one, the user's alliance is the recipient
        // with type 2; with neither, no recipient fields are added.
        if(to_id != null)
            urlData+= "&to_ids[]="+to_id+"&type=1";
        else if(User.getUserAlliance().getAllianceId() != null)
            urlData += "&to_ids[]="+ User.getUserAlliance().getAllianceId()+"&type=2";
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, notifier);
    }

    public static void executeAsyncServerTask(String classname, String urlData, GameAsyncTaskNotifier notifier) {
        // Each call starts its own thread, outside the sync manager, so these URLs get no
        // mandatory or dynamic payload.
        AsyncServerTaskThread asynctaskthread = new AsyncServerTaskThread(classname, urlData, notifier);
        asynctaskthread.start();
    }


    public static void requestUnits(int supply, String comma_units, GameServerNotifier notifier) {
        // Strips spaces, so "a, b" is sent as "a,b".
        comma_units = comma_units.replaceAll(" ", "");
        String urlData = ServerConfig.ServerUrl.REQUEST_UNIT_URL
                + "user_id=" + User.getUserId()
                + "&requested_supply_count=" + supply
                + "&valid_units=" + comma_units;
        // Expects a non-null alliance object; the target alliance is added only when it has an id.
        if(User.getUserAlliance().getAllianceId() != null)
            urlData += "&to_alliance_id="+ User.getUserAlliance().getAllianceId();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    /*
     * takes input as map <String,Integer> containing key asset_id, value = shared_count,
     * and encodes it in format that server can read
     */
    private static String getUrlString(Map<String,Integer> map) {
        // Starts with two spaces and appends "key:value, " for each entry; the final substring
        // removes the last ", ". Example: {"12":3,"15":1} gives "  12:3, 15:1", and an empty map
        // gives "".
        String sb = "  ";
        for (String string : map.keySet()) {
            sb+=string+":"+String.valueOf(map.get(string))+", ";
        }
        return sb.substring(0, sb.length()-2);
    }


    public static void shareUnits(UnitRequest unitRequest, Map<String, Integer> shared, int supply, GameServerNotifier notifier) {
        String urlData = ServerConfig.ServerUrl.SHARE_UNIT_URL
                + "user_id=" + User.getUserId()
                + "&unit_request_id=" + unitRequest.id
                + "&units_shared=" + getUrlString(shared)
                + "&shared_supply_count=" + supply;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, notifier);
    }

    public static void getLatestMessages(Long last_message_id,Long last_updated_at,GameAsyncTaskNotifier notifier) {
        // Fetches only for a user in an alliance; otherwise nothing is started.
        if(User.getUserAlliance()!= null && User.getUserAlliance().getAllianceId() != null) {
            String allianceId = "" + User.getUserAlliance().getAllianceId();
            String urlData = ServerConfig.ServerUrl.GET_MESSAGES_URL
                    + "user_id=" + User.getUserId()
                    + "&last_message_id=" + last_message_id;
            if(allianceId != null)
                urlData += "&to_ids[]=" + allianceId;
            urlData += "&last_updated_at_for_requests=" + last_updated_at;
            // The response is handled as UserAllianceWrapper.
            executeAsyncServerTask(UserAllianceWrapper.class.getName(), urlData, notifier);
        }
    }


    public static void deployUnits(UnitRequest unitRequest, GameServerNotifier notifier) {
        String urlData = ServerConfig.ServerUrl.DEPLOY_UNITS_URL
                + "user_id=" + User.getUserId()
                + "&accepted_supply_count=" +unitRequest.getSupplyCount()
                + "&unit_request_id=" +unitRequest.id;
        // Each request detail adds one accepted_requests[] entry, so the server receives a list.
        for(UnitRequestDetail unit : unitRequest.requestDetails) {
            urlData+="&accepted_requests[]="+unit.id;
        }
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, notifier);
    }

    public static void sendTournamentRewardsDoneNotification(Map<DbResource.Resource, Integer> resourceRewarded) {
        Map<DbResource.Resource, Integer> resourcesDifference = User.updateResourceCountForServer(resourceRewarded);
        String diffResourceString = resourceString(resourcesDifference);
        String urlData =  ALLIANCE_TOURNAMENT_REWARDS_URL
                    + "user_id=" + User.getUserId()
                    + "&" + diffResourceString;
        // The alliance id is added only when an alliance object exists.
        if(User.getUserAlliance() != null)
            urlData += "&alliance_id=" + User.getUserAlliance().getAllianceId();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    public static void diffCall(String urlData, GameServerNotifier notifier) {
        urlData += "&timestamp=" + Utility.getCurrentEpochTimeOnServer();
        urlData += payloadOfStaticUserDetails();
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, notifier);
        // Runs after the diff is queued: forced batch mode is switched off and the session's
        // elapsed time is recorded as the time of the last diff.
        KiwiGame.serverSyncManager.setForcedBatchMode(false);
        User.setElapsedTimeAtSessionDiffSent(KiwiGame.deviceApp.getElapsedTime());
    }

    public static void sendRegistrationIdToServer(String regId) {
        String urlData = ServerConfig.ServerUrl.USER_GCM_REGISTER
                + "user_id=" + User.getUserId()
                + "&registration_id=" + regId;
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);
    }

    public static void fetchLeaderBoard( GameAsyncTaskNotifier notifier ) {
        String urlData;
        // Alliance id and rank are added only when an alliance exists; the user rank is always
        // sent.
        if(User.getUserAlliance() != null ) {
            urlData = FETCH_LEADERBOARD_URL.getURL(
                    "user_id", User.getUserId(),
                    "rank" , "" + User.userRank,
                    "alliance_id", "" + User.getUserAlliance().getAllianceId(),
                    "alliance_rank", "" + User.getUserAlliance().getRank());
        } else {
            urlData = FETCH_LEADERBOARD_URL.getURL(
                    "user_id", User.getUserId(),
                    "rank", "" + User.userRank);
        }
        // Runs on its own thread and handles the response as LeaderBoardData.
        AsyncServerTaskThread thread = new AsyncServerTaskThread(LeaderBoardData.class.getName(), urlData, notifier);
        thread.start();
    }

    public static void fetchTournamentLeaderBoard(GameAsyncTaskNotifier notifier) {
        // Expects the user to have an alliance, whose id and rank are read without a null check.
        String urlData = FETCH_TOURNAMENT_LEADERBOARD_URL
                .getURL("user_id", User.getUserId(), "alliance_id", "" + User.getUserAlliance().getAllianceId(),
                        "alliance_rank", "" + User.getUserAlliance().getRank());
        AsyncServerTaskThread thread = new AsyncServerTaskThread(UserAllianceWrapper.class.getName(), urlData, notifier);
        thread.start();
    }

    public static void getPendingUnitRequests(Long for_user_id, GameAsyncTaskNotifier gameAsyncTaskNotifier) {
        // Expects the user to have an alliance; the response is handled as PendingUnitRequest.
        String urlData = PENDING_UNIT_REQUESTS
                .getURL("user_id", User.getUserId(),
                        "for_user_id", for_user_id, "alliance_id", User.getUserAlliance().getAllianceId());
        AsyncServerTaskThread thread = new AsyncServerTaskThread(PendingUnitRequest.class.getName(), urlData, gameAsyncTaskNotifier);
        thread.start();
    }

    public static void getSharedUnitRequests(GameAsyncTaskNotifier gameAsyncTaskNotifier) {
        String urlData = ServerConfig.ServerUrl.SHARED_UNIT_REQUEST
                .getURL("user_id", User.getUserId());
        AsyncServerTaskThread thread = new AsyncServerTaskThread(UserAllianceWrapper.class.getName(), urlData, gameAsyncTaskNotifier);
        thread.start();
    }

    public static void sendBIEventforUnitSpeedUp (UnitGenerator unitGenerator, int buckAmount, long time_saved)
    {
        // Sends the speed-up cost, time saved, generator asset id and a unit map built by
        // BIEvents, followed by static user details.
        String urlData = ServerConfig.ServerUrl.SPEED_UP_UNITS.getURL(
                "user_id", User.getUserId(),
                "speed_up_cost", buckAmount,
                "time_saved", time_saved,
                "generator_type", unitGenerator.userAsset.getAsset().id,
                "units_map", BIEvents.speedUpUnitPayload(unitGenerator))
                + payloadOfStaticUserDetails();

        makeAsyncCallToServer(RESOURCES_DIFF, urlData, null);

    }

/**
 * Appended by makeAsyncCallToServer to every async URL, and added explicitly by the ping builder;
 * the level, medal count and first-time flag are read at call time.
 */
public static String mandatoryPayload() {
    String url = "";
    url += "&level_xp=" + User.getLevel(DbResource.Resource.XP);
    url += "&url_timestamp=" + Utility.getCurrentEpochTime();
    url += "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay();
    url += "&medal_count=" + User.getUserResourceCount(DbResource.Resource.MEDAL);
    return  url;
}

    /*
    * url for adding asset_level,state,category of asset to url
    */
    public static String payloadOfAssetDetails(UserAsset userAsset) {
        String urlPayload = "";
        long user_asset_id = userAsset.id;
        int asset_level = userAsset.getLevel();
        urlPayload += "&user_asset_id=" + user_asset_id;
        urlPayload += "&asset_level=" + asset_level;
        if(userAsset.getAsset() != null) {
            urlPayload += "&asset_id=" + userAsset.getAsset().id;
        }
        if(userAsset.getAsset() != null && userAsset.getAsset().getAssetCategory() != null) {
            urlPayload += "&asset_category=" + userAsset.getAsset().getAssetCategory().id;
        }
        if(userAsset.getState() != null) {
            urlPayload += "&asset_state_id=" + userAsset.getState().id;
        }
        // Unit assets also send their trainingcenter property as unit_type and whether they are
        // meta assets.
        if(userAsset.getAsset() != null && userAsset.getAsset().isUnit()) {
            urlPayload += "&is_unit=true";
            urlPayload += "&unit_type=" + userAsset.getAsset().getProperty("trainingcenter");
            urlPayload += "&is_meta_asset=" + userAsset.isMetaAsset();
        }
        return urlPayload;
    }

    public static String payloadOfUnitAssetCost(UserAsset userAsset) {
        String urlPayload = "";
        if(userAsset.getAsset() != null && userAsset.getAsset().isUnit()) {
            // The quantities from getCost are negated, so a cost quantity of -200 steel is sent as
            // 200; supply comes from the asset's integer property named "supply".
            int steel = -userAsset.getAsset().getCost(DbResource.Resource.STEEL, userAsset.getLevel()).getQuantity();
            int fuel = -userAsset.getAsset().getCost(DbResource.Resource.FUEL, userAsset.getLevel()).getQuantity();
            int supply = userAsset.getAsset().getIntProperty(toLowerCase(DbResource.Resource.SUPPLY.toString()));

            urlPayload += "&unit_cost_steel=" + steel;
            urlPayload += "&unit_cost_fuel=" + fuel;
            urlPayload += "&unit_cost_supply=" + supply;
        }
        return urlPayload;
    }


    /*
    * Url holding dynamic details like alliance id, tournament details, user_rank etc.
    * It is appended to every async call
    */
    public static String payloadOfDynamicUserDetails() {
        String urlPayload = "";
        urlPayload += payloadOfAllianceDetails();
        urlPayload += payloadOfTournamentDetails();
        urlPayload += payloadOfUserRankDetails();
        return urlPayload;
    }

    public static String payloadOfAllianceDetails() {
        String urlPayload = "";
        try {
            // The alliance id is sent only when an alliance object exists; the league name is sent
            // under league_id when a league id is set.
            if (User.getUserAlliance() != null) {
                urlPayload += "&alliance_id=" + User.getUserAlliance().getAllianceId();
                if (User.getUserAlliance().getLeagueId() != null) {
                    urlPayload += "&league_id=" + User.getUserAlliance().getLeagueName();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return urlPayload;
    }

    public static String payloadOfTournamentDetails() {
        String urlPayload = "";
        // Added only once the tournament has started by server time.
        if(User.getTournament() != null && Utility.getCurrentEpochTimeOnServer() > User.getTournament().getStartTime()) {
            // Dividing by 24*60*60 counts whole elapsed days when the times are in seconds.
            // Example: start 1000 and now 201000 give 200000/86400 = 2.
            long tournament_day = (Utility.getCurrentEpochTimeOnServer()-User.getTournament().getStartTime())
                    /(24*60*60);
            long tournament_start_time = User.getTournament().getStartTime();
            long tournament_end_time = User.getTournament().getEndTime();
            urlPayload += "&tournament_day=" + tournament_day;
            urlPayload += "&tournament_start_time=" + tournament_start_time;
            urlPayload += "&tournament_end_time=" + tournament_end_time;
        }
        return urlPayload;
    }

    public static String payloadOfUserRankDetails() {
        String urlPayload = "";
        // Each rank is added only when its source exists.
        if(User.userRank != null) {
            urlPayload += "&user_rank=" + User.userRank;
        }
        if(User.getUserAlliance() != null) {
            urlPayload += "&alliance_rank=" + User.getUserAlliance().getRank();
            urlPayload += "&alliance_tounament_rank=" + User.getUserAlliance().getTournamentRank();
        }
        return urlPayload;
    }

    public static String payloadOfStaticUserDetails() {
        // Returns the cached string until onExit clears it, so later changes to the first-time
        // flag or device preferences are not sent.
        if (ServerApi.userStaticPayload != null) {
            return ServerApi.userStaticPayload;
        }

        // Loads referrer values before they are copied into the cache.
        initializeReferrerDetails();

        userStaticPayload = "";

        userStaticPayload += "&utm_source=" + utmSource;
        userStaticPayload += "&utm_campaign=" + utmCampaign;
        userStaticPayload += "&utm_medium=" + utmMedium;
        userStaticPayload += "&utm_content=" + utmContent;
        userStaticPayload += "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay();
        userStaticPayload += "&device_id=" + User.userPreferences.getDeviceId();
        userStaticPayload += "&android_id=" + User.userPreferences.getAndroidId();
        userStaticPayload += "&app_version=" + User.userPreferences.getAppVersion();

        return userStaticPayload;
    }


    public static void upgradeActor (UpgradableActor upgradableActor, Map<DbResource.Resource, Integer> resourceDifference) {
        UserAsset asset = upgradableActor.userAsset;
        // Coordinates come from the asset's stored xpos/ypos, not from a tile, and the query
        // starts with its own '?'.
        String urlData = ServerConfig.ServerUrl.UPGRADE_ASSET_URL + "?user_id=" + asset.userId
                + "&state_id=" + asset.getState().state
                + "&prev_activity_id=" + asset.getPreviousActivityId()
                + "&prev_time_taken=" + asset.getPreviousActivityTime()
                + "&xpos=" + asset.xpos + "&ypos=" + asset.ypos;

        urlData += payloadOfStaticUserDetails();
        urlData += payloadOfAssetDetails(asset);

        if(User.isEnemyUser()) {
            urlData += "&enemy_user_id=" + User.getEnemyUserId();
        }
        urlData += "&shard_id=" + asset.getShard();

        String diffResourceString = resourceString(resourceDifference);

        urlData += "&" + diffResourceString;
        // RESOURCES_DIFF decides through ServerAction.requireResourceSync whether pairs are also
        // added at the end.
        urlData = finalUrlWithResourcesAndTimestamp(urlData, RESOURCES_DIFF, resourceDifference);

        // The upgradable actor handles the response.
        makeAsyncCallToServer(RESOURCES_DIFF, urlData, upgradableActor);
    }

    /**
     * Joins its elements with commas. Example: [1,2] gives "1,2"; an empty list falls back to
     * ArrayList's own text, "[]".
     */
    private static class CommaList<T> extends ArrayList<T> {

        @Override
        public String toString() {
            String toString = "";
            for (T t : this) {
                toString += t + ",";
            }
            return toString.length() > 0 ? toString.substring(0, toString.length() - 1) : super.toString();
        }
    }
}
