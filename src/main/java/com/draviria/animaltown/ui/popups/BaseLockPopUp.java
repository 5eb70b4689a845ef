/*
 * Shows a character message explaining why a base is locked, with one button whose text and widget
 * id depend on the user status and on whether the base is the player's own. The static helpers
 * compute the message, button text and id before the parent constructor runs. A click on the
 * own-base button resets combat state and reloads the market. Any enemy-base id clears both enemy
 * references and returns the player to their current base.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class BaseLockPopUp extends GenericCharacterMessagePopup {

	Label promptLabel;
	
	/**
	 * The helpers are static because Java allows no instance method calls before super()
	 * completes.
	 */
	public BaseLockPopUp(Config.UserStatus userstatus, WidgetId widgetid , boolean isUserBase) {
		super(UiText.LOCK_TITLE.getText(),
				getMessageText(userstatus, isUserBase),
				getWidgetId(isUserBase, userstatus),
				getWidgetText(userstatus, isUserBase), 
				null, 
				widgetid,
				false,false);
	}

	/**
	 * RECONNECT is shown only for UNDERATTACK on the player's own base; every other combination
	 * shows RETURN.
	 */
	private static String getWidgetText(Config.UserStatus userstatus,boolean isUserBase) {
		String widgetButtontext;
		if (userstatus == Config.UserStatus.UNDERATTACK && isUserBase)
			widgetButtontext = UiText.RECONNECT.getText();
		else
			widgetButtontext = UiText.RETURN.getText();
		return widgetButtontext;
	}

	/**
	 * For the player's own base only UNDERATTACK gives a message. Enemy cases prefix the enemy
	 * base name, and any unmatched combination leaves the text empty.
	 */
	private static String getMessageText(Config.UserStatus userstatus,boolean isUserBase) {
		String messagetext = "";
		
		if (userstatus == Config.UserStatus.UNDERATTACK && isUserBase)
			messagetext = UiText.USER_UNDER_ATTACK.getText();
		else if(userstatus == Config.UserStatus.UNDERATTACK && !isUserBase)
			messagetext = User.getEnemyBaseName()+UiText.ENEMY_UNDER_ATTACK.getText();
		else if (userstatus == Config.UserStatus.ONLINE && !isUserBase)
			messagetext = User.getEnemyBaseName()+UiText.ENEMY_ONLINE.getText();
		else if (userstatus == Config.UserStatus.UNDERPROTECTION && !isUserBase)
			messagetext = User.getEnemyBaseName()+UiText.ENEMY_UNDER_PROTECTION.getText();
		else if (userstatus == Config.UserStatus.BLOCKED && !isUserBase)
			messagetext = User.getEnemyBaseName()+UiText.ENEMY_BLOCKED.getText();
		
		return messagetext;
	}

	/**
	 * The own base always gets LOCK_USER_BASE_BUTTON, whatever the status; statuses not listed
	 * below fall back to LOCK_ENEMY_BASE_BUTTON.
	 */
	private static WidgetId getWidgetId(boolean isUserBase, Config.UserStatus userstatus) {
		 WidgetId id;
		 if(isUserBase)
			id = WidgetId.LOCK_USER_BASE_BUTTON;
		else
			{
				switch (userstatus){
				case ONLINE:
					id = WidgetId.LOCK_ENEMY_BASE_ONLINE_BUTTON;
					break;
				case UNDERATTACK:
					id = WidgetId.LOCK_ENEMY_BASE_UNDER_ATTACK_BUTTON;
					break;
				case UNDERPROTECTION:
					id = WidgetId.LOCK_ENEMY_BASE_UNDER_PROTECTION_BUTTON;
					break;
				case BLOCKED:
					id = WidgetId.LOCK_ENEMY_BASE_BLOCKED_BUTTON;
					break;
				default:
					id = WidgetId.LOCK_ENEMY_BASE_BUTTON;
				}
			}
		 return id;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	public void click(WidgetId widget) {
		switch (widget) {

		// The popup is not stashed here. Instead the button is dimmed, the combat mode is reset to
		// NONE, the market is reloaded and the base tiles are reactivated.
		case LOCK_USER_BASE_BUTTON:
			User.setEnemyUser(null);
			showPressedEffect();
			Config.currentCombatMode = Config.CombatMode.NONE;
			DatabaseLoader.updateMarket();
			KiwiGame.gameStage.baseTileGroup.activate(false,false);
			break;
		// Every enemy-base id is handled the same way: both enemy references are cleared and the
		// view returns to the current base.
		case LOCK_ENEMY_BASE_BUTTON:
		case LOCK_ENEMY_BASE_ONLINE_BUTTON:
		case LOCK_ENEMY_BASE_UNDER_ATTACK_BUTTON:
		case LOCK_ENEMY_BASE_UNDER_PROTECTION_BUTTON:
		case LOCK_ENEMY_BASE_BLOCKED_BUTTON:
    		User.setEnemyUser(null);
    		User.setUserEnemy(null);
    		User.switchToCurrentBase();
			stash();
			break;
		}

	}

	public void showPressedEffect()
	{
		// Fades the button to 30% alpha in 0.05 s and disables touch. After a 3 s delay it fades
		// back in over 0.05 s and accepts touches again, so repeat presses are blocked for about 3
		// seconds.
		getTextButton().addAction(Actions.sequence(Actions.sequence(Actions.alpha(0.3F, 0.05F), Actions.touchable(Touchable.disabled)), Actions.delay(3.0F, Actions.sequence(Actions.fadeIn(0.05F),Actions.touchable(Touchable.enabled)))));
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
	}

}
