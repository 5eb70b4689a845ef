/*
 * Recycles libGDX particle effects through a static pool keyed first by effect file and then by
 * image folder. get takes a free pooled instance when there is one, and otherwise copies a per-key
 * prototype held in bootEffects, building that prototype on first use. onComplete puts an instance
 * back and clears its listener, and onExit empties both maps. Textures are looked up through
 * GameAssetManager before the default loader is used.
 */
package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.assets.GameAssetManager;

import java.util.HashMap;
import java.util.Map;

public class PooledParticleEffect extends ParticleEffect {

    /**
     * Callbacks for the current user of an effect. onEffectStart fires from start, and the
     * listener is cleared when the effect goes back to the pool.
     */
    public interface IPooledParticleEffectListener {
        public void onEffectStart();
        public void onEffectEnd();
    }

    /**
     * Free instances per file and folder. A key pair stays in the map after its array empties.
     */
    private static Map<String, Map<String, Array<PooledParticleEffect>>> pool = new HashMap<String, Map<String, Array<PooledParticleEffect>>>();
    private static Map<String, Map<String, PooledParticleEffect>> bootEffects = new HashMap<String, Map<String, PooledParticleEffect>>();
    public String effectFileName;
    public String particleFolderName;
    private IPooledParticleEffectListener listener;

    /**
     * Loads from internal files and then joins the pool right away, so the prototype built here
     * can itself be handed out by a later get.
     */
    private PooledParticleEffect(String effectFileName, String particleFolderName) {
        super();
        load(Gdx.files.internal(effectFileName), Gdx.files.internal(particleFolderName));
        this.effectFileName = effectFileName;
        this.particleFolderName = particleFolderName;
        addToPool();
    }

    /**
     * The superclass copies the emitters, and then each cloned emitter takes the image path of the
     * original at the same index. This lets loadEmitterImages later resolve the images from
     * another folder, and it depends on both emitter arrays matching in order and size.
     */
    private PooledParticleEffect(PooledParticleEffect pooledParticleEffect) {
        super(pooledParticleEffect);
        this.effectFileName = pooledParticleEffect.effectFileName;
        this.particleFolderName = pooledParticleEffect.particleFolderName;
        listener = pooledParticleEffect.listener;
        Array<ParticleEmitter> originalEmitters = pooledParticleEffect.getEmitters();
        Array<ParticleEmitter> clonedEmitters = getEmitters();
        for(int i=0; i < clonedEmitters.size; i++) {
            String emitterOriginalName = originalEmitters.get(i).getImagePath();
            clonedEmitters.get(i).setImagePath(emitterOriginalName);
        }
    }

    /**
     * Clears the previous user's listener. The identity contains check stops repeated completions
     * from adding the same instance twice, and the array is unordered with an initial capacity of
     * 4.
     */
    private void addToPool() {
        listener = null;
        if(pool.containsKey(effectFileName) == false) {
            pool.put(effectFileName, new HashMap<String, Array<PooledParticleEffect>>());
        }
        if(pool.get(effectFileName).containsKey(particleFolderName) == false) {
            pool.get(effectFileName).put(particleFolderName, new Array<PooledParticleEffect>(false, 4));
        }
        if(pool.get(effectFileName).get(particleFolderName).contains(this, true) == false) {
            pool.get(effectFileName).get(particleFolderName).add(this);
        }
    }

    public void start () {
        super.start();
        if(listener != null) {
            listener.onEffectStart();
        }
    }

    /**
     * Returns this instance to the pool, after which a later get may hand it to another user.
     */
    public void onComplete() {
        addToPool();
    }

    public static PooledParticleEffect get(PooledParticleEffect pooledParticleEffect) {
        return get(pooledParticleEffect.effectFileName, pooledParticleEffect.particleFolderName, pooledParticleEffect.listener);
    }

    public static PooledParticleEffect get(String effectFileName, String particleFolderName) {
        return get(effectFileName, particleFolderName, null);
    }

    @Override
    protected Texture loadTexture (FileHandle file) {
        // Tries the shared texture asset first and falls back to ParticleEffect's own loading if
        // that asset did not load.
        GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get(file.path(), false);
        asset.setAsInDisposableAsset();
        asset.load();
        if (asset.isLoaded()) {
            return asset.getTextureRegion().getTexture();
        }

        return super.loadTexture(file);
    }

    /**
     * The first folder seen for a file loads the prototype from disk. Later folders clone
     * whichever existing prototype the HashMap yields first and reload only its images from the
     * new folder, so each file's effect data is parsed once.
     */
    private static PooledParticleEffect copyFromBootEffects(String effectFileName, String particleFolderName) {
        if(bootEffects.containsKey(effectFileName) == false) {
            bootEffects.put(effectFileName, new HashMap<String, PooledParticleEffect>());
        }
        if(bootEffects.get(effectFileName).containsKey(particleFolderName) == false) {
            if(bootEffects.get(effectFileName).isEmpty()) {
                bootEffects.get(effectFileName).put(particleFolderName, new PooledParticleEffect(effectFileName, particleFolderName));
            }else {
                // Clone any already loaded effect of this file and swap in this folder's images
                for (String foldername : bootEffects.get(effectFileName).keySet()) {
                    PooledParticleEffect notBootEffect = new PooledParticleEffect(bootEffects.get(effectFileName).get(foldername));
                    notBootEffect.listener = null;
                    notBootEffect.particleFolderName = particleFolderName;
                    notBootEffect.loadEmitterImages(Gdx.files.internal(particleFolderName));
                    bootEffects.get(effectFileName).put(particleFolderName, notBootEffect);
                    break;
                }
            }
        }
        // Always returns a new copy, never the stored prototype.
        return new PooledParticleEffect(bootEffects.get(effectFileName).get(particleFolderName));
    }

    public static PooledParticleEffect get(String effectFileName, String particleFolderName, IPooledParticleEffectListener listener) {
        PooledParticleEffect effect = null;
        if(pool.containsKey(effectFileName) && pool.get(effectFileName).containsKey(particleFolderName)) {
            if(pool.get(effectFileName).get(particleFolderName).size > 0) {
                // On an unordered Array, removing slot 0 moves the last element into that slot.
                effect = pool.get(effectFileName).get(particleFolderName).removeIndex(0);
            }
        }
        if(effect == null) {
            effect = copyFromBootEffects(effectFileName, particleFolderName);
        }

        // Set on both paths, replacing any listener the instance carried. A null listener means no
        // callbacks.
        effect.listener = listener;
        return effect;
    }

    /**
     * After this, the next get rebuilds prototypes from disk.
     */
    public static void onExit() {
        pool.clear();
        bootEffects.clear();
    }

}
