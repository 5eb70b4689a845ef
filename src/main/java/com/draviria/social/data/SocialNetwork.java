/*
 * Wraps the SocialNetworkSource a request goes to; it is set once in the constructor and has no
 * setter.
 */
package com.draviria.social.data;

import com.draviria.social.SocialNetworkSource;

/**
 * The social network a request goes to.
 */
public class SocialNetwork {
	private SocialNetworkSource networkSource;

	public SocialNetwork(SocialNetworkSource networkSource) {
		this.networkSource = networkSource;
	}

	public SocialNetworkSource getNetworkSource() {
		return networkSource;
	}
}
