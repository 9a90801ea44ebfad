package com.lanrevan.data;

/**
 * One LanreVan transaction record, as TransRecordDao reads it from the transRecord table.
 */
public class j {
	// transactionId
	public String a;
	// productId
	public String b;
	// promotinId
	public String c;
	// imsi
	public String d;
	// imei
	public String e;
	// timestamp
	public String f;
	// sdkVersion
	public String g;
	// payType
	public String h;
	// uploadflag
	public String i;
	// romVersion
	public int j;
}
