// Stand-in for the LanreVan pay SDK's payment result.
package com.lanrevan.pay;

public class BlueMessage {
	private int code;
	private String desc;
	private String propsName;
	private String price;
	private String publisher;
	private String offlinePaymentCode;

	BlueMessage(int code, String desc, String propsName, String price, String publisher,
			String offlinePaymentCode) {
		this.code = code;
		this.desc = desc;
		this.propsName = propsName;
		this.price = price;
		this.publisher = publisher;
		this.offlinePaymentCode = offlinePaymentCode;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPropsName() {
		return propsName;
	}

	public String getPrice() {
		return price;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getOfflinePaymentCode() {
		return offlinePaymentCode;
	}
}
