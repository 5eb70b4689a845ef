/*
 * Callback through which the game receives the chosen CrossPromoGame for its popup.
 */
package com.draviria.util;

/**
 * Shows the cross-promotion popup for a partner game that CrossPromoGame picked.
 */
public interface ICrossPromo {
	void checkAndShowXpromoPopUp(CrossPromoGame game);
}
