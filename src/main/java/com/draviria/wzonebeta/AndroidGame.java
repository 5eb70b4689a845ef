/*
 * Hosts the libGDX game as an Android activity and supplies the device services the game reaches
 * through IDeviceApplication and IGame. onCreate fills static config from the build properties
 * file, sets up billing, the game and the libGDX backend, then picks where downloaded assets go.
 * initializeGame and initializePreferences then migrate and open the database, load preferences,
 * create the notification manager and register a connectivity receiver; afterInitialize finishes
 * billing and ad setup once user data is ready. State is shared through static fields here and in
 * Config, ServerConfig and KiwiGame, so the order of these calls matters.
 */
package com.draviria.wzonebeta;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.crittercism.app.Crittercism;
import com.fiksu.asotracking.FiksuIntegrationError;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gcm.GCMRegistrar;
import com.draviria.Log.Log;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.billing.ApplicationBillingManager;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.downloads.ATStorageManager;
import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.animaltown.notifications.UserStatusAlarmReceiver;
import com.draviria.animaltown.tapjoy.AndroidTapjoyTasks;
import com.draviria.animaltown.tapjoy.TapjoyConfig;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.IDeviceApplication;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.AndroidServerSyncManager;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.billing.InAppPurchaseClientFactory;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.ICustomLogger;
import com.draviria.db.IGame;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.game.utils.ATCustomExceptionHandler;
import com.draviria.game.utils.AndroidAnalyticsTracker;
import com.draviria.games.common.AndroidIntentSender;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.services.CommonStorageManager;
import com.draviria.services.DownloadTask;
import com.draviria.services.StorageTask;
import com.draviria.util.BuildEnvHelper;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;
import com.bradetro.promotion.KiwiPromotion;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.io.File;
import java.sql.SQLException;

import org.json.JSONObject;

public class AndroidGame extends AndroidApplication implements IDeviceApplication, IGame {
     
	/**
	 * Set true in onResume and false in onPause and onDestroy; the no-space dialog is only shown
	 * while it is true.
	 */
	public static boolean isForeground = false;
	public static int notificationIcon = R.drawable.ic_launcher;
	boolean isTapjoyInitialized = false;
	private GameNotificationManager androidNotificationManager = null;
	private AndroidAnalyticsTracker analyticsTracker = null;
	AndroidIntentSender intentSender = null;
	private ServerSyncManager serverSyncManager;
	/**
	 * Remembers the id of the last scheduled offline alarm so cancelUserOfflineEvent can cancel
	 * that same alarm.
	 */
	private int userOfflineAlarmIndex = 0;
	int cachedMemUsage[] = {0,0,0};
	KiwiGame game = null;
	String sampleText = "firstplay";
	public BaseAppBillingManager appBillingManager = null;
	private Handler mHandler;
	private AndroidUserPreference preferences = null;
	private BuildEnvHelper buildEnvHelper;
	private WifiManager wifiManager;
	private NetworkInfo.State connectivityState;
    /**
     * Boxed so that null means the package manager has not been asked yet; getVersionCode fills it
     * on first use.
     */
    private Integer versionCode;
	private AndroidTapjoyTasks tapjoyInstance = new AndroidTapjoyTasks();
	/**
	 * Built on first need and reused, so repeated no-space reports show the same dialog rather
	 * than stacking new ones.
	 */
	private AlertDialog noSpaceErrorDialog = null;
	/**
	 * Static so other classes can read it through isUserDataInitialized(); cleared in onCreate and
	 * onDestroy and set only in afterInitialize.
	 */
	private static boolean isUserDataInitialized = false;
	
