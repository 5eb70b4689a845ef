/*
 * Extendible enum of cached sprite kinds, each with the name that forms its atlas path and a
 * transparency-check flag.
 */
package com.draviria.acore.assets;

import com.draviria.acore.config.ExtendibleEnum;

public class SpriteAssetType extends ExtendibleEnum
{
	public static SpriteAssetType ASSET_LOADER_SPINNER = new SpriteAssetType("asset_loader", false);
	public static SpriteAssetType GENERAL_LOADER_SPINNER = new SpriteAssetType("general_loader", false);

	public boolean checkTransparent = false;
	public SpriteAssetType(String name, boolean checkTransparent)
	{
		super(name);
		this.checkTransparent = checkTransparent;
	}
}
