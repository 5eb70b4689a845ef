/*
 * Implemented on the platform side; blockOnConnectionError takes the ConnectionErrorType saying
 * why the call failed.
 */
package com.draviria.backend;

/**
 * Shows and clears the connection error, and holds the calling request thread until the player
 * retries.
 */
public interface NetworkMonitor {

    void blockOnConnectionError(ConnectionErrorType errorType);

    boolean isConnectionError();

    void hideConnectionErrorPopup();

    boolean isNetworkConnected();
}
