/*
 * Holds, in static fields, the client-side state of the player and, during an attack or visit, of
 * the enemy on screen: resources, collectables, levels, preferences, combat units, loot and medal
 * scoring, protection status and base switching. Most calls act on the player or on the enemy
 * depending on enemyUserId, which switchToEnemyBase sets, switchToCurrentBase clears and
 * isEnemyUser reads. Resource changes go through updateResourceCount, which caps and stores them,
 * notifies quest tasks, checks for level-ups and refreshes the UI; a level-up then grants rewards
 * and reports to the server through ServerApi. Server-synced preferences are stored as properties
 * on the command center's asset, so commandCenter must be set before they are used.
 * userDataWrapper must be filled before updateUserStats, initializeUserLevels,
 * initializeServerEpochTime, resetNextUserAssetOrHelperId or startQuestSystem read it.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.UserAssetInitializer;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.AllianceRaid;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DailyNewsItem;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GameTip;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.LevelReward;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.LevelUpTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.ResourceActivityTaskType;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DiffLoader;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.notifications.AnimalTownNotificationManager;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.BaseLockPopUp;
import com.draviria.animaltown.ui.popups.DailyBonusPopup;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.LevelupPopup;
import com.draviria.animaltown.ui.popups.NoEnemyAvailablePopUp;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.ui.xpromo.LaunchXpromoPopUp;
import com.draviria.animaltown.util.PositionModel;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameServer;
import com.draviria.backend.ServerAction;
import com.draviria.events.UserDetail;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.UserPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class works as one shared store for the running game;
 * disposeOnFinish and onExit reset parts of it between sessions and base switches.
 */
public class User {
	/**
	 * Server payload for the loaded base; null until it is assigned, and the update and initialize
	 * methods below dereference it without checking.
	 */
	public static UserDataWrapper userDataWrapper = null;
	/**
	 * Cached asset whose properties hold the server-side preferences; filled lazily from the
	 * command center and set back to null on every base switch, because each base has its own
	 * command center.
	 */
	private static UserAsset serverPrefUserAsset;

	/**
	 * Replaced by a new instance in onExit; read and written through synchronized accessors.
	 */
	private static DiffLoader currentDiffLoader = new DiffLoader();

	private static UserAlliance userAlliance;
	public static String userShard;

	// for combat actors in user's base
	public static List<UserAsset> combatAssets = new ArrayList<UserAsset>();

	public static UserSectorMap sectorMap = new UserSectorMap();

	/**
	 * Neighbour record of the enemy being viewed; isInEnemyBase needs both this and enemyUserId to
	 * be set.
	 */
	private static UserNeighbour userEnemy;

	/**
	 * Collectable counts keyed by id; reduceCollectableCount removes an entry when its count drops
	 * to 0, so a missing key reads as 0.
	 */
	private static Map<String, Integer> collectables = new TreeMap<String, Integer>();

	/**
	 * Current level per resource; checkLevelUp only acts on resources that have an entry here.
	 */
	public static Map<Resource, Level> currentLevelMap = new HashMap<Resource, Level>();
	/**
	 * Level the resource must reach next; null when no higher level is returned by AssetHelper.
	 */
	public static Map<Resource, Level> nextLevelMap = new HashMap<Resource, Level>();

	/**
	 * Word map passed to Utility.isTextProfane by isProfane.
	 */
	public static Map<String, String> profaneWordsMap = new HashMap<String, String>();

	public static UserDailyBonus userDailyBonus = null;

	public static UserDailyNews userDailyNews = null;
	private static String userTownName = "Acme";
	private static String userId;
	private static String baseName = "Acme";
	/**
	 * Last id handed out for a new asset or helper; ids carry the user id as their leading digits
	 * (see getRelativeId), and the latest value is mirrored into preferences.
	 */
	private static long nextUserAssetOrHelperId;
	/**
	 * Win probability cached for one attack by getMedalsWonDuringAttack; reset to null when an
	 * attack starts or the base switches.
	 */
	private static Float winProbability = null;
	public static Integer userRank;
	public static boolean isBlocked = false;
	/**
	 * position models for the base tiles and the second border actors
	 */
	public static PositionModel baseTilesPositionModel;
	public static PositionModel secondBorderActorPositionModel;

	public static AllianceRaid[] allianceRaidLogs;

	public static List<UserAlliance> allianceGlobalLeaderBoardList = new ArrayList<UserAlliance>();
	public static List<UserAlliance> allianceLocalLeaderBoardList = new ArrayList<UserAlliance>();
	public static List<UserAlliance> allianceTournamentLeaderBoardList = new ArrayList<UserAlliance>();
	public static TournamentRewardDetails[] tournamentRewardDetails;

	public static List<UserTournamentReward> userTournamentRewardsList = new ArrayList<UserTournamentReward>();
  private static Tournament tournament;

	public static AllianceHQ allianceHQ = null;
	public static Config.UserStatus userStatus;
	public static long userStatusUpdateTime;
	public static List<UserNeighbour> userfactions = new ArrayList<UserNeighbour>();

	public static UserPreference userPreferences;

	/**
	 * Running total of resources looted in the current attack, added to by addResourceLooted.
	 */
	private static Map<Resource, Integer> resourceLooted = new HashMap<Resource, Integer>();
	/**
	 * Snapshot of resourceLooted taken by getDiffLootedResources, used to work out what changed
	 * since the previous call.
	 */
	private static Map<Resource, Integer> lastResourceLooted = new HashMap<Resource, Integer>();
	public static Map<Asset, String> userUnitsLostMap = new HashMap<Asset, String>();
	public static Map<Asset, String> enemyUnitsLostMap = new HashMap<Asset, String>();
	/**
	 * Fuel taken from the enemy's own stock; only addResourceLooted with deductFromEnemy raises
	 * it.
	 */
	public static int enemyFuelLooted = 0;
	public static int enemySteelLooted = 0;
	public static int enemyMedalLooted = 0;

	private static List<UserOtherKiwiGame> otherGames = null;
	private static String terms = null;

	public static List<UserAttackedLogs> userAttackedLogs = new ArrayList<UserAttackedLogs>();
	public static List<UserAttackedLogs> userAttackLogs = new ArrayList<UserAttackedLogs>();
	public static Array<UserNeighbour> attackLogEnemyUsers = new Array<UserNeighbour>();
	public static Array<UserNeighbour> attackedLogEnemyUsers = new Array<UserNeighbour>();

	public static List<UserNeighbour> globalLeaderBoardList = null;
	public static List<UserNeighbour> localLeaderBoardList = new ArrayList<UserNeighbour>();
	public static List<UserAllianceRequestLog> userAllianceRequestLogs = new ArrayList<UserAllianceRequestLog>();
	private static Set<String> seenQuests = new HashSet<String>();
	private static Map<Resource, Integer> resources = new HashMap<Resource, Integer>();
	public static int houseCount = 0;
	public static boolean commandCenterDestroyed = false;
	private static List<UnitRequest> unitRequests = new ArrayList<UnitRequest>();
	public static Vector2 trainedActorRallyPoint = new Vector2(100, 100);

	/**
	 * Non-null while viewing another base; ids starting with "faction" mark a faction enemy.
	 */
	private static String enemyUserId = null;
	private static String enemyLevel = null;
	/**
	 * Enemy kept after returning home; faction enemies and raid or visit modes leave this null.
	 */
	private static String prevEnemyUserId = null;
	private static String prevEnemyUserShard = null;
	/**
	 * Player's own medal count, captured in updateUserStats; compared with the current MEDAL count
	 * to get the win probability.
	 */
	private static int medalsCount = 0;
	/**
	 * Fuel lootable from the enemy base, summed from scratch in initializeAssetStateTransition.
	 */
	public static int fuelAvailableToLoot = 0;
	public static int steelAvailableToLoot = 0;

	/**
	 * Medals for a fully destroyed base and for no damage, set when an enemy base loads;
	 * maxMedalToLoose is zero or below.
	 */
	public static int maxMedalToWin = 0;
	public static int maxMedalToLoose = 0;
	public static MyPlaceableActor commandCenter;

	/**
	 * This will hold the mission data
	 */
	private static Mission currentMission = null;

	/**
	 * Factor that places the user id above the per-user asset counter: user 42 gets ids from
	 * 42000001 upward.
	 */
	private static final int INCREMENT_ID_MULTIPLIER = 1000000;

	/**
	 * initial health percentage of base when user attacks opponent
	 */
	private static float initialPercentageHealth;

	/**
	 * Builds the tile position models and the daily news, and in a build without market updates
	 * seeds fixed starting resources, bonus data and level 1 so the game can run without server
	 * data.
	 */
	public static void initialize() {
		secondBorderActorPositionModel = new PositionModel(
				Config.SECOND_BORDER_IMAGE_COUNT);
		baseTilesPositionModel = new PositionModel(
				Arrays.asList(Config.BASETILE_INDEX_LIST),
				Arrays.asList(Config.BASETILE_INDEX_PERCENTAGE_LIST));

		initializeUserDailyNews();

		if (!ServerConfig.UPDATE_MARKET) {
			initializeResource(Resource.XP, 0);
			initializeResource(Resource.MEDAL, 0);
			initializeResource(Resource.STEEL, 2500);
			initializeResource(Resource.FUEL, 5);
			initializeResource(Resource.GOLD, 20);
			initializeResource(Resource.SUPPLY, 10);
			initializeCollectables(1, 1, 1, 1);
			// Both times are moved 90000 back from the server epoch so the last play and last
			// bonus lie in the past when the session starts.
			initializeUserDailyBonus(Utility.getCurrentEpochTimeOnServer() - 90000L,
					Utility.getCurrentEpochTimeOnServer() - 90000L, 2);
			initializeUserDailyNews();
			initializeLevels();
		}
	}

	public static void setCurrentMission(Mission mission) {
		currentMission = mission;
	}

	public static Mission getCurrentMission() {
		return currentMission;
	}

	/**
	 * Initializes the combat UnitsAssets Returns alive status of combat units.
	 * e.g. for the fully damaged combat units alive status is false.
	 */
	public static boolean initializeAndCheckCombatAssets() {
		boolean isCombatActorExist;
		if (User.isEnemyUser()) {
			isCombatActorExist = true;
		} else {
			combatAssets.clear();

			isCombatActorExist = false;
			AssetCategory combatCategory = AssetCategory.getCategory(Config.AssetCategoryName.COMBAT);
			List<UserAsset> allCombatAssets = UserAsset.getUserAssetForCategory(combatCategory);
			if (allCombatAssets != null) {
				for (UserAsset combatAsset : allCombatAssets) {
					if ((((combatAsset.associatedActor instanceof AttackingCombatActor) && combatAsset.associatedActor
							.getHealth() > 0) || combatAsset.getAsset().isPowerup())
							&& !combatAsset.hasProperty("researchcenter") && combatAsset.getState().isLastState()) {
						combatAssets.add(combatAsset);
						if (!combatAsset.getAsset().isPowerup())
							isCombatActorExist = true;
					}
				}
			}
		}

		return isCombatActorExist;
	}

