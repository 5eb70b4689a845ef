/*
 * Holds leaderboard arrays from a response and copies them into the shared static lists on User,
 * sorting each and assigning ranks so that equal medals share a rank. updateUserData handles the
 * global, local and both alliance boards, and updateTournamentData handles the tournament board on
 * its own. refetchLeaderBoard drops the global list so the next update builds a fresh one. A null
 * array leaves the matching User list untouched.
 */
package com.draviria.animaltown.user;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderBoardData {
    public UserNeighbour[] globalLeaderBoardList;
    public UserNeighbour[] localLeaderBoardList;
    public UserAlliance[] allianceLocalLeaderBoardList;
    public UserAlliance[] allianceGlobalLeaderBoardList;
    public UserAlliance[] allianceTournamentLeaderBoardList;

    public void updateUserData() {

        if (globalLeaderBoardList != null) {
            if (User.globalLeaderBoardList != null) {
                User.globalLeaderBoardList.clear();
            }
            // Creates the list when it is absent, for example after refetchLeaderBoard has set it
            // to null.
            if (User.globalLeaderBoardList == null) {
                User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
            }
            synchronized (User.globalLeaderBoardList) {
                for (int i = 0; i < globalLeaderBoardList.length; i++) {
                    User.globalLeaderBoardList.add(globalLeaderBoardList[i]);
                }
                // The list is sorted before ranks are assigned, while its lock is still held.
                Collections.sort(User.globalLeaderBoardList);
                UserNeighbour.updateRanksAsSameMedalSameRank(User.globalLeaderBoardList);
            }
        }
        // The remaining boards are updated under the global list's lock, so they share one lock
        // with the block above.
        synchronized (User.globalLeaderBoardList) {
            if (localLeaderBoardList != null) {
                User.localLeaderBoardList.clear();
                for (int i = 0; i < localLeaderBoardList.length; i++) {
                    User.localLeaderBoardList.add(localLeaderBoardList[i]);
                }
                Collections.sort(User.localLeaderBoardList);
                UserNeighbour.updateRanksAsSameMedalSameRank(User.localLeaderBoardList);
            }
            if (allianceLocalLeaderBoardList != null) {
                User.allianceLocalLeaderBoardList.clear();
                for (int i = 0; i < allianceLocalLeaderBoardList.length; i++) {
                    User.allianceLocalLeaderBoardList.add(allianceLocalLeaderBoardList[i]);
                }
                // compareType is static and shared by all UserAlliance instances, so it is set to
                // GLOBAL right before each alliance sort; the local and global boards both use
                // GLOBAL.
                UserAlliance.compareType = UserAlliance.CompareType.GLOBAL;
                Collections.sort(User.allianceLocalLeaderBoardList);
                UserAlliance.updateRanksAsSameMedalSameRank(User.allianceLocalLeaderBoardList);
            }
            if (allianceGlobalLeaderBoardList != null) {
                User.allianceGlobalLeaderBoardList.clear();
                for (int i = 0; i < allianceGlobalLeaderBoardList.length; i++) {
                    User.allianceGlobalLeaderBoardList.add(allianceGlobalLeaderBoardList[i]);
                }
                UserAlliance.compareType = UserAlliance.CompareType.GLOBAL;
                Collections.sort(User.allianceGlobalLeaderBoardList);
                UserAlliance.updateRanksAsSameMedalSameRank(User.allianceGlobalLeaderBoardList);
            }
        }
    }

    public void updateTournamentData()
    {
        if(allianceTournamentLeaderBoardList != null) {
            User.allianceTournamentLeaderBoardList.clear();
            for (int i = 0; i < allianceTournamentLeaderBoardList.length; i++) {
                User.allianceTournamentLeaderBoardList.add(allianceTournamentLeaderBoardList[i]);
                // get(i) reaches the element just added because the list was cleared first, so
                // list indices match array indices.
                User.allianceTournamentLeaderBoardList.get(i).populateAllianceMembers();
            }
            UserAlliance.setTournamentRanks(User.allianceTournamentLeaderBoardList);
        }
    }

    public static void refetchLeaderBoard() {
        User.globalLeaderBoardList = null;
    }
}
