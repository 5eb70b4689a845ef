/*
 * A holder with only a no-argument constructor and getters, so its fields hold whatever the parsed
 * data put in them. The members' rewards have their type set from the type index every time they
 * are read. The player's own reward list is returned as received.
 */
package com.draviria.animaltown.ui.tournament;

import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserTournamentReward;

import java.util.List;

/**
 * The result of a finished tournament as the server sends it with the user data: the player's
 * alliance as ranked in it, every member's reward, and the rewards the player himself collects.
 * TournamentWinPopup shows it and UserTournamentReward.giveRewards grants the player's rewards.
 */
public class TournamentRewardDetails {

    private String tournamentId;

    private UserAlliance tournamentAlliance;

    private UserTournamentReward[] tournamentMembersRewards;

    private List<UserTournamentReward> userRewards;

    public TournamentRewardDetails() {}

    public String getTournamentId() {
        return tournamentId;
    }

    public UserAlliance getTournamentAlliance() {
        return tournamentAlliance;
    }

    /**
     * The server sends each reward's type as its index, as for the user's own tournament rewards,
     * so the type is set from it before the rewards are handed out.
     */
    public UserTournamentReward[] getTournamentMembersRewards() {
        // The conversion runs on every call; calling again sets the same type again from the same
        // index.
        for (UserTournamentReward reward : tournamentMembersRewards) {
            reward.setRewardTypeFromRewardTypeIndex();
        }
        return tournamentMembersRewards;
    }

    public List<UserTournamentReward> getUserRewards() {
        // Returned as received; no type conversion happens here.
        return userRewards;
    }
}
