/*
 * Holds one tournament reward row and turns a list of them into granted rewards. giveRewards
 * builds a GenericReward from each row's type id, count and type index, and grants them in one
 * call with the tournament as the source. It then sends the resulting resource totals to the
 * server and applies them to the user's counts. checkAndGiveRewards only queues a win popup for
 * the first pending reward detail on a fresh launch.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.TournamentWinPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTournamentReward implements Comparable<UserTournamentReward> {

    private String rewardId;
    private String userId;
    /**
     * Ordinal into GenericReward.RewardType; setRewardTypeFromRewardTypeIndex turns it into
     * rewardType.
     */
    private int rewardTypeIndex;

    /**
     * Stays null until set directly or derived from rewardTypeIndex.
     */
    private GenericReward.RewardType rewardType;
    private String rewardTypeId;
    private int rewardCount;

    private UserAlliance.UserTournamentDetails userTournamentDetails;

    public UserTournamentReward() {}

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRewardTypeIndex() {
        return rewardTypeIndex;
    }

    public void setRewardTypeIndex(int rewardTypeIndex) {
        this.rewardTypeIndex = rewardTypeIndex;
    }

    public GenericReward.RewardType getRewardType() {
        return rewardType;
    }

    public void setRewardType(GenericReward.RewardType rewardType) {
        this.rewardType = rewardType;
    }

    public String getRewardTypeId() {
        return rewardTypeId;
    }

    public void setRewardTypeId(String rewardTypeId) {
        this.rewardTypeId = rewardTypeId;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setRewardTypeFromRewardTypeIndex() {
        // The index must be inside the enum's range, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        rewardType = GenericReward.RewardType.values()[rewardTypeIndex];
    }

    public  UserAlliance.UserTournamentDetails getUserTournamentDetails() {
        return userTournamentDetails;
    }

    public void setUserTournamentDetails(UserAlliance.UserTournamentDetails userTournamentDetails) {
        this.userTournamentDetails = userTournamentDetails;
    }

    @Override
    public int compareTo(UserTournamentReward o) {
        // Sorts by larger count first: with this at 5 and o at 10 the result is 5, so this sorts
        // after o.
        return o.rewardCount - this.rewardCount;
    }

    public static void giveRewards(List<UserTournamentReward> rewardslist) {
        // The same resource map goes to GenericReward.giveRewards, then to the server
        // notification, then to the user's counts, so these three calls must stay in this order.
        Map<DbResource.Resource, Integer> rewardsResourceMap = new HashMap<DbResource.Resource, Integer>();
        ObjectIntMap<Asset> assetRewards = new ObjectIntMap<Asset>(3);
        List<GenericReward> tournamentRewardList = new ArrayList<GenericReward>();

        for(UserTournamentReward tournamentreward : rewardslist) {
            // The row's rewardType field is not used here; only the raw type index is passed on.
            GenericReward reward = new GenericReward(tournamentreward.rewardTypeId,  tournamentreward.rewardCount,  tournamentreward.rewardTypeIndex);
            tournamentRewardList.add(reward);
        }
        GenericReward.giveRewards(tournamentRewardList, rewardsResourceMap, assetRewards, BIEvents.RewardSource.TOURNAMENT);
        ServerApi.sendTournamentRewardsDoneNotification(rewardsResourceMap);
        User.updateResourceCount(rewardsResourceMap);
    }

    public static void checkAndGiveRewards() {
        // User.tournamentRewardDetails must not be null, because its length is read. Later entries
        // are never shown here, only the first.
        if(User.tournamentRewardDetails.length != 0 && KiwiGame.isFreshLaunch()) {
            final TournamentWinPopup rewardspopup = new TournamentWinPopup(User.tournamentRewardDetails[0]);
            PopupGroup.addPopUp(rewardspopup);
        }
    }
}
