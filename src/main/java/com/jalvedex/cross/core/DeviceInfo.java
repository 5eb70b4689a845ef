/*
 * Gathers device identifiers and environment probes into static fields when init is called; before
 * that call, every field is null. Each probe runs in its own try block, so one failing permission
 * or service does not stop the others. uniqueId is derived from the telephony device ID, falling
 * back to the secure ANDROID_ID setting.
 */
package com.jalvedex.cross.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public final class DeviceInfo {
    private static String ANDROID_ID;
    public static String deviceId;
    public static String macAddress;
    private static String subscriberId;
    public static String uniqueId;

    private DeviceInfo() {
    }

    /**
     * Overwrites all fields on each call, so repeated calls reflect the latest readings.
     */
    public static void init(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            deviceId = telephonyManager.getDeviceId();
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            CrossUtils.logError(e, "Failed to get tele info");
        }
        try {
            // An empty or missing setting is stored as "". If the lookup throws, ANDROID_ID stays
            // null.
            ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (ANDROID_ID == null || ANDROID_ID.length() == 0) {
                ANDROID_ID = "";
            }
        } catch (Exception e) {
            CrossUtils.logWarning(e, "Failed to get ANDROID_ID");
        }
        // Prefers deviceId and falls back to ANDROID_ID. When both are null, uniqueId becomes "",
        // so it is never null after init.
        String id = deviceId != null ? deviceId : ANDROID_ID;
        uniqueId = id;
        if (id == null) {
            uniqueId = "";
        }
        if (subscriberId == null) {
            subscriberId = "";
        }
        try {
            Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            defaultDisplay.getWidth();
            defaultDisplay.getHeight();
        } catch (Exception e) {
            CrossUtils.logError(e, "Failed to get display info");
        }
        try {
            // Creates and deletes a probe file in external storage; only a failure is recorded,
            // and only as a log entry.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File file = new File(Environment.getExternalStorageDirectory(), "__ppy_tmp");
                if (file.exists()) {
                    file.delete();
                }
                if (file.createNewFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            CrossUtils.logWarning(e, "Failed to test external storage writable");
        }
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            // macAddress becomes "" when the platform reports no address, but stays at its
            // previous value if the lookup throws.
            if (connectionInfo.getMacAddress() != null) {
                macAddress = connectionInfo.getMacAddress();
            } else {
                macAddress = "";
            }
        } catch (Exception e) {
            CrossUtils.logWarning(e, "Failed to get WIFI MAC");
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager.getLine1Number() != null) {
                telephonyManager.getLine1Number();
            }
        } catch (Exception e) {
            CrossUtils.logError(e, "Failed to get phone number");
        }
    }
}
