/*
 * act counts time while firing at a target and calls fire once per fireInterval; the base fire
 * hits at once, while Box2DCombatArm overrides fire and drawBullets to fly a bullet and call hit
 * on arrival. hit applies direct damage, then splash, then the explosion effect. Damage per bullet
 * and dps both come from getDamagePerBullet, so bonus changes reach both. Both setTarget and
 * startFiring are needed before act fires.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

import java.util.Random;

/**
 * The weapon of a combat actor. While firing at a target it fires every fireInterval seconds;
 * each shot does dpb damage per bullet (raised by the owner's bonus damage for the target and by
 * extraBonusDamage), optionally splash damage around the hit, and shows the explosion there.
 * Subclasses fly and draw the bullets.
 */
public abstract class CombatArm {
	private static Random random = new Random();

	protected CombatActor owner;
	protected int bulletsPerFire;
	protected float dpb;
	protected float fireInterval;
	protected float bulletSpeed;
	protected PooledParticleEffect explosionEffect;
	protected TextureAsset bulletAsset;
	/**
	 * Added to the owner's bonus as a fraction, e.g. 0.2 adds 20% of dpb.
	 */
	public float extraBonusDamage = 0f;

	protected MyPlaceableActor target;
	protected boolean firing = false;
	protected float timeSinceLastFire = 0f;

	private boolean splashDamage = false;
	private float splashDamageTotalDpb;
	private float splashDamageRadius;
	private float splashDamageDpbReductionRate;
	private boolean randomExplosion = false;
	/**
	 * Shared scratch vector: the base fire passes it to hit, so it must not be kept past the call.
	 */
	private Vector2 tmp = new Vector2();

	public CombatArm(CombatActor owner, int bulletsPerFire, float dpb, float fireInterval, float bulletSpeed, PooledParticleEffect explosionEffect,
			TextureAsset bulletAsset) {
		this.owner = owner;
		this.bulletsPerFire = bulletsPerFire;
		this.dpb = dpb;
		this.fireInterval = fireInterval;
		this.bulletSpeed = bulletSpeed;
		this.explosionEffect = explosionEffect;
		this.bulletAsset = bulletAsset;
	}

	/**
	 * Aims at the target; returns the screen angle from the owner to the target in degrees
	 * (0..360, counter-clockwise from +x).
	 */
	public float setTarget(MyPlaceableActor target) {
		this.target = target;
		float angle = 0;
		if (target != null) {
			Vector2 from = getSourcePosition(new Vector2());
			Vector2 to = getTargetPosition(target, new Vector2());
			// atan2 gives -180..180 degrees; negatives get 360 added, e.g. a target straight below
			// gives -90, returned as 270. A null target clears the aim and returns 0.
			angle = MathUtils.atan2(to.y - from.y, to.x - from.x) * MathUtils.radiansToDegrees;
			if (angle < 0)
				angle += 360;
		}
		return angle;
	}

	public void startFiring() {
		firing = true;
		// the first shot goes at once
		timeSinceLastFire = fireInterval;
	}

	public void stopFiring() {
		firing = false;
		target = null;
	}

	public void reset() {
		// Unlike startFiring, this makes the next shot wait a full interval.
		timeSinceLastFire = 0;
	}

	public void act(float delta) {
		if (firing && target != null) {
			timeSinceLastFire += delta;
			if (timeSinceLastFire >= fireInterval) {
				// Reset to 0 rather than reduced by fireInterval, so overshoot is dropped: with an
				// interval of 1 and 0.4-second frames shots come every 1.2 seconds, and at most
				// one per act.
				timeSinceLastFire = 0;
				fire(target);
			}
		}
	}

	/**
	 * Fires one shot at the target; here it hits at once.
	 */
	protected void fire(MyPlaceableActor target) {
		hit(target, getTargetPosition(target, tmp));
	}

	/**
	 * A shot arrived at the target's position.
	 */
	protected void hit(MyPlaceableActor target, Vector2 position) {
		float x = position.x, y = position.y;
		// Direct damage is skipped when the target reports isDamaged, but splash and the explosion
		// still happen.
		if (!target.isDamaged()) {
			damage(target, bulletsPerFire, x, y);
		}
		doSplashDamage(x, y);
		addExplosion(target.getBasePrimaryTile(), x, y);
	}

	public void draw(SpriteBatch spriteBatch) {
		drawBullets(spriteBatch, Gdx.graphics.getDeltaTime());
	}

	protected abstract void drawBullets(SpriteBatch spriteBatch, float delta);

	protected float getDamagePerBullet(MyPlaceableActor target) {
		// E.g. dpb 10, bonus 0.5 and extra 0.2 give 10 * 1.7 = 17 per bullet.
		return dpb * (1 + owner.getBonusDamage(target) + extraBonusDamage);
	}

