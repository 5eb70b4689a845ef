/*
 * Chooses which other game to promote in a cross-promotion popup and when to show it. Promotion
 * entries come either from a database table through the static ORMLite DAO or, in central mode,
 * from a versioned JSON document downloaded and cached in user preferences. Both paths fill the
 * shared static list allPromoGames, sorted by ascending priority number. One of the initialize
 * overloads must run first to set the DAO or preferences, game id and locale that later lookups
 * read. getXPromoGame writes this game's level for other games to read, applies a level gate and a
 * cooldown, then returns the first valid entry that is not installed or whose promo action is
 * unfinished; checkAndgetXPromoGame runs the same work on a background thread.
 */
package com.draviria.util;

import com.cedarsoftware.util.io.android.JsonWriter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.Log.Log;
import com.draviria.backend.Utility;
import com.bradetro.promotion.XpromoConfig;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All platforms API used for cross promo.
 */
@DatabaseTable(tableName = "cross_promo_games")
public class CrossPromoGame extends BaseDaoEnabled<CrossPromoGame, Integer>
{
	/**
	 * Promo actions to be taken to complete the Xpromo action
	 */
	public static enum PromoAction
	{
		/**
		 * ADVANCE_LEVELS_TO_ is the prefix matched in isPromoActionCompleted; the numbered
		 * constants are not read in this class, which parses the target level from the action text
		 * instead.
		 */
		ADVANCE_LEVELS_TO_,
		ADVANCE_LEVELS_TO_3,
		ADVANCE_LEVELS_TO_4,
		ADVANCE_LEVELS_TO_5

	}

	/**
	 * Set on an entry by getQualifiedGame from the result of AccessOtherGame.isPackageInstalled.
	 */
	public static enum XpromoGameState
	{
		UNINSTALLED, INSTALLED
	}

	/**
	 * File name handed to AccessOtherGame.initialize by every initialize overload.
	 */
	public final static String GAME_STATE_FILE = "game_state_file.json";
	public final static String LAST_XPROMO_CAMPAIGN_TIME = "last_xpromo_time";
	/**
	 * Shared cache of promo entries. Null or empty means initPromoGames reloads it on next use,
	 * which initialiseUserPrefs and disposeOnFinish rely on.
	 */
	public static List<CrossPromoGame> allPromoGames = null;
	/**
	 * Primary key of the ORMLite table and the value getCrossPromoGame matches; in central mode it
	 * comes from cross_promo_game_id.
	 */
	public @DatabaseField(columnName = "game_id", id = true)
	int id;
	public @DatabaseField(columnName = "game_name")
	String gameName;
	public @DatabaseField(columnName = "package_name")
	String packageName;
	public static final String PRIORITY_COLUMN = "priority_order";
	public @DatabaseField(columnName = PRIORITY_COLUMN)
	int priorityOrder;
	public @DatabaseField(columnName = "install_link")
	String installLink;
	public @DatabaseField(columnName = "popup_title")
	String popupTitle;
	public @DatabaseField(columnName = "announcer_image")
	String announcerImage;
	public @DatabaseField(columnName = "game_name_image")
	String gameNameImage;
	public @DatabaseField(columnName = "action_id")
	String action;
	public @DatabaseField(columnName = "encoded_rewards")
	String encodedRewards;
	/**
	 * Zero makes isValidGame reject the entry.
	 */
	public @DatabaseField(columnName = "xpromo_enabled")
	int xpromoEnabled = 0;
	public XpromoGameState gameState = XpromoGameState.UNINSTALLED;
	public String dealId;
	public String offerText;
	public String thanksTitle;
	public String thanksText;
	public String resourceImage;
	public String startDate;
	public String endDate;
	/**
	 * Global switch: zero makes getQualifiedGame return null before loading anything. It is
	 * overwritten from the xpromo_enabled key of the cached config.
	 */
	public static int XPROMO_GAME_ENABLED = 1;
	/**
	 * Highest priority number present after loading, taken from the last entry of the ascending
	 * list; getQualifiedGame scans priorities 1 up to this value inclusive.
	 */
	public static int minPriority = 1000;
    public  static int XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = 0; // use values fetched from server in main start
    /**
     * Cooldown between popups, in the same units as the currentEpochTime passed to getXPromoGame;
     * initialiseUserPrefs derives it as 86400 divided by placement_frequency.
     */
    public  static long XPROMO_CAMPAIGN_TIMER = 0; // use values fetched from server in main start
    private static int GAME_ID_MULTIPLIER = 100000;
    private static int START_GAME_ID = 2;
    
