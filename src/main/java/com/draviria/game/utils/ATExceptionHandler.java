/*
 * Uncaught-exception handler that logs crash diagnostics and marks the user offline. When built
 * with exit set, it also records a crash close and passes the exception on to the handler that was
 * the default when this one was constructed. That previous default is captured in the constructor,
 * so an instance should be created before it is installed as the default handler.
 */
package com.draviria.game.utils;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.user.User;
import com.draviria.backend.SerialExecutor;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;

import java.util.List;

public class ATExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * When false, the handler stops after its own reporting and the exception reaches no other
	 * handler.
	 */
	private boolean exit;
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	
	public ATExceptionHandler(boolean exit) {
		this.exit = exit;
		// Captured once at construction; a later change to the default handler is not seen here.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String TAG = "CRASH-DEBUG";
		// Setting Exception for events
		if(ServerConfig.isProduction()){
			// Exception events are sent only in production builds.
			EventManager.logExceptionEvent(ex, true, User.getLevel(DbResource.Resource.XP));
		}
		
		// Getting last server requests info
		Log.d(TAG, "Server Requests History:");
		List<String> httpRequestDescs = SerialExecutor.getExecutor().getExecutedHistory(5);
		for (String val : httpRequestDescs) {
			Log.d(TAG, val);
		}
		
		// Getting game state info
		Log.e(TAG,"GameStateHistory : "+KiwiGame.gameStateHistory.toString());
		
		Log.e(TAG,"Database Init History");
		for(Object event: FileDbHelper.dbEventList) {
			if(event instanceof Throwable) {
				Throwable throwable = (Throwable) event;
				throwable.printStackTrace();
			} else {
				Log.e(TAG, event.toString());
			}
		}
		// Read without first checking that the user is initialized.
		Log.e(TAG, "User id : " + User.getUserId());

		
		try {
			// Exceptions from the server call are swallowed so the exit steps below still run.
			ServerApi.updateUserStatusOnServer(Config.UserStatus.OFFLINE, true);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (exit) {
			// The close is recorded before delegating, since the delegated handler may end the
			// process.
			registerGameClosed();
			defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	public void registerGameClosed() {
		if (KiwiGame.atNotificationManager != null) {
			try {
				KiwiGame.atNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.CRASH);
			} catch (Exception ex) {
			}
		}
	}
}