	/**
	 * The order of steps matters: the build properties are read first because every static config
	 * value below comes from them. initialize must run before the analytics tracker and
	 * initStorage, because it creates the handler both of them use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.appPackageName  = getApplicationContext().getPackageName();
        Config.DB_DELETED = false;
        Log.d("IAP_V3 - AndroidGame", "\n\n----- ON CREATE");
        isUserDataInitialized = false;
        buildEnvHelper = new BuildEnvHelper("data/buildenv.properties", getApplicationContext());
        com.draviria.util.Config.APPSTORE_BUILDTYPE = com.draviria.util.Config.EAPPSTORE_BUILD.getValue(buildEnvHelper.getAppstoreName());
        ServerConfig.usedServer = ServerConfig.IntegratedServer.getValue(buildEnvHelper.getBuildEnvType());
        ServerConfig.SERVER_BASE_URL = buildEnvHelper.getServerBaseUrl();
        // Must follow the SERVER_BASE_URL assignment, since the backend URLs are rebuilt from it.
        ServerConfig.updateBackEndServerUrls();
        AndroidIntentSender.MARKET_STATIC_STRING = buildEnvHelper.getMarketIntentPrefix();
        AndroidIntentSender.MARKET_BROWSER_STRING = buildEnvHelper.getProperty("market_browser_prefix");
        Constants.REFERRER_KEY = buildEnvHelper.getProperty("referrer_key");
        TapjoyConfig.APP_ID = buildEnvHelper.getTapjoyAppId();
        TapjoyConfig.APP_SECRET_KEY = buildEnvHelper.getTapjoyAppSecretKey();
        TapjoyConfig.initializeCurrencyMap(
        		buildEnvHelper.getTapjoyResourceId(DbResource.Resource.FUEL.toString()),
        		buildEnvHelper.getTapjoyResourceId(DbResource.Resource.STEEL.toString()),
        		buildEnvHelper.getTapjoyResourceId(DbResource.Resource.GOLD.toString()),
        		buildEnvHelper.getTapjoyResourceId(DbResource.Resource.SUPPLY.toString()),
        		buildEnvHelper.getTapjoyResourceId(DbResource.Resource.XP.toString())				
        		);
        // Integer.parseInt throws NumberFormatException when the property is missing or not
        // numeric, and that would end onCreate at this point.
        ServerConfig.REDIS_PORT = Integer.parseInt(buildEnvHelper.getEnvProperty("redis_port"));
        ServerConfig.REDIS_SERVER = buildEnvHelper.getEnvProperty("redis_server");
        mHandler = new Handler();
        
        BaseInAppPurchaseClient.setMarketPublicKey("YOUR_MARKET_PUBLIC_KEY");
        BaseInAppPurchaseClient.setIfLogTransactionsLocally(true);
		// The same singleton is stored in BaseInAppPurchaseClient's static field, so purchase
		// clients and this activity share one manager.
		appBillingManager = ApplicationBillingManager.getInstance();
		BaseInAppPurchaseClient.appBillingManager = appBillingManager;
		
        // The game object must exist before initialize, which hands it to libGDX as the
        // application listener.
        game = new KiwiGame(this); 
        Crittercism.init(getApplicationContext(), buildEnvHelper.getCrittercismKey());
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useAccelerometer = false;
        config.useWakelock = true;
        config.useGL20 = true;
        initialize(game,config);
        // handler is the backend field assigned inside initialize, so this line must stay after
        // the initialize call.
        analyticsTracker = new AndroidAnalyticsTracker(getApplicationContext(), buildEnvHelper, handler);
        
        // The crash logger is set up only for production servers; if its setup fails, the stack
        // trace is printed and startup continues.
        if(ServerConfig.isProduction()){
        	try {
        		AndroidCustomLogger.init(getApplication(), ServerConfig.ServerUrl.ACRA_LOGGER_URL.getURL(),new ATCustomExceptionHandler());
        	} catch (Exception e) {
        		e.printStackTrace();            
        	}
        }
        // Runs last because on a no-space result it posts work to the handler created by
        // initialize.
        initStorage();
    }
	
	/**
	 * game is null only if onCreate has not reached its creation, so the check avoids forwarding
	 * focus changes too early.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus ) {
		super.onWindowFocusChanged(hasFocus);
		if(game != null)
			game.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Sets up the intent sender and the sync manager each time it is called. Database, preferences
	 * and the notification manager are set up only on a fresh launch, so on other launches the
	 * existing preferences field is what gets passed on. Always returns true.
	 */
	@Override
	public boolean initializeGame() {
		intentSender = new AndroidIntentSender(this);
		serverSyncManager = new AndroidServerSyncManager(this);
		if(KiwiGame.isFreshLaunch())
		{
			initializePreferences();
			androidNotificationManager = new GameNotificationManager(this, preferences);
			game.setPreferencesNotificationManager(preferences, androidNotificationManager, notificationIcon);
		}
		
		// Registered here and unregistered in onDestroy. The receiver only acts after
		// retryNetworkConnection has set retryConnection.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		if(ServerConfig.isProduction()){
			analyticsTracker.initializeAdNetworks();
			analyticsTracker.trackPageView(AdNetworkConfig.GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE);
			// A Fiksu integration error is swallowed so that analytics setup problems never stop
			// the game from starting.
			try {
				FiksuTrackingManager.initialize(getApplication());
			} catch (FiksuIntegrationError e) {
			}
		}
		BaseInAppPurchaseClient.setPreferences(preferences);
		// Hands every device-side service to the game in one call; analyticsTracker and
		// appBillingManager were already created in onCreate.
		game.initialize(appBillingManager,serverSyncManager, tapjoyInstance, intentSender, analyticsTracker);
		return true;
	}
	
	public AndroidAnalyticsTracker getAnalyticsTracker(){
		return analyticsTracker;
	}
	
	public void trackLevelUpgrade(int level)
	{
		analyticsTracker.trackLevelUpgrade(level);
	}
		
	/**
	 * Order: migrate old database files, open the helper, then delete stale versions, so the
	 * helper never opens a file that is about to be moved. setFirstTimePlay needs the preferences
	 * loaded first, and setAndroidMode reads isFirstTimePlay, so those two calls must stay in this
	 * order.
	 */
	public void initializePreferences(){
		beforeDbHelperInit();
		FileDbHelper.init(this);
		//Need to be done first
		afterDbHelperInit();
		// dbUpgraded is set inside FileDbHelper.init, so the game is told about an upgrade only
		// after the helper has opened the database.
		if(FileDbHelper.dbUpgraded){
			game.onDbUpgrade();
		}
		flushAndRemoveDownloadedEntries();
		preferences = AndroidUserPreference.getInstance(true,this);
		Log.d("Intent Receiver: Reading from Shared Prefs file ", getPreferenceIdentifier());	
		if(KiwiGame.isFreshLaunch())
			setFirstTimePlay();
	    Utilities.setAndroidMode(this, AndroidGame.class.getName(), ATAlarmReceiver.class.getName(), preferences, isFirstTimePlay(), Config.MIN_SIZE_FOR_DOWNLOADS, androidNotificationManager);
		preferences.initializeUserPreferences(this);
		// No storage is chosen when neither location had space; the no-space dialog then ends the game.
		if (Config.assetStorage != null)
			Utilities.setDownloadParams(this, Config.assetStorage.packagePath, Config.assetStorage.assetsRootPath, Config.ASSET_DIRECTORIES);
	}
	
	/**
	 * Records the event for diagnostics, removes the stale versioned database found by
	 * beforeDbHelperInit, then takes a helper connection owned by AndroidGame.class.
	 */
	private void afterDbHelperInit(){
		FileDbHelper.dbEventList.add(FileDbHelper.DbEvent.AFTER_DB_HELPER_INIT);
		//Delete the old database unless it already is the current version
		if(FileDbHelper.OLD_DATABASE_VERSION != 8){
			boolean isOldVersionDeleted = deleteDatabase(FileDbHelper.OLD_GAME_DATABASE_NAME);
			EventLogger.DATABASE.info("Old Database "+FileDbHelper.OLD_GAME_DATABASE_NAME+" deleted : "+ isOldVersionDeleted );
		}
		// Takes the connection after the deletion so the helper is not holding the file being
		// removed; onDestroy releases it.
		getConnectionSource();
	}
	
	/**
	 * Runs before FileDbHelper.init. It first moves any database stored under a legacy name to the
	 * version 7 file name, then finds the highest versioned database file on disk.
	 */
	private void beforeDbHelperInit(){
		FileDbHelper.dbEventList.add(FileDbHelper.DbEvent.BEFORE_DB_HELPER_INIT);

		//Perform actions before anything else, handle
		//old db names
		for( int i = 0; i < FileDbHelper.OLD_GAME_DATABASE_NAMES.length; i++ )
		{
			// The target path is the same on every pass, so only the first legacy file found in
			// array order is copied; once the version 7 file exists, later legacy files are left
			// alone.
			String newDbPath = getActualDatabasePath(FileDbHelper.getDbVersionFileName(7));
			String oldDbPath = getActualDatabasePath(FileDbHelper.OLD_GAME_DATABASE_NAMES[ i ]);
			//Rename old database if new one does not exists
			try
			{
				File newDbFile = new File( newDbPath );
				if( !newDbFile.exists() )
				{
					//Check for old db 				
					File oldDbFile = new File( oldDbPath );
					if( oldDbFile.exists() )
					{
						Utility.copyDataBaseAbsoluteToAbsolute( oldDbPath, newDbPath );
						// The old file is deleted only after the copy returns without throwing; a
						// failed copy leaves it in place and records the exception.
						oldDbFile.delete();
						EventLogger.DATABASE.info("Old db file "+ oldDbPath+" copied to new db file "+ newDbPath );
					}
				}
			}
			catch( Exception e )							
			{				
				//Just capture exception in logs
				//for future reference
				FileDbHelper.dbEventList.add( e );
				EventLogger.DATABASE.error("Failed to copy the old db file to new db file", e);
			}
		}		
		//Now check for the latest version db and if present
		//get the version and the path
		int newDbVersion = 8; 
		// Scans from 8 down to 1 and stops at the first file that exists. For example, with files
		// for versions 5 and 7 present, OLD_DATABASE_VERSION becomes 7.
		for(int dbVersion = newDbVersion; dbVersion > 0; dbVersion--){                                                                                 
			String dbFileName = FileDbHelper.getDbVersionFileName(dbVersion);
			String dbAbsoluteFileName = getActualDatabasePath(dbFileName);
			File dbFile = new File(dbAbsoluteFileName);
			if(dbFile.exists()){
				FileDbHelper.OLD_DATABASE_VERSION = dbVersion;
				break;
			}
		}
		//If a versioned database was found, remember its name
		if(FileDbHelper.OLD_DATABASE_VERSION > 0){
			FileDbHelper.OLD_GAME_DATABASE_NAME = FileDbHelper.getDbVersionFileName(FileDbHelper.OLD_DATABASE_VERSION);
			EventLogger.DATABASE.info("Old db found : "+ FileDbHelper.OLD_GAME_DATABASE_NAME);
		}
	}
	
	/**
	 * Not calling super means the back key neither finishes nor leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		//Back press is ignored
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// appBillingManager is assigned in onCreate, so the null check only matters if onCreate
		// did not reach that point.
		if (appBillingManager != null)
			appBillingManager.onActivityStart(); 
	}
	
	/**
	 * Resets the game's start flags so the next resume fires them again. It reports a pause close
	 * to the notification manager only when the activity is not finishing and game data has
	 * loaded.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("IAP_V3 - AndroidGame", "\n\n----- ON PAUSE");
		isForeground = false;
		if(game != null){
			game.appStartFired = false;
			game.sessionStartFired = false;
		}
		if(!this.isFinishing() && KiwiGame.atNotificationManager != null && KiwiGame.dataLoaded)
			KiwiGame.atNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.PAUSE);
		analyticsTracker.onPauseEvents();
	}
	
	/**
	 * Locks landscape orientation and keeps the screen on until afterInitialize clears the flag.
	 * If KiwiGame's notification manager has been dropped, a new one is built from the current
	 * preferences and handed to the game.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AndroidGame.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Log.d("RESUME", "Android On Resume : "+ System.currentTimeMillis());
		Log.d("IAP_V3 - AndroidGame", "----- ON RESUME");
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		isForeground = true;
		if(KiwiGame.atNotificationManager == null){
			androidNotificationManager = new GameNotificationManager(this, preferences);
			game.restartNotificationManager(androidNotificationManager,notificationIcon);
		}
		analyticsTracker.onResumeEvents();
		if (appBillingManager != null)
			appBillingManager.onActivityResume(); 
		Log.d("RESUME", "Android On Resume END : "+ System.currentTimeMillis());
	}
	
	/**
	 * Clears the static flags so a new instance starts from scratch, and releases the database
	 * connection taken in afterDbHelperInit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        isForeground = false;
        isUserDataInitialized = false;
        isTapjoyInitialized = false;
        if(serverSyncManager != null)
        	serverSyncManager.onDestroy();
        if (appBillingManager != null)
			appBillingManager.onActivityDestroy();
        // KiwiGame.deviceApp is a static reference, and this call releases the helper registered
        // under AndroidGame.class.
        KiwiGame.deviceApp.releaseConnectionSource();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if initializeGame never ran; that case is only printed.
        try{
        	unregisterReceiver(connectivityReceiver);
        }catch(IllegalArgumentException iae){
        	iae.printStackTrace();
        }
        EventLogger.DEVICE_APP.debug("onDestroy()");
    }
	
	@Override
	public long getElapsedTime(){
		return SystemClock.elapsedRealtime();
	}
	
	/**
	 * Marks user data as ready, binds plan purchases to their DAO and creates the in-app purchase
	 * client only if the billing manager has none yet. Tapjoy is then connected, and the
	 * keep-screen-on flag added in onResume is cleared on the UI thread, since window flags must
	 * be changed there.
	 */
	@Override
	public void afterInitialize(){
		isUserDataInitialized = true;
		PlanPurchaseTransaction.initializeWithDao(AssetHelper.getPlanPurchaseTransacionDao());
		appBillingManager = ApplicationBillingManager.getInstance();
		if (appBillingManager.getBaseInAppPurchaseClient() == null) {
			BaseInAppPurchaseClient baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance()
					.createIAPClient(com.draviria.util.Config.APPSTORE_BUILDTYPE.toString(),AndroidGame.this,mHandler,"YOUR_MARKET_PUBLIC_KEY");
			appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);
		}
		initializeTapjoy();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	/**
	 * Guarded by isTapjoyInitialized, so repeated calls connect once per activity instance;
	 * onDestroy resets the flag.
	 */
	@Override
	public void initializeTapjoy(){
		if(!isTapjoyInitialized){
			TapjoyLog.enableLogging(true);
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), TapjoyConfig.APP_ID, TapjoyConfig.APP_SECRET_KEY);
		    TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(TapjoyConfig.FEATURED_APP_DISPLAY_COUNT);
		    isTapjoyInitialized = true;
		}
		
	}
	
	@Override
	public void onHomePressed() {
		//Do nothing as we dont want to do anything for home presss
	}
	
	@Override
	public void onPowerButtonPressed() {
		
	}

	/**
	 * For example, a package named a.b gives a.b.app_data; it is used only in a log line.
	 */
	private String getPreferenceIdentifier() {
		return getPackageName()+".app_data";
	}
	
	/**
	 * Asks ATStorageManager to copy asset folders from the APK, but only when the preferences mark
	 * this as a first play.
	 */
	@Override
	public void initializeAssetsFolder() {
		if(isFirstTimePlay()){
			StorageTask task = new StorageTask(this, StorageTask.STORAGE_OPERATION.INITIALIZE_ASSETS_FOLDER, ATStorageManager.class);
			startService(task); //Service to check to copy asset folders from apk.
		}
	}
	
	/**
	 * Runs as a service on every initializePreferences call, not only on first play.
	 */
	private void flushAndRemoveDownloadedEntries() {
		StorageTask task = new StorageTask(this, StorageTask.STORAGE_OPERATION.FLUSH_REMOVING_DOWNLOADED_ENTRIES, ATStorageManager.class);
		startService(task);
	}

	/**
	 * External storage is preferred and internal data storage is the fallback. The boolean passed
	 * to AssetStorage is true only for the external choice.
	 */
	private void initStorage(){
		if(CommonStorageManager.isSpaceAvailableOnMedia()){
			Config.assetStorage = new AssetStorage(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data", true);
		} else if(CommonStorageManager.isSpaceAvailableOnMemory()){
			Config.assetStorage = new AssetStorage(android.os.Environment.getDataDirectory().getAbsolutePath(), "data", false);
		} else {
			// When neither location has space, assetStorage stays unset; the dialog is posted so it
			// runs once the activity is in the foreground.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showNoSpaceErrorDialog();
				}
			});
			return;
		}
		EventLogger.GENERAL.debug(AndroidGame.class.getSimpleName(), Config.assetStorage.toString());
	}

	/**
	 * Checks isForeground both before posting and when the posted code runs, because the activity
	 * can leave the foreground in between. Pressing OK calls exit, which also schedules the
	 * offline event.
	 */
	public void showNoSpaceErrorDialog() {
		if(isForeground){
			handler.post(new Runnable() { //works from any thread
				@Override
				public void run() {
					if(noSpaceErrorDialog == null){
						noSpaceErrorDialog = new AlertDialog.Builder(AndroidGame.this)
						.setTitle("Oh oh!")
						.setMessage(UiText.NO_SPACE.getText())
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {  
								exit();
							}  
						})
						.create();
					}
					if(isForeground)
						noSpaceErrorDialog.show();
				}
			});
		}
	}
	
	/**
	 * Schedules the offline status alarm before the backend exit, while the notification manager
	 * still exists.
	 */
	@Override
	public void exit() {
		setUserOfflineEvent(3);
		super.exit();
	}

	/**
	 * The temporary download path is the URL tail with slashes removed. For example, a tail of
	 * "pack/a.zip" downloads to the asset path of "packa.zip", and the final folder is the asset
	 * path of subFolder plus "/".
	 */
	@Override
	public void downloadAssets(int downloadId, String subFolder, String finalFileName, String urlTail, int priority) {
		if (Config.assetStorage == null) // no space anywhere: nothing can be downloaded
			return;
		DownloadTask task = new DownloadTask(this, downloadId, ServerConfig.ASSET_SERVER_URL + urlTail, Config.assetStorage.getAbsoluteAssetPath(urlTail.replaceAll("/", "")), Config.assetStorage.getAbsoluteAssetPath(subFolder + "/"), finalFileName, subFolder, urlTail, priority, ATStorageManager.class, DownloadTask.DownloadTaskType.DOWNLOAD_REQUEST);
		startService(task);
	}

	@Override
	public void initDb() throws SQLException {
		
	}

	/**
	 * Only arms the connectivity receiver and always returns false; the sync manager is resumed
	 * later, when a connected network is reported.
	 */
	@Override
	public boolean retryNetworkConnection(){
		retryConnection = true;
		return false;
	}

	/**
	 * Counts as connected only when an active network exists and is both connected and available.
	 * Any exception, or having no active network, gives false.
	 */
	@Override
	public boolean isNetworkConnected() {
		boolean isConnected=false;
		try {
			ConnectivityManager conMgr =  (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo i = conMgr.getActiveNetworkInfo();

			if (i != null && i.isConnected() && i.isAvailable() ) {
				isConnected  = true;
			}
		} catch (Exception ex) {
			Log.e("NET_CONNECT_CHECK", "Could not check network connectivity", ex);
		}
		return isConnected;
	}
	
	/**
	 * A missing, empty or blank user id marks a first play. For example, "  " trims to "" and
	 * stores true, while any other id stores false. Nothing is stored when preferences are null.
	 */
	public void setFirstTimePlay() {
    	if (preferences != null) {
    		String userId = preferences.getString("kiwi_user_id_007");
    		if(userId==null|| userId .trim().equals("")) {
    			preferences.put("kiwi_first_time_007", true);
    		}else{ 
        		preferences.put("kiwi_first_time_007", false);
    		}
    	}
	}

	@Override
	public boolean isFirstTimePlay() {
		return preferences == null ? false : preferences.getBoolean("kiwi_first_time_007");
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public Object getContextObject() {
		return this;
	}

	@Override
	public Object getHandlerObject() {
		return this.handler;
	}

	@Override
	public String getDatabaseName() {
		return FileDbHelper.APK_DATABASE_NAME;
	}

	@Override
	public String getNewDatabaseName() {
		return FileDbHelper.NEW_GAME_DATABASE_NAME;
	}

	@Override
	public String getDatabasePath() {
		return getActualDatabasePath(FileDbHelper.NEW_GAME_DATABASE_NAME);
	}
	
	/**
	 * Resolves through the application context, giving the absolute path inside the app's database
	 * directory whether or not the file exists.
	 */
	public String getActualDatabasePath(String dbName){
		return getApplication().getDatabasePath(dbName).getAbsolutePath();
	}

	public AssetManager getAndroidAssetManager() {
		return getApplication().getAssets();
	}

	@Override
	public int getNotificationIcon() {
		return notificationIcon;
	}

	/**
	 * Returns null when the package info lookup throws.
	 */
	@Override
	public String getAppVersionName() {
		String s = null;
		try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            s = pInfo.versionName;
        }
        catch(Exception e)
        {
        }
		return s;
	}

	private void updateBuildConfigParams() {
	}
		
	/**
	 * Sets up the libGDX backend by hand: graphics, input, audio, net and files, then the Gdx
	 * statics. The handler created here is the one later used by onCreate, initStorage and the
	 * no-space dialog. When no resolution strategy is configured, FillResolutionStrategy is used.
	 * If the files directory is null, AndroidFiles is built from assets alone.
	 */
	@Override
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config)
	{
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
		input = new AndroidInput(this, this, graphics.getView(), config);
		audio = new AndroidAudio(this, config);
		net = new AndroidNet(this);
		if(getFilesDir() != null) {
			files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
		} else {
			files = new AndroidFiles(getAssets());
		}
		this.listener = listener;
		this.handler = new Handler();

		Gdx.net = getNet();
		Gdx.app = this;
		Gdx.input = getInput();
		Gdx.audio = getAudio();
		Gdx.files = getFiles();
		Gdx.graphics = getGraphics();
		Gdx.net = getNet();

		// requestWindowFeature has to come before setContentView; if content is already shown it
		// throws, and that is only logged.
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception ex)
		{
			log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(graphics.getView(), createLayoutParams());

		createWakeLock(config);
	} 
	
	/**
	 * Sends the user id and device model, plus the primary email when preferences exist, as crash
	 * reporter metadata. Any failure is printed and otherwise ignored.
	 */
	@Override
	public void setUserDatainCrittercism(String userId, String deviceModel){
		JSONObject metadata = new JSONObject();
	    try {
	       metadata.put("user_id", userId);
	       metadata.put("device", deviceModel);
	       if (preferences != null) {
	    	   metadata.put("email", preferences.getPrimaryEmail());
	       }
	       Crittercism.setMetadata(metadata);
	       Crittercism.setUsername(userId);
	    } catch (Exception e) {
	       System.out.println("Unable to Set user_id for Crittercism");
	    }
	}

	@Override
	public boolean isStorageAvailable() {
		return (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED));
	}
	
	@Override
	public ICustomLogger getCustomLogger() {
		return AndroidCustomLogger.getInstance();
	}

	@Override
	public void switchLocation(GameLocation newLocation) {
		game.switchLocation(newLocation);
	}

	/**
	 * Uses the server epoch time cast to int as the alarm id and keeps it, so
	 * cancelUserOfflineEvent cancels this exact alarm. Does nothing while no notification manager
	 * exists.
	 */
	@Override
	public void setUserOfflineEvent(int delay) {
		if (androidNotificationManager != null) {
			userOfflineAlarmIndex = (int) Utility.getCurrentEpochTimeOnServer();
			EventLogger.GENERAL.debug("UserStatus","scheduling offline event: "+ userOfflineAlarmIndex);
			androidNotificationManager.scheduleEvent(UserStatusAlarmReceiver.class, userOfflineAlarmIndex, delay, new String[]{"status", Config.UserStatus.OFFLINE.toString()});
		}
	}

	/**
	 * Cancels only the most recently scheduled offline alarm, since only that id is kept.
	 */
	public void cancelUserOfflineEvent() {
		if (androidNotificationManager != null) {
			EventLogger.GENERAL.debug("UserStatus","removing offline event: "+ userOfflineAlarmIndex);
			androidNotificationManager.cancelEvent(UserStatusAlarmReceiver.class, userOfflineAlarmIndex);
		}
	}

	/**
	 * Sets DB_DELETED before removing the current database file at the path from getDatabasePath.
	 */
	@Override
	public void deleteDatabaseOnSeurityError() {
		Gdx.app.debug("DBSECURITY", "deeleting database");
		Config.DB_DELETED = true;
		File file = new File(getDatabasePath());
		file.delete();
	}

	/**
	 * Registers only when no GCM id is stored or the stored id is empty. checkDevice throws on
	 * devices without GCM support, and that case is logged as not supported.
	 */
	@Override
	public void registerToGCM() {
		try {
			GCMRegistrar.checkDevice(this);
			EventLogger.GENERAL.debug("GCMRegister", "registerToGCM called");
			String regId = User.userPreferences.getString(Config.GCM_ID);
			if (regId == null || regId.equals("")) {
				EventLogger.GENERAL.debug("GCMRegister", "Registering for GCM as regId is null");
				GCMRegistrar.register(this, Config.GCM_PROJECT_ID);
			} else {
				EventLogger.GENERAL.debug("GCMRegister", "Already Registered: regId = " + regId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventLogger.GENERAL.debug("GCMRegister", "Device not supported");
		}
	}
	
	/**
	 * Only results with request code 10001 are handled; all others go no further than super.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
       
        super.onActivityResult(requestCode, resultCode, data);
     
        //Purchase flow request code
        if (requestCode == 10001) {
        	// The manager, purchase client and preferences may not exist if the activity was
        	// recreated for this result, so each one is rebuilt on demand before the result is
        	// handled.
        	if (appBillingManager == null) {
            	appBillingManager = ApplicationBillingManager.getInstance();
        		BaseInAppPurchaseClient.appBillingManager = appBillingManager;
        	}
        	
        	if (appBillingManager.getBaseInAppPurchaseClient() == null) {
        		BaseInAppPurchaseClient baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance()
    					.createIAPClient(com.draviria.util.Config.APPSTORE_BUILDTYPE.toString(),AndroidGame.this,mHandler,"YOUR_MARKET_PUBLIC_KEY");
    			appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);  
            }
        
        	// Rebuilding either preferences reference sets both, so the activity and User share
        	// one preference object.
        	if (preferences == null || User.userPreferences == null) {
        		preferences = AndroidUserPreference.getInstance(true,this);
        		User.userPreferences = preferences;
        		preferences.initializeUserPreferences(this);
        	}
        	
        	if (appBillingManager.handleActivityResult(requestCode,resultCode, data)) {
        		
        	} 
        }
    }
	
	public static boolean isUserDataInitialized() {
		return isUserDataInitialized;
	}


	/**
	 * Resumes server sync only on the first connected-network broadcast after
	 * retryNetworkConnection, then clears the flag so later broadcasts do nothing until the next
	 * retry.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();

			if(active_network != null && active_network.isConnected() && retryConnection)
			{
				if(KiwiGame.serverSyncManager != null){
					KiwiGame.serverSyncManager.resume(true);
				}
				retryConnection = false;
				System.out.println(" INTERNET Connected !!!!");
			}
		}
	};
	private boolean retryConnection = false;
	
	public AndroidUserPreference getPreferences() {
		return preferences;
	}

	@Override
	public void onDbCorruption(Exception e) {
		FileDbHelper.onCorruption(this, e);
	}

	@Override
	public void getConnectionSource() {
		FileDbHelper.getHelper(this, AndroidGame.class);		
	}

	@Override
	public void releaseConnectionSource() {
		FileDbHelper.releaseHelper(AndroidGame.class);	
	}

	@Override
	public void getHelper(Class helperClass) {
		FileDbHelper.getHelper(this, helperClass);
	}

	@Override
	public void releaseHelper(Class helperClass) {
		FileDbHelper.releaseHelper(helperClass);
	}

	@Override
	public void startMethodTracing() {
		Debug.startMethodTracing();
	}

	@Override
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}

	@Override
	public void sendInstalledAppData() {
		KiwiPromotion.sendInstalledApps(AndroidGame.this, ServerConfig.SERVER_BASE_URL, User.getUserId(), 86400);
	}
	
	/**
	 * Only applies when GCM is enabled. A launch with FROM_NOTIFICATION true copies its id
	 * (default -1), text and title into Config; any other intent clears fromNotification.
	 */
	public void handleLaunchIntent(Intent intent){
		if(Config.GCM_ENABLED){
			if(intent != null && intent.getBooleanExtra("FROM_NOTIFICATION", false)){
				Config.notificationId = intent.getIntExtra("ID", -1);
				Config.notificationString = intent.getStringExtra("notificationString");
				Config.notificationTitle = intent.getStringExtra("notificationTitle");
				Config.fromNotification = true;
			}else{
				Config.fromNotification = false;
			}
		}
	}
	
	/**
	 * Removes every entry in the database directory whose name contains "sqlite", so "game.sqlite"
	 * and "game.sqlite-journal" would both go. Always returns true, whatever the delete results.
	 */
	public boolean clearApplicationDataBase() {
		File db= getApplication().getDatabasePath(FileDbHelper.NEW_GAME_DATABASE_NAME);
		File appDir= new File(db.getParent());
		if(appDir.exists()){
			String[] children = appDir.list();
			for(String s:children){
				if(s.contains("sqlite")){
					deleteDir(new File(appDir,s));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s +" DELETED *******************");
				}
			}
		}
		return true;
	}

	/**
	 * Deletes depth-first and returns false as soon as one child cannot be deleted, leaving that
	 * directory's remaining entries in place; a plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Caches the package's version code on the first call, so later calls skip the package
	 * manager.
	 */
	@Override
	public int getVersionCode() {
		if(versionCode == null){
			try{
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
		}
		return versionCode;
	}
}
