/*
 * Handles package broadcasts. Every onReceive first reloads the server base URL and the promotion
 * mode from a build properties file, then takes the package name from the intent's data URI.
 */
package com.draviria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.util.BuildEnvHelper;

/**
 * Receives package broadcasts for external apps.
 */
public class ExternalAppInstallReceiver extends BroadcastReceiver {

    public static String TFA_MODE = "tfa";
    public static String IN_XP_MODE = "inXP";


    String baseServerUrl = "http://qa.server.example/at/";
    String promotionMode = TFA_MODE;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Intent Receiver","External App Install Intenet Received");

        // Must run before the mode check, because promotionMode otherwise keeps its TFA_MODE
        // default.
        initEnvConfig(context);


        // The data URI has the form package:<name>, so dropping the first prefix leaves the bare
        // package name.
        String packageName = intent.getData()
                .toString()
                .replaceFirst("package:", "");

        if (TFA_MODE.equals(promotionMode)) {
            intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED);
        }

    }

    private void initEnvConfig(Context context) {

        BuildEnvHelper uBuildObject = new BuildEnvHelper("data/buildenv.properties",context);

        baseServerUrl = uBuildObject.getServerBaseUrl();
        promotionMode = uBuildObject.getPromotionMode();
    }
}
