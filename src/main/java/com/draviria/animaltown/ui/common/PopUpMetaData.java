/*
 * Four popup kinds with their priorities. Only QUEST_POPUP may not open over a visible popup.
 */
package com.draviria.animaltown.ui.common;

/**
 * Queue priority of a popup (lower values are shown first) and whether it may open over a visible
 * popup.
 */
public enum PopUpMetaData {
	/**
	 * Priority 0 ranks ahead of every other kind.
	 */
	GAME_RELOAD_POPUP(0, true),
	END_ATTACK_POPUP(1, true),
	DEFAULT_META_DATA(2, true),
	QUEST_POPUP(3, false);

	private final int priority;
	private final boolean canOverride;

	private PopUpMetaData(int priority, boolean canOverride) {
		this.priority = priority;
		this.canOverride = canOverride;
	}

	public int getPriority() {
		return priority;
	}

	public boolean getCanOverride() {
		return canOverride;
	}
}
