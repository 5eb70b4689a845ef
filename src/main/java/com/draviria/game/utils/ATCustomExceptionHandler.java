/*
 * Crash handler that, on an uncaught exception, dumps diagnostics to the log, marks the user
 * offline on the server and records that the game closed by crash, in that order. handleException
 * can also be called on its own to dump the same diagnostics for a caught or absent exception, and
 * it logs an exception event only in production builds. The exception is not passed on to any
 * other handler.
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
import com.draviria.crashreport.ICustomExceptionHandler;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;

import java.util.List;

public class ATCustomExceptionHandler implements ICustomExceptionHandler{
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		makeUserOffline();
		registerGameClosed();
	}
	
	@Override
	public void handleException(Throwable ex) {
		// A null argument is replaced so the event log and later steps still get a Throwable when
		// a dump is requested without one.
		if(ex == null) ex = new Exception("Rquest from developer");
		String TAG = "CRASH-DEBUG";
		// Setting Exception for events
		if(ServerConfig.isProduction()){
			EventManager.logExceptionEvent(ex, true, User.getLevel(DbResource.Resource.XP));
		}
		
		// Getting last server requests info
		Log.d(TAG, "Server Requests History:");
		// Only the five most recent requests from the shared serial executor are printed.
		List<String> httpRequestDescs = SerialExecutor.getExecutor().getExecutedHistory(5);
		for (String val : httpRequestDescs) {
			Log.d(TAG, val);
		}
		
		// Getting game state info
		Log.e(TAG,"GameStateHistory : "+KiwiGame.gameStateHistory.toString());
		
		Log.e(TAG,"Database Init History");
		// Entries mix Throwables and plain values; Throwables go to stack trace output, everything
		// else through toString.
		for(Object event: FileDbHelper.dbEventList) {
			if(event instanceof Throwable) {
				Throwable throwable = (Throwable) event;
				throwable.printStackTrace();
			} else {
				Log.e(TAG, event.toString());
			}
		}
		if (User.isUserInitialized())
		    Log.e(TAG, "User id : " + User.getUserId());
	}	

	private void makeUserOffline(){
		try{
			// Errors are swallowed so the game-closed registration still runs afterwards.
			if (User.isUserInitialized()) 	ServerApi.updateUserStatusOnServer(Config.UserStatus.OFFLINE, true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void registerGameClosed() {
		if (KiwiGame.atNotificationManager != null) {
			try {
				// Failures are ignored so that reporting a crash does not throw again.
				KiwiGame.atNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.CRASH);
			} catch (Exception ex) {}
		}
	}
}
