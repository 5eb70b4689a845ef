package com.draviria.animaltown.util;

import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.animaltown.Config;

/**
 * Fetches a URL on its own thread and turns the body into an object of the class named by
 * classtype, then reports the result to the notifier. Any failure goes to the failure callback.
 */
public class AsyncServerTaskThread extends Thread {

    private String url;
    private GameAsyncTaskNotifier notifier;
    private String classtype;

    public AsyncServerTaskThread(String classtype, String url, GameAsyncTaskNotifier notifier) {
        this.classtype = classtype;
        this.url = url;
        this.notifier = notifier;
    }

    public void run() {
        try {
            String response;
            response = com.draviria.backend.Utility.readFromUrl(url, null);
            // The first character of the trimmed body is cut off and replaced by an opening brace
            // plus an @type entry naming classtype, so the JSON reader builds that class. An empty
            // body throws here and ends up in onGameAsyncRequestFailure.
            response = response.trim().substring(1);
            response = "{\"@type\":\"" + classtype + "\"," + response;
            Object obj = JsonReader.toJava(response  , Config.debug);
            notifier.onGameAsyncServerResponse(obj);
        } catch (Exception e) {
            e.printStackTrace();
            notifier.onGameAsyncRequestFailure();
        }
    }
}
