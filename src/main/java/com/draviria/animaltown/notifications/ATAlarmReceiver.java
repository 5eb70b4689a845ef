/*
 * Broadcast receiver that passes each alarm intent to the shared processIntent logic. It names
 * ATNotificationService as the service to use and also passes a user-preference instance and
 * whether the game is in the foreground.
 */
package com.draviria.animaltown.notifications;

import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.notifications.AlarmReceiver;
import com.draviria.wzonebeta.AndroidGame;

public class ATAlarmReceiver extends AlarmReceiver {
    private static final String TAG = ATAlarmReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received notification intent. " + context + "," + intent);
        processIntent(context, intent, ATNotificationService.class, AndroidUserPreference.getInstance(true, context), AndroidGame.isForeground);
    }
}
