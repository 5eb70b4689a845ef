/*
 * A Container whose constructors only forward to Container; the one override of add turns the
 * table layout into a single column, one actor per row.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;

/**
 * Container that stacks its children: every add() starts a new row.
 */
public class VerticalContainer extends Container {

	public VerticalContainer() {
		super();
	}

	public VerticalContainer(IClickListener listener) {
		super(listener);
	}

	public VerticalContainer(UiAsset backgroundAsset) {
		super(backgroundAsset);
	}

	public VerticalContainer(UiAsset backgroundAsset, WidgetId widgetId) {
		super(backgroundAsset, widgetId);
	}

	public VerticalContainer(WidgetId widgetId) {
		super(widgetId);
	}

	@Override
	public Cell add(Actor actor) {
		Cell cell = super.add(actor);
		// The row is closed after the add, so settings chained on the returned cell still apply to
		// it, while the next add always lands below.
		row();
		return cell;
	}
}
