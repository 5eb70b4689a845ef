/*
 * Builds an explicit Intent addressed to the given service class and packs one download's
 * parameters into it as extras, each under its key constant, so the receiving service reads them
 * back with the same keys.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;

/**
 * Intent asking a storage service to download one file: url is fetched to tmpPath, then copied
 * as dir/finalName (or unzipped into dir), and the pending download id is cleared.
 */
public class DownloadTask extends Intent {

    public static final String TYPE = "download_type";
    public static final String ID = "download_id";
    public static final String URL = "download_url";
    public static final String TMP_PATH = "download_tmp_path";
    public static final String DIR = "download_dir";
    public static final String FINAL_NAME = "download_final_name";
    public static final String SUB_FOLDER = "download_sub_folder";
    public static final String URL_TAIL = "download_url_tail";
    public static final String PRIORITY = "download_priority";

    public enum DownloadTaskType {
        DOWNLOAD_REQUEST
    }

    public DownloadTask(Context context, int id, String url, String tmpPath, String dir, String finalName, String subFolder,
            String urlTail, int priority, Class<?> service, DownloadTaskType type) {
        super(context, service);
        // The type travels as its enum name, e.g. "DOWNLOAD_REQUEST", so the reader turns it back
        // with DownloadTaskType.valueOf; id and priority go in as ints for getIntExtra.
        putExtra(TYPE, type.name());
        putExtra(ID, id);
        putExtra(URL, url);
        putExtra(TMP_PATH, tmpPath);
        putExtra(DIR, dir);
        putExtra(FINAL_NAME, finalName);
        putExtra(SUB_FOLDER, subFolder);
        putExtra(URL_TAIL, urlTail);
        putExtra(PRIORITY, priority);
    }
}
