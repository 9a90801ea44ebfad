/*
 * Opens the SQLite file lanrevan_trans.db at schema version 1 and creates one transRecord table
 * keyed by transactionId, with romVersion its only integer column. Any upgrade drops that table
 * and builds it again empty, so stored records do not survive a version change.
 */
package com.lanrevan.core.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The LanreVan transaction-record database: the transRecord table that TransRecordDao uses.
 */
public class a extends SQLiteOpenHelper {

	private static final String DB_NAME = "lanrevan_trans.db";
	private static final int DB_VERSION = 1;

	public a(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE transRecord (transactionId TEXT PRIMARY KEY, productId TEXT, promotinId TEXT, "
				+ "imsi TEXT, imei TEXT, timestamp TEXT, sdkVersion TEXT, payType TEXT, uploadflag TEXT, "
				+ "romVersion INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS transRecord");
		onCreate(db);
	}
}
