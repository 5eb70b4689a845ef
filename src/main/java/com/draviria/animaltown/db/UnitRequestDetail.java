/*
 * Plain holder of one asset id and count, read by UnitRequest.getRequestDetails.
 */
package com.draviria.animaltown.db;

/**
 * Units of one asset a member shared into a unit request (not a table).
 */
public class UnitRequestDetail {

	public Long id;
	public String assetId;
	public int count;

	public UnitRequestDetail() {
	}
}
