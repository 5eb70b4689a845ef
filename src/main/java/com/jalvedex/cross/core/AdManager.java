/*
 * Authenticates the app with a promotion server, then starts loading banners and panels once a
 * token arrives. requestToken builds a signed GET request from device identifiers, the app id and
 * a timestamp, and runs it on the calling thread through HttpGetTask. On success it copies the
 * returned URLs, token and timeout into Config2's static fields. Those values then restart
 * registered banners that still lack data and, when state allows, trigger loadPanelList, which
 * fetches the panel list on a new thread and hands at most five entries to PanelManager.
 * connectedDelegate is cleared right after each call, so a later step does not report again.
 */
package com.jalvedex.cross.core;

import com.jalvedex.cross.internal.Config2;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.promotion.BannerAdView;
import com.jalvedex.cross.promotion.CrossPromotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public final class AdManager {

    /**
     * The panel list is loaded after authentication only when this is 0 or 2; any other value
     * skips it.
     */
    public static int state = 0;
    /**
     * Set by requestToken when a request starts and cleared by its response and failure handlers;
     * while it is true, further requestToken calls are ignored.
     */
    public static boolean authenticating = false;
    /**
     * Created lazily by registerBanner and set back to null by destroyBanners, so every reader
     * checks for null first.
     */
    private static ArrayList<BannerAdView> banners = null;
    /**
     * Receives the outcome of the authentication and panel-list chain and is set to null after
     * each call.
     */
    static CrossPromotion.ConnectedDelegate connectedDelegate;

    /**
     * Adds a banner only if the list does not already contain it (by equals). When authentication
     * later succeeds, registered banners with no data yet are told to start their request.
     */
    public static void registerBanner(BannerAdView banner) {
        if (banners == null) {
            banners = new ArrayList<BannerAdView>();
        }
        if (banners.contains(banner) == false) {
            banners.add(banner);
        }
        String message = " update banner start length " + banners.size();
    }

    /**
     * Starts authentication with no delegate, so the outcome shows only in the log and in Config2.
     */
    public static void init(String appId, String secretKey) {
        requestToken(appId, secretKey, null);
    }

    /**
     * Only logs when CrossUtils.isEmptyString reports either credential empty, and ignores the
     * call while another authentication is running. The request and its callbacks run on the
     * calling thread, so this blocks until they finish.
     */
    public static void requestToken(final String appId, final String secretKey, CrossPromotion.ConnectedDelegate delegate) {
        if (CrossUtils.isEmptyString(appId) || CrossUtils.isEmptyString(secretKey)) {
            CrossUtils.logError(null, "app id or secret key is null!!");
        } else if (authenticating == false) {
            // The delegate is replaced only when a request actually starts, so a call ignored
            // because one is running keeps the earlier delegate.
            connectedDelegate = delegate;
            authenticating = true;
            // 发起请求
            HashMap<String, Object> data = new HashMap<String, Object>();
            // A null uniqueId becomes an empty string, both here and in the signature below, so
            // both sides use the same value.
            data.put("duid", NetUtils.encrypt((DeviceInfo.uniqueId != null ? DeviceInfo.uniqueId : "")));
            data.put("device", NetUtils.encrypt(DeviceInfo.deviceId));
            data.put("mac", NetUtils.encrypt(DeviceInfo.macAddress));
            data.put("app_key", appId);
            // The timestamp is read once, so the ts parameter and the value inside the signature
            // are identical.
            long ts = System.currentTimeMillis();
            data.put("ts", ts);
            // MD5 of uniqueId, deviceId, appId, macAddress, ts and the secret key joined in that
            // order; the secret key itself is not added to the parameters.
            String signature = CrossUtils.md5String((DeviceInfo.uniqueId != null ? DeviceInfo.uniqueId : "") + DeviceInfo.deviceId + appId
                    + DeviceInfo.macAddress + ts + secretKey);
            String str = "signature " + signature + "yuan = " + DeviceInfo.uniqueId + " aaa =" + DeviceInfo.deviceId
                    + "bbb=" + appId + ts + secretKey;
            data.put("signature", signature);
            data.put("v", 1);

            // The URL is Config2.HOST plus the token path, with the map above appended as query
            // parameters by NetUtils.
            HttpGetTask task = new HttpGetTask(NetUtils.toUrl(NetUtils.appendParams(Config2.HOST + "/xpromt/credit/get_token",
                    data)));
            task.callback = new HttpGetTask.ResponseCallback() {

                @Override
                public void onResponse(URLConnection urlConnection) {
                    String retString = NetUtils.readContent(urlConnection);
                    JSONObject json = CrossUtils.parseJsonObject(retString);
                    int ret = CrossUtils.getIntOrDefault(json, "ret", -1);
                    JSONObject dataObj = CrossUtils.getJSONObject(json, "data");
                    String msg = CrossUtils.getStringOrDefault(json, "msg", null);
                    // Only ret 0 counts as success; a missing or unparsable ret defaults to -1 and
                    // takes the failure branch.
                    if (ret == 0) {
                        // 返回的数据
                        if (dataObj != null) {
                            Config2.bannerUrl = CrossUtils.getStringOrDefault(dataObj, "get_banner", "");
                            Config2.panelUrl = CrossUtils.getStringOrDefault(dataObj, "get_panel", "");
                            Config2.token = CrossUtils.getStringOrDefault(dataObj, "token", "");
                            Config2.jsonPanelUrl = CrossUtils.getStringOrDefault(dataObj, "get_json_panel", "");
                            Config2.queryCreditUrl = CrossUtils.getStringOrDefault(dataObj, "query_credit", "");
                            Config2.updateCreditUrl = CrossUtils.getStringOrDefault(dataObj, "update_credit", "");
                            // Each missing field defaults to an empty string, and a missing
                            // timeout defaults to 0.
                            Config2.timeout = CrossUtils.getIntOrDefault(dataObj, "timeout", 0);
                            String str = "finished data" + dataObj.toString() + " and start load webview";

                            // Only banners that have no array yet are started, so banners that
                            // already hold data are not fetched again.
                            if (banners != null) {
                                for (BannerAdView b : banners) {
                                    if (b.getArray() == null) {
                                        b.startRequest();
                                    }
                                }
                            }
                            // Runs after the token and jsonPanelUrl are stored above, because
                            // loadPanelList reads both from Config2.
                            if (state == 0 || state == 2) {
                                if (CrossUtils.isEmptyString(Config2.jsonPanelUrl)) {
                                    // Without a panel list URL the panels cannot load, so the
                                    // delegate is told so and authentication ends here.
                                    authenticating = false;
                                    if (connectedDelegate != null) {
                                        connectedDelegate.finished(false);
                                        connectedDelegate = null;
                                    }
                                    return;
                                }
                                loadPanelList();
                            }
                        }
                    } else {
                        // A non-zero ret reports failure to the delegate before the message is
                        // logged.
                        if (connectedDelegate != null) {
                            connectedDelegate.finished(false);
                            connectedDelegate = null;
                        }
                        CrossUtils.logError(null, "Authentication failed, error is:" + msg);
                    }

                    // Reached after a success or a non-zero ret; the early return above clears the
                    // flag itself.
                    authenticating = false;
                }

                @Override
                public void onFailure(URLConnection urlConnection, int responseCode) {
                    CrossUtils.logError(null, "url connection failed " + "statuscode = " + responseCode);
                    authenticating = false;
                    if (connectedDelegate != null) {
                        connectedDelegate.finished(false);
                        connectedDelegate = null;
                    }
                }
            };
            // run performs the request on this thread, so both callbacks above have run by the
            // time it returns.
            task.run();
        }
    }

    /**
     * Destroys every registered banner and drops the list; a later registerBanner starts a fresh
     * one.
     */
    public static void destroyBanners() {
        if (banners != null) {
            for (BannerAdView item : banners) {
                item.destroy();
            }
            banners.clear();
            banners = null;
        }
    }

    /**
     * Depends on Config2.jsonPanelUrl having been set by a successful requestToken. It appends
     * NetUtils.tokenQuery() to that URL and fetches it on a new thread, so it returns at once.
     */
    public static void loadPanelList() {

        new Thread() {

            @Override
            public void run() {
                String url = Config2.jsonPanelUrl + NetUtils.tokenQuery();
                HttpGetTask task = new HttpGetTask(NetUtils.toUrl(url));
                task.callback = new HttpGetTask.ResponseCallback() {

                    @Override
                    public void onResponse(URLConnection urlConnection) {
                        String str = NetUtils.readContent(urlConnection);

                        JSONObject json = CrossUtils.parseJsonObject(str);
                        int ret = CrossUtils.getIntOrDefault(json, "ret", -1);
                        // The response's data field is read as a string and parsed again; that
                        // object's own data field is parsed once more as the panel array.
                        JSONObject dataObject = CrossUtils.parseJsonObject(CrossUtils.getStringOrDefault(json, "data", null));
                        // show_cb_url is stored before ret is checked, so it is updated even when
                        // ret is non-zero.
                        Config2.showCallbackUrl = CrossUtils.getStringOrDefault(dataObject, "show_cb_url", "");
                        JSONArray array = CrossUtils.parseJsonArray(CrossUtils.getStringOrDefault(dataObject, "data", ""));
                        // At most five panels are kept: an array of 8 yields 5 and an array of 3
                        // yields 3. This leaves slot 5 of PanelManager's six bitmap slots to the
                        // button.
                        int count = array.length() > 5 ? 5 : array.length();
                        if (ret == 0) {
                            JSONObject[] objArray = new JSONObject[count];
                            for (int i = 0; i < count; i++) {
                                try {
                                    // A failed entry leaves a null slot in objArray, and the array
                                    // is still passed on.
                                    objArray[i] = array.getJSONObject(i);
                                } catch (JSONException e) {
                                    CrossUtils.logError(e, "Failed to get a jsonobject from JsonArray");
                                }
                            }
                            // Success is reported once the panels are handed off, before any of
                            // their images have loaded.
                            PanelManager.getInstance().loadPanels(objArray);

                            if (connectedDelegate != null) {
                                connectedDelegate.finished(true);
                                connectedDelegate = null;
                            }
                        }

                    }

                    @Override
                    public void onFailure(URLConnection urlConnection, int responseCode) {
                        if (connectedDelegate != null) {
                            connectedDelegate.finished(false);
                            connectedDelegate = null;
                        }
                        CrossUtils.logError(null, "panel request " + " url connection failed" + " url =  " + urlConnection.getURL()
                                + "statuscode = " + responseCode);
                    }
                };
                task.run();
            }
        }.start();
    }
}
