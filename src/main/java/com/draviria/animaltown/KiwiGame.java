/*
 * Runs the game's whole lifecycle on libGDX. create builds the asset manager, UI stage and loading
 * screen. render then moves boot forward one step per frame: logo, game init, a background
 * database thread, assets and sounds, and stage initialization. Once everything is ready it draws
 * the game and UI stages instead. Readiness lives in shared static flags that isLoaded combines
 * and resetAllFlags clears, so pause, resume, location switch and reload work by clearing flags
 * and replaying that sequence, reload and switch through dispose and create on the same instance.
 * Keys and touches go to the UI stage first and reach the game stage only when the UI stage does
 * not handle them.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.NetworkMonitorImpl;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.VerifiableDaoEnabled;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.db.support.DiffLoader;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.animaltown.db.support.Verifiable;
import com.draviria.animaltown.notifications.AnimalTownNotificationManager;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.tapjoy.ITapjoyTasks;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GameReloadPopUp;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.GenericJamPopup;
import com.draviria.animaltown.user.IDeviceApplication;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.animaltown.util.IntentSender;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;

public class KiwiGame extends Game implements InputProcessor, IClickListener{

	/**
	 * Ten seconds in milliseconds. After a resume, render keeps wasPaused set until assets report
	 * loaded or this long has passed since resumeProcessing stamped timeLoadReqAssets.
	 */
	private static final int MAX_TIME_LOADING_REQ_ASSETS = 10 * 1000;
	/**
	 * create sets this to epoch seconds, and resume shifts it forward by the paused span.
	 * logAppStartEvents then turns it into elapsed seconds. Example: create at 1000, pause at
	 * 1010, resume at 1030 gives 1020, and a first game frame at 1025 logs 5.
	 */
	public static long loadTime;
	/**
	 * Zero until the first pause, so resume can tell a launch from a real resume. resume clears
	 * it, and so does dispose unless a location switch is running.
	 */
	public static long pauseTime;
	public static IDeviceApplication deviceApp = null;
	private String TAG = KiwiGame.class.getName();
	private SpriteBatch spriteBatch;
	/**
	 * Rolling log of lifecycle actions written by updateGameState, which trims it to at most 11
	 * timestamped entries.
	 */
	public static Queue<String> gameStateHistory;
	public static com.draviria.animaltown.ui.CustomSkin skin;
	public static ATFluidStage gameStage;
	public static FixedStage uiStage;
	public static AnimalTownNotificationManager atNotificationManager = null;
	public static BaseAppBillingManager appBillingManager;
	private static final Random rand = new Random();
	public static IAnalyticsTracker analyticsTracker;
	
	public static ITapjoyTasks tapjoyInstance = null;
	public static ServerSyncManager serverSyncManager = null;
	public static IntentSender intentSender = null;
	/**
	 * While false, render calls initdb every loading frame and getProgress asks DatabaseLoader for
	 * the database share.
	 */
	public static boolean dataLoaded = false;
	private static boolean stagesInitialized = false;
	private static boolean assetsLoaded = false;
	FPSLogger fpsLog;
	public static boolean isPaused = false;
	public static boolean wasPaused = false;
	/**
	 * Counts loading frames after a resume: frames 0 and 1 return early, frame 2 runs
	 * resumeProcessing. Reset to 0 once assets load or the timeout passes.
	 */
	private static int afterResumeRenderIndex = 0;
	public static long renderStartTimeInMillis = System.currentTimeMillis();
	
	public static long sessionStartTime = 0;
	public static long sessionPauseTime = 0;
	public static long sessionLengthCumulative = 0;
	public static LoadingScreen loadingScreen = null;
	private static Timer gameGenericTimer;
	public boolean appStartFired = false;
	public boolean sessionStartFired = false;
	public boolean appLoadCompleteFired = false;
	/**
	 * When true, render draws only the loading screen for one frame and then clears the flag.
	 * create sets it, and so does leaving the logo.
	 */
	private boolean shallowRender = true;
	public static boolean isGameInitialized = false;
	public boolean isGameReloadPopUpShown = false;
	/**
	 * Start of the post-resume asset window, stamped by resumeProcessing. While it is 0 the
	 * timeout test in render is already satisfied.
	 */
	private static long timeLoadReqAssets = 0;
	
	public static long pauseTimeInSecs = 0;
	public static long resumedTimeInSecs = 0;
	
	/**
	 * Drives the two warm-up calls in renderGameStage: 0 means firstRender is due, 1 means
	 * secondRender is due. pause resets it so both replay.
	 */
	private int stageRenderIndex = 0;
	boolean controlKeyIsPressed = false;
	private static boolean soundInitialized = false;
	private static boolean freshLaunch = true;
	private static String versionName = null;
	private static NetworkMonitor networkMonitor = null;
	public static ConnectionErrorType connectionErrorType = ConnectionErrorType.NO_ERROR;
	
	//for storing location when location switch is called;
	private GameLocation newLocation = GameLocation.DEFAULT;
	
	public static long createStartTime = 0;
	private static long methodTraceStartTime = 0;
	private	static long methodTraceCompleteTime = 10000; // In milli seconds
	public static boolean isFocused = true;
	
	private static boolean isUiStageInitialized = false;
	private static boolean isGameStageInitialized = false;
	/**
	 * Incremented by each initializeStages call and passed to both stages' afterInitialize.
	 * getProgress counts it as fifths of the stage share.
	 */
	private static int initializationIndex = 0;
	/**
	 * resume sets this to 0, so the maintenance interval restarts from the first game frame after
	 * resume.
	 */
	private static long lastMaintanenceTime = KiwiGame.renderStartTimeInMillis;
	
	public static boolean isLocationSwitch = false;

	/**
	 * When true, stage initialization is held back and touches go only to the UI stage. Set by the
	 * update, base-lock and reload popups.
	 */
	public static boolean showPopupDuringLaunch = false;
	private static boolean isExit = false;
	/**
	 * Tasks queued by setRunnable. renderGameStage runs the oldest one, at most one per frame.
	 */
	private static Array<Runnable> runnableQ = new Array<Runnable>(2);
	private DbThread dbThread = null;
	
	
	/**
	 * Only records the device. The rest of the services come later through initialize and
	 * setPreferencesNotificationManager.
	 */
	public KiwiGame(IDeviceApplication _deviceApp)
	{
		KiwiGame.deviceApp = _deviceApp;
		SharedConfig.device = deviceApp;
	}
	
	/**
	 * Shared setup for the full public constructor: timer, services, notification manager, network
	 * monitor and download config.
	 */
	private KiwiGame(BaseAppBillingManager _appBillingManager,GameNotificationManager _gameNotificationManager, int notificationIcon, ServerSyncManager _serverSyncManager, ITapjoyTasks _tapjoyInstance , IntentSender _intentSender)
	{
		gameGenericTimer = new Timer();
		
		appBillingManager = _appBillingManager;
		atNotificationManager = new AnimalTownNotificationManager(_gameNotificationManager,notificationIcon);
		tapjoyInstance = _tapjoyInstance;
		serverSyncManager = _serverSyncManager;
		intentSender = _intentSender;
		ServerApi.setSyncManager(serverSyncManager);
		createNetworkMonitor();
		initDownloadManagerConfig();
	}
	

	/**
	 * Averages three shares: database, assets and stage initialization. Example: data not loaded
	 * with DatabaseLoader at 40, assets not loaded, initializationIndex 0 gives (40+0+0)/3 = 13.
	 * With data and assets done and two initializeStages calls it gives (100+100+40)/3 = 80.
	 */
	public static int getProgress(){
		int progressAssets=100;    
	      
      int progressDB=100;
      
      
      if(!dataLoaded){
			progressDB = DatabaseLoader.getProgress();
      }
      
      if(!assetsLoaded){
			progressAssets=0;
      }
    
		// Once all three flags are set the result is pinned at 100, whatever initializationIndex
		// reached.
		if(dataLoaded && assetsLoaded && stagesInitialized){
			return 100;
		}
		
		int totalProcesses = 3;
		
		// Integer math: each stage initialization pass adds 20, so five passes fill this share.
		int completedInitializations = 100 * initializationIndex / 5;
		
		return (progressAssets + progressDB + completedInitializations) / totalProcesses;
	}
	
	public KiwiGame(UserPreference _preferences, IDeviceApplication _deviceApp, BaseAppBillingManager _appBillingManager, GameNotificationManager _gameNotificationManager, int notificationIcon, ServerSyncManager _serverSyncManager, ITapjoyTasks _tapjoyInstance , IntentSender _intentSender) 
	{
		// Chains first, so the timer, network monitor and notification manager exist before the
		// preferences and device are stored.
		this(_appBillingManager,_gameNotificationManager,notificationIcon,_serverSyncManager, _tapjoyInstance , _intentSender );
		
		User.userPreferences = _preferences;
		KiwiGame.deviceApp = _deviceApp;
		SharedConfig.device = deviceApp;
	}
	
	/**
	 * Same setup as the private constructor, plus the analytics tracker. The notification manager
	 * is left to setPreferencesNotificationManager.
	 */
	public void initialize(BaseAppBillingManager _appBillingManager, ServerSyncManager _serverSyncManager, ITapjoyTasks _tapjoyInstance , IntentSender _intentSender, IAnalyticsTracker _analyticsTracker)
	{
		gameGenericTimer = new Timer();
		
		appBillingManager = _appBillingManager;
		tapjoyInstance = _tapjoyInstance;
		serverSyncManager = _serverSyncManager;
		intentSender = _intentSender;
		analyticsTracker = _analyticsTracker;
		ServerApi.setSyncManager(serverSyncManager);
		createNetworkMonitor();
		initDownloadManagerConfig();
	}
	
	/**
	 * Replaces any existing monitor and passes it to Utilities together with the batching settings
	 * from ServerConfig.
	 */
	private static void createNetworkMonitor() 
	{
		networkMonitor = new NetworkMonitorImpl();
		// 3000 ms connection timeout, 9 tries
		Utilities.initNetworkConfig(networkMonitor,
				3000, 9, ServerConfig.BATCHING_ENABLED, ServerConfig.ServerUrl.BATCH_REQUESTS_URL.getURL());
	}

	/**
	 * Creates the monitor on first use, so callers get a non-null monitor even if no constructor
	 * or initialize has run.
	 */
	public static NetworkMonitor getNetworkMonitor() 
	{
		if(networkMonitor == null)
		{
			createNetworkMonitor();
		}
		return networkMonitor;
	}

	public void setPreferencesNotificationManager(UserPreference _userPreference, GameNotificationManager _gameNotificationManager, int notificationIcon)
	{
		User.userPreferences = _userPreference;
		atNotificationManager = new AnimalTownNotificationManager(_gameNotificationManager,notificationIcon);
	}
	
	private void initDownloadManagerConfig()
	{
		// 3000 ms download timeout, 9 tries
		Utilities.initDownloadManagerConfig(3000, 9);
	}
	
	/** Method is invoked whenever there is an OnCreate **/
	@Override
	public void create() {
		
		// Read by render for the loading-time logs. render sets it to 0 after logging once, so the
		// logs appear once per create.
		createStartTime = System.currentTimeMillis();
		
		EventLogger.LIFECYCLE.debug("Create at time ", System.currentTimeMillis());
		
		Config.initialize();// initialize Config's static variables if required
		Gdx.app.setLogLevel(Config.LOG_LEVEL_2);
		
		updateGameState(Config.StateAction.CREATE);
		
		// create also runs on reload and location switch, so every readiness flag must start false
		// again to replay the boot sequence.
		resetAllFlags();
		
		loadTime = System.currentTimeMillis() / 1000;
		pauseTimeInSecs = 0;
		resumedTimeInSecs = 0;
		isGameReloadPopUpShown = false;
		
		// On a location switch the texture asset manager, boot UI assets and sound manager from
		// the previous load are kept.
		if(!KiwiGame.isLocationSwitch)
		{
			//Create asset manager
			GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
			UiAsset.bootInitialize();
			
			SharedConfig.soundManager = new SoundManager();
		}
	
		// Must come before the loading screen, which draws with the UI stage's sprite batch.
		initializeFixedStage();
		loadingScreen = new LoadingScreen(uiStage.getSpriteBatch());
		setScreen(loadingScreen);
		
		// Makes the first render frame draw only the loading screen before any initialization
		// work.
		shallowRender = true;
		// KiwiGame is the input processor itself and routes each event to the stages.
		Gdx.input.setInputProcessor(this);// set the input processor to handle movement of screen
		Gdx.app.debug("TIMESTAMP (CREATE END) : ", "" + System.currentTimeMillis());
		
	}

	public static void startMethodTracing() {
		EventLogger.GAME.info("Starting method tracing....");
		methodTraceStartTime = System.currentTimeMillis();
		methodTraceCompleteTime = 0;
		deviceApp.startMethodTracing();
	}

	/**
	 * A value of 0 or less stops tracing on the device at once; a positive value is only stored in
	 * milliseconds.
	 */
	public static void stopMethodTracing(long timeInSecs) {
		if(timeInSecs <= 0)
		{
			deviceApp.stopMethodTracing();
		}
		methodTraceCompleteTime = timeInSecs*1000;
		EventLogger.GAME.info("Method tracing stopped....");
	}
	
	/** Render loop of the game.
	 * If it is paused, only the screen is cleared and a pending location switch is performed.
	 * If it is loaded, the game and UI stages are drawn.
	 * Otherwise the loading screen is rendered and the loading sequence is advanced. **/
	@Override
	public void render() {
		
		// Frame timestamp that doPeriodicMaintanence reads for the whole frame.
		renderStartTimeInMillis = System.currentTimeMillis();
				
		// While paused, only the screen is cleared, and any pending location switch is carried
		// out.
		if(checkPause()){
			return;
		}
		
		if(isLoaded())
		{
			clearScreen();

			// A loading screen left in LOADING or SWITCHING keeps drawing until its progress
			// completes. Only then is it hidden and the stages take over.
			if(loadingScreen.currentState != LoadingScreen.ScreenState.INACTIVE){
				//We have entered into game. And still, that game is being loaded.
				if(((loadingScreen.currentState == LoadingScreen.ScreenState.LOADING) 
						|| (loadingScreen.currentState == LoadingScreen.ScreenState.SWITCHING))
						&& (!loadingScreen.isProgressComplete())){
					super.render();
					
					return;
				}
				else{
					loadingScreen.hide();
				}
			}

			if(createStartTime > 0){
				EventLogger.LIFECYCLE.debug("Loading time : ", System.currentTimeMillis() - createStartTime);
				EventLogger.LIFECYCLE.debug("Exist external time for asset manager : ", GameAssetManager.totalExternalTime);
				EventLogger.LIFECYCLE.debug("Exist internal time for asset manager : ", GameAssetManager.totalInternalTime);
				EventLogger.LIFECYCLE.debug("Exist check time for asset manager : ", GameAssetManager.totalExistTime);
				createStartTime = 0;
			}
			
			/** In normal game loading, once you enter, Game Stage and UI Stage **/
			renderGameStage();
			renderUiStage();

			// Example: resumeProcessing stamps 5000 ms. If assets are still not loaded at 15001
			// ms, the 10 s limit passes and the resume state is cleared anyway.
			if(KiwiGame.assetsLoaded || (System.currentTimeMillis() - timeLoadReqAssets) > MAX_TIME_LOADING_REQ_ASSETS){
				wasPaused = false;
				afterResumeRenderIndex = 0;
				timeLoadReqAssets = 0;
			}
		}
		else{
			
			// Called on every loading frame, but initdb starts the database thread only while
			// dbThread is null.
			if((KiwiGame.isGameInitialized) && (!dataLoaded)){
				initdb();//load the database to update the list
			}
			
			/**
			 * If game reload popup is invoked, no need of rendering any of the stage.
			 */
			if(isGameReloadPopUpShown){
				clearScreen();
				super.render();
				return;
			}
			
			boolean isLogo = false;
			
			//Render the Logo Screen
			if(!isLoaded())
			{
			
				isLogo = loadingScreen.currentState == LoadingScreen.ScreenState.LOGO;
				// super.render draws the current screen, which during boot is the loading screen.
				super.render();//render the loading screen for starters
				
				// a shallow render only draws the loading screen for this frame
				 if(shallowRender){
					 shallowRender = false;
					 return;
				 }
				
				// Initialize the game variables. Needs to be done once per instance
				if(!KiwiGame.isGameInitialized){
					initializeGame();
				}
				
				// Resume path: stages survive a pause, but assetsLoaded was cleared. Two frames
				// only draw the loading screen, the third runs resumeProcessing, and later frames
				// block on the asset manager until update reports it done.
				if(KiwiGame.areStagesInitialized()){
					if((wasPaused)){
						if(afterResumeRenderIndex < 2){
							EventLogger.LIFECYCLE.debug("First Render time : " + (System.currentTimeMillis() - createStartTime));
							afterResumeRenderIndex++;
							return;
						}
						else{
							if(afterResumeRenderIndex == 2){
								EventLogger.LIFECYCLE.debug("Second Render time : " + (System.currentTimeMillis() - createStartTime));
								afterResumeRenderIndex++;
								resumeProcessing();
							}
							if((afterResumeRenderIndex >= 2) && !KiwiGame.assetsLoaded){
								GameAssetManager.TextureAsset.getAssetManager().finishLoading();
								KiwiGame.assetsLoaded = GameAssetManager.TextureAsset.getAssetManager().update();
								EventLogger.LIFECYCLE.debug("Asset Manager load time : " + (System.currentTimeMillis() - createStartTime));
							}
						}
					}
				}

				// If the loadingScreen currently shows the logo, don't do anything else.
				if(loadingScreen.currentState == LoadingScreen.ScreenState.LOGO)
				{
					return;
				}			
				
				// the logo was just left; render the loading screen once more before continuing
				if(isLogo)
				{
					shallowRender = true;
					return;
				}
			}
				
			// A locked base holds the launch through the UI stage and stops this frame before the
			// asset and sound steps.
			if(dataLoaded)
			{
				boolean isbaseLocked = User.isBaseLocked();
				if(isbaseLocked)
				{
					showPopupDuringLaunch = true;
					uiStage.onBaseLocked();
					return;
				}
			}
				
			// Runs once per load, because checkAndShowUpdatePopUp sets versionName and pause,
			// dispose and resetAllFlags clear it.
			if(dataLoaded && (versionName == null) && (loadingScreen.currentState != LoadingScreen.ScreenState.INACTIVE) && ServerConfig.UPDATE_MARKET){
				checkAndShowUpdatePopUp();
			}
			
			// The first pass only sets the flag, so the sound and stage steps in the else branch
			// start one frame later.
			if(!KiwiGame.assetsLoaded)
			{
				KiwiGame.assetsLoaded = true;
			}
			else
			{
				//things to be done only after Assets are loaded;
				if(!soundInitialized){
					initializeSettings();
					
					SharedConfig.soundManager.initialize(SoundList.getAllSoundNames());
					soundInitialized = true;
				}
				
				// Assets now also require every sound to be loaded. Until they are, the flag
				// alternates: this frame clears it, the next sets it back above, and the one after
				// checks again.
				if(soundInitialized){
					KiwiGame.assetsLoaded = KiwiGame.assetsLoaded && SharedConfig.soundManager.isAllLoaded();
				}
				
				// Stages initialize only when assets, data and sound are ready and no launch popup
				// holds the game. Otherwise the check repeats on later frames.
				if(KiwiGame.assetsLoaded && dataLoaded && soundInitialized && !stagesInitialized && !KiwiGame.showPopupDuringLaunch){
					EventLogger.LIFECYCLE.debug("Stages init time : " + (System.currentTimeMillis() - createStartTime));
					initializeStages();
				}
			}
		
		}
	}
	
	/** Pauses the stages and sounds, reschedules reminders, flushes pending server requests
	 * and resets the diff loader if the data was not loaded yet.
	 */
	@Override
	public void pause() {
		EventLogger.LIFECYCLE.debug("Pause at time ", System.currentTimeMillis());
		
		updateGameState(Config.StateAction.PAUSE);
		
		// Captured before assetsLoaded is cleared below, because isLoaded depends on that flag.
		boolean wasLoaded = isLoaded();
		
		// mark assets loaded false so that it reloads the assets when user resumes from this game again
		GameAssetManager.TextureAsset.onPause();
		KiwiGame.assetsLoaded = false;
		
		// The next game frame replays firstRender and secondRender, and secondRender resumes the
		// sounds paused below.
		stageRenderIndex = 0;
		pauseTime = Utility.getCurrentEpochTime();
		// Lets the update check run again on the next load.
		versionName = null;
		showPopupDuringLaunch = false;
		// The stages only exist in a usable state after initialization, so they are paused only
		// then.
		if(stagesInitialized)
		{
			gameStage.pause();
			uiStage.pause();
		}
		
		//stop all the SFX sounds
		SharedConfig.soundManager.pauseAll();
		
		// switchLocation calls pause internally with this flag set, so reminders are not
		// rescheduled during a location change.
		if(!isLocationSwitch)
		{
			if(atNotificationManager != null && dataLoaded)
			{
				atNotificationManager.scheduleGameReminderAlarm(-1);//reschedules alarm for reminder.
				atNotificationManager.scheduleLimitedReminderAlarm();//reschedules alarm for checking limited edition game changes
				//atNotificationManager could be null when db has not been initiated, game created fresh and app pushed to background exiting the game.
			}
		}
			
		isPaused = true;
		wasPaused = true;
		
		// Uses wasLoaded, which was taken before assetsLoaded was cleared.
		if(getNetworkMonitor().isConnectionError() && wasLoaded){
			ServerApi.takeAction(ServerAction.SEND_RESOURCES_TO_SERVER, true, User.getUserId());
		}
		
		if(serverSyncManager != null){//To flush all the pending requests in server sync manager
			serverSyncManager.forceSync();
		}
		
		// Server-time stamp that resume subtracts from its own stamp to decide whether to show the
		// reload popup.
		pauseTimeInSecs = Utility.getCurrentEpochTimeOnServer();
		
		// Under DiffLoader.diffLock: if data never finished loading and the network is fine,
		// dbThread is dropped so the next initdb starts a new thread, and the user gets a fresh
		// DiffLoader.
		synchronized(DiffLoader.diffLock)
		{
			if(!dataLoaded && !getNetworkMonitor().isConnectionError())
			{
				dbThread = null;
				User.setCurrentDiffLoader(new DiffLoader());
			}
		}
		
		// Cleared for the next pause; switchLocation sets it again right after calling pause.
		isLocationSwitch = false;
		
		super.pause();
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		EventLogger.LIFECYCLE.debug("Window Focus changed to ", hasFocus);
		
		KiwiGame.isFocused = hasFocus;

		//if sound manager is available then update sound status based on focus change
		if(SharedConfig.soundManager != null)
		{
			if(hasFocus)
			{
				SharedConfig.soundManager.resumeAll();
			}
			else
			{
				SharedConfig.soundManager.pauseAll();
			}
		}
	}
	
	/**
	 * Updates the load time with the paused duration, resumes the asset manager and pending requests,
	 * and shows the reload popup when the game was paused for too long.
	 */
	@Override
	public void resume() 
	{
		// Server-time stamp paired with pauseTimeInSecs for the reload check below.
		resumedTimeInSecs = Utility.getCurrentEpochTimeOnServer();
		EventLogger.LIFECYCLE.debug("Resume at time ", System.currentTimeMillis());
		
		updateGameState(Config.StateAction.RESUME);
		
		KiwiGame.isPaused = false;
		// Example: pauseTime 1010 and a resume at 1030 add 20 seconds to loadTime.
		if (pauseTime > 0) //initially it will be zero when app is launched
		{
			loadTime += Utility.getCurrentEpochTime()-pauseTime;
		}
		pauseTime = 0;
		super.resume();
		GameAssetManager.TextureAsset.onResume();
		
		// A recorded connection error hides its popup and restarts the server sync manager.
		if(!ConnectionErrorType.NO_ERROR.equals(KiwiGame.connectionErrorType)){
			KiwiGame.getNetworkMonitor().hideConnectionErrorPopup();
			KiwiGame.serverSyncManager.resume(true);
		}
		
		// Example: paused at server time 1000, resumed at 1700, with reloadTimerInSecs 600: 700 >
		// 600, so a non-enemy user gets the reload popup. A popup already shown is shown again on
		// every resume.
		if(isGameReloadPopUpShown
				|| (
						User.isEnemyUser() == false &&
						((resumedTimeInSecs - pauseTimeInSecs) > GameParameter.reloadTimerInSecs))
			){
			showReloadPopup();
			// Holds stage initialization and sends touches only to the UI stage until the popup is
			// handled.
			showPopupDuringLaunch = true;
		}
		
		// Zero makes doPeriodicMaintanence restart its interval from the next game frame.
		lastMaintanenceTime = 0;
	}

	/**
	 * Stashes popups until PopupGroup reports no current one, so the loop ends only once stash
	 * leaves none. It then reuses the reload popup if it exists or adds a new one.
	 */
	private void showReloadPopup(){
		//send all the popups out of the view.
		PopUp currPopUp = PopupGroup.getInstance().getCurrentPopUp();
		while(null != currPopUp){
			currPopUp.stash();
			currPopUp = PopupGroup.getInstance().getCurrentPopUp();
		}

		PopUp popup = PopupGroup.findPopUp(WidgetId.GAME_RELOAD_POPUP);
		if(null == popup){
			PopupGroup.addPopUp(new GameReloadPopUp(this));
		}else{
			popup.activate();
		}
		isGameReloadPopUpShown = true;
	}
	
	/**
	 * Run by render on the third loading frame after a resume. It resumes stages that already have
	 * data, clears the paused flag and starts the asset timeout.
	 */
	private void resumeProcessing(){
		Gdx.app.debug("Resume Processing", "Time " + System.currentTimeMillis());
		if(atNotificationManager != null)
		{
			atNotificationManager.cancelAllNotifications();
		}
		if(stagesInitialized && dataLoaded){
			//resume the stages
			gameStage.resume();
			uiStage.resume();
		}
		
		isPaused = false;
		long currentTime = System.currentTimeMillis()/1000;
		// Example: sessionPauseTime 1000 s, now 1400 s, sessionResumeThreshold 300: the 400 s gap
		// resets the session length and EventManager.
		if((currentTime - sessionPauseTime) > GameParameter.sessionResumeThreshold)
		{
			sessionLengthCumulative = 0;
			EventManager.reset();
		}
		
		// An exit popup left open when the app paused is put away on resume.
		PopUp exitGamePopup = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
		if(null != exitGamePopup){
			exitGamePopup.stash();
		}
		
		timeLoadReqAssets = System.currentTimeMillis();
		Gdx.app.debug("Resume Processing", "END Time " + System.currentTimeMillis());
	}
	
	/**
	 * One lazily created batch shared by the UI and game stages. dispose frees and nulls it on
	 * exit, so the next create builds a new one.
	 */
	private SpriteBatch getSpriteBatch() {
		if(spriteBatch == null)
		{
			spriteBatch = new SpriteBatch();
		}
		return spriteBatch;
	}
	
	private void initializeFixedStage()
	{
		// A location switch outside base mode keeps the existing UI stage and only notifies it.
		// Every other case builds a new FixedStage.
		if(isLocationSwitch && !Config.isBaseMode())
		{
			uiStage.afterLocationSwitch();
		}
		else
		{
			EventLogger.GAME.debug("Initializing the Fixed Stage");
			uiStage = new FixedStage(getSpriteBatch());
		}
	}

	/**
	 * afterInitialize can need several calls, each made in a later frame with a higher
	 * initializationIndex. The game stage waits until the UI stage reports done.
	 */
	private void initializeStages(){
		afterInitializeUiStage();
		afterInitializeGameStage();
		
		try{
			// Asset loading errors here are logged and not thrown, so initialization still counts
			// as a pass.
			GameAssetManager.TextureAsset.getAssetManager().finishLoading(true);
		}
		catch(GdxRuntimeException e){
			EventLogger.GAME.error("Unable to finish asset manager loading", e);
		}
		EventLogger.LIFECYCLE.debug("Asset Manager finish loading time : ",System.currentTimeMillis() - createStartTime);
		
		initializationIndex++;
		KiwiGame.stagesInitialized = (isUiStageInitialized && isGameStageInitialized);
		
		if(stagesInitialized)
		{
			// Clearing this makes isLoaded false for one more loading frame. That frame runs
			// initializeSettings and sound initialization again before the game frames start.
			KiwiGame.soundInitialized = false;
		}
	}
	
	/**
	 * The UI stage's afterInitialize returns true when it has finished; only then does
	 * afterInitializeGameStage proceed.
	 */
	private void afterInitializeUiStage(){
		if(!isUiStageInitialized)
		{
			isUiStageInitialized = uiStage.afterInitialize(initializationIndex);
			EventLogger.LIFECYCLE.debug("Ui Stage after initialize time : ", System.currentTimeMillis() - createStartTime);
			EventLogger.LIFECYCLE.debug("Render index : ", initializationIndex);
		}
	}
	
	private void afterInitializeGameStage(){
		if(isUiStageInitialized && !isGameStageInitialized)
		{
			isGameStageInitialized = gameStage.afterInitialize(initializationIndex);
			EventLogger.LIFECYCLE.debug("Game Stage after initialize time : ", System.currentTimeMillis() - createStartTime);
			EventLogger.LIFECYCLE.debug("Render index : ", initializationIndex);
			
			if(isGameStageInitialized)
			{
				// Once the game stage is ready, the UI stage is given a reference to it.
				uiStage.onStageInit(gameStage);
			}
		}
	}
	
	/**
	 * Example with a 30000 ms interval: after resume sets the last time to 0, the first frame at
	 * 100000 ms records 100000, so the next run comes at 130000 ms or later. Base mode also frees
	 * unused textures.
	 */
	private void doPeriodicMaintanence()
	{
		long currentTime = renderStartTimeInMillis;
		
		if(lastMaintanenceTime == 0)
		{
			lastMaintanenceTime = currentTime;
		}
		
		if((currentTime - lastMaintanenceTime)  >= Config.PERIODIC_MAINTANANCE_TIME)
		{
			lastMaintanenceTime = renderStartTimeInMillis;
			if(Config.isBaseMode()){
				// remove unused textures
				GameAssetManager.TextureAsset.disposeUnusedTextures();
			}
			
			EventLogger.GENERAL.debug("FPS", ""+Gdx.graphics.getFramesPerSecond());
		}
	}
	
	public void renderGameStage(){
		
		// Checked before firstRender so the two warm-up calls never run in the same frame: index 0
		// runs firstRender and becomes 1, and the next frame runs secondRender.
		if(stageRenderIndex == 1)
		{
			gameStage.secondRender();
			uiStage.secondRender();
			SharedConfig.soundManager.resumeAll();
			stageRenderIndex++;
		}
		
		if(stageRenderIndex == 0){
			gameStage.firstRender();
			uiStage.firstRender();
			stageRenderIndex++;
			
			logAppStartEvents();
		}

		// Sound updates wait until the resume state is cleared in render.
		if(wasPaused == false)
		{
			SharedConfig.soundManager.updateAll();
			
		}
		
		doPeriodicMaintanence();
		
		// Only one queued task runs per frame, so a burst of setRunnable calls spreads over
		// several frames.
		if(runnableQ.size > 0)
		{
			Runnable runnable = runnableQ.removeIndex(0);
			
			if(runnable != null)
			{
				runnable.run();
			}
		}
		
		//Force Batch Mode on while the game stage acts, so requests are batched; it is released on a random frame.
		serverSyncManager.setForcedBatchMode(true);
		gameStage.act(Gdx.graphics.getDeltaTime());
		if(gameStage.commonLibInitialized)
		{
			// nextInt(10) exceeds 8 only for 9, so about one frame in ten marks the user online
			// and releases forced batching.
			int randNum = rand.nextInt(10);
			if(randNum > 8){
				ServerApi.setUserOnlineOnServer(Config.UserStatus.ONLINE);
				serverSyncManager.setForcedBatchMode(false);
			}
		}
		
		gameStage.draw();
	}

	/**
	 * Same batching rule as renderGameStage: forced on while the stage acts and released about one
	 * frame in ten once the common library is up.
	 */
	private void renderUiStage(){
		//Force Batch Mode on while the UI stage acts, so requests are batched; it is released on a random frame.
		
		serverSyncManager.setForcedBatchMode(true);
		uiStage.act(Gdx.graphics.getDeltaTime());
		
		if(gameStage.commonLibInitialized)
		{
			int randNum = rand.nextInt(10);
			if(randNum > 8){
				serverSyncManager.setForcedBatchMode(false);
			}
		}
		
		uiStage.draw();
		if(Config.SHOW_STATS)
		{
			uiStage.drawStats();
		}
		
	}
	
	
	/** As usual, very trivial things **/
	private void clearScreen() {
		// Uses the background colour of Config.CURRENT_LOCATION, so paused and loading frames
		// match the location.
		Gdx.gl.glClearColor(Config.CURRENT_LOCATION.backgroundColor.r, Config.CURRENT_LOCATION.backgroundColor.g, Config.CURRENT_LOCATION.backgroundColor.b, Config.CURRENT_LOCATION.backgroundColor.a);// set color to use to clear screen
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);// clear the color buffer
	}
	
	/**
	 * Runs once per load, since resetAllFlags clears isGameInitialized. It is done before the
	 * stages are checked in render.
	 */
	private void initializeGame(){
		
		deviceApp.initializeGame();
		
		UiAsset.initialize();
		Config.disableSoundPoolForUnsupportedDevices();
		DatabaseLoader.populateProfaneWordsList();
		
		if(atNotificationManager != null)
		{
			atNotificationManager.cancelAllNotifications();
		}
		KiwiGame.isGameInitialized = true;
		
	}
	
	private void initializeSettings()
	{
		UserGameSettings.initialize();
	}
	
	/**
	 * All four flags must hold. pause clears assetsLoaded and initializeStages clears
	 * soundInitialized, so either one sends render back to the loading branch.
	 */
	public boolean isLoaded(){
		return (KiwiGame.stagesInitialized && KiwiGame.assetsLoaded && KiwiGame.dataLoaded && soundInitialized);
	}
	
	public static boolean areStagesInitialized(){
		return KiwiGame.stagesInitialized; 
	}
	
	/**
	 * Returns false for every key. BACK and LEFT do nothing until the stages are initialized. In
	 * an attack without a forced guided task they warn about ending the attack. Otherwise an open
	 * popup gets the press first, and the exit popup opens if none takes it.
	 */
	@Override
	public boolean keyDown(int keycode) {
	    switch(keycode){
	    case Keys.HOME:
	    	deviceApp.onHomePressed();
	    	break;
	    case Keys.BACK:
	    case Keys.LEFT:
	    	if(!stagesInitialized)
	    	{
	    		break;
	    	}
	    	
			if (Config.currentCombatMode == Config.CombatMode.ATTACK && 
					!uiStage.getGuidedTaskGroup().hasForcedTask()) 
			{
				uiStage.showAttackEndWarningPopup();
				break;
			}
	    	
	    	if(!PopupGroup.getInstance().onBackPressed()) // OK, so not any popup.
	    	{
	    		uiStage.showExitPopUp(this);// exit from the game
	    	}
			break;
	    // Held state for the control shortcuts below; keyUp clears it.
	    case Keys.CONTROL_LEFT: 
	    	controlKeyIsPressed = true;
	    	break;
	    case Keys.R:
	    	if(controlKeyIsPressed){
	    		reload();
	    	}
	    	break;
	    case Keys.S:
	    	if(controlKeyIsPressed)
	    	{
	    		deviceApp.onPowerButtonPressed();
	    	}
	    	break;
	    // The raw key codes 244 and 245, with control held, switch to the current base or navigate
	    // to the enemy base keyed "faction_4_".
	    case 244:
	    	if(controlKeyIsPressed)
	    	{
	    		User.switchToCurrentBase();
	    	}
	    	break;
	    case 245:
	    	if(controlKeyIsPressed)
	    	{
	    		String key = "faction_" + 4 + "_";
	    		User.navigateToEnemyBase(key, Config.SwitchMode.ENEMY_KNOWN);
	    	}
	    	break;
		case Keys.UP:
			if(controlKeyIsPressed){
				KiwiGame.gameStage.deltaZoomIn();	
			}
			break;
		case Keys.DOWN:
			if(controlKeyIsPressed){
				KiwiGame.gameStage.deltaZoomOut();	
			}
			break;
		default:
			break;
	    }
		return false;
	}
	
	/**
	 * Returns the paused flag so render skips the frame. A pending location switch runs from here
	 * on the render thread.
	 */
	private boolean checkPause(){
		
		if(KiwiGame.isPaused){
			clearScreen();
			if(KiwiGame.isLocationSwitch)
			{
				switchLocation();
			}
		}
		
		return KiwiGame.isPaused;
	}
	
	/**
	 * Order matters. pause runs with the switch flag set, so reminders are skipped, and it clears
	 * the flag, so the flag is set again. The stages prepare, then dispose and create rebuild the
	 * game. create's resetAllFlags clears isPaused and ends the pause. The new location and the
	 * SWITCHING state keep the loading screen up until progress completes.
	 */
	private void switchLocation(){
		loadTime = System.currentTimeMillis() / 1000;
		isLocationSwitch = true;
		GameAssetManager.TextureAsset.onLocationSwitch();
		pause();
		isLocationSwitch = true;
		gameStage.beforeLocationSwitch();
		uiStage.beforeLocationSwitch();

		freshLaunch = false;
		dispose();
		create();
		
		Config.CURRENT_LOCATION = newLocation;

		loadingScreen.currentState = LoadingScreen.ScreenState.SWITCHING;
	}
	
	
	/**
	 * Only requests the switch. The next render sees isPaused, and checkPause performs it.
	 */
	public void switchLocation(GameLocation _location)
	{
		isLocationSwitch = true;
		newLocation = _location;
		isPaused = true;
	}

	/**
	 * Setting isExit before dispose takes the exit path: the closed game is registered,
	 * DisposeHandler.onExit runs and the sprite batch is freed. The location is reset to default
	 * and the load-complete event is allowed to fire again.
	 */
	public void reload(){
		pause();

		isExit = true;
		dispose();
		
		Config.CURRENT_LOCATION = GameLocation.DEFAULT;
		freshLaunch = true;
		appLoadCompleteFired = false;
		create();
	}
	
	
	
	
	@Override
	public boolean keyUp(int keycode) {
	    switch(keycode){
	    case Keys.CONTROL_LEFT: 
	    	controlKeyIsPressed = false;
	    	break;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		
		// Nothing is typed into the stages until the game is loaded; the UI stage gets the
		// character before the game stage.
		boolean returnVal = false;
		
		if(!isLoaded())
		{
			return returnVal;
		}
		
		//UiStage value should be checked and Gamestage should be used only on false return.
		returnVal = uiStage.keyTyped(character);
		
		if(!returnVal)
		{
			returnVal = gameStage.keyTyped(character);
		}
		
		return returnVal;
		
	}

	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void resize(int width, int height) {
		
	}
	
	@Override
	public void dispose() 
	{
		EventLogger.LIFECYCLE.debug("Dispose at time ", System.currentTimeMillis());
		
		updateGameState(Config.StateAction.DISPOSE);
		
		super.dispose();
		
		// Dropping the thread reference lets initdb start a new database thread on the next
		// create.
		dbThread = null;
		
		versionName = null;
		
		// Exit path only: registers the closed game with the notification manager unless
		// Config.DB_DELETED is set, and logs an error otherwise.
		if(isExit)
		{
		      if(atNotificationManager !=null && !Config.DB_DELETED)
		      {
				atNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.EXIT);
		      }
		      else
		      {
		    	  Log.e(TAG, "Unable to set session length notification. ATNotificationManager was NULL");
		      }
		}
		
	    DisposeHandler.disposeOnFinish();
	    
	    if(isExit){
	    	isExit = false;
	    	DisposeHandler.onExit();

	    	//sanitize sprite batch once exit has happened 
	    	getSpriteBatch().dispose();
	    	spriteBatch = null;
	    }
	    
	    // A location switch keeps pauseTime and sessionPauseTime; other disposals clear them.
	    if(!isLocationSwitch){
	    	pauseTime = 0;
	    	sessionPauseTime = 0;
	    }

		System.gc();
	}
	
	/**
	 * Clears every readiness flag checked by isLoaded and render. It leaves dbThread,
	 * stageRenderIndex and the stage objects alone.
	 */
	private static void resetAllFlags(){
		KiwiGame.assetsLoaded = false;
		soundInitialized = false;
		KiwiGame.dataLoaded = false;
		KiwiGame.isPaused = false;
		KiwiGame.wasPaused = false;
		KiwiGame.stagesInitialized = false;
		isUiStageInitialized = false;
		isGameStageInitialized = false;
		initializationIndex = 0;
		KiwiGame.isGameInitialized = false;
		versionName = null;
		KiwiGame.showPopupDuringLaunch = false;
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean returnVal = false;
		
		// The condition reads (no connection error and no launch popup) or uiStage is null. So the
		// else branch runs only with a non-null uiStage, and there the UI stage gets touches even
		// before loading completes.
		if(!(KiwiGame.getNetworkMonitor().isConnectionError()) && !KiwiGame.showPopupDuringLaunch || (KiwiGame.uiStage == null))
		{
			if(!isLoaded())
			{
				return false;
			}
			
			//Give clicks to UiStage and pass the event to Game stage only if it is not handled in UIStage
			returnVal = uiStage.touchDown(x, y, pointer, button);
			
			if(!returnVal)
			{
				returnVal = KiwiGame.gameStage.touchDown(x, y, pointer, button);
			}
		}
		else
		{
			returnVal = uiStage.touchDown(x, y, pointer, button);
		}
		
		return returnVal;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean returnVal = false;
		
		// Same routing as touchDown: under a connection error or launch popup, only the UI stage
		// sees the release.
		if(!(KiwiGame.getNetworkMonitor().isConnectionError()) && !KiwiGame.showPopupDuringLaunch || (KiwiGame.uiStage == null)){
			if(!isLoaded())
			{
				return false;
			}
			
			returnVal = uiStage.touchUp(x, y, pointer, button);
			
			if(!returnVal)
			{
				returnVal = KiwiGame.gameStage.touchUp(x, y, pointer, button);	
			}
		}
		else
		{
			returnVal = uiStage.touchUp(x, y, pointer, button);
		}
		return returnVal;
		
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		boolean returnVal = false;
		// Unlike touchDown and touchUp, drags have no connection or popup check and are ignored
		// until the game is loaded.
		if(!isLoaded())
		{
			return false;
		}
		
		returnVal = uiStage.touchDragged(x, y, pointer);
		
		if(!returnVal)
		{
			returnVal = KiwiGame.gameStage.touchDragged(x, y, pointer);	
		}
		
		return returnVal;
	}
	
	private void checkAndShowUpdatePopUp() {
		String minForceUpdateVersion = null;
		String minOptionalUpdateVersion = null;
		// Parameter keys are prefixed with the lower-cased app store build type and an underscore.
		// Lookup failures are printed and leave the versions null.
		String lanPrefix=Utility.toLowerCase(com.draviria.util.Config.APPSTORE_BUILDTYPE.name())+"_"; 
		
		try {
			minForceUpdateVersion = AssetHelper.getGameParameter(lanPrefix+"game_update_force_min_version").value;
			minOptionalUpdateVersion = AssetHelper.getGameParameter(lanPrefix+"game_update_optional_min_version").value;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		//to handle older db loads without these minimum versions. we need to make sure that default versions are set
		if (minForceUpdateVersion == null) {
			minForceUpdateVersion = GameParameter.minForceUpdateVersion;
			minOptionalUpdateVersion = GameParameter.minOptionalUpdateVersion;
		}

		versionName = deviceApp.getAppVersionName();
		Gdx.app.debug(getClass().getName(), "version of the app is : " + versionName);
		
		try{
			//popup appears when user app version is below min force version
			if (!isUpdateNotRequired(versionName,minForceUpdateVersion)){
				if (PopupGroup.findPopUp(WidgetId.GAME_UPDATE_POPUP_FORCED) == null) {
					PopupGroup.addPopUp(new GenericCharacterMessagePopup( UiText.GAME_UPDATE_FORCED_TITLE.getText(),
							UiText.GAME_UPDATE_FORCED_DESC.getText(),
							WidgetId.FORCE_UPDATE_BUTTON, UiText.UPGRADE.getText(), null,
							WidgetId.GAME_UPDATE_POPUP_FORCED, false));
				}
				KiwiGame.showPopupDuringLaunch=true;
			}
			//popup appears when user app version is below optional version and above min force version
			else if(!isUpdateNotRequired(versionName,minOptionalUpdateVersion) && !isLocationSwitch){
					if (PopupGroup.findPopUp(WidgetId.GAME_UPDATE_POPUP_OPTIONAL) == null) {
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.GAME_UPDATE_OPTONAL_TITLE.getText(),
								UiText.GAME_UPDATE_OPTIONAL_DESC.getText(),
								WidgetId.OPTIONAL_UPDATE_BUTTON, UiText.UPGRADE.getText(), null,
								WidgetId.GAME_UPDATE_POPUP_OPTIONAL, true));
					}
					KiwiGame.showPopupDuringLaunch=true;
			}
			else if(showPopupDuringLaunch){
				//no update needed, so launch is no longer held by a popup
				showPopupDuringLaunch=false; 
			}
		}
		catch(Exception e){
				e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when version is already up to date
	 * @param currentVersion
	 * @param minRequiredVersion
	 * @return
	 */
	private boolean isUpdateNotRequired(String currentVersion, String minRequiredVersion)
	{
		// Splits on literal dots and compares numerically part by part, e.g. "1.10.0" against
		// "1.9.5" is newer at the second part. It goes over the longer of the two, a missing part
		// counting as 0, so "1.2" against "1.2.1" needs the update; a non-numeric part throws a
		// parse error, caught by the caller.
		String[] versionString = currentVersion.split("\\.");
		String[] minVersionString = minRequiredVersion.split("\\.");
		
		for(int i = 0; i < Math.max(versionString.length, minVersionString.length); i++)
		{
			int part = i < versionString.length ? Integer.parseInt(versionString[i]) : 0;
			int minPart = i < minVersionString.length ? Integer.parseInt(minVersionString[i]) : 0;
			if(part < minPart)
			{
				return false;
			}
			else if(part > minPart)
			{
				break;
			}
		}
		return true;
	}
	
	private void initdb(){
	
		/**
		 * Starts the db loader thread once and prepares the stages for the diff.
		 */
		if(dbThread == null){
			// The device connection source is taken before the thread starts and released once the
			// stages are prepared for the diff.
			deviceApp.getConnectionSource();

			dbThread = new DbThread();
	        dbThread.setName("db loader thread");
	        dbThread.start();
	        
	        doStuffWithDbInit();
	        deviceApp.releaseConnectionSource();
		}
	}
	/**
	 * Loads the skin before the game stage is built. It creates a new game stage unless a location
	 * switch keeps the old one. Asset timing counters are reset so render's log covers this load
	 * only, and loading blocks until done before both stages prepare for the diff.
	 */
	private void doStuffWithDbInit()
	{
		getSkin();
		
		if(!KiwiGame.isLocationSwitch)
		{
			gameStage = new com.draviria.animaltown.ATFluidStage(Config.viewportWidth,Config.viewportHeight, true, getSpriteBatch());
		}
		else
		{
			gameStage.afterLocationSwitch();
		}

		GameAssetManager.totalExistTime = 0;
		GameAssetManager.totalExternalTime = 0;
		GameAssetManager.totalInternalTime = 0;
		
		
		GameAssetManager.TextureAsset.getAssetManager().finishLoading();

		gameStage.beforeDiff();
		uiStage.beforeDiff();
	}
	
	public static Timer getTimerObject(){
		return gameGenericTimer;
	}
	
	public BaseAppBillingManager getAppBillingManager() {
		return appBillingManager;
	}
	
	/**
	 * Background database setup. For a non-enemy user it builds the schema on a first play that is
	 * not a location switch, updates the schema on desktop and then resumes the server sync
	 * manager. A SQLException is printed and the sync still resumes. The market update runs for
	 * any user when enabled.
	 */
	private class DbThread extends Thread
	{
		@Override
		public void run() {
			if(!User.isEnemyUser())
			{
				try {

					if(deviceApp.isFirstTimePlay() && !KiwiGame.isLocationSwitch)
					{
						if(ServerConfig.LOAD_DB_LOCAL)
						{
							deviceApp.initDb();
						}
						else
						{
							GenericDbHelper.dropAndCreateSchema();
						}
						EventLogger.GENERAL.debug("Debug:", "new user, initializing schema");
					}
					
					if(Gdx.app.getType().equals(Application.ApplicationType.Desktop))
					{
						GenericDbHelper.updateSchema();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				EventLogger.GENERAL.debug("REQUEST_SYNC", "Flushing pending requests from Server Sync Manager");
				KiwiGame.serverSyncManager.resume(true);
				
			}
			
			if(ServerConfig.UPDATE_MARKET)
			{
				DatabaseLoader.updateMarket();	
			}
		}
	}
	
	/**
	 * RELOAD stashes the reload popup and reloads. EXIT hides the exit popup and exits. CLOSE
	 * hides it too, and outside production also toggles Config.debug.
	 */
	@Override
	public void click(WidgetId id) {
		switch(id){
			case RELOAD_BUTTON:{
				PopUp popup = PopupGroup.findPopUp(WidgetId.GAME_RELOAD_POPUP);
				if(popup != null){
					popup.stash();
				}
				reload();
				break;
			}
			case EXIT_GAME_BUTTON:
				uiStage.hideExitPopUp();
				exit();
				break;
			case CLOSE_BUTTON:
				//for enabling debug mode temporarily.
				if(!ServerConfig.isProduction()){
					Config.debug = !Config.debug;
					EventLogger.GAME.info("Debugging toggled : " + Config.debug);
				}
				uiStage.hideExitPopUp();
				break;
			default:
				break;
		}
	}

	@Override
	public void doubleClick(WidgetId id) {
		
	}

	@Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}
	/**
	 * Setting isExit makes the following dispose take its exit path; freshLaunch marks the next
	 * load as fresh.
	 */
	public static void exit() {
		isExit = true;
		freshLaunch = true;
		deviceApp.exit();
	}
	
	public static void downloadGameAssets(String subFolderName, String finalFileName, String urlTail, int priority,int assetType)
	{
		deviceApp.downloadAssets(assetType, subFolderName, finalFileName, urlTail, priority);
	}

	public void restartNotificationManager(GameNotificationManager notificationManager, int notificationIcon) {
		atNotificationManager = new AnimalTownNotificationManager(notificationManager,notificationIcon);
	}
	
	/**
	 * Created on first use from Config.SKIN_FILE and reused for every later load.
	 */
	public static CustomSkin getSkin(){
		if(null == skin){
			skin = new CustomSkin(Gdx.files.internal(Config.SKIN_FILE));
		}
		return skin;
	}
	
	
	private static void updateGameState(Config.StateAction action)
	{
		if(gameStateHistory == null)
		{
			gameStateHistory = new LinkedList<String>();
		}
		// Removing before adding keeps at most 11 entries: at 11, one is removed and one added.
		if(gameStateHistory.size() > 10)
		{
			gameStateHistory.remove();
		}
		gameStateHistory.add(System.currentTimeMillis() + ": " + action.toString());
	}

	public void onDbUpgrade(){
		loadingScreen.showLoadingDesc(Config.UPGRADE_MESSAGE);
	}
	
	/**This method is for running code on main thread. Invoked from anywhere in the application **/
	public static void setRunnable(Runnable runnable)
	{
		// Null tasks are ignored, so renderGameStage only finds null if one is stored directly.
		if(runnable != null)
		{
			runnableQ.add(runnable);
		}
	}

	/**
	 * The verifiable must be a VerifiableDaoEnabled, or the casts throw ClassCastException. The
	 * popup's button exits the game, and the database is deleted right after the popup is queued.
	 */
	public static void onSecurityError(final Verifiable verifiable) 
	{
		String errorString = "Verification failed " + ((VerifiableDaoEnabled)verifiable).getMD5HashString()
				+ "\n -----" + VerifiableDaoEnabled.md5(((VerifiableDaoEnabled)verifiable).getMD5HashString()) + "\n-----" + verifiable.getClass();
		EventLogger.DATABASE.debug("Got security error with errorString as ", errorString);
		EventLogger.DATABASE.debug("Got security error with for class ", verifiable.getClass().getName());
		
		IClickListener listener = new IClickListener() {
			
			@Override
			public void unfocus() {
				
			}
			
			@Override
			public void focus() {
				
			}
			
			@Override
			public void doubleClick(WidgetId id) {
				
			}
			
			@Override
			public void click(WidgetId id) {
				exit();
				
			}
		};
		
		GenericJamPopup popup = new GenericJamPopup("DB Security Error", "You've violated rules of the Game.\n Please restart the game to continue", "OKAY", WidgetId.SECURITY_POPUP, listener);
		PopupGroup.addPopUp(popup);
		
		deviceApp.deleteDatabaseOnSeurityError();
	}
	
	/**
	 * Runs its body at most once per KiwiGame instance, on the first game frame. It turns loadTime
	 * into elapsed seconds and restarts the session length after a gap longer than the resume
	 * threshold. A session start is logged when there was no pause stamp or the gap was long.
	 * App-start events fire only while the load-complete event has not.
	 */
	public void logAppStartEvents() 
	{
		if(appStartFired == false)
		{
			sessionStartTime = Utility.getCurrentEpochTimeOnServer();
			loadTime = Utility.getCurrentEpochTime() - loadTime; // time in secs
			
			if((sessionStartTime - sessionPauseTime) > AssetHelper.getResumeSessionThreshold())// Reset sessionStartTime as app has been closed
			{
				sessionLengthCumulative = 0;
			}
			
			if((sessionPauseTime == 0) || ((sessionStartTime - sessionPauseTime) > AssetHelper.getResumeSessionThreshold()))
			{
				logSessionStartEvents();
			}
			
			sessionPauseTime = 0; //reset this value after it has been used; 
			User.userPreferences.put("level", ""+User.getLevel(DbResource.Resource.XP));
			if(appLoadCompleteFired == false)
			{
				EventManager.logAppStartEvent(User.userPreferences,(int)loadTime,User.getLevel(DbResource.Resource.XP),(int)sessionStartTime);
				EventManager.logBalanceSheetEvent(User.getLevel(DbResource.Resource.XP),
						User.getResourceCount(DbResource.Resource.GOLD).intValue(),
						User.getResourceCount(DbResource.Resource.FUEL).intValue(),
						User.getResourceCount(DbResource.Resource.STEEL).intValue(),
						User.getResourceCount(DbResource.Resource.MEDAL).intValue(),
						User.getResourceCount(DbResource.Resource.SUPPLY).intValue(),
						0, "");
				// The load-complete event is sent only when loading took no more than
				// Config.MAXIMUM_ACCETABLE_LOADING_TIME seconds; slower loads log only app start
				// and balance.
				if(loadTime <= Config.MAXIMUM_ACCETABLE_LOADING_TIME)
				{
					logAppLoadCompleteEvent(User.userPreferences, (int)loadTime, User.getLevel(DbResource.Resource.XP), (int)sessionStartTime,null);
				}
			}
			
			// A launch from a notification is logged once, and the flag is cleared so later loads
			// do not log it again.
			if(Config.GCM_ENABLED && Config.fromNotification)
			{
				EventManager.logNotificationLaunchEvent(Config.notificationTitle,Config.notificationString,Config.notificationId, User.getResourceCount(DbResource.Resource.XP));
				Config.fromNotification = false; //reset this value after it has been used	
			}
			
			EventManager.reset();
			appStartFired = true;
		}
	}

	/**
	 * Also asks the device to send installed-app data. It marks load-complete as fired so
	 * logAppStartEvents does not repeat it.
	 */
	private void logAppLoadCompleteEvent(UserPreference userPreferences, int loadTime, int level, int startTime, Map<String, String > extraParams)
	{
		deviceApp.sendInstalledAppData();
		EventManager.logAppLoadCompleteEvent(User.userPreferences, loadTime, level, startTime, extraParams);
		appLoadCompleteFired = true;
	}

	private void logSessionStartEvents()
	{
		if(sessionStartFired == false)
		{
			EventManager.logSessionStartEvent(User.userPreferences,null);
			sessionStartFired = true;
		}
	}
	/**
	 * False after a location switch; reload and exit set it back to true.
	 */
	public static boolean isFreshLaunch(){
		return freshLaunch;
	}
}
