/*
 * Builds analytics and diagnostic events as ordered lists of name/value pairs and hands them off
 * to be sent to an events server. Most methods fill a fresh list with identity fields (user id,
 * level, payer flag) from Config or a UserPreference, add event-specific fields and any caller
 * extras, wrap the list in EventData and pass its payload to the shared LogSender. A few send
 * through Utilities.logEventInThread or a prebuilt URL instead. init() must run first so the
 * sender exists, and many methods return silently until Config.INIT_COMPLETE is set. Static state
 * shared by all callers covers the handled and unhandled exception counts, which the metrics event
 * reports, and a flag that lets app_start go out once until reset().
 */
package com.draviria.events;

import android.content.Context;

import com.draviria.Log.Log;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.util.Config;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.ServerResponseData;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so all callers in the process share one sender, one pair of exception
 * counters and one app_start flag, and no instance has to be created or passed around.
 */
public class EventManager{

	/**
	 * Raised through incrementHandledException by logHandledException and logXpromoException once
	 * they pass their init check. logMetricsEvent reports it as handled_exceptions_count. Nothing
	 * in this class resets it, so it accumulates from class load.
	 */
	private static int handledExceptionsCount = 0;
	/**
	 * Raised through incrementUnhandledException by logUnhandledException after its init check.
	 * Reported as unhandled_exceptions_count in the metrics event and never reset here.
	 */
	private static int unhandledExceptionsCount = 0;
	/**
	 * Becomes true only after an app_start payload has been handed to logSender without an
	 * exception. While it is true, logAppStartEvent returns before building anything, and reset()
	 * is the only way to clear it.
	 */
	private static boolean loggedStartEvent = false;
	/**
	 * Overwritten with the last value passed to logAppStartEvent, logAppLoadCompleteEvent or
	 * setAppLoadTime. The payloads take their load times from method arguments, not from this
	 * field.
	 */
	private static int appLoadTime = 0;
	/**
	 * Shared sender for every EventData payload and for the install URL. It stays null until
	 * init() runs, so calls that use it before then throw a NullPointerException. Most methods
	 * catch and print that exception; logAppInstallEvent does not.
	 */
	private static LogSender logSender = null;
	
	/**
	 * Must run before any method that goes through logSender. A second call replaces the sender
	 * with a new LogSender instance rather than keeping the old one.
	 */
	public static void init(){
		EventManager.logSender = new LogSender();
	}
	
	/**
	 * Clears only the app_start guard, so the next logAppStartEvent that passes its init check
	 * sends again. The counters and appLoadTime keep their values.
	 */
	public static void reset(){
		EventManager.loggedStartEvent = false;
	}
	
	/**
	 * Chooses the handled or unhandled path from the flag, giving each the exception's class name
	 * and the trace from Utilities.stackToString. e is dereferenced before any try block, so a
	 * null e throws out of this method rather than being logged.
	 */
	public static void logExceptionEvent(Throwable e, boolean unhandled, int level){
		if(unhandled)
			logUnhandledException(e.getClass().getName(), Utilities.stackToString(e), level);
		else
			logHandledException(e.getClass().getName(), Utilities.stackToString(e), level);
	}
	
