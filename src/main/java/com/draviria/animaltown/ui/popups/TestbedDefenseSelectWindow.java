/*
 * A Container, not a popup, that holds the picked defence and a map from asset id to level. It is
 * built from the DEFENSE category: one row per asset, each with a name button and a level button,
 * and both carry the asset id as their suffix. A name click sets selectedAsset and rewrites the
 * header label; a level click moves that asset's level around its cycle. clear resets this state
 * and rebuilds the whole layout.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.HashMap;
import java.util.Map;

/**
 * Test tool of the attack screen (non-production servers only): a window at the top of the screen
 * listing the defences. Tapping a defence's name makes it the one CombatSelectionMenu places on
 * each tapped base tile; tapping its level button raises the level it is placed at (after the
 * asset's last level it starts again from 1).
 */
public class TestbedDefenseSelectWindow extends Container {
	/**
	 * Null until a name button is tapped, and again after clear.
	 */
	private Asset selectedAsset;
	/**
	 * Asset id to level; a missing entry reads as level 1.
	 */
	private Map<String, Integer> levels = new HashMap<String, Integer>();
	/**
	 * The header label, rebuilt by every initializeLayout and rewritten after each pick.
	 */
	private Label selectedLabel;

	public TestbedDefenseSelectWindow() {
		super(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM);
		initializeLayout();
	}

	private void initializeLayout() {
		// Built from getSelectedText, so it shows the prompt whenever no asset is picked.
		selectedLabel = new CustomLabel(getSelectedText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		add(selectedLabel).expandX().padTop(UIProperties.TEN.getValue());
		row();
		VerticalContainer defenseList = new VerticalContainer();
		for (Asset asset : AssetCategory.getAllAssets(Config.AssetCategoryName.DEFENSE)) {
			// The row's listener is this window, so both buttons reach click below.
			Container row = new Container(this);
			row.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.COMBAT_UNIT_SELECT_BUTTON.setSuffix(asset.id),
					asset.name, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expandX().left();
			row.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COMBAT_LEVEL_SELECT_BUTTON.setSuffix(asset.id),
					getLevelText(asset), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.TWO.getValue());
			defenseList.add(row).expandX().fillX().padTop(UIProperties.FOUR.getValue());
		}
		ScrollPane scrollPane = new ScrollPane(defenseList);
		// Only vertical scrolling stays enabled.
		scrollPane.setScrollingDisabled(true, false);
		add(scrollPane).expand().fill().pad(UIProperties.TEN.getValue());
	}

	private String getSelectedText() {
		return selectedAsset == null ? "Pick a defence" : "Tap a base tile to place " + selectedAsset.name;
	}

	private String getLevelText(Asset asset) {
		return "L" + getLevel(asset);
	}

	/** The defence to place on the next tapped tile, or null while none is picked. */
	public Asset getAsset() {
		return selectedAsset;
	}

	/** Level chosen for the defence, 1 until changed. */
	public int getLevel(Asset asset) {
		Integer level = levels.get(asset.id);
		return level == null ? 1 : level;
	}

	/**
	 * Forgets the picked defence and the chosen levels (after a test attack), and lays the list
	 * out again.
	 */
	@Override
	public void clear() {
		// Reset before the layout is rebuilt, so the new label shows the prompt and the level
		// buttons show L1.
		selectedAsset = null;
		levels.clear();
		// super.clear removes every child, so initializeLayout must follow or the window stays
		// empty; it also creates a new selectedLabel.
		super.clear();
		initializeLayout();
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case COMBAT_UNIT_SELECT_BUTTON:
			// A second pick replaces the first; only one defence is selected at a time.
			selectedAsset = AssetHelper.getAsset(widgetId.getSuffix());
			selectedLabel.setText(getSelectedText());
			break;
		case COMBAT_LEVEL_SELECT_BUTTON: {
			Asset asset = AssetHelper.getAsset(widgetId.getSuffix());
			int level = getLevel(asset) + 1;
			// Wraps to 1 after the last state's max level, as in the attack popup: with a max of
			// 2, level 2 goes to 1.
			levels.put(asset.id, level > asset.getLastState().getMaxLevel() ? 1 : level);
			((TextButton) widgetId.getActor()).setText(getLevelText(asset));
			break;
		}
		default:
			// Other ids are ignored; nothing is forwarded to Container.
			break;
		}
	}
}
