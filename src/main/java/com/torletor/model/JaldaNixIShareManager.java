package com.torletor.model;

public interface JaldaNixIShareManager {
	/**
	 * JaldaNixShare passes the shareWay code that matches shareContent.getShareWay().
	 */
	public void share(JaldaNixShareContent shareContent,int shareWay);
}
