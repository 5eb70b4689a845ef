/*
 * Builds a modal popup that shows a title, a wrapped message and a button beside a character
 * picture. All constructors lead into one of two full constructors. These pick the title, message
 * and character either from the caller or from Genericpopup data keyed by the button's widget id.
 * They then build the title bar, call initializeLayout and place the character image by hand. The
 * popup listens to itself, so button presses reach click, which stashes the popup and may open a
 * rating or store page. After construction, updatePopupDetails rewrites the texts and
 * enableCancelButton reveals a second button.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class GenericCharacterMessagePopup extends PopUp {
    private Label messageTextLabel;
    /**
     * Receives clicks from the title close button and from the message and button containers; it
     * is this popup when the caller passes null.
     */
    private IClickListener listner;
    private String titleString;
    private String messageString;
    /**
     * Id of the main button; it names the button for click dispatch, keys the Genericpopup lookup,
     * and is how getTextButton finds the button actor.
     */
    private WidgetId widgetId;
    private String buttonText;
    private Container genericMessageAndCharacterContainer;
    private String DEFAULT_CHARACTER_NAME = "averyneutral";
    private String characterName;
    /**
     * True when no close button is shown; onBackPressed then does nothing, so the popup can only
     * be left through its buttons.
     */
    private boolean isForced = false;
    /**
     * Cell of the second button, created hidden and ignored by the layout until enableCancelButton
     * shows it.
     */
    Cell<CustomDisablingTextButton> cancelButtonCell;
    
 	/**
 	 * Uses the caller's title and message as given and always shows the default character; no
 	 * Genericpopup lookup is made.
 	 */
 	public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget, final String buttonText, IClickListener listner, WidgetId popupWidgetId,  boolean isCloseButtonNeeded) {
        super(getBgAsset(), popupWidgetId);
        // A null listener or button id falls back to this popup and OK_BUTTON, so clicks always
        // have a handler and the button always has an id.
        this.listner = (listner == null ) ? this : listner;
        this.widgetId = ( widget == null )? WidgetId.OK_BUTTON : widget;
        this.buttonText = ( buttonText == null )? UiText.OK_TEXT.getText() : buttonText;
        this.characterName = DEFAULT_CHARACTER_NAME;
        this.titleString = defaultTitle;
        this.messageString = defaultMessage;
        this.isForced = !isCloseButtonNeeded;
        this.genericMessageAndCharacterContainer = new Container();
        // Copies the skin's HYBREA_32 style through the LabelStyle copy constructor, so the title
        // style is a separate object from the skin entry.
        Label.LabelStyle genericTitleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
        if(isCloseButtonNeeded) {
        	initTitleAndCloseButton(titleString, genericTitleStyle, this.listner, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.EIGHTEEN.getValue(), UIProperties.TWENTY_THREE.getValue());
        } else {
        	initTitle(titleString, titleLabelStyle, 0);
        }
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        setListener(this);
        // Must run after listner, widgetId, buttonText and messageString are set, because
        // initializeLayout wires the buttons and label from them.
        initializeLayout();
     	add(genericMessageAndCharacterContainer);
     	// The character is added as a free actor, not a table cell, so its position is set by
     	// hand: x is -60, and y is 31 with a close button or 43 without.
     	TextureAssetImage characterImage = new TextureAssetImage(getCharacter(this.characterName));
     	characterImage.setX(-60);
     	if(isCloseButtonNeeded) {
     		characterImage.setY(31);
     	} else {
     		characterImage.setY(43);
     	}
     	addActor(characterImage);
    }
 	
 	/**
 	 * Like the first constructor, except that unless bOverrideData is true, an entry in
 	 * Genericpopup.genericPopupData replaces the title, message and character. For example, with
 	 * widget null the key is OK_BUTTON's string, and an entry with an empty character name gets
 	 * averyneutral.
 	 */
 	public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget, final String buttonText, IClickListener listner, WidgetId popupWidgetId,  boolean isCloseButtonNeeded, boolean bOverrideData) {
        super(getBgAsset(), popupWidgetId);
        this.listner = (listner == null ) ? this : listner;
        this.widgetId = ( widget == null )? WidgetId.OK_BUTTON : widget;
        this.buttonText = ( buttonText == null )? UiText.OK_TEXT.getText() : buttonText;
        this.isForced = !isCloseButtonNeeded;
        // Keyed by widgetId after its null fallback, not by the raw widget argument.
        Genericpopup genericPopupDetails =  Genericpopup.genericPopupData.get(widgetId.toString());
        if(genericPopupDetails != null && !bOverrideData) {
        	this.titleString = genericPopupDetails.getTitle();
        	this.messageString = genericPopupDetails.getMessage();
        	// A null or empty name in the data falls back to the default, so getCharacter is not
        	// given an empty name from this branch.
        	if(genericPopupDetails.getCharacterName() != null && !genericPopupDetails.getCharacterName().equals("")) {
        		this.characterName = genericPopupDetails.getCharacterName();
        	} else {
        		this.characterName = DEFAULT_CHARACTER_NAME;
        	}
        } else {
        	 this.titleString = defaultTitle;
             this.messageString = defaultMessage;
             this.characterName = DEFAULT_CHARACTER_NAME;
        }
        
        genericMessageAndCharacterContainer = new Container();
        Label.LabelStyle genericTitleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
        if(isCloseButtonNeeded) {
        	initTitleAndCloseButton(titleString, genericTitleStyle, this.listner, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.EIGHTEEN.getValue(), UIProperties.TWENTY_THREE.getValue());
        } else {
        	initTitle(titleString, titleLabelStyle, 0);
        }
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        setListener(this);
        initializeLayout();
     	add(genericMessageAndCharacterContainer);
     	TextureAssetImage characterImage = new TextureAssetImage(getCharacter(characterName));
     	characterImage.setX(-60);
     	if(isCloseButtonNeeded) {
     		characterImage.setY(31);
     	} else {
     		characterImage.setY(43);
     	}
     	addActor(characterImage);
    }
 	
    public static UiAsset getBgAsset() {
        return UiAsset.get("ui/genericmessagecharacter/bggeneric.png", 0, 0, 664, 346, false);
    }
    
    public static UiAsset getmessageBorder() {
        return UiAsset.get("ui/genericmessagecharacter/genericborder.png", 0, 0, 374, 217, false);
    }
    
    public static UiAsset getBlackBgAsset() {
        return UiAsset.get("ui/genericmessagecharacter/bginset1.png", 0, 0, 617, 237, false);
    }
    
    /**
     * The name becomes part of the path, so it must match a file under ui/characters; averyneutral
     * gives ui/characters/averyneutral.png. GuidedTaskNarrationContainer uses this too.
     */
    public static UiAsset getCharacter(String characterName) {
        return UiAsset.get("ui/characters/"+characterName+".png", 0, 0, 330, 257, false);
    }

    /**
     * Uses GENERIC_POPUP as the popup id and passes bOverrideData through; the shorter
     * constructors below pass false, so stored data wins whenever it exists.
     */
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget, String buttonText, IClickListener listner, boolean isCloseButtonNeeded, boolean bOverrideData) {
    	this(defaultTitle, defaultMessage, widget, buttonText, listner, WidgetId.GENERIC_POPUP, isCloseButtonNeeded, bOverrideData);
    }

    /**
     * Close button shown, OK text, and this popup as listener.
     */
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget) {
    	this(defaultTitle, defaultMessage, widget, null, null, true, false);
    }
    
    /**
     * The button id is null, so it becomes OK_BUTTON and the data lookup uses that key.
     */
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId popUpWidgetId,  boolean isCloseButtonNeeded) {
    	this(defaultTitle, defaultMessage, null, null, null, popUpWidgetId, isCloseButtonNeeded, false);
    }
    
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId buttonwidgetId, WidgetId popUpWidgetId,  boolean isCloseButtonNeeded) {
    	this(defaultTitle, defaultMessage, buttonwidgetId, null, null, popUpWidgetId, isCloseButtonNeeded, false);
    }
    
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget,  IClickListener listner, boolean isCloseButtonNeeded) {
    	this(defaultTitle, defaultMessage, widget, null, listner, isCloseButtonNeeded, false);
    }
    
    public GenericCharacterMessagePopup(final String defaultTitle, final String defaultMessage, final WidgetId widget, final String buttonText, IClickListener listner, boolean isCloseButtonNeeded) {
    	this(defaultTitle, defaultMessage, widget, buttonText, listner, isCloseButtonNeeded, false);
    }
    
    public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget, WidgetId popUpWidgetId, final String buttonText, IClickListener listner, boolean isCloseButtonNeeded){
    	this(defaultTitle, defaultMessage, widget, buttonText, listner, popUpWidgetId, isCloseButtonNeeded, false);
    }
    
    /**
     * Stacks the dark inset image under a bordered vertical container that holds the message label
     * and the button row. The stack is placed in genericMessageAndCharacterContainer, and both
     * buttons report to listner.
     */
    private void initializeLayout() {
        Container backgroundImageContainer = new Container();
        backgroundImageContainer.addImage(getBlackBgAsset());

        Container characterAndMessageContainer = new Container();
        VerticalContainer messageAndButtonContainer = new VerticalContainer(getmessageBorder());
        messageAndButtonContainer.setListener(listner);
        Container messageContainer = new Container();
        messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
        messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        messageTextLabel.setAlignment(Align.center);
        messageTextLabel.setWrap(true);
       
        // The message wraps within a width of 320 and is pinned to the top with padding 15, inside
        // a 350 by 150 area.
        messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());
        messageAndButtonContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).height(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());
        Container buttonContainer = new Container(listner);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, widgetId, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(UIProperties.TEN.getValue());
        // The cancel button is built now with empty text, so enableCancelButton only has to reveal
        // it; ignore() keeps its cell out of the layout until then.
        cancelButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CANCEL_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(UIProperties.TEN.getValue());
        cancelButtonCell.getWidget().setVisible(false);
        cancelButtonCell.ignore();
        messageAndButtonContainer.add(buttonContainer);

        characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padRight(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
        genericMessageAndCharacterContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
    }

    public TextButton getTextButton() {
        // The result may be null if no actor is registered under widgetId; updateTextButton checks
        // for that.
        return (TextButton) widgetId.getActor();
    }

    public Label getMessageLabel() {
        return messageTextLabel;
    }
    
    /**
     * Reloads the texts of a live popup. Unless bOverrideData is set, the first row AssetHelper
     * returns for the button id (OK_BUTTON when null) wins over the arguments. Then the button,
     * message and title labels are rewritten.
     */
    public void updatePopupDetails(String defaultTitle, String defaultMessage, WidgetId widget, String buttonText, boolean bOverrideData) {
    	WidgetId widgetid = (widget != null) ? widget : WidgetId.OK_BUTTON;
     	this.buttonText = ( buttonText == null )? UiText.OK_TEXT.getText() : buttonText;
     	List<Genericpopup> genericPopupDetails =  AssetHelper.getGenericPopupDetails(widgetid.toString());
        if(genericPopupDetails != null && genericPopupDetails.size() > 0 && !bOverrideData) {
        	this.titleString = genericPopupDetails.get(0).getTitle();
        	this.messageString = genericPopupDetails.get(0).getMessage();
        	this.characterName = genericPopupDetails.get(0).getCharacterName();
        } else {
        	 this.titleString = defaultTitle;
             this.messageString = defaultMessage;
             this.characterName = DEFAULT_CHARACTER_NAME;
        }
        
        updateTextButton(this.buttonText);
        updateMessageLabel(this.messageString);
        updateTitleLabel(this.titleString);
     }
    
    /**
     * Needs cancelButtonCell, so it only works after construction. ignore(false) puts the cell
     * back into the layout. The button reports CANCEL_BUTTON, which click handles in its default
     * branch by stashing.
     */
    public void enableCancelButton(final String cancelButtonText) {
    	cancelButtonCell.ignore(false);
    	cancelButtonCell.getWidget().setVisible(true);
    	cancelButtonCell.getWidget().setText(cancelButtonText);
    }
    
    private void updateTextButton(final String text) {
    	if(getTextButton() != null) getTextButton().setText(text);
    }
    
    private void updateMessageLabel(final String messageText) {
    	if(getMessageLabel() != null) getMessageLabel().setText(messageText);
    }
    
    private void updateTitleLabel(final String titleText) {
    	if(getTitleLabel() != null) getTitleLabel().setText(titleText);
    }
    
    @Override
    public void onBackPressed() {
    	// Back is ignored when the popup was built without a close button.
    	if(!isForced) super.onBackPressed();
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    protected Label getTitleLabel() {
    	return titleLabel;
    }

    @Override
    public void click(WidgetId widgetId) {
        // Each case stashes the popup before super.click receives the id. CLOSE_BUTTON also clears
        // KiwiGame.showPopupDuringLaunch. The rate and update buttons call stash(true), then open
        // the rating page or the store page for Config.appPackageName through intentSender.
        switch (widgetId) {
	         case CLOSE_BUTTON:
	        	KiwiGame.showPopupDuringLaunch = false;
        		stash();
	            break;
	        case OK_BUTTON:
	            stash();
	            break;
            case RATE_US_BUTTON:
                stash(true);
                KiwiGame.intentSender.rateApp();
                break;
            case FORCE_UPDATE_BUTTON:
            case OPTIONAL_UPDATE_BUTTON:
                stash(true);
                KiwiGame.intentSender.goToGame(Config.appPackageName);
            default:
	            stash();
	            break;
        }
    	super.click(widgetId);
    }
}
