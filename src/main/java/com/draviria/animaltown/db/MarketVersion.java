/*
 * Stores the market version number in a table row keyed by Config.VERSION_STRING, so each build
 * string has its own row. Writes go through createOrUpdate. Reads come either from a given
 * connection or from AssetHelper, and both give 0 when nothing is found.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.crashreport.LogEventType;

import java.sql.SQLException;

@DatabaseTable(tableName = "market_versions")
public class MarketVersion extends BaseDaoEnabled<MarketVersion, String> {

	@DatabaseField(columnName = "market_version_id", id = true)
	public String id;
	
	@DatabaseField
	public int version;

	/** Should not be called by the game */
	public MarketVersion() {
	}
	
	public MarketVersion(int version) {
		this.id = Config.VERSION_STRING;
		this.version = version;
	}
	
	public static void updateMarketVersion(int marketVersion) {
		try {
		 	Dao<MarketVersion, String> marketVersionDao = AssetHelper.getMarketVersionDao();
			MarketVersion mV = new MarketVersion(marketVersion);
			// createOrUpdate inserts the row, or replaces the one already stored for this version
			// string.
			marketVersionDao.createOrUpdate(mV);
		} catch (SQLException e) {
			e.printStackTrace();
			KiwiGame.deviceApp.getCustomLogger().handleException(new Exception("Error writing market version"), LogEventType.DATABASE_STATE_ERROR);
		}

	}

	/**
	 * Reads through the given connection and lets SQLException reach the caller; a missing row
	 * gives 0.
	 */
	public static int getMarketVersion(ConnectionSource conn) throws SQLException {
		MarketVersion marketVersion;
		Dao<MarketVersion, String> marketVersionDao = AssetHelper.getDao(conn, MarketVersion.class);
		marketVersion = marketVersionDao.queryForId(Config.VERSION_STRING);
		return (marketVersion != null) ? marketVersion.version : 0;
	}
	
	/**
	 * Never throws: a failed read or a missing row is reported and gives 0, and a stored 0 is
	 * reported too but still returned.
	 */
	public static int getMarketVersion() {
		MarketVersion marketVersion = null;
		try {
 			marketVersion = AssetHelper.getMarketVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int marketVersionNumber = 0;
		if (marketVersion != null) {
			if (marketVersion.version == 0) {
				KiwiGame.deviceApp.getCustomLogger().log("MarketVersion is zero in DB");
				KiwiGame.deviceApp.getCustomLogger().handleException(new Exception("Market version zero"), LogEventType.DATABASE_STATE_ERROR);
			}
			marketVersionNumber = marketVersion.version;
		} else {
			KiwiGame.deviceApp.getCustomLogger().handleException(new Exception("Error reading market version"), LogEventType.DATABASE_STATE_ERROR);
		}
		
		return marketVersionNumber;
	}
	
}