	/**
	 * Damage per second against the target.
	 */
	public float getDps(MyPlaceableActor target) {
		float damagePerFire = getDamagePerBullet(target) * bulletsPerFire;
		// With 3 bullets of 17 and an interval of 0.5 this is 102; splash and the dropped
		// overshoot in act are not counted. A zero interval returns the damage of one fire.
		return fireInterval > 0 ? damagePerFire / fireInterval : damagePerFire;
	}

	public float distanceFromTarget(PlaceableActor target) {
		return (float) Math.sqrt(owner.squareDistanceFrom(target));
	}

	public void enableSplashDamage(float totalDpb, float radius, float dpbReductionPerPixel) {
		splashDamage = true;
		splashDamageTotalDpb = totalDpb;
		splashDamageRadius = radius;
		splashDamageDpbReductionRate = dpbReductionPerPixel;
	}

	/**
	 * Damages every actor the owner's bullets can hit within the splash radius (in tiles) of the
	 * point: the total dpb less the reduction rate per pixel of distance.
	 */
	public void doSplashDamage(float x, float y) {
		if (!splashDamage) {
			return;
		}
		// Radius is given in tiles, e.g. 1.5 tiles of width 64 is 96 pixels.
		final float radius = splashDamageRadius * TiledAsset.getTileWidth();
		final Array<MyPlaceableActor> actors = new Array<MyPlaceableActor>();
		World world = KiwiGame.gameStage.objectsGroup.world;
		world.QueryAABB(new QueryCallback() {
			@Override
			public boolean reportFixture(Fixture fixture) {
				// Only fixtures whose category the owner's bullet mask accepts, and that belong to
				// an actor, count.
				if ((fixture.getFilterData().categoryBits & owner.getBulletFilterMaskBits()) != 0 && fixture.getUserData() instanceof PlaceableActorBodyData) {
					PlaceableActor actor = ((PlaceableActorBodyData) fixture.getUserData()).getActor();
					// Identity check so an actor with several fixtures is damaged once; the owner
					// is left out but the direct target is not, so it can take both.
					if (actor instanceof MyPlaceableActor && actor != owner && !actors.contains((MyPlaceableActor) actor, true)) {
						actors.add((MyPlaceableActor) actor);
					}
				}
				return true;
			}
		}, ObjectGroup.getWorldCoords(x - radius), ObjectGroup.getWorldCoords(y - radius), ObjectGroup.getWorldCoords(x + radius),
				ObjectGroup.getWorldCoords(y + radius));

		for (int i = 0; i < actors.size; i++) {
			MyPlaceableActor actor = actors.get(i);
			float distance = (float) Math.sqrt(actor.squareDistanceFrom(x, y));
			// The square query also finds actors in its corners; this keeps only the circle.
			if (distance <= radius && !actor.isDamaged()) {
				// Falls off linearly: total 20, rate 0.1 per pixel and distance 50 give 15 before
				// bonuses; from distance total / rate, here 200, it is 0 or less and skipped.
				float damage = (splashDamageTotalDpb - splashDamageDpbReductionRate * distance) * (1 + owner.getBonusDamage(actor) + extraBonusDamage);
				if (damage > 0) {
					actor.damage(damage, 1);
				}
			}
		}
	}

	public void setRandomExplosion(boolean randomExplosion) {
		this.randomExplosion = randomExplosion;
	}

	public void damage(MyPlaceableActor target, int bullets, float x, float y) {
		target.damage(getDamagePerBullet(target), bullets);
	}

	/**
	 * Shows the explosion at the point, on the actor placed on the tile or on the tile itself;
	 * with random explosions the point is moved by up to a quarter tile.
	 */
	public void addExplosion(TileActor tile, float x, float y) {
		if (explosionEffect == null || tile == null) {
			return;
		}
		if (randomExplosion) {
			// Offset in [-1/4, 1/4) of a tile on each axis, e.g. -16 to just under 16 pixels for
			// 64-pixel tiles.
			x += (random.nextFloat() - 0.5f) * TiledAsset.getTileWidth() / 2;
			y += (random.nextFloat() - 0.5f) * TiledAsset.getTileHeight() / 2;
		}
		if (tile.placedActor != null) {
			tile.placedActor.addEffect(explosionEffect, x, y);
		} else {
			tile.addEffect(explosionEffect, x, y);
		}
	}

	protected Vector2 getSourcePosition(Vector2 position) {
		return position.set(owner.getX() + owner.getWidth() / 2, owner.getY() + owner.getHeight() / 2);
	}

	protected Vector2 getTargetPosition(MyPlaceableActor target, Vector2 position) {
		return position.set(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2);
	}
}
