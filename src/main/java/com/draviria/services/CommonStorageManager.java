/*
 * Runs queued intents on the IntentService worker thread and does the file steps of a finished
 * download. onHandleIntent sends a storage operation to the subclass's hooks or a download request
 * to the download manager. The copy and unzip methods then place the temporary file and, only on
 * success, delete it and call removeEntry. onCreate publishes the instance in a static field, so
 * getStorageManager returns null until the service has been created.
 */
package com.draviria.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.draviria.Log.Log;
import com.draviria.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Service that runs StorageTask and DownloadTask intents one at a time, and the file work of
 * downloads: free-space checks, copy, unzip. The game's subclass removes a finished download's
 * pending entry and runs the storage operations.
 */
public abstract class CommonStorageManager extends IntentService {

    /**
     * 20 MiB, that is 20,971,520 bytes, the least usable space either check accepts.
     */
    private static final long MIN_FREE_SPACE = 20L * 1024 * 1024;

    private static CommonStorageManager storageManager = null;

    public CommonStorageManager(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set for static access; each new instance replaces it.
        storageManager = this;
    }

    /**
     * The running storage service; there is no other kind of storage manager on a device.
     */
    public static CommonStorageManager getStorageManager(boolean desktopMode) {
        return storageManager;
    }

    public static boolean isSpaceAvailableOnMedia() {
        // External storage counts only when mounted read-write; MEDIA_MOUNTED_READ_ONLY fails the
        // check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasFreeSpace(Environment.getExternalStorageDirectory());
    }

    public static boolean isSpaceAvailableOnMemory() {
        return hasFreeSpace(Environment.getDataDirectory());
    }

    /**
     * Measures the nearest existing folder, since the asset folders are made on first use.
     */
    private static boolean hasFreeSpace(File dir) {
        // Example: if /sdcard/game/assets is missing, the space of /sdcard/game or /sdcard is
        // measured; with no existing ancestor the answer is false.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && dir.getUsableSpace() >= MIN_FREE_SPACE;
    }

    public static void deleteExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Moves the downloaded file to dir/finalFileName and, if asked, clears the pending download id.
     */
    public boolean copyFileAndRemoveEntry(String filePath, String dir, String finalFileName, int id, boolean removeEntry) {
        try {
            File target = new File(dir, finalFileName);
            // Creates missing folders first; a target that already exists is overwritten.
            target.getParentFile().mkdirs();
            copy(new FileInputStream(filePath), new FileOutputStream(target));
            // The temporary file is removed only after the copy has finished.
            deleteExistingFile(filePath);
        } catch (IOException e) {
            Log.e(Config.DOWNLOAD_TAG, "Copy failed for " + filePath, e);
            return false;
        }
        // removeEntry runs only on success, so a failed copy leaves the pending entry and returns
        // false.
        if (removeEntry) {
            removeEntry(id);
        }
        return true;
    }

    /**
     * Unzips the downloaded file into dir and, if asked, clears the pending download id.
     */
    public boolean unzipFileAndRemoveEntry(String filePath, String dir, int id, boolean removeEntry) {
        try {
            File root = new File(dir);
            ZipInputStream zip = new ZipInputStream(new FileInputStream(filePath));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(root, entry.getName());
                    String targetPath = target.getCanonicalPath();
                    String rootPath = root.getCanonicalPath();
                    // Entries whose canonical path lands outside dir, such as "../x", are skipped,
                    // so nothing is written outside dir.
                    if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        target.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(target);
                        byte[] buffer = new byte[4096];
                        int count;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each file gets only its own bytes.
                        while ((count = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.close();
                    }
                }
            } finally {
                // Closes the archive even when an entry fails; files written before the failure
                // stay on disk.
                zip.close();
            }
            // Reached only if every entry was written; the downloaded zip is kept on failure.
            deleteExistingFile(filePath);
        } catch (IOException e) {
            Log.e(Config.DOWNLOAD_TAG, "Unzip failed for " + filePath, e);
            return false;
        }
        if (removeEntry) {
            removeEntry(id);
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closes both streams even when reading or writing throws.
            in.close();
            out.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A storage operation takes precedence; the extra holds a STORAGE_OPERATION constant name.
        String operation = intent.getStringExtra(StorageTask.OPERATION);
        if (operation != null) {
            switch (StorageTask.STORAGE_OPERATION.valueOf(operation)) {
            case INITIALIZE_ASSETS_FOLDER:
                initializeAssetsFolder();
                break;
            case FLUSH_REMOVING_DOWNLOADED_ENTRIES:
                flushRemovingDownloadedEntries();
                break;
            }
        } else if (DownloadTask.DownloadTaskType.DOWNLOAD_REQUEST.name().equals(intent.getStringExtra(DownloadTask.TYPE))) {
            // Passes the task's id (-1 when missing), url, temporary path, folder and final name
            // to the download manager.
            CommonDownloadManager.getDownloadManager(false).downloadAndUnzip(intent.getIntExtra(DownloadTask.ID, -1),
                    intent.getStringExtra(DownloadTask.URL), intent.getStringExtra(DownloadTask.TMP_PATH),
                    intent.getStringExtra(DownloadTask.DIR), intent.getStringExtra(DownloadTask.FINAL_NAME), true);
        }
    }

    /**
     * Clears the pending entry of a finished download.
     */
    protected abstract void removeEntry(int id);

    /**
     * Subclass hooks for the two StorageTask operations, called on the worker thread.
     */
    protected abstract void initializeAssetsFolder();

    protected abstract void flushRemovingDownloadedEntries();
}
