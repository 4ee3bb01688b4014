// Stands in for the GPU driver behind GLES10: glReadPixels reads the frame the Display draws on this GL thread.
package host;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;

@Implements(GLES10.class)
public class ShadowGLES10 {
	@Implementation
	protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		Display.GL.glReadPixels(x, y, width, height, format, type, pixels);
	}
}
