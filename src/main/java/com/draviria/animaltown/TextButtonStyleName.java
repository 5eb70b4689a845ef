/*
 * Each constant computes its skin key once, at construction, from its own constant name.
 */
package com.draviria.animaltown;

/**
 * Names of the text button styles in the skin (Config.SKIN_FILE). The name in the skin is the
 * lower-case constant name, e.g. HYBREA_18 is "hybrea_18".
 */
public enum TextButtonStyleName {
	ABANDON_TASK_POPUP_BUTTON,
	FUE_OKAY_BUTTON,
	GAME_UPDATE_FORCED_POPUP_BUTTON,
	GAME_UPDATE_OPTIONAL_POPUP_BUTTON,
	HYBREA_11,
	HYBREA_14,
	HYBREA_18,
	HYBREA_21,
	HYBREA_24,
	HYBREA_32,
	RATE_APP_POPUP_BUTTON,
	SPEEDUP_POPUP_CONFIRM_BUTTON,
	SPEEDUP_POPUP_CONFIRM_SUB_BUTTON,
	XPROMO_BUTTON;

	private final String name;

	private TextButtonStyleName() {
		this.name = name().toLowerCase(java.util.Locale.ENGLISH);
	}

	/**
	 * The key of the TextButtonStyle in the skin.
	 */
	public String getName() {
		return name;
	}
}
