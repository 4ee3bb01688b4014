package com.melmemex.icefire;

import android.util.Log;

/**
 * Resource lookups by name in an R class supplied at run time.
 */
public class Utils {
	/**
	 * Reads "R.type.name" from the nested class type of rClass, e.g. "R.string.exittip" from
	 * R.string. Answers 0, which no resource has, when the name is not there.
	 */
	public static int getResourceId(Class<?> rClass, String name) {
		String[] parts = name.split("\\.");
		try {
			Class<?> typeClass = Class.forName(rClass.getName() + "$" + parts[1], true, rClass.getClassLoader());
			return typeClass.getField(parts[2]).getInt(null);
		} catch (Exception e) {
			Log.e("Utils", "no resource " + name + " in " + rClass.getName());
			return 0;
		}
	}
}
