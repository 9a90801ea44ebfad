// Stand-in for the billing helper's answer: a code (0 is success) and a message.
package com.jaldanix.android.iap.googleinapp.util;

public class IabResult {
	private final int code;
	private final String message;

	IabResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return message + " [" + code + "]";
	}
}
