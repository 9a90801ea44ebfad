/*
 * Appends one Google Play purchase record to a per-day log file in the app's files directory under
 * lemon_docs/pay_log, then uploads that file. Callers get the shared instance from getInsatnce.
 * Its one working method drives the rest through JaldaNix.Log_instace: createFileName names
 * today's file, readStrFromGooglePlayConsume formats the record, saveToFile appends it and
 * sendFile posts the file. On each call, any file in the folder whose name prefix differs from
 * checkTodayDate is deleted. Each upload runs on its own new thread, so the call returns before
 * the upload finishes.
 */
package com.jaldanix.android.iap.googleinapp.purchasefile;

import android.content.Context;

import com.common.log.SGLog;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;

import java.io.File;

public class JaldaNixPurchaseLogManager {
	/**
	 * Holds the instance handed out by getInsatnce; it stays null until the first call.
	 */
	public static JaldaNixPurchaseLogManager insatanceManage;
	private static final String TAG = "LemonGamePurchaseLogManager";

	/**
	 * The context is ignored and the instance keeps no fields, so each call works only from its
	 * arguments.
	 */
	public JaldaNixPurchaseLogManager(Context context) {

	}
	
	/**
	 * Synchronized so two threads calling at once can't both see null and create two instances.
	 */
	public static  synchronized JaldaNixPurchaseLogManager getInsatnce(Context context) {
		if (insatanceManage == null) {
			insatanceManage = new JaldaNixPurchaseLogManager(context);
		}
		return insatanceManage;
	}
	
	/**
	 * Writes one purchase record into today's log and uploads the file. Any exception is passed to
	 * JaldaNixExceptionUtil.handle and is not rethrown.
	 */
	public void LemonGamePurchaseLogManage(final Context context,String pay_ext,String pay_amount,String pay_currency,String serverId,String item,String package_name,String orderId,String token){
		try{
			SGLog.i(context.getFilesDir()+"");
			File newfile = new File(context.getFilesDir()+"/lemon_docs/pay_log");
			if(!newfile.exists()){
				// mkdirs also creates lemon_docs when that folder is missing too.
				newfile.mkdirs();
				SGLog.i("1:"+newfile.getAbsolutePath());
			}else{
				SGLog.i("2:"+newfile.getAbsolutePath());
			}
			File[] allFiles = new File(context.getFilesDir()+"/lemon_docs/pay_log").listFiles();
			SGLog.i("----------");
			// An empty folder means no log exists yet, so saveToFile's append creates today's
			// file.
			if(allFiles.length == 0){
				SGLog.i("all files is null");
	    		String dirPath = context.getFilesDir()+"/lemon_docs/pay_log"; 
	    		final File logFile = new File(dirPath, JaldaNix.Log_instace.createFileName(context).toString());
	    		String consume_string = JaldaNix.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
	    		boolean flag = JaldaNix.Log_instace.saveToFile(context, consume_string, logFile);
	    		SGLog.i("保存内容到文件："+flag);
	    		if(flag){
	    			SGLog.i("读取："+JaldaNix.Log_instace.getInfoFromFile(context, logFile).length());
	    		}
	    		
	    		// sendFile does blocking HTTP, which Android rejects on the main thread; logFile
	    		// is final so the anonymous thread can capture it.
	    		new Thread(){
					public void run() {
						JaldaNix.Log_instace.sendFile(context, logFile);
					}
	    		}.start();
	    		
			}else if(allFiles.length >0){
				SGLog.i("all files is not null");
				SGLog.i("all files length:"+allFiles.length);
				
				for(int j=0; j<allFiles.length; j++){
					SGLog.i("file begin list");
				    File f = allFiles[j];  
				    SGLog.i(f.getName());  //遍历输出文件夹中的文件名 
				    // A limit of 2 splits at the first underscore only, so date[0] is the date
				    // prefix and date[1] the rest of the name. A name with no underscore makes
				    // date[1] throw, and the outer catch then ends the whole call.
				    String[] date = f.getName().split("_", 2);
					SGLog.i(date[0]);
					SGLog.i(date[1]);
					String last_date = date[0];
					// A file whose date prefix is not today's is deleted.
					if(!last_date.equals(JaldaNix.Log_instace.checkTodayDate())){
						if(f.delete()){
							SGLog.i("由于"+f+"是昨天的文件，删除成功");
						}
					}
				    SGLog.i("今天的文件格式："+JaldaNix.Log_instace.createFileName(context).toString());
				    SGLog.i("文件夹中的文件格式："+f.getName());
				    String log_file = JaldaNix.Log_instace.createFileName(context).toString();
	    		    String name_file = f.getName();
				    // Only an exact match of the full name, date plus game id, takes the record,
				    // and the existing file is appended to in place.
				    if(log_file.equals(name_file)){
				    	SGLog.i("文件夹中有今天的文件");
				    	String consume_string = JaldaNix.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
			    		SGLog.i("需要写入的信息："+consume_string.length());
			    		boolean flag = JaldaNix.Log_instace.saveToFile(context, consume_string, f);
			    		SGLog.i("保存内容到文件："+flag);
			    		if(flag){
			    			SGLog.i("读取："+JaldaNix.Log_instace.getInfoFromFile(context, f).length());
			    		}
			    		new Thread(){
							public void run() {
								JaldaNix.Log_instace.sendFile(context, f);
							}
			    		}.start();
				    }
				}
			    
				// Unless today's file was in the folder and took the record above, the record
				// starts today's file, which is uploaded.
				final File logFile = new File(context.getFilesDir()+"/lemon_docs/pay_log", JaldaNix.Log_instace.createFileName(context).toString());
				// Files deleted in the loop no longer exist, so a folder that held only older logs
				// also ends up here and gets a fresh file for today.
				if(!logFile.exists()){
					SGLog.i("文件夹中没有今天的文件");
			    		String consume_string = JaldaNix.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
			    		boolean flag = JaldaNix.Log_instace.saveToFile(context, consume_string, logFile);
			    		SGLog.i("保存内容到文件："+flag);
			    		if(flag){
			    			SGLog.i("读取："+JaldaNix.Log_instace.getInfoFromFile(context, logFile).length());
			    		}
			    		new Thread(){
							public void run() {
								JaldaNix.Log_instace.sendFile(context, logFile);
							}
			    		}.start();
				}
			}
		}catch(Exception e){
			// Any failure, such as listFiles returning null or a name with no underscore, goes to
			// handle, and the caller gets no sign of it.
			JaldaNixExceptionUtil.handle(e);
		}
			
	}
}
