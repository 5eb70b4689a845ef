/*
 * Wraps a texture asset for UI use, built either from a rectangle of an image file or from a named
 * pack entry; those two paths also apply the UI texture filters. The texture region is loaded
 * lazily on first request, and a drawable is built once from it and then reused.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.config.SharedConfig;

public class BaseUiAsset
{
	private Drawable drawable;
	protected TextureAsset asset;

	public BaseUiAsset(TextureAsset asset)
	{
		this.asset = asset;
	}

	protected BaseUiAsset(String fileName, int originX, int originY, int width, int height)
	{
		this (fileName, originX, originY, width, height, false);
	}

	/**
	 * Takes its asset from TextureAsset.get for the given rectangle; the constructor that receives
	 * an existing asset leaves that asset's filters as they are.
	 */
	public BaseUiAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent)
	{
		asset = TextureAsset.get(fileName, originX, originY, width, height, checkTransparent);
		asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
	}

	protected BaseUiAsset(String packName, String assetName)
	{
		asset = PackedAsset.get(packName, assetName);
		asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
	}

	public TextureAsset getAsset() { return asset; }

	public NinePatchDrawable getPatch() { return asset.getPatch(); }

	public boolean isLoaded() { return asset != null && asset.isLoaded(); }

	public int getWidth() { return asset.getWidth(); }
	public int getHeight()
	{
		return asset.getHeight();
	}

	/**
	 * Loads only while no texture region exists yet, so calls after a successful load do nothing.
	 */
	protected void load()
	{
		if (asset.getTextureRegion() == null)
		{
			asset.load();
		}
	}

	public TextureRegion getTextureRegion()
	{
		load();
		return asset.getTextureRegion();
	}

	/**
	 * Builds the drawable once the asset reports loaded; until then it returns null and a later
	 * call tries again.
	 */
	public Drawable getDrawable()
	{
		if (drawable == null && isLoaded())
		{
			drawable = new TextureRegionDrawable(getTextureRegion());
		}

		return drawable;
	}

	static public void bootInitialize() {}

}
