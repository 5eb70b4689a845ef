/*
 * A ParticleEffectGroup for the layer above the objects. Its addEffect starts the effect it is
 * given rather than a pooled copy.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.groups.ParticleEffectGroup;

/**
 * The world layer drawn above the objects: drag outlines, ranges, flying units, bombs and
 * effects that must show over the buildings.
 */
public class AfterObjectGroup extends ParticleEffectGroup {
	public AfterObjectGroup(String name) {
		super(name);
	}

	/**
	 * Starts the actor's effect at the actor's centre in this layer; the actor keeps the effect
	 * and ends it (onComplete) itself.
	 */
	public PooledParticleEffect addEffect(PooledParticleEffect effect, Actor actor) {
		// Unlike the base method, this positions and starts the instance passed in, so each actor
		// must hand in its own effect object.
		effect.setPosition(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
		effect.start();
		addEffect(effect);
		return effect;
	}
}
