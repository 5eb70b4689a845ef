// Stand-in for the device's EGL, which android-all reaches through native code: it comes before android-all on
// the test class path. getEGL() answers with an EGL10 that has one config, answers its attributes, and succeeds.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return EGL10.EGL_NO_DISPLAY;
				case "eglGetCurrentContext":
					return EGL10.EGL_NO_CONTEXT;
				case "eglChooseConfig":
					if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) {
						((EGLConfig[]) args[2])[0] = new EGLConfig() {};
					}
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					((int[]) args[3])[0] = attribute((Integer) args[2]);
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				// Any other call does nothing and answers true or null, where the device's EGL
				// makes real displays, surfaces and contexts.
				default:
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});

	private static int attribute(int name) {
		switch (name) {
		case EGL10.EGL_RED_SIZE:
		case EGL10.EGL_GREEN_SIZE:
		case EGL10.EGL_BLUE_SIZE:
		case EGL10.EGL_ALPHA_SIZE:
			return 8;
		case EGL10.EGL_DEPTH_SIZE:
			return 16;
		default:
			return 0;
		}
	}

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
