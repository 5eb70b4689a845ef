/*
 * Extends the market data holder with the user's full game state from the server: assets, helpers,
 * quests, resources, logs, alliance, tournament data and session fields. main is a standalone
 * check that serializes an empty instance with json-io and then reads one JSON line from a local
 * file. display and update build on the parent's versions.
 */
package com.draviria.animaltown.db;

import com.cedarsoftware.util.io.android.JsonReader;
import com.cedarsoftware.util.io.android.JsonWriter;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserAnimalHelper;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserCollectable;
import com.draviria.animaltown.user.UserDailyBonus;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.user.UserQuest;
import com.draviria.animaltown.user.UserQuestTask;
import com.draviria.animaltown.user.UserRequestLog;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.events.UserDetail;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class UserDataWrapper extends MarketWrapper{
	public UserAsset[] userAssets;
	
	public UserAnimalHelper[] userAnimalHelpers;

	public UserDailyBonus userDailyBonus;

	public String userAnimalCitizens;

	public Integer userRank;

	public Integer userLevel;

	public String userShard;

	public UnitRequest[] unitRequests;

	public UserQuest[] userQuests;
	
	public UserQuestTask[] userQuestTasks;

	public UserCollectable[] userCollectables;
	
	public UserDetail userDetail;

	public UserRequestLog userRequestLog;

	public Integer userStatus;
		
	public long userStatusUpdateTime;
	
	public UserAttackedLogs[] userAttackedLogs;
	
	public UserAttackedLogs[] userAttackLogs;
	
	public UserNeighbour[] attackedLogEnemyUsers;
	
	public UserNeighbour[] attackLogEnemyUsers;
	
	public UserNeighbour userEnemy;
	
	public UserAlliance userAlliance;
	
	public AllianceRaid[] allianceRaidLogs;
	
	public UserResource[] userResources;
	
	public UserTournamentReward[] userTournamentRewards;
	
	public Tournament tournament;
	
	public UserAllianceRequestLog[] userAllianceRequestLogs;
	
	public TournamentRewardDetails[] tournamentRewardDetails;
	
	public String baseName;
	
	public Long serverEpochTimeAtSessionStart;
	
	public long maxUserAssetIdOnServer;
	
	/**
	 * Stays false unless the incoming data sets it.
	 */
	public boolean isBlocked = false;
	
	public int version;
	
	/**
	 * Prints the JSON of a default instance. It then parses the first line of the file and prints
	 * the user assets whose assetStateId equals the fixed value checked. Missing-file and read
	 * errors are only printed.
	 */
	public static void main(String args[]){
		UserDataWrapper testObject = new UserDataWrapper();
		String json = JsonWriter.toJson(testObject);
		System.out.println(json);

		System.out.println(" Another Example ");
		BufferedReader file;
		try {
			file = new BufferedReader(new FileReader("/tmp/diff.txt"));
			// Config.debug is passed as json-io's second argument.
			UserDataWrapper wrapper = (UserDataWrapper) JsonReader.toJava(file.readLine(), Config.debug);
			if(wrapper == null){
				System.out.println("market wrapper is null");
			}else{
				UserAsset uAssets[] = wrapper.userAssets;
				for(int i= 0; i < uAssets.length; i++){
					if(uAssets[i].assetStateId == 155){
						System.out.println(uAssets[i]);
					}
				}
			
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void display() {
		super.display();
		if(Config.debug ){
			if(this.userResources != null){
				for(UserResource res: this.userResources){
					System.out.println("[UserResource: resource: "+ res.id+ ", quantity: " + res.quantity );
				}
				super.display();
				if(this.userAssets != null){
					for(UserAsset asset: userAssets){
						if(asset.getAsset() != null)
								System.out.println("[UserAsset: asset: "+ asset.getAsset().id+
										", state: " + asset.id + " , xpos:"+ asset.xpos + ", ypos:"+ asset.ypos+" ]");
					}
					
				}
			}
		}
	}

	@Override
	public void update(){
		super.update();
	}
	
}
