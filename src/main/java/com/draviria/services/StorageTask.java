/*
 * Builds an explicit Intent for the given service class that carries one operation under the
 * OPERATION key.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;

/**
 * Intent asking a storage service to run one storage operation.
 */
public class StorageTask extends Intent {

    public static final String OPERATION = "storage_operation";

    public enum STORAGE_OPERATION {
        INITIALIZE_ASSETS_FOLDER, FLUSH_REMOVING_DOWNLOADED_ENTRIES
    }

    public StorageTask(Context context, STORAGE_OPERATION operation, Class<?> service) {
        super(context, service);
        // Stored as the enum name, so the service recovers it with STORAGE_OPERATION.valueOf.
        putExtra(OPERATION, operation.name());
    }
}