	/**
	 * Subtracts userId times one million from a global id: with user id "42", the id 42000007
	 * gives 7. userId must be set and numeric or Long.parseLong throws.
	 */
	public static int getRelativeId(long absoluteId) {
		return (int)(absoluteId - Long.parseLong(userId) * INCREMENT_ID_MULTIPLIER);
	}

	/**
	 * Offsets the relative id so gameplay notification ids fall into their own range.
	 */
	public static int getGamePlayNotificationId(long absoluteId) {
		return AnimalTownNotificationManager.GAME_PLAY_MULTIPLIER + getRelativeId(absoluteId);
	}

	/**
	 * Synchronized so two threads never get the same id; each new id is also persisted through
	 * setMaxUserAssetId.
	 */
	public synchronized static long getNextUserAssetOrHelperId() {
		nextUserAssetOrHelperId = nextUserAssetOrHelperId + 1;
		setMaxUserAssetId(nextUserAssetOrHelperId);
		return nextUserAssetOrHelperId;
	}

	/**
	 * Starts from the server's highest id, then moves up to the client's stored id when that is
	 * larger, so ids made before the server saw them are not issued again. Example: server
	 * 42000010, stored 42000015, so the next id returned is 42000016.
	 */
	public synchronized static void resetNextUserAssetOrHelperId() {

		nextUserAssetOrHelperId = userDataWrapper.maxUserAssetIdOnServer;

		// Drops a stored maximum that belongs to another user id before it is read back.
		resetMaxUserAssetId();
		long maxUserAssetOrHelperIdAtClient = getMaxUserAssetId();
		if (nextUserAssetOrHelperId < maxUserAssetOrHelperIdAtClient) {
			nextUserAssetOrHelperId = maxUserAssetOrHelperIdAtClient;
		}
	}

	/**
	 * A stored id whose decimal text does not begin with the current user id is removed, so a
	 * device that changed users does not reuse the old account's counter. Does nothing in enemy
	 * mode.
	 */
	public static void resetMaxUserAssetId() {
		if (!User.isEnemyUser()) {
			long maxUserAssetOrHelperIdAtClient = getMaxUserAssetId();
			if (maxUserAssetOrHelperIdAtClient != 0) {
				if (!(maxUserAssetOrHelperIdAtClient + "").startsWith(User.getUserId())) {
					userPreferences.remove(Config.MAX_USER_ASSET_ID);
				}
			}
		}
	}

	public static long getMaxUserAssetId() {
		String maxUserAssetId = userPreferences.getString(Config.MAX_USER_ASSET_ID);

		// Returns 0 when nothing is stored or in enemy mode; a stored value that is not a number
		// makes parseLong throw.
		return (maxUserAssetId != null && !isEnemyUser()) ? Long.parseLong(maxUserAssetId) : 0l;
	}

	/**
	 * Stores the id only when its text begins with the user id and otherwise deletes the stored
	 * key; enemy mode leaves preferences alone.
	 */
	public static void setMaxUserAssetId(Long maxUserAssetId) {
		if (!User.isEnemyUser()) {
			if (!(maxUserAssetId + "").startsWith(User.getUserId())) {
				userPreferences.remove(Config.MAX_USER_ASSET_ID);
			} else {
				userPreferences.put(Config.MAX_USER_ASSET_ID, maxUserAssetId.toString());
			}
		}
	}

	/**
	 * Device elapsed time and server epoch time taken together at session start, so later code can
	 * relate the two clocks.
	 */
	private static long elapsedTimeAtSessionStart;
	private static long serverEpochTimeAtSessionStart;
	private static long elapsedTimeAtSessionDiffSent;

	/**
	 * Does nothing when the server sent no session start time, leaving both fields as they were.
	 */
	public static void initializeServerEpochTime() {
		if (userDataWrapper.serverEpochTimeAtSessionStart != null) {
			serverEpochTimeAtSessionStart = userDataWrapper.serverEpochTimeAtSessionStart;
			setElapsedTimeAtSessionStart(KiwiGame.deviceApp.getElapsedTime());
		}
	}

	/**
	 * Creates the bonus record on first use, then overwrites its three fields.
	 */
	public static void initializeUserDailyBonus(long lastAppPlayedTime, long lastBonusShowTime, int retentionDayCount) {
		if (User.userDailyBonus == null) {
			User.userDailyBonus = new UserDailyBonus();
		}
		userDailyBonus.setLastAppPlayedTime(lastAppPlayedTime);
		userDailyBonus.setLastBonusShowedTime(lastBonusShowTime);
		userDailyBonus.setRetentionDayCount(retentionDayCount);
	}

	public static void initializeUserDailyNews() {
		List<DailyNewsItem> itemList = AssetHelper.getAllDailyNewsItems();
		userDailyNews = new UserDailyNews(itemList);
	}

	public static void initializeLevels() {
		setLevel(Resource.XP, 1);
	}

	/**
	 * Sets the XP level from the server payload and looks up the following level; only XP is set
	 * here.
	 */
	public static void initializeUserLevels() {
		int xplevel = userDataWrapper.userLevel;
		Level xpLevel = AssetHelper.getLevelObject(xplevel, Resource.XP, true);
		currentLevelMap.put(Resource.XP, xpLevel);
		Level nextLevel = AssetHelper.getLevelObject(xpLevel.level + 1, Resource.XP, true);
		nextLevelMap.put(Resource.XP, nextLevel);
	}

	/**
	 * Replaces the local bonus record with the server's copy, so it must be non-null in
	 * userDataWrapper.
	 */
	public static void updateUserBonusData() {
		userDailyBonus = userDataWrapper.userDailyBonus;
		User.userDailyBonus.initializeDailyBonusItems();
	}

	/**
	 * Runs once the base's assets are loaded. It sorts them, registers special actors, resumes or
	 * completes timed state changes from the time elapsed on the server, totals supply and, for an
	 * enemy base, the lootable fuel and steel, and then sets the medal range for the attack.
	 */
	public static void initializeAssetStateTransition() {
		Collection<UserAsset> uAssets = UserAssetInitializer.userAssetIdMap.values();

		// Orders helpers before buildings before units, and meta assets before units that are not
		// meta. Pairs with no rule compare as equal, and Collections.sort is stable, so they keep
		// the map's iteration order.
		class UserAssetTransitionComparator implements Comparator<UserAsset> {
			@Override
			public int compare(UserAsset u1, UserAsset u2) {
				// meta assets go before units; helpers come first, then buildings, then units
				if ((u1.isMetaAsset()) && (!u2.isMetaAsset()) && (u2.getAsset().isUnit())) {
					return -1;
				} else if ((!u1.isMetaAsset()) && (u1.getAsset().isUnit()) && (u2.isMetaAsset())) {
					return 1;
				}

				if ((u1.getAsset().isUnit()) && (u2.getAsset().isBuilding())) {
					return 1;
				} else if ((u1.getAsset().isBuilding()) && (u2.getAsset().isUnit())) {
					return -1;
				} else if ((u1.getAsset().isUnit()) && (u2.getAsset().isHelper())) {
					return 1;
				} else if ((u1.getAsset().isHelper()) && (u2.getAsset().isUnit())) {
					return -1;
				} else if ((u1.getAsset().isBuilding()) && (u2.getAsset().isHelper())) {
					return 1;
				} else if ((u1.getAsset().isHelper()) && (u2.getAsset().isBuilding())) {
					return -1;
				}

				return 0;
			}

		}

		// The map's values view cannot be sorted in place, so it is copied into a list first.
		List<UserAsset> userAssets = new ArrayList<UserAsset>();
		Iterator<UserAsset> iter = uAssets.iterator();
		while (iter.hasNext()) {
			UserAsset uAsset = iter.next();
			userAssets.add(uAsset);
		}

		Collections.sort(userAssets, new UserAssetTransitionComparator());

		// Loot and medal totals are reset here because the loop below adds to them.
		fuelAvailableToLoot = 0;
		steelAvailableToLoot = 0;
		maxMedalToLoose = 0;
		maxMedalToWin = 0;
		iter = userAssets.iterator();
		while (iter.hasNext()) {
			UserAsset uasset = iter.next();
			MyPlaceableActor actor = uasset.getAssociatedActor();
			// An asset without an actor is skipped; the remaining assets and the steps after the
			// loop still run.
			if (actor == null) {
				continue;
			}

			// Unit generators, research centers, the training actor and the rally flag are
			// registered with their static handlers before any timers start.
			if (uasset.getAsset().isUnitGenerator()) {
				UnitGenerator.addUnitGenerator((UnitGenerator)actor);
			}
			if (uasset.getAsset().isResearchCenter()) {
				ResearchCenter.addResearchCenter((ResearchCenter)actor);
			}
			if (uasset.hasProperty("trainingcenter")) {
				UnitGenerator.setUnderTrainingActor(actor);
			}

			if (uasset.hasProperty("rallyflag") && (actor instanceof RallyFlagActor)) {
				UnitGenerator.setRallyFlagActor((RallyFlagActor)actor);
			}

			// Faction enemy bases skip timer handling, so their assets stay in their current
			// state.
			if (!User.isEnemyFactionUser() && uasset.canTransition() && uasset.isInTransition()) {
				actor.assignHelperIfUnderTransaction();
				actor.initializeStateTransitions();
				if (uasset.hasProperty("researchcenter")) {
					ResearchCenter.setUnderResearchActor(actor);
				}

				// Timers are only recomputed when the asset is not under repair and its state
				// began at or before the activity start.
				if ((!uasset.hasProperty("under_repair") && (uasset.getStateStartTime() <= uasset
						.getActivityStartTime()))) {
					long timeDiff = Utility.getCurrentEpochTimeOnServer()
							- uasset.getActivityStartTime();
					long activityDuration = uasset.getStateActivityDuration();
					// Example: activity started at 1000, now 1300, duration 200, so 300 >= 200 and
					// the transition completes now. Units that are not meta assets in base mode
					// are excluded and take the timer branch instead.
					if (timeDiff >= activityDuration
							&& !(Config.isBaseMode() && !uasset.isMetaAsset() && uasset.getAsset().isUnit())) {
						actor.setUnderTransition(true);
						actor.completeStateTransitionAtGameStart();
					} else {
						// A transition is only restarted when the next activity is not automatic;
						// the timer is then moved forward by the elapsed time times 1000.
						if (!uasset.getNextActivity().isAuto())
							actor.startStateTransitionAtGameStart();

						if (actor.activityStatus != null) {
							actor.activityStatus.updateTimer((int)timeDiff * 1000);
						}
					}
				}
			} else {
				if (uasset.hasProperty("researchcenter")) {
					ResearchCenter.setUnderResearchActor(actor);
				}
			}

			// updateUserStats resets SUPPLY to 0, so this adds each combat unit's "supply"
			// property onto a fresh total.
			if (uasset.isUnitForCombat() && !isEnemyUser()) {
				updateResourceCount(Resource.SUPPLY, uasset.getAsset().getIntProperty(
						Utility.toLowerCase(Resource.SUPPLY.toString()), 0));
			}

			// For an enemy base, sums the fuel and steel that can still be looted from live
			// command centers, resource generators and storages; other resources are ignored.
			if (isEnemyUser()) {
				if (actor.getHealth() > 0) {
					if (actor instanceof CommandCenter) {
						CommandCenter ccActor = (CommandCenter)actor;
						fuelAvailableToLoot += ccActor.getEnemyResourceLooted(Resource.FUEL, true);
						steelAvailableToLoot += ccActor.getEnemyResourceLooted(Resource.STEEL, true);
					} else if (actor instanceof ResourceGeneratingActor) {
						ResourceGeneratingActor rgActor = (ResourceGeneratingActor)actor;
						switch (rgActor.getResource()) {
						case FUEL:
							fuelAvailableToLoot += rgActor.getEnemyResourceLooted(true);
							break;
						case STEEL:
							steelAvailableToLoot += rgActor.getEnemyResourceLooted(true);
							break;
						default:
							break;
						}
					} else if (actor instanceof StorageActor) {
						StorageActor sActor = (StorageActor)actor;
						switch (sActor.getResource()) {
						case FUEL:
							fuelAvailableToLoot += sActor.getEnemyResourceLooted(true);
							break;
						case STEEL:
							steelAvailableToLoot += sActor.getEnemyResourceLooted(true);
							break;
						default:
							break;
						}
					}
				}
			}
		}

		UnitGenerator.updateSupplyCount();

		UnitGenerator.completePendingTrainingOnStart();

		// Sends the rebuilt resource totals to the server as absolute values, only for the
		// player's own base.
		if (!isEnemyUser()) {
			ServerApi.sendAbsResourcesToServer(true);
		}

		if (Config.isBaseMode()) {
			checkLevelUp(Resource.XP);
			checkBaseProtection();
			Config.enableStateTransitions = true;
		}

		// In enemy mode the starting health fixes the medal range: a damage of 1 gives the most
		// medals to win, a damage of 0 the loss, and state transitions are turned off.
		float percentageHealth = updatePercentageBaseHealth();

		if (isEnemyUser()) {
			Config.enableStateTransitions = false;
			initialPercentageHealth = percentageHealth;
			maxMedalToWin = getMedalsWon(1, initialPercentageHealth);
			maxMedalToLoose = getMedalsWon(0, initialPercentageHealth);
			KiwiGame.uiStage.getActiveEnemyModeHud().updatePreAttackStatsWidget();
		}
	}

