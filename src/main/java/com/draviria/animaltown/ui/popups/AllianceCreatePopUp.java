/*
 * Builds and runs a pop-up form that creates an alliance for the user or, when User already has
 * one, edits it, prefilling name, description, minimum medals, open/closed status and insignia
 * from it. fillInItemMenuTable lays out every row once, from the constructor, and click routes
 * each button press through one switch: toggling the status pair, opening the insignia picker,
 * going back, closing, or validating and saving. Saving goes through createOrUpdateAlliance, which
 * either charges fuel and steel at the update or creation price or shows JamPopup when either is
 * short. The chosen insignia index lives in selectedImage and is swapped in by setSelectedImage,
 * which relies on the image cell built during layout.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class AllianceCreatePopUp extends PopUp {
    /**
     * Static, so one value is shared by every instance; it is written only in
     * createOrUpdateAlliance, just before it is passed to updateUserAlliance.
     */
    private static UserAlliance.AllianceType allianceType;
	private AllianceTextField name;
	private AllianceTextField description;
	private AllianceTextField minimumMedals;
	private TextButton openButton;
	private TextButton closeButton;
	/**
	 * Index of the chosen insignia: 0 until an existing alliance's flag is parsed or
	 * setSelectedImage changes it, and saved as the flag text.
	 */
	private int selectedImage=0;
	/**
	 * Kept so setSelectedImage can replace the shown insignia in place; it stays null until
	 * fillInItemMenuTable has run from the constructor.
	 */
	private Cell<TextureAssetImage> insigniaImageCell;
	public AllianceCreatePopUp() {
		// getBg has to be static because Java allows no instance method calls in the argument list
		// of super().
		super(getBg(),(WidgetId.ALLIANCE_CREATE_POP_UP));
		initTitleAndCloseAndBackButton(UiText.CREATE_ALLIANCE.getText(), titleLabelStyle,this, 
		        UiAsset.CLOSE_BUTTON_BLUE , UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE, 
		        UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(), UIProperties.TWENTY_FOUR.getValue());
		initializeContents();
	}
	
	private static UiAsset getBg()
	{
		return UiAsset.get("ui/alliance/bgcreatealliance.png", 0, 0, 800, 480, false);
	}
	protected void initializeContents() {
		VerticalContainer itemsTable = new VerticalContainer(this);
		fillInItemMenuTable(itemsTable);
		add( itemsTable).expand().fill().top().padTop(UIProperties.TEN.getValue());
		itemsTable.setListener(this);
	}
	private void fillInItemMenuTable(VerticalContainer itemsTable) {
		UserAlliance alliance = User.getUserAlliance();
		// Each field is prefilled from the existing alliance or left empty for a new one; the
		// medals field is the only numeric one and the only one built with displayMedal true, so
		// it alone shows the medal icon.
		name = new AllianceTextField(UiText.ALLIANCE_NAME.getText(),alliance==null?"":""+alliance.getName(),UiText.ALLIANCE_NAME_MESSAGE_TEXT.getText(),WidgetId.ALLIANCE_NAME_TEXTFIELD,CustomTextField.FieldType.INCLUDESPECIALCHARACTERS,Config.TEXTFIELD_TITLE_LENGTH, this, UIProperties.FOUR_HUNDRED_SIXTY.getValue(),UIProperties.THIRTY.getValue(),false);
		itemsTable.add(name).height(UIProperties.FOURTY.getValue()).expandX().fill().padTop(UIProperties.TWO.getValue());
		description = new AllianceTextField(UiText.ALLIANCE_DESCRIPTION.getText(),alliance==null?"":""+alliance.getDescription(),UiText.ALLIANCE_DESCRIPTION_MESSAGE_TEXT.getText(),WidgetId.ALLIANCE_DESCRIPTION_TEXTFIELD,CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, Config.TEXTFIELD_DESCRIPTION_LENGTH, this, UIProperties.FOUR_HUNDRED_SIXTY.getValue(),UIProperties.THIRTY_SIX.getValue(),false);
		itemsTable.add(description).height(UIProperties.FOURTY.getValue()).expandX().fillX().padTop(UIProperties.FOUR.getValue());
		minimumMedals = new AllianceTextField(UiText.ALLINACE_MIN_MEDALS.getText(),alliance==null?"":""+alliance.getMinMedals(),"",WidgetId.ALLIANC_MIN_MEDALS_TEXTFIELD,CustomTextField.FieldType.NUMERIC, Config.TEXTFIELD_INT_LENGTH, this, UIProperties.THREE_HUNDRED_TEN.getValue(),UIProperties.FOURTY.getValue(),true);
		itemsTable.add(minimumMedals).expandX().fillX().padTop(UIProperties.FOUR.getValue());
		Container statusContainer = new Container();
		statusContainer.setListener(this);
		Label leftText = new CustomLabel(UiText.ALLIANCE_STATUS_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		leftText.setAlignment(Align.right);
		leftText.setWrap(true);
		statusContainer.add(leftText).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).left();
		
		// A checked status button is the one not currently selected
		openButton = (TextButton)statusContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, UiAsset.BUTTON_BLUE_LEFT_D, WidgetId.ALLIANCE_OPEN_BUTTON, Utility.toUpperCase(UiText.ALLIANCE_STATUS_OPEN_TEXT.getText()), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padLeft(UIProperties.TEN.getValue()).getWidget();
		openButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
		// By default OPEN is selected, so the open button starts unchecked and the close button
		// checked.
		openButton.setChecked(false);
		
		closeButton = (TextButton)statusContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, UiAsset.BUTTON_BLUE_RIGHT_D, WidgetId.ALLIANCE_CLOSE_BUTTON, Utility.toUpperCase(UiText.ALLIANCE_STATUS_CLOSED_TEXT.getText()), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().left().getWidget();
		closeButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
		closeButton.setChecked(true);
		
		itemsTable.add(statusContainer).expandX().fillX().padTop(UIProperties.EIGHTEEN.getValue());
		// An existing CLOSED alliance flips the pair, so createOrUpdateAlliance later reads CLOSED
		// from the unchecked close button unless the user changes it.
		if(alliance != null && alliance.getAllianceType()==UserAlliance.AllianceType.CLOSED){
			openButton.setChecked(true);
			closeButton.setChecked(false);
		}
		
		Container insigniaContainer = new Container();
		insigniaContainer.setListener(this);
		Label insigniaLabel = new CustomLabel("Insignia", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		insigniaLabel.setAlignment(Align.right);
		insigniaLabel.setWrap(true);
		insigniaContainer.add(insigniaLabel).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).left();
		
		// The flag is stored as text; Integer.valueOf throws NumberFormatException if it is not a
		// decimal integer, while "3" gives insignia 3.
		if (alliance != null && alliance.getFlag() != null && !alliance.getFlag().equals("")) {
			selectedImage = Integer.valueOf(alliance.getFlag());
		}
		
		TextureAssetImage image = new TextureAssetImage(AllianceSelectInsigniaPopUp.getInsigniaImage(selectedImage));
		insigniaImageCell = insigniaContainer.addImage(image).size(UIProperties.SEVENTY.getValue(),UIProperties.SEVENTY.getValue()).padLeft(UIProperties.TWELVE.getValue());
		
		CustomDisablingTextButton changeButton = (CustomDisablingTextButton) insigniaContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.ALLIANCE_CHANGE_INSIGNIA_BUTTON, UiText.ALLIANCE_INSIGNIA_CHANGE_TEXT.getText(),KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().left().padLeft(UIProperties.FOURTEEN.getValue()).size(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue(),UIProperties.FIFTY_SEVEN.getValue()).getWidget();
		changeButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
		itemsTable.add(insigniaContainer).expandX().fillX().padTop(UIProperties.FIFTEEN.getValue());
		 // The save button has empty text; its visible content is costContainer, which is added
		 // into it at the end of this method.
		 TextButton createButton = (TextButton)itemsTable.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H,
	                WidgetId.ALLIANCE_SAVE_BUTTON, "", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_24)).
	                expand().top().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.FOURTY.getValue()).
	                getWidget();
		 
		 Container costContainer = new Container();
		 if(alliance != null) {
		     costContainer.addLabel(UiText.ALLIANCE_UPDATE_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		 }
		 else {
		     costContainer.addLabel(UiText.ALLIANCE_CREATE_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		 }
		 int SteelCost;
	        int FuelCost;
	            // Same update-versus-creation price choice as createOrUpdateAlliance, so the price
	            // shown on the button matches what saving charges.
	            if (User.getUserAlliance() != null) {
	                SteelCost = AssetHelper.getAllianceUpdateSteelCost();
	                FuelCost = AssetHelper.getAllianceUpdateFuelCost();
	             } else {
	                 SteelCost = AssetHelper.getAllianceCreationSteelCost();
	                 FuelCost = AssetHelper.getAllianceCreationFuelCost();
	             }
             
                 TextureAssetImage iconImage = new TextureAssetImage(UiAsset.POPUP_STEEL_ICON);
                 costContainer.addImage(iconImage, 0, 0).size(UIProperties.TWENTY_SEVEN.getValue(), UIProperties.TWENTY_NINE.getValue()).padLeft(UIProperties.TWENTY.getValue()).padTop(UIProperties.SIX.getValue()).padRight(-UIProperties.THREE.getValue());
                 // NumberFormat uses the default locale's grouping, so a cost of 12000 shows as
                 // 12,000 in an English locale.
                 costContainer.addLabel(NumberFormat.getInstance().format(SteelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padLeft(UIProperties.SIX.getValue());
                 iconImage = new TextureAssetImage(UiAsset.POPUP_FUEL_ICON);
                 costContainer.addImage(iconImage, 0, 0).size(UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_NINE.getValue()).padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.FOUR.getValue()).padRight(-UIProperties.THREE.getValue());
                 ((Label)costContainer.addLabel(NumberFormat.getInstance().format(FuelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padLeft(UIProperties.SIX.getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
                 createButton.add(costContainer).expand().padBottom(UIProperties.TWELVE.getValue());
	}
	
	@Override
	public void click(WidgetId widgetId) {
		// Every button in the form reports here by WidgetId, because each container was given this
		// pop-up as its listener.
		switch(widgetId) {
		// Pressing close selects CLOSED; following the checked-means-unselected rule, the close
		// button becomes unchecked and the open button checked.
		case ALLIANCE_CLOSE_BUTTON:
			openButton.setChecked(true);
			closeButton.setChecked(false);
			break;
		case ALLIANCE_OPEN_BUTTON:
			openButton.setChecked(false);
			closeButton.setChecked(true);
			break;
		case ALLIANCE_SAVE_BUTTON:
		    // A blocked user gets no message here; the press is simply ignored.
		    if (User.isUserBlocked())
                return;
			// The name is always required; minimum medals is required only while closeButton is
			// checked, which is the state in which OPEN is selected.
			if(name.textfield.getText().trim().equals("") || (minimumMedals.textfield.getText().trim().equals("") && closeButton.isChecked())){
			    String errorMessage = "";
			    boolean error = false;
			    if (name.textfield.getText().trim().equals("")) {
			        errorMessage = errorMessage + UiText.ALLIANCE_NAME.getText();
			        error = true;
			    }
			    if (minimumMedals.textfield.getText().trim().equals("") && closeButton.isChecked()) {
			        if (error)
			            errorMessage = errorMessage + " " + UiText.AND_TEXT.getText() + " ";
			        errorMessage = errorMessage + UiText.ALLINACE_MIN_MEDALS.getText();
			    }
				// With both fields empty the message is the name label, the AND word, the medals
				// label, then the suffix; with only one field empty it is just that label and the
				// suffix.
				errorMessage = errorMessage + " " + UiText.ALLIANCE_ERROR_SUFFIX.getText();
				GenericCharacterMessagePopup gmp = new GenericCharacterMessagePopup("ERROR!", errorMessage, WidgetId.ALLIANCE_NAME_OR_MEDAL_COUNT_NOT_PROPER_BUTTON);
				PopupGroup.addPopUp(gmp);
				return;
			}
			// call check profanity
			if (User.isProfane(name.textfield.getText().trim()) || User.isProfane(description.textfield.getText().trim()))
				return;
			// A false result means resources were short and a JamPopup was shown, so this form is
			// not stashed and the user can press save again.
			boolean created = createOrUpdateAlliance();
			if (created) {
			    // Request logs are cleared only after a successful save, before the info pop-up
			    // for the saved alliance opens and this form is stashed.
			    User.userAllianceRequestLogs.clear();
				PopupGroup.addPopUp(new AllianceInfoPopup(null, User.getUserAlliance(), WidgetId.ALLIANCE_MANAGE_POPUP, false));
				this.stash();
			}
			
			break;
		case BACK_BUTTON:
			// Without an alliance, back returns to the HQ menu: an open one is reactivated,
			// otherwise a new one is added. With an alliance, only this form is stashed.
			if(User.getUserAlliance()==null) {
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if(allianceHQ==null) {
					AllianceHQMenu alliancemenupopup = new AllianceHQMenu();
			        PopupGroup.addPopUp(alliancemenupopup);
				}
				else {
					allianceHQ.activate();
				}
			}
			this.stash();
			break;
			
		case CLOSE_BUTTON:
			// The on-screen keyboard is hidden first, since one of the text fields may still have
			// it open when the form is stashed.
			Gdx.input.setOnscreenKeyboardVisible(false);
			this.stash();
			break;
			
		case ALLIANCE_CHANGE_INSIGNIA_BUTTON:
			// The picker is given the current index and a reference to this pop-up;
			// setSelectedImage is the public way to change the shown insignia.
			PopupGroup.addPopUp(new AllianceSelectInsigniaPopUp(selectedImage, this));
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void pushRequiredTextureAssets() {
		
	}
	/**
	 * Updates both the saved index and the displayed image. It must only be called after
	 * construction, because insigniaImageCell is set during layout. A new TextureAssetImage is
	 * built on each call.
	 */
	public void setSelectedImage(int image) {
	    selectedImage = image;
	    TextureAssetImage icon = new TextureAssetImage(AllianceSelectInsigniaPopUp.getInsigniaImage(image));
	    insigniaImageCell.setWidget(icon);
	    	
	}
	/**
	 * Returns true only when the user could pay and the alliance was written; false means JamPopup
	 * was shown and nothing was charged or saved.
	 */
	private boolean createOrUpdateAlliance(){
	    boolean created = false;
	    // OPEN by default; CLOSED only when closeButton is unchecked, the state set by pressing
	    // close or by loading a CLOSED alliance.
	    allianceType = UserAlliance.AllianceType.OPEN;
	    if(!closeButton.isChecked()){
	    allianceType = UserAlliance.AllianceType.CLOSED;
	    }
	    
        int SteelCost;
        int FuelCost;
            if (User.getUserAlliance() != null) {
                SteelCost = AssetHelper.getAllianceUpdateSteelCost();
                FuelCost = AssetHelper.getAllianceUpdateFuelCost();
             } else {
                 SteelCost = AssetHelper.getAllianceCreationSteelCost();
                 FuelCost = AssetHelper.getAllianceCreationFuelCost();
             }
	    
	    // If either resource is short, the user is sent to JamPopup. For example, fuel 300 against
	    // a FuelCost of 500 with enough steel puts FUEL→500 into the map, leaves steel out, and
	    // sets showjam.
	    if ((User.getResourceCount(DbResource.Resource.FUEL).intValue() < FuelCost)||(User.getResourceCount(DbResource.Resource.STEEL).intValue() < SteelCost)) {
	        boolean showjam = false;
            Map<DbResource.Resource, Integer> resourcecostMap = User.getNewResourceDifferenceMap();
            if (User.getResourceCount(DbResource.Resource.FUEL).intValue() < FuelCost){
                // The map records the full price of each short resource, starting from the map
                // that User.getNewResourceDifferenceMap returns.
                resourcecostMap.put(DbResource.Resource.FUEL, FuelCost);
                showjam = true;
            }
            if (User.getResourceCount(DbResource.Resource.STEEL).intValue() < SteelCost){
                resourcecostMap.put(DbResource.Resource.STEEL, SteelCost);
                showjam = true;
            }
            if(showjam)
	            JamPopup.show(AssetHelper.getAsset(UserAlliance.ASSET_ID), resourcecostMap, JamPopup.JamPopupSource.ALLIANCE, "","");
	    }
	    else {
	        // Costs go in as negative deltas, so a FuelCost of 500 becomes FUEL→-500. They are
	        // applied to the server-side record and to the local counts, then encoded by
	        // ServerApi.resourceString and passed along with the alliance update.
	        Map<DbResource.Resource, Integer> resourcesDifference = new HashMap<DbResource.Resource, Integer>();
	        resourcesDifference.put(DbResource.Resource.FUEL, -FuelCost);
	        resourcesDifference.put(DbResource.Resource.STEEL, -SteelCost);
	        User.updateResourceCountForServer(resourcesDifference);
	        User.updateResourceCount(resourcesDifference);
	        String resourceString = ServerApi.resourceString(resourcesDifference);
	        
	        // A user without an alliance gets an empty UserAlliance first, so the update below has
	        // an object to fill.
	        if(User.getUserAlliance() == null)
	            User.setUserAlliance(new UserAlliance());
	        // Any grouping commas in the entered value are stripped, so "1,200" is sent
	        // as "1200". The insignia index goes as text to match how getFlag is parsed back.
	        User.getUserAlliance().updateUserAlliance(name.textfield.getText().trim(), description.textfield.getText().trim(), selectedImage + "" , minimumMedals.textfield.getText().replaceAll(",", "").trim(), allianceType,resourceString );
	        
	        created = true;
	    }
	    
	    return created;
	}
	/**
	 * One labelled row: a right-aligned, 170-wide label, an optional medal icon, then a text
	 * field. The field is package-visible so the pop-up reads its text directly.
	 */
	public static class AllianceTextField extends Container{
		CustomTextField textfield;
		public AllianceTextField(String labelText, String defaultText, String messageText,WidgetId widgetId, CustomTextField.FieldType fieldType, int fieldLength,IClickListener _listener,float width,float height,boolean displayMedal) {
			setListener(_listener);
			Label leftLabel = new CustomLabel(labelText,KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            Cell<Label> labelCell = this.add(leftLabel).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).left().top();
            // The medal row lifts its label by 8 units and pads the field by 2 instead of 18,
            // since the medal icon sits between label and field.
            if(displayMedal)
            labelCell.padTop(UIProperties.MINUS_EIGHT.getValue());
            leftLabel.setAlignment(Align.right);
            leftLabel.setWrap(true);
            
			if(displayMedal) {
			TextureAssetImage medalImage = new TextureAssetImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset());
			this.addImage(medalImage,0.9f,0.9f).padLeft(UIProperties.SIXTEEN.getValue());
			}
			// The style is copied from the skin's alliance_search style, so the font and colour
			// changes below do not alter the style shared through the skin.
			TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(KiwiGame.getSkin().get("alliance_search", TextField.TextFieldStyle.class));
			// Only the description field keeps that style's font; every other field uses
			// hybrea_bd_24. The check compares label text, so changing the description label's
			// text changes which font it gets.
			if (!labelText.equals(UiText.ALLIANCE_DESCRIPTION.getText())) {
			    textFieldStyle.font = KiwiGame.getSkin().getFont("hybrea_bd_24");
			}
            textFieldStyle.messageFontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
            textFieldStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
            Cell<CustomTextField> textFieldCell = addTextField(defaultText, messageText, textFieldStyle, widgetId, fieldType, fieldLength).expand().left().top();
            if(displayMedal)
            textFieldCell.padLeft(UIProperties.TWO.getValue());
            else
            textFieldCell.padLeft(UIProperties.EIGHTEEN.getValue());
            textfield = textFieldCell.getWidget();
			// Size is set after the field is created, for example 460x30 for the name and 310x40
			// for the medals field.
			textfield.setTextFieldWidth(width);
			textfield.setTextFieldHeight(height);

		}
	}
}
