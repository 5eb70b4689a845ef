/*
 * Implementers handle both ends of a helper job: sending the helper, then acting once it arrives.
 */
package com.draviria.animaltown.actors;

/**
 * Something a helper (worker) can be sent to: doHelperAction sends it, helperReached is called
 * when it arrives.
 */
public interface IHelperInteraction {
	public void doHelperAction(HelperActor helperActor);

	public void helperReached(HelperActor helperActor);
}
