// Stands in for the phone's display and GPU: drives each GLSurfaceView's renderer on its GL thread with a GL10 stand-in.
package host;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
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

	/** Answers glGetString; every other call does nothing and answers 0. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					int name = (Integer) args[0];
					return name == GL10.GL_EXTENSIONS ? EXTENSIONS : name == GL10.GL_VERSION ? "OpenGL ES 2.0" : "Phone";
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});

	static final class Surface {
		volatile boolean created;
		volatile boolean pending;
		volatile long frames;
	}

	private final Map<GLSurfaceView, Surface> surfaces = new WeakHashMap<GLSurfaceView, Surface>();

	/** Queues the next frame of each GL view shown under root. */
	public synchronized void frame(View root, int screenWidth, int screenHeight) {
		for (GLSurfaceView view : glViews(root, new ArrayList<GLSurfaceView>())) {
			final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
			Surface surface = surfaces.get(view);
			if (surface == null) {
				surfaces.put(view, surface = new Surface());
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
				try {
					if (!s.created) {
						renderer.onSurfaceCreated(GL, null);
						renderer.onSurfaceChanged(GL, width, height);
						s.created = true;
					}
					renderer.onDrawFrame(GL);
					s.frames++;
				} finally {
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
