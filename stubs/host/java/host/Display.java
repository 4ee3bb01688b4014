// Stands in for the phone's display and GPU: drives each GLSurfaceView's renderer on its GL thread with a GL10 stand-in.
package host;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * For each GLSurfaceView on screen: onSurfaceCreated and onSurfaceChanged once, then onDrawFrame
 * each frame while it renders continuously, all through queueEvent on that view's GL thread. A
 * frame is queued only when the last one is drawn.
 */
public class Display {
	static final String EXTENSIONS = "GL_OES_rgb8_rgba8 GL_OES_depth24 GL_OES_packed_depth_stencil "
			+ "GL_OES_vertex_array_object GL_OES_element_index_uint GL_EXT_texture_format_BGRA8888";

	/** The surface whose frame the GL thread is drawing. */
	private static final ThreadLocal<Surface> CURRENT = new ThreadLocal<Surface>();

	/** When set, the GL context is lost: reading pixels fails. */
	public volatile boolean contextLost;

	/**
	 * Answers glGetString, and glReadPixels (RGBA bytes) with the current frame's pixels; every
	 * other call does nothing and answers 0.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					int name = (Integer) args[0];
					return name == GL10.GL_EXTENSIONS ? EXTENSIONS : name == GL10.GL_VERSION ? "OpenGL ES 2.0" : "Phone";
				}
				if (method.getName().equals("glReadPixels")) {
					readPixels((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Buffer) args[6]);
					return null;
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});

	static final class Surface {
		final Display display;
		volatile boolean created;
		volatile boolean pending;
		volatile long frames;
		int width, height;

		Surface(Display display) {
			this.display = display;
		}
	}

	/**
	 * The frame the stand-in draws, a test card: red is x, green is y (GL's origin, bottom left),
	 * blue the frame's number, each modulo 256, alpha opaque. Answers the pixel's RGBA bytes.
	 */
	public static byte[] pixel(int x, int y, long frame) {
		return new byte[] { (byte) x, (byte) y, (byte) frame, (byte) 0xFF };
	}

	private static void readPixels(int x, int y, int width, int height, Buffer pixels) {
		Surface s = CURRENT.get();
		if (s == null || s.display.contextLost) {
			throw new android.opengl.GLException(0x300E, "EGL_CONTEXT_LOST"); // EGL11.EGL_CONTEXT_LOST
		}
		ByteBuffer bytes = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
		for (int row = y; row < y + height; row++) {
			for (int col = x; col < x + width; col++) {
				bytes.put(col < s.width && row < s.height ? pixel(col, row, s.frames) : new byte[4]);
			}
		}
		bytes.flip();
		if (pixels instanceof IntBuffer) {
			((IntBuffer) pixels).put(bytes.asIntBuffer());
		} else {
			((ByteBuffer) pixels).put(bytes);
		}
	}

	private final Map<GLSurfaceView, Surface> surfaces = new WeakHashMap<GLSurfaceView, Surface>();

	/** Queues the next frame of each GL view shown under root. */
	public synchronized void frame(View root, int screenWidth, int screenHeight) {
		for (GLSurfaceView view : glViews(root, new ArrayList<GLSurfaceView>())) {
			final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
			Surface surface = surfaces.get(view);
			if (surface == null) {
				surfaces.put(view, surface = new Surface(this));
			}
			if (renderer == null || surface.pending
					|| (surface.created && view.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
				continue;
			}
			final Surface s = surface;
			final int width = view.getWidth() > 0 ? view.getWidth() : screenWidth;
			final int height = view.getHeight() > 0 ? view.getHeight() : screenHeight;
			s.pending = true;
			view.queueEvent(() -> {
				CURRENT.set(s);
				try {
					if (!s.created) {
						s.width = width;
						s.height = height;
						renderer.onSurfaceCreated(GL, null);
						renderer.onSurfaceChanged(GL, width, height);
						s.created = true;
					}
					renderer.onDrawFrame(GL);
					s.frames++;
				} finally {
					CURRENT.remove();
					s.pending = false;
				}
			});
		}
	}

	public synchronized long frames(GLSurfaceView view) {
		Surface surface = surfaces.get(view);
		return surface == null ? 0 : surface.frames;
	}

	static List<GLSurfaceView> glViews(View view, List<GLSurfaceView> found) {
		if (!view.isShown()) {
			return found;
		}
		if (view instanceof GLSurfaceView) {
			found.add((GLSurfaceView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				glViews(group.getChildAt(i), found);
			}
		}
		return found;
	}
}
