/*
 * Builds a fixed grid of tiles, one button per insignia index, and makes itself the listener of
 * the grid and of every tile. Each button's widget id carries its index as a decimal suffix. A
 * click on one parses that suffix back, passes the number to the parent popup through
 * setSelectedImage, and then stashes this popup. Every other id, such as the close button, falls
 * through to PopUp's own click handling.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Grid of the alliance insignias, opened by the CHANGE button of AllianceCreatePopUp. The insignia
 * chosen so far sits on a highlighted tile; tapping an insignia hands its index back to the
 * create popup and closes this one. The index is what alliances keep as their flag.
 */
public class AllianceSelectInsigniaPopUp extends PopUp {
	/**
	 * Together with INSIGNIAS_PER_ROW this gives two rows of six, and images are requested for
	 * indices 0 to 11.
	 */
	private static final int INSIGNIA_COUNT = 12;
	private static final int INSIGNIAS_PER_ROW = 6;
	/**
	 * The create popup given to the constructor, which receives the chosen index.
	 */
	private AllianceCreatePopUp parent;

	public AllianceSelectInsigniaPopUp(int selectedIndex, AllianceCreatePopUp parent) {
		super(getBg(), WidgetId.ALLIANCE_SELECT_INSIGNIA_POP_UP);
		this.parent = parent;
		initTitleAndCloseButton(UiText.ALLIANCE_SELECT_INSIGNIA_TITLE.getText(), titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue());
		initializeContents(selectedIndex);
	}

	private static UiAsset getBg() {
		return UiAsset.get("ui/alliance/bgcreatealliance.png", 0, 0, 800, 480, false);
	}

	/**
	 * The picture of insignia number index, the same number the alliance flag holds (for example
	 * flag "3" shows insignia3.png).
	 */
	public static UiAsset getInsigniaImage(int index) {
		return UiAsset.get("ui/alliance/insignia/insignia" + index + ".png", 0, 0, 128, 128, false);
	}

	private void initializeContents(int selectedIndex) {
		Container insigniaGrid = new Container();
		insigniaGrid.setListener(this);
		for (int i = 0; i < INSIGNIA_COUNT; i++) {
			// Breaks the row before every sixth tile except the first: i = 6 starts the second
			// row, and i = 0 opens no empty row.
			if (i > 0 && i % INSIGNIAS_PER_ROW == 0) {
				insigniaGrid.row();
			}
			// Only the tile whose index equals selectedIndex gets the BACKGROUND_REWARD backdrop;
			// an index outside 0 to 11, such as -1, highlights no tile.
			Container insigniaTile = (i == selectedIndex) ? new Container(UiAsset.BACKGROUND_REWARD) : new Container();
			insigniaTile.setListener(this);
			// The tile's listener is this popup, so the button click reaches click below, where
			// the index comes back from the suffix.
			insigniaTile.addButton(getInsigniaImage(i), WidgetId.ALLIANCE_SELECT_INSIGNIA_ICON.setSuffix("" + i))
					.size(UIProperties.NINETY.getValue(), UIProperties.NINETY.getValue()).expand();
			insigniaGrid.add(insigniaTile).size(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue(), UIProperties.ONE_HUNDRED_AND_EIGHT.getValue())
					.pad(UIProperties.EIGHT.getValue());
		}
		add(insigniaGrid).expand().top().padTop(UIProperties.TWENTY.getValue());
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case ALLIANCE_SELECT_INSIGNIA_ICON:
			// The suffix is the "" + i string set while building the grid, so parseInt returns
			// that tile's index.
			parent.setSelectedImage(Integer.parseInt(widgetId.getSuffix()));
			// The index is handed over before stashing, so the parent already holds the new choice
			// once this popup is gone.
			stash();
			break;
		default:
			// Close and any other ids get PopUp's default handling.
			super.click(widgetId);
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}
}
