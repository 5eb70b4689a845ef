/*
 * Draggable flag that holds a reference to a unit generator through a plain getter and setter. It
 * can't be flipped or sold, and it offers an empty context-menu list.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.ArrayList;
import java.util.List;

public class RallyFlagActor extends DraggableActor {
	
	private UnitGenerator unitGenerator;
	
	private static int SCAN_RADIUS = 6;

	public RallyFlagActor(String name, AssetState userAsset, MyTileActor baseTileActor, boolean isNewUserAsset) {
		super(name, userAsset, baseTileActor, isNewUserAsset);
		// Keeps only the given tile as the flag's base, replacing whatever base tiles the
		// superclass constructor set up.
		clearBaseTiles();	
		setBasePrimaryTile(baseTileActor);
	}

	public UnitGenerator getUnitGenerator() {
		return this.unitGenerator;
	}

	public void setUnitGenerator(UnitGenerator unitGenerator) {
		this.unitGenerator = unitGenerator;
	}

	@Override
	public boolean canFlip()
	{
		return false;
	}
	
	@Override
	public boolean isSellable() {
		return false;
	}

	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> widgitIds = new ArrayList<WidgetId>();
		return widgitIds;
	}
	
	
}