    /**
     * Read only when central mode is off; the two DAO overloads of initialize set it.
     */
    private static Dao<CrossPromoGame, Integer> crossPromoDao = null;
    /**
     * One worker thread, so background lookups run one at a time and never touch the static state
     * concurrently with each other.
     */
    private static final ExecutorService service = Executors.newFixedThreadPool(1);
    public static String IS_RESOURCES_GIVEN = "is_resources_given";
	
	/**
	 * Sets the database-path settings and the popup listener. isCentralXpromoEnabled is not
	 * touched here, so initPromoGames reads the DAO unless a preferences overload has run.
	 */
	public static void initialize(Dao<CrossPromoGame, Integer> _crossPromoDao,
			int xPromo_min_level,
	        int xPromo_timer, ICrossPromo _listener)
	{
	    crossPromoDao = _crossPromoDao;
	    XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = xPromo_min_level;
	    XPROMO_CAMPAIGN_TIMER = xPromo_timer;
		AccessOtherGame.initialize(GAME_STATE_FILE);
		listener  = _listener;
	}
	
	/**
	 * Same as the overload above, but listener keeps whatever value it already had.
	 */
	public static void initialize(Dao<CrossPromoGame, Integer> _crossPromoDao,
			int xPromo_min_level,
	        int xPromo_timer)
	{
	    crossPromoDao = _crossPromoDao;
	    XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = xPromo_min_level;
	    XPROMO_CAMPAIGN_TIMER = xPromo_timer;
		AccessOtherGame.initialize(GAME_STATE_FILE);
	}
	
	/**
	 * Wraps getXPromoGame for the executor; any exception is printed and the future yields null
	 * instead of failing.
	 */
	private static class RunXpromoCampaign implements Callable<CrossPromoGame>{

	    int userLevel;
        long currentEpochTime;
        UserPreference prefs;
        Object ctx;
        boolean writeState;

        public RunXpromoCampaign(int _userLevel, long _currentEpochTime,
                UserPreference _prefs, Object _ctx, boolean _writeState) {
            super();
            this.userLevel = _userLevel;
            this.currentEpochTime = _currentEpochTime;
            this.prefs = _prefs;
            this.ctx =_ctx;
            this.writeState = _writeState;
        }

        @Override
        public CrossPromoGame call() 
        {
            CrossPromoGame xPromoGame = null; 
            try
            {
                xPromoGame = getXPromoGame(userLevel, currentEpochTime,
                        prefs, ctx, writeState);
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
            return xPromoGame;
            
        }
	    
	}
	
	private static ICrossPromo listener = null;
	
    private static UserPreference gameUserPref = null;
    private static String gameId = "";
    private static String localeCode = "en";
    private static boolean isCentralXpromoEnabled = false;
	
	/**
	 * Central-mode setup: stores the preferences, game id and locale used to build the config
	 * keys, then contacts the server through initialiseUserPrefs on the calling thread.
	 */
	public static void initialize(UserPreference prefs, String _gameId, String _localeCode, ICrossPromo _listener, boolean isQa)
    {

        gameUserPref = prefs;    
       
        gameId = _gameId;
        localeCode = _localeCode;
        listener = _listener;
        
        AccessOtherGame.initialize(GAME_STATE_FILE);
        initialiseUserPrefs(isQa);
    }
	
