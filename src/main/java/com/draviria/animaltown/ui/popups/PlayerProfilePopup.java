/*
 * Builds a profile popup where the player edits their base name and saves it. The constructor sets
 * up the title and close button, then initializeLayout fills a vertical container with the name
 * field stacked over a textbox image, a hint label and a save button. click handles the save
 * button: it validates the trimmed name, updates User and the server when the name is acceptable
 * and changed, then stashes the popup. Any other clicked widget just stashes it after the base
 * handling.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

public class PlayerProfilePopup extends PopUp implements IClickListener,
		IStateTransitionListener {
	/**
	 * Single column holding the name row, hint label and save button; it is added to the popup
	 * filling its space, aligned to the top.
	 */
	private VerticalContainer playerProfileContainer;
	/**
	 * Name input read by click on save, so initializeLayout must build it before any click can
	 * arrive.
	 */
	private AllianceCreatePopUp.AllianceTextField playerName;

	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/playerprofile/bgplayerprofile.png", 0, 0, 697,
				392, false);
	}

	public static UiAsset getProfileTextBoxAsset() {
		return UiAsset.get("ui/playerprofile/bgplayerprofiletextbox.png", 0, 0,
				406, 43, false);
	}

	public PlayerProfilePopup() {
		super(getBgAsset(), WidgetId.PLAYER_PROFILE_POPUP);
		initTitleAndCloseButton(UiText.PLAYER_PROFILE.getText(),
				titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,
				UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.EIGHT.getValue(),
				(int) UIProperties.NINE.getValue(), (int) UIProperties.TWELVE.getValue());
		// Recolors the title label created by initTitleAndCloseButton, so these two lines must
		// follow that call.
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		playerProfileContainer = new VerticalContainer(this);
		initializeLayout();
		add(playerProfileContainer).expand().fill().top();
	}

	private void initializeLayout() {
		Container profilePlayerNameContainer = new Container();
		Container playerNameContainer = new Container();
		// Prefilled with the current base name; the placeholder prompt is passed only when no base
		// name exists, otherwise the placeholder is empty. This popup is the field's click
		// listener, and its length is capped by Config.TEXTFIELD_TITLE_LENGTH.
		playerName = new AllianceCreatePopUp.AllianceTextField(UiText.PLAYER_NAME.getText(),
				User.getBaseName(),
				User.getBaseName() == null ? UiText.PLAYER_NAME_ENTRY.getText()
						: "", WidgetId.PLAYER_PROFILE_POPUP, CustomTextField.FieldType.INCLUDESPECIALCHARACTERS,
				Config.TEXTFIELD_TITLE_LENGTH, this,
				UIProperties.FOUR_HUNDRED_SIXTY.getValue(),
				UIProperties.THIRTY.getValue(), false);
		playerNameContainer.add(playerName).padBottom(UIProperties.SIX.getValue());
		Container playerNameImageContainer = new Container();
		playerNameImageContainer.addImage(getProfileTextBoxAsset()).padLeft(
				UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue());
		// stack overlays the two containers, so the field is drawn on top of the textbox
		// background image, which its left padding shifts right.
		profilePlayerNameContainer.stack(playerNameImageContainer,
				playerNameContainer).expand().top();
		playerProfileContainer.add(profilePlayerNameContainer).padTop(
				UIProperties.TWENTY.getValue());
		Cell<CustomLabel> textLabelCell = playerProfileContainer
				.addLabel(
						"Change your dog tags at any time by tapping the level indicator.",
						KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21))
				.expand();
		// Wrapping lets the long hint break across lines inside its expanded cell.
		textLabelCell.getWidget().setWrap(true);
		textLabelCell.getWidget().setColor(Color.BLACK);
		textLabelCell.getWidget().drawShadow(Color.WHITE);
		playerProfileContainer.addTextButton(UiAsset.BUTTON_BLUE,
				UiAsset.BUTTON_BLUE, WidgetId.PLAYER_PROFILE_SAVE_BUTTON,
				Utility.toUpperCase(UiText.SAVE.getText()),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21))
				.padLeft(UIProperties.TEN.getValue())
				.padBottom(UIProperties.TWENTY.getValue());
	}

	/**
	 * No reaction to actor state changes is needed by this popup.
	 */
	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {

	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	@Override
	public void click(WidgetId widgetId) {
		// Base handling runs first for every widget, before the save logic below.
		super.click(widgetId);
		switch (widgetId) {
		case PLAYER_PROFILE_SAVE_BUTTON:
			// Whitespace-only input counts as empty because the text is trimmed; the popup stays
			// open in that case, since break skips the stash call.
			if (playerName.textfield.getText().trim().equals("")) {
				// An empty name shows an error popup instead of saving.
				GenericCharacterMessagePopup gmp = new GenericCharacterMessagePopup(
						UiText.ERROR.getText(),
						UiText.PLAYER_NAME_ERROR.getText(),
						WidgetId.PLAYER_NAME_INCORRECT_BUTTON);
				PopupGroup.addPopUp(gmp);
				break;
			}
			// Saves only when the trimmed name passes the profanity check and differs from the
			// current base name; a profane or unchanged name is dropped and the popup still
			// closes. Example: "  Rex " with base name "Rex" trims to "Rex", so nothing is sent.
			if (!User.isProfane(playerName.textfield.getText().trim())
					&& !playerName.textfield.getText().trim()
							.equals(User.getBaseName())) {
				// User receives the text as typed while the server call gets the trimmed value,
				// with null as its second argument.
				User.setBaseName(playerName.textfield.getText());
				ServerApi.saveBaseName(playerName.textfield.getText().trim(),
						null);
			}
			// Closes the popup after a save attempt, whether or not anything was saved.
			stash();
			break;
		default:
			stash();
			break;
		}

	}
}
