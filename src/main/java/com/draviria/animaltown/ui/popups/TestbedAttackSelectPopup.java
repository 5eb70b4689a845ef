/*
 * Keeps two maps keyed by asset id, counts and levels. An entry that is missing reads as count 0
 * or level 1. Each row's buttons carry the asset id as their widget id suffix. A click resolves
 * the asset through AssetHelper, moves its value one step around its cycle, and rewrites that
 * button's label from the map. LOAD is added to the popup itself, while the rows get this popup as
 * their listener.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.HashMap;
import java.util.Map;

/**
 * Test tool of the attack screen (non-production servers only): picks how many units of each
 * combat asset, and at which level, the next test attack uses. Each tap on a unit's count button
 * adds one unit (after MAX_COUNT it starts again from 0); each tap on its level button raises the
 * level (after the asset's last level it starts again from 1). The LOAD button is reported to
 * the listener given with setListener (CombatSelectionMenu), which then reads getCount/getLevel.
 */
public class TestbedAttackSelectPopup extends PopUp {
	/**
	 * The highest count; one tap past it wraps to 0.
	 */
	private static final int MAX_COUNT = 10;
	/**
	 * Asset id to unit count, holding only assets that have been tapped at least once.
	 */
	private Map<String, Integer> counts = new HashMap<String, Integer>();
	/**
	 * Asset id to level, holding only assets whose level button has been tapped.
	 */
	private Map<String, Integer> levels = new HashMap<String, Integer>();

	// The popup goes by the id of the HUD button that shows and hides it.
	public TestbedAttackSelectPopup() {
		super(UiAsset.BACKGROUND_LARGE, WidgetId.TEST_ATTACK_ATTACKING_UNITS_BUTTON);
		initTitleAndCloseButton("TEST ATTACK UNITS", titleLabelStyle, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H);
		initializeLayout();
	}

	private void initializeLayout() {
		VerticalContainer unitList = new VerticalContainer();
		// One row per combat asset; the row order follows AssetHelper.getCombatAssets.
		for (Asset asset : AssetHelper.getCombatAssets()) {
			unitList.add(getUnitRow(asset)).expandX().fillX().padTop(UIProperties.FOUR.getValue());
		}
		ScrollPane scrollPane = new ScrollPane(unitList);
		// Horizontal scrolling is disabled and vertical scrolling kept, so a long unit list
		// scrolls up and down.
		scrollPane.setScrollingDisabled(true, false);
		add(scrollPane).expand().fill().padLeft(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
		row();
		// Added to the popup itself, so the click goes to the listener set by the attack screen.
		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.COMBAT_LOAD_TESTBED_ATTACK_BUTTON, "LOAD",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.TWENTY.getValue());
	}

	private Container getUnitRow(Asset asset) {
		// The row's listener is this popup, so both of its buttons' clicks reach click below.
		Container row = new Container(this);
		Label nameLabel = new CustomLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		row.add(nameLabel).expandX().left();
		// The asset id goes into the suffix; click turns it back into the Asset with
		// AssetHelper.getAsset.
		row.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COMBAT_UNIT_SELECT_BUTTON.setSuffix(asset.id),
				getCountText(asset), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.TWO.getValue());
		row.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COMBAT_LEVEL_SELECT_BUTTON.setSuffix(asset.id),
				getLevelText(asset), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.TWO.getValue());
		return row;
	}

	private String getCountText(Asset asset) {
		return "x" + getCount(asset);
	}

	private String getLevelText(Asset asset) {
		return "L" + getLevel(asset);
	}

	/** Number of units of the asset chosen for the test attack, 0 if none. */
	public int getCount(Asset asset) {
		Integer count = counts.get(asset.id);
		// A missing entry reads as 0, so untouched assets are not part of the attack.
		return count == null ? 0 : count;
	}

	/** Level chosen for the asset's units, 1 until changed. */
	public int getLevel(Asset asset) {
		Integer level = levels.get(asset.id);
		// A missing entry reads as level 1.
		return level == null ? 1 : level;
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case COMBAT_UNIT_SELECT_BUTTON: {
			Asset asset = AssetHelper.getAsset(widgetId.getSuffix());
			// The modulo (MAX_COUNT + 1) = 11 cycles through 0 to 10: at 10, (10 + 1) % 11 = 0.
			counts.put(asset.id, (getCount(asset) + 1) % (MAX_COUNT + 1));
			((TextButton) widgetId.getActor()).setText(getCountText(asset));
			break;
		}
		case COMBAT_LEVEL_SELECT_BUTTON: {
			Asset asset = AssetHelper.getAsset(widgetId.getSuffix());
			// After a tap the level wraps to 1 once it passes the last state's max level: with a
			// max of 3, level 3 becomes 4, and since 4 > 3 it is stored as 1.
			int level = getLevel(asset) + 1;
			levels.put(asset.id, level > asset.getLastState().getMaxLevel() ? 1 : level);
			((TextButton) widgetId.getActor()).setText(getLevelText(asset));
			break;
		}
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
