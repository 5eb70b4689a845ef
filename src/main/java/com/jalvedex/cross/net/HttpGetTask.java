/*
 * Performs one HTTP GET on whatever thread calls run, with a five-second connect timeout, and
 * reports the result to a single callback. A 200 status goes to onResponse with the open
 * connection, and the callback reads the body from it. Any other status goes to onFailure with
 * that status, and an IOException goes to onFailure with -1. The callback is cleared after it
 * fires, so running the same task again reports nothing.
 */
package com.jalvedex.cross.net;

import com.jalvedex.cross.core.CrossUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HttpGetTask implements Runnable {

    public interface ResponseCallback {

        void onResponse(URLConnection urlConnection);

        void onFailure(URLConnection urlConnection, int responseCode);
    }

    private HttpURLConnection connection = null;
    public ResponseCallback callback = null;

    public URL url;
    private int timeoutMs = 5000;

    public HttpGetTask(URL url) {
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // With no URL nothing is opened, so the callback gets a null connection and -1.
            if (this.url == null && callback != null) {
                callback.onFailure(connection, -1);
                callback = null;
                return;
            }
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMs);
            connection.connect();
            int statuscode = connection.getResponseCode();
            if (statuscode == HttpURLConnection.HTTP_OK) {
                // 接收数据
                if (callback != null) {
                    callback.onResponse(connection);
                    callback = null;
                }
            } else {
                if (callback != null) {
                    callback.onFailure(connection, statuscode);
                    callback = null;
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(connection, -1);
                callback = null;
            }
            CrossUtils.logError(e, "url connection error of IOException");
        }
    }
}
