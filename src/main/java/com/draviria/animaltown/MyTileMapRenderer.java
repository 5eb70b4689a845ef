/*
 * Holds its own SpriteBatch, the background texture asset and a list of environment sprites, all
 * drawn in one begin/end pass by render. addFullBg requests the texture, onUpdateCamera must be
 * called whenever the world camera changes or drawing uses a stale projection, and dispose frees
 * the batch.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.SpriteCacheActor;
import com.draviria.acore.assets.GameAssetManager;

/**
 * Draws what lies under the world stage's actors: the background image stretched over the whole
 * map, then the environment sprites (SpriteCacheActor) placed on tiles. It uses its own batch
 * with the world camera's projection.
 */
public class MyTileMapRenderer {
	/**
	 * The background of the whole map.
	 */
	private static final String FULL_BG_IMAGE = "bgs/fullbg.png";

	private final SpriteBatch batch;
	private GameAssetManager.TextureAsset fullBg;
	private final Array<SpriteCacheActor> envActors = new Array<SpriteCacheActor>();

	public MyTileMapRenderer() {
		batch = new SpriteBatch();
	}

	public void addFullBg() {
		fullBg = GameAssetManager.TextureAsset.get(FULL_BG_IMAGE, false);
		fullBg.setFilters(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fullBg.setAsBlockingAsset();
		fullBg.setAsInDisposableAsset();
	}

	public void onUpdateCamera(Camera camera) {
		batch.setProjectionMatrix(camera.combined);
	}

	/**
	 * Draws the background with its lower left corner at (x, y), then the environment sprites.
	 */
	public void render(int x, int y) {
		batch.begin();
		// Until the asset finishes loading the background is skipped rather than waited for, so
		// early frames show only the environment sprites.
		if (fullBg != null && fullBg.isLoaded()) {
			TextureRegion region = fullBg.getTextureRegion();
			if (region != null)
				batch.draw(region, x, y, Config.getGameWidth(), Config.getGameHeight());
		}
		// Drawn in the order added, over the background, at full alpha; hidden actors are skipped.
		for (int i = 0; i < envActors.size; i++) {
			SpriteCacheActor actor = envActors.get(i);
			if (actor.isVisible())
				actor.draw(batch, 1f);
		}
		batch.end();
	}

	public void addEnvActor(SpriteCacheActor actor) {
		envActors.add(actor);
	}

	public void clearEnv() {
		envActors.clear();
	}

	public void dispose() {
		envActors.clear();
		fullBg = null;
		// The batch is the only resource freed here; the asset reference is just dropped.
		batch.dispose();
	}
}
