/*
 * Cuts a texture region into the nine NinePatch pieces from four border sizes, loading the asset
 * first if its region is missing, and passes them to NinePatch. It keeps both the asset and the
 * region array so other code can later point the pieces at a new texture.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;

/**
 * A NinePatch cut from a TextureAsset that keeps its nine regions, so the asset can point them at
 * a reloaded texture (the 0.9.9 NinePatch does not expose them). The asset is loaded when the
 * patch is built.
 */
public class CustomNinePatch extends NinePatch {
	private TextureAsset textureAsset;
	private TextureRegion[] patches;

	public CustomNinePatch(TextureAsset textureAsset, int left, int right, int top, int bottom) {
		// Chained through a private constructor so that one computed array reaches super(...) and
		// is also stored; Java allows no local variable before the super call.
		this(textureAsset, split(textureAsset, left, right, top, bottom));
	}

	private CustomNinePatch(TextureAsset textureAsset, TextureRegion[] patches) {
		super(patches);
		this.textureAsset = textureAsset;
		this.patches = patches;
	}

	private static TextureRegion[] split(TextureAsset asset, int left, int right, int top, int bottom) {
		if (asset.getTextureRegion() == null) {
			// Loads on demand, so the region read below is not null.
			asset.load();
		}
		TextureRegion region = asset.getTextureRegion();
		// The centre is whatever the borders leave. For example, a 64x32 region with left 10,
		// right 10, top 8 and bottom 8 gives a 44x16 centre.
		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;
		TextureRegion[] patches = new TextureRegion[9];
		// Region coordinates count down from the top, so the top row starts at y 0 and the bottom
		// row at top + middleHeight.
		patches[TOP_LEFT] = new TextureRegion(region, 0, 0, left, top);
		patches[TOP_CENTER] = new TextureRegion(region, left, 0, middleWidth, top);
		patches[TOP_RIGHT] = new TextureRegion(region, left + middleWidth, 0, right, top);
		patches[MIDDLE_LEFT] = new TextureRegion(region, 0, top, left, middleHeight);
		patches[MIDDLE_CENTER] = new TextureRegion(region, left, top, middleWidth, middleHeight);
		patches[MIDDLE_RIGHT] = new TextureRegion(region, left + middleWidth, top, right, middleHeight);
		patches[BOTTOM_LEFT] = new TextureRegion(region, 0, top + middleHeight, left, bottom);
		patches[BOTTOM_CENTER] = new TextureRegion(region, left, top + middleHeight, middleWidth, bottom);
		patches[BOTTOM_RIGHT] = new TextureRegion(region, left + middleWidth, top + middleHeight, right, bottom);
		return patches;
	}

	/**
	 * Returns the stored array itself, so changes to its regions are seen by anyone holding it.
	 */
	public TextureRegion[] getPatches() {
		return patches;
	}

	public TextureAsset getTextureAsset() {
		return textureAsset;
	}
}
