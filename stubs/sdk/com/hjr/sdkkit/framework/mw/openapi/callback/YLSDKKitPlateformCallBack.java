// Stands in for the YL channel SDK's (com.hjr.sdkkit) callback; code 1 is success.
package com.hjr.sdkkit.framework.mw.openapi.callback;

public interface YLSDKKitPlateformCallBack {
	void payCallBack(String orderId, int code, String msg);

	void pushReceiveCallBack(int code, String msg);

	void loginCallBack(String userName, String nickName, String token, String userId, String loginExtra,
			boolean loginFlag, int code, String msg);

	void logoutCallBack(int code, String msg);

	void initCallBack(int code, String msg);

	void getOrderResultCallBack(String orderId, int code, String msg);

	void exitGameCallBack(int code, String msg);
}