	/**
	 * Shows the protection notice only when protected and not during a location switch.
	 */
	private static void checkBaseProtection() {
		if (userStatus == Config.UserStatus.UNDERPROTECTION && !KiwiGame.isLocationSwitch) {
			GenericCharacterMessagePopup userProtectionPopUp = new GenericCharacterMessagePopup(
					"Base needs protection!!",
					"Your base was heavily damaged \n and is now under protection! \n"
							+ "Please start repairs.\n  ", WidgetId.BASE_UNDER_PROTECTION_BUTTON);
			PopupGroup.addPopUp(userProtectionPopUp);
		}
	}

	/**
	 * Reads User.commandCenter on first use, so calling the server preference methods before the
	 * command center exists throws a NullPointerException.
	 */
	private static UserAsset getServerPrefUserAsset() {
		if (serverPrefUserAsset == null)
			serverPrefUserAsset = User.commandCenter.userAsset;
		return serverPrefUserAsset;
	}

	/**
	 * Each setter saves the asset's properties at once, so every change costs one save.
	 */
	public static void setServerPreference(String key, String value) {
		getServerPrefUserAsset().setProperty(key, value);
		getServerPrefUserAsset().saveProperties();
	}

	public static void setServerPreference(UserPreferenceName pref, String value) {
		setServerPreference(pref.getName(), value);
	}

	public static void setServerPreference(UserPreferenceName pref, int value) {
		getServerPrefUserAsset().setIntProperty(pref.getName(), value);
		getServerPrefUserAsset().saveProperties();
	}

	public static String getServerPreference(UserPreferenceName pref, String defaultValue) {
		return getServerPrefUserAsset().getProperty(pref.getName(), defaultValue);
	}

	public static int getServerPreference(UserPreferenceName pref, int defaultValue) {
		return getServerPrefUserAsset().getIntProperty(pref.getName(), defaultValue);
	}

	/**
	 * These preferences go to the local device store, unlike the server preferences above.
	 */
	public static void setPreference(String key, String value) {
		userPreferences.put(key, value);
	}

	public static void setPreference(String key, int value) {
		setPreference(key, "" + value);
	}

	public static void setPreference(String key, long value) {
		setPreference(key, "" + value);
	}

	/**
	 * The Boolean is unboxed, so a null value throws.
	 */
	public static void setPreference(String key, Boolean value) {
		userPreferences.put(key, value.booleanValue());
	}

	public static String getPreference(String key) {
		return userPreferences.getString(key);
	}

	public static String getPreference(String key, String defValue) {
		return userPreferences.getString(key, defValue);
	}

	/**
	 * Stored text that is not a number makes Long.parseLong throw.
	 */
	public static long getPreference(String key, long defaultValue) {
		String value = getPreference(key);

		return (value != null) ? Long.parseLong(value) : defaultValue;
	}

	public static Boolean getBooleanPreference(String key) {
		return userPreferences.getBoolean(key);
	}

	public static Boolean getBooleanPreference(String key, boolean defValue) {
		return userPreferences.getBoolean(key, defValue);
	}

	public static String getReferrerPreference(String key) {
		return userPreferences.getReferrerDetails(key);
	}

	/**
	 * Negative values are stored as 0; in enemy mode nothing is written, so the player's map keeps
	 * its values.
	 */
	public static void initializeResource(Resource resource, int value) {
		if (!isEnemyUser()) {
			updateResourceMap(resource, value < 0 ? 0 : value);
		}
	}

	/**
	 * Every write also updates the storage buildings for that resource.
	 */
	private static void updateResourceMap(Resource resource, int value) {
		resources.put(resource, value);
		StorageActor.updateStorageStatus(resource, value);
	}

	private static void initializeCollectables(int collectable1, int collectable2, int collectable3, int collectable4) {
	}

	public static void initializeCollectable(String collectableId, int count) {
		collectables.put(collectableId, count);
	}

	/**
	 * Copies server resource counts into the map and, in player mode, stores the medal count as
	 * the baseline for win probability. SUPPLY is then set to 0 because
	 * initializeAssetStateTransition rebuilds it from the units. Collectables load only in player
	 * mode, and userCollectables must be non-null.
	 */
	public static void updateUserStats() {
		System.out.println(Thread.currentThread().getName() + " User.userDataWrapper is accesed here");
		if (userDataWrapper.userResources != null) {
			for (UserResource res : userDataWrapper.userResources) {
				User.initializeResource(res.resource.getResource(), res.quantity);
				if (res.resource.getResource().equals(Resource.MEDAL) && !User.isEnemyUser()) {
					medalsCount = res.quantity;
				}
			}
		}
		initializeResource(Resource.SUPPLY, 0);

		if (!User.isEnemyUser()) {
			for (UserCollectable ucollectable : userDataWrapper.userCollectables) {
				User.initializeCollectable(ucollectable.collectableId, ucollectable.count);
			}
		}
	}

	public static String getUserTownName() {
		return userTownName;
	}

	/**
	 * A resource with no level entry reports level 1.
	 */
	public static int getLevel(Resource resource) {
		Level level = currentLevelMap.get(resource);
		return level != null ? level.level : 1;
	}

	/**
	 * Needs userEnemy to be set.
	 */
	public static int getEnemyLevel() {
		return userEnemy.getLevel();
	}

	public static String getEnemyBaseName() {
		return isEnemyFactionUser() ? Config.FACTION_ENEMY_NAME : userEnemy.getBaseName();
	}

	/**
	 * Reads the MEDAL level, not XP; defaults to 1 when no MEDAL level is set.
	 */
	public static int getCurrentMaxHouseCount() {
		Level level = currentLevelMap.get(Resource.MEDAL);
		return level != null ? level.maxHouseCount : 1;
	}

	/**
	 * Looks up the level and the one after it; newLevel must exist or the second lookup throws.
	 */
	private static void setLevel(Resource resource, int level) {
		Level newLevel = AssetHelper.getLevelObject(level, resource);
		currentLevelMap.put(resource, newLevel);
		Level nextLevel = AssetHelper.getLevelObject(newLevel.level + 1, resource);
		nextLevelMap.put(resource, nextLevel);
	}

	/**
	 * Replaces the level pair, refreshes the XP bar, reports how many levels were gained (level 3
	 * to 6 gives 3) and then hands out rewards through afterLevelUp; prevLevel must exist.
	 */
	public static void levelUp(Resource resource, Level newLevel, Level nextLevel) {
		Level prevLevel = currentLevelMap.get(resource);
		int prevLevelId = prevLevel.level;
		currentLevelMap.put(resource, newLevel);
		nextLevelMap.put(resource, nextLevel);

		if (resource.equals(Resource.XP) && KiwiGame.uiStage.activeModeHud != null) {
			KiwiGame.uiStage.activeModeHud.reInitializeXPProgressBar();
		}

		LevelUpTask.notifyAction(resource, newLevel.level - prevLevel.level);
		afterLevelUp(resource, prevLevelId);
		LaunchXpromoPopUp.processXPromoCampaign(newLevel);
	}

	/**
	 * Grants the rewards of each level passed through: from level 3 to 5 it pays out levels 4 and
	 * 5. The rewards are added into one map, sent with the new XP level in a LEVEL_UPDATE call,
	 * and applied through updateResourceCount, which may run checkLevelUp again if a reward pushes
	 * a resource past another threshold. Only XP shows the level-up popup and stores the "level"
	 * preference.
	 */
	private static void afterLevelUp(Resource resource, int prevLevel) {
		Level newLevel = currentLevelMap.get(resource);

		Map<Resource, Integer> levelUpResourceRewards = getNewResourceDifferenceMap();
		ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>(3);

		KiwiGame.uiStage.refreshShop();

		if (newLevel != null) {
			for (int i = 1; i <= newLevel.level - prevLevel; i++) {

				if (resource == Resource.XP)
					KiwiGame.tapjoyInstance.notifyOnLevelChange(prevLevel + i);

				// Analytics are told only about the levels listed in ANALYTICS_LEVEL_TRACKED.
				if (KiwiGame.analyticsTracker != null
						&& AdNetworkConfig.ANALYTICS_LEVEL_TRACKED.contains(prevLevel + i)) {
					KiwiGame.analyticsTracker.trackLevelUpgrade(prevLevel + i);
				}

				Level tempLevel = AssetHelper.getLevelObject(prevLevel + i, resource);
				if (tempLevel.getRewards() != null) {
					List<GenericReward> levelRewardList = new ArrayList<GenericReward>();

					for (LevelReward levelreward : tempLevel.getRewards()) {
						GenericReward reward = new GenericReward(levelreward.getReward().id, levelreward.quantity,
								levelreward.rewardType);
						levelRewardList.add(reward);
					}

					GenericReward.giveRewards(levelRewardList, levelUpResourceRewards, levelUpAssetRewards,
							BIEvents.RewardSource.LEVELUP);
				}
			}

			switch (resource) {
			case XP:
				User.setPreference("level", newLevel.level + "");
				List<Asset> unlockedAssets = AssetHelper.getUnlockedAssets(newLevel.level);
				PopupGroup.addPopUp(new LevelupPopup(levelUpResourceRewards, unlockedAssets, levelUpAssetRewards,
						newLevel));
				break;
			default:
				break;
			}
			String levelString = "" + currentLevelMap.get(Resource.XP).level;
			ServerApi.takeAction(ServerAction.LEVEL_UPDATE, levelString, levelUpResourceRewards, true);
			updateResourceCount(levelUpResourceRewards);
		}
	}

