/*
 * Draws its scene2d children first, then steps and draws each pending particle effect using the
 * frame delta. Finished effects are dropped from the list and handed to onComplete. clear empties
 * both the children and the effects.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.PooledParticleEffect;

/**
 * A group that also draws pooled particle effects on top of its children; a finished effect goes
 * back to its pool.
 */
public class ParticleEffectGroup extends BaseGroup {
	/**
	 * An unordered SnapshotArray: draw can remove effects while it iterates over the begin()
	 * snapshot.
	 */
	private SnapshotArray<PooledParticleEffect> effects = new SnapshotArray<PooledParticleEffect>(false, 8);

	public ParticleEffectGroup(String name) {
		super(name);
	}

	public void addEffect(PooledParticleEffect effect) {
		effects.add(effect);
	}

	/**
	 * Starts a pooled copy of the effect at the actor's centre.
	 */
	public PooledParticleEffect addEffect(PooledParticleEffect effect, Actor actor) {
		PooledParticleEffect copiedEffect = PooledParticleEffect.get(effect);
		// Centres the effect on the actor's box in the actor's parent coordinates, using x plus
		// half the width and y plus half the height.
		copiedEffect.setPosition(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
		copiedEffect.start();
		addEffect(copiedEffect);
		return copiedEffect;
	}

	@Override
	public void clear() {
		super.clear();
		effects.clear();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Object[] items = effects.begin();
		for (int i = 0, n = effects.size; i < n; i++) {
			PooledParticleEffect effect = (PooledParticleEffect) items[i];
			// Drawing with the graphics delta is also what advances the effect, so effects
			// progress only while this group is drawn.
			effect.draw(batch, Gdx.graphics.getDeltaTime());
			if (effect.isComplete()) {
				// Removes the effect from the live array; the snapshot keeps the loop indices
				// valid for the rest of this pass.
				effects.removeValue(effect, true);
				effect.onComplete();
			}
		}
		effects.end();
	}
}
