/*
 * Puts the player under protection by telling the server, applying the resource cost locally and
 * setting the user status to under protection. onProtectionEnd only reports the player as online
 * to the server.
 */
package com.draviria.animaltown.items;

import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class ProtectionItem extends VirtualItem{
	public static final String ITEM_NAME = "protection";
	
	public ProtectionItem() {
		super();
	}
	
	public ProtectionItem(GameAssetManager.TextureAsset textureAsset) {
		super(textureAsset);
	}
	
	public static enum ProtectionSource{
		AUTO, PURCHASE;
	}
	
	/**
	 * The server receives seconds, so 30 minutes is sent as 1800. AUTO turns auto-protection on,
	 * and PURCHASE turns it off.
	 */
	public void setUserUnderProtection(int durationInMin, ProtectionSource source, Map<DbResource.Resource, Integer> costMap){
		ServerApi.setUserUnderProtectionOnServer(durationInMin*60, source, costMap);
		User.updateResourceCount(costMap);
		User.userStatus = Config.UserStatus.UNDERPROTECTION;
		switch(source){
			case AUTO:
				User.toggleAutoProtection(true);
				break;
		        case PURCHASE:
                                User.toggleAutoProtection(false);
		default:
			break;
		}
	}
	
	public static void onProtectionEnd(){
		ServerApi.updateUserStatusOnServer(Config.UserStatus.ONLINE);
	}
}
