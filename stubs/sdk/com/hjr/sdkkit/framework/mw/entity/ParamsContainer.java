// Stands in for the YL channel SDK's (com.hjr.sdkkit) request parameters.
package com.hjr.sdkkit.framework.mw.entity;

import java.util.HashMap;
import java.util.Map;

public class ParamsContainer {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public int getInt(String key) {
		return (Integer) values.get(key);
	}

	public String getString(String key) {
		return (String) values.get(key);
	}
}
