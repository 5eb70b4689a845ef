// Part of the box2d stand-in (see ShadowWorld): libGDX Shape's natives handed on to a jbox2d Shape.
package gdxhost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.physics.box2d.Shape;

@Implements(value = Shape.class, isInAndroidSdk = false)
public class ShadowShape {

	@Implementation
	protected float jniGetRadius(long addr) {
		return ShadowWorld.shape(addr).getRadius();
	}

	@Implementation
	protected void jniSetRadius(long addr, float radius) {
		ShadowWorld.shape(addr).setRadius(radius);
	}

	@Implementation
	protected void jniDispose(long addr) {
		Box2DHandles.remove(ShadowWorld.shape(addr));
	}
}
