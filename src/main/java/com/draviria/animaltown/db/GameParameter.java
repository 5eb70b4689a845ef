/*
 * Maps rows of the game_params table, keyed by game_param_id, and exposes them as tunable game
 * settings. GameParam names each known key and reads its row through AssetHelper, with optional
 * prefixed lookups and cached numeric parsing. init copies selected rows into static fields, and
 * any field whose row is missing keeps its default. The statics therefore reflect the table only
 * as of the last init call.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName="game_params")
public class GameParameter extends VerifiableDaoEnabled<GameParameter, String>{
	
	/**
	 * The sale end as epoch seconds; it stays 0 until init parses SALE_END_TIME.
	 */
	public static long saleEndTime = 0;
	public static long saleProgressiveTimer = 3600 * 24;
	public static long reloadTimerInSecs = 5 * 60;
	public static float goldToResourceScalingConstant = 1.5f;
	public static int sessionResumeThreshold=120;
	public static int chatServerHistorySize=10000;
	public static int chatWindowSize = 50;
	/*
	 * @version for difference of same param stored in various tables  i.e. ... world_param in world_params, general params in general_params etc.
	 */
    @DatabaseField
    public int version;
    
    /**
     * Primary key column, matched against the lower-cased GameParam keys, which may carry a
     * prefix.
     */
    @DatabaseField(id = true, columnName="game_param_id")
    public String id;
    
    /**
     * Stored as text and parsed by each reader; a missing row is reported as null, not as an empty
     * value.
     */
    @DatabaseField
    public String value;
   
    @DatabaseField
    public String unit;
    
	
	public static Map<Float, Float> goldtoResourceConversionMap = new HashMap<Float, Float>();
	
	public static String minForceUpdateVersion = "1.0.1";
	public static String minOptionalUpdateVersion = "1.0.1";
	
	public enum GameParam {
		SALE_END_TIME,
		SALE_PROGRESSIVE_TIMER,
		MARKET_ITEM_VISIBLITY_LEVEL,
		PREVIOUS_SALE_POPUP_TIME,
		PROMO_INITIAL_LEVEL,
		PROMO_INCREMENTAL_TIME,
		GLOBAL_LE_QUESTS_DELTA_END_TIME,
		ALLIANCE_MEMBER_KICK_DURATION,
		SPEED_UP_PER_HOUR_COST,
		SPEED_UP_PER_MIN_COST,
		SPEED_UP_MINIMUM_COST,
		TIME_REPAIR_PER_HEALTH,
		MIN_RESOURCE_TO_SHOW_COLLECT_POPUP,
		INITIAL_STEEL_MAX_LIMIT,
		INITIAL_FUEL_MAX_LIMIT,
		ENEMY_ATTACK_BLINK_TIMER_THRESHOLD,
		INITIAL_SUPPLY_MAX_LIMIT,
		INCLUDE_UNIT_HEALTH,
		BONUS_MULTIPLIER,
		REQUEST_UNITS_TIMEOUT,
		GENERIC_CLOSE_EVENT_POPUPS,
		GENERIC_SHOWN_EVENT_POPUPS,
		GAME_RELOAD_POPUP_TIMEOUT,
		RESUME_SESSION_THRESHOLD,
		MIN_HQ_LEVEL_TO_CREATE_ALLIANCE,
		WALL_SHOWDAMAGE_PROB,
		SPEED_UP_PER_DAY_COST,
		GOLD_TO_RESOURCE_PER_HUNDRED_COST,
		GOLD_TO_RESOURCE_PER_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_TEN_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_HUNDRED_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_MILLION_COST,
		GOLD_TO_RESOURCE_PER_UNIT_COST,
		MINIMUM_GOLD_COST_FOR_RESOURCE_CONVERSION,
		WIN_PERCENTAGE,
		DEBRIS_GENERATION_INTERVAL,
		DEBRIS_MAX_PERCENTAGE,
		DEBRIS_BATCH_SIZE,
		DEBRIS_MAX_COUNT,
		CHAT_SERVER_HISTORY_SIZE,
		CHAT_WINDOW_SIZE,
		GAME_UPDATE_FORCE_MIN_VERSION,
		GOLD_TO_RESOURCE_CONVERSION_MAP,
		GOLD_TO_RESOURCE_SCALING_CONSTANT,
		GAME_UPDATE_OPTIONAL_MIN_VERSION,
		;
		/**
		 * Per-constant caches. Enum constants live for the process, so the first parsed value is
		 * kept even if the row later changes.
		 */
		private Integer intValue;
		private Float floatValue;
		private String prefix = null;
		/**
		 * The last row fetched; each getValue call overwrites it.
		 */
		private GameParameter param = null;
		
		public String getKey(){
			return Utility.toLowerCase(name());
		}
		
		public String getValue(){
			param = AssetHelper.getGameParameter(getKey());
			return (param != null?param.value:null);
		}

		public String getValue(String prefix){
			// Tries prefix_key first, with the prefix lower-cased too, then falls back to the
			// plain key; returns null when neither row exists.
			param = AssetHelper.getGameParameter(Utility.toLowerCase(prefix)+"_"+getKey());
			//if value not found with prefix then get param without prefix.
			return (param == null?((param = AssetHelper.getGameParameter(getKey())) != null?param.value:null):param.value);
		}
		
		/**
		 * Parses once and caches the result. A missing row makes Integer.parseInt(null) throw
		 * NumberFormatException, and since nothing is cached, the next call retries.
		 */
		public int getIntValue(){
			if(intValue == null){
				intValue = Integer.parseInt(getValue());
			}
			return intValue;
		}
		
		/**
		 * Returns defaultValue only when the row is absent; a present but non-numeric value still
		 * throws, and an earlier cached value wins over the current row.
		 */
		public int getIntValue(int defaultValue){
			String value = getValue();
			return (value != null)?getIntValue():defaultValue;
		}
		
		/**
		 * Caches like getIntValue; a missing row makes Float.parseFloat(null) throw
		 * NullPointerException.
		 */
		public float getFloatValue(){
			if(floatValue == null){
				floatValue = Float.parseFloat(getValue());
			}
			return floatValue;
		}
	}
	/**
	 * Each lookup overwrites its static only when the row exists. All steps share one try block,
	 * so the first unparseable value stops every later step and leaves those fields unchanged.
	 */
	public static void init(){
		try{
				 GameParameter param = null ;
				 
				 param=AssetHelper.getGameParameter(GameParam.SALE_END_TIME.getKey());
				  if(param!=null)
				  {
						// Format of the date defined in the input String
					   SimpleDateFormat endTime = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
						Date date1 = endTime.parse(param.value.replaceAll("'", ""));
						// Dividing milliseconds by 1000 gives epoch seconds and drops any
						// fraction.
						saleEndTime =date1.getTime()/1000;
					}
				 
				 param=AssetHelper.getGameParameter(GameParam.SALE_PROGRESSIVE_TIMER.getKey());
					if(param!=null)
					{
						saleProgressiveTimer=Long.parseLong(param.value);
					}
				param=AssetHelper.getGameParameter(GameParam.MARKET_ITEM_VISIBLITY_LEVEL.getKey());
				if(param!=null)
				{
					Config.MARKET_ASSET_VISIBILITY_LEVEL=Integer.parseInt(param.value);
				}

				param=AssetHelper.getGameParameter(GameParam.GENERIC_CLOSE_EVENT_POPUPS.getKey());
				if(param!=null)
				{
					// Splits on commas without trimming, and Arrays.asList returns a fixed-size
					// list.
					genericPopupCloseEvents = Arrays.asList(param.value.split(","));
				}
				
				param=AssetHelper.getGameParameter(GameParam.GENERIC_SHOWN_EVENT_POPUPS.getKey());
				if(param!=null)
				{
					genericPopupActivatedEvents = Arrays.asList(param.value.split(","));
				}
				
				param=AssetHelper.getGameParameter(GameParam.GAME_RELOAD_POPUP_TIMEOUT.getKey());
				if(param!=null)
				{
					reloadTimerInSecs= Long.parseLong(param.value);
				}
				
				param=AssetHelper.getGameParameter(GameParam.RESUME_SESSION_THRESHOLD.getKey());
				if(param!=null){
					sessionResumeThreshold=Integer.parseInt(param.value);
				}
				
				param=AssetHelper.getGameParameter(GameParam.CHAT_SERVER_HISTORY_SIZE.getKey());
				if(param!=null){
					chatServerHistorySize=Integer.parseInt(param.value);
				}
				
				param=AssetHelper.getGameParameter(GameParam.CHAT_WINDOW_SIZE.getKey());
				if(param!=null){
					chatWindowSize=Integer.parseInt(param.value);
				}
				
				param=AssetHelper.getGameParameter(GameParam.GAME_UPDATE_FORCE_MIN_VERSION.getKey());
				if(param!=null){
					minForceUpdateVersion=param.value;
				}
				
				param=AssetHelper.getGameParameter(GameParam.GAME_UPDATE_OPTIONAL_MIN_VERSION.getKey());
				if(param!=null){
					minOptionalUpdateVersion=param.value;
				}
				param=AssetHelper.getGameParameter(GameParam.GOLD_TO_RESOURCE_SCALING_CONSTANT.getKey());
				if(param!=null){
					goldToResourceScalingConstant=Float.parseFloat(param.value);
				}
				
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Both stay null until init finds their rows.
	 */
	public static List<String>  genericPopupCloseEvents;
	public static List<String>   genericPopupActivatedEvents;
	
	public static void createGoldToResourceMap(String sark) {
	}
	@Override
	public String getMD5HashString() {
		
		// Concatenates id, value and unit with no separator; a null field adds the text "null".
		return id+value+unit;
	}
	
	/**
	 * No-argument constructor ORMLite uses to build the rows it reads.
	 */
	public GameParameter() {}
	/**
	 * Sets only id and value, so unit stays null and version stays 0.
	 */
	public GameParameter(String id, String value)
	{
		this.id = id;
		this.value = value;
	}
}
