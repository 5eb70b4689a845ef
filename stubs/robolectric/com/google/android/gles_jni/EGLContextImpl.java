// Stand-in for android-all's EGLContextImpl without the native GLImpl that EGL10's constants would load; it comes
// before android-all on the test class path.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// Always null here, where Android's EGLContextImpl returns its GLImpl.
		return null;
	}
}
