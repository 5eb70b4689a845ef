/*
 * Platform contract the game calls to check a network's login state, run a request and send app
 * requests; outcomes reach the caller through the SocialNetworkRequestHandler's callbacks.
 */
package com.draviria.social;

/**
 * A social network as the platform offers it: login state, graph requests and app requests.
 */
public interface NativeSocialHandler {

	public boolean isLoggedIn(SocialNetworkSource socialNetwork);

	/**
	 * Logs in first when needed, then runs the handler's request.
	 */
	public void request(SocialNetworkRequestHandler reqHandler);

	/**
	 * Sends an app request (invite, gift) with the handler's parameters; context is the platform's
	 * screen object.
	 */
	public void sendAppRequest(Object context, SocialNetworkRequestHandler reqHandler);
}
