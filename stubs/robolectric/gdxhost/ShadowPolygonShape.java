// Part of the box2d stand-in (see ShadowWorld): libGDX PolygonShape's natives handed on to a jbox2d PolygonShape.
package gdxhost;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.badlogic.gdx.physics.box2d.PolygonShape.class, isInAndroidSdk = false)
public class ShadowPolygonShape extends ShadowShape {

	@Implementation
	protected long newPolygonShape() {
		return Box2DHandles.handle(new PolygonShape());
	}

	@Implementation
	protected void jniSet(long addr, float[] vertices, int offset, int len) {
		Vec2[] points = new Vec2[len / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Vec2(vertices[offset + i * 2], vertices[offset + i * 2 + 1]);
		}
		((PolygonShape) ShadowWorld.shape(addr)).set(points, points.length);
	}

	@Implementation
	protected void jniSetAsBox(long addr, float hx, float hy) {
		((PolygonShape) ShadowWorld.shape(addr)).setAsBox(hx, hy);
	}

	@Implementation
	protected void jniSetAsBox(long addr, float hx, float hy, float centerX, float centerY, float angle) {
		((PolygonShape) ShadowWorld.shape(addr)).setAsBox(hx, hy, new Vec2(centerX, centerY), angle);
	}
}