	public static void initialize(UserPreference prefs, String _gameId, String _localeCode, boolean isQa)
    {

        gameUserPref = prefs;    
       
        gameId = _gameId;
        localeCode = _localeCode;
        
        AccessOtherGame.initialize(GAME_STATE_FILE);
        initialiseUserPrefs(isQa);
    }
	

    /**
     * Fetches the xpromo diff data from the server when the stored version is outdated
     * and applies the configured level and timer settings.
     */
    private static void initialiseUserPrefs(boolean isQa) {
        // Defaults of level 5 and one day apply until a cached config supplies its own values.
        isCentralXpromoEnabled = true;
        XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = 5;
        XPROMO_CAMPAIGN_TIMER = 60 * 60 * 24;
        
        String prefGameStr = gameUserPref.getString(XpromoConfig.getXpromoPrefsKey(), "{}");
        
        // Version stays "0" when nothing is cached or the cached JSON has no numeric version; that
        // value is then sent as the version parameter.
        String currentVersion = "0";
        try {
            JSONObject jsonObj =  new JSONObject(prefGameStr);
            currentVersion = jsonObj.getLong("version")+"";
        }
        catch (Exception ex) {
        }
        // When the request fails, getDiffData yields "{}", which has no version, so finalVersion
        // stays equal and the cache is kept.
        String xpromoDiffData = getDiffData(gameId, localeCode, currentVersion, isQa);
        String finalVersion = currentVersion;
        try {
            JSONObject obj = new JSONObject(xpromoDiffData);
            finalVersion = obj.getLong("version")+"";
        }
        catch (Exception e) {
        }
        
        // A different version replaces the whole cached document and empties allPromoGames, so
        // initPromoGames reparses it on next use.
        if(!currentVersion.equals(finalVersion))
        {
            gameUserPref.put(XpromoConfig.getXpromoPrefsKey(), xpromoDiffData);
            allPromoGames =  new ArrayList<CrossPromoGame>();
        }
        
        // Settings are read from the cache, not the response, so a cached config still applies
        // when the server returns nothing new.
        prefGameStr = gameUserPref.getString(XpromoConfig.getXpromoPrefsKey(), "{}");
        try
        {
            JSONObject obj =  new JSONObject(prefGameStr);
            XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = obj.getInt("min_level");
            int temp = obj.getInt("placement_frequency");
            // Integer division spreads the given number of popups over a day: a frequency of 4
            // gives 21600 and 7 gives 12342. A frequency of 0 throws ArithmeticException and lands
            // in the catch.
            XPROMO_CAMPAIGN_TIMER = 86400/temp;
            XPROMO_GAME_ENABLED = obj.getInt("xpromo_enabled");
        }
        catch (Exception ex) 
        {
            // Any missing key or bad value resets level and timer to the defaults, while
            // XPROMO_GAME_ENABLED keeps whatever it held before.
            XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = 5;
            XPROMO_CAMPAIGN_TIMER = 60 * 60 * 24;
        }
    }
    
