/*
 * Shows an alliance chat popup that lists stored chat messages and troop requests in time order
 * and keeps that list current while it is open. Two sources feed it: a pub/sub listener that
 * receives live chat text, and a throttled server poll that returns newer messages and request
 * updates. Both only append to static pending lists while holding the lock on pendingMessages.
 * Each frame, act drains those lists into the UI and into the user's alliance store, decides
 * whether to poll again, and sets the request button from the age of the user's first request.
 * Most state is static, so it outlives a single popup and is shared with the ShareUnitContainer
 * rows.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.ui.ChatThread;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import redis.clients.jedis.JedisPubSub;

public class AllianceWall extends PopUp implements IClickListener, GameServerNotifier, GameAsyncTaskNotifier, TextField.TextFieldListener {

    /**
     * Created only while this field is null. stash only quits the thread, and disposeOnFinish
     * clears the reference so that a later wall can start a new one.
     */
    private static ChatThread chatThread;
    /**
     * Newest updatedAt seen among rendered or updated requests. It is passed with lastMessageId as
     * the cursor for ServerApi.getLatestMessages.
     */
    private static Long maxRequestUpdatedAt = 0l;
    /**
     * Request records from the poll that wait for addPendingMessages. This list is guarded by the
     * monitor of pendingMessages, not by its own.
     */
    private static List<UnitRequest> updatedRequests = new ArrayList<UnitRequest>();
    /**
     * Start time of the last poll in milliseconds. Because it starts at 0, the first poll fires at
     * once.
     */
    private static long asyncTaskStartTime = 0;
    /**
     * True while a poll is outstanding, which blocks new polls. It is cleared by a poll response,
     * by onGameServerRequestFailure, or by addPendingMessages.
     */
    private static boolean messagesUpdating = false;

    /**
     * Messages waiting for act to draw them, written by the pub/sub listener and by the poll
     * response. Its monitor also guards updatedRequests.
     */
    private static List<UserMessage> pendingMessages = new ArrayList<UserMessage>();
    /**
     * Maps a request id to the row showing it, so that polled updates change that row in place. A
     * later row with the same id replaces the entry, and an expiring row removes its own entry.
     */
    private static HashMap<Long, ShareUnitContainer> addedUnitRequests = new HashMap<Long, ShareUnitContainer>();
    public static Long lastMessageId = 0L;
    /**
     * Set true when live chat text arrives, and set false only when the close button is clicked.
     */
    private static boolean isMessagePendingInChat = false;
    TextField messageField;
    ScrollPane pane;
    private JedisPubSub publisher;
    private AllianceRequestUnitPopup requestPopup;

    Container messagesContainer = null;

    /**
     * initializeLayout must run before initializeWall, because addMessages writes into
     * messagesContainer and scrolls pane, and both are created by initializeLayout. The w argument
     * is not read; the id is always ALLIANCE_VIEW_MESSAGE_POPUP.
     */
    public AllianceWall(WidgetId w) {
        super(WidgetId.ALLIANCE_VIEW_MESSAGE_POPUP);
        this.setBackground(getBgAllianceChatAsset());
        this.setListener(this);
        initTitleAndCloseButton(UiText.ALLIANCE_CHAT.getText(), titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.EIGHTEEN.getValue(), (int) UIProperties.TWELVE.getValue(), (int) UIProperties.TWELVE.getValue());
        initializeLayout();
        initializeWall();
    }

    private static UiAsset getBgAllianceChatAsset() {
        return UiAsset.get("ui/alliancechat/bgalliancechat.png", 0, 0, 800, 480, false);
    }

    /**
     * Built lazily, one listener per wall. Only onMessage does work: it wraps the raw text in a
     * UserMessage stamped with the local clock, queues it under the shared lock, and raises the
     * pending flag. The channel argument and the other callbacks are ignored.
     */
    private JedisPubSub getPublishSubscribeListener() {
        if (null == publisher) publisher = new JedisPubSub() {
            @Override
            public void onMessage(String s, final String message) {
                synchronized (pendingMessages) {
                    UserMessage userMessage = new UserMessage();
                    userMessage.message = message;
                    userMessage.time = System.currentTimeMillis();
                    pendingMessages.add(userMessage);
                    setMessagePendingInChat(true);
                }
            }

            @Override
            public void onPMessage(String s, String s1, String s2) {
            }

            @Override
            public void onSubscribe(String s, int i) {
            }

            @Override
            public void onUnsubscribe(String s, int i) {
            }

            @Override
            public void onPUnsubscribe(String s, int i) {
            }

            @Override
            public void onPSubscribe(String s, int i) {
            }
        };
        return publisher;
    }

    /**
     * Builds two rows: a top row holding the text field with the send and request buttons, and
     * below it a scroll pane around messagesContainer. The alliance insignia sits behind the pane.
     */
    private void initializeLayout() {
        VerticalContainer container = new VerticalContainer(this);
        Container textContainer = new Container(this);
        textContainer.setRequiredAsset(UiAsset.SETTINGS_BUTTON_MIDDLE.getAsset(), UiAsset.PROGRESSBAR_HUD_VALUE_CURVED_RIGHT.getAsset());

        TextField.TextFieldStyle textFieldStyle = KiwiGame.getSkin().get(Config.SETTINGS_TEXTFIELD, TextField.TextFieldStyle.class);
        Cell<CustomTextField> sCell = textContainer.addTextField("", UiText.TYPE_HERE.getText(), textFieldStyle, widgetId, CustomTextField.FieldType.GENERAL, 200)
                .width(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).height(UIProperties.FOURTY.getValue());
        messageField = sCell.getWidget();
        // Registering this wall as the listener lets keyTyped turn Enter into a send.
        messageField.setTextFieldListener(this);

        Cell<CustomDisablingTextButton> sendButtonCell = textContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H,
                WidgetId.SEND_MESSAGE_BUTTON, UiText.SEND.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.FIFTEEN.getValue());
        sendButtonCell.getWidget().getLabelCell().padBottom(4);

        Cell<CustomDisablingTextButton> requestButtonCell = textContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, UiAsset.BUTTON_BLUE_MEDIUM_D,
                WidgetId.REQUEST_UNITS_BUTTON, UiText.REQUEST_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18))
                .width(185).padLeft(UIProperties.FIFTEEN.getValue());
        requestButtonCell.getWidget().getLabelCell().padBottom(4);

        container.add(textContainer).expand().top().left().padLeft(UIProperties.TWENTY.getValue()).padTop(UIProperties.FIVE.getValue());

        messagesContainer = new Container();
        Container paneContainer = new Container();
        Container backgroundContainer = new Container();
        backgroundContainer.setX(UIProperties.FOUR_HUNDRED.getValue());
        backgroundContainer.setY(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue());
        // The alliance flag must parse as a decimal integer. Otherwise Integer.parseInt throws
        // NumberFormatException and the popup is never built.
        Cell<TextureAssetImage> imageBgCell = backgroundContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(User.getUserAlliance().getFlag())))
                .size(UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue(), UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue()).expand();
        // Half alpha keeps the insignia faint behind the message text.
        imageBgCell.getWidget().getColor().a = 0.5f;
        imageBgCell.padTop(UIProperties.TWENTY.getValue());

        paneContainer.add(messagesContainer).expand().fill().top().left();

        pane = new ScrollPane(paneContainer);
        // Added as a plain child instead of a cell, so it keeps the x and y set above, and the
        // pane added next is laid out over it.
        container.addActor(backgroundContainer);

        container.add(pane).left().padLeft(UIProperties.TWENTY_FIVE.getValue()).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue());

        this.add(container).expand().fill().top().padTop(7).padLeft(6);
    }

    public void initializeWall() {
        addMessages();
    }

    /**
     * Throttles server polls. A poll starts only when none is outstanding and strictly more than
     * MESSAGE_POLL_TIMEOUT milliseconds have passed. For example, with a timeout of 5000 and a
     * poll begun at 10000, a call at 15000 does nothing and a call at 15001 polls. The chat thread
     * is also started here on the first frame.
     */
    private void initMessagePoll() {

        if (!messagesUpdating && System.currentTimeMillis() - asyncTaskStartTime > Config.MESSAGE_POLL_TIMEOUT) {
            messagesUpdating = true;
            asyncTaskStartTime = System.currentTimeMillis();
            ServerApi.getLatestMessages(lastMessageId, maxRequestUpdatedAt, this);
        }

        if (null == chatThread) {
            chatThread = new ChatThread(getPublishSubscribeListener(), "" + User.getUserAlliance().getAllianceId());
            chatThread.start();
        }

    }

    /**
     * Quits the chat thread but keeps the reference. While this static field stays non-null,
     * initMessagePoll will not start another thread.
     */
    public void stash() {
        super.stash();

        if (chatThread != null){
            chatThread.quit();
        }
    }

    /**
     * Merges the stored messages and requests by time, assuming both lists are sorted ascending.
     * Each request older than a message is drawn before it, and unitRequestIdx carries the
     * position forward. Example: requests at 5 and 15 with messages at 10 and 20 render as request
     * 5, message 10, request 15, message 20. The tail loop then finds nothing left to add.
     */
    private void addMessages() {
        User.getUserAlliance().removeOldMessages();
        int unitRequestIdx = 0;
        List<UnitRequest> unitRequests = User.getUserAlliance().getUnitRequests();
        List<UserMessage> allianceMessages = User.getUserAlliance().getMessages();
        for (UserMessage message : allianceMessages) {
            for (int i = unitRequestIdx; i < unitRequests.size(); i++) {
                UnitRequest unitRequest = unitRequests.get(i);
                if (unitRequest.createdAt >= message.time) {
                    unitRequestIdx = i;
                    break;
                } else {
                    addUnitRequest(unitRequest);
                }
                unitRequestIdx = i + 1;
            }
            // Null ids are skipped. Only a larger id moves the lastMessageId cursor used by
            // polling.
            if (null != message.messageId && message.messageId > lastMessageId) lastMessageId = message.messageId;

            Cell<Label> messageCell = messagesContainer.addLabel(message.message, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).width(750).expandX().left();
            messageCell.getWidget().setAlignment(Align.left);
            messageCell.getWidget().setWrap(true);
            messagesContainer.row();
            // Scrolls to the bottom after each message so that the newest entry is visible.
            pane.setScrollY(messagesContainer.getHeight());
        }

        // Requests newer than every message, or all requests when there are no messages, are
        // appended at the end.
        for (int i = unitRequestIdx; i < unitRequests.size(); i++) {
            addUnitRequest(unitRequests.get(i));
        }
    }

    public Container getMessagesContainer() {
        return this.messagesContainer;
    }

    /**
     * Adds a request row and records it in addedUnitRequests, so that later polls can update the
     * row in place. It also raises the maxRequestUpdatedAt cursor.
     */
    private void addUnitRequest(UnitRequest unitRequest) {

        ShareUnitContainer userMessageTextContainer = new ShareUnitContainer(unitRequest, this);
        this.messagesContainer.add(userMessageTextContainer).expand().left();
        this.messagesContainer.row();
        if (unitRequest.updatedAt > maxRequestUpdatedAt) maxRequestUpdatedAt = unitRequest.updatedAt;
        addedUnitRequests.put(unitRequest.id, userMessageTextContainer);
    }

    /**
     * Joins unlocked unit ids into a comma list, keeping the two leading spaces. Ids x and y give
     * "  x, y, ", which is trimmed to "  x, y". With no unlocked units the string "  " is cut to
     * "", which the request handler checks for.
     */
    private String getValidUnits() {
        String validUnitString = "  ";
        for (Asset asset : User.getUnLockedUnits()) {
            validUnitString += asset.id + ", ";
        }
        return validUnitString.substring(0, validUnitString.length() - 2);
    }

    public static void setMessagePendingInChat(boolean bMessageSeenValue) {
        isMessagePendingInChat = bMessageSeenValue;
    }

    public static boolean getIsMessagePendingInChat() {
        return isMessagePendingInChat;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                Gdx.input.setOnscreenKeyboardVisible(false);
                setMessagePendingInChat(false);
                stash();
                break;

            case SEND_MESSAGE_BUTTON: {
                // Profane text is dropped without notice, and the field keeps its contents.
                if (!User.isProfane(messageField.getText().trim())) {
                    UserMessage msg = new UserMessage(User.getUserId(), User.getBaseName() + ": " + messageField.getText());
                    // The list is cleared and rebuilt from the stored alliance messages, and the
                    // typed text is sent through the chat thread instead of being drawn here.
                    messagesContainer.clear();
                    messageField.setText("");
                    chatThread.publish(msg);
                    addMessages();
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
                break;
            }

            case REQUEST_UNITS_BUTTON: {
                requestPopup = new AllianceRequestUnitPopup(this);
                PopupGroup.addPopUp(requestPopup);

                break;
            }

            // Confirms a troop request. It first closes requestPopup if this wall opened one.
            case ALLIANCE_UNIT_RECEIVED_BUTTON: {
                if (null != requestPopup) {
                    requestPopup.stash();
                }

                AllianceHQ allianceHQ = User.allianceHQ;

                // alliance Hq is not available
                if (allianceHQ == null) {
                    GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup("No AllianceHQ", " Please purchase alliance hq first", WidgetId.ALLIANCE_NO_HQ_BUTTON);
                    PopupGroup.addPopUp(genPopup);
                    break;
                }
                if (null != User.getUserAlliance()) {

                    //if no valid units unlocked
                    if (getValidUnits().trim().equals("")) {
                        GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup("No units unlocked", "Please unlock units before requesting units", WidgetId.ALLIANCE_UNLOCK_UNITS_TO_REQUEST_BUTTON);
                        PopupGroup.addPopUp(genPopup);
                        break;
                    }
                    // Recording the request locally lets act keep the request button disabled
                    // until this request times out.
                    UnitRequest unitRequest = new UnitRequest();
                    unitRequest.requestedSupplyCount = allianceHQ.getCapacity();
                    unitRequest.createdAt = Utility.getCurrentEpochTimeOnServer();
                    User.getUnitRequests().add(unitRequest);
                    // Sends the HQ capacity and the unit list to the server, then checks and
                    // disables the clicked button right away, before the next act updates it.
                    ServerApi.requestUnits(allianceHQ.getCapacity(), getValidUnits(), this);
                    ((TextButton) widgetId.getActor()).setChecked(true);
                    ((TextButton) widgetId.getActor()).setTouchable(Touchable.disabled);
                }
                break;
            }
        }

    }

    @Override
    public void doubleClick(WidgetId widgetId) {

    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    @Override
    public void onGameServerResponse(GameResponse response) {

    }

    @Override
    public void onGameAsyncRequestFailure() {

    }

    @Override
    public String updateUserAssetIdInUrl(String postUrl) {
        return postUrl;
    }

    /**
     * Expects a UserAllianceWrapper and skips null lists. Results are only queued here under the
     * shared lock; act draws them on a later frame. Clearing messagesUpdating lets the next poll
     * start once the timeout has passed.
     */
    @Override
    public void onGameAsyncServerResponse(Object object) {

        UserAllianceWrapper userAllianceWrapper = (UserAllianceWrapper) object;
        synchronized (pendingMessages) {
            if (userAllianceWrapper.userMessages != null) {
                for (UserMessage userMessage : userAllianceWrapper.userMessages) {
                    pendingMessages.add(userMessage);
                    if (lastMessageId < userMessage.messageId) lastMessageId = userMessage.messageId;
                }
            }
            if (userAllianceWrapper.unitRequests != null) {
                for (UnitRequest unitRequest : userAllianceWrapper.unitRequests) {
                    updatedRequests.add(unitRequest);
                }
            }
        }
        messagesUpdating = false;
        pane.setScrollPercentY(1);
    }

    /**
     * Drains queued data before polling, so each frame renders what earlier callbacks delivered.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        addPendingMessages();
        initMessagePoll();

        // With no own requests, the button is unchecked and its touchable state is left unchanged.
        if (User.getUnitRequests().isEmpty()) {
            ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setChecked(false);
            return;
        }

        UnitRequest unitRequest = User.getUnitRequests().get(0);
        // Only the first request decides the button state. With a timeout of 300 and createdAt
        // 1000, the button is re-enabled at server time 1301, since 301 > 300. Up to 1300 it stays
        // checked and disabled.
        if (Utility.getCurrentEpochTimeOnServer() - unitRequest.createdAt > GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue()) {
            ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setChecked(false);
            ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.enabled);
        } else {
            ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setChecked(true);
            ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.disabled);
        }
    }

    /**
     * Applies queued data in three passes under the lock. Updates for requests that already have a
     * row are applied in place and dropped. The remaining new requests are merged with the pending
     * messages by time, as in addMessages, and are also stored in the alliance store. Whatever is
     * left is appended, and both queues are cleared.
     */
    private void addPendingMessages() {
        synchronized (pendingMessages) {
            List<UnitRequest> containersToBeRemoved = new ArrayList<UnitRequest>();
            for (int i = 0; i < updatedRequests.size(); i++) {
                UnitRequest request = updatedRequests.get(i);
                ShareUnitContainer uiContainer = addedUnitRequests.get(request.id);

                if (null != uiContainer) {
                    uiContainer.updateRequest(request);
                    containersToBeRemoved.add(request);
                }
            }

            for (UnitRequest request : containersToBeRemoved) updatedRequests.remove(request);

            // Requests left at this point had no row, so they are new, and the poll flag is
            // released.
            if (updatedRequests.size() > 0) {
                messagesUpdating = false;
            }
            int unitRequestIdx = 0;
            if (pendingMessages.size() > 0) {
                for (UserMessage message : pendingMessages) {
                    for (int i = unitRequestIdx; i < updatedRequests.size(); i++) {
                        UnitRequest unitRequest = updatedRequests.get(i);
                        if (unitRequest.createdAt >= message.time) {
                            unitRequestIdx = i;
                            break;
                        } else {
                            addUnitRequest(unitRequest);
                            User.getUserAlliance().addUnitRequest(unitRequest);
                        }
                        unitRequestIdx = i + 1;
                    }

                    // Stored so that a later addMessages rebuild, such as after a send, still
                    // shows this message.
                    User.getUserAlliance().getMessages().add(message);
                    Cell<Label> messageCell = messagesContainer.addLabel(message.message, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).width(750).expandX().left();
                    messageCell.getWidget().setAlignment(Align.left);
                    messageCell.getWidget().setWrap(true);
                    messagesContainer.row();
                }
                pendingMessages.clear();
            }
            if (updatedRequests.size() > 0) {
                for (int i = unitRequestIdx; i < updatedRequests.size(); i++) {
                    UnitRequest unitRequest = updatedRequests.get(i);
                    addUnitRequest(unitRequest);
                    User.getUserAlliance().addUnitRequest(unitRequest);
                }
                updatedRequests.clear();
            }
        }
    }

    /**
     * Releases the flag so that a failed poll does not block every later poll.
     */
    @Override
    public void onGameServerRequestFailure() {
        messagesUpdating = false;
    }

    /**
     * One row per troop request, showing the request text with a send-troops button. Each row
     * watches its own expiry and unlinks itself from the wall's list and map.
     */
    public static class ShareUnitContainer extends Container implements IClickListener, GameServerNotifier {

        private UnitRequest unitRequest;
        private Label label;
        private AllianceWall wall;

        public ShareUnitContainer(UnitRequest unitRequest, AllianceWall wall) {
            super(WidgetId.SHARE_TROOPS);
            this.unitRequest = unitRequest;
            this.setListener(this);
            Cell labelCell = this.addLabel(unitRequest.toString(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            this.label = (Label) labelCell.getWidget();

            Cell<CustomDisablingTextButton>  sendTroopsCell = this.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SHARE_TROOPS, UiText.ALLIANCE_SEND_TROOPS.getText(),
                    KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).width(185);
            sendTroopsCell.getWidget().padBottom(4);
            this.wall = wall;
        }
        /**
         * Copies only sharedSupplyCount and createdAt into the row's own request object. It then
         * raises the shared maxRequestUpdatedAt cursor and refreshes the label.
         */
        public void updateRequest(UnitRequest unitRequest) {
            this.unitRequest.sharedSupplyCount = unitRequest.sharedSupplyCount;
            this.unitRequest.createdAt = unitRequest.createdAt;
            if(AllianceWall.maxRequestUpdatedAt < unitRequest.updatedAt)
                AllianceWall.maxRequestUpdatedAt = unitRequest.updatedAt;
            this.label.setText(this.unitRequest.toString());
        }

        /**
         * Removes the row once its request is older than REQUEST_UNITS_TIMEOUT. For example, with
         * createdAt 1000 and a timeout of 300, removal happens when server time passes 1300. The
         * cell is ignored and the container invalidated so that layout closes the gap, and the map
         * entry is dropped so that later updates no longer reach this row.
         */
        @Override
        public void act(float delta) {
            super.act(delta);

            if(this.unitRequest.createdAt + GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue() < Utility.getCurrentEpochTimeOnServer()) {
                Cell cell = wall.getMessagesContainer().getCell(this);
                if(null != cell)
                    cell.ignore();
                wall.getMessagesContainer().invalidate();
                this.remove();
                AllianceWall.addedUnitRequests.remove(unitRequest.id);
            }
        }

        /**
         * Any click on the row opens the send popup for this request and then stashes the wall,
         * which also quits the chat thread.
         */
        @Override
        public void click(WidgetId widgetId) {
            AllianceSendUnitPopup sendUnitPopup = new AllianceSendUnitPopup(getRequest());
            PopupGroup.addPopUp(sendUnitPopup);
            if (wall != null) wall.stash();
        }

        @Override
        public void doubleClick(WidgetId widgetId) {

        }

        @Override
        public void unfocus() {

        }

        @Override
        public void focus() {

        }

        @Override
        public void onGameServerResponse(GameResponse response) {

        }

        @Override
        public void onGameServerRequestFailure() {

        }

        @Override
        public String updateUserAssetIdInUrl(String postUrl) {
            return postUrl;
        }

        public UnitRequest getRequest() {
            return unitRequest;
        }
    }

    /**
     * Ends the chat and clears the reference, so that the next wall's initMessagePoll starts a
     * fresh thread.
     */
    public static void disposeOnFinish() {
        if(null != chatThread) {
               chatThread.exitChat();
               chatThread = null;
        }
    }

    /**
     * Enter or return sends the message as if the send button were clicked, then hides the
     * on-screen keyboard.
     */
    @Override
    public void keyTyped(TextField textField, char key) {
        if (key == '\n' || key == '\r'){
            click(WidgetId.SEND_MESSAGE_BUTTON);
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }
}
