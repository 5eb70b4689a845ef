/*
 * Lists the networks a request can target; Facebook is the only one.
 */
package com.draviria.social;

public enum SocialNetworkSource {
	FACEBOOK;
}
