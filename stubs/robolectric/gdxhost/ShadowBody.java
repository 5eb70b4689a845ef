// Part of the box2d stand-in (see ShadowWorld): libGDX Body's natives handed on to a jbox2d Body.
package gdxhost;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.FixtureDef;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.badlogic.gdx.physics.box2d.Body.class, isInAndroidSdk = false)
public class ShadowBody {

	private static Body body(long addr) {
		return Box2DHandles.get(addr);
	}

	@Implementation
	protected long jniCreateFixture(long addr, long shapeAddr, float friction, float restitution, float density, boolean isSensor,
			short filterCategoryBits, short filterMaskBits, short filterGroupIndex) {
		FixtureDef def = new FixtureDef();
		def.shape = ShadowWorld.shape(shapeAddr);
		def.friction = friction;
		def.restitution = restitution;
		def.density = density;
		def.isSensor = isSensor;
		def.filter.categoryBits = filterCategoryBits & 0xffff;
		def.filter.maskBits = filterMaskBits & 0xffff;
		def.filter.groupIndex = filterGroupIndex;
		return Box2DHandles.handle(body(addr).createFixture(def));
	}

	@Implementation
	protected long jniCreateFixture(long addr, long shapeAddr, float density) {
		return Box2DHandles.handle(body(addr).createFixture(ShadowWorld.shape(shapeAddr), density));
	}

	@Implementation
	protected void jniSetTransform(long addr, float positionX, float positionY, float angle) {
		body(addr).setTransform(new Vec2(positionX, positionY), angle);
	}

	@Implementation
	protected void jniGetPosition(long addr, float[] position) {
		Vec2 p = body(addr).getPosition();
		position[0] = p.x;
		position[1] = p.y;
	}

	@Implementation
	protected float jniGetAngle(long addr) {
		return body(addr).getAngle();
	}

	@Implementation
	protected void jniGetWorldCenter(long addr, float[] worldCenter) {
		Vec2 p = body(addr).getWorldCenter();
		worldCenter[0] = p.x;
		worldCenter[1] = p.y;
	}

	@Implementation
	protected void jniSetLinearVelocity(long addr, float x, float y) {
		body(addr).setLinearVelocity(new Vec2(x, y));
	}

	@Implementation
	protected void jniGetLinearVelocity(long addr, float[] velocity) {
		Vec2 v = body(addr).getLinearVelocity();
		velocity[0] = v.x;
		velocity[1] = v.y;
	}

	@Implementation
	protected void jniApplyLinearImpulse(long addr, float impulseX, float impulseY, float pointX, float pointY, boolean wake) {
		// The wake flag is ignored, where libGDX's native passes it to Box2D, which then leaves a
		// sleeping body unchanged when it is false.
		body(addr).applyLinearImpulse(new Vec2(impulseX, impulseY), new Vec2(pointX, pointY));
	}

	@Implementation
	protected void jniSetActive(long addr, boolean flag) {
		body(addr).setActive(flag);
	}

	@Implementation
	protected boolean jniIsActive(long addr) {
		return body(addr).isActive();
	}
}