    private static String getDiffData(String game_id, String locale_code, String version, boolean isQa) 
    {
        String diffData = "{}";
        // Builds a query such as game_id=G&locale_code=en&version=0 for the diff endpoint.
        String urlParam = "game_id="+game_id+"&locale_code="+locale_code+"&version="+version;
        try {
            diffData = Utility.readFromUrl(XpromoConfig.getXpromoDiffUrl(isQa)+"?"+urlParam, null, false);
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        return diffData;
    }
	
	/**
	 * Loads only when the cache is null or empty, so a loaded list is reused until
	 * initialiseUserPrefs or disposeOnFinish clears it.
	 */
	private static void initPromoGames()
	{
		if (allPromoGames == null || allPromoGames.size() == 0)
		{
		    if (!isCentralXpromoEnabled) 
	        {
	            try
	            {
	                // Ascending order means the last row has the largest priority number, which
	                // becomes minPriority.
	                QueryBuilder<CrossPromoGame, Integer> queryBuilder = crossPromoDao.queryBuilder();
	                queryBuilder.orderBy(PRIORITY_COLUMN, true);
	                allPromoGames = queryBuilder.query();
	            }
	            catch (SQLException sqle)
	            {
	                sqle.printStackTrace();
	                // On a query error the cache keeps its prior value, so the next call retries
	                // the query.
	                return;
	            }
	            if (allPromoGames == null || allPromoGames.size() == 0)
	            {
	                allPromoGames = new ArrayList<CrossPromoGame>();
	            }
	            else
	            {
	                minPriority = allPromoGames.get(allPromoGames.size() - 1).priorityOrder;
	            }
            }
		    else 
            {
		        List<CrossPromoGame> gameList = new ArrayList<CrossPromoGame>();
		        String promoGameStr = gameUserPref.getString(XpromoConfig.getXpromoPrefsKey());
                try {
                    JSONObject jsonObj =  new JSONObject(promoGameStr);
                    JSONArray arr = null;
                    // The key for this game id and locale wins over the generic array. With
                    // neither, the list is set empty, so every later call parses again.
                    if (jsonObj.has("inxp_game_details_"+gameId+"_"+localeCode)) {
                        arr = jsonObj.getJSONArray("inxp_game_details_"+gameId+"_"+localeCode); 
                    }
                    else if (jsonObj.has("inxp_game_details")) {
                        arr = jsonObj.getJSONArray("inxp_game_details"); 
                    }
                    if (arr == null) 
                    {
                        allPromoGames = gameList;
                        return;
                    }
                    // Every listed key is required. A JSONException on any entry ends the loop,
                    // keeping the entries parsed before it, which are still sorted and stored
                    // below.
                    for (int i=0; i<arr.length(); i++) 
                    {
                        JSONObject obj = arr.getJSONObject(i);
                        CrossPromoGame game = new CrossPromoGame();
                        game.id = obj.getInt("cross_promo_game_id");
                        game.gameName = obj.getString("game_name");
                        game.packageName = obj.getString("package_name");
                        game.priorityOrder  = obj.getInt("priority_order");
                        game.installLink = obj.getString("install_link");
                        game.popupTitle = obj.getString("popup_title");
                        game.announcerImage = obj.getString("announcer_image");
                        game.gameNameImage = obj.getString("game_image");
                        game.action = obj.getString("complete_action");
                        game.encodedRewards = obj.getString("encoded_rewards");
                        game.xpromoEnabled = obj.getInt("xpromo_enabled");
                        game.dealId = obj.getString("id");
                        game.offerText = obj.getString("offer_text_line1");
                        game.thanksTitle = obj.getString("offer_text_line2");
                        game.thanksText = obj.getString("offer_text_line3");                   
                        game.resourceImage = obj.getString("resource_image");
                        game.startDate = obj.getString("start_date");
                        game.endDate = obj.getString("end_date");
                        gameList.add(game);                        
                    }
                }
                catch (JSONException e) {
                    System.out.println("TRACE:XPROMO jsonParse");
                }
                // Subtraction orders by ascending priority number, so priority 1 is tried first.
                Collections.sort(gameList, new Comparator<CrossPromoGame>() {
                    @Override
                    public int compare(CrossPromoGame lhs, CrossPromoGame rhs) {
                        return (lhs.priorityOrder - rhs.priorityOrder);
                    }
                });
                allPromoGames = gameList;
                if (allPromoGames.size() != 0)
                {
                    minPriority = allPromoGames.get(allPromoGames.size() - 1).priorityOrder;
                }
            }
		}
	}


	public static CrossPromoGame getCrossPromoGame(int id)
    {
		initPromoGames();
		for (CrossPromoGame game: allPromoGames)
		{
			if (game.id == id){
				return game;
			}
		}
        return null;
	}
	
	/**
	 * Linear scan returning the entries with exactly this priority, in list order; expects
	 * allPromoGames to be loaded already.
	 */
	private static List<CrossPromoGame> getGamesOnPriority (int priority)
	{
		List<CrossPromoGame> games = new ArrayList<CrossPromoGame>();
		for (CrossPromoGame game: allPromoGames)
		{
			if (game.priorityOrder == priority)
			{
				games.add(game);	
			}			
		}
		return games;
	}
	
	
	/**
	 * Walks priorities 1 to minPriority, so entries with priority 0 or below are never offered. It
	 * returns the first valid entry that is uninstalled, or installed with its action not yet
	 * done, and sets that entry's gameState. Example: priority 1 installed with its level reached
	 * and priority 2 uninstalled yields the priority 2 entry marked UNINSTALLED.
	 */
	private static CrossPromoGame getQualifiedGame(Object ctx)
	{
	    if (XPROMO_GAME_ENABLED == 0) return null; 
		initPromoGames();
		for (int priority =1; priority<=minPriority; priority++)
		{
			List<CrossPromoGame> games = getGamesOnPriority(priority);
			if (games.size() == 0)
			{
				continue;
			}
			for (CrossPromoGame game: games)
			{
				if (!isValidGame(game))
				{
					continue;
				}
				// get game platform state , install state 
				if (!AccessOtherGame.isPackageInstalled(ctx, game.packageName))
				{
				    game.gameState = XpromoGameState.UNINSTALLED;
					return game;
				}
				else
				{
					game.gameState = XpromoGameState.INSTALLED;
					if (!isPromoActionCompleted(ctx, game))
					{
						return game;
					}
				}
			}
		}
		return null;
	}
	
	
    /**
     * Reads dates as yyyy-MM-dd days in the PST zone. A blank or null date imposes no limit, and
     * the end date gets one day added so the entry stays live through its whole last day. A parse
     * failure is printed and counts as not expired.
     */
    private static boolean isGameDateExpired (CrossPromoGame game)
    {
        
        if (isCentralXpromoEnabled) 
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("PST"));
                long currentTime = System.currentTimeMillis();
                
                if (game.startDate != null && !("".equalsIgnoreCase(game.startDate.trim())))
                {
                    Date gameStartDate = dateFormat.parse(game.startDate);
                    long startTime = gameStartDate.getTime();
                    if (currentTime < startTime) {
                        return true;
                    }
                }
                if (game.endDate != null && !("".equalsIgnoreCase(game.endDate.trim())))
                {
                    Date gameEndDate = dateFormat.parse(game.endDate);
                    long endTime = gameEndDate.getTime() + 24*60*60*1000l;
                    if (currentTime > endTime) {
                        return true;
                    }
                }
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
            return false;
        }
        return true;
    }
	
	
	/**
	 * An entry is valid when its dates allow it now, MultiplePlatformGamesHelper accepts its id,
	 * and its xpromo_enabled flag is non-zero.
	 */
	private static boolean isValidGame (CrossPromoGame game)
	{
		if(isGameDateExpired(game))
		    return false;
		
        if(!MultiplePlatformGamesHelper.isValidGameId(game.id) || game.xpromoEnabled == 0)
        {
            return false;
        }
				return true;
	}
	
