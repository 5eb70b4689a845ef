/*
 * Holds static backend settings: the selected server environment, the base URL derived from it,
 * flags that gate server traffic, and the catalogue of endpoint paths. The static initializer runs
 * once at class load, picks SERVER_BASE_URL by usedServer, adjusts Config's log level and
 * DISABLE_DM, and then derives EVENTS_SERVER_URL. Fields declared after that block, such as the
 * unit request URLs, are computed from the chosen base at load time and do not follow later
 * changes. ServerUrl.getURL, in contrast, reads SERVER_BASE_URL on every call. After the base
 * changes at runtime, updateBackEndServerUrls must be called to refresh the derived event and
 * asset URLs.
 */
package com.draviria.animaltown.backend;

import com.draviria.Log.LOG_LEVEL;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.util.Utility;

public class ServerConfig {
	static public final String BACKEND_TAG = "AT_BACKEND";
	static public final boolean DEBUG_MODE = true;
	
	static public final boolean SHOW_CONNECTION_ERROR_POPUP = true;

	public static enum IntegratedServer {
		QA, DEV, CMS, LOCAL, PROD_NO_BI, STAGE, STAGE_NO_BI, PROD;
		/**
		 * Converts a build type name case-insensitively through toUpperCase, so "prod" gives PROD.
		 * An unmatched name prints its stack trace and falls back to QA instead of throwing.
		 */
		public static IntegratedServer getValue(String buildType) {
			IntegratedServer val;
			try {
				val = IntegratedServer.valueOf(Utility.toUpperCase(buildType));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// make it safe, even if buildType argument does not matches enum string
				val = IntegratedServer.QA;
			}
			return val;
		}
	}
	
	/*** Integrated version of servers ***/
	static public IntegratedServer usedServer = IntegratedServer.QA;

	/**
	 * Initial values only: the static block below replaces SERVER_BASE_URL and EVENTS_SERVER_URL
	 * for the selected environment.
	 */
	static public String SERVER_BASE_URL = "http://qa3.backend.example/mw/index.php/";
	static public String EVENTS_SERVER_URL = ServerConfig.SERVER_BASE_URL + "/clientevents?";
	
	static public String ASSET_SERVER_URL = "http://static-origin-qa01.backend.example/g10qa/assets/";
	static public String ASSET_BACKUP_SERVER_URL = "http://static-origin-qa01.backend.example/g10qa/assets/";
	
	static {
		// usedServer is fixed to QA at declaration and this block runs only once, so assigning
		// usedServer later does not reselect a URL here. Environments that don't assign a log
		// level keep Config's own setting. DISABLE_DM is changed only for the stage and production
		// variants.
		switch (ServerConfig.usedServer) {
		case QA :
				SERVER_BASE_URL = "http://qa3.backend.example/g10/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
			break;
		case DEV:
			SERVER_BASE_URL = "http://qa.backend.example/dev-mw/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
			break;
		case CMS:
			SERVER_BASE_URL = "http://qa3.backend.example/g10-cms/";
			break;
		case LOCAL:
			SERVER_BASE_URL = "http://devbox.example/mw-infra/index.php/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
			break;
		case STAGE:
			SERVER_BASE_URL = "http://game-mw-stage.backend.example/mw/";
            Config.DISABLE_DM=false;
			break;
		case STAGE_NO_BI:
			SERVER_BASE_URL = "http://game-mw-stage.backend.example:82/mw/";
			Config.DISABLE_DM=false;
			break;
		case PROD:
			SERVER_BASE_URL = "http://g10-live.backend.example/g10/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL2;
            Config.DISABLE_DM=false;
			break;
		case PROD_NO_BI:
			SERVER_BASE_URL = "http://web03-dal05.backend.example:81/mw/";
            Config.DISABLE_DM=false;
			break;
		default:
			SERVER_BASE_URL = "http://game-mw-live.backend.example/mw/";
			break;
		}
		
		// Recomputed because the field initializer above captured the base URL before the switch
		// replaced it.
		EVENTS_SERVER_URL = ServerConfig.SERVER_BASE_URL + "/clientevents?";
	}
	
	static public boolean COPY_DATABASE_TO_SDCARD = false;
	static public boolean LOAD_DB_LOCAL = true;
	static public boolean LOAD_DB_FROM_JSON = false;
	static public String LOCAL_JSON_FILE = "data/db_070212.json";
	
	/** If server call is not required then this flag can be set to false */
	static public boolean UPDATE_MARKET = true;
	
	/** If we want to send action on server and not updating it **/
	static public boolean SEND_ACTION_TO_SERVER  = UPDATE_MARKET;
	
	/** Check if game used local database which is inconsistent of latest database on server  */
	static public boolean CHECK_INCONSTENT_DATA = true;
	
