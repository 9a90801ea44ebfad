package com.torletor.facebook;

public interface IFacebookShareListener {
	/**
	 * JaldaNixFaceBookHttpShareObject sends issuccess as 0 on success and 1 on failure.
	 */
	public   void onComplete(int issuccess,String message);
}
