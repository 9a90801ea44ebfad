/*
 * Stores accounts and channel config in one SQLite database with three tables. Two tables share
 * the same account columns (type, nick, account, pwd, user_id), and the third holds segment,
 * channel and three text number columns. onCreate builds all three tables when the database file
 * is first created, and tableIsExist can create a known table on demand. Methods that return a
 * Cursor leave closing it to the caller, while the boolean and map methods close theirs before
 * returning. getInsatnce and the static helpers, which use JaldaNix.db, let the rest of the
 * program share one helper.
 */
package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;

import java.util.HashMap;

public class JaldaNixDBHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; because onUpgrade does nothing, raising this number changes the
	 * stored version but no table.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "account_db";

	/**
	 * Set lazily by getInsatnce, whose synchronized keyword keeps two threads from each building a
	 * helper; the field stays public and non-final, so other code can still reassign it.
	 */
	public static JaldaNixDBHelper Insatance;
	/**
	 * Overwritten on every call to select_lemonaccount_Cursor; whoever reads it is responsible for
	 * closing it.
	 */
	public static Cursor account_cursor;
	public static synchronized JaldaNixDBHelper getInsatnce(Context context) {
		if (Insatance == null) {
			// Only the context from the first call is kept; contexts passed later are ignored.
			Insatance = new JaldaNixDBHelper(context);
		}
		return Insatance;
	}

	public JaldaNixDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens a differently named database file with the same onCreate schema and version 1.
	 */
	public JaldaNixDBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	public JaldaNixDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	// Returns whether the table existed before; also creates it if it is one of the known tables.
	public boolean tableIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {

			// Counting sqlite_master rows of type 'table' with this name gives 0 or 1, since table
			// names are unique within a database.
			SQLiteDatabase db = this.getReadableDatabase();
			String sql1 = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";
			String sql = null;

			Cursor c = db.rawQuery(sql1, new String[] { tableName });
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			c.close();
			// These statements repeat the ones in onCreate and use if not exists, so running one
			// against a table that is already present changes nothing.
			if (tableName.equals("TABLE_NAME_LEMON_ACCOUNT")) {
				sql = "Create table if not exists TABLE_NAME_LEMON_ACCOUNT"
						+ "(_id integer primary key autoincrement,"
						+ "type text not null,nick text not null,"
						+ "account text not null,pwd text not null,"
						+ "user_id text not null)";
			} else if (tableName.equals("TABLE_NAME_LEMON_ACCOUNTTWICE")) {
				sql = "Create table if not exists "
						+ "TABLE_NAME_LEMON_ACCOUNTTWICE"
						+ "(_id integer primary key autoincrement,"
						+ "type text not null,nick text not null,"
						+ "account text not null,pwd text not null,"
						+ "user_id text not null)";
			} else if (tableName.equals("TABLE_NAME_UNIONCONFIG")) {
				sql = "Create table if not exists "
						+ "TABLE_NAME_UNIONCONFIG"
						+ "(_id integer primary key autoincrement,"
						+ "segment text not null,channel text not null,"
						+ "number1 text ,number2 text ,number3 text )";
			}
			db.execSQL(sql);
		} catch (Exception e) {
			// Any open or SQL failure goes to JaldaNixExceptionUtil, and result keeps whatever
			// value it had, which is false if the count never ran.
			JaldaNixExceptionUtil.handle(e);
		}
		
		
		return result;

	}

	/**
	 * Runs the same sqlite_master count as tableIsExist but never creates a table; any exception
	 * makes it report false.
	 */
	public boolean tableIsExistNotCreateTable(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {

			SQLiteDatabase db = this.getReadableDatabase();
			String sql1 = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";

			Cursor c = db.rawQuery(sql1, new String[] { tableName });
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			c.close();

		} catch (Exception e) {
			
			JaldaNixExceptionUtil.handle(e);
		}
		return result;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist; every table gets an autoincrement
		// _id, and the account tables mark every other column not null, so inserting a null there
		// fails.
		String sql_lemon_account = "Create table if not exists TABLE_NAME_LEMON_ACCOUNT"
				+ "(_id integer primary key autoincrement,type text not null,nick text not null,"
				+ "account text not null,pwd text not null,user_id text not null)";
		String sql_lemon_accounttwice = "Create table if not exists TABLE_NAME_LEMON_ACCOUNTTWICE"
				+ "(_id integer primary key autoincrement,type text not null,nick text not null,"
				+ "account text not null,pwd text not null,user_id text not null)";
		String sql_unionConfig = "Create table if not exists TABLE_NAME_UNIONCONFIG"
				+ "(_id integer primary key autoincrement,segment text not null,channel text not null,"
				+ "number1 text ,number2 text ,number3 text )";
		db.execSQL(sql_lemon_account);
		db.execSQL(sql_lemon_accounttwice);
		db.execSQL(sql_unionConfig);
	}

	/**
	 * Empty, so opening with a higher version keeps the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The table has no unique constraint besides _id, so inserting the same user_id twice stores
	 * two rows; isLemonAccountMissing tells whether a row is already there.
	 */
	public void insert_lemonaccount_pwd(String type, String nick, String name,
			String pwd, String userid) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"insert into TABLE_NAME_LEMON_ACCOUNT"
						+ "(type,nick,account,pwd,user_id) values(?,?,?,?,?)",
				new String[] { type, nick, name, pwd, userid });

	}

	/**
	 * Deletes every row whose user_id matches and discards the count that
	 * delete_lemonaccount(String) returns.
	 */
	public void delete_lemonaccount_name(String user_id) {

		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { user_id };
		db.delete("TABLE_NAME_LEMON_ACCOUNT", whereClause, whereArgs);
	}
	

	/**
	 * Returns all rows and columns in no set order; the caller must close the cursor.
	 */
	public Cursor select_lemonaccount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor account_cur = db.query("TABLE_NAME_LEMON_ACCOUNT", null, null,
				null, null, null, null);
		return account_cur;
	}

	/**
	 * A null where clause deletes every row of the first account table.
	 */
	public void delete_lemonaccount() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("TABLE_NAME_LEMON_ACCOUNT", null, null);
	}

	/**
	 * Runs the same query as select_lemonaccount and also keeps the cursor in the static
	 * account_cursor.
	 */
	public Cursor select_lemonaccount_Cursor() {
		SQLiteDatabase db = getReadableDatabase();
		account_cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null, null,
				null, null, null, null);
		return account_cursor;
	}

	// Returns true when no account row with this user id exists.
	public boolean isLemonAccountMissing(String userid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null, 
				"user_id=?", new String[] { userid }, null, null, null);
		for (int i = 0; i < cursor.getCount() && cursor != null; i++) {

			while (cursor.moveToNext()) {

				int nameColumnIndex_type = cursor.getColumnIndex("type");
				int nameColumnIndex_nick = cursor.getColumnIndex("nick");
				int nameColumnIndex_name = cursor.getColumnIndex("account");
				int nameColumnIndex_pwd = cursor.getColumnIndex("pwd");
				int nameColumnIndex_userid = cursor.getColumnIndex("user_id");

				cursor.getString(nameColumnIndex_type);
				cursor.getString(nameColumnIndex_nick);
				cursor.getString(nameColumnIndex_name);
				cursor.getString(nameColumnIndex_pwd);
				cursor.getString(nameColumnIndex_userid);

			}
		}
		// getCount is the number of rows with this user_id; for example, two duplicate rows give
		// 2, so the method returns false.
		int countRow = cursor.getCount();
		cursor.close();
		return countRow == 0;
	}
	
	
	// Returns true when no account row with this account name exists.
	public boolean isLemonAccountNameMissing(String user_name) {
		SQLiteDatabase db = getReadableDatabase();
		// Matches on the account column rather than on user_id.
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null, 
				"account=?", new String[] { user_name }, null, null, null);
		for (int i = 0; i < cursor.getCount() && cursor != null; i++) {

			while (cursor.moveToNext()) {

				int nameColumnIndex_type = cursor.getColumnIndex("type");
				int nameColumnIndex_nick = cursor.getColumnIndex("nick");
				int nameColumnIndex_name = cursor.getColumnIndex("account");
				int nameColumnIndex_pwd = cursor.getColumnIndex("pwd");
				int nameColumnIndex_userid = cursor.getColumnIndex("user_id");

				cursor.getString(nameColumnIndex_type);
				cursor.getString(nameColumnIndex_nick);
				cursor.getString(nameColumnIndex_name);
				cursor.getString(nameColumnIndex_pwd);
				cursor.getString(nameColumnIndex_userid);

			}
		}
		int countRow = cursor.getCount();
		cursor.close();
		return countRow == 0;
	}
	
	
	/**
	 * Returns how many rows were removed, which is 0 when no user_id matched.
	 */
	public int delete_lemonaccount(String user_id) {

		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { user_id };
		return db.delete("TABLE_NAME_LEMON_ACCOUNT", whereClause, whereArgs);
	}
	
	public boolean updateLemonData(String type, String nick, String name,
			String pwd, String userid) {
		// getReadableDatabase normally returns the same writable database as getWritableDatabase,
		// so the update can go through here.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", name);
		values.put("pwd", pwd);
		values.put("user_id", userid);
		// Rewrites every column of each row matching userid, user_id included with the same value;
		// two duplicate rows are both rewritten but give false, and no match inserts nothing and
		// also gives false.
		int number = db.update("TABLE_NAME_LEMON_ACCOUNT", values,
				"user_id=?", new String[] { userid });
		return number == 1;
	}
	
	
	
	/**
	 * Performs the same insert as insert_lemonaccount_pwd, but into the second account table.
	 */
	public void insert_lemonaccount_pwdTwice(String type, String nick,
			String name, String pwd, String userid) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("insert into "
				+ "TABLE_NAME_LEMON_ACCOUNTTWICE"
				+ "(type,nick,account,pwd,user_id) values(?,?,?,?,?)",
				new String[] { type, nick, name, pwd, userid });

	}

	

	public Cursor select_lemonaccountTwice() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor accounttwice_cur = db.query("TABLE_NAME_LEMON_ACCOUNTTWICE",
				null, null, null, null, null, null);
		return accounttwice_cur;
	}
	public boolean updateLemonDataTwice(String type, String nick, String name,
			String pwd, String userid) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", name);
		values.put("pwd", pwd);
		values.put("user_id", userid);
		// With no where clause this overwrites every row of the second table, and it returns true
		// only when that table held exactly one row.
		int number = db.update("TABLE_NAME_LEMON_ACCOUNTTWICE", values,null,
				null);
		return number == 1;
	}
	

	public Cursor select_lemonaccountTwice_Cursor() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor accounttwice_cursor = db.query("TABLE_NAME_LEMON_ACCOUNTTWICE",
				null, null, null, null, null, null);
		return accounttwice_cursor;
	}

	public HashMap select_lemonaccountTwiceNick() {
		HashMap hashMap = new HashMap<String,String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor accounttwice_cur = db.query("TABLE_NAME_LEMON_ACCOUNTTWICE",
				null, null, null, null, null, null);
		// The inner while consumes every row on the first pass, so later outer passes find nothing
		// to move to; an empty table gives an empty map.
		for (int i = 0; i < accounttwice_cur.getCount()
				&& accounttwice_cur != null; i++) {

			while (accounttwice_cur.moveToNext()) {

				int nameColumnIndex_type = accounttwice_cur
						.getColumnIndex("type");
				int nameColumnIndex_nick = accounttwice_cur
						.getColumnIndex("nick");
				int nameColumnIndex_name = accounttwice_cur
						.getColumnIndex("account");
				int nameColumnIndex_pwd = accounttwice_cur.getColumnIndex("pwd");
				int nameColumnIndex_userid = accounttwice_cur.getColumnIndex("user_id");

				String db_type = accounttwice_cur.getString(nameColumnIndex_type);
				String db_nick = accounttwice_cur.getString(nameColumnIndex_nick);
				String db_name = accounttwice_cur.getString(nameColumnIndex_name);
				String db_pwd = accounttwice_cur.getString(nameColumnIndex_pwd);
				String db_userid = accounttwice_cur.getString(nameColumnIndex_userid);
				// Each row overwrites the same five keys, so the map ends up holding the last row
				// read; the keys "name" and "userid" stand for the columns account and user_id.
				hashMap.put("type", db_type);
				hashMap.put("nick", db_nick);
				hashMap.put("name", db_name);
				hashMap.put("pwd", db_pwd);
				hashMap.put("userid", db_userid);

			}
		}
		accounttwice_cur.close();
		return hashMap;
	}

	/**
	 * Clears every row of the second account table.
	 */
	public void delete_lemonaccountTwice() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("TABLE_NAME_LEMON_ACCOUNTTWICE", null, null);
	}
	
	/**
	 * Returns the number of rows removed from the second table, or 0 when none matched.
	 */
	public int delete_lemonaccountTwice(String user_id) {

		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { user_id };
		return db.delete("TABLE_NAME_LEMON_ACCOUNTTWICE", whereClause, whereArgs);
	}

	public Cursor select_account_unionConfig() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor account_cur = db.query("TABLE_NAME_UNIONCONFIG", null, null,
				null, null, null, null);
		return account_cur;
	}

	
	public Cursor select_defaultaccount_unionConfig(String segment, String channel) {
		SQLiteDatabase db = getReadableDatabase();
		// Filters on channel alone and returns only the three number columns; segment is not part
		// of the query.
		Cursor account_cur = db.query("TABLE_NAME_UNIONCONFIG", new String[] {
				"number1", "number2", "number3" }, "channel=?",
				new String[] { channel }, null, null, null);
		return account_cur;
	}

	public static HashMap select_defaultunionConfig_allvalue(String segment, String channel) {
		Cursor cursor = null;
		HashMap hashMap = new HashMap<String, String>();

		try {

			// Goes through the shared JaldaNix.db helper because the method is static; when
			// several rows match, the numbers of the last row win.
			cursor = JaldaNix.db.select_defaultaccount_unionConfig(segment, channel);
			for (int i = 0; i < cursor.getCount() && cursor != null; i++) {

				while (cursor.moveToNext()) {

					
					
					int nameColumnIndex_num1 = cursor.getColumnIndex("number1");
					int nameColumnIndex_num2 = cursor.getColumnIndex("number2");
					int nameColumnIndex_num3 = cursor.getColumnIndex("number3");

					String db_number1 = cursor.getString(nameColumnIndex_num1);
					String db_number2 = cursor.getString(nameColumnIndex_num2);
					String db_number3 = cursor.getString(nameColumnIndex_num3);
					
					hashMap.put("number1", db_number1);
					hashMap.put("number2", db_number2);
					hashMap.put("number3", db_number3);
				}
			}

		} catch (Exception e) {
			// On an exception the map keeps whatever was read before the failure and is still
			// returned.
			JaldaNixExceptionUtil.handle(e);
		}finally{
			// The null check covers a failure that happens before the query returns a cursor.
			if(cursor!=null){
				cursor.close();
			}
		}
			return hashMap;
		}
	
	public static void getStringFromMap(String segment, String channel,String number1,String number2,String number3){
		JaldaNixDBHelper unioninstance =JaldaNix.db;
		HashMap hashMap = unioninstance.select_defaultunionConfig_allvalue(segment,channel);
		// String.valueOf turns the null of an absent key into the text "null" instead of throwing.
		String.valueOf(hashMap.get("number1"));
		String.valueOf(hashMap.get("number2"));
		String.valueOf(hashMap.get("number3"));
		
	}

	// Returns true when no config row for this channel exists.
	public boolean isHaveColumn(String segment, String channel) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor account_cur = db.query("TABLE_NAME_UNIONCONFIG", new String[] {
				"number1", "number2", "number3" }, "channel=?",
				new String[] { channel }, null, null, null);
		// Counts the rows for this channel; the requested columns don't affect the count.
		int countRow = account_cur.getCount();
		account_cur.close();
		return countRow == 0;
	}

	public boolean updateData(String segment, String channel, String num1, String num2,
			String num3) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("number1", num1);
		values.put("number2", num2);
		values.put("number3", num3);
		// Matches rows by channel and leaves segment untouched; it returns true only when exactly
		// one row changed, and when no row exists it returns false and inserts nothing (see
		// insert_account_unionConfig).
		int number = db.update("TABLE_NAME_UNIONCONFIG", values,
				"channel=?", new String[] { channel });
		return number == 1;

	}

	/**
	 * segment and channel are not null columns, while number1 to number3 may be null.
	 */
	public void insert_account_unionConfig(String segment, String channel, String num1,
			String num2, String num3) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"insert into TABLE_NAME_UNIONCONFIG"
						+ "(segment,channel,number1,number2,number3) values(?,?,?,?,?)",
				new String[] { segment, channel, num1, num2, num3 });

	}
	
}
