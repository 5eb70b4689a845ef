/*
 * Builds the popup shown before attacking another user's base: a supply gauge, a scrollable
 * five-column grid of the player's combat units grouped by asset with their counts, the caller's
 * description text and an attack button. The constructor sets the title, fills attackPrepContainer
 * through initializeLayout, adds it to the popup and then calls the prefetch hook.
 * getCombatAssetMap tallies User.combatAssets per Asset, and sortHashMap returns them in
 * descending count order, which sets the order of the grid. A click on the attack button switches
 * to the enemy base using the stored userid and switchmode. Every click stashes the popup before
 * passing the id to the parent's click handling.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttackPreperationPopup extends PopUp implements IClickListener,IStateTransitionListener {

	
	private static final long DIFF_EXPIRED_TIME = 120L;
	/**
	 * Static, so it is shared by every instance of the popup; disposeOnFinish resets it to zero.
	 */
	private static long diffRequestTime = 0L;
	private VerticalContainer attackPrepContainer;
	private UiText description;
	/**
	 * userid and switchmode are kept only so the attack click can hand them to
	 * User.switchToEnemyBase.
	 */
	private String userid;
	private Config.SwitchMode switchmode;
	/**
	 * Full-screen background region: 800x480 pixels taken from offset 0,0 of the image.
	 */
	public static UiAsset getBgAsset() {
		return UiAsset.get("ui/attackpreperation/bgattackprep.png", 0, 0, 800, 480, false);
	}
	
	public static UiAsset getAttackPrepBg() {
		return UiAsset.get("ui/attackpreperation/bgattackprepbar.png", 0, 0, 438, 36, false);
	}
	
	public static UiAsset getProgressBarBg() {
	   return UiAsset.get("ui/attackpreperation/progressbarborder.png", 0, 0, 396, 19, false);	
	}
	
	public static UiAsset getProgressBarFill() {
	   return UiAsset.get("ui/attackpreperation/bgtournamentbarfill1.png", 0, 0, 385, 15, false);	
	}
	

	public AttackPreperationPopup(String userid,Config.SwitchMode switchmode,UiText description) {
		super(getBgAsset(), WidgetId.ATTACK_PREPERATION_POPUP);
		this.description=description;
		this.userid=userid;
		this.switchmode=switchmode;
		// While a forced guided task is active, only the title is set and no close button is
		// created.
		if (KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
			initTitle(UiText.ATTACK.getText(),titleLabelStyle,(int)UIProperties.EIGHTEEN.getValue());	
		}
		else {
		initTitleAndCloseButton(UiText.ATTACK.getText(), titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,(int)UIProperties.EIGHTEEN.getValue(),(int)UIProperties.SIXTEEN.getValue(),(int)UIProperties.TWELVE.getValue());	
		}

		// The container must exist before initializeLayout runs, because that method adds every
		// row to it.
		attackPrepContainer=new VerticalContainer();
		initializeLayout();
		add(attackPrepContainer).expand().top();
		
		prefetchDiffIfConditionsMet();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	private void initializeLayout()
	{
		
		Container progressBarContainer=new Container(getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(),UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		Stack progressBarStack=new Stack();
		Container progressBar=new Container();
		// The bar runs from 0 to the SUPPLY maximum, and its current value is the user's supply
		// count truncated to an int.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(),getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), 0, DbResource.Resource.SUPPLY.getMaxLimit(),User.getResourceCount(DbResource.Resource.SUPPLY).intValue(), UIProperties.ONE.getValue(),0f);
		Container timerContainer=new Container();
		// Shows current over maximum supply, for example "Supply Count: 40/100" when the user
		// holds 40 of a 100 limit.
		Label remainingTimeLabel=new CustomLabel("Supply Count: "+User.getResourceCount(DbResource.Resource.SUPPLY)+"/"+DbResource.Resource.SUPPLY.getMaxLimit(),KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		remainingTimeLabel.setAlignment(Align.top, Align.center);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
		progressBar.add(tournamentTimerProgressBar);
		progressBarStack.add(progressBar);
		// The label container is added after the bar, so the Stack draws the text on top of the
		// bar.
		progressBarStack.add(timerContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
		attackPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());
		
		//initialized Unit Container
		Container userTotalUnitsContainer = new Container();
		
		//Initializing scroll pane
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling is allowed, so the grid only
		// scrolls up and down.
		scrollPane.setScrollingDisabled(true, false);
		int countUnitsInRow = 0;
		
		// Iteration follows the LinkedHashMap order from getCombatAssetMap, so the most numerous
		// unit types fill the first cells.
		for (java.util.Map.Entry<Asset, Integer> entry : getCombatAssetMap(User.combatAssets).entrySet()) {
			userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue())).top().padTop(UIProperties.THREE.getValue());
			countUnitsInRow++;				
			//when 5 units are in a row add a new row
			if(countUnitsInRow%5 ==  0){ userTotalUnitsContainer.row();}
		}
		//adding invisible bg to make scrollPane take all the full space
		if(countUnitsInRow < 5) userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
		else 
		{
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
		}
		
		attackPrepContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
	
		//initializing text and button
		Container textAndButtonContainer=new Container();
		// The caller-supplied description is shown left-aligned beside the attack button.
		Label memberLabel=new CustomLabel(description.getText(),KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		memberLabel.setAlignment(Align.left);
		Container attackButtonContainer=new Container(TournamentPopUp.getButtonShadowBg());
		// Routes the attack button's clicks to this popup's click method.
		attackButtonContainer.setListener(this);
		CustomDisablingTextButton attackButton=attackButtonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText(),KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
		attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
		
		attackPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
		
	}
	
	/**
	 * Counts the UserAsset entries per Asset. For example, three entries of asset A and one of
	 * asset B give {A=3, B=1}, which is then returned as A before B.
	 */
	public Map<Asset, Integer> getCombatAssetMap(List<UserAsset> combatAssets){
		Map<Asset, Integer> combatAssetMap = new HashMap<Asset, Integer>();
		for(UserAsset combatAsset:combatAssets){
			if(combatAssetMap.containsKey(combatAsset.getAsset())){
				int count = combatAssetMap.get(combatAsset.getAsset());
				combatAssetMap.put(combatAsset.getAsset(), count+1);
			}
			else combatAssetMap.put(combatAsset.getAsset(), 1);
		}
		return sortHashMap(combatAssetMap);
	}

	
	
	
	/**
	 * Orders the entries by descending count. compare negates the natural order, so compare(1, 3)
	 * returns 1 and the entry with 3 comes first. Collections.sort is stable, but ties keep the
	 * HashMap's iteration order, which is unspecified.
	 */
	private Map<Asset, Integer> sortHashMap(Map<Asset, Integer> combatAssetMap) {
		List<Map.Entry<Asset, Integer>> combatAssetList = new ArrayList<Map.Entry<Asset, Integer>>( combatAssetMap.entrySet() );

		Collections.sort( combatAssetList, new Comparator<Map.Entry<Asset, Integer>>() {
			public int compare( Map.Entry<Asset, Integer> o1, Map.Entry<Asset, Integer> o2 ) {
				return -(((Comparable)((Map.Entry)(o1)).getValue())).compareTo(((Map.Entry)(o2)).getValue());
			}
		});
		
		// A LinkedHashMap keeps insertion order, so the sorted order survives when callers iterate
		// over the result; a HashMap would lose it.
		Map<Asset, Integer> sortedCombatAssetMap = new LinkedHashMap<Asset, Integer>();
		for(Map.Entry<Asset, Integer> combatAsset:combatAssetList){
			sortedCombatAssetMap.put(combatAsset.getKey(), combatAsset.getValue());
		}
		
		return sortedCombatAssetMap;
	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
	}
	

	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	/**
	 * Builds one grid cell: the unit icon on the training-queue background, with the count drawn
	 * at the top left.
	 */
	private Container initializeUnitDetailLayout(Asset asset , int count)
	{
		Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
		Stack stack = new Stack();
		Container bgContainer = new Container();
		// The icon's level defaults to 1. When the user owns the asset, it takes the level of the
		// first actor returned for the asset's last state.
		int currentLevel = 1;
		if(UserAsset.getAssetCount(asset) > 0)
		{
			List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(),1);
			if(actor.size() > 0) currentLevel = actor.get(0).userAsset.getLevel();
		}
		TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id,currentLevel);
		bgContainer.addImage(unitImage,0.9f,0.9f);
		stack.addActor(bgContainer);
		VerticalContainer contentContainer = new VerticalContainer();
		Label countLabel = new CustomLabel(""+count,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.ONE.getValue());
		stack.addActor(contentContainer);
		unitDetail.add(stack).expand().fill();
		return unitDetail;
	}
	
	public void prefetchDiffIfConditionsMet()
	{
	}

	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
		// Calls the prefetch hook, switches to the enemy base with the stored userid and
		// switchmode, and then stashes the popup.
		case ATTACK_ENEMY_BUTTON:
			prefetchDiffIfConditionsMet();
			User.switchToEnemyBase(userid,switchmode);
			stash();
			break;
		
		// Any other widget, such as the close button, only stashes the popup.
		default:
			stash();
			break;
		}
		// Runs for every widget after the popup has been stashed.
		super.click(widgetId);
	}
	
	/**
	 * Resets the shared request time so the next popup starts again from zero.
	 */
	public static void disposeOnFinish() {
		diffRequestTime = 0L;		
	}
}