	/** If true pending request are sent in case of batching otherwise sent one by one  */
	static public boolean BATCHING_ENABLED = true;
	
	/** Whether the production server is used */
	static public boolean isProduction() {
		return (ServerConfig.usedServer == IntegratedServer.PROD);
	}
	
	/**
	 * Both flags must be true. SEND_ACTION_TO_SERVER copies UPDATE_MARKET only at class load, so
	 * changing UPDATE_MARKET later leaves the other flag as it was.
	 */
	static public boolean isServerUp() {
		return (ServerConfig.UPDATE_MARKET && ServerConfig.SEND_ACTION_TO_SERVER);
	}
	
	
	/** Units API**/
		static public String REQUEST_UNIT_URL = ServerConfig.SERVER_BASE_URL + "/unitrequests/create?";
		/**
		 * These initializers run after the static block in textual order, so they use the
		 * environment's base URL as it stood at class load.
		 */
		static public String SHARE_UNIT_URL = ServerConfig.SERVER_BASE_URL + "/unitrequests/share?";
		static public String DEPLOY_UNITS_URL = ServerConfig.SERVER_BASE_URL + "/unitrequests/accept_request?";
	
	/**************************************************************************
	 * *** Market update URL
	 *************************************************************************/
	static public enum ServerUrl{
		MARKET_UPDATE_URL ("/diff?"),
		RESOURCE_UPDATE_URL ("/diff/resources?"),
		SEND_ABS_RESOURCES_TO_SERVER_URL ("/resources/set_resources?"),
		NEW_USER_ID_URL ("/users/new?"),

		/** Batching request url **/

		BATCH_REQUESTS_URL("/batch/process?"),
		
		/** Asset requests */
		ADD_ASSET_URL ("/assets/add?"),
		PURCHASE_ASSET_URL ("/assets/purchase?"),
		UPDATE_ASSET_URL ("/assets/update?"),
		UPDATE_ASSET_ACTIVITY_URL ("/assets/update_activity?"),
		CANCEL_ASSET_ACTIVITY_URL ("/assets/cancel_activity?"),
		DRAG_ASSET_URL ("/assets/bulk_drag?"),
		SELL_ASSET_URL ("/assets/sell?"),
		FLIP_ASSET_URL ("/assets/flip?"),
		DELETE_ASSET_URL ("/assets/delete?"),
		TRAIN_ASSET_URL ("/assets/train?"),
		RESEARCH_ACTOR_LEVEL_ASSET_URL("/assets/levelup_researched_actors?"),
		CANCEL_TRAIN_ASSET_URL ("/assets/cancel_train?"),
		ADD_HAPPINESS_ASSET_URL("/assets/add_happiness?"),
		SPEED_UP_ASSET_URL("/assets/speed_up?"),
		
		/** Plan Requests **/
		PURCHASE_PLAN_URL ("/plans/purchase?"),
		PURCHASE_PLAN_FAILURE_URL ("/plans/failure?"),
		
		/** Quest requests */
		QUEST_TASK_UPDATE_URL ("/questtasks/progress?"),
		QUEST_TASK_SKIP_URL("/questtasks/skip?"),
		QUEST_UPDATE_URL ("/quests/progress_complete?"),
		QUEST_SKIP_URL ("/quests/skip?"),
		QUEST_PRE_ACTIVATE_URL ("/quests/pre_activate?"),
		QUEST_EXPRIY_RESTORE_URL ("/quests/restore?"),
		
		/** Misc requests*/
		DAILY_BONUS_UPDATE_URL ("/dailybonuses/update?"),
		PURCHASE_ANIMAL_HELPER_URL ("/animalhelpers/purchase?"),
		ADD_ANIMAL_HELPER_URL ("/animalhelpers/add?"),
		MOVE_ANIMAL_HELPER_URL ("/animalhelpers/move?"),
		ACT_ANIMAL_HELPER_URL ("/animalhelpers/act?"),
		FINISH_ACT_ANIMAL_HELPER_URL ("/animalhelpers/finish_act?"),
		UPDATE_LEVEL_URL ("/levels/update_level_string?"),
		UNLOCKED_CITIZEN_URL ("/animalcitizens/unlocked?"),
		COLLECTABLE_UPDATE_URL ("/collectables/update?"),
		JAM_POPUP_URL ("/jam/popup?"),
		EXPANSION_URL ("/assets/expansion?"),
		
		NEW_ATTACK_LOG("/attacklogs/new?"),
		SAVE_HEALTH_URL("/resources/save_health?"),
		SAVE_BASENAME_URL("/users/update_basename?"),
		GIVE_PROTECTION_URL("/users/give_protection?"),
		REMOVE_PROTECTION_URL("/users/remove_protection"),
		
