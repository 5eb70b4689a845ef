/*
 * Container for selectable buttons. The nested RadioSelectButton switches its background between
 * the up and checked assets and carries a typed payload.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.animaltown.assets.UiAsset;

/**
 * Group of buttons of which one at a time is selected.
 */
public class RadioButtonsContainer extends Container {

	/**
	 * A button carrying a payload; its background shows the checked asset while selected.
	 */
	public static class RadioSelectButton<T> extends Container {
		private final UiAsset upAsset;
		private final UiAsset checkedAsset;
		private final T payload;

		public RadioSelectButton(UiAsset upAsset, UiAsset downAsset, UiAsset checkedAsset, WidgetId widgetId, T payload) {
			super(upAsset, widgetId);
			this.upAsset = upAsset;
			this.checkedAsset = checkedAsset;
			this.payload = payload;
		}

		public T getPayload() {
			return payload;
		}

		public void setSelected(boolean selected) {
			// Selection changes only this button's background; it does not deselect the sibling
			// buttons.
			setBackground(selected ? checkedAsset : upAsset);
		}
	}
}
