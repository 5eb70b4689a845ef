/*
 * Each shot becomes a Projectile with start, end and elapsed time, plus a kinematic sensor body
 * moving at constant velocity between them. drawBullets advances every projectile by the frame
 * delta, draws it lifted by getHeight, and once its flight time is used up destroys the body and
 * calls hit at the stored end point. The body travels only the ground line; the arc exists only in
 * the drawing.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

/**
 * Fires projectiles that are Box2D bodies (filtered by the owner's bullet category and mask
 * bits). A projectile flies to the target's position at bulletSpeed pixels per second along an
 * arc whose height comes from the gravity, starting at the owner's elevation, and hits on arrival.
 */
public class Box2DCombatArm extends CombatArm {
	private static final float BULLET_RADIUS = 2f;

	private static class Projectile {
		MyPlaceableActor target;
		Body body;
		Vector2 from = new Vector2();
		Vector2 to = new Vector2();
		Vector2 position = new Vector2();
		/**
		 * Seconds from start to end; 0 makes the projectile land on the next draw.
		 */
		float flightTime;
		float time;
	}

	private World world;
	private int gravity;
	private int elevation;
	private Array<Projectile> projectiles = new Array<Projectile>(false, 4);

	public Box2DCombatArm(CombatActor owner, int bulletsPerFire, float fireInterval, float dpb, float bulletSpeed, PooledParticleEffect explosionEffect, World world,
			int gravity, TextureAsset bulletAsset, int elevation) {
		super(owner, bulletsPerFire, dpb, fireInterval, bulletSpeed, explosionEffect, bulletAsset);
		this.world = world;
		this.gravity = gravity;
		this.elevation = elevation;
	}

	@Override
	protected void fire(MyPlaceableActor target) {
		Projectile projectile = new Projectile();
		projectile.target = target;
		getSourcePosition(projectile.from);
		getTargetPosition(target, projectile.to);
		projectile.position.set(projectile.from);
		// E.g. from (0,0) to (300,400) is 500 pixels, so at 250 pixels per second the flight takes
		// 2 seconds; zero speed or zero distance gives 0.
		projectile.flightTime = bulletSpeed > 0 ? projectile.from.dst(projectile.to) / bulletSpeed : 0;
		projectile.body = createBody(projectile);
		projectiles.add(projectile);
	}

	private Body createBody(Projectile projectile) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.KinematicBody;
		bodyDef.bullet = true;
		bodyDef.position.set(ObjectGroup.getWorldCoords(projectile.from.x), ObjectGroup.getWorldCoords(projectile.from.y));
		Body body = world.createBody(bodyDef);
		CircleShape shape = new CircleShape();
		shape.setRadius(ObjectGroup.getWorldCoords(BULLET_RADIUS));
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.isSensor = true;
		PlaceableActorBodyData data = new PlaceableActorBodyData(owner);
		data.setFilter(owner.getBulletFilterCategoryBits(), owner.getBulletFilterMaskBits());
		// Both setFilter calls must come before createFixture, which reads fixtureDef.filter.
		data.setFilter(fixtureDef.filter);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(data);
		shape.dispose();
		// Velocity is displacement over flight time, e.g. (300,400) over 2 seconds is (150,200)
		// pixels per second before conversion; with flight time 0 the body stays still.
		if (projectile.flightTime > 0) {
			body.setLinearVelocity(ObjectGroup.getWorldCoords((projectile.to.x - projectile.from.x) / projectile.flightTime),
					ObjectGroup.getWorldCoords((projectile.to.y - projectile.from.y) / projectile.flightTime));
		}
		return body;
	}

	@Override
	public void stopFiring() {
		super.stopFiring();
		// Bodies still in flight are destroyed without calling hit, so their damage is lost.
		for (int i = 0; i < projectiles.size; i++) {
			world.destroyBody(projectiles.get(i).body);
		}
		projectiles.clear();
	}

	/**
	 * Height above the ground line after time t of a flight of length flightTime: a parabola under
	 * the gravity that comes back down at the end, plus the start elevation falling off linearly.
	 */
	private float getHeight(float t, float flightTime) {
		// Zero at launch and landing, highest midway: gravity 100, flightTime 2 and t = 1 give 100
		// * 1 * 1 / 2 = 50.
		float arc = gravity * t * (flightTime - t) / 2;
		// Elevation 40 at t = 1 of 2 gives 20, so the sprite there is drawn 70 up.
		float start = flightTime > 0 ? elevation * (1 - t / flightTime) : 0;
		return arc + start;
	}

	@Override
	protected void drawBullets(SpriteBatch spriteBatch, float delta) {
		TextureRegion region = bulletAsset != null && bulletAsset.isLoaded() ? bulletAsset.getTextureRegion() : null;
		// Backwards, because removeIndex on this unordered array moves the last projectile,
		// already handled this frame, into slot i.
		for (int i = projectiles.size - 1; i >= 0; i--) {
			Projectile projectile = projectiles.get(i);
			projectile.time += delta;
			if (projectile.time >= projectile.flightTime) {
				projectiles.removeIndex(i);
				world.destroyBody(projectile.body);
				// The hit lands at the point aimed at when fired, not where the target is now, and
				// still damages that target.
				hit(projectile.target, projectile.to);
			} else {
				projectile.position.set(projectile.from).lerp(projectile.to, projectile.time / projectile.flightTime);
				if (region != null) {
					float height = getHeight(projectile.time, projectile.flightTime);
					spriteBatch.draw(region, projectile.position.x - region.getRegionWidth() / 2, projectile.position.y + height - region.getRegionHeight() / 2);
				}
			}
		}
	}
}
