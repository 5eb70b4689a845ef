/*
 * Builds a popup that lists the user's alliance join requests from User.userAllianceRequestLogs in
 * a vertical scroll list, one AllianceRequestMenu row per log entry. Each row shows the alliance
 * insignia, its name and its request status. An approved row gets a join button whose widget id
 * carries the alliance id as its suffix. The outer popup is the click listener for the title
 * buttons and for every row. Joining, closing and going back each stash this popup. Joining opens
 * AllianceInfoPopup when the user has no alliance, and a cannot-join message otherwise.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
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
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.util.Utility;

public class AllianceRequestPopup extends PopUp implements IClickListener {

	public AllianceRequestPopup(WidgetId widget) {
		// The background comes from LeaderboardPopup, and setListener(this) sends clicks on the
		// title, close and back buttons to this popup's click method.
		super(LeaderboardPopup.getBgAsset(), widget);
		setListener(this);
		initTitleAndCloseAndBackButton(UiText.ALLIANCE_HEADQUARTERS.getText(),titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, 0, 0, UIProperties.TWELVE.getValue(), 0, UIProperties.TWENTY_TWO.getValue());
		initilizeAllianceRequestContainer();
	}

	private void initilizeAllianceRequestContainer() {
		initializeLayout();
	}


	private void initializeLayout() {

		VerticalContainer allianceRequestContainer = new VerticalContainer();

		Label nameLabel = new CustomLabel(UiText.ALLINACE_REQUEST_STATUS.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		nameLabel.setColor(Color.BLACK);
		allianceRequestContainer.add(nameLabel).padTop(UIProperties.TEN.getValue());

		VerticalContainer allianceRequestMenu = new VerticalContainer();

		// ScrollPaneStyle takes background, horizontal bar, horizontal knob, vertical bar and
		// vertical knob in that order, so only a vertical bar is drawn, using the leaderboard
		// assets.
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
		ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is turned off and vertical scrolling stays on, so the rows scroll
		// up and down inside the fixed 750-wide pane.
		scrollPane.setScrollingDisabled(true, false);

		TextButton.TextButtonStyle style = skin.get(TextButtonStyleName.HYBREA_24.getName(),TextButton.TextButtonStyle.class);

		Label.LabelStyle labelStyle = skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);


		// Each row's widget id is ALLIANCE_JOIN_BUTTON with the alliance id as suffix, which click
		// later turns back into an int. The status is the enum name in upper case, and
		// initializeFrontView compares it with UiText texts.
		for(UserAllianceRequestLog user: User.userAllianceRequestLogs) {
			allianceRequestMenu.add(new AllianceRequestMenu(WidgetId.ALLIANCE_JOIN_BUTTON.setSuffix(""+user.getAllianceId()), user.getAllianceName(),user.getMedal(),user.getAllianceFlag(),Utility.toUpperCase(user.getRequestStatus().toString()), this));
		}

		// The expanding empty container after the rows takes the leftover height, so a short list
		// stays pinned to the top of the pane.
		allianceRequestMenu.add(new Container()).expand().top();
		allianceRequestMenu.setListener(this);
		allianceRequestMenu.padRight(UIProperties.FIFTEEN.getValue());
		allianceRequestContainer.add(scrollPane).height(320).width(750).expand().top().padTop(UIProperties.TWENTY_NINE.getValue());

		add(allianceRequestContainer);
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	/**
	 * A single request row. Its own click handler does nothing, and clicks on its front container
	 * go to the listener passed in, which is the outer popup.
	 */
	public class AllianceRequestMenu extends Container implements IClickListener, IQuestTaskUI {
		/**
		 * The field initializer runs before the constructor body, so the constructor must set the
		 * listener on front before any click can reach the popup.
		 */
		Container front = new Container(getBgAsset(), WidgetId.ALLIANCE_JOIN_BUTTON);

		private UiAsset getBgAsset() {
			// Uses a 735 by 78 region of the leaderboard row image as the row background.
			return UiAsset.get("ui/leaderboard/bgleaderboardrow.png",0, 0, 735, 78, false);

		}

		public AllianceRequestMenu(WidgetId widget, String name, String medal, String allianceFlag, String status, IClickListener listener) {
			super(status);
			front.setListener(listener);
			initializeFrontView(front, widget, name, medal, allianceFlag, status);
			add(front);
		}

		@Override
		public void focus() {}

		@Override
		public void unfocus() {}

		@Override
		public void doubleClick(WidgetId widgetId) {}

		@Override
		public void click(WidgetId widget) {
			switch(widget){
				default:
					break;

			}
		}

		@Override
		public void updateTaskQuantity(int quantity) {

		}

		private void initializeFrontView(Container front,WidgetId widget, String allianceName, String medal, String allianceFlag,
				String statusText) {

			Container allianceImage = new Container();
			// allianceFlag must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException otherwise. The insignia is drawn at 48 units and 0.7 alpha.
			Cell<TextureAssetImage> allianceInsigniaImage = allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(allianceFlag))).size(UIProperties.FOURTY_EIGHT.getValue(), UIProperties.FOURTY_EIGHT.getValue()).expand().left();
			allianceInsigniaImage.getWidget().getColor().a = 0.7f;

			VerticalContainer detailMenu = new VerticalContainer();
			Label nameLabel = new CustomLabel(allianceName,KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.THIRTY.getValue());

			// Stacking places the alliance name, padded 30 from the left, over the insignia inside
			// one 350-wide cell.
			front.stack(allianceImage, detailMenu).width(350).left();

			// This label shows the status text only for an approved request and is empty for every
			// other status.
			Label medalLabel = new CustomLabel(statusText.equals(UiText.ALLIANCE_APPROVED.getText()) ? statusText: "",KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			medalLabel.setAlignment(Align.right);
			front.add(medalLabel).width(220).fill().padRight(UIProperties.TEN.getValue());
			// Approved requests get a join button, others just show their status
			if(statusText.equals(UiText.ALLIANCE_APPROVED.getText())) {
				// The button uses the suffixed widget id, so its click carries this row's alliance
				// id to the popup.
				Cell<CustomDisablingTextButton> joinButtonCell = front.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, UiText.JOIN.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).height(40).width(90).padRight(10).padTop(4);
				joinButtonCell.getWidget().getLabelCell().padBottom(4);


			} else {
				Label statusLabel = new CustomLabel(statusText,KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
				// The denied case is matched ignoring case and drawn in red. Any other
				// non-approved status keeps the default label colour.
				if(statusText.equalsIgnoreCase(UiText.ALLIANCE_DENIED.getText())) {
					statusLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
				}
				statusLabel.setAlignment(Align.right);
				front.add(statusLabel).width(80).fill().padRight(20).padBottom(4);
			}


		}


	}

	@Override
	public void click(WidgetId widgetId) {
		// The base PopUp handling runs before the popup-specific cases.
		super.click(widgetId);
		switch (widgetId) {
		case ALLIANCE_JOIN_BUTTON:

			// The join only proceeds when the user has no alliance. For suffix "42", the server
			// gets "&alliance_id=42" with status JOINED. A UserAlliance with id 42 is then built,
			// and the name is read from the request log before the entry is removed from the list.
			if(User.getUserAlliance() == null) {
				ServerApi.updateAllianceRequest("&alliance_id="+widgetId.getSuffix(), UserAllianceRequestLog.RequestStatus.JOINED);
				
				UserAlliance alliance = new UserAlliance();
				alliance.setAllianceId(Integer.parseInt(widgetId.getSuffix()));
				alliance.setName(UserAllianceRequestLog.findAllianceNameFromRequestLog(Integer.parseInt(widgetId.getSuffix())));
				UserAllianceRequestLog.removeAlliancefromAllianceRequestList(User.userAllianceRequestLogs, Integer.parseInt(widgetId.getSuffix()));
				
				// The info popup is opened with this popup as its listener and the
				// ALLIANCE_JOIN_OPEN_POPUP id.
				PopupGroup.addPopUp(new AllianceInfoPopup(this, alliance, WidgetId.ALLIANCE_JOIN_OPEN_POPUP, false, true));
			} else {
				GenericCharacterMessagePopup cannotjoin = new GenericCharacterMessagePopup(UiText.ALLIANCE_PART_MESSAGE.getText(), UiText.ALLIANCE_LEAVE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_ALREADY_JOINED_BUTTON);
				PopupGroup.addPopUp(cannotjoin);
			}
			// The popup is stashed in both branches, including right after the cannot-join message
			// is shown as its own popup.
			stash();
			break;
		case CLOSE_BUTTON:
			// Hides the on-screen keyboard before stashing the popup.
			Gdx.input.setOnscreenKeyboardVisible(false);
			stash();
			break ;
		case BACK_BUTTON:
			// The headquarters menu is restored only when the user has no alliance. An existing
			// ALLIANCE_MENU_POP_UP popup is activated again; otherwise a new AllianceHQMenu is
			// added.
			if(User.getUserAlliance() == null) {
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if(allianceHQ == null) {
					AllianceHQMenu alliancemenupopup = new AllianceHQMenu();
					PopupGroup.addPopUp(alliancemenupopup);
				} else {
					allianceHQ.activate();
				}
			}
			stash();
			break ;
		default:
			break;
		}

	}

}
