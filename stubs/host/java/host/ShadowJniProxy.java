// Stands in for libgame's side of JniProxy: the login result the engine is told, printed as "engine <- call".
package host;

import com.melmemex.icefire.JniProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniProxy.class)
public class ShadowJniProxy {
	@Implementation
	protected static void nativeOnLogined(int r) {
		ShadowGameJNILib.call("nativeOnLogined", r);
	}
}
