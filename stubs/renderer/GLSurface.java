/*
 * Stand-in for the GL surface and its render thread, which Robolectric does not make (EGL is
 * native): a GL10 that draws nothing, and the calls a surface makes on libGDX's AndroidGraphics.
 */
package renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLSurface {
	static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("glGetString"))
					return "1.0";
				if (type == boolean.class)
					return false;
				if (type == int.class)
					return 0;
				return null;
			});

	/** The surface is made (GL set up) and sized; libGDX then calls create() and resize(). */
	public static void create(int width, int height) throws Exception {
		Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
		setupGL.setAccessible(true);
		setupGL.invoke(Gdx.graphics, gl);
		((AndroidGraphics) Gdx.graphics).onSurfaceChanged(gl, width, height);
	}

	public static void drawFrame() {
		((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
	}
}
