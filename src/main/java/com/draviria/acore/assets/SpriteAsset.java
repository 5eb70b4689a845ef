/*
 * A packed asset whose atlas entries under one name become animation frames. setTextureRegions
 * takes the matching regions, or every region of the atlas when none match. It uses the first as
 * the current region and size and builds a looping Animation. getNextFrame accumulates time and
 * makes the matching frame current. Offsets and transparency use the atlas region's packed and
 * original sizes, mirrored in x when flipped. Instances are cached per SpriteAssetType.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class SpriteAsset extends PackedAsset
{
    private static Map<SpriteAssetType, SpriteAsset> assetMap = new HashMap<SpriteAssetType, SpriteAsset>();
	private Animation animation;
	private int fps = 0;
	private int rightOffset = 0;

    protected SpriteAsset(String fileName, String spriteName, int fps)
    {
		super(fileName, spriteName);
		this.fps = fps;
    }

	protected SpriteAsset(String fileName, String spriteName, int tilesX, int tilesY, int fps, boolean checkTransparent)
	{
		super(fileName, spriteName, tilesX, tilesY, checkTransparent);
		this.fps = fps;
	}

	protected SpriteAsset(String spriteFileName, int fps, boolean checkTransparent)
	{
		this(spriteFileName, null, 0, 0, fps, checkTransparent);
	}

	@Override
	public int getRightOffset()
	{
		return rightOffset;
	}

	public float getOffsetY(boolean isFlipped) {
		AtlasRegion aRegion = (AtlasRegion)region;
		return (aRegion == null) ? 0 : aRegion.offsetY;
	}

	public float getOffsetX(boolean isFlipped) {
		AtlasRegion aRegion = (AtlasRegion)region;
		// When flipped, the offset is measured from the right: original width 64, offsetX 10 and
		// packed width 40 give 14.
		return (aRegion == null) ? 0 : (isFlipped ? (aRegion.originalWidth - aRegion.offsetX - aRegion.packedWidth) : aRegion.offsetX );
	}

	@Override
	protected void setTextureRegions()
	{
		TextureAtlas atlas = getTextureAtlas();
		Array<AtlasRegion> regions = atlas.findRegions(assetName);

		if (regions.size == 0)
		{
			regions = atlas.getRegions();
		}

		if (regions.size != 0)
		{
			AtlasRegion aRegion = regions.get(0);
			if (region != null)
			{
				region.setRegion(aRegion);
			}
			else
			{
			   region = aRegion;
			}

			resetPatch();

			// With no positive fps, one loop lasts a second; for example, 8 frames give 1/8 s
			// each.
			if (fps <= 0)
			{
				fps = regions.size;
			}

			animation = new Animation(1.0f/fps, regions);
			width = aRegion.originalWidth;
			height = aRegion.originalHeight;

			// Right edge of the packed image within the original frame
			rightOffset = (int)(aRegion.offsetX + aRegion.packedWidth);
		}
		else
		{
			Gdx.app.error(this.getClass().getName(), "Sprite regions are empty for " + fileName);
		}
	}


	@Override
	public boolean isTransparent(int x, int y, boolean isFlipped)
	{
		boolean transparent = false;

		if (GameAssetManager.transparencyData.containsKey(this.fileName)) {
			AtlasRegion aRegion = (AtlasRegion)this.region;
			// Flipped x is mirrored across the packed width, and y is counted up from the region's
			// bottom edge. Without transparency data for the file, the result is false.
			float xWithinRegion = (isFlipped ? (aRegion.packedWidth - x) : x);
			float yWithinRegion = y;
			float pointX = region.getRegionX() + xWithinRegion;
			float pointY = region.getRegionY() + region.getRegionHeight() - yWithinRegion;

			transparent = GameAssetManager.transparencyData.get(this.fileName).isTransparent((int) pointX, (int) pointY);
		}
		return transparent;
	}

	private float stateTime = 0;
	public TextureRegion getNextFrame(float delta)
	{
		TextureRegion region = null;

		stateTime += delta;

		if (animation != null)
		{
			// The absolute time keeps a negative accumulated delta on a valid frame. The frame
			// becomes the current region that the offset and transparency methods read.
			this.region = animation.getKeyFrame(Math.abs(stateTime), true);
			region = this.region;
		}

		return region;
	}

	public static SpriteAsset getCached(SpriteAssetType type)
	{
		if (assetMap.containsKey(type) == false)
		{
			// Each type gets the atlas "misc/sprite_<name>.txt", created once with no sprite name,
			// no tile counts and fps derived from the frame count.
			String fileName = "misc/sprite_" + type.name + ".txt";
			assetMap.put(type, get(fileName, null, 0, 0, 0, type.checkTransparent));
		}

		return assetMap.get(type);
	}

	static public SpriteAsset get(String fileName, String spriteName, int tilesX, int tilesY, int fps, boolean checkTransparent)
	{
		return new SpriteAsset(fileName, spriteName, tilesX, tilesY, fps, checkTransparent);
	}

	static public SpriteAsset get(String fileName, String spriteName, int fps)
	{
		return new SpriteAsset(fileName, spriteName, fps);
	}
}