	/**
	 * Sends the player's email and device id so the server can credit the cross-promotion reward.
	 */
	public static void addResourcesForXPromoSourceGame() {
		Log.d(CrossPromoGame.class.getSimpleName(), "Adding the resources  for source game");
		String email = userPreferences.getPrimaryEmail();
		String deviceId = userPreferences.getDeviceId();
		ServerApi.takeAction(ServerAction.XPROMO_CREDIT_SOURCE, email, deviceId, 0,
				CrossPromoGame.PromoAction.ADVANCE_LEVELS_TO_3.name(), "");
	}

	public static Map<Resource, Integer> getResources() {
		return resources;
	}

	/**
	 * isUser true forces the player's own count even inside an enemy base.
	 */
	private static int getResourceCount(Resource resource, boolean isUser) {
		return (User.isInEnemyBase() && !isUser) ? getEnemyResourceCount(resource) : getUserResourceCount(resource);
	}

	/**
	 * A resource with no entry counts as 0.
	 */
	public static int getUserResourceCount(Resource resource) {

		Integer value = resources.get(resource);
		if (value == null) {
			value = 0;
		}
		return value;
	}

	public static int getEnemyResourceCount(Resource resource) {
		return getUserEnemy().getResourceQuantity(resource);
	}

	public static Map<Resource, Integer> getNewResourceDifferenceMap() {
		return new HashMap<Resource, Integer>();
	}

	/**
	 * Adds M2 into M1 in place and returns M1; M2 is not changed. Example: M1 {FUEL:5}, M2
	 * {FUEL:3, STEEL:2} gives {FUEL:8, STEEL:2}.
	 */
	public static Map<Resource, Integer> combineResourceDifferenceMaps(Map<Resource, Integer> M1,
			Map<Resource, Integer> M2) {

		for (Resource resource : M2.keySet()) {
			Integer countInM1 = M1.get(resource);
			if (countInM1 == null || countInM1 == 0) {
				M1.put(resource, M2.get(resource));
				continue;
			}
			M1.put(resource, countInM1 + M2.get(resource));
		}

		return M1;
	}

	/**
	 * Wraps a single change in a map so it takes the same path as a batch.
	 */
	public static void updateResourceCount(Resource resource, int value) {
		Map<Resource, Integer> resourceDifference = getNewResourceDifferenceMap();
		resourceDifference.put(resource, value);
		updateResourceCount(resourceDifference);
	}

	/**
	 * With isUser false in enemy mode, the write goes to the enemy's record instead of the
	 * player's map.
	 */
	private static void setResourceCount(Resource resource, int value, boolean isUser) {
		if (User.isEnemyUser() && !isUser) {
			getUserEnemy().setResourceQuantity(resource, value);
		} else {
			updateResourceMap(resource, value);
		}
	}

	/**
	 * Lets the player spend their own resources while the enemy base is loaded.
	 */
	public static void updateUserResourceCountInEnemyBase(Map<Resource, Integer> resourcesDifference) {
		updateResourceCount(resourcesDifference, true);
	}

	public static Resource updateResourceCount(Map<Resource, Integer> resourcesDifference) {
		return updateResourceCount(resourcesDifference, false);
	}

