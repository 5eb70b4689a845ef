/*
 * A texture asset backed by an atlas pack. The asset manager loads the pack file as a TextureAtlas
 * using the asset's filters. The region is then looked up by name in the atlas, falling back to an
 * optional default name. Short pack names expand to "packs/<name>/pack". A static pass reloads
 * pack files unless one of their assets is blocking, and the factory methods add fixed sizes or
 * default region names.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager.GameFileHandleResolver;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.PackedAssetLoader.PackedAssetParameter;

import java.util.Iterator;
import java.util.Set;

public class PackedAsset extends TiledAsset
{
	protected String assetName;
	
	private String defaultAssetName;

	protected PackedAsset(String packName, String assetName)
	{
		this("packs/" + packName + "/pack", assetName, 0, 0, false);
	}
	
	protected PackedAsset(String packName, String assetName, int tilesX, int tilesY, boolean checkTransparent)
	{
		super(packName, tilesX, tilesY, checkTransparent);
		this.assetName = assetName;
	}

	/**
	 * Handles only files that are not images or CIM. A file is reloaded only when no asset sharing
	 * it is blocking. Its reference count is zeroed so that the single unload releases it however
	 * many references were held, and then the first PackedAsset in the set queues it again.
	 */
	public static void invalidateAllPackedAssets()
	{
		for (String fileName : GameAssetManager.allAssets.keySet())
		{
			if (GameFileHandleResolver.isImageOrCIM(fileName) == false)
			{
				Set<TextureAsset> assets = GameAssetManager.allAssets.get(fileName);
				boolean isBlockingAsset = false;

				if (assets != null && assets.isEmpty() == false)
				{
					for (TextureAsset tAsset : assets)
					{
						// The loop stops at the first blocking asset, so the flag ends true only
						// if one exists.
						isBlockingAsset = tAsset.isBlockingAsset();
						if (isBlockingAsset)
						{
							break;
						}
					}

					if (isBlockingAsset == false)
					{
						for (TextureAsset tAsset : assets)
						{
							if (tAsset instanceof  PackedAsset)
							{
								TextureAsset.assetManager.setReferenceCount(fileName, 0);
								TextureAsset.assetManager.unload(fileName);
								tAsset.addToAssetManager();
								break;
							}
						}
					}
					else
					{
						EventLogger.ASSETS.debug("Blocking asset : " + fileName);
					}
				}
			}
		}
	}

	@Override
	protected void addToAssetManager()
	{
		PackedAssetParameter params = new PackedAssetParameter();
		params.minFilter = minFilter;
		params.magFilter = magFilter;
		assetManager.load(fileName, TextureAtlas.class, params);

		EventLogger.ASSETS.debug("Loading File to Asset Manager : ", this);
	}

	@Override
	protected Class getAssetType() { return TextureAtlas.class; }

	@Override
	public boolean equals(Object obj)
	{
		boolean isEqual = false;

		// Equal when the base fields match and the region names are both null or equal.
		if (obj != null && obj instanceof PackedAsset)
		{
			PackedAsset target = (PackedAsset)obj;
			isEqual = super.equals(obj)
					&& (target.assetName == assetName || (target.assetName != null && target.assetName.equals(assetName)));
		}

		return isEqual;
	}

	@Override
	public String toString()
	{
		return assetName + " > " + super.toString();
	}

	public TextureAtlas getTextureAtlas()
	{
		return assetManager.get(fileName, TextureAtlas.class);
	}

	/**
	 * Returns the first texture in the atlas's set, or null for an atlas without textures. With
	 * several pages, which one counts as first follows the set's iteration order.
	 */
	@Override
	protected Texture getTexture()
	{
		TextureAtlas atlas = getTextureAtlas();

		Set<Texture> textures = atlas.getTextures();
		for (Iterator<Texture> iterator = textures.iterator(); iterator.hasNext();)
		{
			return iterator.next(); // Return the first element
		}

		return null;
	}

	/**
	 * Uses the default name when the named region is missing. An existing region object is updated
	 * in place and its patch reset; otherwise a new one is set. Origin and size then copy the
	 * region's rectangle. If no region is set afterwards, an error is logged and those fields keep
	 * their values.
	 */
	@Override
	protected void setTextureRegions()
	{
		final TextureAtlas atlas = getTextureAtlas();
		AtlasRegion tmpRegion = atlas.findRegion(assetName);

		if (tmpRegion == null)
		{
			tmpRegion = atlas.findRegion(defaultAssetName);
		}

		if (region != null)
		{
			region.setRegion(tmpRegion);
			resetPatch();
		}
		else
		{
		   setTextureRegion(tmpRegion);
		}

		if (region == null)
		{
		   EventLogger.ASSETS.error("Region null for : " + fileName + " , " + assetName, null);
		   return;
		}

		originX = region.getRegionX();
		originY = region.getRegionY();
		width = region.getRegionWidth();
		height = region.getRegionHeight();
	}

	static public PackedAsset get(String packName, String assetName)
	{
		return new PackedAsset(packName, assetName);
	}

	static public PackedAsset getTiledAsset(String packName, String assetName, int tilesX, int tilesY)
	{
		return new PackedAsset("packs/" + packName + "/pack", assetName, tilesX, tilesY, true);
	}

	/**
	 * The given width and height stay only until setTextureRegions copies the found region's size
	 * over them.
	 */
	static public PackedAsset get(String packName, String assetName, int width, int height)
	{
		PackedAsset asset = new PackedAsset(packName, assetName);
		asset.width = width;
		asset.height = height;
		return asset;
	}

	static public PackedAsset get(String packName, String assetName, String defaultAsset)
	{
		PackedAsset asset = new PackedAsset(packName, assetName);
		asset.defaultAssetName = defaultAsset;
		return asset;
	}

	static public PackedAsset get(String packName, String assetName, String defaultAsset, int width, int height)
	{
		PackedAsset asset = new PackedAsset(packName, assetName);
		asset.defaultAssetName = defaultAsset;
		asset.width = width;
		asset.height = height;
		return asset;
	}
}
