/*
 * Holds one alliance's details, members, messages and unit requests on the client, and drives the
 * create, update, join and leave flows that send changes to the server and mirror them in local
 * state. Joining and leaving also update the player's alliance HQ flag, the chat box and the local
 * and global alliance leaderboards held on User. Medal changes reach the leaderboards through a
 * shared static routine that adjusts the player's alliance entry, re-sorts the list and reassigns
 * ranks so that tied medal counts share a rank. The sort order comes from the static compareType
 * field, which every sort of UserAlliance reads, so it must be set before a list is sorted.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AllianceRaid;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAlliance implements Comparable<UserAlliance>, GameServerNotifier{

	private Integer allianceId;
    private String name;
    private String description;
    private String flag;
    private int minMedals;
    private int userCount;
    private int medalCount;
	private int type;
	/**
	 * Raw member array; populateAllianceMembers copies it into allianceMembersList, which is the
	 * list the member lookups and updates work on.
	 */
	private UserNeighbour[] allianceMembers;
	private AllianceType allianceType;
	private List<UserNeighbour> allianceMembersList = new ArrayList<UserNeighbour>();
	private List<UserMessage> messages = new ArrayList<UserMessage>();
	
	private int rank;
	private int tournamentRank;
	private int tournamentMedalCount;
	private UserTournamentDetails[] userTournamentDetails;
	
	private String leaderId;
	private String leagueId;
	private String leagueName;
	private String sectorId;
	private AllianceRaid currentAllianceRaid;
	
	public static final int MAX_USER_COUNT = 20;
    public UserMessage[] userMessages;
    public UnitRequest[] unitRequests;
	private List<UnitRequest> allianceUnitRequests = new ArrayList<UnitRequest>();
	/**
	 * Shared by all instances; selects whether compareTo orders by global or by tournament medals,
	 * and setTournamentRanks leaves it at TOURNAMENT.
	 */
	public static CompareType compareType = CompareType.GLOBAL;
	
    public static String ASSET_ID = "alliancehq";
    public static UserAllianceWrapper allianceWrapper = null;
    /**
     * Cleared whenever the player joins or leaves an alliance and in disposeOnFinish.
     */
    public static Map<Integer,UserAlliance> allianceDetailsExistMap = new HashMap<Integer,UserAlliance>();
    
	public enum CompareType{
    	GLOBAL,
    	TOURNAMENT
    }
	
	public enum AllianceType{
		OPEN,
		CLOSED
	}
	
	public static class UserTournamentDetails implements Comparable<UserTournamentDetails>{
		private int tournamentMedalCount;
		private String userId;
		private String baseName;
		
		public String getUserId() {
			return userId;
		}
		public int getTournamentMedalCount() {
			return tournamentMedalCount;
		}
		
		public String getBaseName() {
			return baseName;
		}
		public void setBaseName(String baseName) {
			this.baseName = baseName;
		}
		
		@Override
		public int compareTo(UserTournamentDetails user) {
			// A higher tournament medal count sorts first: an entry with 80 compared to one with
			// 50 gives 50-80 = -30, placing the 80 entry ahead.
			return user.getTournamentMedalCount()-getTournamentMedalCount();
		}
	}
	
	public int getTournamentRank() {
		return tournamentRank;
	}
	public void setTournamentRank(int tournamentRank) {
		this.tournamentRank = tournamentRank;
	}
	public int getTournamentMedalCount() {
		return tournamentMedalCount;
	}
	public void setTournamentMedalCount(int tournamentMedalCount) {
		this.tournamentMedalCount = tournamentMedalCount;
	}
	public UserTournamentDetails[] getUserTournamentDetails() {
		return userTournamentDetails;
	}
	
	public Integer getAllianceId() {
		return allianceId;
	}
	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public AllianceType getAllianceType() {
		// Derived lazily from the numeric type, so an instance filled in without setAllianceType
		// still reports a type.
		if(allianceType == null){
			setAllianceTypeFromType();
		}
		return allianceType;
	}
	public void setAllianceType(AllianceType allianceType) {
		this.allianceType = allianceType;
	}
	
	public void setAllianceTypeFromType(){
			 // Uses type as an ordinal: 0 gives OPEN, 1 gives CLOSED, and any other value throws
			 // ArrayIndexOutOfBoundsException.
			 setAllianceType(AllianceType.values()[getType()]);
	}

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getMinMedals() {
		return minMedals;
	}
	public void setMinMedals(int minMedals) {
		this.minMedals = minMedals;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	public int getMedalCount() {
		return medalCount;
	}
	public void setMedalCount(int medalCount) {
		this.medalCount = medalCount;
	}
	public UserNeighbour[] getAllianceMembers() {
		return allianceMembers;
	}
	public void setAllianceMembers(UserNeighbour[] allianceMembers) {
		this.allianceMembers = allianceMembers;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<UserNeighbour> getAllianceMembersList() {
		return allianceMembersList;
	}
	public void setAllianceMembersList(List<UserNeighbour> allianceMembersList) {
		this.allianceMembersList = allianceMembersList;
	}
	
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public void updateUserAlliance(String name, String description, String flag, String minmdealcount, AllianceType alliancetype, String noMedalReduction) {
		this.name = name;
		this.description = description;
		this.flag = flag;
		this.allianceType = alliancetype;
		
		// An empty minimum falls back to 1000 medals; a non-numeric string throws
		// NumberFormatException from parseInt.
		if (minmdealcount.length()==0) {
			this.minMedals = 1000;
		} else {
			this.minMedals = Integer.parseInt(minmdealcount);
		}
		
		// The type goes to the server as its ordinal, and noMedalReduction is appended verbatim as
		// its own query segment.
		String params = "&name="+this.name+"&description="+ this.description+"&flag="+ this.flag+"&min_medals="+this.minMedals+"&type="+allianceType.ordinal()+"&"+noMedalReduction;
		// A null id means the alliance has not been created yet; the server response to
		// createAlliance sets the id through onGameServerResponse.
		if(allianceId == null) {
			createUserAllianceOnServer(params);
			leaderId = User.getUserId(); 
			// The creator becomes leader and first member; if allianceId is still null at this
			// point, the leaderboard update inside addUserInAlliance returns without changes.
			addUserInAlliance();
		} else {
			updateUserAllianceOnServer(params);
		}
		
		User.allianceHQ.updateAllianceFlag();
	}
	
	public void createUserAllianceOnServer(String params) {
		// Passes this object as the notifier so that the server response lands in
		// onGameServerResponse.
		ServerApi.createAlliance(params, this);
	}

	public void updateUserAllianceOnServer(String params) {
		ServerApi.updateAlliance(params);
	}
	
	public static void joinUserAllianceOnServer(int allianceid) {
		ServerApi.joinAlliance(allianceid);
	}
	
	public static void removeMemberFromAllianceOnServer(String memberid) {
		ServerApi.removeMemberFromAlliance(memberid);
	}
	
	public static void sendRaidStartNotificationToServer() {
		ServerApi.sendRaidStartNotification();
	}

	public static void sendRaidEndNotificationToServer() {
		ServerApi.sendRaidEndNotification();
	}
	
	public void leaveAlliance() {
		// Must run before setUserAlliance(null), because the leaderboard update returns early once
		// the player has no alliance; it subtracts the player's medals from the alliance's
		// leaderboard total.
		checkAndUpdateUserAllianceInLeaderBoard(-User.getResourceCount(DbResource.Resource.MEDAL));
		ServerApi.leaveAlliance();
		User.allianceHQ.removeAllianceFlag();
		User.setUserAlliance(null);
		User.allianceTournamentLeaderBoardList.clear();
		
        LeaderBoardData.refetchLeaderBoard();
		UserAlliance.allianceDetailsExistMap.clear();
		ChatBox.getChatBoxInstance().onLeaveAlliance();
	}
	
	/**
	 * The player's alliance is set before addUserInAlliance runs, because that method's
	 * leaderboard update looks the alliance up through User.getUserAlliance().
	 */
	public static void joinAlliance(UserAlliance alliance) {
		joinUserAllianceOnServer(alliance.getAllianceId());
		User.setUserAlliance(alliance);
		// Rebuilds allianceType from the numeric type, replacing any value it already held.
		User.getUserAlliance().setAllianceTypeFromType();
		User.getUserAlliance().addUserInAlliance();
		User.allianceHQ.addAllianceFlag();
		
		User.allianceTournamentLeaderBoardList.clear();
		UserAlliance.allianceDetailsExistMap.clear();
		ChatBox.getChatBoxInstance().onJoinAlliance(alliance.getAllianceId());
	}
	
	@Override
	public int compareTo(UserAlliance alliance) {
		// GLOBAL orders by medal count descending and breaks ties with the lower rank first;
		// TOURNAMENT does the same with tournament medals and tournament rank. Example: this has
		// 300 medals and the other has 500, giving 500-300 = 200, so the 500 alliance sorts first.
		switch(compareType){
			case GLOBAL : 
			{
				int rank = 0;
				if(alliance.getMedalCount()==getMedalCount()){
					rank = getRank() - alliance.getRank();
				}
				else {
					rank = alliance.getMedalCount()-getMedalCount();
				}
				return rank;
			}
			case TOURNAMENT :
			{
				int tournamentrank = 0;
				if(alliance.getTournamentMedalCount()==getTournamentMedalCount()){
					tournamentrank = getTournamentRank() - alliance.getTournamentRank();
				}
				else {
					tournamentrank = alliance.getTournamentMedalCount()-getTournamentMedalCount();
				}
				return tournamentrank;
			}
		}
		return 0;
	}
	
	/**
	 * Assigns competition ranks: equal medal counts share a rank, and the next distinct count
	 * skips the shared positions. The sort reads compareType, so callers set it to GLOBAL first.
	 * Example: medals 500, 500, 300 with a lowest existing rank of 4 give ranks 4, 4, 6, because
	 * the counter advances on every step, tie or not.
	 */
	public static void updateRanksAsSameMedalSameRank(List<UserAlliance> alliances){
		if(alliances.size()==0) return;
		Collections.sort(alliances);
		// The counter starts from the best rank the list holds, which the first entry takes, so an
		// alliance that moved up to the top does not keep its old rank.
		int rank = alliances.get(0).getRank();
		for (UserAlliance alliance : alliances) {
			rank = Math.min(rank, alliance.getRank());
		}
		alliances.get(0).setRank(rank);
		for(int i = 0;i < alliances.size()-1;i++) {
			rank++;
			if(alliances.get(i+1).getMedalCount()==alliances.get(i).getMedalCount()){
				alliances.get(i+1).setRank(alliances.get(i).getRank());
			}
			else {
				alliances.get(i+1).setRank(rank);
			}
			
			// Copies the entry's new rank onto the player's alliance object so the two agree.
			if(User.getUserAlliance()!=null && alliances.get(i+1).getAllianceId().equals(User.getUserAlliance().getAllianceId())) {
				User.getUserAlliance().setRank(alliances.get(i+1).getRank());
			}
		}
	}
	
	/**
	 * Always starts at rank 1 and uses the same tie rule as the global ranks; it leaves
	 * compareType at TOURNAMENT for later sorts.
	 */
	public static void setTournamentRanks(List<UserAlliance> alliances){
		compareType = CompareType.TOURNAMENT;
		Collections.sort(alliances);
		if (alliances.size()==0) return;
		
		int rank = 1;
		alliances.get(0).setTournamentRank(1);
		for(int i = 0;i < alliances.size()-1;i++) {
			rank++;
			if(alliances.get(i+1).getTournamentMedalCount()==alliances.get(i).getTournamentMedalCount()){
				alliances.get(i+1).setTournamentRank(alliances.get(i).getTournamentRank());
			}
			else {
				alliances.get(i+1).setTournamentRank(rank);
			}
			
			if(alliances.get(i+1).getAllianceId().equals(User.getUserAlliance().getAllianceId())) {
				User.getUserAlliance().setTournamentRank(alliances.get(i+1).getTournamentRank());
			}
		}
	}
	
	@Override
	public void onGameServerResponse(GameResponse response) {
		// The item id from the create response becomes the alliance id; a non-numeric id throws
		// NumberFormatException.
		allianceId = Integer.parseInt(response.itemId);
	}
	
	@Override
	public void onGameServerRequestFailure() {
	}
	
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}
	
	public void addMessage(UserMessage m) {
		messages.add(m);
	}
	
	public List<UserMessage> getMessages() {
		return messages;
	}
	
	public String getLeaderId() {
		return leaderId;
	}
	
	public void setLeaderId(String leader) {
		 leaderId = leader;
	}
	
	public AllianceRaid getCurrentRaid() {
		return currentAllianceRaid;
	}
	
	public void setCurrentRaid(AllianceRaid currentRaid) {
		currentAllianceRaid = currentRaid;
	}
	
	/**
	 * Returns the first member with a matching user id, or null when none matches.
	 */
	public UserNeighbour findMember(String userid) {
		for (UserNeighbour member:allianceMembersList) {
			if (member.getUserId().equals(userid))
				return member;
		}
		return null;
	}
	
	/**
	 * Builds a member entry from the player's current id, XP level, medals and base name, then
	 * adds it to the member list and count. It also adds the player's medals to this alliance's
	 * total and to its leaderboard entries.
	 */
	public void addUserInAlliance() {
		UserNeighbour user = new UserNeighbour();
		user.setUserId(User.getUserId());
		user.setLevel(User.getLevel(DbResource.Resource.XP));
		user.setMedal(User.getResourceCount(DbResource.Resource.MEDAL));
		user.setBaseName(User.getBaseName());
		this.allianceMembersList.add(user);
		this.userCount++;
		medalCount+=User.getResourceCount(DbResource.Resource.MEDAL);
		// Keeps members in UserNeighbour's natural order after the insert.
		Collections.sort(allianceMembersList);
		checkAndUpdateUserAllianceInLeaderBoard(User.getResourceCount(DbResource.Resource.MEDAL));
		LeaderBoardData.refetchLeaderBoard();
	}
	
	public void removeMemberInAlliance(String memberid) {
		UserNeighbour member = findMember(memberid);
		// An unknown id leaves counts, totals and leaderboards unchanged.
		if(member!=null){
			this.userCount--;
			medalCount-=member.getMedal();
			allianceMembersList.remove(findMember(memberid));
			// Subtracts the member's medals in the leaderboards from the player's own alliance,
			// which is the alliance that checkAndUpdateUserAllianceInLeaderBoard looks up whatever
			// object this method runs on.
			checkAndUpdateUserAllianceInLeaderBoard(-member.getMedal());
			LeaderBoardData.refetchLeaderBoard();
		}
	}
	
	/**
	 * Replaces the request list with the contents of the unitRequests array, which must be
	 * non-null here.
	 */
	public void setUnitRequests() {
		allianceUnitRequests.clear();
		for(UnitRequest req : unitRequests) {
			allianceUnitRequests.add(req);
		}
	}
	
	public void setAllianceMessagesAndRequests() {
		setUnitRequests();
	}
	
	public void removeOldMessages(){
		List<Integer> indexes = new ArrayList<Integer>();
		// Message times are compared in seconds, and any message more than 3600 seconds (one hour)
		// old is dropped. Example: with now at 10000 and a message time of 6000, the age is 4000,
		// so the message is removed.
		long currentTime =  System.currentTimeMillis()/1000;
		for(int i = 0;i < messages.size();i++){
			if((currentTime - (messages.get(i).time)) > 3600){
				indexes.add(i);
			}
		}
		// remove from the highest index down so earlier indexes stay valid
		Collections.reverse(indexes);
		for(Integer i : indexes){
			messages.remove(i.intValue());
		}
	}
	
	public List<UnitRequest> getUnitRequests() {
		return allianceUnitRequests;
	}
	
	public void addUnitRequest(UnitRequest request){
		allianceUnitRequests.add(request);
	}
	
	/**
	 * Matches by id and keeps the last match; when nothing matches, a fresh placeholder request is
	 * passed to remove instead.
	 */
	public void removeExistingUnitRequest(UnitRequest request){
		UnitRequest requestToBeRemoved = new UnitRequest();
		for(UnitRequest unitrequest : allianceUnitRequests){
			if(unitrequest.id.equals(request.id)){
				requestToBeRemoved = unitrequest;
			}
		}
		allianceUnitRequests.remove(requestToBeRemoved);
	}
	
	/**
	 * True only when the player has an alliance whose leader id is set and equals the player's id.
	 */
	public static boolean isLeader(){
		if((User.getUserAlliance()!=null) && (User.getUserAlliance().getLeaderId()!=null) && (User.getUserAlliance().getLeaderId().equals(User.getUserId()))){
		return true;
		}
		return false;
		
	}
	
	/**
	 * Compares the boxed id by unboxing it, so every id in the list must be non-null.
	 */
	public static UserAlliance findAlliance(int allianceid, List<UserAlliance> allianceList){
		for(UserAlliance alliance : allianceList){
			if(alliance.getAllianceId() == allianceid){
				return alliance;
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the list from the array; with a null array the list stays empty and userCount keeps
	 * its old value.
	 */
	public void populateAllianceMembers() {
		allianceMembersList.clear();
		if (allianceMembers!=null) {
			for (UserNeighbour member:this.allianceMembers) {
				allianceMembersList.add(member);		
			}
			setUserCount(allianceMembersList.size());
		}
	}
	
	
	/**
	 * The checks run in order, and the first one that fails shows its popup and returns false; a
	 * blocked player gets false with no popup.
	 */
	public boolean canJoinAlliance() {
		if(!User.isUserBlocked()){
			
		if(User.allianceHQ == null){
			GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup("Alliance HQ Required", "You need to first buy an alliance HQ\n  to join an alliance!", WidgetId.ALLIANCE_NO_HQ_BUTTON);
			PopupGroup.addPopUp(messagepopup);
			return false;
		}
		else if(User.getUserAlliance()!=null){
			GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup("Already part of Alliance", "You need to first leave your current alliance\n  to join any other alliance", WidgetId.ALLIANCE_ALREADY_JOINED_BUTTON);
			PopupGroup.addPopUp(messagepopup);
			return false;
		}
		else if(getAllianceType() == AllianceType.OPEN && getMinMedals() > User.getResourceCount(DbResource.Resource.MEDAL)) {
			GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup("Not Enough Medals", "Sorry you do not satisfy the \n  alliance min medal criteria", WidgetId.ALLIANCE_MEDAL_CRITERIA_FAILED_BUTTON);
			PopupGroup.addPopUp(messagepopup);
			return false;
		}
		else if (getUserCount() >= MAX_USER_COUNT) {
			GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup("User Limit Reached", "Sorry the alliance is already full \n  You cannot join this alliance", WidgetId.ALLIANCE_FULL_BUTTON);
			PopupGroup.addPopUp(messagepopup);
			return false;
		}
		else if(!UserAllianceRequestLog.isAllianceRequestUnderProgress(allianceId)) {
			GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup("Request Under Progress", "Sorry the request has been already sent", WidgetId.ALLIANCE_JOIN_REQUEST_UNDER_PROCESS_BUTTON);
			PopupGroup.addPopUp(messagepopup);
			return false;
		}
	return true;
		}
		return false;
    }
	
	public String getLeagueId(){
		return leagueId;
	}
	
	public String getSectorId(){
		return sectorId;
	}
	

	/**
	 * Applies the medal change to the player's alliance entry in the local leaderboard and then
	 * the global one, stopping at the first match in each, and re-sorts and re-ranks only a list
	 * that held that entry. Does nothing when the player has no alliance or its id is still null.
	 */
	public static void checkAndUpdateUserAllianceInLeaderBoard(int deltaMedal){
		if(User.getUserAlliance()==null || User.getUserAlliance().getAllianceId()==null){
			return;
		}
		
		int allianceid = User.getUserAlliance().getAllianceId();

		for (UserAlliance alliance: User.allianceLocalLeaderBoardList) {
			if(alliance.getAllianceId() == allianceid) {
				alliance.setMedalCount(alliance.getMedalCount() + deltaMedal);
				// Reset because setTournamentRanks leaves compareType at TOURNAMENT, and the
				// ranking below assumes medal order.
				compareType = CompareType.GLOBAL;
				Collections.sort(User.allianceLocalLeaderBoardList);
				updateRanksAsSameMedalSameRank(User.allianceLocalLeaderBoardList);
				break;
			}
		   }
		
		for (UserAlliance alliance: User.allianceGlobalLeaderBoardList) {
			if(alliance.getAllianceId() == allianceid) {
				alliance.setMedalCount(alliance.getMedalCount() + deltaMedal);
				compareType = CompareType.GLOBAL;
				Collections.sort(User.allianceGlobalLeaderBoardList);
				updateRanksAsSameMedalSameRank(User.allianceGlobalLeaderBoardList);
				break;
			}
		}
	}
	
	/**
	 * Falls back to the literal "MEMBER" when the id is not in the member list.
	 */
	public String getBaseNameOfMember(String memberId){
		for(UserNeighbour member : allianceMembersList){
			if(member.getUserId().equals(memberId)){
				return member.baseName;
			}
		}
		return "MEMBER";
	}
	
	public static void disposeOnFinish() {
		UserAlliance.allianceDetailsExistMap.clear();
	}
	
	public String getLeagueName() {
		// No league id gives an empty name; otherwise the name is looked up once and cached in
		// leagueName.
		if (leagueId == null) return "";
		if(leagueName==null || leagueName.isEmpty()) {
			leagueName = AssetHelper.getLeague(""+leagueId).name;
		}
		return leagueName;
	}
	
	/**
	 * Searches for the player's own entry and returns null when it is absent; the array must be
	 * non-null.
	 */
	public UserTournamentDetails getTournamentDetailsOfUser(){
		for(UserTournamentDetails details : userTournamentDetails){
			if(details.getUserId().equals(User.getUserId())){
				return details;
			}
		}
		return null;
	}

}
