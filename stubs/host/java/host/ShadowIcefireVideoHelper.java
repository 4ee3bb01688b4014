// Stands in for libgame's side of the video widgets: each video event the engine is told of prints "engine <- call".
package host;

import com.melmemex.icefire.IcefireVideoHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IcefireVideoHelper.class)
public class ShadowIcefireVideoHelper {
	@Implementation
	protected static void nativeExecuteVideoCallback(int key, int data) {
		ShadowGameJNILib.call("nativeExecuteVideoCallback", key, data);
	}
}
