/*
 * Collects queued calls into one task, up to MAX_BATCH_SIZE, and sends them together. Each call's
 * URL is rewritten by its notifier at send time, the whole form goes out in one request, and
 * answers are matched to calls by position. A failure of the whole request fails every call, while
 * a bad single answer fails only its own call.
 */
package com.draviria.backend;

import com.draviria.Log.Log;
import com.draviria.util.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Several queued calls sent as one POST to the batch URL (Config.BATCH_REQUEST_URL, the server's
 * /batch/process): the form holds one
 * "requests[]=<url-encoded full URL>" per call, in queue order, and the server answers
 * {"status":"success","responses":[<one GameResponse body per call, same order>]}. A batch of one
 * call is sent as that call's own GET.
 */
public class BatchServerTask extends BaseServerTask {

    private static final String TAG = "BATCH_SERVER_TASK";
    private static final int MAX_BATCH_SIZE = 20;

    private final List<ServerRequestParam> requests = new ArrayList<ServerRequestParam>();

    /**
     * Starts with one call, so a batch is never empty.
     */
    public BatchServerTask(ServerRequestParam serverRequest) {
        requests.add(serverRequest);
    }

    /**
     * True while fewer than 20 calls are held.
     */
    public boolean canAddRequestToBatch(ServerRequestParam serverRequest) {
        return requests.size() < MAX_BATCH_SIZE;
    }

    public void addRequestToBatch(ServerRequestParam serverRequest) {
        requests.add(serverRequest);
    }

    @Override
    public void executeTask() {
        if (requests.size() == 1) {
            ServerRequestParam request = requests.get(0);
            // takeActionWithURL does its own URL rewrite and reporting, so nothing more happens
            // here.
            ServerTask.takeActionWithURL(request.action, request.notifier, request.url, null);
            return;
        }
        JSONArray responses;
        try {
            StringBuilder form = new StringBuilder();
            for (ServerRequestParam request : requests) {
                // A call without a notifier is sent with its URL unchanged.
                String url = request.notifier != null ? request.notifier.updateUserAssetIdInUrl(request.url) : request.url;
                if (form.length() > 0) {
                    form.append('&');
                }
                // E.g. two calls give "requests[]=<first>&requests[]=<second>", each full URL
                // encoded as UTF-8.
                form.append("requests[]=").append(URLEncoder.encode(url, "UTF-8"));
            }
            String body = Utility.readFromUrl(Config.BATCH_REQUEST_URL, form.toString());
            JSONObject json = new JSONObject(body);
            // A body without a status counts as success.
            if (!"success".equals(json.optString("status", "success"))) {
                throw new IllegalStateException("batch answered " + json.optString("status"));
            }
            responses = json.getJSONArray("responses");
        } catch (Exception e) {
            Log.e(TAG, "Batch of " + requests.size() + " calls failed", e);
            for (ServerRequestParam request : requests) {
                if (request.notifier != null) {
                    request.notifier.onGameServerRequestFailure();
                }
            }
            return;
        }
        for (int i = 0; i < requests.size(); i++) {
            ServerRequestParam request = requests.get(i);
            // A call without a notifier was still sent, but its answer is not read.
            if (request.notifier == null) {
                continue;
            }
            GameResponse response;
            try {
                // Answer i belongs to call i; a shorter array or a non-object entry throws here
                // and fails only that call.
                response = GameResponse.parse(request.action, responses.getJSONObject(i));
            } catch (Exception e) {
                Log.e(TAG, "Bad answer for " + request.url, e);
                request.notifier.onGameServerRequestFailure();
                continue;
            }
            request.notifier.onGameServerResponse(response);
        }
    }
}
