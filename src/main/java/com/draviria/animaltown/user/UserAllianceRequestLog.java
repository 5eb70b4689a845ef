/*
 * Each log holds raw server fields plus a transient RequestStatus that setRequestStatusfromStatus
 * derives from the status ordinal. The static helpers read and change the shared
 * User.userAllianceRequestLogs list, or a list passed in, always while holding that list's lock.
 * They add a pending request, look up names, check for a pending request, and remove entries by
 * alliance or by member.
 */
package com.draviria.animaltown.user;

import java.util.Iterator;
import java.util.List;

/**
 * One alliance join request, from the server's request logs: for the player, a request to an
 * alliance (allianceId, allianceName, allianceFlag, medal); for an alliance leader, a user asking
 * to join (userId, baseName, level, medal). status is the RequestStatus ordinal.
 */
public class UserAllianceRequestLog {

	public enum RequestStatus {
		PENDING, APPROVED, REJECTED, JOINED
	}

	private String userId;
	private String baseName;
	private int level;
	private int medal;
	private int allianceId;
	private String allianceName;
	private String allianceFlag;
	/**
	 * The status number as sent; it has no effect until setRequestStatusfromStatus copies it into
	 * requestStatus.
	 */
	private int status;
	/**
	 * Transient, so it is not part of the serialized data; it stays PENDING until a valid status
	 * is converted.
	 */
	private transient RequestStatus requestStatus = RequestStatus.PENDING;

	public String getUserId() {
		return userId;
	}

	public String getBaseName() {
		return baseName;
	}

	public int getLevel() {
		return level;
	}

	public String getMedal() {
		// The medal count is returned as text.
		return String.valueOf(medal);
	}

	public int getAllianceId() {
		return allianceId;
	}

	public String getAllianceName() {
		return allianceName;
	}

	public String getAllianceFlag() {
		return allianceFlag;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	/**
	 * Turns the status number the server sent into the RequestStatus.
	 */
	public void setRequestStatusfromStatus() {
		// A status outside 0 to 3 leaves requestStatus unchanged; for example, 1 becomes APPROVED
		// and 7 keeps the old value.
		if (status >= 0 && status < RequestStatus.values().length) {
			requestStatus = RequestStatus.values()[status];
		}
	}

	/**
	 * Records the player's pending request to join the alliance.
	 */
	public static void addAllianceToRequestallianceList(UserAlliance alliance) {
		UserAllianceRequestLog log = new UserAllianceRequestLog();
		log.userId = User.getUserId();
		log.allianceId = alliance.getAllianceId();
		log.allianceName = alliance.getName();
		log.allianceFlag = alliance.getFlag();
		log.medal = alliance.getMedalCount();
		// Both fields are set here, so a locally made log needs no conversion.
		log.status = RequestStatus.PENDING.ordinal();
		log.requestStatus = RequestStatus.PENDING;
		// Every helper here locks the list itself, so they exclude one another while they touch
		// it.
		synchronized (User.userAllianceRequestLogs) {
			User.userAllianceRequestLogs.add(log);
		}
	}

	/**
	 * Returns null when no request names the alliance.
	 */
	public static String findAllianceNameFromRequestLog(int allianceId) {
		synchronized (User.userAllianceRequestLogs) {
			for (UserAllianceRequestLog log : User.userAllianceRequestLogs) {
				if (log.allianceId == allianceId) {
					// The first matching log wins if several name the same alliance.
					return log.allianceName;
				}
			}
		}
		return null;
	}

	/**
	 * True when the player may ask to join: no request to this alliance is still pending.
	 */
	public static boolean isAllianceRequestUnderProgress(Integer allianceId) {
		synchronized (User.userAllianceRequestLogs) {
			for (UserAllianceRequestLog log : User.userAllianceRequestLogs) {
				// A null id never matches, so the method returns true; a pending log for the id
				// returns false, while approved or rejected ones do not block.
				if (allianceId != null && log.allianceId == allianceId && log.requestStatus == RequestStatus.PENDING) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes every log for the alliance, not just the first one.
	 */
	public static void removeAlliancefromAllianceRequestList(List<UserAllianceRequestLog> logs, int allianceId) {
		synchronized (logs) {
			// Removing through the iterator lets entries be deleted while looping over the list.
			for (Iterator<UserAllianceRequestLog> it = logs.iterator(); it.hasNext(); ) {
				if (it.next().allianceId == allianceId) {
					it.remove();
				}
			}
		}
	}

	public static void removeMemberfromAllianceRequestList(List<UserAllianceRequestLog> logs, String memberId) {
		synchronized (logs) {
			for (Iterator<UserAllianceRequestLog> it = logs.iterator(); it.hasNext(); ) {
				String userId = it.next().userId;
				// Logs with a null userId are never removed by this method.
				if (userId != null && userId.equals(memberId)) {
					it.remove();
				}
			}
		}
	}
}
