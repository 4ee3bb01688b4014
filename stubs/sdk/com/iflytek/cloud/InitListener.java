// Stands in for iFlytek's cloud speech SDK (MSC): the recognizer's init callback.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
