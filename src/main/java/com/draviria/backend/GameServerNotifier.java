/*
 * Implemented per caller; in the senders shown, each sent call reaches its notifier through
 * exactly one of the two outcome methods.
 */
package com.draviria.backend;

/**
 * Receives the outcome of a queued server call.
 */
public interface GameServerNotifier {

    void onGameServerResponse(GameResponse response);

    void onGameServerRequestFailure();

    /**
     * Called just before a queued call is sent, so the URL can carry ids the server has assigned
     * since the call was queued.
     */
    String updateUserAssetIdInUrl(String url);
}
