/*
 * Builds a daily check-in popup with one reward box per entry in User.userDailyBonus.rewards, laid
 * out in a horizontally scrolling row. Boxes up to today's index get a dimmed copy of the box and
 * a rotated "collected" stamp on top. The constructor sets the title and close button, then
 * initialize builds the row and fills itemsChecked and daysToWait. act reads itemsChecked to
 * scroll the row once, as soon as the scroll pane has room to scroll. The play button stashes the
 * popup before the click reaches the superclass.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class DailyBonusPopup extends PopUp{
	ScrollPane scrollPane;
	/**
	 * Stays true until act has done its single scroll positioning.
	 */
	boolean firstRender = true;
	/**
	 * Count of boxes marked collected, set in initialize and used by act to pick the scroll
	 * offset.
	 */
	int itemsChecked = 0;
	/**
	 * Value shown in the counter circle; 0 means "not yet found" while initialize runs.
	 */
	int daysToWait = 0;
	
	private static UiAsset getBg(){
		return UiAsset.get("ui/dailybonus/bgdailybonus.png", 0, 0, 701, 407, false);
	}
	private static UiAsset getCollectedStamp(){
		return UiAsset.get("ui/dailybonus/collectedstamp.png", 0, 0, 180, 129, false);
	}
	private static UiAsset getDailyBonusBox(){
		return UiAsset.get("ui/dailybonus/dailybonusbox.png", 0, 0, 180, 129, false);
	}
	private static UiAsset getCounterBg(){
		return UiAsset.get("ui/dailybonus/bgcounter.png", 0, 0, 49, 48, false);
	}
	public static UiAsset getGoldImage(){
		return UiAsset.get("ui/dailybonus/gold1.png", 0, 0, 66, 48, false);
	}
	@Override
	protected void pushRequiredTextureAssets() {
	}

	public DailyBonusPopup() {
		super(getBg(), WidgetId.DAILY_BONUS_POP_UP);
		setListener(this);
		
		Label.LabelStyle dailyBonusStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
		dailyBonusStyle.fontColor.set(Color.BLACK);
		initTitleAndCloseButton(UiText.DAILY_BONUS_TITLE.getText(), dailyBonusStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_TWO.getValue(), UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
		titleLabel.drawShadow(Color.WHITE);
		initialize();
	}

	private void initialize() {
		int todayIndex;
		// A retention count of 0 or less falls back to index 1, so the first day always shows as
		// collected.
		if(User.userDailyBonus.retentionDayCount()>0)
			todayIndex = User.userDailyBonus.retentionDayCount();
		else
			todayIndex = 1;
		VerticalContainer dailyBonusDetailContainer = new VerticalContainer(this);
		VerticalContainer dailyBonusContentContainer = new VerticalContainer();
		Container dailyBonusGroupContainer = new Container();
		scrollPane = new ScrollPane(dailyBonusGroupContainer); 
		scrollPane.setFadeScrollBars(false);
		// Only vertical scrolling is disabled; the row scrolls horizontally.
		scrollPane.setScrollingDisabled(false, true);
		// i is the 1-based day position; the reward for it sits at index i-1.
		for(int i=1; i<=User.userDailyBonus.rewards.size(); i++ ){
			// Every box but the last gets right padding, so the row has no trailing gap.
			if(i!=User.userDailyBonus.rewards.size())
				dailyBonusGroupContainer.add(getCollectItemContainer(User.userDailyBonus.rewards.get(i-1),i,i<=todayIndex)).padRight(UIProperties.FOURTY.getValue());
			else
				dailyBonusGroupContainer.add(getCollectItemContainer(User.userDailyBonus.rewards.get(i-1),i,i<=todayIndex));
			// Taken from the first reward after today that yields a nonzero difference, e.g.
			// retention 3 and reward 4 with day 5 give 2.
			if(daysToWait==0 && i>todayIndex)
				daysToWait= User.userDailyBonus.rewards.get(i-1).day - User.userDailyBonus.retentionDayCount();
			if(i<=todayIndex)
				itemsChecked++;
			
		}
		// When every reward is within today's index, or no difference was nonzero, the counter
		// shows 1.
		if(daysToWait==0)
			daysToWait=1;
		dailyBonusContentContainer.add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_SIXTY.getValue());
		
		Container dailyBonusTextContainer = new Container();
		Container collectionCount = new Container(getCounterBg());
		Label daysCount = new Label(""+daysToWait,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		daysCount.setColor(Color.BLACK);
		collectionCount.add(daysCount).expand().center().padRight(UIProperties.TWO.getValue());
		dailyBonusTextContainer.add(collectionCount);
		Label daysCountText = new Label(UiText.DAILY_BONUS_CHECKIN.getText(),KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		daysCountText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		dailyBonusTextContainer.add(daysCountText).padLeft(UIProperties.FIVE.getValue());
		dailyBonusContentContainer.add(dailyBonusTextContainer).padTop(UIProperties.TEN.getValue());
		dailyBonusDetailContainer.add(dailyBonusContentContainer).width(UIProperties.SIX_HUNDRED_AND_EIGHTY.getValue()).height(UIProperties.TWO_HUNDRED_THIRTY.getValue()).expand().top();
		dailyBonusDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,UiAsset.BUTTON_BLUE_MEDIUM_H,WidgetId.PLAY_DAILY_BONUS_BUTTON,UiText.PLAY.getText(),KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padTop(UIProperties.TWELVE.getValue());
		add(dailyBonusDetailContainer).expand().top().padTop(UIProperties.FOURTEEN.getValue());
	}

	/**
	 * The overlay for collected boxes is added with addActor rather than as a cell, and placed by
	 * explicit x and y over the box.
	 */
	private Container getCollectItemContainer(DailyBonusItem bonusitem,int dayCount,boolean isCollected) {
		VerticalContainer collectItemContainer= new VerticalContainer();
		Container itemContainer = new Container(getDailyBonusBox());
		// Gold is the default icon; only ASSET rewards swap in a unit icon, and every other type
		// keeps gold.
		TextureAssetImage assetImage = new TextureAssetImage(getGoldImage());
		switch(GenericReward.RewardType.getRewardType(bonusitem.rewardType)) { 
			case ASSET :
				assetImage =ResearchBuildingPopUp.getTextureUnitIcon(bonusitem.getReward().id,1);
				break;
			case RESOURCE :
				assetImage = new TextureAssetImage(getGoldImage());
				break;
			default :
				break;
		}
		Container imageContainer = new Container();
		Container countContainer = new Container();
		imageContainer.addImage(assetImage).height(UIProperties.FOURTY_EIGHT.getValue()).width(UIProperties.SIXTY_SIX.getValue()).expand().center().padTop(-UIProperties.TEN.getValue());
		Label itemCount = new Label(UiText.X.getText()+bonusitem.quantity,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		// Negative padding pushes the quantity label past the box's bottom-right corner.
		countContainer.add(itemCount).expand().right().bottom().padBottom(-UIProperties.THIRTY.getValue()).padRight(-UIProperties.TWENTY.getValue());
		itemContainer.stack(imageContainer,countContainer);
		
		collectItemContainer.add(itemContainer);
		Label dayCountLabel = new Label(UiText.DAY.getText()+dayCount,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		dayCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
		collectItemContainer.add(dayCountLabel).padTop(-UIProperties.SIX.getValue());
		if(isCollected){
			TextureAssetImage checkedImage = new TextureAssetImage(getDailyBonusBox());
			// Black at 0.7 alpha turns the duplicate box into a dark shade over the original.
			checkedImage.setColor(0, 0, 0, 0.7f);
			checkedImage.setY(UIProperties.THIRTY_THREE.getValue());
			checkedImage.setX(-UIProperties.TWO.getValue());
			collectItemContainer.addActor(checkedImage);
			Container collectedStampContainer = new Container(getCollectedStamp());
			Label collectedLabel = new Label(UiText.COLLECTED.getText(),KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			collectedLabel.setColor(75/255f, 233/255f, 20/255f, 1);
			collectedStampContainer.add(collectedLabel).padBottom(UIProperties.TEN.getValue());
			Group collectedStamp = new Group();
			collectedStamp.addActor(collectedStampContainer);
			// Tilts the stamp 13 degrees.
			collectedStamp.rotate(13);
			collectedStamp.setX(UIProperties.TEN.getValue());
			collectedStamp.setY(UIProperties.TEN.getValue());
			collectItemContainer.addActor(collectedStamp);
		}
		return collectItemContainer;
	}


	@Override
	public void act(float delta) {
		// getMaxX stays 0 until layout makes the content wider than the viewport, so the scroll
		// waits until it can take effect. With gold width w and 3 checked boxes, the offset is
		// 2*2*(w+40).
		if(firstRender && scrollPane.getMaxX() > 0f){
			firstRender = false;
  			scrollPane.setScrollX((itemsChecked-1)*2*(getGoldImage().getWidth()+40));
  		}
		// The superclass act still runs every frame, whether or not the scroll was applied.
		super.act(delta);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
			case PLAY_DAILY_BONUS_BUTTON:
				// The popup is stashed before the superclass handles the click.
				stash();
				break;
			default :
				break;
		}
		super.click(widgetId);
	}

}
