/*
 * Notification service that holds a database helper for as long as it lives and schedules the next
 * game reminder. The helper is obtained in onCreate before the base class runs and released in
 * onDestroy, keyed by this class.
 */
package com.draviria.animaltown.notifications;

import android.content.Intent;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.notifications.NotificationService;
import com.draviria.util.UserPreference;

public class ATNotificationService extends NotificationService {

    @Override
    public void onCreate() {
        FileDbHelper.getHelper(this,ATNotificationService.class);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        FileDbHelper.releaseHelper(ATNotificationService.class);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId, AndroidUserPreference.getInstance(true, getApplicationContext()));
    }

    @Override
    public void scheduleNextGameReminderAlarm(int prevNotificationId, int notificationIcon) {
        // With no shared manager, a temporary one is built for this call and cleared in the
        // finally block, so the static field is left null even if scheduling throws. An existing
        // manager is reused and kept.
        boolean created = KiwiGame.atNotificationManager == null;
        try {
            if (created)
            {
                UserPreference preference = AndroidUserPreference.getInstance(true, getApplicationContext());
                KiwiGame.atNotificationManager = new AnimalTownNotificationManager(new GameNotificationManager(this,preference), notificationIcon);
            }
            KiwiGame.atNotificationManager.scheduleGameReminderAlarm(prevNotificationId);
        }finally{
            if (created)
                KiwiGame.atNotificationManager = null;
        }
    }
}
