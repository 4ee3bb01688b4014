// Stands in for iFlytek's cloud speech SDK (MSC): a recognition result in its JSON form.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
