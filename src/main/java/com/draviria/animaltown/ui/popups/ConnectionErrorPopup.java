/*
 * Shows a connection-error popup whose title, text, button label and button id are all chosen from
 * a ConnectionErrorType; the back key is ignored. For network loss and server no-response, the
 * main button retries: it is disabled, the server sync manager is resumed and the popup is marked
 * as retrying. For an improper server response, the button hides the popup, flushes pending
 * actions and exits the game. The popup can be switched to another error type while open, and
 * activate or a type update re-enables the button after a retry.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.backend.ConnectionErrorType;

public class ConnectionErrorPopup extends GenericCharacterMessagePopup implements IClickListener {
    /**
     * Drives both the texts chosen and what click does; it is replaced by
     * updateConnectionErrorType.
     */
    public ConnectionErrorType connectionErrorType;
    /**
     * Set to true by a retry click. This class never clears it, so callers reset it through
     * setRetrying.
     */
    private boolean isRetrying = false;

    public ConnectionErrorPopup(ConnectionErrorType connectionErrorType) {
        super(
                getConnectionErrorPopup(connectionErrorType),
                getConnectionErrorPopupText(connectionErrorType),
                getConnectionErrorButtonWidgetId(connectionErrorType),
                getConnectionErrorButtonText(connectionErrorType),
                null,
                WidgetId.GAME_CONNECTION_ERROR_POPUP,
                false
        );
        // Assigned after super because the constructor call cannot use instance state; the static
        // helpers derive the same choices from the argument instead.
        this.connectionErrorType = connectionErrorType;
    }

    /**
     * Any type other than the three named ones, including null, falls back to the connection-lost
     * title.
     */
    private static String getConnectionErrorPopup(ConnectionErrorType connectionErrorType) {
        return connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ? UiText.POPUP_SERVER_ERROR_CONNECTION_TITLE.getText() : connectionErrorType == ConnectionErrorType.NETWORK ? UiText.POPUP_CONNECTION_LOST_TITLE.getText() : connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE ? UiText.POPUP_SERVER_IMPROPERRESPONCE_TITLE.getText() : UiText.POPUP_CONNECTION_LOST_TITLE.getText();
    }

    /**
     * Only SERVER_IMPROPER_RESPONSE gets Exit; every other type gets Retry.
     */
    private static String getConnectionErrorButtonText(ConnectionErrorType connectionErrorType) {
        return connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ? UiText.RETRY.getText() : connectionErrorType == ConnectionErrorType.NETWORK ? UiText.RETRY.getText() : connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE ? UiText.EXIT.getText() : UiText.RETRY.getText();
    }

    /**
     * Uses the same mapping as the title: server-error, connection-lost or improper-response text,
     * with connection-lost as the fallback.
     */
    private static String getConnectionErrorPopupText(ConnectionErrorType connectionErrorType) {
        return connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ? UiText.POPUP_SERVER_ERROR_CONNECTION_TEXT.getText() : connectionErrorType == ConnectionErrorType.NETWORK ? UiText.POPUP_CONNECTION_LOST_TEXT.getText() : connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE ? UiText.POPUP_SERVER_IMPROPERRESPONCE_TEXT.getText() : UiText.POPUP_CONNECTION_LOST_TEXT.getText();
    }

    /**
     * click acts on the stored type, not on which of these ids fired. A fallback type therefore
     * gets the network-lost id, but pressing it does nothing.
     */
    private static WidgetId getConnectionErrorButtonWidgetId(ConnectionErrorType connectionErrorType) {
        return connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ? WidgetId.CONNECTION_ERROR_SERVER_NO_RESPONSE_BUTTON : connectionErrorType == ConnectionErrorType.NETWORK ? WidgetId.CONNECTION_ERROR_NETWORK_LOST_BUTTON : connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE ? WidgetId.CONNECTION_ERROR_SERVER_IMPROPER_RESPONSE_BUTTON : WidgetId.CONNECTION_ERROR_NETWORK_LOST_BUTTON;
    }

    /**
     * Re-enables the button each time the popup is shown, undoing a disable left over from an
     * earlier retry.
     */
    public boolean activate() {
        enableMainButton();
        return super.activate();
    }

    /**
     * The back key is ignored, so the popup can be left only through its buttons or by code that
     * hides it.
     */
    @Override
    public void onBackPressed() {
    }

    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CONNECTION_ERROR_SERVER_NO_RESPONSE_BUTTON:
            case CONNECTION_ERROR_NETWORK_LOST_BUTTON:
            case CONNECTION_ERROR_SERVER_IMPROPER_RESPONSE_BUTTON:
                // Retry path: the button is disabled and unchecked so it cannot be pressed again
                // while the sync manager resumes. It is enabled again by activate or
                // updateConnectionErrorType.
                if ( connectionErrorType == ConnectionErrorType.NETWORK || connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ) {
                    disableMainButton();
                    this.getTextButton().setChecked(false);
                    KiwiGame.serverSyncManager.resume(true);
                    setRetrying(true);
                } else if ( connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE ) {
                    // An improper response offers no retry; the only way out is to exit the game.
                    KiwiGame.getNetworkMonitor().hideConnectionErrorPopup();
                    KiwiGame.serverSyncManager.flushPendingActions();
                    KiwiGame.exit();
                }
                break;
            case CANCEL_BUTTON:
                // Cancel exits only for SERVER_NO_RESPONSE and is ignored for other types.
                if ( connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE ) {
                    KiwiGame.getNetworkMonitor().hideConnectionErrorPopup();
                    KiwiGame.serverSyncManager.flushPendingActions();
                    KiwiGame.exit();
                }
                break;
        }
    }

    public void enableMainButton() {
        this.getTextButton().setTouchable(Touchable.enabled);
        this.getTextButton().addAction(Actions.fadeIn(0.05F));
    }

    /**
     * A disabled button is dimmed to 30% opacity over 0.05 s and ignores touches; enableMainButton
     * reverses both.
     */
    public void disableMainButton() {
        this.getTextButton().setTouchable(Touchable.disabled);
        this.getTextButton().addAction(Actions.alpha(0.3F, 0.05F));
    }

    /**
     * Switches the open popup to a new error type. The title and button id follow the new type,
     * but the body uses the generic network-error description instead of the type-specific text,
     * and isRetrying is left unchanged.
     */
    public void updateConnectionErrorType(ConnectionErrorType connectionErrorType) {
        this.connectionErrorType = connectionErrorType;
        updatePopupDetails(
                getConnectionErrorPopup(connectionErrorType),
                UiText.POPUP_NETWORK_ERROR_DESC.getText(),
                getConnectionErrorButtonWidgetId(connectionErrorType),
                null,
                false
        );
        enableMainButton();
    }

    public boolean isRetrying() {
        return isRetrying;
    }

    public void setRetrying(boolean isRetrying) {
        this.isRetrying = isRetrying;
    }
}
