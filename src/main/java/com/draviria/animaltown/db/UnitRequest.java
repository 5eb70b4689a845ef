/*
 * Holds an alliance unit request as plain public fields and derives from it the units shared per
 * asset and the supply they take. getSupplyCount builds on getRequestDetails. Equality rests on
 * the id alone, so a request received again with new counts still equals the one already held.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.db.support.AssetHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A member's request for units from the alliance, as the server sends it (not a table). Times are
 * epoch seconds on the server; validUnits is a comma-separated list of asset ids.
 */
public class UnitRequest {

	public Long id;
	public Long fromUserId;
	public int requestedSupplyCount;
	public int sharedSupplyCount;
	public int acceptedSupplyCount;
	public long createdAt;
	public long updatedAt;
	public String validUnits;
	/**
	 * May be null, which getRequestDetails treats as no units shared.
	 */
	public UnitRequestDetail[] requestDetails;

	public UnitRequest() {
	}

	/**
	 * Units shared into this request, per asset; units of unknown assets are left out.
	 */
	public Map<Asset, Integer> getRequestDetails() {
		Map<Asset, Integer> details = new HashMap<Asset, Integer>();
		if (requestDetails != null) {
			for (UnitRequestDetail detail : requestDetails) {
				// Ids are trimmed before the lookup. Several details of one asset add up, so 2 and
				// 3 of the same asset give 5.
				Asset asset = AssetHelper.getAsset(detail.assetId.trim());
				if (asset != null) {
					Integer count = details.get(asset);
					details.put(asset, (count == null ? 0 : count) + detail.count);
				}
			}
		}
		return details;
	}

	/**
	 * Supply the shared units take: each unit's supply property times its count.
	 */
	public int getSupplyCount() {
		int supply = 0;
		Map<Asset, Integer> details = getRequestDetails();
		for (Asset asset : details.keySet()) {
			// Example: 5 units whose supply property is 4 add 20, and a unit without the property
			// adds 0.
			supply += asset.getIntProperty("supply", 0) * details.get(asset);
		}
		return supply;
	}

	/**
	 * The request's state as the wall, the chat and the request popup show it: supply shared of
	 * supply requested.
	 */
	@Override
	public String toString() {
		return sharedSupplyCount + "/" + requestedSupplyCount;
	}

	@Override
	public int hashCode() {
		// Requests without an id all hash to 0.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UnitRequest)) {
			return false;
		}
		UnitRequest other = (UnitRequest) obj;
		// A null id is equal only to the same object, so two requests without ids never compare
		// equal.
		return id != null && id.equals(other.id);
	}
}
