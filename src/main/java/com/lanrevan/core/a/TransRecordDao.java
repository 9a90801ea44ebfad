/*
 * Keeps purchase transaction records in the SQLite table transRecord so they can be uploaded
 * later. saveRecord inserts a row marked pending, getPendingRecords reads the pending rows back,
 * and deleteRecord removes a row by transaction id. Every method closes the database that the
 * constructor opened, so each instance serves one call and each operation needs a new
 * TransRecordDao.
 */
package com.lanrevan.core.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.b.c.c;
import com.lanrevan.b.d.u;
import com.lanrevan.data.j;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

public class TransRecordDao {

	private Context context;
	//transRecord表名
	private static String tableName = "transRecord";
	private SQLiteDatabase database;
	private a dbHelper;
	
	public TransRecordDao(Context ctx){
		dbHelper = new a(ctx);
		// The database is opened once here; whichever method runs first uses it and then closes
		// it.
		database = dbHelper.getWritableDatabase();
		context = ctx;
	}
	
	/**
	 * 获得待上传交易
	 *
	 */
	public List getPendingRecords(){
		
		List list = null;
		
		List<j> Records = new ArrayList<j>();
		
		// Selects the rows whose uploadflag is "1", the value saveRecord writes.
		Cursor cursor = database.query(tableName, null, "uploadflag=?", new String[]{"1"}, null, null, null);
		while(cursor.moveToNext()){
					
			j trans = new j();
			
			trans.a = cursor.getString(cursor.getColumnIndex("transactionId"));
			trans.b = cursor.getString(cursor.getColumnIndex("productId"));
			trans.c = cursor.getString(cursor.getColumnIndex("promotinId"));
			trans.d = cursor.getString(cursor.getColumnIndex("imsi"));
			trans.e = cursor.getString(cursor.getColumnIndex("imei"));
			trans.f = cursor.getString(cursor.getColumnIndex("timestamp"));
			trans.g = cursor.getString(cursor.getColumnIndex("sdkVersion"));
			trans.h = cursor.getString(cursor.getColumnIndex("payType"));
			trans.i = cursor.getString(cursor.getColumnIndex("uploadflag"));
			//romVersion
			trans.j = cursor.getInt(cursor.getColumnIndex("romVersion"));
			
			Records.add(trans);
		}
		
		cursor.close();	
		
		database.close();
		
		// Returns null, not an empty list, when no row is pending, so callers must check for null.
		if(Records != null && Records.size() > 0){
			list = Records;
		}
		
		return list;
		
	}
	
	/**
	 * 根据交易流水号删除交易信息
	 * @param transactionID
	 */
	public boolean deleteRecord(String transactionID){
		boolean result = false;
		// id gets the number of rows that delete removed; zero, for an unknown transaction id,
		// makes the method return false.
		int id = 0;
		//执行删除操作，并返回删除的记录数。
		id = database.delete(tableName, "transactionId=?", new String[]{transactionID});
		
		database.close();
		
		//确认删除了记录。 
		if(id != 0){
 			result = true;
 		}
 		
 		return result;	
		
	}
	
	/**
	 * 保存交易
	 * @param transactionId
	 * @param timestamp
	 */
	public boolean saveRecord(String transactionId, String timestamp, int paltform) {
		boolean result = true;
    	
    	ContentValues cv = new ContentValues();
 		
    	//交易流水号
    	cv.put("transactionId", transactionId);
 		//产品ID
 		cv.put("productId", Client.getProductId());
 		//渠道ID
 		cv.put("promotinId", Client.getPromotionId());
 		//imsi
 		cv.put("imsi", Client.m_iIMSI);
 		//IMEI
 		cv.put("imei", u.d(context));
 		//创建时间
 		cv.put("timestamp", timestamp);
 		//BlueSDK版本
 		cv.put("sdkVersion", 100036009);
 		
 		//romVersion
 		cv.put("romVersion", u.c());
 		
 		//支付方式
 		cv.put("payType", paltform);
 		
 		// Every new record starts as pending, which is what getPendingRecords selects.
 		cv.put("uploadflag", "1");
 		
        // insert returns -1 on failure, which is reported as false; the database is closed on both
        // paths.
        if(database.insert(tableName, null, cv) == -1){
        		result = false;
        		database.close();
        } else {
        		c.c("create a trans");
        	
        		database.close();
        }
		
        return result;
        
    }
	
}