	/**
	 * Returns without counting when Config.INIT_COMPLETE is false. Otherwise the counter is raised
	 * before the payload is built, so a later failure while building or sending still leaves the
	 * count raised. The payload goes through logSender wrapped as EventData(2, ...). Any
	 * exception, including the NullPointerException from a missing init(), is printed to stderr
	 * and swallowed.
	 */
	private static void logHandledException(String exceptionName, String stackTrace, int level){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			incrementHandledException();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
			nameValuePairs.add(new BasicNameValuePair("stacktrace", stackTrace));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			// The unhandled field is the only value that separates this payload from
			// logUnhandledException's, which sends the same keys with "1".
			nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to "+e.getMessage());
		}
	}
	
	/**
	 * Sends the same keys as logHandledException but with unhandled set to "1". It hands the list
	 * to Utilities.logEventInThread instead of logSender, so this path does not go through the
	 * sender created by init(). Unlike the handled path, it prints a line when skipped because
	 * init is incomplete.
	 */
	private static void logUnhandledException(String exceptionName, String stackTrace, int level){
		try{
			if(!Config.INIT_COMPLETE){
				System.out.println("Init not complete, not logging unhandled exception event");
				return;
			}
			incrementUnhandledException();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
			nameValuePairs.add(new BasicNameValuePair("stacktrace", stackTrace));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			nameValuePairs.add(new BasicNameValuePair("unhandled", "1"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));

			// The event is handed off first, so the basic crash report is already queued before
			// the file-based detail report is attempted.
			Utilities.logEventInThread(nameValuePairs,Config.EVENTS_SERVER_URL);
			// When file logging is on, logDetailedCrashLog follows and calls logHandledException
			// itself. One unhandled exception then raises both counters and produces two
			// app_exceptions events, the second with exception_name "debuglog".
			if(Log.isFileLoggingEnabled()){
				logDetailedCrashLog(exceptionName,stackTrace, level);
			}
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Exception event due to "+e.getMessage());
		}
	}

	/**
	 * Overload that forwards every argument unchanged and passes null extras, so only the fixed
	 * metric fields are sent.
	 */
	public static void logMetricsEvent(int fps, ServerResponseData sData, int memUsage, int _appLoadTime, int miniLoadTime, int otherLoadTime, int pendingSyncActions){
		logMetricsEvent(fps, sData, memUsage, _appLoadTime, miniLoadTime, otherLoadTime, pendingSyncActions, null);
	}
	
	/**
	 * Collects performance figures into a new_app_metrics event. sData must be non-null and
	 * Utilities.getUserPreferences() must return an object; otherwise the NullPointerException is
	 * caught here and the event is dropped. The counters are read at call time, so they report
	 * totals since the class loaded, not since the previous metrics event.
	 */
	public static void logMetricsEvent(int fps, ServerResponseData sData, int memUsage, int _appLoadTime,int miniLoadTime, int otherLoadTime, int pendingSyncActions, Map<String, String> extraParams){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "new_app_metrics"));
			nameValuePairs.add(new BasicNameValuePair("fps", ""+fps));
			// Read without taking the class lock that the increment methods use.
			nameValuePairs.add(new BasicNameValuePair("handled_exceptions_count", ""+handledExceptionsCount));
			nameValuePairs.add(new BasicNameValuePair("unhandled_exceptions_count", ""+unhandledExceptionsCount));
			// events_pending is always the constant "0", not a computed queue size.
			nameValuePairs.add(new BasicNameValuePair("events_pending", "0"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			// Request count and batch time come from the caller's ServerResponseData at the moment
			// of the call.
			nameValuePairs.add(new BasicNameValuePair("num_requests", ""+sData.getNumRequests()));
			nameValuePairs.add(new BasicNameValuePair("batchrequests_time_taken", ""+sData.getTimeTaken()));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			// main_load_time comes from the _appLoadTime argument; the static appLoadTime field is
			// neither read nor written here.
			nameValuePairs.add(new BasicNameValuePair("main_load_time", ""+_appLoadTime));
			nameValuePairs.add(new BasicNameValuePair("mini_load_time", ""+miniLoadTime));
			nameValuePairs.add(new BasicNameValuePair("other_load_time", ""+otherLoadTime));
			nameValuePairs.add(new BasicNameValuePair("mem_usage", ""+memUsage));
			// Connection details are looked up fresh from stored preferences on every call rather
			// than passed in.
			nameValuePairs.add(new BasicNameValuePair("connection_type",Utilities.getUserPreferences().getConnectionDetails()));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("pending_sync_actions", "" + pendingSyncActions));
			// Level is read from stored preferences as a string defaulting to "1" instead of being
			// passed by the caller, unlike most events in this class.
			nameValuePairs.add(new BasicNameValuePair("level", ""+Utilities.getUserPreferences().getString("level", "1")));			
			
			
			// Extras are appended after the fixed pairs in the map's own iteration order. The
			// payload is a list, so an extra key that repeats a fixed key such as level adds a
			// second pair instead of replacing the first.
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log metrics event due to "+e.getMessage());
		}
	}
	
	/**
	 * Overload that passes null extras to the five-argument logAppStartEvent, so the once-only
	 * guard and setGameStartTime still apply.
	 */
	public static void logAppStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime){
		logAppStartEvent(prefs, _appLoadTime, level, startTime, null);
	}
	
	/**
	 * Overload that passes null extras to the full logLocationStartEvent.
	 */
	public static void logLocationStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime, String location, String prevLocation){
		logLocationStartEvent(prefs, _appLoadTime, level, startTime,  location,  prevLocation, null);
	}

	/**
	 * Sends session_length_primitive after the init check. prefs must be non-null because game_id
	 * is read from it with an empty-string default. level and sessionLength come from the
	 * arguments, and mode is passed through as given.
	 */
	public static void logSessionPrimitiveLengthEvent(UserPreference prefs, int sessionLength, int level, String mode, Map<String, String> extraParams){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "session_length_primitive"));
			nameValuePairs.add(new BasicNameValuePair("game_id",prefs.getString("game_id", "")));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("session_length", ""+sessionLength));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session primitive length event due to "+e.getMessage());
		}
	}
	
	/**
	 * Utilities.setGameStartTime runs before both guards, so the start time is stored even when
	 * the event is skipped because init is incomplete or app_start was already sent.
	 */
	public static void logAppStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime, Map<String, String> extraParams){
		try{
			Utilities.setGameStartTime(prefs, startTime);
			if(!Config.INIT_COMPLETE)
				return;
			
			// Checked after the init check, so calls made before init neither send nor set the
			// flag. The first call after init completes is the one that sends.
			if(loggedStartEvent)
				return;
			// Records the load time only when app_start is actually about to be built.
			appLoadTime = _appLoadTime;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "app_start"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
			// Set only after process returns. If building or sending throws, the flag stays false
			// and the next call tries again.
			loggedStartEvent = true;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log app-start event due to "+e.getMessage());
		}
	}
	
	/**
	 * Unlike logAppStartEvent there is no once-only guard, so every call that passes the init
	 * check sends app_load_complete. The load time is both stored in the static field and sent as
	 * main_load_time.
	 */
	public static void logAppLoadCompleteEvent(UserPreference prefs, int _appLoadTime, int level, int startTime, Map<String, String> extraParams){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			
			appLoadTime = _appLoadTime;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "app_load_complete"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("main_load_time", ""+_appLoadTime));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log appinitcomplete event due to "+e.getMessage());
		}
	}
	
	/**
	 * Has no INIT_COMPLETE check and takes identity from the given preference rather than Config:
	 * user_id and game_id default to empty strings, level to "1" and payer_flag to "0". It still
	 * sends through logSender, so init() must have run, and preference must be non-null.
	 */
	public static void logSessionStartEvent(UserPreference preference, Map<String, String> extraParams){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("user_id", "")));
			nameValuePairs.add(new BasicNameValuePair("game_id", preference.getString("game_id","")));
			nameValuePairs.add(new BasicNameValuePair("event", "session_start"));
			nameValuePairs.add(new BasicNameValuePair("level", preference.getString("level","1")));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag","0")));
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session-start event due to "+e.getMessage());
		}
	}
	
	
	/**
	 * Sends location_start after the init check, with identity from Config and level from the
	 * argument.
	 */
	public static void logLocationStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime, String location, String prevLocation, Map<String, String> extraParams){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "location_start"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			// Built with ""+value, so a null location or prevLocation goes out as the four-letter
			// text "null" instead of failing.
			nameValuePairs.add(new BasicNameValuePair("location", ""+location));
			nameValuePairs.add(new BasicNameValuePair("prevlocation", ""+prevLocation));
			
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log location-start event due to "+e.getMessage());
		}
	}
	
	/**
	 * Builds a query-string URL instead of an EventData payload. Every field is joined with & and
	 * none with ?, so eventServerUrl needs its own query part for these to be read as parameters.
	 * Only the five utm values pass through Utilities.encodeForURL; the app and device values are
	 * appended as returned. There is no try block, so a failure here, including a null sender
	 * before init(), propagates to the caller.
	 */
	public static void logAppInstallEvent(Context context,String eventServerUrl,String utmSource, String utmCampaign, String utmMedium, String utmContent, String utmOther){

		String appInstallUrl = eventServerUrl + "&event=app_install"
		+ "&utm_source=" + Utilities.encodeForURL(utmSource)
		+ "&utm_campaign=" + Utilities.encodeForURL(utmCampaign)
		+ "&utm_medium=" + Utilities.encodeForURL(utmMedium)
		+ "&utm_content=" + Utilities.encodeForURL(utmContent)
		+ "&utm_other=" + Utilities.encodeForURL(utmOther)
		+ "&app_version=" + Utilities.getAppVersion(context)
		+ "&device_id=" + Utilities.getDeviceId(context)
		+ "&os_id=" + Utilities.getSdkVersion()
		+ "&manufacturer=" +Utilities.getDeviceManufacturerDetails()
		+ "&device_model=" + Utilities.getDeviceModel()
		+ "&android_id="+ Utilities.getAndroidID(context);
		
		// Logs the complete URL, including device and Android identifiers, at debug level before
		// sending.
		Log.d("EVENT_MANAGER", "GOT THE INSTALL INTENT \n\n will fire the url \n\n "+ appInstallUrl);
		// processURL takes the finished URL rather than a server URL plus payload, the only use of
		// it in this class.
		logSender.processURL(appInstallUrl);
	}
	
	/**
	 * The event name and action id come from the caller and the identity fields from Config. There
	 * is no INIT_COMPLETE check, so it sends whenever logSender exists.
	 */
	public static void logTapjoyEventNotification(String event, String actionId,int level, Map<String, String> extraParams){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event));
			nameValuePairs.add(new BasicNameValuePair("action_id", actionId));
			EventData eData = new EventData(1, nameValuePairs);
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log tapjoy action event due to "+e.getMessage());
		}
	}

	/**
	 * Overload that passes null extras.
	 */
	public static void logTapjoyEventNotification(String event, String actionId,int level){
		logTapjoyEventNotification(event, actionId, level, null);
	}
	
	/**
	 * The caller names the event. A null actionTaken is replaced by an empty string; source is
	 * passed through as given. There is no init check.
	 */
	public static void logGenericPopupEvent(String event, int level, String source, String actionTaken, Map<String, String> extraParams){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("action_taken", (actionTaken == null) ? "" : actionTaken));
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			// The failure message embeds the caller's event name so a printed failure shows which
			// popup event was lost.
			System.out.println("EVENT-MANAGER : Failed to log"+event+"event due to "+e.getMessage());
		}
	}
	
	/**
	 * Overload that passes null extras.
	 */
	public static void logJamPopupEvent(int level, String source, String actionTaken, String assetId, String questId, String activityId){
		logJamPopupEvent(level, source, actionTaken, assetId, questId, activityId, null);
	}
	
	/**
	 * Sends jam_popup with asset, quest and activity ids as given. Unlike logGenericPopupEvent, a
	 * null actionTaken is passed through unchanged.
	 */
	public static void logJamPopupEvent(int level, String source, String actionTaken, String assetId, String questId, String activityId, Map<String, String> extraParams){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "jam_popup"));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("action_taken", actionTaken));
			nameValuePairs.add(new BasicNameValuePair("asset_id", assetId));
			nameValuePairs.add(new BasicNameValuePair("quest_id", questId));
			nameValuePairs.add(new BasicNameValuePair("activity_id", activityId));

			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log jam-popup event due to "+e.getMessage());
		}
	}
	
	/**
	 * Overload that passes null extras.
	 */
	public static void logBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6,String remainingResources){
		logBalanceSheetEvent(level, res1, res2, res3, res4, res5,res6, remainingResources, null);
	}

	/**
	 * Sends b_sheet_app_start with six integer resource values under res1 to res6 and the
	 * remaining-resources string as given. It is wrapped as EventData(2, ...), and failures are
	 * printed to stderr.
	 */
	public static void logBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6,String remainingResources, Map<String, String> extraParams){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "b_sheet_app_start"));
			nameValuePairs.add(new BasicNameValuePair("res1", "" + res1));
			nameValuePairs.add(new BasicNameValuePair("res2", "" + res2));
			nameValuePairs.add(new BasicNameValuePair("res3", "" + res3));
			nameValuePairs.add(new BasicNameValuePair("res4", "" + res4));
			nameValuePairs.add(new BasicNameValuePair("res5", "" + res5));
			nameValuePairs.add(new BasicNameValuePair("res6", "" + res6));
			nameValuePairs.add(new BasicNameValuePair("remaining_resources",remainingResources));
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Balance sheet event due to "+e.getMessage());
		}
	}
	
	/**
	 * The int downloadTime widens to long when passed to the three-argument overload with null
	 * extras.
	 */
	public static void logCDNMetricsEvent(long fileSize, int downloadTime){
		logCDNMetricsEvent(fileSize, downloadTime,null);
	}
	
	/**
	 * Gated by INIT_COMPLETE and uses the same stored-preference lookups for connection type and
	 * level as logMetricsEvent. downloadTime is sent under the key download_time_in_mills.
	 */
	public static void logCDNMetricsEvent(long fileSize, long downloadTime, Map<String, String> extraParams){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "cdn_metrics"));
			nameValuePairs.add(new BasicNameValuePair("file_size", ""+fileSize));
			nameValuePairs.add(new BasicNameValuePair("download_time_in_mills", ""+downloadTime));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			nameValuePairs.add(new BasicNameValuePair("connection_type",Utilities.getUserPreferences().getConnectionDetails()));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+Utilities.getUserPreferences().getString("level", "1")));
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log metrics event due to "+e.getMessage());
		}
	}
	
	/**
	 * Reads the whole file at Config.LOG_FILE_PATH line by line, appends the stack trace, frames
	 * the text with a header of app version, exception name and device details, and sends it
	 * through logHandledException as exception name "debuglog".
	 */
	public static void logDetailedCrashLog(String exceptionName, String stackTrace, int level){
		String filePath = Config.LOG_FILE_PATH;
		System.out.println("FILE PATH:"+filePath);
		
		String logString = "";
		try{
            FileInputStream fstream = new FileInputStream(filePath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            // readLine strips line terminators and each line is re-joined with "\n", so \r\n and
            // \n endings both come out as \n.
            while ((strLine = br.readLine()) != null) {
            	logString = logString + strLine + "\n";
            }
            System.out.println("READ FROM FILE:"+ logString);
            // The stack trace is appended inside the try, after the read loop. If the file cannot
            // be opened or read, the report carries only the header, exception name and device
            // details.
            logString = logString + stackTrace + "\n";
            in.close();
		}catch(Exception ex){
			// log file unreadable: report without its contents
		}
		// The header and footer are added whether or not the read succeeded, so the text sent
		// always contains the build version, exception name and device details.
		logString = "***********Debug Logs************\n" +
				"Debug Summary: BuildVersion: "+Config.APP_VERSION+" Exception:"+exceptionName +"\n" +
				"Device details: " + Config.DEVICE_DETAILS + "\n" +
				logString + "\n" +
				"***********End of Debug Logs***************";		
		// Going through the handled path means the report is gated by INIT_COMPLETE, raises
		// handledExceptionsCount and is wrapped as EventData(2, ...).
		logHandledException("debuglog", logString, level);
	}
	
	
	/**
	 * Builds the same framed report as logDetailedCrashLog, but from traces.txt under
	 * Config.EXTERNAL_STORAGE_PATH and only from its tail, and returns the text instead of sending
	 * it.
	 */
	public static String generateServerRequestString(String exceptionName, String stackTrace){
		String filePath = Config.EXTERNAL_STORAGE_PATH+"traces.txt";
		System.out.println("FILE PATH:"+filePath);
		
		String logString = "";
		try{
			RandomAccessFile randomFile = new RandomAccessFile(filePath, "r");
			
			// read only the last 50000 bytes of the trace file
			long fileSize =  50000;
			// For a 120000-byte file the read starts at byte 70000; for a 30000-byte file the
			// difference is -20000, which is clamped to 0 below so the whole file is read.
			long startPosition = randomFile.length() - fileSize;
			if(startPosition < 0)
				startPosition = 0;
			// The seek position is a byte offset that can fall mid-line, so the first line read
			// may be partial.
			randomFile.seek(startPosition);
			
			String strLine;
			// RandomAccessFile.readLine turns each byte into one char, so multi-byte UTF-8 text
			// comes out as separate Latin-1 characters.
			while ((strLine = randomFile.readLine()) != null) {
				logString = logString + strLine + "\n";
			}
			System.out.println("READ FROM FILE:"+ logString);
			// As in logDetailedCrashLog, the stack trace is added only when the read completes; a
			// missing or unreadable file leaves it out.
			logString = logString + stackTrace + "\n";
			randomFile.close();
		}catch(Exception ex){
			// trace file unreadable: report without its contents
		}
		
		logString = "***********Debug Logs************\n" +
		"Debug Summary: BuildVersion: "+Config.APP_VERSION+" Exception:"+exceptionName +"\n" +
		"Device details: " + Config.DEVICE_DETAILS + "\n" +
		logString + "\n" +
		"***********End of Debug Logs***************";
		return logString;
	}
	
	
	/**
	 * Calls generateServerRequestString before the try, since that method catches its own file
	 * errors. The result goes out as log_string in a server_requests event through
	 * Utilities.logEventInThread, with no INIT_COMPLETE check and without using logSender.
	 */
	public static void logServerRequestEvent(String exceptionName, String stackTrace, int level){
		System.out.println("Starting generation of server request string");
		String logString = generateServerRequestString(exceptionName, stackTrace);
		System.out.println("Completed generation of server request string");

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
			nameValuePairs.add(new BasicNameValuePair("event", "server_requests"));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("log_string", logString));

			Utilities.logEventInThread(nameValuePairs,Config.EVENTS_SERVER_URL);
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Server Requests event due to "+e.getMessage());
		}
	
	}
	
	/**
	 * No try block and no init check. All identity comes from the preference, which must be
	 * non-null, with user_id and game_id defaulting to empty, level to "1" and payer_flag to "0".
	 * The type, subtype and payload strings are passed through as given.
	 */
	public static void logNotificationEvent(Context ctx, String notificationType, String notificationSubType, String notificationPayLoad,UserPreference preference){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("user_id", "")));
		nameValuePairs.add(new BasicNameValuePair("game_id", preference.getString("game_id","")));
		nameValuePairs.add(new BasicNameValuePair("notification_type", notificationType));
		nameValuePairs.add(new BasicNameValuePair("notification_subtype", notificationSubType));
		nameValuePairs.add(new BasicNameValuePair("notification_payload", notificationPayLoad));
		nameValuePairs.add(new BasicNameValuePair("event", "notification_fired"));				
		nameValuePairs.add(new BasicNameValuePair("level", preference.getString("level", "1")));
		nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag", "0")));
		// The stored events_server_url decides delivery: when absent the event is dropped
		// silently; when present it goes through Utilities.logEventInThread, so this method works
		// without init().
		String eventsURL = preference.getString("events_server_url", null);
		if(eventsURL != null){
			Utilities.logEventInThread(nameValuePairs,eventsURL);
		}
		
	}
	
	/**
	 * Overload that passes null extras.
	 */
	public static void logSessionLengthEvent(Context ctx,int sessionLength, String closeMode, UserPreference preference){
		logSessionLengthEvent(ctx, sessionLength, closeMode, preference, null);
	}
	
	/**
	 * Mixes sources: user_id comes from Config.USER_ID while game_id, level and payer_flag come
	 * from the preference. Like logNotificationEvent, it has no try block and sends only when
	 * events_server_url is stored.
	 */
	public static void logSessionLengthEvent(Context ctx,int sessionLength, String closeMode, UserPreference preference, Map<String, String> extraParams){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
		nameValuePairs.add(new BasicNameValuePair("game_id", preference.getString("game_id","")));
		nameValuePairs.add(new BasicNameValuePair("event", "session_length"));
		nameValuePairs.add(new BasicNameValuePair("level", preference.getString("level","1")));
		nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag","0")));
		nameValuePairs.add(new BasicNameValuePair("session_length",""+sessionLength ));
		nameValuePairs.add(new BasicNameValuePair("close_mode", closeMode));						
		if(extraParams != null){
			for(Map.Entry<String, String> entry : extraParams.entrySet()){
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		
		String eventsURL = preference.getString("events_server_url", null);
		if(eventsURL != null){
			Utilities.logEventInThread(nameValuePairs,eventsURL);
		}
	}
	
	/**
	 * synchronized static locks on EventManager.class, so increments arriving from different
	 * threads are not lost.
	 */
	public synchronized static void incrementUnhandledException() {
		unhandledExceptionsCount++;
	}
	
	/**
	 * Shares the same class lock as incrementUnhandledException.
	 */
	public synchronized static void incrementHandledException() {
		handledExceptionsCount++;
	}
	
	
	
	/**
	 * Sends two events built from one list: crystal_report first, then a second payload after two
	 * more pairs are appended.
	 */
	public  static void logCrystalReportEvent(int level, int crystalQuantity, int costSilver, long timeTaken) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "crystal_report"));
			nameValuePairs.add(new BasicNameValuePair("crystal_quantity", "" + crystalQuantity));
			nameValuePairs.add(new BasicNameValuePair("cost_silver", "" + costSilver));
			nameValuePairs.add(new BasicNameValuePair("time_taken", "" + timeTaken));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
			
			// No new list is made, so after these two additions the list holds every
			// crystal_report field, two event pairs and from_event; the second EventData is built
			// from that list.
			nameValuePairs.add(new BasicNameValuePair("event", "user_engaged"));
			nameValuePairs.add(new BasicNameValuePair("from_event", "crystal_report"));
			EventData eData1 = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData1.getPayLoad());

		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	
	}
	
	/**
	 * Sends only the identity fields plus event open_monster_log, wrapped as EventData(2, ...),
	 * with no init check.
	 */
	public  static void logOpenMonsterLogEvent(int level) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "open_monster_log"));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}

	
	/**
	 * Sends rate_us_popup with click_through passed through as given.
	 */
	public  static void logRateAppEvent(int level, String clickThrough) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "rate_us_popup"));
			nameValuePairs.add(new BasicNameValuePair("click_through", clickThrough));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}

	/**
	 * The payer flag comes from the int argument rather than Config.IS_PAYER, and the caller's
	 * appVersion is sent as app_version next to current_version.
	 */
	public  static void logForceUpdateEvent(int level, String appVersion, String currentVersion, int payerFlag) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "force_update"));
			nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
			nameValuePairs.add(new BasicNameValuePair("current_version", currentVersion));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}
	

	/**
	 * Both user id and payer flag come from arguments, so this event reads neither Config.USER_ID
	 * nor Config.IS_PAYER. It still needs logSender from init().
	 */
	public  static void logOOMEvent(String userId, int level, int payerFlag) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "out_of_memory"));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}
	
	/**
	 * Like logForceUpdateEvent, but the event is recommended_update and it adds the caller's
	 * response string.
	 */
	public  static void logRecommendedUpdateEvent(int level, String appVersion, String currentVersion, String response,int payerFlag) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "recommended_update"));
			nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
			nameValuePairs.add(new BasicNameValuePair("current_version", currentVersion));
			nameValuePairs.add(new BasicNameValuePair("response", response));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}	
	

	/**
	 * Sends complete_hatching with the long timeTaken and the monster name as given.
	 */
	public  static void logCompleteHatchEvent(int level, long timeTaken, String monsterName) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "complete_hatching"));
			nameValuePairs.add(new BasicNameValuePair("time_taken", ""+timeTaken));
			nameValuePairs.add(new BasicNameValuePair("monster", monsterName));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}
	
	
	/**
	 * Config-based variant of the session length event: identity from Config and delivery through
	 * logSender as EventData(2, ...). The Context overloads instead read identity from a
	 * preference and send to its stored URL via logEventInThread.
	 */
	public  static void logSessionLengthEvent(long sessionLength, String closeMode, int level) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "session_length"));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("session_length", ""+sessionLength));
			nameValuePairs.add(new BasicNameValuePair("close_mode", closeMode));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}

	
	/**
	 * Sends notification_launch with title and message as given and the int id converted to text.
	 */
	public  static void logNotificationLaunchEvent(String notificationTitle, String notificationMessage, int id, int level) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "notification_launch"));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("title", notificationTitle));
			nameValuePairs.add(new BasicNameValuePair("message", notificationMessage));
			nameValuePairs.add(new BasicNameValuePair("notification_id", id+""));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}	
	}
	
	
	/**
	 * The event name comes from eventType, and the level is sent under level_xp instead of level,
	 * as in the achievement, leaderboard and social-network methods below.
	 */
	public  static void logStarterPackEvent(int level,String eventType, String popupSource, String firstShownTime, String packId) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("popup_source", popupSource));
			nameValuePairs.add(new BasicNameValuePair("first_shown_time", firstShownTime));
			nameValuePairs.add(new BasicNameValuePair("pack_id", packId));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}
	}
	
	/**
	 * percent is converted with float-to-string rules, so 0.5f is sent as "0.5" and 100f as
	 * "100.0".
	 */
	public  static void logAmazonAchievementEvent(int level, String eventType, String achievementId, float percent) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("percent", percent+""));
			nameValuePairs.add(new BasicNameValuePair("achievement_id", achievementId));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}
	}
	
	/**
	 * Sends the caller-named event with the long score as text and the leaderboard id as given.
	 */
	public  static void logAmazonLeaderBoardEvent(int level, String eventType, String leaderBoardId, long score) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("score", score+""));
			nameValuePairs.add(new BasicNameValuePair("leaderboard_id", leaderBoardId));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to "+e.getMessage());
		}
	}
	
	
	/**
	 * nbr_count is SocialNeighbor.all.size() at call time, so SocialNeighbor.all must be non-null
	 * or the event is dropped in the catch. The user details are inserted between nbr_count and
	 * manufacturer, and null details add nothing.
	 */
	public  static void logFacebookEvent(String eventType, int level, String networkId, UserDetail details,
									String manufacturer, String model, String creationTime) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
			nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.all.size()+""));
			addUserDetails(nameValuePairs, details);
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("model", model));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log Facebook event due to "+e.getMessage());
		}
	}
	
	
	
	/**
	 * Fixed event name share, with the achievement and its details added before the user details.
	 */
	public  static void logFacebookShareEvent(int level, String networkId, UserDetail details, String manufacturer, 
								String model, String achievement, String achievementDetails, String creationTime) {
		try{	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("event", "share"));
				nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
				nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
				nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.all.size()+""));
				nameValuePairs.add(new BasicNameValuePair("achievement", achievement));
				nameValuePairs.add(new BasicNameValuePair("achievement_details", achievementDetails));
				addUserDetails(nameValuePairs, details);
				nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
				nameValuePairs.add(new BasicNameValuePair("model", model));

				EventData eData = new EventData(2, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log Facebook event due to "+e.getMessage());
		}
	}
	
	
	/**
	 * Fixed event name invite_friend, adding the friend's network id alongside the player's.
	 */
	public  static void logFacebookInviteEvent(int level, UserDetail details, String creationTime,String networkId,
						String friendNetworkId, String manufacturer, String model) {
		
			try{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("level_xp", level+""));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("event", "invite_friend"));
				nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
				nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
				nameValuePairs.add(new BasicNameValuePair("friend_network_id", friendNetworkId));
				nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.all.size()+""));
				addUserDetails(nameValuePairs, details);
				nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
				nameValuePairs.add(new BasicNameValuePair("model", model));

				EventData eData = new EventData(2, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("EVENT-MANAGER : Failed to log Facebook event due to "+e.getMessage());
			}
	}
	
	/**
	 * Appends five pairs from details in a fixed order, with values passed through as they are,
	 * including nulls. Null details leave the list unchanged.
	 */
	public static void addUserDetails(List<NameValuePair> nameValuePairs, UserDetail details){
		if(details != null){
			nameValuePairs.add(new BasicNameValuePair("utm_source", details.utmSource));
			nameValuePairs.add(new BasicNameValuePair("utm_campaign", details.utmCampaign));
			nameValuePairs.add(new BasicNameValuePair("utm_medium", details.utmMedium));
			nameValuePairs.add(new BasicNameValuePair("utm_content", details.utmContent));
			nameValuePairs.add(new BasicNameValuePair("country", details.country));
		}
	}
	
	/**
	 * Sends an already built EventData through logSender with no init check of its own, so callers
	 * that need the guard must check INIT_COMPLETE first, as both xpromo methods do.
	 */
	public static void addInLogQueue(EventData eData){
		logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
	}
	
	
	/**
	 * Only stores the value; no event is sent.
	 */
	public static void setAppLoadTime(int _appLoadTime){
		appLoadTime = _appLoadTime;
	}
	
	/**
	 * Follows logHandledException, but user id, device id and level come from the caller as
	 * strings and device_id is added. It sends unhandled "0" and counts into
	 * handledExceptionsCount.
	 */
	public static void logXpromoException(String userId, String deviceId, String exceptionName, String stackTrace, String level){
		try{
			if(!Config.INIT_COMPLETE)
				return;
			incrementHandledException();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			nameValuePairs.add(new BasicNameValuePair("level", level));
			nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
			nameValuePairs.add(new BasicNameValuePair("stacktrace", stackTrace));
			nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
			nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));
			nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to "+e.getMessage());
		}
	}

	/**
	 * Many adjacent parameters share a type, so callers must keep this exact order; the compiler
	 * cannot catch two swapped String or int arguments. The event name is printed before the init
	 * check, so the print happens even when nothing is sent.
	 */
	public static void logXPromoEvent(String event_name, String userId, String userLevel, String packageName, String targetGame , String utmSource, String promotedKiwiGame, String appVersion, String payerFlag, String deviceId, String osId, String model, String manufacturer, String country, String androidId, int afterPreviousClick, int todayImpressionStat, String action, String throttle, int adUnitId, int totalCount, int targetCount, int promoCount, int targetPromoCount, String failureReason, int numTargetInstalled, int numTargetLaunched, int numTargetAppsKnown, int numCampaignsKnown, int numAdUnitsKnown, int hourId, String versionStr, boolean userDiabledAds, int showTime, int numUserTargetApps, String adHideReason){
		System.out.println("logXPromoEvent for "+event_name);
		try{
			if(!Config.INIT_COMPLETE)
				return;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("event", event_name));
			nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag));
			nameValuePairs.add(new BasicNameValuePair("level_xp", userLevel));
			// utm_other and utm_source are fixed strings here. The caller's utmSource goes under
			// actual_utm_source, and packageName, targetGame and the promoted-game argument fill
			// utm_campaign, utm_medium and utm_content.
			nameValuePairs.add(new BasicNameValuePair("utm_other", "INVALID"));
			nameValuePairs.add(new BasicNameValuePair("utm_source", "kiwi_xpromo"));
			nameValuePairs.add(new BasicNameValuePair("utm_campaign", packageName));
			nameValuePairs.add(new BasicNameValuePair("utm_medium", targetGame));
			nameValuePairs.add(new BasicNameValuePair("utm_content", promotedKiwiGame));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			nameValuePairs.add(new BasicNameValuePair("os_id", osId));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("actual_utm_source", utmSource));
			nameValuePairs.add(new BasicNameValuePair("model", model));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			nameValuePairs.add(new BasicNameValuePair("android_id", androidId));
			nameValuePairs.add(new BasicNameValuePair("prev_click_stat", "" + afterPreviousClick));
			nameValuePairs.add(new BasicNameValuePair("today_imprssion_stat", "" + todayImpressionStat));
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("throttle", throttle));
			nameValuePairs.add(new BasicNameValuePair("ad_unit_id", "" + adUnitId));
			nameValuePairs.add(new BasicNameValuePair("failure_reason", failureReason));
			nameValuePairs.add(new BasicNameValuePair("today_total_count", "" + totalCount));
			nameValuePairs.add(new BasicNameValuePair("today_target_count", "" + targetCount));
			nameValuePairs.add(new BasicNameValuePair("today_promo_count", "" + promoCount));
			nameValuePairs.add(new BasicNameValuePair("today_target_promo_count", "" + targetPromoCount));
			nameValuePairs.add(new BasicNameValuePair("num_target_apps_installed", "" + numTargetInstalled));
			nameValuePairs.add(new BasicNameValuePair("num_target_apps_launched", "" + numTargetLaunched));
			nameValuePairs.add(new BasicNameValuePair("num_target_apps_known", "" + numTargetAppsKnown));
			nameValuePairs.add(new BasicNameValuePair("num_campaigns_known", "" + numCampaignsKnown));
			nameValuePairs.add(new BasicNameValuePair("num_ad_units_known", "" + numAdUnitsKnown));
			nameValuePairs.add(new BasicNameValuePair("hour_index", "" + hourId));
			nameValuePairs.add(new BasicNameValuePair("version_string", versionStr));
			// String concatenation turns the boolean into "true" or "false".
			nameValuePairs.add(new BasicNameValuePair("user_disabled_ads", "" + userDiabledAds));
			nameValuePairs.add(new BasicNameValuePair("show_time", "" + showTime));
			nameValuePairs.add(new BasicNameValuePair("num_user_target_apps", "" + numUserTargetApps));
			nameValuePairs.add(new BasicNameValuePair("ad_hide_reason", adHideReason));

			EventData eData = new EventData(1, nameValuePairs);
			// Goes through addInLogQueue rather than calling logSender directly; the init check
			// above is the only guard.
			addInLogQueue(eData);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log hook_mobile event due to "+e.getMessage());
		}
	}
	
	/**
	 * game must be non-null and have non-null encodedRewards, or the event is dropped in the
	 * catch. target_game_id and incentivised_action come straight from the game.
	 */
	public static void logInternalXpromoImpression(String userId, String level, String payerFlag, String buttonAction, CrossPromoGame game){
		try{
			if(!Config.INIT_COMPLETE)
				return;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("level", level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag));
			nameValuePairs.add(new BasicNameValuePair("event", "internal_xpromo_impression"));
			nameValuePairs.add(new BasicNameValuePair("target_game_id", "" + game.id));
			nameValuePairs.add(new BasicNameValuePair("action_taken", buttonAction));
			nameValuePairs.add(new BasicNameValuePair("incentivised_action", game.action));
			// Both replacements are literal, not regex. The order matters: with "a\|b\:c", the
			// first step gives "a\|b\_c" and the second "a\:b\_c". Run in the other order, the
			// newly made "\:" would then become "\_".
			String resourcesString = game.encodedRewards.replace("\\:", "\\_");
			resourcesString = resourcesString.replace("\\|","\\:");
			System.out.println("EVENT-MANAGER : Internal Xpromo Impression event resouces string - " + resourcesString);
			nameValuePairs.add(new BasicNameValuePair("resources", resourcesString));
			EventData eData = new EventData(1, nameValuePairs);
			addInLogQueue(eData);
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log internal xpromo impression " + ex.getMessage());
		}
	}
	
	/**
	 * settingVal is sent as "on" or "off". A failure only prints the stack trace, without the
	 * message line the other methods add.
	 */
	public static void logNotificationSettingEvent(int level, String notificationType, boolean settingVal)
	{
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("event", "notification_setting"));
			nameValuePairs.add(new BasicNameValuePair("notification_type", notificationType));
			nameValuePairs.add(new BasicNameValuePair("settingVal", settingVal ? "on" : "off"));
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Generic event with a caller-supplied name, identity from Config and no INIT_COMPLETE check,
	 * so it sends whenever logSender exists.
	 */
	public static void logBIEvent(String event, int level, Map<String, String> extraParams)
	{
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event));
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			
			EventData eData = new EventData(1, nameValuePairs);
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			logSender.process(Config.EVENTS_SERVER_URL,eData.getPayLoad());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log BI event due to "+e.getMessage());
		}
	}
}
