// Stand-in for box2d's natives behind libGDX's World: they hand on to jbox2d, so bodies, fixtures, contacts and
// ray casts and area queries really happen, for the calls the game makes. jbox2d's callbacks come back to the World's own
// callback methods, as the natives' would.
package gdxhost;

import org.jbox2d.callbacks.ContactFilter;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = com.badlogic.gdx.physics.box2d.World.class, isInAndroidSdk = false)
public class ShadowWorld {

	@RealObject
	private com.badlogic.gdx.physics.box2d.World realWorld;

	@Implementation
	protected long newWorld(float gravityX, float gravityY, boolean doSleep) {
		World world = new World(new Vec2(gravityX, gravityY));
		world.setAllowSleep(doSleep);
		world.setContactFilter(new ContactFilter() {
			@Override
			public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
				return ReflectionHelpers.callInstanceMethod(realWorld, "contactFilter", ClassParameter.from(long.class, Box2DHandles.handle(fixtureA)),
						ClassParameter.from(long.class, Box2DHandles.handle(fixtureB)));
			}
		});
		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				ReflectionHelpers.callInstanceMethod(realWorld, "beginContact", ClassParameter.from(long.class, Box2DHandles.handle(contact)));
			}

			@Override
			public void endContact(Contact contact) {
				ReflectionHelpers.callInstanceMethod(realWorld, "endContact", ClassParameter.from(long.class, Box2DHandles.handle(contact)));
				Box2DHandles.remove(contact);
			}

			// preSolve and postSolve stop here, so a listener's preSolve and postSolve never run,
			// unlike libGDX, whose natives pass both on to the World.
			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		});
		return Box2DHandles.handle(world);
	}

	@Implementation
	protected void setUseDefaultContactFilter(boolean use) {
	}

	@Implementation
	protected long jniCreateBody(long addr, int type, float positionX, float positionY, float angle, float linearVelocityX, float linearVelocityY,
			float angularVelocity, float linearDamping, float angularDamping, boolean allowSleep, boolean awake, boolean fixedRotation,
			boolean bullet, boolean active, float gravityScale) {
		BodyDef def = new BodyDef();
		def.type = BodyType.values()[type];
		def.position.set(positionX, positionY);
		def.angle = angle;
		def.linearVelocity.set(linearVelocityX, linearVelocityY);
		def.angularVelocity = angularVelocity;
		def.linearDamping = linearDamping;
		def.angularDamping = angularDamping;
		def.allowSleep = allowSleep;
		def.awake = awake;
		def.fixedRotation = fixedRotation;
		def.bullet = bullet;
		def.active = active;
		def.gravityScale = gravityScale;
		return Box2DHandles.handle(Box2DHandles.<World> get(addr).createBody(def));
	}

	@Implementation
	protected void jniDestroyBody(long addr, long bodyAddr) {
		Body body = Box2DHandles.get(bodyAddr);
		for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
			Box2DHandles.remove(fixture);
		}
		Box2DHandles.<World> get(addr).destroyBody(body);
		Box2DHandles.remove(body);
	}

	@Implementation
	protected void jniStep(long addr, float timeStep, int velocityIterations, int positionIterations) {
		Box2DHandles.<World> get(addr).step(timeStep, velocityIterations, positionIterations);
	}

	@Implementation
	protected void jniRayCast(long addr, float point1X, float point1Y, float point2X, float point2Y) {
		Box2DHandles.<World> get(addr).raycast((fixture, point, normal, fraction) -> ReflectionHelpers.callInstanceMethod(realWorld,
				"reportRayFixture", ClassParameter.from(long.class, Box2DHandles.handle(fixture)), ClassParameter.from(float.class, point.x),
				ClassParameter.from(float.class, point.y), ClassParameter.from(float.class, normal.x), ClassParameter.from(float.class, normal.y),
				ClassParameter.from(float.class, fraction)), new Vec2(point1X, point1Y), new Vec2(point2X, point2Y));
	}

	@Implementation
	protected void jniQueryAABB(long addr, float lowerX, float lowerY, float upperX, float upperY) {
		Box2DHandles.<World> get(addr).queryAABB(fixture -> ReflectionHelpers.callInstanceMethod(realWorld, "reportFixture",
				ClassParameter.from(long.class, Box2DHandles.handle(fixture))), new AABB(new Vec2(lowerX, lowerY), new Vec2(upperX, upperY)));
	}

	@Implementation
	protected void jniDispose(long addr) {
		Box2DHandles.remove(Box2DHandles.get(addr));
	}

	static Shape shape(long addr) {
		return Box2DHandles.get(addr);
	}
}
