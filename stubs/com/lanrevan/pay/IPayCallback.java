// Stand-in for the LanreVan pay SDK's payment callback.
package com.lanrevan.pay;

public interface IPayCallback {
	void onFinished(BlueMessage msg);
}
