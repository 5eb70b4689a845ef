/*
 * Lets game code reach Tapjoy through an interface; AndroidTapjoyTasks is the Android
 * implementation.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.animaltown.db.DbResource;

/**
 * Tapjoy offers: the offer wall that pays out a resource, and level-up actions.
 */
public interface ITapjoyTasks {

	public void displayTapjoyOfferWall(DbResource.Resource resource, String devPayLoad);

	public void notifyOnLevelChange(int level);
}
