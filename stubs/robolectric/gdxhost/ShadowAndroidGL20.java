// Stand-in for the GL device behind libGDX's AndroidGL20: no GL exists here. Its static initializer (which binds
// the natives) is skipped, gen calls hand out fresh handles, shader and program status queries answer success,
// and every other call does nothing.
package gdxhost;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

@Implements(value = AndroidGL20.class, isInAndroidSdk = false)
public class ShadowAndroidGL20 {

	private static int nextHandle = 1;

	@Implementation
	protected static void __staticInitializer__() {
	}

	private static synchronized void gen(int n, IntBuffer handles) {
		for (int i = 0; i < n; i++) {
			handles.put(handles.position() + i, nextHandle++);
		}
	}

	@Implementation
	protected synchronized int glCreateProgram() {
		return nextHandle++;
	}

	@Implementation
	protected synchronized int glCreateShader(int type) {
		return nextHandle++;
	}

	@Implementation
	protected void glGenBuffers(int n, IntBuffer buffers) {
		gen(n, buffers);
	}

	@Implementation
	protected void glGenFramebuffers(int n, IntBuffer framebuffers) {
		gen(n, framebuffers);
	}

	@Implementation
	protected void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
		gen(n, renderbuffers);
	}

	@Implementation
	protected void glGenTextures(int n, IntBuffer textures) {
		gen(n, textures);
	}

	@Implementation
	protected void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Compile status always reads 1 and every other query reads 0, where GL reports the
		// shader's real state.
		params.put(params.position(), pname == GL20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GL20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected int glCheckFramebufferStatus(int target) {
		// A fixed answer, where GL checks the bound framebuffer.
		return GL20.GL_FRAMEBUFFER_COMPLETE;
	}
}
