/*
 * Robolectric shadow of `Resources`: `getText` answers from the static `VALUES` map for any id a
 * test has put there, and otherwise calls the real method.
 */
package com.tortatix.mini.updateengine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/** A build with other settings: the strings a test puts in VALUES answer in place of strings.xml's. */
@Implements(Resources.class)
public class ShadowSettings extends ShadowResources {
	public static final Map<Integer, String> VALUES = new HashMap<Integer, String>();
	@RealObject
	private Resources real;

	@Implementation
	protected CharSequence getText(int id) {
		// `containsKey` is used so that even a null mapped value overrides the real string.
		return VALUES.containsKey(id) ? VALUES.get(id) : reflector(Real.class, real).getText(id);
	}

	@ForType(Resources.class)
	interface Real {
		@Direct
		CharSequence getText(int id);
	}
}
