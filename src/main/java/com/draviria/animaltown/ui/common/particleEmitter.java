/*
 * Wraps a ParticleEffect loaded from internal files as a scene2d actor that draws it every frame
 * and ignores input. The loaded emitters are copied into a list. The two-argument constructor,
 * changeEffect and changeCount each cut the effect down to one of these emitters. Particle totals
 * are converted to an emission rate using the emitter's maximum life.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class particleEmitter extends Actor {

    ParticleEffect effect;
    int emitterIndex;
    int particleCount = 0;
    Array<ParticleEmitter> emitters;
    long lastDrawntime = 0;
    int minDelay;

    public particleEmitter(float startRegionX, float startRegionY, int particleCount, int emitterIndex, int minDelay) {
        this.particleCount = particleCount;
        this.emitterIndex = emitterIndex;

        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("data/particle_effects"), Gdx.files.internal("particle_effects"));
        effect.setPosition(startRegionX, startRegionY);
        emitters = new Array<ParticleEmitter>(effect.getEmitters());
        this.minDelay = minDelay * 1000;

    }

    public particleEmitter(int particleCount, int emitterIndex) {
        this.particleCount = particleCount;
        this.emitterIndex = emitterIndex;

        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("data/particle_effects"), Gdx.files.internal("particle_effects"));
        effect.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        // Copies the loaded emitters so changeEffect and changeCount can pick among them.
        emitters = new Array<ParticleEmitter>(effect.getEmitters());
        // Leaves only the chosen emitter in the effect; emitterIndex must be a valid index into
        // the loaded emitters.
        effect.getEmitters().clear();
        effect.getEmitters().add(emitters.get(emitterIndex));
    }

    public void generateNew(int x, int y, int newParticleCount) {
        move(x, y);
        changeCount(newParticleCount);
    }

    public boolean move(int x, int y) {

        // Takes y measured from the top of the screen and flips it into the effect's bottom-up
        // space; it always returns false.
        effect.setPosition(x, Gdx.graphics.getHeight() - y);
        return false;
    }

    public void changeEffect() {
        // Moves to the next emitter, wrapping to index 0 after the last one.
        emitterIndex = (emitterIndex + 1) % emitters.size;
        ParticleEmitter emitter = emitters.get(emitterIndex);
        // Particles alive at once = emission per second × life in ms / 1000; for example, emission
        // 50 and life 2000 give 100.
        particleCount = (int) (emitter.getEmission().getHighMax() * emitter.getLife().getHighMax() / 1000);
        refreshEmitter(emitter);
    }

    public void changeCount(int count) {
        ParticleEmitter emitter = emitters.get(emitterIndex);
        particleCount += count;
        refreshEmitter(emitter);
    }

    private void refreshEmitter(ParticleEmitter emitter) {
        // Negative totals from changeCount are floored at zero; if the total passes the emitter's
        // particle limit, the limit is raised to twice the total.
        particleCount = Math.max(0, particleCount);
        if (particleCount > emitter.getMaxParticleCount()) emitter.setMaxParticleCount(particleCount * 2);
        // Reverses the formula in changeEffect using float division: 100 particles with a 2000 ms
        // life need 100 / 2000 * 1000 = 50 per second.
        emitter.getEmission().setHigh(particleCount / emitter.getLife().getHighMax() * 1000);

        effect.getEmitters().clear();
        effect.getEmitters().add(emitter);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Advances the effect by the frame delta from Gdx.graphics, not by the delta passed to
        // act.
        effect.draw(batch, deltaTime);

    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {

        return null;
    }


}
