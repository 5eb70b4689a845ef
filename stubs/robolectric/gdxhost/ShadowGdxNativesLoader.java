// Stand-in for libGDX's natives loader: no native library is loaded under Robolectric; the shadows beside this
// file do the natives' work in Java.
package gdxhost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.utils.GdxNativesLoader;

@Implements(value = GdxNativesLoader.class, isInAndroidSdk = false)
public class ShadowGdxNativesLoader {

	/**
	 * Loads nothing; libGDX's loader loads the native libraries.
	 */
	@Implementation
	protected static void load() {
	}
}
