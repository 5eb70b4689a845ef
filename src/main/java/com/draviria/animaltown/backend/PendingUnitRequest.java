/*
 * A plain holder with one field and its getter.
 */
package com.draviria.animaltown.backend;

import com.draviria.animaltown.db.UnitRequest;

/**
 * Answer of /unitrequests/get_pending_requests: the open unit request of an alliance member, or
 * none.
 */
public class PendingUnitRequest {

    /**
     * Stays null when there is no open request.
     */
    public UnitRequest unitRequest;

    public UnitRequest getUnitRequest() {
        return unitRequest;
    }
}
