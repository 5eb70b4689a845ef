/*
 * Keeps a list of shots in flight: fire adds one per call from the base class, and drawBullets
 * moves every shot each frame and calls hit when one arrives. Moving, drawing and hitting all
 * happen in drawBullets, so a shot only lands while bullets are being drawn. stopFiring drops
 * every shot in flight, and those shots never call hit. Each shot owns its vectors, so changing
 * one shot never changes another.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

/**
 * Fires with a muzzle particle effect at the owner; each shot flies in a straight line to the
 * target at bulletSpeed pixels per second and hits on arrival.
 */
public class ParticleEffectCombatArm extends CombatArm {

	/**
	 * One shot's path. from and to are fixed when it is fired, so it lands at that spot even if
	 * the target moves. position is reused for drawing, and time counts the seconds since firing.
	 */
	private static class Shot {
		MyPlaceableActor target;
		Vector2 from = new Vector2();
		Vector2 to = new Vector2();
		Vector2 position = new Vector2();
		float flightTime;
		float time;
	}

	private PooledParticleEffect firingEffect;
	private Array<Shot> shots = new Array<Shot>(false, 4);

	public ParticleEffectCombatArm(CombatActor owner, int bulletsPerFire, float fireInterval, float dpb, float bulletSpeed, PooledParticleEffect explosionEffect,
			PooledParticleEffect firingEffect, TextureAsset bulletAsset) {
		super(owner, bulletsPerFire, dpb, fireInterval, bulletSpeed, explosionEffect, bulletAsset);
		this.firingEffect = firingEffect;
	}

	@Override
	protected void fire(MyPlaceableActor target) {
		Shot shot = new Shot();
		shot.target = target;
		getSourcePosition(shot.from);
		getTargetPosition(target, shot.to);
		shot.position.set(shot.from);
		// Travel time is distance over speed; for example, 300 px at 600 px/s gives 0.5 s. A speed
		// of zero or less gives 0, so the shot hits on the next drawBullets.
		shot.flightTime = bulletSpeed > 0 ? shot.from.dst(shot.to) / bulletSpeed : 0;
		shots.add(shot);
		if (firingEffect != null) {
			owner.addEffect(firingEffect, shot.from.x, shot.from.y);
		}
	}

	@Override
	public void stopFiring() {
		super.stopFiring();
		shots.clear();
	}

	@Override
	protected void drawBullets(SpriteBatch spriteBatch, float delta) {
		// The region is looked up once per frame. Without a loaded texture, shots still fly and
		// hit but nothing is drawn.
		TextureRegion region = bulletAsset != null && bulletAsset.isLoaded() ? bulletAsset.getTextureRegion() : null;
		// Goes backwards because the Array is unordered: removeIndex moves the last element into
		// slot i, and that element has already been handled this frame.
		for (int i = shots.size - 1; i >= 0; i--) {
			Shot shot = shots.get(i);
			shot.time += delta;
			if (shot.time >= shot.flightTime) {
				// The shot is taken out before hit runs, so it is never advanced or hit a second
				// time.
				shots.removeIndex(i);
				hit(shot.target, shot.to);
			} else {
				// In this branch flightTime is greater than time, which is at least 0, so the
				// division is safe and the fraction is in [0, 1). For example, 0.25 s into a 0.5 s
				// flight puts the shot halfway.
				shot.position.set(shot.from).lerp(shot.to, shot.time / shot.flightTime);
				if (region != null) {
					// The sprite is centred on the position. The region sizes are ints, so halving
					// an odd width rounds down.
					spriteBatch.draw(region, shot.position.x - region.getRegionWidth() / 2, shot.position.y - region.getRegionHeight() / 2);
				}
			}
		}
	}
}
