/*
 * DEFAULT is the only constant, so each isSupported check reduces to whether its argument is
 * non-null, and null is never supported.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.quests.Quest;

/**
 * Where the game takes place; backgroundColor clears the screen there. The game has one
 * location, the base, which holds every asset, category and quest.
 */
public enum GameLocation {
	/**
	 * RGBA floats with alpha 1, so the clear color is fully opaque; one Color instance is shared
	 * by every reader of backgroundColor.
	 */
	DEFAULT(new Color(0.29f, 0.45f, 0.2f, 1f));

	public final Color backgroundColor;

	private GameLocation(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isSupported(Asset asset) {
		return asset != null && this == DEFAULT;
	}

	public boolean isSupported(AssetCategory assetCategory) {
		return assetCategory != null && this == DEFAULT;
	}

	public boolean isSupported(Quest quest) {
		return quest != null && this == DEFAULT;
	}
}
