// Part of the box2d stand-in (see ShadowWorld): libGDX Contact's natives handed on to a jbox2d Contact.
package gdxhost;

import org.jbox2d.dynamics.contacts.Contact;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.badlogic.gdx.physics.box2d.Contact.class, isInAndroidSdk = false)
public class ShadowContact {

	private static Contact contact(long addr) {
		return Box2DHandles.get(addr);
	}

	@Implementation
	protected long jniGetFixtureA(long addr) {
		return Box2DHandles.handle(contact(addr).getFixtureA());
	}

	@Implementation
	protected long jniGetFixtureB(long addr) {
		return Box2DHandles.handle(contact(addr).getFixtureB());
	}

	@Implementation
	protected boolean jniIsTouching(long addr) {
		return contact(addr).isTouching();
	}

	@Implementation
	protected void jniSetEnabled(long addr, boolean flag) {
		contact(addr).setEnabled(flag);
	}
}
