/*
 * Reports the user's answer to a cross-promotion popup. It builds a query string from user, device
 * and deal fields and sends it as a request on a single background thread. It also logs an
 * internal impression event on the calling thread without waiting for that request.
 */
package com.bradetro.promotion;

import com.draviria.backend.Utility;
import com.draviria.events.EventManager;
import com.draviria.util.CrossPromoGame;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class XpromoServerApi {
	
	/**
	 * A single thread, so reports go out one at a time in the order they were queued.
	 */
	private static Executor xpromoServerCallExecutor = Executors.newSingleThreadExecutor();

	public static void xpromoAfterPopupShown(
			String gameId, 
			CrossPromoGame game, 
			String userId, 
			String email, 
			String deviceId, 
			Long level, 
			int payerFlag, 
			String localeCode, 
			boolean okClicked, boolean isQa) {
		String localeParam;
		// A null locale is sent as "en"; any other value is passed through unchanged.
		if(localeCode==null) {
			localeParam = "en";
		} else {
			localeParam = ""+localeCode;
		}
		  String userResp;
	        if(okClicked) 
	        	userResp = "ok";
	        else 
	        	userResp = "cancel";
		
		// Values are concatenated as they are, so a null argument such as level appears as the
		// text "null".
		String paramString = "user_id=" + userId  + 
				"&email_id=" + email + 
				"&device_id=" + deviceId + 
				"&deal_id=" + game.dealId + 
				"&target_game_id=" + game.id + 
				"&action=" + game.action + 
				"&resources=" + game.encodedRewards + 
				"&level=" + level + 
				"&payer_flag=" + payerFlag + 
				"&package_name=" + game.packageName + 
				"&user_response=" + userResp + 
				"&source_game_id=" + gameId +
				"&locale_code=" +localeParam;
		
		String xpromoUrl = XpromoConfig.getXpromoAfterPopupShownUrl(isQa) + "?" + paramString ;			
		System.out.println("XPROMO_DEBUG: Xpromo Popup click url shown - " +xpromoUrl);
		xpromoServerCallExecutor.execute(new XpromoServerTask(xpromoUrl));
		
		EventManager.logInternalXpromoImpression("" + userId, "" + level, "" + payerFlag, userResp, game);
	}
	
	private static class XpromoServerTask implements Runnable {
		String url = "";
		
		public  XpromoServerTask (String url) {
			this.url=url;
		}

		@Override
		public void run() {
			String jsonResponse;
			try {
				// The response is only printed. An IOException is printed and dropped, so the
				// caller never learns whether the report arrived.
				jsonResponse = Utility.readFromUrl(url, null);
				System.out.println("XPROMO_DEBUG:" +jsonResponse);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
