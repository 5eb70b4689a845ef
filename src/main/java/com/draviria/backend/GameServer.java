/*
 * Sends one call directly on the caller's thread; generateUserId turns an IOException into null
 * after logging it, while unchecked exceptions reach the caller.
 */
package com.draviria.backend;

import com.draviria.Log.Log;

import java.io.IOException;

/**
 * Calls made outside the queue, on the calling thread.
 */
public class GameServer {

    private static final String TAG = "GAME_SERVER";

    /**
     * Asks the server for a new user; returns the raw JSON answer, or null when the call failed.
     */
    public static String generateUserId(String url) {
        try {
            return Utility.readFromUrl(url);
        } catch (IOException e) {
            Log.e(TAG, "No new user id from " + url, e);
            return null;
        }
    }
}
