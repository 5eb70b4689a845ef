/*
 * Downloads files over HTTP to local paths, retrying and switching to a backup URL, then copies or
 * unzips them through the shared storage manager. A single instance comes from getDownloadManager.
 * downloadAndUnzip deletes any old file, calls the recursive downloadFile and, on success, hands
 * the file to postProcessDownload. Per-server statistics and the backup-server switch are static
 * and guarded by the requestCount array's lock, so every caller shares them.
 */
package com.draviria.services;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CommonDownloadManager {
    private static CommonDownloadManager downloadManager = null;
    private static CommonStorageManager storageManager= null;
    byte dataArr[];
    private boolean desktopMode  = false;
    
    /**
     * Each stats array holds two slots: index 0 for the primary URL and index 1 for the alternate.
     * They accumulate until a metrics event is sent and are then reset.
     */
    private static volatile int[] downloadCount = new int[2];
    private static volatile int[] failureCount = new int[2];
    private static volatile long[] downloadedFilesSize = new long[2];
    private static volatile long[] timeTaken = new long[2];
    private static volatile int[] requestCount = new int[2];
    
    /**
     * While useCloudFront is true, downloads that have an alternate URL start on it. It turns on
     * after enough exhausted primary sequences and turns off once Config.maxTimeOnSecondaryServer
     * has passed since cloudFrontUsageStartTime.
     */
    private static volatile boolean useCloudFront  = false;
    private static volatile int consecutiveFailuresOnPrimaryServer = 0;
    private static volatile long cloudFrontUsageStartTime = 0;
    
    private CommonDownloadManager(boolean desktopMode) {
        this.desktopMode = desktopMode;
        dataArr = new byte[4096];
    }
    
    /**
     * The desktopMode of the first call fixes both the instance and the storage manager, and later
     * arguments are ignored.
     */
    public static synchronized CommonDownloadManager getDownloadManager(boolean desktopMode) {
        if(downloadManager == null) {
            downloadManager = new CommonDownloadManager(desktopMode);
            storageManager = CommonStorageManager.getStorageManager(desktopMode);
        }
        return downloadManager;
    }
    
    public boolean downloadAndUnzip(int level, String urlPath, String filePath, String unzipPath, String finalFileName, boolean removeEntryInLowerClasses) {
        return downloadAndUnzip(level, urlPath, null, filePath, unzipPath, finalFileName, removeEntryInLowerClasses);
    }
    
    /**
     * Returns true only if the download succeeded and, when removeEntryInLowerClasses is set,
     * post-processing succeeded too. With the flag off, the result is just the download outcome.
     */
    public boolean downloadAndUnzip(int level, String urlPath, String alternateUrlPath, String filePath, String unzipPath, String finalFileName, boolean removeEntryInLowerClasses) {
        boolean downloadSuccess = false;
        // The old copy at filePath is removed before any new data is written.
        CommonStorageManager.deleteExistingFile(filePath);
        downloadSuccess = downloadFile(urlPath, alternateUrlPath, filePath);
        boolean deleteSuccess = false;
        
        if(downloadSuccess && removeEntryInLowerClasses) {
            //Copy and Remove
            deleteSuccess = postProcessDownload(level, filePath, unzipPath, finalFileName, urlPath);
        }
        if(!removeEntryInLowerClasses)
            deleteSuccess = true;
        return downloadSuccess && deleteSuccess;
    }
    
    private boolean downloadFile(String urlPath, String alternateUrlPath, String filePath) {
        // Starts with two retries. Without an alternate URL it always uses the primary; otherwise
        // it starts on the alternate while the switch is on.
        return downloadFile(urlPath, alternateUrlPath, filePath, 2, alternateUrlPath != null ? useCloudFront : false);
        
    }
    
    /**
     * Recursion handles retries: with numTries 2 the primary is tried with 2, 1 and 0 left, three
     * attempts in all. After the third failure, if an alternate exists, it gets three attempts of
     * its own starting from 2. If there is no alternate, or those attempts also fail, the call
     * returns false. A call that starts on the alternate never falls back to the primary.
     */
    private boolean downloadFile(String urlPath, String alternateUrlPath, String filePath, int numTries, boolean useSecondaryServer)  {
        boolean downloaded = true;
        int target = useSecondaryServer ? 1 : 0;
        try{
            if (Thread.interrupted())  // Clears interrupted status!
                throw new InterruptedException();
            
            URL url = null;
            if(useSecondaryServer) {
                url = new URL(alternateUrlPath);
                
                synchronized(requestCount) {
                    if(useCloudFront) {
                        // The switch expires only here, when a download starts on the alternate.
                        // This download still uses the alternate URL, but later calls return to
                        // the primary.
                        if(System.currentTimeMillis() - cloudFrontUsageStartTime > Config.maxTimeOnSecondaryServer) {
                            useCloudFront = false;
                            consecutiveFailuresOnPrimaryServer = 0;
                        }
                    }
                }
            } else {
                url = new URL(urlPath);
            }
            
            long startTime = System.currentTimeMillis();
            HttpURLConnection con= (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(15000 /* milliseconds */);
            con.setRequestMethod("GET");
            con.connect();
            
            if (Thread.interrupted())  // Clears interrupted status!
                throw new InterruptedException();
            
            InputStream input = new BufferedInputStream(url.openStream());
            new File(filePath).getParentFile().mkdirs();
            OutputStream output = new FileOutputStream(filePath);
            
            byte buffer[] = dataArr;
            int count;
            long fileSize = 0;
            // Copies the body in buffer-sized chunks and totals the byte count for the statistics.
            while ((count = input.read(buffer)) != -1) {
                Log.i(Config.DOWNLOAD_TAG,"Downloading... " + filePath);
                output.write(buffer, 0, count);
                fileSize += count;
            }
            Log.i(Config.DOWNLOAD_TAG,"Download finished for " + filePath);
            long endTime = System.currentTimeMillis();
            
            synchronized(requestCount) {
                downloadedFilesSize[target] += fileSize;
                timeTaken[target] += endTime - startTime;
                downloadCount[target] += 1;
                requestCount[target] += 1;
                if(!useSecondaryServer)
                    consecutiveFailuresOnPrimaryServer = 0;
                // Failures also count as requests, but the event is sent only from this success
                // path. For example, with a threshold of 50 and 49 requests counted, the next
                // success makes 50, sends that server's totals and zeroes its slot.
                if(requestCount[target] >= Config.requestCountToSendCDNBiEvent) {
                    Log.i("BI EVENT", "logging cdn_metrics BI event; request count: " + requestCount[target]  + " download count:" + downloadCount[target] + "failure count:"+ failureCount[target] + "  downloaded files size: " + downloadedFilesSize[target] + " time taken: " + timeTaken[target] + (useSecondaryServer ? " on secondary ": " on primary") + "server");
                    
                    Map<String, String> extraParams = new HashMap<String, String>();
                    extraParams.put("request_count", ""+requestCount[target]);
                    extraParams.put("download_count", ""+downloadCount[target]);
                    extraParams.put("failure_count", ""+failureCount[target]);
                    extraParams.put("secondary_flag", (useSecondaryServer ? "1" : "0"));
                    EventManager.logCDNMetricsEvent(downloadedFilesSize[target], timeTaken[target], extraParams);
                    
                    requestCount[target] = 0;
                    timeTaken[target] = 0;
                    downloadCount[target] = 0;
                    failureCount[target] = 0;
                    downloadedFilesSize[target] = 0;
                }
            }
            
            output.flush();
            output.close();
            input.close();
            
            Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD SUCCESSFUL : " + url.toExternalForm());
        }catch (Exception e) {
            String path = urlPath;
            synchronized(requestCount) {
                if(useSecondaryServer)
                    path = alternateUrlPath;
                failureCount[target] += 1;
                requestCount[target] += 1;
            }
            if (numTries > 0) {
                Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : " + path +" ::: Retry Counts Left - " + numTries);
                downloaded = downloadFile(urlPath, alternateUrlPath, filePath, numTries - 1, useSecondaryServer);
            } else if (numTries == 0 && alternateUrlPath != null && !useSecondaryServer){
                ++consecutiveFailuresOnPrimaryServer;
                if(consecutiveFailuresOnPrimaryServer >= Config.maxConsecutiveFailuresOnPrimaryServer.intValue()) {
                    cloudFrontUsageStartTime = System.currentTimeMillis();
                    useCloudFront = true;
                }
                Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : " + urlPath + " TRYING BACKUP : " + alternateUrlPath);
                downloaded = downloadFile(urlPath, alternateUrlPath, filePath, 2, true);
            } else {
                Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED FOREVER : " + path);
                e.printStackTrace();
                downloaded = false;
            }
        }
        return downloaded;
    }
    
    /**
     * Chooses by the suffix of the primary URL, even when the file came from the alternate.
     * Images, text, .cim, .json and names ending in layout are copied under finalFileName, .zip
     * archives are unzipped into unzipPath, and anything else fails.
     */
    private boolean postProcessDownload(int level, String filePath, String unzipPath, String finalFileName, String urlPath) {
        boolean success = false;
        if(urlPath.endsWith(".png") || urlPath.endsWith(".txt") || urlPath.endsWith(".jpg") || urlPath.endsWith(".cim") ||
            urlPath.endsWith(".jpeg") || (urlPath.endsWith(".json")|| urlPath.endsWith("layout"))) {
            success = storageManager.copyFileAndRemoveEntry(filePath, unzipPath, finalFileName, level, true);
        } else if (urlPath.endsWith(".zip")) {
            success = storageManager.unzipFileAndRemoveEntry(filePath, unzipPath, level, true);
        } else {
            Log.d(Config.DOWNLOAD_TAG, "UNSUPPORTED FILE DOWNLOAD : " + filePath);
            success = false;
        }
        return success;
    }
}
