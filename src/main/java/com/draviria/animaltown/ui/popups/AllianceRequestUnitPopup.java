/*
 * Builds a popup for requesting units from the alliance. It shows a supply bar with the current
 * supply count against the supply maximum, and a scrollable grid of icons for the user's unlocked
 * units. Below them are a label and a Request button. The Request button and its row report clicks
 * to the listener given to the constructor, not to this popup. The title's close button reports to
 * this popup, which stashes itself on any click it receives.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

public class AllianceRequestUnitPopup extends PopUp implements IClickListener,IStateTransitionListener{
	/**
	 * Receives the ALLIANCE_UNIT_RECEIVED_BUTTON click from the request row. This popup only
	 * handles clicks from its own title buttons.
	 */
	private IClickListener listner;
	/**
	 * The root column must exist before initializeLayout runs, because the layout fills it. The
	 * constructor adds it to the popup afterwards.
	 */
	private VerticalContainer allianceRequestPrepContainer;

	public AllianceRequestUnitPopup(IClickListener listner) {
		super(AttackPreperationPopup.getBgAsset(),WidgetId.ALLIANCE_REQUEST_POPUP);
		this.listner = listner;
		initTitleAndCloseButton(UiText.ALLIANCE_REQUEST_UNITS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.EIGHTEEN.getValue(),(int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
		allianceRequestPrepContainer = new VerticalContainer();
		initializeLayout();
		add(allianceRequestPrepContainer).expand().top();
	}


	private void initializeLayout() {
		Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(),UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		final Stack progressBarStack = new Stack();

		Container progressBar = new Container();
		// The bar runs from 0 to the supply maximum and is filled to the user's current supply.
		// For example, 120 supply with a maximum of 500 fills about a quarter of it.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(AttackPreperationPopup.getProgressBarBg(),AttackPreperationPopup.getProgressBarFill(),AllianceSendUnitPopup.getBarLeft(),AllianceSendUnitPopup.getBarRight(),0,DbResource.Resource.SUPPLY.getMaxLimit(),User.getResourceCount(DbResource.Resource.SUPPLY).intValue(),UIProperties.ONE.getValue(),0f);
		final Container timerContainer = new Container();

		// The text repeats the same two values, for example "Supply Count: 120/500".
		Label remainingTimeLabel = new CustomLabel("Supply Count: "+User.getResourceCount(DbResource.Resource.SUPPLY)+"/"+DbResource.Resource.SUPPLY.getMaxLimit(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		remainingTimeLabel.setAlignment(Align.top, Align.center);
		// A negative top pad moves the text up by two units so it sits over the bar.
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());

		progressBar.add(tournamentTimerProgressBar);
		progressBarStack.add(progressBar);
		// The Stack draws the timer container's label on top of the progress bar, which was added
		// first.
		progressBarStack.add(timerContainer);
		// A negative left pad pulls the bar ten units toward the glow icon.
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
		allianceRequestPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());

		Container unitDetailsContainer = new Container();
		Container userTotalUnitsContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true,false);
		// Nothing is added to this container here. It only fills the right-hand column beside the
		// unit scroll pane.
		Container userAttackUnitsContainer = new Container();
		// Unit icons are laid out five per row, with a filler cell to pad the grid
		int countUnitsInRow  = 0;
		for (Asset asset : User.getUnLockedUnits()) {
			userTotalUnitsContainer.add(initializeUnitDetailLayout(asset)).top().padTop(UIProperties.FIVE.getValue());
			countUnitsInRow++;
			if(countUnitsInRow % 5 == 0) {
				userTotalUnitsContainer.row();
			}
		}
		// countUnitsInRow holds the total number of units, not the count in the current row. With
		// 3 units, a filler of colspan 2 completes the first row. With 0 units, one filler spans
		// all 5 columns. With 7 units, a new row begins after the fifth icon, icons 6 and 7 go on
		// it, and the filler of colspan 5 goes on the row after that.
		if(countUnitsInRow < 5) {
			userTotalUnitsContainer.add(new Container()).colspan(5-countUnitsInRow).expand().top();
		} else {
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
		}
		unitDetailsContainer.add(scrollPane).expand().fill().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).padTop(UIProperties.TEN.getValue()).padLeft(UIProperties.EIGHT.getValue()).padRight(UIProperties.EIGHT.getValue());
		unitDetailsContainer.add(userAttackUnitsContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().bottom().left();
		allianceRequestPrepContainer.add(unitDetailsContainer).width(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill();
		// Both containers take listner, so the Request button's click goes straight to the caller.
		Container textAndButtonContainer = new Container(listner);
		Label memberLabel = new CustomLabel(UiText.ALLIANCE_REQUEST_TROOPS.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		memberLabel.setAlignment(Align.left);
		Container attackButtonContainer = new Container(listner);
		attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_D, WidgetId.ALLIANCE_UNIT_RECEIVED_BUTTON,UiText.REQUEST.getText(),  KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).padTop(20);
		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).expand().padBottom(UIProperties.SIXTEEN.getValue());
		allianceRequestPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().left();

	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	/**
	 * Builds one grid tile. The level defaults to 1 when the user owns none of this unit.
	 * Otherwise it is read from the first actor returned for the asset's last state, and the icon
	 * is chosen by asset id and that level.
	 */
	private Container initializeUnitDetailLayout(Asset asset) {
		Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
		Stack stack = new Stack();
		Container bgContainer = new Container();
		int currentLevel = 1;
		if(UserAsset.getAssetCount(asset) > 0) {
			List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
			if(actor.size() > 0) {
				currentLevel = actor.get(0).userAsset.getLevel();
			}
		}
		TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);
		// The icon is drawn at 0.9 of its size inside the queue background.
		bgContainer.addImage(unitImage,0.9f,0.9f);
		stack.addActor(bgContainer);
		unitDetail.add(stack).expand().fill();
		return unitDetail;
	}

	@Override
	public void click(WidgetId widgetId) {
		// The switch has no cases, so any click that reaches this listener stashes the popup
		// before the base PopUp handling runs.
		switch (widgetId) {
		default:
			break;
		}
		stash();
		super.click(widgetId);
	}


	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {

	}

}
