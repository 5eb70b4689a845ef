/*
 * Static game configuration on top of SharedConfig. It holds the mode enums and the current-mode
 * fields, asset paths, preference keys, timing and layout constants, and the values that depend on
 * the window, which initialize sets. The mode helpers read currentSwitchMode, so changing mode
 * means setting that field. The map size helpers combine SharedConfig's getMapSizeX/Y with the
 * tile dimensions.
 */
package com.draviria.animaltown;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.Log.LOG_LEVEL;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.config.SoundConfig;

/**
 * The game's configuration and mode state on top of the engine's SharedConfig. Paths are asset
 * paths relative to the assets root (src/main/assets in the apk, or the AssetStorage copy).
 */
public class Config extends SharedConfig {

	/* Modes */

	public enum StateAction {
		CREATE, PAUSE, RESUME, DISPOSE
	}

	public enum CombatMode {
		NONE, SELECTION, ATTACK
	}

	/**
	 * USER is the player's own base; isEnemyMode counts every other value as enemy mode.
	 */
	public enum SwitchMode {
		USER, ENEMY_KNOWN, ENEMY_MATCHMAKING, ENEMY_RAID, ENEMY_VISIT
	}

	/**
	 * The ordinal is the value the server stores and sends (user_status).
	 */
	public enum UserStatus {
		/**
		 * Reordering these constants changes the values exchanged with the server.
		 */
		OFFLINE, ONLINE, UNDERATTACK, UNDERPROTECTION, BLOCKED
	}

	/**
	 * Chat channels; toString() is the channel name.
	 */
	public enum Channels {
		GLOBAL, ALLIANCE
	}

	public enum GameLevel {
		/**
		 * Single constant, used as the key of sectorMapConfigFiles.
		 */
		BRONZE
	}

	/**
	 * Asset categories; the category id in the database is the lower-case name.
	 */
	public enum AssetCategoryName {
		/**
		 * Each constant must match a database id after lower-casing, so renaming one breaks that
		 * lookup.
		 */
		AUTODEBRIS, BOUNDHELPERS, COMBAT, DEBRIS, DEFENSE, FEATUREDS, HELPER, HOUSES, PORTALS,
		POWERUPGENERATOR, RESEARCHCENTER, RESOURCEGENERATOR, RESOURCES, STORAGE, UNITGENERATOR, WALL
	}

	/**
	 * Activities the code names; the activity id in the database is the lower-case name.
	 */
	public enum ActivityName {
		/**
		 * CITIZEN_UNLOCK is the activity that CITIZEN_TRIGGER_ACTIVITY points to.
		 */
		MOVE, SELL, CITIZEN_UNLOCK
	}

	/**
	 * Global mutable mode state, starting with no combat, the player's own base and the default
	 * location.
	 */
	public static CombatMode currentCombatMode = CombatMode.NONE;
	public static SwitchMode currentSwitchMode = SwitchMode.USER;
	public static GameLocation CURRENT_LOCATION = GameLocation.DEFAULT;
	public static boolean enableStateTransitions = true;
	public static boolean TEST_MODE_ATTACK = false;
	public static boolean SIMULATION = false;
	public static boolean DB_DELETED = false;

	/* Logging */

	public static LOG_LEVEL common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
	/**
	 * The libGDX log level (Application.LOG_INFO).
	 */
	public static int LOG_LEVEL_2 = Application.LOG_INFO;
	public static boolean DISABLE_DM = true;
	public static boolean SHOW_STATS = false;

	/* Files */

	public static final String DATA_PATH = "data/";
	public static final String VERSION_STRING = "market_version";
	public static final String SKIN_FILE = "skin/uiskin.json";
	public static final String LOADING_SCREEN_IMAGE = "misc/LoadingScreen.jpg";
	public static final String LOADING_TEXT_IMAGE = "misc/loadingtext.png";
	public static final String LOGO_IMAGE = "misc/logo.png";
	/**
	 * Opaque white as RGBA floats.
	 */
	public static final Color LOADING_BACKGROUND_COLOR = new Color(1f, 1f, 1f, 1f);
	/**
	 * Not final, so the pixel format for textures can be changed at run time.
	 */
	public static Pixmap.Format TEXTURE_FORMAT = Pixmap.Format.RGBA8888;
	/**
	 * The resolved asset list kept in local storage (key=path lines).
	 */
	public static final String LOCAL_ASSET_LIST = "assetList.local";
	public static final String UPGRADE_MESSAGE = "Updating game data...";