	/**
	 * Only actions containing ADVANCE_LEVELS_TO_ are checked; any other action counts as done, so
	 * an installed game with such an action is never promoted.
	 */
	private static boolean isPromoActionCompleted(Object ctx,  CrossPromoGame game)
	{
		if (Utilities.toUpperCase(game.action).contains(PromoAction.ADVANCE_LEVELS_TO_.name()))
		{
			// The level is whatever follows the 18-character prefix, so ADVANCE_LEVELS_TO_4 gives
			// 4; text that is not a number throws NumberFormatException.
			int targetLevel = Integer.parseInt(game.action.substring (PromoAction.ADVANCE_LEVELS_TO_.name().length()));
			
			String jsonData = AccessOtherGame.getGameStateJsonData(ctx, game.packageName);
			// When the other game's state can't be read, the action is treated as completed and
			// the entry is skipped.
			if (jsonData!=null)
			{
				Log.d(CrossPromoGame.class.getSimpleName(), "SUCCESS : Reading game state for "+ game.packageName +" is "+jsonData);
				// A state without currentLevel yields null here, and Integer.parseInt then throws
				// NumberFormatException, which call() turns into a null result.
				int currentLevel = Integer.parseInt(readCurrentLevel(jsonData));
				if (currentLevel < targetLevel)
				{
					return false;
				}
			}
			else
			{
				Log.d(CrossPromoGame.class.getSimpleName(), "FAILED : Reading game state for "+ game.packageName +" is "+jsonData);
			}
			
		}
		return true;
	}

