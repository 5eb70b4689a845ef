/*
 * A stateless notifier used through its one shared instance: success is ignored, a failed call is
 * logged and reported as PLAN_PURCHASE_ERROR, and URLs pass through unchanged.
 */
package com.draviria.backend;

import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;

/**
 * Hears the server's answer to plan purchases and failed purchases. The purchase is granted on
 * the device before the call is sent, so only a call the server never took is reported.
 */
public class PlanPurchaseGameServerNotifier implements GameServerNotifier {

    public static final PlanPurchaseGameServerNotifier planPurchaseGameServerNotifier = new PlanPurchaseGameServerNotifier();

    @Override
    public void onGameServerResponse(GameResponse response) {
    }

    @Override
    public void onGameServerRequestFailure() {
        // The report goes through AndroidCustomLogger, which only sends it once crash reporting
        // has been initialized.
        AndroidCustomLogger.getInstance().log("Plan purchase was not recorded by the server");
        AndroidCustomLogger.getInstance().handleException(new Exception("Plan purchase call failed"), LogEventType.PLAN_PURCHASE_ERROR);
    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }
}