	/**
	 * These folder constants have no trailing slash, while ANNOUNCERS_PATH and XPROMO_PATH end
	 * with one, so joining code must handle each kind differently.
	 */
	public static final String ASSET_FOLDER_CHARACTERS = "ui/characters";
	public static final String ASSET_FOLDER_BONUS = "ui/bonus_popups";
	public static final String ASSET_FOLDER_RESOURCES = "ui/resources";
	public static final String ASSET_FOLDER_DEFAULTS = "defaults";
	public static final String ANNOUNCERS_PATH = "ui/announcers/";
	public static final String XPROMO_PATH = "ui/xpromo/";
	public static final String HELPER_FOLDER = "helpers";
	public static final String HELPER_LOADING_IMAGE_LARGE = "helpers/loading_large.png";
	public static final String DEFAULT_MARKET_ITEM_IMAGE_PATH = "defaults/market_item.png";
	public static final String BORDER_SPRITE_ASSET_NAME = "borders";
	public static final String SECTOR_SPRITE_ASSET_NAME = "sectorenv";
	public static final String SECTOR_ENV_NAME = "sectorenv_";
	@Deprecated
	public static final String SECTOR_MAP_JSON_FILE_BRONZE = "data/sectormap_bronze.json";
	/**
	 * Filled in the static block below.
	 */
	@Deprecated
	public static final Map<GameLevel, String> sectorMapConfigFiles = new HashMap<GameLevel, String>();

	/**
	 * Download folders below the assets root, by key.
	 */
	public static final Map<String, String> ASSET_DIRECTORIES = new HashMap<String, String>();
	static {
		ASSET_DIRECTORIES.put("CITIZENS_DIR", "citizens");
		ASSET_DIRECTORIES.put("COLLECTABLES", "collectables");
		// The deprecated level map is filled here too; its value is a compile-time constant, so
		// declaration order does not matter.
		sectorMapConfigFiles.put(GameLevel.BRONZE, SECTOR_MAP_JSON_FILE_BRONZE);
	}
	/**
	 * Bytes that must be free before downloads start.
	 */
	public static final long MIN_SIZE_FOR_DOWNLOADS = 20L * 1024 * 1024;
	public static final int DOWNLOAD_BATCH_SIZE = 10;
	/**
	 * Not final, unlike the download settings around it.
	 */
	public static int MARKET_ASSET_VISIBILITY_LEVEL = 1;

	/* Skin names */

	public static final String SETTINGS_TEXTFIELD = "settings_textfield";
	public static final String SKIN_POPUP_SELL_BUTTON = "popup_sell_button";

	/* Preference keys */

	public static final String APP_CREATION_TIME = "app_creation_time";
	public static final String MUSIC_SETTING = "music_setting";
	public static final String SOUND_SETTING = "sound_setting";
	public static final String QUESTS_SEEN = "quests_seen";
	public static final String MAX_USER_ASSET_ID = "max_user_asset_id";
	public static final String GCM_ID = "gcm_registration_id";

	/* Notifications and push */

	public static final String GAME_NAME = "wzonebeta";
	public static final boolean GCM_ENABLED = true;
	public static final String GCM_PROJECT_ID = "000000000000";
	/**
	 * The defaults mean no notification: flag false, id -1, text and title null.
	 */
	public static boolean fromNotification = false;
	public static int notificationId = -1;
	public static String notificationString;
	public static String notificationTitle;

	/* Chat */

	/**
	 * Redis password; null sends no AUTH.
	 */
	public static String JEDIS_AUTH = null;
	/**
	 * In milliseconds, so 30 seconds.
	 */
	public static final long MESSAGE_POLL_TIMEOUT = 30000L;

	/* Purchases */

	public static final boolean MARKET_PURCHASE_ENABLED = true;
	public static final boolean TEST_IN_APP_ENABLED = false;
	public static final String TEST_IN_APP_PRODUCT_ID = "android.test.purchased";
	public static final boolean SEND_ABS_RESOURCES_TO_SERVER = false;

	/* Timings */

	/**
	 * Milliseconds between two maintenance passes (app start and balance events).
	 */
	public static final long PERIODIC_MAINTANANCE_TIME = 5 * 60 * 1000L;
	/**
	 * Seconds; longer loads are not reported as complete.
	 */
	public static final long MAXIMUM_ACCETABLE_LOADING_TIME = 120;
	/**
	 * Milliseconds a citizen waves.
	 */
	public static final long CITIZEN_WAVING_TIME = 3000L;
	/**
	 * Seconds; the longest repair.
	 */
	public static final int HEALTH_REPAIR_TIME_MAX_THRESHOLD = 3600;

	/* Map and base, in iso tile coordinates */

	public static final int NUMBER_OF_TILES = 100;
	/**
	 * Mutable base bounds in iso tiles. getDefaultGameCenterCoords averages them, giving (0, 0)
	 * for -12..12.
	 */
	public static int baseStartX = -12;
	public static int baseStartY = -12;
	public static int baseEndX = 12;
	public static int baseEndY = 12;
	/**
	 * Matches the ±12 default base bounds on each axis.
	 */
	public static final int BASE_AREA_isoX = 12;
	public static final int BASE_AREA_isoY = 12;

