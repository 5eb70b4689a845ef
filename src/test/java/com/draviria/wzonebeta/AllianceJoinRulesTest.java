/*
 * Checks UserAlliance.canJoinAlliance against each of its conditions in turn. The alliances are
 * built locally by the helper below, while the started game supplies the User state the check
 * reads: the player's alliance and HQ.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAlliance.AllianceType;

@RunWith(RobolectricTestRunner.class)
public class AllianceJoinRulesTest {

	@Test
	public void aJoinNeedsAnHqNoAllianceEnoughMedalsForAnOpenAllianceAndRoom() throws Exception {
		GameHost.startGameWith("102:0:0:1,402:6:0:1,502:0:6:1,1902:6:6:1", "gold=500,steel=300,fuel=300,medal=10");
		// Kept as the one alliance that passes, so the later failures on it can only come from the
		// player's own state.
		UserAlliance open = alliance(AllianceType.OPEN, 0, 5);
		assertTrue(open.canJoinAlliance());
		// a closed alliance's medal bar is no bar to a request
		assertTrue(alliance(AllianceType.CLOSED, 100, 5).canJoinAlliance());
		// A medal bar of 100 above the player's 10 medals refuses an open alliance.
		assertFalse(alliance(AllianceType.OPEN, 100, 5).canJoinAlliance());
		// A full alliance refuses even with no medal bar.
		assertFalse(alliance(AllianceType.OPEN, 0, UserAlliance.MAX_USER_COUNT).canJoinAlliance());
		// While the player already belongs to an alliance, even the passing one refuses; clearing
		// it afterwards isolates the HQ check that follows.
		User.setUserAlliance(alliance(AllianceType.OPEN, 0, 2));
		assertFalse(open.canJoinAlliance());
		User.setUserAlliance(null);
		// User.allianceHQ is static, so it is saved and put back at the end, leaving User as the
		// test found it.
		AllianceHQ hq = User.allianceHQ;
		User.allianceHQ = null;
		assertFalse(open.canJoinAlliance());
		User.allianceHQ = hq;
	}

	/**
	 * Builds an alliance with the fixed id 7 and the given type, medal bar and member count.
	 */
	private static UserAlliance alliance(AllianceType type, int minMedals, int userCount) {
		UserAlliance alliance = new UserAlliance();
		alliance.setAllianceId(7);
		alliance.setAllianceType(type);
		alliance.setMinMedals(minMedals);
		alliance.setUserCount(userCount);
		return alliance;
	}
}
