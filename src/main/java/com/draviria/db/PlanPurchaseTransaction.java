/*
 * Stores confirmed purchases through one DAO shared by all rows, set by initializeWithDao before
 * any row is built. The pending list is read by filtering on the is_processed column, so a row
 * leaves the result of getUnprocessedPurchaseTransactions once its isProcessed is stored as true.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * An in-app purchase the store confirmed, kept until the game has granted it (isProcessed); id is
 * the store's order id.
 */
@DatabaseTable(tableName = "plan_purchase_transactions")
public class PlanPurchaseTransaction extends BaseDaoEnabled<PlanPurchaseTransaction, String> {

	/**
	 * Must match the columnName of isProcessed below, which the query filters on.
	 */
	public static String IS_PROCESSED_COLUMN = "is_processed";

	private static Dao<PlanPurchaseTransaction, String> transactionDao;

	/**
	 * The order id as primary key keeps one row per store order.
	 */
	@DatabaseField(columnName = "order_id", id = true)
	public String id;

	@DatabaseField(columnName = "product_id")
	public String productId;

	@DatabaseField(columnName = "developer_payload")
	public String developerPayload;

	@DatabaseField(columnName = "package_name")
	public String packageName;

	@DatabaseField(columnName = "purchase_token")
	public String purchaseToken;

	@DatabaseField(columnName = "notification_id")
	public String notificationId;

	@DatabaseField(columnName = "purchase_time")
	public long purchaseTime;

	@DatabaseField
	public long nonce;

	@DatabaseField(columnName = "is_processed")
	public boolean isProcessed;

	/**
	 * Rows built before initializeWithDao get a null DAO.
	 */
	public PlanPurchaseTransaction() {
		setDao(transactionDao);
	}

	public static void initializeWithDao(Dao<PlanPurchaseTransaction, String> dao) {
		transactionDao = dao;
	}

	/**
	 * Purchases not yet granted; null when the table cannot be read.
	 */
	public static List<PlanPurchaseTransaction> getUnprocessedPurchaseTransactions() {
		// Callers must tell null (not ready, or the read failed) from an empty list (nothing
		// pending).
		if (transactionDao == null) {
			return null;
		}
		try {
			return transactionDao.queryForEq(IS_PROCESSED_COLUMN, false);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
