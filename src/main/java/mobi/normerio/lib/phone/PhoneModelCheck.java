/*
 * Upper-cases the device model and checks whether it contains any marker from one of two lists.
 * The two public checks let audio code choose echo-canceller settings per model.
 */
package mobi.normerio.lib.phone;

import android.os.Build;

/** Phone models whose echo canceller needs other settings. */
public final class PhoneModelCheck {
	private static final String[] EXTRA_ECHO_DELAY = { "GT-I9000", "GT-P1000" };
	private static final String[] ALTERNATE_AEC = { "NEXUS S", "GALAXY NEXUS" };

	private static boolean isModel(String[] models) {
		// A null model becomes "", which contains no marker, so both checks then return false.
		String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
		// The match is by substring, so a model such as "GT-I9000B" also matches "GT-I9000".
		for (String m : models)
			if (model.contains(m))
				return true;
		return false;
	}

	public static boolean needsExtraEchoDelay() {
		return isModel(EXTRA_ECHO_DELAY);
	}

	public static boolean needsAlternateAecMode() {
		return isModel(ALTERNATE_AEC);
	}
}