	/**
	 * Works in three passes over the changes. The first computes and stores each new count; a
	 * result below 0 logs an error and returns null at once, leaving changes already applied and
	 * skipping quests and level-ups. Resources with a max limit of 0 have no cap; limited ones are
	 * clamped, so with a cap of 1000, a stock of 900 and +300 the stock becomes 1000. The last
	 * capped resource is returned, or null if there was none.
	 */
	public static Resource updateResourceCount(Map<Resource, Integer> resourcesDifference, boolean isUser) {
		Resource resource = null;
		int newResourceCount;

		if (resourcesDifference != null) {
			for (Iterator<Resource> iter = resourcesDifference.keySet().iterator(); iter.hasNext();) {
				Resource currentResource = iter.next();
				newResourceCount = getResourceCount(currentResource, isUser) + resourcesDifference.get(currentResource);
				try {
					if (newResourceCount < 0) {
						throw new NegativeCountException(currentResource + " cannot be less than 0");
					}

					// check if resource has upper limit
					if (currentResource.getMaxLimit() == 0) {
						setResourceCount(currentResource, newResourceCount, isUser);
						continue;
					}

					// the last resource with an upper limit is returned
					resource = currentResource;

					if (Math.max(newResourceCount, currentResource.getMaxLimit()) == newResourceCount) {

					}

					if (currentResource.isLimited()) {
						setResourceCount(currentResource, Math.min(newResourceCount, currentResource.getMaxLimit()), isUser);
					} else {
						setResourceCount(currentResource, newResourceCount, isUser);
					}
				} catch (NegativeCountException nce) {
					nce.printStackTrace();
					Gdx.app.error(User.class.getName(), nce.getMessage());
					return null;
				}

			}

			// A negative change counts as SPEND with its positive amount, zero or positive as
			// EARN; POSSESS gets the signed change in every case.
			for (Iterator<Resource> iter = resourcesDifference.keySet().iterator(); iter.hasNext();) {
				Resource currentResource = iter.next();
				if (resourcesDifference.get(currentResource) < 0) {
					QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, currentResource,
							ResourceActivityTaskType.SPEND, -1 * resourcesDifference.get(currentResource));
				} else {
					QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, currentResource, ResourceActivityTaskType.EARN,
							resourcesDifference.get(currentResource));
				}
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, currentResource, ResourceActivityTaskType.POSSESS,
						resourcesDifference.get(currentResource));
			}

			// find out if level up is done or not based on the resources
			for (Iterator<Resource> iter = resourcesDifference.keySet().iterator(); iter.hasNext();) {
				Resource currentResource = iter.next();
				if (resourcesDifference.get(currentResource) > 0) {
					checkLevelUp(currentResource);
				}
			}

			KiwiGame.uiStage.updateResources();
		}
		return resource;
	}

	/**
	 * Passes isUser false, so inside an enemy base this returns the enemy's count.
	 */
	public static Integer getResourceCount(Resource resource) {
		return getResourceCount(resource, false);
	}

	/**
	 * Returns a copy of the changes, trimmed so the player never goes above a cap. For example,
	 * with a cap of 1000, a stock of 900 and +300, it returns +100. When the location resource has
	 * no cap (max 0), the change is kept whole, as updateResourceCount applies it. A null input
	 * gives null.
	 */
	public static Map<Resource, Integer> updateResourceCountForServer(Map<Resource, Integer> resourcesDifference) {

		if (resourcesDifference == null) {
			return null;
		}

		Resource currentResource;
		int newResourceCount;
		Map<Resource, Integer> resourcesDiff = getNewResourceDifferenceMap();

		resourcesDiff.putAll(resourcesDifference);
		for (Resource resource : resourcesDifference.keySet()) {
			// The count is the player's own stock even inside an enemy base, while the cap comes
			// from the location resource.
			newResourceCount = getUserResourceCount(resource) + resourcesDifference.get(resource);
			currentResource = resource.getLocationResource();
			// check if resource has upper limit
			if (currentResource.getMaxLimit() == 0) {
				resourcesDiff.put(resource, resourcesDifference.get(resource));
				continue;
			}

			if (currentResource.isLimited() && newResourceCount > currentResource.getMaxLimit()) {
				resourcesDiff.put(resource, currentResource.getMaxLimit() - getUserResourceCount(resource));
			}
		}

		return resourcesDiff;
	}

	/**
	 * Follows the next-level chain while the count reaches each threshold, up to
	 * Config.MAX_LEVEL_INCREMENT steps. Example: XP 250 with next levels at 100, 200 and 300 stops
	 * at the 200 level, with 300 as the new next level. Does nothing in enemy mode or for
	 * resources with no current level; at the top level it only refreshes the UI.
	 */
	public static void checkLevelUp(Resource resource) {
		int levelIncrementIndex;
		int newResourceCount = getResourceCount(resource);
		Level newLevel, nextLevel;

		if (!User.isEnemyUser() && currentLevelMap.containsKey(resource)) {

			levelIncrementIndex = 0;

			newLevel = null;
			nextLevel = null;

			nextLevel = nextLevelMap.get(resource);
			if (nextLevel != null) {

				while ((nextLevel != null) && (newResourceCount >= nextLevel.minQuantity)
						&& (levelIncrementIndex < Config.MAX_LEVEL_INCREMENT)) {
					newLevel = nextLevel;
					nextLevel = newLevel.getNextLevel();
					levelIncrementIndex++;
					if (nextLevel == null) {
						break;
					}
				}

				if (newLevel != null) {
					levelUp(resource, newLevel, nextLevel);
				}

			} else {
				KiwiGame.uiStage.updateResources();
			}
		}
	}

	public static int getCollectableCount(String collectableId) {
		Integer count = collectables.get(collectableId);
		return count == null ? 0 : count;
	}

	/**
	 * Returns how many were added, or -1 when the value is negative or nothing fits. Example:
	 * holding 8 with a max of 10 and adding 5 gives an excess of 3, so 2 are added and the count
	 * becomes 10. A successful add is sent to the server with resourceDifference and reported to
	 * quests.
	 */
	public static int addCollectableCount(Collectable collectable, int value,
			Map<Resource, Integer> resourceDifference) {
		int allowedCollectables;
		if (value < 0) {
			try {
				throw new NegativeCountException(collectable.id + " add collectable cannot be less than 0");
			} catch (NegativeCountException e) {
				e.printStackTrace();
				allowedCollectables = -1;
			}
		} else {

			// check how much to cut
			int excessCollectables = getCollectableCount(collectable.id) + value - collectable.maxCount;
			if (excessCollectables <= 0) {
				allowedCollectables = value;
			} else {
				allowedCollectables = value - excessCollectables;
			}

			if (allowedCollectables > 0) {
				int newCount = getCollectableCount(collectable.id) + allowedCollectables;
				collectables.put(collectable.id, newCount);
				ServerApi.takeAction(ServerAction.COLLECTABLE_UPDATE, collectable.id, allowedCollectables, newCount,
						resourceDifference, true);

				QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable,
						ResourceActivityTaskType.EARN, allowedCollectables);
				QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable,
						ResourceActivityTaskType.POSSESS, allowedCollectables);

			} else {
				allowedCollectables = -1;
			}

		}
		return allowedCollectables;
	}

	/**
	 * Throws when the player holds fewer than value, leaving the count unchanged; at 0 the entry
	 * is removed. The server gets the negative change and the new count.
	 */
	public static void reduceCollectableCount(Collectable collectable, int value) throws NegativeCountException {

		int newCount = getCollectableCount(collectable.id) - value;
		if (newCount < 0) {
			throw new NegativeCountException(collectable.id + " cannot be less than 0");
		}

		collectables.put(collectable.id, newCount);
		if (newCount == 0) {
			collectables.remove(collectable.id);
		}
		ServerApi.takeAction(ServerAction.COLLECTABLE_UPDATE, collectable.id, 0 - value, newCount, null, true);

		QuestTask
				.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.SPEND, value);
		QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.POSSESS,
				-value);
	}

	/**
	 * Loads from the comma-separated preference only when the set is empty, so an empty preference
	 * is read again on the next call. The stored text begins with a comma (see
	 * updateSeenQuestPreference), so split also yields an empty first entry, which is added too.
	 */
	public static Set<String> getSeenQuests() {
		if (seenQuests.isEmpty()) {
			String seenQuestsString = getPreference(Config.QUESTS_SEEN);
			String[] seenQuestArry;
			if (seenQuestsString != null) {
				seenQuestArry = seenQuestsString.split(",");
				for (String squest : seenQuestArry) {
					seenQuests.add(squest);
				}
			}
		}
		return seenQuests;
	}

	/**
	 * Replaces the set itself; callers holding the old set no longer see updates.
	 */
	public static void setSeenQuests(Set<String> newSeenQuests) {
		seenQuests = newSeenQuests;
	}

	/**
	 * Builds the text by prefixing each id with a comma: {a, b} gives ",a,b".
	 */
	public static void updateSeenQuestPreference() {
		String seenQuestPreference = "";
		for (String squest : seenQuests) {
			seenQuestPreference = seenQuestPreference + "," + squest;
		}
		User.setPreference(Config.QUESTS_SEEN, seenQuestPreference);
	}

	/**
	 * Returns the cached id, then the stored one; only a build with market updates and no stored
	 * id asks the server. The reply's "parameters" array of key/value objects is copied into
	 * preferences and "itemId" becomes the user id. With MAX_RETRY_COUNT at 1 there are at most
	 * two tries, 3 seconds apart; after the second failure the game blocks on a connection error
	 * and the id stays null. Synchronized so concurrent callers wait for one request.
	 */
	public synchronized static String getUserId() {
		if (userId != null) {
			return userId;
		}

		// Read user_id from userPreferences if present
		userId = getPreference("kiwi_user_id_007");
		String creationTime = getPreference("kiwi_creation_time_007", "");
		String payerFlag = getPreference("kiwi_payer_flag_007");
		int MAX_RETRY_COUNT = 1;
		int retryCount = 0;
		boolean tryAgain = true;
		boolean serverImproperResponse = false;
		boolean isFirstTime = getBooleanPreference("kiwi_payer_flag_007", false);

		if (ServerConfig.UPDATE_MARKET && ((userId == null) || (userId.trim().equals("")))) {
			do {

				String newUserIdUrl = ServerApi.newUserIdURL(userPreferences);
				EventLogger.SERVER_CALL.debug(newUserIdUrl);

				String output = GameServer.generateUserId(newUserIdUrl);

				EventLogger.SERVER_CALL.debug(output);

				try {
					JSONObject jsonobj = new JSONObject(output);
					JSONArray outputArray = jsonobj.getJSONArray("parameters");

					// Each parameter object is tested against every known key and copied only on a
					// match.
					for (int i = 0; i < outputArray.length(); i++) {

						JSONObject jsonObject = outputArray.getJSONObject(i);
						setPreferenceValue(jsonObject, "creation_time", "kiwi_creation_time_007");
						setPreferenceValue(jsonObject, "payer_flag", "kiwi_payer_flag_007");

						setPreferenceValue(jsonObject, "utm_source", "utm_source");
						setPreferenceValue(jsonObject, "utm_campaign", "utm_campaign");
						setPreferenceValue(jsonObject, "utm_medium", "utm_medium");
						setPreferenceValue(jsonObject, "utm_content", "utm_content");
						setPreferenceValue(jsonObject, "country", "country");

						if (outputArray.getJSONObject(i).getString("key").equals("is_first_time")) {
							isFirstTime = "1".equals(outputArray.getJSONObject(i).getString("value"));
						}

					}
					// The boolean is boxed, so the Boolean overload stores it as a boolean
					// preference.
					setPreference("kiwi_first_time_007", isFirstTime);

					String tmpUserId = jsonobj.getString("itemId");
					tmpUserId = tmpUserId.trim();
					setPreference("kiwi_user_id_007", tmpUserId);
					userId = tmpUserId;
					Gdx.app.debug(User.class.getName(), "user id: " + userId + "\ncreation time: " + creationTime + "\n"
							+ "payer flag: " + payerFlag);
					tryAgain = false;
				} catch (JSONException e) {
					Gdx.app.error(User.class.getSimpleName(), "Unable to get user_id from server", e);
				} catch (NullPointerException npEx) {
					Gdx.app.error(User.class.getSimpleName(), "Unable to get user_id from server", npEx);
				} finally {
					// Runs after success and failure alike; tryAgain is false only when the reply
					// was parsed, so the retry or the block happens only after an error.
					if (tryAgain) {
						if (retryCount < MAX_RETRY_COUNT) {
							retryCount++;
							try {
								// wait 3 sec before trying again
								Thread.sleep(3000);
							} catch (InterruptedException e) {
							}
						} else {
							KiwiGame.getNetworkMonitor().blockOnConnectionError(
									ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
							serverImproperResponse = true;
						}
					}
				}

			} while (tryAgain && !serverImproperResponse);
		}

		return userId;
	}

	/**
	 * getString throws JSONException when "key" or "value" is missing, which ends the try block in
	 * getUserId.
	 */
	private static void setPreferenceValue(JSONObject jsonObject, String jsonKey, String userPrefKey) throws JSONException {
		if (jsonObject.getString("key").equals(jsonKey)) {
			String paramValue = jsonObject.getString("value");
			setPreferenceValue(userPrefKey, paramValue);
		}
	}

	/**
	 * Blank or null values are ignored, so an empty field does not overwrite an existing
	 * preference; others are stored trimmed.
	 */
	private static void setPreferenceValue(String userPrefKey, String userPrefValue) {
		if (userPrefValue != null && !userPrefValue.trim().equals("")) {
			setPreference(userPrefKey, userPrefValue.trim());
		}
	}

	public static void setInstallSourceInfo(UserDetail userDetail) {
		if (userDetail != null) {
			setPreferenceValue("utm_source", userDetail.utmSource);
			setPreferenceValue("utm_campaign", userDetail.utmCampaign);
			setPreferenceValue("utm_medium", userDetail.utmMedium);
			setPreferenceValue("utm_content", userDetail.utmContent);
			setPreferenceValue("country", userDetail.country);
		}
	}

	public static String getUserShard() {
		return userShard;
	}

	public static void setUserShard(String userShard) {
		userPreferences.put("kiwi_user_shard_007", userShard);
	}

	public static Map<String, Integer> getCollectables() {
		return collectables;
	}

	/**
	 * Skipped during a location switch. On the first run (last shown time 0) it only stamps the
	 * times and reports them, with no reward. Otherwise, unless a forced guided task is active,
	 * once more than the progressive timer has passed it moves the retention day on, wrapping to 1
	 * at the reset count (with a reset of 7, day 3 goes to 4 and day 7 goes to 1), and grants that
	 * day's reward. The play time is stamped and sent with the reward map, which is empty when no
	 * bonus was due.
	 */
	public static void checkAndShowBonus() {
		if (KiwiGame.isLocationSwitch) {
			return;
		}
		long bonus_timer = AssetHelper.getBonusProgressiveTimer();
		long currentServerEpochTime = Utility.getCurrentEpochTimeOnServer();
		if (userDailyBonus.getLastBonusShowedTime() == 0) {
			userDailyBonus.setLastBonusShowedTime(Utility.getCurrentEpochTimeOnServer());
			userDailyBonus.setLastAppPlayedTime(Utility.getCurrentEpochTimeOnServer());

			ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, userDailyBonus, null, true);

		} else {
			if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
				DailyBonusItem dailybonusitem;
				Map<Resource, Integer> dailyResourceRewardsMap = getNewResourceDifferenceMap();
				ObjectIntMap<Asset> dailyAssetRewardsMap = new ObjectIntMap<Asset>();

				if (currentServerEpochTime - userDailyBonus.getLastBonusShowedTime() > bonus_timer) {

					if ((userDailyBonus.retentionDayCount()) < DailyBonusItem.getResetDayCount()) {

						userDailyBonus.setRetentionDayCount(userDailyBonus.retentionDayCount() + 1);
					} else {
						userDailyBonus.setRetentionDayCount(1);
					}
					userDailyBonus.setLastBonusShowedTime(Utility.getCurrentEpochTimeOnServer());

					dailybonusitem = userDailyBonus.getDailyBonusItemOfDay(userDailyBonus.retentionDayCount());

					if (dailybonusitem != null) {
						List<GenericReward> dailyRewardList = new ArrayList<GenericReward>();
						GenericReward dailyreward = new GenericReward();
						dailyreward.id = dailybonusitem.getReward().id;
						dailyreward.quantity = dailybonusitem.quantity;
						dailyreward.type = GenericReward.RewardType.getRewardTypeIndex(dailybonusitem.rewardType);

						dailyRewardList.add(dailyreward);

						GenericReward.giveRewards(dailyRewardList, dailyResourceRewardsMap, dailyAssetRewardsMap,
								BIEvents.RewardSource.DAILYBONUS);

						// Rewards are trimmed to the caps first so the server gets the amounts
						// actually credited.
						dailyResourceRewardsMap = User.updateResourceCountForServer(dailyResourceRewardsMap);
						User.updateResourceCount(dailyResourceRewardsMap);

						DailyBonusPopup bonusPopUp = new DailyBonusPopup();
						PopupGroup.addPopUp(bonusPopUp);

					}
				}
				userDailyBonus.setLastAppPlayedTime(Utility.getCurrentEpochTimeOnServer());
				ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, userDailyBonus, dailyResourceRewardsMap, true);

			}
		}
	}

	public static long getElapsedTimeAtSessionStart() {
		return elapsedTimeAtSessionStart;
	}

	/**
	 * Without market updates there is no server epoch, so device elapsed time at start is used
	 * instead.
	 */
	public static long getSessionStartEpochTimeOnServer() {
		return ServerConfig.UPDATE_MARKET ? serverEpochTimeAtSessionStart : elapsedTimeAtSessionStart;
	}

	public static void setElapsedTimeAtSessionStart(long elapsedTimeAtSessionStart) {
		User.elapsedTimeAtSessionStart = elapsedTimeAtSessionStart;
	}

	public static long getElapsedTimeAtSessionDiffSent() {
		return elapsedTimeAtSessionDiffSent;
	}

	public static void setElapsedTimeAtSessionDiffSent(long elapsedTimeAtSessionDiffSent) {
		User.elapsedTimeAtSessionDiffSent = elapsedTimeAtSessionDiffSent;
	}

	public static List<UserOtherKiwiGame> getOtherKiwiGames() {
		return otherGames;
	}

	public static String getKiwiTerms() {
		return terms;
	}

	public static long getMinTimeDurationForNotificaton() {
		return 5;
	}

	public static int getGameReminderNotificationDelay() {
		return AssetHelper.getGameReminderNotificationDelay();
	}

	public static String getGameReminderNotificationString() {
		return AssetHelper.getGameReminderNotificationString();
	}

	public static String getEventNotificatonString() {
		return AssetHelper.getEventNotificatonString();
	}

	public static String getDailyBonusNotificatonString() {
		return AssetHelper.getDailyBonusNotificatonString();
	}

	public static int getDailyBonusNotificatonHour() {
		return AssetHelper.getDailyBonusNotificatonHour();
	}

	public static int getNotificationsMinTime() {
		return AssetHelper.getNotificationsMinTime();
	}

	public static int getNotificationsThrottleTime() {
		return AssetHelper.getNotificationsThrottleTime();
	}

	public static int getNotificationsVolume() {
		return AssetHelper.getNotificationsVolume();
	}

	/**
	 * A missing or unparsable parameter gives 100.
	 */
	public static int getGameReminderNotificationMaxCount() {
		try {
			GameParameter param = AssetHelper.getGameParameter("game_reminder_notification_max_count");
			if (param != null) {
				return Integer.parseInt(param.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 100;
	}

	/**
	 * In base mode clears quest data and rebuilds it from the server's quests after loading the
	 * seen set; in other modes it only reports a visit to the current enemy.
	 */
	public static void startQuestSystem() {
		if (Config.isBaseMode()) {
			Quest.clearData();
			QuestTask.clearData();
			KiwiGame.uiStage.getGuidedTaskGroup().clearData();
			getSeenQuests();

			if (userDataWrapper.userQuests != null) {
				for (UserQuest quest : userDataWrapper.userQuests) {
					quest.populateQuest();
				}
			}
		} else {
			GameEventTask.notifyAction(GameEvent.VISIT, User.getEnemyUserId());
		}
	}

	public static boolean isTapjoyReferred() {
		return User.getReferrerPreference("utm_source").equals("tapjoy");
	}

	/**
	 * In enemy mode the player's resources and levels are kept, since those maps still hold the
	 * player's data while an enemy base is viewed.
	 */
	public static void disposeOnFinish() {
		User.collectables.clear();
		User.seenQuests.clear();
		if (!isEnemyUser()) {
			User.resources.clear();
			User.currentLevelMap.clear();
			User.nextLevelMap.clear();
		}
		User.clearResourceLooted();
		User.houseCount = 0;
		initialPercentageHealth = 0f;
		User.globalLeaderBoardList = null;
		Config.enableStateTransitions = true;
		User.allianceTournamentLeaderBoardList.clear();
		User.commandCenter = null;
		User.commandCenterDestroyed = false;
		User.winProbability = null;
		User.allianceHQ = null;
		User.userStatus = null;
		User.userStatusUpdateTime = 0;
		User.userUnitsLostMap.clear();
		User.enemyUnitsLostMap.clear();
		User.enemySteelLooted = 0;
		User.enemyFuelLooted = 0;
		User.enemyMedalLooted = 0;

	}

	/**
	 * Returns to the player's own base state and drops cached enemy, mission and preference data,
	 * with a new diff loader for the next session.
	 */
	public static void onExit() {

		Config.currentCombatMode = Config.CombatMode.NONE;
		Config.currentSwitchMode = Config.SwitchMode.USER;
		SharedConfig.shouldActBaseTiles = false;
		SharedConfig.shouldDrawBaseTiles = false;
		User.enemyUserId = null;
		User.prevEnemyUserId = null;
		User.prevEnemyUserShard = null;
		User.combatAssets.clear();
		User.commandCenter = null;
		serverPrefUserAsset = null;
		User.commandCenterDestroyed = false;
		User.winProbability = null;
		User.allianceHQ = null;
		Config.enableStateTransitions = true;
		User.setCurrentMission(null);
		// reset soft block and location switch flag
		isBlocked = false;
		KiwiGame.isLocationSwitch = false;
		currentDiffLoader = new DiffLoader();
	}

	public static void initDynamicGameConfig() {
		LaunchXpromoPopUp.initializeCrossPromo();
		GameParameter.init();
		Genericpopup.init();
	}

	public static boolean isEnemyUser() {
		return enemyUserId != null;
	}

	public static String getEnemyUserId() {
		return enemyUserId;
	}

	public static void setEnemyUser(String userid) {
		enemyUserId = userid;
	}

	public static UserNeighbour getUserEnemy() {
		return userEnemy;
	}

	public static void setUserEnemy(UserNeighbour userEnemy) {
		User.userEnemy = userEnemy;
	}

	/**
	 * Both the enemy id and its neighbour record must be set.
	 */
	public static boolean isInEnemyBase() {
		return isEnemyUser() && userEnemy != null;
	}

	/**
	 * Falls back to the configured mode when no enemy base is loaded.
	 */
	public static boolean isEnemyMode() {
		return isInEnemyBase() ? true : Config.isEnemyMode();
	}

	public static String getPrevEnemyUserId() {
		return prevEnemyUserId;
	}

	/**
	 * Faction enemies are not recorded, and raid or visit modes clear the value.
	 */
	public static void setPrevEnemyUserId(String prevEnemyUserId) {
		if (!isEnemyFactionUser()) {
			User.prevEnemyUserId = prevEnemyUserId;
		}
		if (Config.isRaidMode() || Config.isVisitMode()) {
			User.prevEnemyUserId = null;
		}
	}

	public static boolean isSettingPreviousEnemyOfflineRequired() {
		return prevEnemyUserId != null;
	}

	public static boolean isEnemyFactionUser() {
		return isEnemyUser() && isEnemyFactionUser(enemyUserId);
	}

	/**
	 * Null-safe; any id beginning with "faction" counts.
	 */
	public static boolean isEnemyFactionUser(String userId) {
		return (userId != null && userId.startsWith("faction"));
	}

	/**
	 * Throws when no enemy id is set.
	 */
	public static boolean isEnemySelectionRandom() {
		return enemyUserId.equals(Config.RANDOM_ENEMY);
	}

	/**
	 * Adds to the attack's loot total; with deductFromEnemy it also lowers the enemy's stock and
	 * the fuel and steel totals shown after the attack.
	 */
	public static void addResourceLooted(Resource resource, int looted, boolean deductFromEnemy) {
		Integer quantity = resourceLooted.get(resource);

		if (quantity == null) {
			quantity = 0;
		}

		resourceLooted.put(resource, quantity + looted);

		if (deductFromEnemy) {
			UserNeighbour neighbor = User.getUserEnemy();
			neighbor.setResourceQuantity(resource, neighbor.getResourceQuantity(resource) - looted);
			if (resource == Resource.FUEL) {
				enemyFuelLooted += looted;
			}
			if (resource == Resource.STEEL) {
				enemySteelLooted += looted;
			}

		}
	}

	public static Map<Resource, Integer> getLootedResources() {
		return resourceLooted;
	}

	/**
	 * Returns what was looted since the previous call and stores the current totals as the new
	 * snapshot: 50 before and 80 now gives 30. Medals may go negative; other resources are floored
	 * at 0.
	 */
	@Deprecated
	public static Map<Resource, Integer> getDiffLootedResources() {
		Map<Resource, Integer> diffResourceMap = getNewResourceDifferenceMap();
		Integer lastValue = 0;
		Integer currentValue = 0;

		for (Resource resource : Resource.values()) {
			lastValue = 0;
			currentValue = 0;
			if (lastResourceLooted.get(resource) != null) {
				lastValue = lastResourceLooted.get(resource);
			}

			if (resourceLooted.get(resource) != null) {
				currentValue = resourceLooted.get(resource);
			}

			if (resource.equals(Resource.MEDAL)) {
				diffResourceMap.put(resource, (currentValue - lastValue));
			} else {
				diffResourceMap.put(resource, Math.max((currentValue - lastValue), 0));
			}
			lastResourceLooted.put(resource, currentValue);
		}

		return diffResourceMap;
	}

	public static void clearResourceLooted() {
		resourceLooted.clear();
	}

	/**
	 * Same comparison as getDiffLootedResources but without updating the snapshot, so it can be
	 * called repeatedly.
	 */
	public static boolean hasLootedResources() {
		boolean changed = false;
		Integer lastValue = 0;
		Integer currentValue = 0;

		for (Resource resource : Resource.values()) {
			lastValue = 0;
			currentValue = 0;
			if (lastResourceLooted.get(resource) != null) {
				lastValue = lastResourceLooted.get(resource);
			}

			if (resourceLooted.get(resource) != null) {
				currentValue = resourceLooted.get(resource);
			}

			if (!lastValue.equals(currentValue)) {
				changed = true;
				break;
			}
		}

		return changed;
	}

	/**
	 * Returns current over total base health as a fraction, or 0 when total health is 0. The value
	 * is saved to the server except for faction enemies; in enemy mode the HUD gets it as a
	 * rounded-up percent, so 0.423 shows 43.
	 */
	public static float updatePercentageBaseHealth() {
		float initialBaseHealth = UserAsset.getCurrentBaseHealth();
		float totalBaseHealth = UserAsset.getTotalBaseHealth();
		float percentage = 0;
		if (totalBaseHealth != 0) {
			percentage = initialBaseHealth / totalBaseHealth;
		}
		if (!User.isEnemyFactionUser()) {
			ServerApi.savePercentageHealth(percentage, KiwiGame.gameStage);
		}
		if (User.isEnemyUser()) {
			KiwiGame.uiStage.getCombatSelectionMenu().setInitialEnemyMaxHealth(totalBaseHealth);
			KiwiGame.uiStage.getCombatSelectionMenu().setCurrentEnemyHealth(initialBaseHealth);
			int percentInitialHealth = (int)Math.ceil(100 * percentage);
			KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(percentInitialHealth);
		}
		return percentage;
	}

	public static float getInitialPercentageHealth() {
		return initialPercentageHealth;
	}

	/**
	 * Inside an enemy base, getResourceCount(MEDAL) is the enemy's count and medalsCount the
	 * player's, so the win probability is 1/(e^((enemy - player)/400) + 1); equal counts give 0.5.
	 * At or above the win percentage the reward grows with the damage beyond it, times (1 - p),
	 * plus a bonus; below, it is a loss scaled by p. Example with win 0.5 and p 0.5: damage 0
	 * gives 50 * (0 - 1) * 0.5 = -25, and a starting health of 0.8 makes it -20.
	 */
	public static int getMedalsWon(float percentHealthDamaged, float initialPercentageHealth) {
		Float difference = ((float)(getResourceCount(Resource.MEDAL) - medalsCount) / 400);
		float winProbability = (float)(1 / (Math.exp(difference) + 1));

		int medalsWon;
		float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
		if (percentHealthDamaged >= winPercentage) {
			medalsWon = Math.round((50 * ((percentHealthDamaged - winPercentage) / (1 - winPercentage)) * (1 - winProbability)));
			medalsWon = medalsWon
					+ Math.round(medalsWon * 1.0f * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue());
		} else {
			medalsWon = Math.round(50 * ((percentHealthDamaged / winPercentage) - 1) * winProbability);
		}

		medalsWon = Math.round(medalsWon * initialPercentageHealth);

		return medalsWon;
	}

	/**
	 * Like getMedalsWon, but the probability is cached for the attack and the bonus is added only
	 * when the command center is destroyed. For a loss the bonus shrinks it: -20 with a multiplier
	 * of 0.5 becomes -20 + 10 = -10.
	 */
	public static int getMedalsWonDuringAttack(float percentHealthDamaged) {
		if (winProbability == null) {
			Float difference = ((float)(getResourceCount(Resource.MEDAL) - medalsCount) / 400);
			winProbability = (float)(1 / (Math.exp(difference) + 1));
		}

		int medalsWon;
		float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
		if (percentHealthDamaged >= winPercentage) {
			medalsWon = Math.round((50 * ((percentHealthDamaged - winPercentage) / (1 - winPercentage)) * (1 - winProbability)));

		} else {
			medalsWon = Math.round(50 * ((percentHealthDamaged / winPercentage) - 1) * winProbability);
		}

		if (commandCenterDestroyed) {
			if (medalsWon > 0) {
				medalsWon = medalsWon
						+ Math.round(medalsWon * 1.0f * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue());
			} else {
				medalsWon = medalsWon
						+ Math.abs(Math.round(medalsWon * 1.0f
								* GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()));
			}
		}

		medalsWon = Math.round(medalsWon * initialPercentageHealth);

		return medalsWon;
	}

	/**
	 * Ends an attack: may protect the defender, then computes the damage as a share of the
	 * starting health (0.8 to 0.2 gives 0.75). The defender loses the medals without the bonus,
	 * found by dividing by bonus + 1 (15 with 0.5 gives 10), or gains when the attack fails. The
	 * attacker keeps the bonus only if the command center fell; otherwise a win is divided back
	 * down the same way. The defender's change is written to the enemy's record, because enemy
	 * mode routes it there.
	 */
	public static int updateMedalsWon() {
		float percentageHealth = updatePercentageBaseHealth();
		if (!isEnemyFactionUser() && (percentageHealth < AssetHelper.getProtectionHealthThreshold())
				&& !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask())
			addAutoProtection();
		float initialPercentageHealth = getInitialPercentageHealth();
		float percentHealthDamaged = 1 - (percentageHealth / initialPercentageHealth);
		int medalsWon = getMedalsWon(percentHealthDamaged, initialPercentageHealth);
		int medalsForDefender = -(medalsWon);

		float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
		if (percentHealthDamaged >= winPercentage) {
			medalsForDefender = -Math.round(medalsWon
					/ ((GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()) + 1));
		}

		if (commandCenterDestroyed) {
			if (medalsWon > 0) {
				// do nothing
			} else {
				medalsWon = medalsWon
						+ Math.abs(Math.round(medalsWon * 1.0f
								* GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()));
			}
		} else {
			if (medalsWon > 0) {
				medalsWon = Math.round(medalsWon
						/ ((GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()) + 1));
			} else {
				// do nothing
			}
		}

		updateResourceCount(Resource.MEDAL, medalsForDefender);
		enemyMedalLooted = -medalsForDefender;
		return medalsWon;
	}

	/**
	 * Does nothing in base mode when already protected; the timeout in seconds is passed as whole
	 * minutes.
	 */
	public static void addAutoProtection() {
		if ((Config.isBaseMode()) && (userStatus == Config.UserStatus.UNDERPROTECTION))
			return;
		ProtectionItem protection = new ProtectionItem();
		protection.setUserUnderProtection(AssetHelper.getProtectionTimeOutInSecs() / 60,
				ProtectionItem.ProtectionSource.AUTO, null);
	}

	public static void toggleAutoProtection(boolean enable) {
		setServerPreference(UserPreferenceName.AUTO_PROTECTION, enable ? 1 : 0);
	}

	/**
	 * Turns the flag off and asks the server to drop protection, only when auto protection is on.
	 */
	public static void removeAutoProtection() {
		if (User.isUnderAutoProtection()) {
			User.toggleAutoProtection(false);
			ServerApi.removeUserProtection();
		}
	}

	public static boolean isUnderAutoProtection() {
		return getServerPreference(UserPreferenceName.AUTO_PROTECTION, 0) == 1;
	}

	/**
	 * Starts the shield timer with the seconds left, only while protected and the end time is
	 * still ahead.
	 */
	public static void activateProtectionShieldIfRequired() {
		if (User.userStatus == Config.UserStatus.UNDERPROTECTION
				&& User.userStatusUpdateTime > Utility.getCurrentEpochTimeOnServer()) {
			KiwiGame.uiStage.protectionShield
					.updateProtectionTimer((int)(User.userStatusUpdateTime - Utility.getCurrentEpochTimeOnServer()));
		}
	}

	/**
	 * Not applied to faction enemies or in raid and visit modes. Returns true when the player
	 * matched their own base, their base is under attack, or the enemy is not offline, showing
	 * each lock popup once. If none holds, an open lock popup is stashed.
	 */
	public static boolean isBaseLocked() {
		boolean result = false;
		if ((!isEnemyFactionUser()) && !Config.isRaidMode() && !Config.isVisitMode()) {
			if (isInEnemyBase() && (User.getUserEnemy() != null)
					&& User.getUserEnemy().getUserId().equals(User.getUserId())) {

				if (PopupGroup.findPopUp(WidgetId.NO_ENEMY_AVAILABLE_POPUP) == null) {
					NoEnemyAvailablePopUp noenemyavailablepopup = new NoEnemyAvailablePopUp(
							WidgetId.NO_ENEMY_AVAILABLE_POPUP);
					PopupGroup.addPopUp(noenemyavailablepopup);
				}
				result = true;
			} else if (!isEnemyUser() && (User.userStatus == Config.UserStatus.UNDERATTACK)) {
				if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) == null) {
					BaseLockPopUp userBaseLockPopUp = new BaseLockPopUp(User.userStatus, WidgetId.BASE_LOCK_POPUP,
							true);
					PopupGroup.addPopUp(userBaseLockPopUp);
				}
				result = true;
			} else if (isEnemyUser() && (User.getUserEnemy() != null)
					&& User.getUserEnemy().getStatus() != Config.UserStatus.OFFLINE.ordinal()) {
				if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) == null) {
					BaseLockPopUp enemyBaseLockPopUp = new BaseLockPopUp(Config.UserStatus.values()[User.getUserEnemy().getStatus()],
							WidgetId.BASE_LOCK_POPUP, false);
					PopupGroup.addPopUp(enemyBaseLockPopUp);
				}
				result = true;
			} else if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) != null) {
				PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP).stash();
			}
		}
		return result;
	}

	/**
	 * Visits go straight to the base. Attacks need at least one live unit; a follow-up attack from
	 * inside an enemy base or a forced guided task switches at once. Otherwise the preparation
	 * popup opens, with a protection warning when auto protection is on and the target is not a
	 * faction; the extra warning popup appears once, after which the flag is set.
	 */
	public static void navigateToEnemyBase(String userid, Config.SwitchMode switchmode) {

		User.commandCenterDestroyed = false;
		User.winProbability = null;
		if (switchmode == Config.SwitchMode.ENEMY_VISIT) {
			switchToEnemyBase(userid, switchmode);
		} else if (!User.initializeAndCheckCombatAssets()) {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("No Units Available",
					"You do not have" + "\nsufficient units" + "\nfor the attack.",
					WidgetId.INSUFFICIENT_UNITS_FOR_ATTACK_BUTTON));
		} else if (User.isInEnemyBase() || KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
			switchToEnemyBase(userid, switchmode);
		} else {
			if (isUnderAutoProtection() && !User.isEnemyFactionUser(userid)) {
				PopupGroup.addPopUp(new AttackPreperationPopup(userid, switchmode, UiText.PROTECTION_WARNING_DESC));
				if (!UserPreferenceName.SHIELD_DEACTIVATION_WARNING.getValue(false)) {
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.PROTECTION_WARNING_TITLE.getText(),
							UiText.PROTECTION_WARNING_DESC.getText(), WidgetId.COMMON));
				}
				UserPreferenceName.SHIELD_DEACTIVATION_WARNING.setValue(true);
			} else {
				PopupGroup.addPopUp(new AttackPreperationPopup(userid, switchmode, UiText.ATTACK_REVIEW_TEXT));
			}
		}
	}

	/**
	 * Returns true whenever tips are allowed, even when no tip text was found.
	 */
	public static boolean showGameTip(GameTip.GameTipType type) {
		boolean result = false;
		if (!KiwiGame.deviceApp.isFirstTimePlay() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
			final String tip = GameTip.getRandomTip(type);
			if (tip != null) {
				KiwiGame.loadingScreen.showLoadingDesc(tip);
			}
			result = true;
		}
		return result;
	}

	/**
	 * For a player target, a blocked user stops here, and starting an attack from the home base
	 * drops auto protection. The enemy id is set before the location switch so isEnemyUser already
	 * returns true when loading begins; the cached preference asset is cleared because the enemy's
	 * command center differs.
	 */
	public static void switchToEnemyBase(String userid, Config.SwitchMode switchmode) {
		if (!isEnemyFactionUser(userid)) {
			if (isUserBlocked())
				return;

			if (switchmode != Config.SwitchMode.ENEMY_VISIT && !User.isInEnemyBase()) {
				removeAutoProtection();
			}
		}

		Config.currentSwitchMode = switchmode;
		User.winProbability = null;
		serverPrefUserAsset = null;

		User.setEnemyUser(userid);

		Config.currentCombatMode = Config.CombatMode.SELECTION;
		Config.IS_WORLD_ENABLED = true;
		KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
		Config.TEST_MODE_ATTACK = false;
		KiwiGame.gameStage.baseTileGroup.activate(false, false);
		User.showGameTip(GameTip.GameTipType.ENEMY);
	}

	public static void switchToCurrentBase() {
		User.combatAssets.clear();

		// To set the previous enemy details
		User.setPrevEnemyDetails();

		User.setEnemyUser(null);
		User.setUserEnemy(null);
		Config.currentCombatMode = Config.CombatMode.NONE;
		Config.currentSwitchMode = Config.SwitchMode.USER;
		Config.enableStateTransitions = true;
		Config.IS_WORLD_ENABLED = false;
		Config.TEST_MODE_ATTACK = false;
		KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
		KiwiGame.gameStage.baseTileGroup.activate(false, false);
		serverPrefUserAsset = null;
		User.setCurrentMission(null);
		User.showGameTip(GameTip.GameTipType.BASE);
	}

	/**
	 * Raid and visit modes clear what was just stored, so only attacks keep a previous enemy.
	 */
	public static void setPrevEnemyDetails() {
		User.setPrevEnemyUserId(User.getEnemyUserId());
		if (User.getUserEnemy() != null) {
			User.setPrevEnemyUserShard(User.getUserEnemy().getShard());
		} else {
			User.setPrevEnemyUserShard(null);
		}
		if (Config.isVisitMode() || Config.isRaidMode()) {
			User.setPrevEnemyUserId(null);
			User.setPrevEnemyUserShard(null);
		}
	}

	public static void setPrevEnemyUserShard(String shard) {
		prevEnemyUserShard = shard;
	}

	/**
	 * Shows the result popup of the current mission and clears it. Returns false
	 * if no mission is running.
	 */
	private static boolean checkMission() {
		boolean result = true;
		Mission mission = User.getCurrentMission();
		if (mission != null) {
			if (mission.check())
				PopupGroup.addPopUp(new EndAttackVictoryDefeatPopup(UiText.MISSION_COMPLETE.getText(), false, false));
			else
				PopupGroup.addPopUp(new EndAttackVictoryDefeatPopup(UiText.MISSION_FAILED.getText(), true, false));
			User.setCurrentMission(null);
		} else
			result = false;

		return result;
	}

	/**
	 * A mission result replaces the normal victory popup and events; the enemy-win event is
	 * skipped for faction enemies.
	 */
	public static void afterWin() {
		if (!checkMission()) {
			if (!User.isEnemyFactionUser()) {
				GameEventTask.notifyAction(GameEvent.ENEMY_ATTACK_WIN);
			}
			PopupGroup.addPopUp(new EndAttackVictoryDefeatPopup(UiText.VICTORY.getText(), false, true));
			GameEventTask.notifyAction(GameEvent.ATTACK_WIN);

		}
	}

	public static void afterDefeat() {
		if (!checkMission())
			PopupGroup.addPopUp(new EndAttackVictoryDefeatPopup(UiText.DEFEAT.getText(), true, true));
	}

	/**
	 * Only runs in enemy mode; units add their combat sound and buildings their explosion sound.
	 */
	public static void initilizePostInitSoundNames(UserAsset uAsset) {
		if (!User.isEnemyUser()) {
			return;
		}

		if (uAsset.getAsset().isUnit()) {
			SoundList.addPostInitSoundNames(uAsset.getAsset().getCombatAssetSoundName());
		} else if (uAsset.getAsset().isBuilding()) {
			SoundList.addPostInitSoundNames(uAsset.getExplosionSoundName());
		}
	}

	public static String getBaseName() {
		return baseName;
	}

	public static void setBaseName(String baseName) {
		User.baseName = baseName;
	}

	public static UserAlliance getUserAlliance() {
		return userAlliance;
	}

	public static void setUserAlliance(UserAlliance userAlliance) {
		User.userAlliance = userAlliance;
	}

	/**
	 * Creates a new alliance object holding only the id.
	 */
	public static void setUserAlliance(int allianceid) {
		User.userAlliance = new UserAlliance();
		User.userAlliance.setAllianceId(allianceid);
	}

	public static boolean isUserExperienceEnough() {
		boolean result;

		// Below the minimum PvP level a popup explains why the attack is refused.
		if (getLevel(Resource.XP) < AssetHelper.getMinLevelForPvP()) {

			GenericCharacterMessagePopup userxpnotenough = new GenericCharacterMessagePopup("User experience not enough",
					"You cannot attack enemies" + "\n till you reach Level 2 " + "\n and earn 1000 medals . ",
					WidgetId.NOT_ATTACK_ENEMY_BUTTON);
			PopupGroup.addPopUp(userxpnotenough);
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Replaces the list with the array's contents.
	 */
	public static void setUnitRequests(UnitRequest[] unitRequests) {
		User.unitRequests.clear();
		for (UnitRequest req : unitRequests)
			User.unitRequests.add(req);
	}

	public static List<UnitRequest> getUnitRequests() {
		return unitRequests;
	}

	public static UnitRequest findUnitRequestById(String unitRequestId) {
		for (Iterator<UnitRequest> iter = unitRequests.iterator(); iter.hasNext();) {
			UnitRequest request = iter.next();
			// Compares the id as text with the given string.
			if (("" + request.id).equals(unitRequestId))
				return request;
		}
		return null;
	}

	/**
	 *
	 * @return assets of type combat
	 *
	 */
	public static List<Asset> getUnLockedUnits() {
		List<Asset> assets = new ArrayList<Asset>();

		// Powerups are left out; an asset counts as unlocked when its first state passes
		// dependenciesMet(1).
		for (Asset asset : AssetHelper.getCombatAssets()) {
			if (!asset.isPowerup()) {
				if (asset.getFirstState().dependenciesMet(1)) {
					assets.add(asset);
				}
			}
		}
		return assets;
	}

	/**
	 * The user is considered initialized once both the user id and the user
	 * preferences are set.
	 */
	public static boolean isUserInitialized() {
		return (userId != null) && (userPreferences != null);
	}

	public static boolean isProfane(String text) {
		String profanityResult = Utility.isTextProfane(text, User.profaneWordsMap);
		boolean result;
		// Any result other than "pass" is taken as the forbidden word and shown in the popup.
		if (!profanityResult.equals("pass")) {
			GenericCharacterMessagePopup prantifyfail = new GenericCharacterMessagePopup(
					"Inappropriate Text Used",
					"The word " + profanityResult + " is forbidden \n Please use appropiate words",
					WidgetId.INAPPROPRIATE_TEXT_USED_BUTTON);
			PopupGroup.addPopUp(prantifyfail);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public static String getPrevEnemyUserShard() {
		return prevEnemyUserShard;
	}

	/**
	 * Returns true if any unit still has health; dead units are removed from combatAssets in a
	 * second loop, so the list is not changed while it is being iterated. Units without an actor
	 * stay in the list and do not count. Live units reload their properties before the next
	 * attack.
	 */
	public static boolean isNextAttacKPossible() {
		boolean isPossible = false;
		List<UserAsset> destroyedCombatAsset = new ArrayList<UserAsset>();
		for (Iterator<UserAsset> iter = combatAssets.iterator(); iter.hasNext();) {
			UserAsset userasset = iter.next();
			if (userasset.associatedActor != null) {
				if (userasset.associatedActor.getHealth() == 0) {
					destroyedCombatAsset.add(userasset);
				}
				if ((userasset.associatedActor != null) && (userasset.associatedActor.getHealth() > 0)) {
					userasset.updateUserAssetPropertiesFromProperties();
					isPossible = true;
				}
			}
		}

		for (Iterator<UserAsset> iter = destroyedCombatAsset.iterator(); iter.hasNext();) {
			UserAsset asset = iter.next();
			combatAssets.remove(asset);

		}

		return isPossible;

	}

	/**
	 * Counts dead units per asset as "count:level"; the level comes from the last unit counted, so
	 * two level-3 units then a level-4 unit give "3:4".
	 */
	public static void updateUserUnitsLostMap() {

		User.userUnitsLostMap.clear();
		for (UserAsset userasset : User.combatAssets) {
			if (userasset.associatedActor != null && userasset.associatedActor.getHealth() == 0) {
				int level = userasset.getLevel();
				if (User.userUnitsLostMap.get(userasset.getAsset()) == null) {
					User.userUnitsLostMap.put(userasset.getAsset(), "1:" + level);
				} else {
					String currentPayload = User.userUnitsLostMap.get(userasset.getAsset());
					String newPayload = currentPayload.substring(0, currentPayload.indexOf(":"));
					int unitCount = Integer.parseInt(newPayload) + 1;
					newPayload = unitCount + ":" + level;
					User.userUnitsLostMap.put(userasset.getAsset(), newPayload);
				}
			}
		}
	}

	/**
	 * Enemy units count as lost when damaged, not only when their health reaches 0; the payload is
	 * the same "count:level" text.
	 */
	public static void updateEnemyUnitsLostMap() {

		User.enemyUnitsLostMap.clear();
		for (AssetState state : UserAsset.assetStateMap.keySet()) {
			for (UserAsset userAsset : UserAsset.assetStateMap.get(state)) {
				if (userAsset.isEnemyAsset() && userAsset.getAsset().isUnit()) {
					if (userAsset.associatedActor != null && userAsset.associatedActor.isDamaged()) {
						int level = userAsset.getLevel();
						if (User.enemyUnitsLostMap.get(userAsset.getAsset()) == null) {
							User.enemyUnitsLostMap.put(userAsset.getAsset(), "1:" + level);
						} else {
							String currentPayload = User.enemyUnitsLostMap.get(userAsset.getAsset());
							String newPayload = currentPayload.substring(0, currentPayload.indexOf(":"));
							int unitCount = Integer.parseInt(newPayload) + 1;
							newPayload = unitCount + ":" + level;
							User.enemyUnitsLostMap.put(userAsset.getAsset(), newPayload);
						}
					}
				}
			}
		}
	}

	// Combat Power Ups handler
	public static List<UserAsset> getAttackLogUnits() {
		// && binds tighter than ||, so every non-powerup unit is kept, plus powerups whose actor
		// exists and is no longer at full health.
		List<UserAsset> newCombatUnitlist = new ArrayList<UserAsset>();
		for (UserAsset combatUserAsset : User.combatAssets) {
			if (!combatUserAsset.getAsset().isPowerup()
					|| combatUserAsset.getAssociatedActor() != null
					&& !combatUserAsset.getAssociatedActor().isCompleteHealth()) {
				newCombatUnitlist.add(combatUserAsset);
			}
		}
		return newCombatUnitlist;
	}

	public static Tournament getTournament() {
		return tournament;
	}

	public static void setTournament(Tournament tournament) {
		User.tournament = tournament;
	}

	public static synchronized DiffLoader getCurrentDiffLoader() {
		return currentDiffLoader;
	}

	public static synchronized void setCurrentDiffLoader(DiffLoader currentLoader) {
		currentDiffLoader = currentLoader;
	}

	/**
	 * Uses the same win probability as getMedalsWon, as a rounded percent: a probability of 0.269
	 * gives 27.
	 */
	public static Integer getPercentageDamageForVictory() {
		Float difference = ((float) (getResourceCount(Resource.MEDAL) - medalsCount) / 400);
		float winProbability = (float) (1 / (Math.exp(difference) + 1));
		return Math.round(100 * winProbability);
	}

	/**
	 * Shows the blocked popup and returns true when the user's status is BLOCKED.
	 */
	public static boolean isUserBlocked() {
		boolean result = false;
		if (User.userStatus == Config.UserStatus.BLOCKED) {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup("Blocked",
					"You are blocked. Contact Acme Support to continue.", WidgetId.USER_BLOCK_BUTTON,
					UiText.OK_TEXT.getText(), null, false));
			result = true;
		}
		return result;
	}

	/**
	 * Each name is lowercased into its key, so AUTO_PROTECTION is stored as "auto_protection". The
	 * getValue and setValue methods use the local preferences, while setServerPreference and
	 * getServerPreference use the same keys on the command center's asset.
	 */
	public enum UserPreferenceName {
		SHIELD_DEACTIVATION_WARNING, AUTO_PROTECTION, STARRED_MISSION_NUMBERS, DEBRIS_GENERATION_EPOCH_TIME;
		private String getName() {
			return Utility.toLowerCase(name());
		}

		public boolean getValue(boolean defaultVal) {
			return User.getBooleanPreference(getName(), defaultVal);
		}

		public void setValue(boolean value) {
			User.setPreference(getName(), value);
		}

		public void setValue(long value) {
			User.setPreference(getName(), value);
		}

		public long getValue(long defaultValue) {
			return User.getPreference(getName(), defaultValue);
		}
	}

	public static class InvalidDataException extends Exception {
		public InvalidDataException(String msg) {
			super(msg);
		}
	}

	/**
	 * Thrown by reduceCollectableCount to its caller; updateResourceCount and addCollectableCount
	 * catch it themselves.
	 */
	public static class NegativeCountException extends Exception {
		public NegativeCountException(String msg) {
			super(msg);
		}
	}
}