		COLLECT_RESOURCE_URL("/assets/collect_resource?"),
		RESUME_ASSET_ACTIVITY_URL ("/assets/resume_activity?"),
		PING_SERVER_URL ("/users/update_status?"),
		RESOURCE_LOOT_URL("/resources/loot?"),
		RESOURCE_PURCHASE_URL("/resources/purchase?"),
		SAVE_PROPERTY_URL("/assetproperties/update?"),
		
		ALLIANCE_CREATE_URL("/alliances/create?"),
		ALLIANCE_UPDATE_URL("/alliances/update?"),
		ALLIANCE_LEAVE_URL("/alliances/leave?"),
		SEND_MESSAGE_URL("/messages/create?"),
		ALLIANCE_JOIN_URL("/alliances/join?"),
		ALLIANCE_REFRESH_URL("/alliances/refresh?"),
		ALLIANCE_REQUEST_URL("/alliances/request_logs?"),
		ALLIANCE_INFO_URL("/alliances/alliance_info?"),
		ALLIANCE_REMOVE_MEMBER_URL("/alliances/remove_member?"),
		ALLIANCE_LIST_ALLIANCES_URL ("/alliances/list_alliances?"),
		ALLIANCE_SEARCH_ALLIANCES_URL ("/alliances/search_alliances?"),
		ALLIANCE_UPDATE_REQUEST_URL ("/alliances/update_request?"),
		ALLIANCE_START_RAID_URL("/alliances/raid_start?"),
		ALLIANCE_END_RAID_URL("/alliances/raid_end?"),
		ALLIANCE_TOURNAMENT_REWARDS_URL("/alliances/rewards?"),
		
		USER_DIFF_URL("/diff"),
		SPEED_UP_UNITS("/assets/speedup_unit_bi"),
		
		ACRA_LOGGER_URL("/logger/log"),
		USER_GCM_REGISTER("/gcm/save_registration_id?"),
		GET_MESSAGES_URL("/messages/latest?"),

		REQUEST_UNIT_URL("/unitrequests/create?"),
		SHARE_UNIT_URL("/unitrequests/share?"),
		DEPLOY_UNITS_URL("/unitrequests/accept_request?"),

		FETCH_LEADERBOARD_URL("/leaderboards"),
		FETCH_TOURNAMENT_LEADERBOARD_URL("/leaderboards/tournament"),

		SHARED_UNIT_REQUEST("/unitrequests/get_shared_requests"),
		PENDING_UNIT_REQUESTS("/unitrequests/get_pending_requests"),
		
		//Generic
		UPGRADE_ASSET_URL("/assets/upgrade");


		/**
		 * Holds only the relative path; getURL prepends the current SERVER_BASE_URL on each call,
		 * so a runtime change of the base is picked up.
		 */
		private String url;
		private ServerUrl(String url){
			this.url=url;
		}

		public String getURL(){
			return SERVER_BASE_URL+url;
		}

		/**
		 * Params are read as key/value pairs: params[0]=params[1] follows a "?" and each later
		 * pair is joined with "&". With fewer than two params the plain URL is returned. An odd
		 * count above one leaves the last key without a value, and params[i + 1] throws
		 * ArrayIndexOutOfBoundsException. E.g. ("id", 5, "lvl", 2) appends "?id=5&lvl=2".
		 */
		public String getURL(Object... params){
			String completeUrl = getURL();
			if (params.length > 1){
				completeUrl+="?"+ params[0].toString() + "=" + params[1].toString();
				for (int i = 2; i < params.length; i+=2){
					completeUrl+="&"+ params[i].toString() + "=" + params[i + 1].toString();
				}
			}
			return completeUrl;
		}

		@Override
		public String toString() {
			// Lets a constant be concatenated or logged directly as its full URL.
			return getURL();
		}
	}


	static public boolean enableServerCalls = true;
	
	/**
	 * Call this after SERVER_BASE_URL or usedServer changes, because the events URL and asset URLs
	 * are otherwise fixed from the values at load. For LOCAL, both asset URLs are set to the
	 * base's static/ folder.
	 */
	public static void updateBackEndServerUrls() {
		ServerConfig.EVENTS_SERVER_URL = ServerConfig.SERVER_BASE_URL + "/clientevents?";
		if (ServerConfig.usedServer == IntegratedServer.LOCAL) // a local build takes its assets from the local server too
			ServerConfig.ASSET_SERVER_URL = ServerConfig.ASSET_BACKUP_SERVER_URL = ServerConfig.SERVER_BASE_URL + "static/";
	}
	
	
	/**************************************************************************
	 * *** debug
	 *************************************************************************/
	/**
	 * Set the address and the port of the redis server 
	 */
	static public String REDIS_SERVER = "vmhost01-dal05.backend.example";
	static public int REDIS_PORT = 6379;
	
}
