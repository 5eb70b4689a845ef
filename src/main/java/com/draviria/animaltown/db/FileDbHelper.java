/*
 * Manages the game's on-device SQLite database through ORMLite. At startup, init decides whether
 * to reuse the existing file or install the packaged database from assets, and it carries user
 * data across versions. Opening the old database at the new version lets onUpgrade capture the
 * market version, preferences and pending downloads into static fields. After the packaged file is
 * copied in and the shared helper is open, populateUserDataIntoNewDb writes that data into it.
 * getHelper and releaseHelper share one reference-counted helper whose connection source is also
 * published to AssetHelper, and lifecycle steps and caught exceptions are appended to dbEventList.
 */
package com.draviria.animaltown.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.db.PendingDownload;
import com.draviria.db.PersistentUserPreference;
import com.draviria.wzonebeta.AndroidGame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDbHelper extends OrmLiteSqliteOpenHelper {
	public enum DbEvent {
		VERSION_UPDATE_CHECK, VERSION_UPDATED, USER_DATA_COPY_TO_NEW_DB, OPEN, UPGRADE, CREATE, BEFORE_DB_HELPER_INIT, AFTER_DB_HELPER_INIT, CLOSE
	}
	public static final int NEW_DATABASE_VERSION = 8;			// increment that when new release db updates to be coded
	/**
	 * Holds DbEvent markers, caught exceptions and plain strings in the order they happened, which
	 * is why its element type is Object.
	 */
	public static List<Object> dbEventList = new ArrayList<Object>();
		
	public static String APK_DATABASE_NAME = "KiwiGame.db";
	public static int OLD_DATABASE_VERSION = 0;
	/**
	 * Resolves to "mw8.sqlite" through getDbVersionFileName; init copies the packaged asset into
	 * this file.
	 */
	public static String NEW_GAME_DATABASE_NAME = FileDbHelper.getDbVersionFileName(NEW_DATABASE_VERSION);
	/**
	 * init checks whether this file opens to decide whether an earlier install left user data to
	 * carry over.
	 */
	public static String OLD_GAME_DATABASE_NAME = APK_DATABASE_NAME;
	//names of all old database names before NEW_GAME_DATABASE_NAME
	public static String[] OLD_GAME_DATABASE_NAMES = { "KiwiGame.db", "mw.sqlite" };

	/**
	 * The one shared helper handed out by getHelper(Context, Class); it is null whenever the usage
	 * count has dropped to zero.
	 */
	private static FileDbHelper openHelper = null;
	private final static AtomicInteger usageCounter = new AtomicInteger(0);
	/**
	 * Set by populateUserDataFromOldDb when ATStorage.db was found; while set, the restore skips
	 * preferences.
	 */
	private static boolean separatePendingDownloadDbExists = false;
	
	/**
	 * Set in onUpgrade while the old file is open, then read by init to choose the copy and
	 * restore steps; init resets it at the start of each run.
	 */
	public static boolean dbUpgraded = false;
	private static int retryCount = 0;
	
	/**
	 * The old-database snapshot is kept in these statics between onUpgrade and
	 * populateUserDataIntoNewDb, because the old helper is closed before the new file is written.
	 */
	private static List<PersistentUserPreference> preferenceList = null;
	private static List<PendingDownload> pendingDownloadList = null;
	private static int marketVersion = 0;
	
	/**
	 * Builds the versioned file name; for example, version 8 gives "mw8.sqlite".
	 */
	public static String getDbVersionFileName(int dbVersion) {
		return "mw" + dbVersion + ".sqlite";
	}

	/**
	 * Opens any named file at any version; init uses it to reach the old database and to create
	 * the new one.
	 */
	private FileDbHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	public FileDbHelper(Context context) {
		super(context, NEW_GAME_DATABASE_NAME, null, NEW_DATABASE_VERSION);
	}

	/**
	 * Builds a fresh helper on every call; it is not counted in usageCounter, so the caller must
	 * close it itself.
	 */
	private static synchronized FileDbHelper getHelper(Context context, String dbName, int version) {
		EventLogger.DATABASE.info("Get helper called for db: " + dbName + "from init");
		FileDbHelper dbHelper = new FileDbHelper(context, dbName, version);
		return dbHelper;
	}
	
	/**
	 * Get the helper, possibly constructing it if necessary. For each call to this method, there should be 1 and only 1 call to {@link #releaseHelper(Class)}.
	 */
	public static synchronized <T> FileDbHelper getHelper(Context context, Class<T> askingClass) {
		// The first caller after a full release creates the helper, and the counter is reset here
		// so a count left negative by extra releases starts again from zero. For example, two
		// getHelper calls give a count of 2, and after two releaseHelper calls it reaches 0 and
		// the helper is closed.
		if (openHelper == null) {
			usageCounter.set(0);
			openHelper = new FileDbHelper(context);

			if (openHelper.getConnectionSource() == null) {
				EventLogger.DATABASE.info("Connection coming null");
			}
			// Publishes the connection source so AssetHelper's lookups use the same database;
			// releaseHelper clears it again at a count of zero.
			AssetHelper.setConnectionSource(openHelper.getConnectionSource());
		} else {
			EventLogger.DATABASE.info(askingClass.getSimpleName() + " :: FiledbHelper not null");
		}
		int instC = usageCounter.incrementAndGet();
		EventLogger.DATABASE.info(askingClass.getSimpleName() + " :: Getting the helper.." + openHelper + " usageCount: " + instC);

		return openHelper;
	}

	/**
	 * Release the helper that was previously returned by a call to {@link #getHelper(Context, Class)}. This will decrease the usage counter and close the helper if the
	 * usage is 0.
	 */
	public static synchronized <T> void releaseHelper(Class<T> releasingClass) {
		int instC = usageCounter.decrementAndGet();
		EventLogger.DATABASE.info(releasingClass.getSimpleName() + " :: Releasing filedbhelper .." + openHelper + " usageCount: " + instC);
		if (instC == 0) {
			if (openHelper != null) {
				openHelper.close();
				AssetHelper.setConnectionSource(null);
				openHelper = null;
			}
		} else if (instC < 0) {
			// An extra release only logs; the negative count stays until the next getHelper that
			// creates a helper resets it.
			EventLogger.DATABASE.info(releasingClass.getSimpleName() + " Too many calls to release helper from usageCount: " + instC);
		}
	}

	@Override
	public void close() {
		EventLogger.DATABASE.info("closing the current helper.." + this);
		super.close();

		// The event is recorded after super.close(), so it appears only if closing did not throw.
		dbEventList.add(DbEvent.CLOSE);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// SQLiteOpenHelper calls this when the opened file has no schema version yet, for example
		// the empty file init creates before the asset copy overwrites it.
		dbEventList.add(DbEvent.CREATE);
		try {
			EventLogger.DATABASE.info("onCreate of database name = " + db.getPath() + "  & db.getVersion() = " + db.getVersion());
			GenericDbHelper.createSchema(connectionSource);
		} catch (SQLException e) {
			dbEventList.add(e);
			EventLogger.DATABASE.error("Can't create database", e);
			// The failure is rethrown unchecked, which aborts the database open that triggered
			// onCreate.
			throw new DbException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		dbEventList.add(DbEvent.UPGRADE);
		EventLogger.INIT_DATABASE.info("onUpgrade of the database = " + db.getPath() + "  from oldVersion=" + oldVersion + "  to newVersion= " + newVersion
				+ " -- db.getVersion() = " + db.getVersion());

		// When the old file is stored at a lower version and the helper asks for
		// NEW_DATABASE_VERSION (8), this is true and the old user data is captured.
		if (newVersion > oldVersion) {
			dbUpgraded = true;
		} else {
			dbUpgraded = false;
		}

		if (dbUpgraded) {
			// Must run while this helper's connectionSource still points at the old file, since
			// init closes that helper right after opening it.
			populateUserDataFromOldDb();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		dbEventList.add(DbEvent.OPEN);
		EventLogger.DATABASE.info("onOpen of the database = " + db.getPath() + "  & db.getVersion() = " + db.getVersion());

	}

	public static FileDbHelper init(AndroidGame context) {

		// Reset first, because the old-database open below is what may set it through onUpgrade.
		dbUpgraded = false;

		try {
			boolean dbExist = checkDataBase(context, OLD_GAME_DATABASE_NAME);

			if (dbExist) {
				dbEventList.add(DbEvent.VERSION_UPDATE_CHECK);
				FileDbHelper oldHelper = null;
				try {
					// Opening the old file at NEW_DATABASE_VERSION makes SQLiteOpenHelper run
					// onUpgrade when the stored version is lower, and that call snapshots the user
					// data.
					oldHelper = getHelper(context, OLD_GAME_DATABASE_NAME, NEW_DATABASE_VERSION);
					oldHelper.getWritableDatabase();
				} catch (Exception e) {
					e.printStackTrace(); // this is normal on version change.
				} finally {
					oldHelper.close(); // close this one as we will workon new one, but store the data of this one incase db update is required
				}
			}
			// If the old file exists and is already at the current version, dbUpgraded stays false
			// and the installed database is reused without copying.
			if (dbUpgraded || !(dbExist)) {
				/***
				 *  1: when db is upgraded  or
				 *  2: when db doesn't exist then new helper would give expception when asked to upgrade.
					so get a readable instance for NEW_GAME_DATABASE_NAME, this will create an empty database..sqlite
				 *  3. close this instance.
				 *  4. then trigger copy of the apk game db asset folder. Formally known as prepackaged database
				 */
				dbEventList.add(DbEvent.VERSION_UPDATED);
				EventLogger.INIT_DATABASE.info("database version is updated..");
				FileDbHelper tempHelperToCreateDB = getHelper(context, NEW_GAME_DATABASE_NAME, NEW_DATABASE_VERSION);
				
				try {
					tempHelperToCreateDB.getReadableDatabase();
				} catch (Exception e) {
					e.printStackTrace();		// this is normal for upgrade from v 1 to v 2,3,4..etc.
					SQLiteDatabase sqliteDB = null;
					boolean closeOnError = false;
					try {
						sqliteDB = SQLiteDatabase.openDatabase(context.getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE );
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						if(closeOnError && sqliteDB.isOpen()) {
							sqliteDB.close();
						}
					}
					if (sqliteDB != null && sqliteDB.isOpen()) {
						sqliteDB.close();
					}
				} finally {
					if (tempHelperToCreateDB != null) {
						tempHelperToCreateDB.close();
					}
				}
				
				try {
					// On IOException, the application database is cleared through the game context
					// before the error propagates.
					copyDataBase(context);
				} catch (IOException e) {
					dbEventList.add(e);
					context.clearApplicationDataBase();
					throw e;
				}
			}
			
			// Takes a counted reference so the shared helper stays open for the sanity check and
			// the restore; the finally block releases it, which closes the helper if no other user
			// holds it.
			getHelper(context, FileDbHelper.class);
			try {
				DatabaseLoader.performDbSanity();
				if (dbUpgraded) {
					// Runs only after the asset copy, so the captured preferences and downloads
					// land in the packaged database's tables.
					populateUserDataIntoNewDb();
					separatePendingDownloadDbExists = false; // Setting flag to false for next upgrade cycle.
					dbEventList.add(DbEvent.USER_DATA_COPY_TO_NEW_DB);
				}
			} catch (DbException e) {
				throw e;
			} finally {
				releaseHelper(FileDbHelper.class);
			}
		} catch (Exception e) {
			dbEventList.add(e);
			throw new RuntimeException(e);
		}

		// Always null; the shared helper is reached through getHelper(Context, Class).
		return null;
	}
	/**
	 * Never returns normally: it records the event, clears the application database through the
	 * game context and throws DbException with e as cause. The context must be an AndroidGame, or
	 * the cast fails.
	 */
	public static void onCorruption(Context context,Exception e){
		dbEventList.add("Db is corrupt");
		FileDbHelper.getHelper(context, FileDbHelper.NEW_GAME_DATABASE_NAME, 1);
		((AndroidGame) context).clearApplicationDataBase();
		throw new DbException(e);

	}

	/**
	 * Reports whether the named file in the app's database directory opens read-only. A
	 * SQLiteException yields false and is added to dbEventList, and an opened handle is closed
	 * before returning.
	 */
	public static synchronized boolean checkDataBase(Context context, String databaseName) {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = context.getDatabasePath(databaseName).getAbsolutePath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			dbEventList.add(e);
			EventLogger.INIT_DATABASE.error("Unable to open the database", e);
		}

		if (checkDB != null) {
			checkDB.close();
		}

		// checkDB stays non-null after close, so the result reflects only whether the open
		// succeeded.
		return (checkDB == null) ? false : true;
	}

	/**
	 * Streams the packaged asset at Config.DATA_PATH + APK_DATABASE_NAME over the versioned
	 * database file in 1024-byte chunks, replacing the empty schema the helper created there.
	 */
	private static void copyDataBase(AndroidGame gameContext) throws IOException {
		try {

			// Open the prepackaged database as the input stream
			InputStream myInput = gameContext.getAssets().open(Config.DATA_PATH + APK_DATABASE_NAME);

			// Get the source directory's full local path
			String outFileName = gameContext.getDatabasePath(NEW_GAME_DATABASE_NAME).getAbsolutePath();

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			
			EventLogger.INIT_DATABASE.info("New db " + outFileName + " successfully copied....");
		} catch (Exception e) {
			e.printStackTrace();
			// Only a message containing "No space left on device" is shown to the player as a
			// dialog and swallowed; any other failure is rethrown wrapped in RuntimeException.
			if (e.getMessage().contains("No space left on device")) {
				gameContext.showNoSpaceErrorDialog();
			} else {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Reads through this helper's own connectionSource, that is, the old file the helper was
	 * opened on during init.
	 */
	private void populateUserDataFromOldDb() {
		// First, populate all the required values in local runtime.
		try {
			marketVersion = MarketVersion.getMarketVersion(connectionSource);
			preferenceList = AssetHelper.getDao(connectionSource, PersistentUserPreference.class).queryForAll();
			
			// When a separate ATStorage.db exists, it takes precedence for pending downloads: the
			// old snapshot is dropped and that file is deleted.
			if(checkDataBase((AndroidGame) KiwiGame.deviceApp.getContextObject(), "ATStorage.db")){
				//Important step is to make sure that in new release, data in pendingDownloadList should not be populated from old general database.
				pendingDownloadList = null;
				separatePendingDownloadDbExists = true;
				
				boolean isATstorageDbdeleted=((AndroidGame)KiwiGame.deviceApp.getContextObject()).deleteDatabase("ATStorage.db");
				EventLogger.DATABASE.info("ATStorage.db exists and deleted: "+isATstorageDbdeleted);
			}else{
				pendingDownloadList = AssetHelper.getDao(connectionSource, PendingDownload.class).queryForAll();	
				EventLogger.DATABASE.info("ATStorage.db does not exist");
			}
			EventLogger.INIT_DATABASE.info("User Data copied from the old database....");

		} catch (SQLException e) {
			dbEventList.add(e);
			EventLogger.INIT_DATABASE.error("Failed to copy User Data from the old db", e);
		}
	}

	private static void populateUserDataIntoNewDb() {
		// Now update prefrences and pending downloads
		try {
			int prevMarketVersion = MarketVersion.getMarketVersion();
			// Keeps the smaller non-zero of the old and current market versions. For example, old
			// 5 and current 3 give 3; old 5 and current 0 give a min of 0, then 0 from current,
			// then 5 from old; if both are 0, nothing is written.
			int marketVer =  Math.min(marketVersion, prevMarketVersion);
			if (marketVer == 0) {
				marketVer = prevMarketVersion;
			}
			if (marketVer == 0) {
				marketVer = marketVersion;
			}
			if (marketVer > 0) {
				MarketVersion.updateMarketVersion(marketVer);
				EventLogger.INIT_DATABASE.info("Current Market Version Copied : " + marketVer);
				dbEventList.add("CURRENT MARKET VERSION : " + marketVer);
			}
			// The table is cleared even when no snapshot is restored, so when ATStorage.db was
			// found it ends up empty.
			GenericDbHelper.clearTable(PersistentUserPreference.class);
			if (preferenceList != null) {
				if (!separatePendingDownloadDbExists) {
					for (PersistentUserPreference preference : preferenceList) {
						preference.setDao(AssetHelper.<PersistentUserPreference> getDao(PersistentUserPreference.class));
						preference.create();
					}
					EventLogger.INIT_DATABASE.info("User Preferences copied into new db....");
				}
			}
			if (pendingDownloadList != null) {
				// The table is cleared only when a snapshot exists, so a null list keeps the
				// copied asset's rows.
				GenericDbHelper.clearTable(PendingDownload.class);
				for (PendingDownload pendingDownload : pendingDownloadList) {
					pendingDownload.setDao(AssetHelper.<PendingDownload> getDao(PendingDownload.class));
					pendingDownload.create();
				}
				EventLogger.INIT_DATABASE.info("Pending Downloads copied into new db....");
			}

		} catch (SQLException e) {
			dbEventList.add(e);
			EventLogger.INIT_DATABASE.error("Failed to copy User Preferences and Pending Downloads to the new db", e);
		}
	}

	/**
	 * Unchecked wrapper thrown for schema and corruption failures. The Exception constructor is
	 * private and sets only the cause, leaving the message null.
	 */
	public static class DbException extends RuntimeException {

		private DbException(Exception ex) {
			initCause(ex);
		}

		public DbException(String message) {
			super(message);
		}

	}
}
