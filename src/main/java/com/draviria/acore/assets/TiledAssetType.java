package com.draviria.acore.assets;

import com.draviria.acore.config.ExtendibleEnum;

/**
 * Named ground tile kinds for TiledAsset.getCached; the name goes into
 * "bgs/bgTile_<name><tilesX>x<tilesY>.png".
 */
public class TiledAssetType extends ExtendibleEnum
{
	public static TiledAssetType BASE = new TiledAssetType("base");
	public static TiledAssetType ATTACK_AREA = new TiledAssetType("attack");
	public static TiledAssetType FREE = new TiledAssetType("free");
	public static TiledAssetType OBSTRUCTED = new TiledAssetType("obstructed");

	public TiledAssetType(String name)
	{
		super(name);
	}
}