	/* Assets, units, borders */

	public static final String AIR_UNITS_TRAINING_CENTER = "air";
	public static final String MAN_UNITS_TRAINING_CENTER = "man";
	/**
	 * Health bar scale per training center, in percent.
	 */
	public static final ObjectIntMap<String> HEALTHBAR_SCALED_VALUES = new ObjectIntMap<String>();
	static {
		// Units from the air center keep the full bar (100); those from the man center get 80
		// percent.
		HEALTHBAR_SCALED_VALUES.put(AIR_UNITS_TRAINING_CENTER, 100);
		HEALTHBAR_SCALED_VALUES.put(MAN_UNITS_TRAINING_CENTER, 80);
	}
	/**
	 * Only houses count as citizen producers.
	 */
	public static final AssetCategoryName[] CITIZEN_PRODUCER_CATEGORY = { AssetCategoryName.HOUSES };
	public static final ActivityName CITIZEN_TRIGGER_ACTIVITY = ActivityName.CITIZEN_UNLOCK;
	public static final String FIRST_BORDER_NAME = "thicket";
	public static final String SECOND_BORDER_NAME = "second_border";
	public static final int SECOND_BORDER_IMAGE_COUNT = 3;
	/**
	 * Paired by index with the list below: variant 0 is used 70 percent of the time, 1 for 20 and
	 * 2 for 10; the percentages sum to 100.
	 */
	public static final Integer[] BASETILE_INDEX_LIST = { 0, 1, 2 };
	public static final Integer[] BASETILE_INDEX_PERCENTAGE_LIST = { 70, 20, 10 };
	public static final String RELATIVE_ASSET_PREFIX = "relative_";
	public static final String MINE_ASSET_PREFIX = "mine_";
	public static final String SINKERS_SUFFIX = "sinkers";
	/**
	 * Comma-separated asset names, one list per resource.
	 */
	public static final String LOOTABLE_ASSETS_FUEL = "commandcenter,fuelstorage";
	public static final String LOOTABLE_ASSETS_STEEL = "commandcenter,steelstorage";
	/**
	 * The '?' marks where the limit number goes.
	 */
	public static final String MAX_INSTANCE_REACHED = "You can have only ? of these.";
	public static final int MAX_LEVEL_INCREMENT = 10;
	public static final Color[] enemyColors = { new Color(1f, 0.8f, 0.8f, 1f), new Color(0.8f, 0.8f, 1f, 1f),
			new Color(1f, 1f, 0.75f, 1f) };

	/* Enemies */

	/**
	 * Enemy id that asks the server for matchmaking.
	 */
	public static final String RANDOM_ENEMY = "random";
	public static final String FACTION_ENEMY_NAME = "Enemy Faction";
	public static final int FACTION_LEVEL_VARIATION = 1;
	public static final int FACTION_NUM_TEMPLATES = 1;

	/* Quest strings: "name:cost|name:cost" */

	public static final String P_SEPERATOR = "|";
	/**
	 * Regex form of P_SEPERATOR for String.split, since a bare '|' is regex alternation. For
	 * example, "wood:5|gold:2".split(P_DELIMITER) gives ["wood:5", "gold:2"], and each part is
	 * then split on C_SEPERATOR.
	 */
	public static final String P_DELIMITER = "\\|";
	public static final String C_SEPERATOR = ":";

	/* Events */

	public static final String GENERIC_POPUP_SHOWN_EVENT = "generic_popup_shown";
	public static final String GENERIC_POPUP_CLOSE_EVENT = "generic_popup_close";

	/* UI, in UI viewport pixels (800x480) */

	public static float UI_SCALE_FACTOR = 1f;
	/**
	 * Matches the 800-pixel UI width, so the bottom HUD spans the whole UI.
	 */
	public static final int HUD_BOTTOM_WIDTH = 800;
	public static final int HUD_BOTTOM_HEIGHT = 80;
	public static final int HUD_LEFT_HEIGHT = 400;
	public static final int EDIT_HUD_HEIGHT = 100;
	public static final int HUD_BASE_X = 0;
	public static final int HUD_BASE_Y = 0;
	/**
	 * Seconds; STEP_SCROLL_TIMER below is in seconds as well.
	 */
	public static final float HUD_HIDE_DURATION = 0.3f;
	public static final float CONTEXT_MENU_TOP_PADDING = 10f;
	public static final float CONTEXT_MENU_SIDE_PADDING = 10f;
	public static final float CONTAINER_ATTACH_MAX_HEIGHT = 150f;
	public static final float STEP_SCROLL_TIMER = 0.3f;
	/**
	 * Maximum character counts for the text fields.
	 */
	public static final int TEXTFIELD_TITLE_LENGTH = 20;
	public static final int TEXTFIELD_INT_LENGTH = 6;
	public static final int TEXTFIELD_DESCRIPTION_LENGTH = 100;
	public static final String BOUNDARY_GROUP_NAME = "BOUNDARY_GROUP";
	public static final String UI_GROUP_NAME = "UI_GROUP";

