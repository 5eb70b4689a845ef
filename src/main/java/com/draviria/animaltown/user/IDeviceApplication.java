/*
 * Declares the platform services the game needs from the host device. They cover database setup
 * and recovery, asset downloads, network checks, notifications and push registration, analytics
 * and method tracing, and hardware button and lifecycle events.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.BaseDevice;
import com.draviria.animaltown.GameLocation;
import com.draviria.crashreport.ICustomLogger;

import java.sql.SQLException;

public interface IDeviceApplication extends BaseDevice {
    void afterInitialize();

    void deleteDatabaseOnSeurityError();

    void downloadAssets(int downloadId, String subFolder, String finalFileName, String urlTail, int priority);

    void exit();

    String getAppVersionName();

    void getConnectionSource();

    /**
     * Typed as Object; shared code only passes it through, as processXPromoCampaign does.
     */
    Object getContextObject();

    ICustomLogger getCustomLogger();

    String getDatabaseName();

    String getDatabasePath();

    long getElapsedTime();

    Object getHandlerObject();

    String getNewDatabaseName();

    int getNotificationIcon();

    int getVersionCode();

    /**
     * Callers must handle the SQLException this can throw.
     */
    void initDb() throws SQLException;

    void initializeAssetsFolder();

    boolean initializeGame();

    void initializeTapjoy();

    boolean isNetworkConnected();

    void onDbCorruption(Exception e);

    void onHomePressed();

    void onPowerButtonPressed();

    void registerToGCM();

    void releaseConnectionSource();

    boolean retryNetworkConnection();

    void sendInstalledAppData();

    void setUserDatainCrittercism(String key, String value);

    void setUserOfflineEvent(int energyDischargePerHour);

    void startMethodTracing();

    void stopMethodTracing();

    void switchLocation(GameLocation location);
}
