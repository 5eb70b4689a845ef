/*
 * Holds alliance-related data from the server: members, the alliance itself, request logs,
 * alliance lists, unit requests, tournament leaderboard and messages; each field is null when
 * absent.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;

public class UserAllianceWrapper {
	public UserNeighbour[] allianceMembers;
	
	public UserAlliance userAlliance;

	public UserAllianceRequestLog[] userAllianceRequestLogs;
	
	public UserAlliance[] alliancesList;
	
	public UnitRequest[] unitRequests;	
	
	public UserAlliance[] allianceTournamentLeaderBoardList;
	
	public UserMessage[] userMessages;
}
