/*
 * Connection states handed to a NetworkMonitor when a server call cannot go ahead.
 */
package com.draviria.backend;

/**
 * Why a server call failed; NO_ERROR while the connection is fine.
 */
public enum ConnectionErrorType {
    NO_ERROR, NETWORK, SERVER_NO_RESPONSE, SERVER_IMPROPER_RESPONSE
}
