/*
 * Builds one leaderboard row: a background container holding the rank, an alliance insignia under
 * a frame patch, the name with optional details, a medal count and an action button. The
 * constructor picks the background by whether the row is the current player's, then
 * initializeFrontView adds the cells left to right into that container. The button is visible only
 * when the row is for another player or another alliance. The listener passed in is attached to
 * the background and the button container, and this class's own click and focus methods do
 * nothing.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.text.NumberFormat;

public class LeaderboardList extends Container implements IClickListener, IQuestTaskUI{
	
	/**
	 * Background container for the row; it is created in the constructor and every cell is added
	 * to it.
	 */
	Container front;
	
	/**
	 * The 735x78 region matches the 78-unit row height the constructor sets.
	 */
	public static UiAsset getBgAsset()
	{
		return UiAsset.get("ui/leaderboard/bgleaderboardrow.png", 0, 0, 735,78, false);
	}
	
	public static UiAsset getUserBgAsset()
	{
		return UiAsset.get("ui/leaderboard/bgleaderboardrowplayer.png", 0, 0, 735,78, false);
	}
	
	/**
	 * The 72x58 patch is stacked on top of the insignia image as its frame.
	 */
	public static UiAsset getInsigniaPatchBgAsset()
	{
		return UiAsset.get("ui/leaderboard/bgleaderboardiconpatch.png", 0, 0, 72,58, false);
	}
	
	public static UiAsset getUserInsigniaPatchBgAsset()
	{
		return UiAsset.get("ui/leaderboard/bgleaderboardiconpatchplayer.png", 0, 0, 72,58, false);
	}
	
	/**
	 * The widget's suffix is compared with the current user id or alliance id to decide whether
	 * the button is shown, and isUser switches to the highlighted row and patch assets.
	 */
	public LeaderboardList(WidgetId widget, int rank, String name, String details, int medal, String allianceFlag, Label.LabelStyle labelStyle, String buttonText, LeaderboardType type, IClickListener listener, boolean isUser)
	{
		super(buttonText);
		if(isUser)
			front = new Container(getUserBgAsset(), WidgetId.QUEST_TASK);
		else
			front = new Container(getBgAsset(), WidgetId.QUEST_TASK);
		front.setListener(listener);
		initializeFrontView(front, widget, rank, name, details, medal, allianceFlag, labelStyle, buttonText, type, listener, isUser);
		// Fixed height equal to the background asset's height, so the rows line up.
		this.add(front).height(UIProperties.SEVENTY_EIGHT.getValue());
	}

	private void initializeFrontView(Container front1, WidgetId widget, int rank, String name, String details, int medal, String allianceFlag, Label.LabelStyle labelStyle, String buttonText, LeaderboardType type, IClickListener listener, boolean isUser) {
		
		Container rankContainer = new Container();
		// NumberFormat.getInstance() uses the default locale's grouping, so with an English locale
		// rank 1234 shows as "1,234".
		Label rankLabel = new CustomLabel(NumberFormat.getInstance().format(rank), labelStyle);
		rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		rankContainer.add(rankLabel).center().padBottom(UIProperties.SIX.getValue()).padLeft(UIProperties.TEN.getValue());
		front1.add(rankContainer).width(UIProperties.FIFTY.getValue()).fill().center().padLeft(UIProperties.FOURTY.getValue());

		Container InsigniaContainer = new Container();
		Container  allianceImage = new Container(); 
		Container  allianceImagePatach = new Container();
		if(isUser)
		{
			allianceImagePatach.addImage(getUserInsigniaPatchBgAsset()).padTop(7f);
		}
		else
		{
			allianceImagePatach.addImage(getInsigniaPatchBgAsset()).padTop(7f);
		}
		// With a null or empty flag no insignia image is added and only the patch frame shows; a
		// non-numeric flag makes Integer.parseInt throw NumberFormatException.
		if(allianceFlag != null && !allianceFlag.equals(""))
		{
			allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(allianceFlag))).size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padTop(UIProperties.TEN.getValue());
		}
		// Stack order sets drawing order, so the patch is drawn over the insignia.
		InsigniaContainer.stack(allianceImage, allianceImagePatach).size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padLeft(4f);

		VerticalContainer detailMenu = new VerticalContainer();
		Label nameLabel = new CustomLabel(name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		// With details, the name sits at the top and a negative top pad pulls the detail line up
		// under it; without details, the name alone expands to fill the cell.
		if(details != null && !details.equals(""))
		{
			detailMenu.add(nameLabel).left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
			Label detailLabel = new CustomLabel(details, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			detailMenu.add(detailLabel).expand().left().top().padLeft(UIProperties.THIRTY.getValue()).padTop(-UIProperties.FOUR.getValue());
		}
		else
		{
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
		}
		// Insignia and text share one 150x58 cell, and the 30-unit left pad on the text keeps it
		// clear of the insignia.
		front1.stack(InsigniaContainer, detailMenu).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).height(UIProperties.FIFTY_EIGHT.getValue()).left().padBottom(UIProperties.TEN.getValue()).padLeft(26f);
		
		Container medalLabelContainer = new Container();
		medalLabelContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).expand().right();
		Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(medal), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalLabelContainer.add(medalLabel).padBottom(UIProperties.FOUR.getValue());
		front1.add(medalLabelContainer).expand().fill().right().padRight(UIProperties.EIGHT.getValue());
		
		Container buttonContainer = new Container();  
		buttonContainer.setListener(listener);
		// For a USER row the button shows unless the suffix is the current user's id. For an
		// ALLIANCE row it shows when the player has no alliance or the suffix names a different
		// alliance, so a player with no alliance sees the button on every alliance row.
		if(type == LeaderboardType.USER && !widget.getSuffix().equals(User.getUserId()))
		{
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		}
		else if(type == LeaderboardType.ALLIANCE && (User.getUserAlliance() == null || !widget.getSuffix().equals(User.getUserAlliance().getAllianceId())) )
		{
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		}
		else
		{
			// Own entry: keep the button's space in the layout but hide it
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).getWidget().setVisible(false);
		}
		front1.add(buttonContainer).padRight(UIProperties.THIRTY_FOUR.getValue());
	}
	
	@Override
	public void click(WidgetId widgetId) 
	{
		// The only case is default, so clicks on this row itself do nothing.
		switch (widgetId)
		{
		default:
			break;
		}
	}
	@Override
	public void unfocus()
	{
		
	}
	@Override
	public void focus()
	{

	}	
	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}
	
	public enum LeaderboardType
	{
		USER,
		ALLIANCE
	}

	/**
	 * The row keeps no quantity, so this does nothing.
	 */
	@Override
	public void updateTaskQuantity(int quantity) {
		
	}
}
