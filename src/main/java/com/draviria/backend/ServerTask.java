/*
 * Wraps one ServerRequestParam; the executor runs executeTask, which hands the request's action,
 * notifier and URL to the static sender with no POST data. BatchServerTask also uses that static
 * sender for a batch of one.
 */
package com.draviria.backend;

import com.draviria.Log.Log;

/**
 * One queued server call: a GET of the request's URL whose JSON answer goes to its notifier as a
 * GameResponse.
 */
public class ServerTask extends BaseServerTask {

    private static final String TAG = "SERVER_TASK";

    public ServerRequestParam serverRequest;

    public ServerTask(ServerRequestParam serverRequest) {
        this.serverRequest = serverRequest;
    }

    @Override
    public void executeTask() {
        takeActionWithURL(serverRequest.action, serverRequest.notifier, serverRequest.url, null);
    }

    /**
     * Sends the call on the calling thread (POSTing batchUrlData when given) and tells the notifier,
     * if any: the parsed response, or a failure when the call or its answer fails.
     */
    public static void takeActionWithURL(ServerAction action, GameServerNotifier notifier, String url, String batchUrlData) {
        if (notifier != null) {
            url = notifier.updateUserAssetIdInUrl(url);
        }
        GameResponse response;
        try {
            String body = Utility.readFromUrl(url, batchUrlData);
            response = GameResponse.parse(action, body);
        } catch (Exception e) {
            Log.e(TAG, "Server call failed: " + url, e);
            if (notifier != null) {
                notifier.onGameServerRequestFailure();
            }
            return;
        }
        // Both callbacks run on the thread that called this method.
        if (notifier != null) {
            notifier.onGameServerResponse(response);
        }
    }
}
