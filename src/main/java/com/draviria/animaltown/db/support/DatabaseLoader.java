/*
 * Loads the player's game data into the static `User` state, and asks the server for fresh data. A
 * `UserDataWrapper` comes from one of three places: a bundled JSON file, a bundled faction layout,
 * or a server diff that `updateMarket` requests through a `DiffLoader`. `updateUserWrapperData`
 * then copies the wrapper's fields into `User`, refreshes the market version and runs a database
 * sanity probe. It needs `User.userDataWrapper` to be set already, and it locks on that object
 * while copying. The remaining helpers read internal and local text files and fill the
 * profane-word map.
 */
package com.draviria.animaltown.db.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.TransparencyTextureLoader;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseLoader {

    public static List<AssetCategory> cats = new ArrayList<AssetCategory>();
    private static String TAG = "AnimalTown:DatabaseLoader";

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
     * default charset. Both streams are closed on success. On an `IOException` the text read so
     * far is returned.
     */
    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    public static void loadDBFromLocalFile(UserPreference prefs) {
        String jsonText = null;

        try {
            FileHandle fileHandle = Gdx.files.internal(ServerConfig.LOCAL_JSON_FILE);
            InputStream is = fileHandle.read();
            jsonText = readTextFile(is);
            // The parsed object is discarded, so this line only checks the syntax. A
            // `JSONException` is printed and loading goes on with the same text.
            new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] data = jsonText.split("com.draviria.animaltown.db.UserDataWrapper");
        String jsonData = "{\"@type\":\"com.draviria.animaltown.db.UserDataWrapper" + data[1];

        UserDataWrapper dataWrapper = (UserDataWrapper) JsonReader.toJava(jsonData, Config.debug);
        User.userDataWrapper = dataWrapper;
        MarketVersion.updateMarketVersion(User.userDataWrapper.version);
        dataWrapper.update();
        dataWrapper.display();
    }

    /**
     * Returns 0 until a wrapper has been loaded; after that it returns the wrapper's own progress.
     */
    public static int getProgress() {
        return User.userDataWrapper == null ? 0 : User.userDataWrapper.getProgress();
    }

    /**
     * Builds the diff request from the user's preferences and device details. It returns without
     * any request when the user id is null or the literal text "null".
     */
    public static void updateMarket() {


        String userId = User.getUserId();
        if (userId == null || userId.equals("null")) {
            return;
        }
        UserPreference preferences = User.userPreferences;
        String creationTime = preferences.getString("kiwi_creation_time_007");
        String utmSource = preferences.getReferrerDetails("utm_source");
        String utmCampaign = preferences.getReferrerDetails("utm_campaign");
        String utmMedium = preferences.getReferrerDetails("utm_medium");
        String utmContent = preferences.getReferrerDetails("utm_content");
        String appVersion = preferences.getAppVersion();
        String deviceId = preferences.getDeviceId();
        int osId = preferences.getSdkVersion();
        String connDetails = preferences.getConnectionDetails();
        String manufacturer = preferences.getDeviceManufacturer();
        String deviceModel = preferences.getDeviceModel();
        String carrierName = preferences.getCarrierName();
        String payerFlag = preferences.getString("kiwi_payer_flag_007");
        String countryName = preferences.getUserLocation();
        String androidId = preferences.getAndroidId();

        KiwiGame.deviceApp.setUserDatainCrittercism(userId, deviceId);
        String potentialHacker = preferences.getString(com.draviria.util.Config.POTENTIAL_HACKER);
        if (Config.GCM_ENABLED) {
            KiwiGame.deviceApp.registerToGCM();
        }
        KiwiGame.deviceApp.getCustomLogger().initCustomData(userId, "" + User.getLevel(DbResource.Resource.XP), payerFlag);
        int currentMarketVersion = MarketVersion.getMarketVersion();
        // Referrer and device values are URL encoded so that '&', '=' or spaces do not change the
        // query.
        String params = "user_id=" + User.getUserId()
                + "&version=" + currentMarketVersion
                + "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay()
                + "&creation_time=" + creationTime
                + "&utm_source=" + Utilities.encodeForURL(utmSource)
                + "&utm_campaign=" + Utilities.encodeForURL(utmCampaign)
                + "&utm_medium=" + Utilities.encodeForURL(utmMedium)
                + "&utm_content=" + Utilities.encodeForURL(utmContent)
                + "&app_version=" + appVersion
                + "&device_id=" + deviceId
                + "&os_id=" + osId
                + "&conn_details=" + connDetails
                + "&manufacturer=" + manufacturer
                + "&device_model=" + Utilities.encodeForURL(deviceModel)
                + "&carrier_name=" + Utilities.encodeForURL(carrierName)
                + "&payer_flag=" + payerFlag
                + "&level_xp=" + User.getLevel(DbResource.Resource.XP)
                + "&country=" + Utilities.encodeForURL(countryName)
                + "&android_id=" + androidId
                + "&potential_hacker=" + potentialHacker
                + "&fresh_launch=" + KiwiGame.isFreshLaunch();

        // Only `SwitchMode.USER` attaches `params`. The enemy modes build their own short queries,
        // so the values gathered above go unused for them.
        String serverUrl = getServerUrlBySwitchMode(Config.currentSwitchMode, params);

        // The previous enemy id and shard are sent once and then cleared, so the next call does
        // not repeat them.
        if (User.isSettingPreviousEnemyOfflineRequired()) {
            serverUrl += ("&prev_enemy_id=" + User.getPrevEnemyUserId() + "&prev_enemy_shard=" + User.getPrevEnemyUserShard());
            User.setPrevEnemyUserId(null);
            User.setPrevEnemyUserShard(null);
        }

        EventLogger.SERVER_CALL.debug(serverUrl);

        // Faction enemies are read from bundled layouts with no network call. Otherwise a new
        // `DiffLoader` becomes current under `diffLock`. `DiffLoader.onGameServerResponse` drops
        // responses from any loader that is no longer current, so an older in-flight request
        // cannot overwrite the newer one.
        if (User.isEnemyFactionUser()) {
            getDiffForFaction();
        } else {
            synchronized (DiffLoader.diffLock) {
                User.setCurrentDiffLoader(new DiffLoader(serverUrl));
                User.getCurrentDiffLoader().getDiffFromServer();
            }
        }


    }

    /**
     * Needs a non-null `User.userDataWrapper`, because synchronizing on null throws
     * `NullPointerException`. The player's own data is applied only when no enemy is being viewed.
     * Enemy data is applied whenever the wrapper carries `userEnemy`.
     */
    public static void updateUserWrapperData() {
        synchronized (User.userDataWrapper) {
            KiwiGame.deviceApp.getConnectionSource();
            if (!User.isEnemyUser()) {
                User.initializeServerEpochTime();
                // `User` fields are copied from the wrapper before `wrapper.update()` runs. The
                // market version is refreshed before the sanity probe.
                saveUserDataWrapperData();
                User.userDataWrapper.update();
                MarketVersion.updateMarketVersion(User.userDataWrapper.version);
                performDbSanity();
                User.initDynamicGameConfig();
                User.setUserShard(User.userDataWrapper.userShard);
                User.setInstallSourceInfo(User.userDataWrapper.userDetail);
            }
            //Enemy user data
            if (User.userDataWrapper.userEnemy != null) {
                User.setUserEnemy(User.userDataWrapper.userEnemy);
                // For a non-faction enemy, the enemy id is saved as the previous enemy, which
                // `updateMarket` can later send as `prev_enemy_id`. For a faction enemy, the
                // lootable resources are set from the current mission instead.
                if (!User.isEnemyFactionUser()) {
                    User.setEnemyUser(User.getUserEnemy().getUserId());
                    User.setPrevEnemyUserId(User.getEnemyUserId());
                } else {
                    updateLootableResourcesForMissions();
                }
            }
            KiwiGame.deviceApp.releaseConnectionSource();
        }
    }

    /**
     * Uses an XP level-1 lookup as a probe. An `IllegalStateException` is rethrown wrapped in a
     * `RuntimeException`. Any other exception goes to `deviceApp.onDbCorruption` and is not
     * rethrown.
     */
    public static void performDbSanity() {
        try {
            AssetHelper.getLevelObjectSanity(1, DbResource.Resource.XP);
        } catch (Exception sqle) {
            sqle.printStackTrace();
            if (sqle instanceof java.lang.IllegalStateException) {
                sqle.printStackTrace();
                throw new RuntimeException(sqle);
            }
            KiwiGame.deviceApp.onDbCorruption(sqle);
        }
    }

    /**
     * Only prints a message; no schema work happens here.
     */
    public static void createTables() {
        System.out.println("Will create the schema");
    }

    public static void updateTables() {
        System.out.println("Will update the schema");

    }

    /**
     * `userStatus` is an index into `Config.UserStatus.values()`: 2 selects the third constant,
     * and an out-of-range index throws `ArrayIndexOutOfBoundsException`. `userRank` and `baseName`
     * are overwritten only when non-null. Alliance, raid logs, tournament and reward details are
     * overwritten even with null.
     */
    public static void saveUserDataWrapperData() {
        User.userStatus = Config.UserStatus.values()[User.userDataWrapper.userStatus];
        User.userShard = User.userDataWrapper.userShard;
        User.userStatusUpdateTime = User.userDataWrapper.userStatusUpdateTime;
        if (User.userDataWrapper.userRank != null) {
            User.userRank = User.userDataWrapper.userRank;
        }
        User.isBlocked = User.userDataWrapper.isBlocked;
        if (User.userDataWrapper.baseName != null) {
            User.setBaseName(User.userDataWrapper.baseName);
        }
        // Unit requests and alliance members are set only when an alliance exists. Without one,
        // the earlier unit requests stay as they were.
        User.setUserAlliance(User.userDataWrapper.userAlliance);
        if (User.getUserAlliance() != null) {
            User.getUserAlliance().setAllianceMessagesAndRequests();
            User.setUnitRequests(User.userDataWrapper.unitRequests);
            User.getUserAlliance().setAllianceTypeFromType();
            User.getUserAlliance().populateAllianceMembers();
            UserNeighbour.updateRanksAsSameMedalSameRank(User.getUserAlliance().getAllianceMembersList());
        }
        User.allianceRaidLogs = User.userDataWrapper.allianceRaidLogs;
        User.setTournament(User.userDataWrapper.tournament);

        // Each list is cleared and refilled only when the wrapper carries that array. A null array
        // leaves the earlier entries in place.
        if (User.userDataWrapper.userAllianceRequestLogs != null) {
            User.userAllianceRequestLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAllianceRequestLogs.length; i++) {
                User.userAllianceRequestLogs.add(User.userDataWrapper.userAllianceRequestLogs[i]);
                // `get(i)` reaches the entry just added, because the list was cleared first and
                // grows in step with `i`.
                User.userAllianceRequestLogs.get(i).setRequestStatusfromStatus();
            }
        }

        // Attack logs
        if (User.userDataWrapper.userAttackLogs != null) {
            User.userAttackLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAttackLogs.length; i++) {
                // Each log's enemy unit map is filled before the log is added to `User`.
                User.userDataWrapper.userAttackLogs[i].populateEnemyUnitsMap();
                User.userAttackLogs.add(User.userDataWrapper.userAttackLogs[i]);

            }
        }
        if (User.userDataWrapper.attackLogEnemyUsers != null) {
            User.attackLogEnemyUsers.clear();
            for (UserNeighbour ln : User.userDataWrapper.attackLogEnemyUsers) {
                User.attackLogEnemyUsers.add(ln);
            }
        }
        //Attacked logs
        if (User.userDataWrapper.userAttackedLogs != null) {
            User.userAttackedLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAttackedLogs.length; i++) {
                User.userDataWrapper.userAttackedLogs[i].populateEnemyUnitsMap();
                User.userAttackedLogs.add(User.userDataWrapper.userAttackedLogs[i]);
            }
        }
        if (User.userDataWrapper.attackedLogEnemyUsers != null) {
            User.attackedLogEnemyUsers.clear();
            for (UserNeighbour ln : User.userDataWrapper.attackedLogEnemyUsers) {
                User.attackedLogEnemyUsers.add(ln);
            }
        }
        if (User.userDataWrapper.userTournamentRewards != null) {
            User.userTournamentRewardsList.clear();
            for (int i = 0; i < User.userDataWrapper.userTournamentRewards.length; i++) {
                // Each reward's type is derived from its stored index before the reward is added.
                User.userDataWrapper.userTournamentRewards[i].setRewardTypeFromRewardTypeIndex();
                User.userTournamentRewardsList.add(User.userDataWrapper.userTournamentRewards[i]);
            }

        }
        User.tournamentRewardDetails = User.userDataWrapper.tournamentRewardDetails;
    }

    /**
     * Starts from `USER_DIFF_URL` and appends a path and query by mode. For example, `ENEMY_VISIT`
     * with user "u1" and enemy "e9" appends `/visit?user_id=u1&enemy_id=e9`. Any other mode
     * returns the base URL unchanged.
     */
    public static String getServerUrlBySwitchMode(Config.SwitchMode switchMode, String params) {
        String serverUrl = ServerConfig.ServerUrl.USER_DIFF_URL.toString();
        switch (switchMode) {
            case USER:
                serverUrl += "?" + params;
                break;
            case ENEMY_KNOWN:
                serverUrl += "/enemy?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId();
                break;
            case ENEMY_MATCHMAKING:
                serverUrl += "/enemy?user_id=" + User.getUserId();
                break;
            case ENEMY_RAID:
                serverUrl += "/raid?user_id=" + User.getUserId();
                break;
            case ENEMY_VISIT:
                serverUrl += "/visit?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId();
                break;
            default:
                break;
        }

        return serverUrl;
    }

    /**
     * Reads a JSON object from local storage. If the file is missing, it is first created holding
     * the key mapped to an empty array; key "logs" gives `{"logs":[]}`. Returns null if parsing
     * fails.
     */
    public static JSONObject loadJsonFromLocalFile(String filename, String key) {
        JSONObject jsonobject = null;
        try {
            FileHandle fileHandle = Gdx.files.local(filename);
            if (!fileHandle.exists()) {
                JSONArray jsonArrayNew = new JSONArray();
                JSONObject jsonnew = new JSONObject();
                jsonnew.put(key, jsonArrayNew);
                fileHandle.writeString(jsonnew.toString(), false);
            }

            InputStream is = fileHandle.read();
            String jsonText = readTextFile(is);
            jsonobject = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Looks for `factions/layouts/<enemyId>`. When that file is missing, it drops the text from
     * the last underscore on, so "camp_3" becomes "camp". An id with no underscore makes
     * `substring(0, -1)` throw `StringIndexOutOfBoundsException`.
     */
    public static void getDiffForFaction() {
        FileHandle diffHandle = Gdx.files.internal("factions/layouts/" + User.getEnemyUserId());
        if (!diffHandle.exists()) {
            String fileName = User.getEnemyUserId().substring(0, User.getEnemyUserId().lastIndexOf("_"));
            diffHandle = Gdx.files.internal("factions/layouts/" + fileName);
        }
        // Uses the same class-name split as `loadDBFromLocalFile`.
        String[] diff = diffHandle.readString().split("com.draviria.animaltown.db.UserDataWrapper");
        String jsonData = "{\"@type\":\"com.draviria.animaltown.db.UserDataWrapper" + diff[1];
        // Each "@@" becomes an escaped quote (backslash and quote) inside the JSON text before
        // parsing.
        jsonData = jsonData.replaceAll("@@", "\\\\\"");
        User.userDataWrapper = (UserDataWrapper) JsonReader.toJava(jsonData, Config.debug);
        // A parsed wrapper is applied and marks the data as loaded. A null result blocks the game
        // on `SERVER_IMPROPER_RESPONSE`.
        if (User.userDataWrapper != null) {
            updateUserWrapperData();
            EventLogger.LIFECYCLE.debug("Db init time : ", System.currentTimeMillis() - KiwiGame.createStartTime);
            KiwiGame.dataLoaded = true;
        } else {
            KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
        }
    }

    /**
     * Returns an empty string when reading throws any exception.
     */
    public static String loadInternalFile(String filename) {
        String fileText = "";
        try {
            FileHandle fileHandle = Gdx.files.internal(filename);
            InputStream is = fileHandle.read();
            fileText = readTextFile(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileText;
    }

    /**
     * Fills the map only while it is empty, so repeated calls load the list once. The file holds
     * one word per line. Trimming also removes a trailing '\r', blank lines are skipped, and each
     * word maps to itself.
     */
    public static void populateProfaneWordsList() {
        if (User.profaneWordsMap.isEmpty()) {
            String words = loadInternalFile("data/profaneWords");
            String[] allWords = words.split("\n");
            for (String word : allWords) {
                word = word.trim();
                if (word.length() == 0) {
                    continue;
                }
                User.profaneWordsMap.put(word, word);
            }
        }
    }

    /**
     * Sets the quantities of the faction enemy's steel and fuel resources to the current mission's
     * lootable amounts. Ids are matched against the enum name passed through
     * `Utility.toLowerCase`. Nothing changes when there is no mission or the enemy has no
     * resources.
     */
    public static void updateLootableResourcesForMissions() {
        UserResource[] factionResources = User.getUserEnemy().getResources();
        if (User.getCurrentMission() != null && factionResources != null) {
            for (UserResource resource : factionResources) {
                if (resource.resource.id.equals(Utility.toLowerCase(DbResource.Resource.STEEL.toString()))) {
                    resource.quantity = User.getCurrentMission().getLootableSteel();
                }
                if (resource.resource.id.equals(Utility.toLowerCase(DbResource.Resource.FUEL.toString()))) {
                    resource.quantity = User.getCurrentMission().getLootableFuel();
                }
            }
            User.getUserEnemy().setResources(factionResources);
        }
    }

    /**
     * Standalone entry point that runs `TransparencyTextureLoader.convertCimImagesToPng` over an
     * absolute assets folder.
     */
    public static void main(String args[]) {
        String targetFolder = "/home/developer/Codebase/mw/android/assets";
        TransparencyTextureLoader.convertCimImagesToPng(Gdx.files.absolute(targetFolder),0,true,false);
    }
}
