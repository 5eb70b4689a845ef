/*
 * Plain holder for an optional icon texture; the no-argument constructor leaves it null, meaning
 * no icon.
 */
package com.draviria.animaltown.items;

import com.draviria.acore.assets.GameAssetManager;

/**
 * An item the player gets without a building on the map (e.g. protection); the texture, when
 * given, is its icon.
 */
public class VirtualItem {
	/**
	 * Null unless given to the constructor or set by a subclass.
	 */
	protected GameAssetManager.TextureAsset textureAsset = null;

	public VirtualItem() {
	}

	public VirtualItem(GameAssetManager.TextureAsset textureAsset) {
		this.textureAsset = textureAsset;
	}
}
