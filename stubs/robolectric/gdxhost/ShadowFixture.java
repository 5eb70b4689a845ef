// Part of the box2d stand-in (see ShadowWorld): libGDX Fixture's natives handed on to a jbox2d Fixture.
package gdxhost;

import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.badlogic.gdx.physics.box2d.Fixture.class, isInAndroidSdk = false)
public class ShadowFixture {

	private static Fixture fixture(long addr) {
		return Box2DHandles.get(addr);
	}

	@Implementation
	protected void jniSetSensor(long addr, boolean sensor) {
		fixture(addr).setSensor(sensor);
	}

	@Implementation
	protected boolean jniIsSensor(long addr) {
		return fixture(addr).isSensor();
	}

	@Implementation
	protected void jniSetFilterData(long addr, short categoryBits, short maskBits, short groupIndex) {
		Filter filter = new Filter();
		filter.categoryBits = categoryBits & 0xffff;
		filter.maskBits = maskBits & 0xffff;
		filter.groupIndex = groupIndex;
		fixture(addr).setFilterData(filter);
	}

	@Implementation
	protected void jniGetFilterData(long addr, short[] filter) {
		Filter data = fixture(addr).getFilterData();
		filter[0] = (short) data.maskBits;
		filter[1] = (short) data.categoryBits;
		filter[2] = (short) data.groupIndex;
	}
}
