/*
 * Shows a single chat pop-up with a global tab and an alliance tab, built from two message
 * sources: a publish/subscribe chat thread for live and past chat lines, and periodic ServerApi
 * polls that return alliance messages and troop (unit) requests. Incoming data from callbacks is
 * parked in locked queues, lists and flags, and each act() frame drains them into the shared
 * per-channel MessageQueue map and then into the on-screen messages container. Visible rows are
 * rebuilt from the map whenever isRefillRequired is set, interleaving unit request rows with
 * messages by time. Each newly added row is moved to the top, so the newest entry is shown first.
 */
package com.draviria.animaltown.ui;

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
import com.draviria.animaltown.chat.Chat;
import com.draviria.animaltown.chat.IChatListener;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestUnitPopup;
import com.draviria.animaltown.ui.popups.AllianceSelectInsigniaPopUp;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.LeaderboardPopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ChatBox extends PopUp implements IClickListener, GameServerNotifier, GameAsyncTaskNotifier, TextField.TextFieldListener, IChatListener{
    /**
     * Lazily created by getChatBoxInstance and cleared by disposeOnFinish; the other statics below
     * are not reset there and carry over to the next instance.
     */
    private static ChatBox instance;
    /**
     * Highest updatedAt of any unit request seen so far; sent with each poll so the server only
     * returns requests changed since then.
     */
    private static Long maxRequestUpdatedAt = 0l;
    /**
     * Maps a unit request id to its on-screen row, so a refreshed request replaces its old row
     * instead of adding a second one.
     */
    private static HashMap<Long, ShareUnitContainer> addedUnitRequests = new HashMap<Long, ShareUnitContainer>();
    /**
     * Highest message id received from polls; passed to the next poll so only newer messages come
     * back.
     */
    public static Long lastMessageId = 0l;
    /**
     * Cell holding the alliance insignia drawn behind the alliance messages; its widget is swapped
     * in activate() when the alliance flag is known.
     */
    Cell<TextureAssetImage> allianceInsigniaImage;

    /**
     * Created on the first act() frame by initMessagePoll; until then nothing is subscribed.
     */
    private Chat chatThread;
    TextField messageField;
    ScrollPane pane;
    private AllianceRequestUnitPopup requestPopup;
    /**
     * Unit requests returned by a poll, waiting for act() to merge them into the user's alliance.
     */
    private List<UnitRequest> updatedRequests = new ArrayList<UnitRequest>();
    /**
     * Start time in milliseconds of the last poll; 0 means the first act() polls at once.
     */
    private long asyncTaskStartTime = 0;
    /**
     * True while a poll is in flight, so at most one poll runs at a time; cleared on response or
     * failure.
     */
    private boolean messagesUpdating = false;
    Container messagesContainer = null;
    Container paneContainer = null;
    /**
     * Poll results waiting for the next frame; every access is synchronized on this list.
     */
    private List<UserMessage> pendingMessages = new ArrayList<UserMessage>();
    public enum ChatWindow{GLOBAL, ALLIANCE}
    private ChatWindow currentWindow = ChatWindow.GLOBAL;
    /**
     * When set, the next act() clears and rebuilds the messages container from the current
     * window's queue.
     */
    private boolean isRefillRequired = false;
    /**
     * Chat lines per channel name, e.g. the global channel and ALLIANCE_<id>; each queue is used
     * as its own lock while read or changed.
     */
    private ConcurrentMap<String, MessageQueue<UserMessage>> chatMessagesMap = new ConcurrentHashMap<String, MessageQueue<UserMessage>>();
    /**
     * Set by onMessage when a live line arrives for the open window, so act() appends it on the
     * render frame.
     */
    private boolean receivedNewMessage = false;
    /**
     * Set together with updatedRequests by a poll response; consumed by addNewUnitRequests.
     */
    private boolean receivedUnitRequests = false;

    /**
     * Private so that the only way in is getChatBoxInstance; registers itself as click listener,
     * then builds title, tab buttons and the message area, in that order.
     */
    private ChatBox(WidgetId widgetId) {
        super(getBgAsset(), widgetId);
        setListener(this);
        initTitleAndCloseButton(UiText.GLOBAL_CHAT.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        initilizeButtons();
        initializeLayout();
    }

    private static UiAsset getBgAsset(){
        return UiAsset.get( "ui/alliancechat/bgalliancechat.png", 0, 0, 800, 480, false );
    }

    private static UiAsset getBgTextBox(){
        return UiAsset.get("ui/alliancechat/txtboxchat.png", 0, 0, 438, 47, false);
    }

    /**
     * Creates the pop-up on first call and returns the same instance afterwards, until
     * disposeOnFinish clears it.
     */
    public static ChatBox getChatBoxInstance(){
        if(instance == null){
            instance = new ChatBox(WidgetId.CHAT_POP_UP);
        }
        return instance;
    }

    /**
     * Builds the two tab buttons: the global tab starts enabled and the alliance tab disabled, and
     * the alliance tab is also hidden and untouchable when the user has no alliance.
     */
    private void initilizeButtons() {
        Container buttonContainer = new Container();
        buttonContainer.setListener(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H,
                WidgetId.GLOBAL_VIEW_MESSAGE,
                UiText.GLOBAL_CHAT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padLeft(UIProperties.FOURTEEN.getValue());
        ((CustomDisablingTextButton)WidgetId.GLOBAL_VIEW_MESSAGE.getActor()).setDisabled(false);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.ALLIANCE_VIEW_MESSAGE,
                UiText.ALLIANCE_CHAT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padRight(UIProperties.EIGHTEEN.getValue());
        add(buttonContainer).top().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.SIX.getValue());
        ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setDisabled(true);
        if(User.getUserAlliance() == null){
            ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setVisible(false);
            ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setTouchable(Touchable.disabled);
        }
    }

    /**
     * Switches to the tab of the given widget: any widget other than GLOBAL_VIEW_MESSAGE selects
     * the alliance window. The selected tab's button is set enabled and the other disabled, the
     * request-troops button and insignia only show for the alliance window, and the rows are
     * rebuilt on the next act() via isRefillRequired.
     */
    public void flipChat(WidgetId widget){
        if(widget.equals(WidgetId.GLOBAL_VIEW_MESSAGE)){
            currentWindow = ChatWindow.GLOBAL;
            messagesContainer.clear();
            titleLabel.setText(UiText.GLOBAL_CHAT.getText());
            if(WidgetId.ALLIANCE_VIEW_MESSAGE.getActor() != null)
                ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setDisabled(true);
            if(widget.getActor() != null)
                ((CustomDisablingTextButton)widget.getActor()).setDisabled(false);
            if(WidgetId.REQUEST_UNITS_BUTTON.getActor() != null)
                WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(false);
            if(allianceInsigniaImage != null)
                allianceInsigniaImage.getWidget().setVisible(false);
        }
        else{
            messagesContainer.clear();
            currentWindow = ChatWindow.ALLIANCE;
            titleLabel.setText(UiText.ALLIANCE_CHAT.getText());
            if(WidgetId.GLOBAL_VIEW_MESSAGE.getActor() != null)
                ((CustomDisablingTextButton)WidgetId.GLOBAL_VIEW_MESSAGE.getActor()).setDisabled(true);
            if(widget.getActor() != null)
                ((CustomDisablingTextButton)widget.getActor()).setDisabled(false);
            if(WidgetId.REQUEST_UNITS_BUTTON.getActor() != null)
                WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(true);
            if(allianceInsigniaImage != null)
                allianceInsigniaImage.getWidget().setVisible(true);
        }
        isRefillRequired = true;
    }

    /**
     * Lays out the input row (text field, send and request-troops buttons) above a vertically
     * scrolling message pane; the insignia image sits behind the pane as a freely positioned actor
     * rather than a table cell.
     */
    private void initializeLayout() {
        VerticalContainer container = new VerticalContainer(this);
        Container chatButtonContainer = new Container(this);
        chatButtonContainer.setRequiredAsset(UiAsset.SETTINGS_BUTTON_MIDDLE.getAsset(), UiAsset.PROGRESSBAR_HUD_VALUE_CURVED_RIGHT.getAsset());
        TextField.TextFieldStyle textFieldStyle = KiwiGame.getSkin().get(Config.SETTINGS_TEXTFIELD, TextField.TextFieldStyle.class);
        Container chatTextFieldContainer = new Container(getBgTextBox());
        Cell<CustomTextField> messageFieldCell = chatTextFieldContainer.addTextField("", UiText.TYPE_HERE.getText(), textFieldStyle, widgetId, CustomTextField.FieldType.GENERAL, 200).width(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).padBottom(UIProperties.THREE.getValue());
        messageField = messageFieldCell.getWidget();
        messageField.setTextFieldListener(this);
        chatButtonContainer.add(chatTextFieldContainer);
        Cell<CustomDisablingTextButton> sendButtonCell = chatButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.SEND_MESSAGE_BUTTON,
                UiText.SEND.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FOUR.getValue());
        sendButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
        Cell<CustomDisablingTextButton> requestButtonCell = chatButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.REQUEST_UNITS_BUTTON,
                UiText.REQUEST_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_EIGHTY_FIVE.getValue()).padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.FOUR.getValue());
        requestButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
        requestButtonCell.getWidget().setDisabledImageScale(0.9f, 1.0f);
        container.add(chatButtonContainer).top().left().padLeft(UIProperties.TWENTY.getValue()).padTop(UIProperties.THREE.getValue());
        if(WidgetId.REQUEST_UNITS_BUTTON.getActor() != null)
            WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(false);
        messagesContainer = new Container();
        paneContainer = new Container();
        Container imageContainer = new Container();
        imageContainer.setX(UIProperties.FOUR_HUNDRED.getValue());
        imageContainer.setY(UIProperties.ONE_HUNDRED_AND_FIFTY_THREE.getValue());

        // Default insignia when the user has no alliance; the flag must be a numeric string since
        // it is parsed as an int.
        String flag = "1";
        if(User.getUserAlliance()!= null) flag = User.getUserAlliance().getFlag();
        allianceInsigniaImage = imageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(flag))).size(UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue(), UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue()).expand();
        allianceInsigniaImage.getWidget().setVisible(false);
        // Half transparent so the messages drawn over it stay readable.
        allianceInsigniaImage.getWidget().getColor().a = 0.5f;
        allianceInsigniaImage.padTop(UIProperties.TWENTY.getValue());
        paneContainer.add(messagesContainer).expand().fill().top().left();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
        pane = new ScrollPane(paneContainer, scrollStyle);
        pane.setFadeScrollBars(false);
        // Disables horizontal scrolling only; the pane scrolls vertically.
        pane.setScrollingDisabled(true, false);
        container.addActor(imageContainer);
        container.add(pane).left().padLeft(UIProperties.TWENTY_FIVE.getValue()).padTop(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.TWENTY.getValue()).expand().top();
        add(container).expand().fill().top().padTop(UIProperties.THREE.getValue()).padLeft(UIProperties.SIX.getValue());
    }

    /**
     * Starts a server poll only when none is in flight and more than MESSAGE_POLL_TIMEOUT
     * milliseconds have passed since the last one started; results arrive in
     * onGameAsyncServerResponse.
     */
    private void initMessagePoll() {
        if(!messagesUpdating && System.currentTimeMillis() - asyncTaskStartTime > Config.MESSAGE_POLL_TIMEOUT){
            messagesUpdating = true;
            asyncTaskStartTime = System.currentTimeMillis();
            ServerApi.getLatestMessages(lastMessageId, maxRequestUpdatedAt, this);
        }
        // The chat thread listens on the global channel first; the alliance channel is added from
        // onSubscribe once the global subscription is confirmed.
        if(chatThread == null){
            chatThread = new Chat();
            chatThread.addListener(Config.Channels.GLOBAL.toString(), this);
            chatThread.start();
        }
    }

    /**
     * Clears the rows when the pop-up is put away and marks them for rebuilding, so reopening
     * shows the queues' current content.
     */
    @Override
    public void stash(){
        super.stash();
        messagesContainer.clear();
        isRefillRequired = true;
    }

    public Container getMessagesContainer() {
        return messagesContainer;
    }

    /**
     * Joins the ids of unlocked units with ", " behind two leading spaces and cuts off the last
     * two characters. For ids 3 and 7: "  3, 7, " becomes "  3, 7"; with no units, "  " becomes
     * "", which the caller checks after trim().
     */
    private String getValidUnits() {
        String validUnits = "  ";
        for(Asset asset : User.getUnLockedUnits()){
            validUnits += asset.id + ", ";
        }
        return validUnits.substring(0, validUnits.length() -2);
    }

    /**
     * Dispatches clicks from the tab buttons, send button, request-troops button and the confirm
     * button of the request popup.
     */
    @Override
    public void click(WidgetId widgetId){
        switch (widgetId) {
            case CLOSE_BUTTON:
                // Hides the soft keyboard before stashing so it doesn't stay open over the game.
                Gdx.input.setOnscreenKeyboardVisible(false);
                stash();
                break;
            case GLOBAL_VIEW_MESSAGE:
                if(currentWindow != ChatWindow.GLOBAL )
                    flipChat(widgetId);
                break;
            case ALLIANCE_VIEW_MESSAGE:
                if(!isAllianceChatOpen())
                    flipChat(widgetId);
                break;
            case SEND_MESSAGE_BUTTON:
                // Blank or profane text is ignored and stays in the field.
                if(!messageField.getText().trim().equals("") && !User.isProfane(messageField.getText().trim())){

                    // The sender's base name is prepended as "Name: text"; addMessageInContainer
                    // relies on the first colon to find and refresh that name.
                    UserMessage message = new UserMessage(User.getUserId(), User.getBaseName() + ": "+ messageField.getText());
                    messageField.setText("");
                    switch (currentWindow){
                        case GLOBAL:
                            chatThread.publish(message.message, Config.Channels.GLOBAL.toString(), true);
                            break;
                        case ALLIANCE:
                            if(User.getUserAlliance() != null) chatThread.publish(message.message, Config.Channels.ALLIANCE.toString() + "_" + User.getUserAlliance().getAllianceId(), true);
                            break;
                    }
                    // Shown locally right away, because onMessage drops lines whose user id is the
                    // current user's.
                    addMessageInCurrentWindow(message);
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
                break;
            case REQUEST_UNITS_BUTTON:
                // A new request popup each time; it is kept so the confirm branch below can stash
                // it.
                requestPopup = new AllianceRequestUnitPopup(this);
                PopupGroup.addPopUp(requestPopup);
                break;
            case ALLIANCE_UNIT_RECEIVED_BUTTON:
                // Confirm path from the request popup: close it, then check that the user has an
                // alliance HQ and at least one unlocked unit before sending.
                if(requestPopup != null) requestPopup.stash();
                AllianceHQ hq = User.allianceHQ;
                if(hq == null){
                    GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup("No AllianceHQ", " Please purchase alliance hq first", WidgetId.ALLIANCE_NO_HQ_BUTTON);
                    PopupGroup.addPopUp(genPopup);
                }
                else if(User.getUserAlliance() != null){
                    if(getValidUnits().trim().equals("")){
                        GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup("No units unlocked", "Please unlock units before requesting units", WidgetId.ALLIANCE_UNLOCK_UNITS_TO_REQUEST_BUTTON);
                        PopupGroup.addPopUp(genPopup);
                    }else{
                        // Local record with createdAt set to now, so act() keeps the
                        // request-troops button disabled until REQUEST_UNITS_TIMEOUT has passed.
                        UnitRequest ureq = new UnitRequest();
                        ureq.requestedSupplyCount = hq.getCapacity();
                        ureq.createdAt = Utility.getCurrentEpochTimeOnServer();
                        User.getUnitRequests().add(ureq);
                        // Asks for as many units as the HQ can hold, limited to the unlocked unit
                        // ids; the clicked button is then disabled and made untouchable.
                        ServerApi.requestUnits(hq.getCapacity(), getValidUnits(), this);
                        ((TextButton)widgetId.getActor()).setDisabled(true);
                        ((TextButton)widgetId.getActor()).setTouchable(Touchable.disabled);
                    }
                }
                break;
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
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    /**
     * Poll response handler: queues messages and unit requests under the pendingMessages lock
     * (also taken by addPendingMessages) and raises lastMessageId to the largest id seen, e.g. ids
     * 12 and 15 after 10 leave it at 15.
     */
    @Override
    public void onGameAsyncServerResponse(Object obj) {
        UserAllianceWrapper wrapper = (UserAllianceWrapper)obj;
        synchronized (pendingMessages){
            if(wrapper.userMessages != null){
                for(UserMessage message : wrapper.userMessages){
                    pendingMessages.add(message);
                    if(lastMessageId < message.messageId)
                        lastMessageId = message.messageId;
                }
            }
            if(wrapper.unitRequests != null){
                for(UnitRequest req : wrapper.unitRequests){
                    updatedRequests.add(req);
                }
                receivedUnitRequests = true;
            }
        }
        // Lets initMessagePoll start the next poll once the throttle interval has passed.
        messagesUpdating = false;
    }

    @Override
    public void act(float deltaTime){
        super.act(deltaTime);
        addPendingMessages();
        refillMessageContainer();
        addNewMessage();
        addNewUnitRequests();
        initMessagePoll();
        if(WidgetId.REQUEST_UNITS_BUTTON.getActor() != null){
            // The button is enabled when there is no request, or when the latest one is older than
            // the timeout. With a timeout of 3600, createdAt 1000 and server time 4700, 3700 >
            // 3600, so it is enabled; at 4000 it stays disabled.
            if(User.getUnitRequests().isEmpty()){
                ((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(false);
            }
            else{
                UnitRequest request = User.getUnitRequests().get(User.getUnitRequests().size() -1);
                if(Utility.getCurrentEpochTimeOnServer() - request.createdAt > GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue()){
                    ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(false);
                    ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.enabled);
                }else{
                    ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(true);
                    ((TextButton) WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.disabled);
                }
            }
        }
    }

    /**
     * Polled messages go into the ALLIANCE_<id> queue; when the user has no alliance they are
     * cleared without being stored.
     */
    private void addPendingMessages() {
        synchronized (pendingMessages){
            if(!pendingMessages.isEmpty() && User.getUserAlliance() != null){
                String channel = Config.Channels.ALLIANCE.toString() + "_" + User.getUserAlliance().getAllianceId();
                // putIfAbsent then get, so a queue created at the same moment by a chat callback
                // is reused rather than replaced.
                chatMessagesMap.putIfAbsent(channel, new MessageQueue<UserMessage>());
                MessageQueue<UserMessage> messages = chatMessagesMap.get(channel);
                synchronized (messages){
                    for(UserMessage message : pendingMessages){
                        messages.add(message);
                    }
                }
                // Rebuilds only when the alliance window is showing; the global rows don't depend
                // on polled messages.
                if(isAllianceChatOpen()) isRefillRequired = true;
            }
            pendingMessages.clear();
        }
    }

    private void addNewUnitRequests() {
        if(receivedUnitRequests){
            addUnitsRequests();
            receivedUnitRequests = false;
        }
    }

    /**
     * Each updated request replaces any existing copy in the alliance's list, and
     * maxRequestUpdatedAt advances to the newest updatedAt. The rows are rebuilt immediately
     * instead of waiting for the next frame.
     */
    private void addUnitsRequests(){
        if(updatedRequests.size() > 0 && User.getUserAlliance() != null) {
            for(int i = 0; i < updatedRequests.size(); i++) {
                UnitRequest request = updatedRequests.get(i);
                User.getUserAlliance().removeExistingUnitRequest(request);
                User.getUserAlliance().addUnitRequest(request);
                if(request.updatedAt > maxRequestUpdatedAt)
                    maxRequestUpdatedAt = request.updatedAt;
            }
            updatedRequests.clear();
            isRefillRequired = true;
            refillMessageContainer();
        }
    }

    /**
     * Appends only the last entry of the open window's queue, under that queue's lock, then clears
     * the flag.
     */
    private void addNewMessage() {
        if(receivedNewMessage) {
            MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow();
            if (messages != null) {
                synchronized (messages){
                    UserMessage message = messages.getLast();
                    addMessageInContainer(message);
                }
            }
            receivedNewMessage = false;
        }
    }

    /**
     * Shows a request row only in the alliance window, only while the request has not expired and
     * only while it still needs units. With createdAt 1000, timeout 3600, server time 4000, shared
     * 2 and requested 5, 4600 >= 4000 and 2 < 5, so the row is shown.
     */
    private void addUnitRequestinContainer(UnitRequest request){
        if(request.updatedAt > maxRequestUpdatedAt)
            maxRequestUpdatedAt = request.updatedAt;
        if(isAllianceChatOpen()
                && request.createdAt + GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue() >= Utility.getCurrentEpochTimeOnServer()
                && request.sharedSupplyCount < request.requestedSupplyCount) {
            // Removes a row already shown for the same request id, so each id has at most one row.
            removeUnitRequestsIfExists(request);
            ShareUnitContainer container = new ShareUnitContainer(request, this);
            messagesContainer.add(container).expand().left();
            messagesContainer.row();
            reOrderMessages();
            addedUnitRequests.put(request.id, container);
        }
    }

    private void addMessageInContainer(UserMessage message) {
        try {
            // Own messages are shown with the current base name
            if (message.userId != null && message.userId.equals(User.getUserId())) {
                // Text up to the first colon is treated as the sender name; with no colon indexOf
                // gives -1, substring throws, and the catch below lets the label be added
                // unchanged.
                String basename = message.message.substring(0, message.message.indexOf(":"));
                if (!basename.equals(User.getBaseName())) {
                    basename = User.getBaseName();
                    message.message = basename + message.message.substring(message.message.indexOf(":"));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Fixed 750 pixel width with wrapping, so long lines break inside the pane; the current
        // user's lines get a light blue color.
        Cell<Label> labelCell = messagesContainer.addLabel(message.message, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).width(750f).expandX().left();
        labelCell.getWidget().setAlignment(Align.left);
        labelCell.getWidget().setWrap(true);
        if (message.userId != null && message.userId.equals(User.getUserId())) {
            labelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        }
        messagesContainer.row();
        // Moves the new label to the first row, keeping the newest entry on top.
        reOrderMessages();
    }

    /**
     * Rebuilds all rows from the open window's queue. Because each added row is moved to the top,
     * adding oldest-first leaves the newest at the top.
     */
    private void refillMessageContainer() {
        if(isRefillRequired){
            messagesContainer.clear();
            MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow();
            int requestIndex = 0;
            List<UnitRequest> unitRequests = new ArrayList<UnitRequest>();
            if(User.getUserAlliance() != null) unitRequests = User.getUserAlliance().getUnitRequests();
            if(messages == null){
                if(unitRequests != null && unitRequests.size() > 0 && isAllianceChatOpen()){
                    // With no message queue, request rows are only added when the alliance window
                    // is open; addUnitRequestinContainer would skip them otherwise anyway.
                    for(int i = requestIndex; i < unitRequests.size(); i++){
                        addUnitRequestinContainer(unitRequests.get(i));
                    }
                }
            }
            else{
                synchronized (messages){
                    // Sorted with UserMessage's natural ordering before the time-based
                    // interleaving below.
                    Collections.sort(messages);
                    if(messages.size() > 0) {
                        // Interleave unit requests with messages by time
                        for (int i = 0; i < messages.size(); i++) {
                            UserMessage message = messages.get(i);
                            // Requests updated before the message's time are added ahead of it.
                            // With requests at 5 and 15 and messages at 10 and 20: request 5,
                            // message 10, request 15, message 20, and requestIndex ends at 2.
                            for (int j = requestIndex; j < unitRequests.size(); j++) {
                                UnitRequest request = unitRequests.get(j);
                                if (request.updatedAt >= message.time) {
                                    requestIndex = j;
                                    break;
                                } else{
                                    addUnitRequestinContainer(request);
                                    requestIndex = j+1;
                                }
                            }
                            addMessageInContainer(messages.get(i));
                        }
                    }

                    // Requests newer than every message are added after the last message.
                    for (int i = requestIndex; i < unitRequests.size(); i++) {
                        addUnitRequestinContainer(unitRequests.get(i));
                    }

                }
            }
            isRefillRequired = false;
        }
    }

    private void removeUpdatedUnitRequests() {
        List<UnitRequest> overridenRequests = new ArrayList<UnitRequest>();
        for(int i = 0; i < updatedRequests.size(); i++ ){
            UnitRequest request = updatedRequests.get(i);
            ShareUnitContainer container = addedUnitRequests.get(request.id);
            if(container != null){
                container.removeFromMessageContainer();
            }
        }
    }

    /**
     * Detaches and forgets the row shown for this request id, if there is one.
     */
    private boolean removeUnitRequestsIfExists(UnitRequest request) {
        boolean requestExists = false;
        ShareUnitContainer container = addedUnitRequests.get(request.id);
        if(container != null){
            container.removeFromMessageContainer();
            addedUnitRequests.remove(request.id);
        }
        return requestExists;
    }

    @Override
    public void onGameServerRequestFailure() {
        // A failed poll frees the in-flight flag so polling can resume after the throttle
        // interval.
        messagesUpdating = false;
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * Pattern-unsubscribes from the alliance channels and drops every queue whose name contains
     * the alliance channel name. Keys are collected first, and each removal waits for that queue's
     * lock so an add in progress finishes first.
     */
    public void onLeaveAlliance(){
        if(chatThread != null){
            chatThread.punsubscribe(Config.Channels.ALLIANCE.toString());
            List<String> channelsToBeRemoved = new ArrayList<String>();
            Iterator<String> channelKeys = chatMessagesMap.keySet().iterator();
            while(channelKeys.hasNext()){
                String channels = channelKeys.next();
                if(channels.contains(Config.Channels.ALLIANCE.toString())) {
                    channelsToBeRemoved.add(channels);
                }
            }
            channelKeys = channelsToBeRemoved.iterator();
            while(channelKeys.hasNext()){
                String channels = channelKeys.next();
                MessageQueue<UserMessage> allianceChatMessages = chatMessagesMap.get(channels);
                synchronized(allianceChatMessages){
                    chatMessagesMap.remove(channels);
                }
            }
        }
    }

    /**
     * Registers the listener before subscribing so lines for ALLIANCE_<allianceId> have a receiver
     * from the start; does nothing before the chat thread exists.
     */
    public void onJoinAlliance(int allianceId){
        if(chatThread != null){
            chatThread.addListener(Config.Channels.ALLIANCE.toString() + "_" + allianceId, this);
            chatThread.subscribe(Config.Channels.ALLIANCE.toString() + "_" + allianceId);
        }
    }

    /**
     * Stops the chat thread and drops the instance, so the next getChatBoxInstance builds a fresh
     * pop-up.
     */
    public static void disposeOnFinish(){
        if(instance != null && instance.chatThread != null) instance.chatThread.exitChat();
        instance = null;
    }
    @Override
    public void keyTyped(TextField textField, char key) {
        // Enter or carriage return sends like the send button and hides the soft keyboard.
        if (key == '\n' || key == '\r') {
            click(WidgetId.SEND_MESSAGE_BUTTON);
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    @Override
    public void onMessage(String channel, String chat) {
        // Keeps only lines with a positive time and another sender; the user's own lines were
        // already added locally when sent.
        UserMessage userMessage = parseChat(chat);
        if(userMessage.time > 0 && (userMessage.userId == null || !userMessage.userId.equals(User.getUserId()))){
            for (Config.Channels chnl : Config.Channels.values()) {
                String channelName = chnl.toString();
                Object lock = channelName;
                // The line goes into the queue keyed by the full channel name for each known
                // channel name that the channel contains.
                if (channel.contains(channelName)) {
                    if(!chatMessagesMap.containsKey(channel)){
                        chatMessagesMap.putIfAbsent(channel, new MessageQueue<UserMessage>());
                    }
                    lock = chatMessagesMap.get(channel);
                    synchronized (lock){
                        chatMessagesMap.get(channel).add(userMessage);
                        // Only a line for the open window raises the flag; others wait in their
                        // queue until the next rebuild.
                        if(channel.contains(currentWindow.toString())) receivedNewMessage = true;
                    }
                }
            }
        }
    }

    /**
     * Maps the open window to its channel queue, creating an empty queue if needed; the alliance
     * case reads the user's alliance id, so the user must have an alliance while that window is
     * open.
     */
    private MessageQueue<UserMessage> getMessageQueueOfCurrentWindow(){
        String channel = Config.Channels.GLOBAL.toString();
        switch(currentWindow){
            case ALLIANCE:
                channel = Config.Channels.ALLIANCE.toString() + "_" + User.getUserAlliance().getAllianceId();
                break;
            case GLOBAL:
                channel = Config.Channels.GLOBAL.toString();
                break;
        }
        MessageQueue<UserMessage> messages = chatMessagesMap.get(channel);
        if(messages == null){
            chatMessagesMap.putIfAbsent(channel, new MessageQueue<UserMessage>());
            messages = chatMessagesMap.get(channel);
        }
        return messages;
    }

    // Chat entries have the form "time:userId:message"
    private UserMessage parseChat(String chat){
        // Splits on at most two colons, so the message part may itself contain colons:
        // "1700:42:Ann: hi" gives time 1700, user id "42" and message "Ann: hi". A null chat,
        // fewer than three parts or a non-numeric time returns the message with no time set, and
        // callers keep only times above 0.
        UserMessage userMessage = new UserMessage();
        if(chat == null)
            return userMessage;
        String[] payload = chat.split(":", 3);
        if(payload.length == 3){
            long time;
            try {
                time = Long.parseLong(payload[0].trim());
            } catch (NumberFormatException e) {
                return userMessage;
            }
            userMessage.time = time;
            userMessage.userId = payload[1];
            userMessage.message = payload[2];
        }
        return userMessage;
    }

    @Override
    public void onPMessage(String pattern, String channel, String message) {

    }

    @Override
    public void onPSubscribe(String pattern, int subscribedChannels) {

    }

    @Override
    public void onPUnsubscribe(String pattern, int subscribedChannels) {

    }

    /**
     * Once the global channel is confirmed and the user is in an alliance, the alliance channel is
     * subscribed too; past chats are then requested for every channel that gets confirmed.
     */
    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        if(channel.equals(Config.Channels.GLOBAL.toString()) && User.getUserAlliance() != null){
            String allianceChannel = Config.Channels.ALLIANCE.toString() + "_" + User.getUserAlliance().getAllianceId();
            chatThread.addListener(allianceChannel, this);
            chatThread.subscribe(allianceChannel);
        }
        chatThread.getPastChats(channel, this);
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {

    }

    @Override
    public void onReceivingPastChats(String channel, List<String> chats) {
        // Past chats are parsed, unparseable entries are skipped and the queue is sorted, all
        // under the queue's lock.
        if(!chatMessagesMap.containsKey(channel))
            chatMessagesMap.putIfAbsent(channel, new MessageQueue<UserMessage>());
        MessageQueue<UserMessage> messages = chatMessagesMap.get(channel);
        synchronized (messages){
            for(String chat : chats){
                UserMessage message = parseChat(chat);
                if(message.time > 0)
                    messages.add(message);
            }
            Collections.sort(messages);
        }
        // A rebuild is scheduled only if the history belongs to the open window.
        if(chats.size() > 0 && channel.contains(currentWindow.toString()))
            isRefillRequired = true;
    }

    // Moves the most recently added widget to the top, shifting the others down
    public void reOrderMessages(){
        // Shifts each widget one cell down and puts the last one in the first cell. For cells A,
        // B, C: C is lifted out, then the cells become C, A, B. With one cell or none nothing
        // changes.
        List<Cell> cells = messagesContainer.getCells();
        if(cells.size() > 1){
            Object newWidget = cells.get(cells.size() - 1).getWidget();
            cells.get(cells.size() - 1).setWidget(null);
            for(int i = 0; i < cells.size(); i++){
                Object currentWidget = cells.get(i).getWidget();
                cells.get(i).setWidget(newWidget);
                newWidget = currentWidget;
            }
        }
    }

    @Override
    public boolean activate(){
        boolean activate = super.activate();
        if(activate){
            if(WidgetId.ALLIANCE_VIEW_MESSAGE.getActor() != null){
                if(User.getUserAlliance() != null){
                    ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setVisible(true);
                    ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setTouchable(Touchable.enabled);
                }else{
                    ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setVisible(false);
                    ((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setTouchable(Touchable.disabled);
                    flipChat(WidgetId.GLOBAL_VIEW_MESSAGE);
                }
            }
            else {
                flipChat(WidgetId.GLOBAL_VIEW_MESSAGE);
            }
            if(User.getUserAlliance() != null){
                String flag = User.getUserAlliance().getFlag();
                // Replaces the insignia widget so a changed alliance flag shows; the flag must
                // parse as an int.
                TextureAssetImage insigniaImage = new TextureAssetImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(flag)));
                allianceInsigniaImage.setWidget(insigniaImage);
            }
            // flipChat only changes visibility when it runs, so the insignia is hidden here
            // whenever the global window is open.
            if(!isAllianceChatOpen()){
                allianceInsigniaImage.getWidget().setVisible(false);
            }
        }
        return activate;
    }

    private boolean isAllianceChatOpen() {
        return currentWindow == ChatWindow.ALLIANCE;
    }

    /**
     * Stores the sent line in the open window's queue and shows it at once, both under the queue's
     * lock.
     */
    private void addMessageInCurrentWindow(UserMessage message){
        MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow();
        if(messages != null){
            synchronized (messages){
                messages.add(message);
                addMessageInContainer(message);
            }
        }
    }

    // Keeps at most GameParameter.chatWindowSize entries, dropping the oldest
    public static class MessageQueue<UserMessage> extends LinkedList< UserMessage > {

        /**
         * After each add the oldest entries are removed from the head until the size is within
         * GameParameter.chatWindowSize; with a limit of 50, the 51st add drops the first entry.
         * Always returns true.
         */
        @Override
        public boolean add(UserMessage o) {
            super.add(o);
            while(size() > GameParameter.chatWindowSize){
                super.remove();
            }
            return true;
        }
    }

    /**
     * A request row: the request's text plus a send-troops button, which opens the send popup for
     * that request.
     */
    public static class ShareUnitContainer extends Container implements IClickListener, GameServerNotifier{
        private UnitRequest unitRequest;
        private Label label;
        private ChatBox wall;

        /**
         * Keeps the ChatBox so the row can remove itself from its messages container and stash the
         * chat on click.
         */
        public ShareUnitContainer(UnitRequest request, ChatBox wall){
            super(WidgetId.SHARE_TROOPS);
            this.unitRequest = request;
            setListener(this);
            Cell<Label> labelCell = addLabel(request.toString(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            this.label = labelCell.getWidget();
            addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SHARE_TROOPS, UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padLeft(UIProperties.TWENTY.getValue()).expand().left();
            this.wall = wall;
        }

        /**
         * Copies the shared count and creation time from a newer copy of the request, advances the
         * static maxRequestUpdatedAt and refreshes the label text.
         */
        public void updateRequest(UnitRequest request){
            this.unitRequest.sharedSupplyCount = request.sharedSupplyCount;
            this.unitRequest.createdAt = request.createdAt;
            if (maxRequestUpdatedAt < request.updatedAt)
                maxRequestUpdatedAt = request.updatedAt;
            label.setText(unitRequest.toString());
        }

        @Override
        public void act(float deltaTime){
            super.act(deltaTime);
            // Removes its own row once expired. With createdAt 1000 and a timeout of 3600, the row
            // goes away once server time passes 4600.
            if(unitRequest.createdAt + GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue() < Utility.getCurrentEpochTimeOnServer()){
                removeFromMessageContainer();
            }
        }

        public void removeFromMessageContainer(){
            // Ignoring the cell makes the table skip it in layout; invalidate then forces a new
            // layout, and the id is dropped from addedUnitRequests so a later refresh can add a
            // row again.
            Cell cell = wall.getMessagesContainer().getCell(this);
            if(cell != null) cell.ignore();
            wall.getMessagesContainer().invalidate();
            this.remove();
            addedUnitRequests.remove(unitRequest.id);
        }
        @Override
        public void click(WidgetId widgetId) {
            // Opens the send popup for this request and puts the chat box away so the popup is in
            // front.
            AllianceSendUnitPopup popup = new AllianceSendUnitPopup(this.getRequest());
            PopupGroup.addPopUp(popup);
            if(wall != null){
                wall.stash();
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
        public void onGameServerRequestFailure() {

        }

        @Override
        public String updateUserAssetIdInUrl(String url) {
            return url;
        }

        public UnitRequest getRequest() {
            return unitRequest;
        }
    }
}
