// Part of the box2d stand-in (see ShadowWorld): libGDX CircleShape's natives handed on to a jbox2d CircleShape.
package gdxhost;

import org.jbox2d.collision.shapes.CircleShape;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.badlogic.gdx.physics.box2d.CircleShape.class, isInAndroidSdk = false)
public class ShadowCircleShape extends ShadowShape {

	@Implementation
	protected long newCircleShape() {
		return Box2DHandles.handle(new CircleShape());
	}

	@Implementation
	protected void jniSetPosition(long addr, float positionX, float positionY) {
		((CircleShape) ShadowWorld.shape(addr)).m_p.set(positionX, positionY);
	}
}
