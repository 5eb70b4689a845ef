/*
 * Fetches a user-data diff from the server and applies it to `User`. `DatabaseLoader.updateMarket`
 * makes a loader current and calls `getDiffFromServer`, and the server later calls
 * `onGameServerResponse`. The response is applied at once, unless `loadDiffSeperately` is set; in
 * that case it is held until a caller sees `isDiffReceived` and calls `loadUserWrapperData`. The
 * shared static `diffLock` serializes replacing the current loader and applying a response.
 */
package com.draviria.animaltown.db.support;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

public class DiffLoader implements GameServerNotifier {
	
	private String serverUrl = null;
	/**
	 * When true, the received wrapper stays in `tempDataWrapper` until `loadUserWrapperData` is
	 * called.
	 */
	private boolean loadDiffSeperately = false;
	/**
	 * Set by both a response and a failure, so it signals that the request has finished either
	 * way.
	 */
	private boolean isDiffReceived = false;
	private UserDataWrapper tempDataWrapper;
	public static String diffLock ="LOCK";
	
	
	public DiffLoader(){
		
	}

	public DiffLoader(String serverurl) {
		this.serverUrl = serverurl;
	}



	public void getDiffFromServer() {
		ServerApi.diffCall(serverUrl, this);
		tempDataWrapper = null;
		isDiffReceived= false;
	}


	
	/**
	 * Responses to a loader that is no longer current are ignored. A null wrapper blocks the
	 * network monitor but still counts as received. If it is then applied, `User.userDataWrapper`
	 * becomes null and nothing is copied into `User`.
	 */
	@Override
	public synchronized void onGameServerResponse(GameResponse response) {

		if(User.getCurrentDiffLoader() != null){
			synchronized (diffLock) {
				if(this == User.getCurrentDiffLoader()){
					EventLogger.LIFECYCLE.debug("Diff Fetch time : ", System.currentTimeMillis() - KiwiGame.createStartTime);
					tempDataWrapper = (UserDataWrapper)response.jsonObject;
					if (tempDataWrapper == null ){
						KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
					}
					isDiffReceived = true;
					if(!loadDiffSeperately){
						loadUserWrapperData();
					}
				}
			}
		}
		
	}
	
	/**
	 * Installs the held wrapper even when it is null, and applies it only when non-null. It always
	 * resets the flags and clears the held wrapper afterwards.
	 */
	public void loadUserWrapperData(){

		synchronized (diffLock) {
			User.userDataWrapper = tempDataWrapper;
			if(User.userDataWrapper != null){
				DatabaseLoader.updateUserWrapperData();
				if(ServerConfig.COPY_DATABASE_TO_SDCARD){
					UserDownloads.populatePendingDownloadsDB();
					Utility.copyDataBaseDBToSDCard();
				}
				EventLogger.LIFECYCLE.debug("Db init time : ", System.currentTimeMillis() - KiwiGame.createStartTime);
				KiwiGame.dataLoaded = true;
			}
			isDiffReceived = false;
			loadDiffSeperately = false;
			tempDataWrapper = null;
		}
	}

	/**
	 * Marks the request finished so polling of `isDiffReceived` stops, while `tempDataWrapper`
	 * stays as it was.
	 */
	@Override
	public void onGameServerRequestFailure() {
		
		isDiffReceived = true;
	}

	/**
	 * Returns the URL unchanged.
	 */
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

	public boolean isLoadDiffSeperately() {
		return loadDiffSeperately;
	}

	public void setLoadDiffSeperately(boolean loadDiffSeperately) {
		this.loadDiffSeperately = loadDiffSeperately;
	}

	public boolean isDiffReceived() {
		return isDiffReceived;
	}

	public void setDiffReceived(boolean isDiffReceived) {
		this.isDiffReceived = isDiffReceived;
	}
	
	

}