	/**
	 * Returns the currentLevel value as text, or null when the key is absent; malformed JSON
	 * becomes IllegalArgumentException.
	 */
	private static String readCurrentLevel(String jsonData)
	{
		try
		{
			return new JSONObject(jsonData).optString("currentLevel", null);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	
    /**
     * Drops the cache so the next lookup reloads it; clear() also empties the list for any caller
     * still holding it.
     */
    public static void disposeOnFinish()
    {
        if (allPromoGames != null)
        {
            allPromoGames.clear();
            allPromoGames = null;
        }
    }
	
    public static void setLastXPromoCampaignTime(UserPreference prefs, long currentTime)
    {
        prefs.put(LAST_XPROMO_CAMPAIGN_TIME, String.valueOf(currentTime));
    }


    /**
     * A missing value is stored as 0 and returned as 0, so the first cooldown check passes
     * whenever currentEpochTime exceeds the timer.
     */
    private static long getLastXPromoTime(UserPreference prefs)
    {
        long lastTime = 0;
        String time = prefs.getString(LAST_XPROMO_CAMPAIGN_TIME, "");
        if (time.equals(""))
        {
        	setLastXPromoCampaignTime(prefs, 0);
        }
        else
		{
			lastTime = Long.parseLong(time);
		}
        return lastTime;
    }

    public static CrossPromoGame getXPromoGame(int userLevel, long currentEpochTime,
            UserPreference prefs, Object ctx, boolean writeState)
    {
        // Writes this game's level as JSON for other games to read before any gate, so the state
        // is refreshed even when no popup is chosen.
        if (writeState)
		{
			UserGameState uGameState = new UserGameState(""+userLevel);
			String jsonData = JsonWriter.toJson(uGameState);
			if (AccessOtherGame.writeGameStateJsonData(ctx, jsonData))
			{
				Log.d(CrossPromoGame.class.getSimpleName() , "SUCCESS : Writing the game state : " +jsonData);
			}
			else
			{
				Log.d(CrossPromoGame.class.getSimpleName() , "FAILED : Writing the game state : " +jsonData);
			}
		}
        if (userLevel < XPROMO_POPUP_CAMPAIGN_MIN_LEVEL)
        {
            return null;
        }
        
        CrossPromoGame game = null;
        
        
        // The comparison is strict: with a last time of 1000 and a timer of 21600, a current time
        // of 22601 qualifies and 22600 does not. The time is stored only when a game is found, so
        // a miss keeps retrying on later calls.
        if (currentEpochTime - getLastXPromoTime(prefs) > XPROMO_CAMPAIGN_TIMER)
        {
            game = getQualifiedGame(ctx);
            if (game != null)
            {
                setLastXPromoCampaignTime(prefs, currentEpochTime);
            }
        }
        
        //setting game to be shown here
      if(game != null && listener != null){
            // The listener runs on whatever thread called this method, which is the executor
            // thread when the lookup started through checkAndgetXPromoGame.
            listener.checkAndShowXpromoPopUp(game);
        }
       
        return game;
    }
    
    /**
     * Returns null without submitting when ctx is null or submission throws; otherwise the future
     * yields the chosen game or null.
     */
    public static Future<CrossPromoGame> checkAndgetXPromoGame(int userLevel, long currentEpochTime,
            UserPreference prefs, Object ctx, boolean writeState)
    {
        Future<CrossPromoGame> future = null;
        if (ctx != null)
		{
			try
			{
			    Callable<CrossPromoGame> callable = 
			            new RunXpromoCampaign(userLevel, currentEpochTime,
			            prefs, ctx, writeState);
			    future = service.submit(callable);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
        return future;
    }

}
