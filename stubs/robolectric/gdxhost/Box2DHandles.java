// Part of the box2d stand-in (see ShadowWorld): the handles that libGDX's box2d classes keep as native addresses,
// each standing for a jbox2d object.
package gdxhost;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

final class Box2DHandles {

	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static final Map<Object, Long> handles = new IdentityHashMap<Object, Long>();
	private static long next = 1;

	static synchronized long handle(Object object) {
		Long handle = handles.get(object);
		if (handle == null) {
			handle = next++;
			handles.put(object, handle);
			objects.put(handle, object);
		}
		return handle;
	}

	@SuppressWarnings("unchecked")
	static synchronized <T> T get(long handle) {
		return (T) objects.get(handle);
	}

	static synchronized void remove(Object object) {
		Long handle = handles.remove(object);
		if (handle != null) {
			objects.remove(handle);
		}
	}
}
