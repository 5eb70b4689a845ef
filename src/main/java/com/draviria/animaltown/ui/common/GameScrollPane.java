/*
 * Horizontal scroll pane over a row of equal-width Container items that calls lazyInitialize only
 * on the items around the visible range. Each act compares the scroll position with the previous
 * frame; any movement marks a refresh, which waits until flinging and panning stop.
 * setRefreshAssets lets callers force a refresh on the next act.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;

import java.util.List;

/** ScrollPane that only initializes the items in view, and not while flinging or panning.
 */
public class GameScrollPane<A extends Container> extends ScrollPane {

	Table itemTable;
	ScrollTable listener;
	float itemWidth = 0;
	float gAmountX;
	float gAmountLastX;
	private boolean refreshAssets = true;
	private boolean canLoad = true;

	/**
	 * parent must be a ScrollTable or the cast fails, and every cell widget in table must be a
	 * Container for reLoadItems.
	 */
	public GameScrollPane(Table table,  Container parent, int _itemWidth) {
		super(table);
		table.align(Align.left);
		// Enables scrolling on x and disables it on y.
		setScrollingDisabled(false,true);
		itemTable = table;
		listener=  (ScrollTable) parent;
		itemWidth = _itemWidth;
	}

	public Table getWidget(){
		return itemTable;
	}

	public void toggleLoad(boolean canLoad) {
		this.canLoad = canLoad;
	}

	public void act(float delta) {
		super.act(delta);
			gAmountX = getScrollX();
			if((gAmountX - gAmountLastX) != 0) {
				refreshAssets = true;
			}
			if(!isFlinging() && !isPanning() && refreshAssets) {
				refreshActiveAssets(gAmountX);
				refreshAssets = false;
			}
		
		gAmountLastX = gAmountX;
	}

	public void refreshActiveAssets(float pos) {
		// One extra item is loaded on each side. For example, itemWidth 100, a pane 300 wide and
		// scroll 250 give start 1 and end 6, and the end is then clamped to the last cell index.
		int activeItemStartIndex = ((int) (pos / itemWidth)) - 1;
		int activeItemEndIndex = ((int) ((getWidth() + pos) / itemWidth)) + 1;
		if (activeItemStartIndex < itemTable.getCells().size()) {
			// Near the left edge the range restarts at 0 and spans one pane width plus one item.
			if (activeItemStartIndex < 0) {
				activeItemStartIndex = 0;
				activeItemEndIndex = ((int) (getWidth() / itemWidth)) + 1;
				if (activeItemEndIndex >= itemTable.getCells().size()) {
					activeItemEndIndex = itemTable.getCells().size() - 1;
				}
			} else if (activeItemEndIndex >= itemTable.getCells().size()) {
				activeItemEndIndex = itemTable.getCells().size() - 1;
			}
			if (activeItemStartIndex >= 0 && activeItemEndIndex > 0) {
				reLoadItems(activeItemStartIndex, activeItemEndIndex);
			} else if (getWidget().getWidth() <= getWidth() ){
				reLoadItems(0, getWidget().getCells().size()-1);	
			}
		}
	}

	private void reLoadItems(int startIndex, int endIndex) {
		List<Cell> cells = getWidget().getCells();
		// The range is inclusive at both ends.
		for (int i = startIndex; i <= endIndex; i++) {
			((Container) cells.get(i).getWidget()).lazyInitialize();
		}
	}

	public void setRefreshAssets(boolean flag) {
		refreshAssets =flag;
	}
}