	/* Doobers (times in seconds) */

	public static final int DOOBER_WIDTH = 40;
	public static final float DOOBER_VELOCITY = 1f;
	public static final float DOOBER_SCALE = 1.2f;
	public static final float DOOBER_SCALE_TIME = 0.3f;
	public static final float IDLE_DOOBER_SCALEX = 0.9f;
	public static final float IDLE_DOOBER_SCALEY = 0.9f;
	public static final float IDLE_DOOBER_SCALE_TIME = 0.5f;
	public static final float IDLE_DOOBER_WAIT_TIME = 1f;
	public static final int DOOBER_DISAPPEAR_TIMEOUT = 10;

	/**
	 * Sets what depends on the window: the viewport size, the scale of the 800x480 UI to it, and
	 * the map bounds of the game.
	 */
	public static void initialize() {
		// Falls back to the default size when there is no graphics backend yet or it reports a
		// zero size, so the scales are never computed from 0.
		if (Gdx.graphics != null && Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0) {
			viewportWidth = Gdx.graphics.getWidth();
			viewportHeight = Gdx.graphics.getHeight();
		} else {
			viewportWidth = VIEWPORT_DEFAULT_WIDTH;
			viewportHeight = VIEWPORT_DEFAULT_HEIGHT;
		}
		// For example, with an 800x480 UI viewport, a 1280x720 window gives scaleX 1.6 and scaleY
		// 1.5, so upScaled is true; any window smaller on both axes leaves it false.
		scaleX = viewportWidth / (float) UI_VIEWPORT_WIDTH;
		scaleY = viewportHeight / (float) UI_VIEWPORT_HEIGHT;
		upScaled = scaleX > 1f || scaleY > 1f;

		// The map bounds are set to -20..20 on both axes on every call, whatever the window size.
		mapStartX = -20;
		mapStartY = -20;
		mapEndX = 20;
		mapEndY = 20;
	}

	/**
	 * Turns SoundPool off (sounds are played as music) on Android before 2.2, whose SoundPool is
	 * unreliable.
	 */
	public static void disableSoundPoolForUnsupportedDevices() {
		// When Gdx.app is null, the flag is left as it is.
		if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android
				&& Gdx.app.getVersion() < 8) {
			SoundConfig.CAN_USE_SOUNDPOOL = false;
		}
	}

	public static boolean isBaseMode() {
		return currentSwitchMode == SwitchMode.USER;
	}

	public static boolean isEnemyMode() {
		// Any mode other than USER counts, so raid and visit are both enemy modes as well.
		return currentSwitchMode != SwitchMode.USER;
	}

	public static boolean isRaidMode() {
		return currentSwitchMode == SwitchMode.ENEMY_RAID;
	}

	public static boolean isVisitMode() {
		return currentSwitchMode == SwitchMode.ENEMY_VISIT;
	}

	/**
	 * Width of the iso map in pixels: each tile of either axis adds half a tile width.
	 */
	public static float getGameWidth() {
		// For example, a 40x40 map with 128-pixel tiles gives (40 + 40) * 128 / 2 = 5120 pixels.
		return (getMapSizeX() + getMapSizeY()) * TiledAsset.getTileWidth() / 2f;
	}

	/**
	 * Height of the iso map in pixels: each tile of either axis adds half a tile height.
	 */
	public static float getGameHeight() {
		return (getMapSizeX() + getMapSizeY()) * TiledAsset.getTileHeight() / 2f;
	}

	/**
	 * An enemy base opens further out than the player's own, within the zoom limits.
	 */
	public static float getEnemyZoom() {
		// DEFAULT_ZOOM * 1.5, clamped to MAX_ZOOM..MIN_ZOOM. For example, a default of 1 gives 1.5
		// unless MIN_ZOOM is below that.
		return Math.max(MAX_ZOOM, Math.min(MIN_ZOOM, DEFAULT_ZOOM * 1.5f));
	}

	/**
	 * Iso coordinates {x, y} of the tile at the centre of the base.
	 */
	public static int[] getDefaultGameCenterCoords() {
		// Integer division truncates toward zero. With -12..12 the centre is (0, 0), and with
		// -12..13 it is still 0, because 1 / 2 is 0.
		return new int[] { (baseStartX + baseEndX) / 2, (baseStartY + baseEndY) / 2 };
	}
}
