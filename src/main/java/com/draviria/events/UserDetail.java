/*
 * Plain holder of acquisition and country fields, all public, with no checks.
 */
package com.draviria.events;

/**
 * Where the user came from (install referrer) and their country, as the server sends them.
 */
public class UserDetail {

	public String utmSource;
	public String utmCampaign;
	public String utmMedium;
	public String utmContent;
	public String country;
}
