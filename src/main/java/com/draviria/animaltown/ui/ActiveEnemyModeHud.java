/*
 * Builds and drives the combat heads-up display: player and enemy health panels, a countdown
 * timer, a tap hint, and a pre-attack stats panel, or only an enemy name and level panel in visit
 * mode. Callers first fill the pre-attack labels with updatePreAttackStatsWidget, then call
 * addAttackWidget, which swaps the stats panel for steel and fuel loot bars, retreat and power-up
 * buttons and an optional medal counter. During combat, updateTimer, the HP update methods and
 * updateEnemyHudResource push values into those widgets. The instance is its own click listener
 * and routes button ids to the combat selection menu.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.EnemyHudProgressBar;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;

/**
 * Every widget hangs off hudContainer; the fields below are kept so the update methods can rewrite
 * text and progress after layout.
 */
public class ActiveEnemyModeHud extends Container {
	Container hudContainer;
	
	Label timerLabel;

	Label enemyHPLable;
	Label playerHPLable;
	Label enemyLevelLabel;
	Label playerLevelLabel;
	Label playerNameLabel;
	Label enemyNameLabel;
	Label victoryMedalLabel;
	Label looseMedalLabel;
	Label fuelAvailableLabel;
	Label steelAvailableLabel;

	EnemyHudProgressBar enemyHPProgressBar;
	EnemyHudProgressBar playerHPProgressBar;
	EnemyHudProgressBar fuelProgressBar;
	EnemyHudProgressBar steelProgressBar;
	
	
	
	Container statsContainer;
	
	/**
	 * Set only by setTimerToBlink; while true, act toggles the timer label's visibility.
	 */
	private boolean bBlinkTimer = false;
	/**
	 * Seconds gathered since the last visibility toggle; reset to 0 after each toggle.
	 */
	private float blinkTime = 0;
	/**
	 * Latches after the mission-complete menu is shown, so it appears at most once for this HUD
	 * instance.
	 */
	private boolean isTaskCompleteShown = false;
	private static final String DEFAULT_INFO_TEXT = "TAP ON HIGHLIGHTED AREA TO START ATTACK";
	private Container infoContainer;
	private CustomLabel infoLabel;

	/**
	 * Loot totals copied in updatePreAttackStatsWidget and used by addAttackWidget as the steel
	 * and fuel bar bounds.
	 */
	int fuelAvailable;
	int steelAvailable;
	/**
	 * Attack length from initializeTimer, in milliseconds.
	 */
	float totalDurationInMillis = 0;
	/**
	 * Elapsed milliseconds at the last timer text refresh, used to refresh at most once per
	 * second.
	 */
	int lastTimerUpdateTime = 0;
	
	
	/**
	 * Each asset getter does a fresh lookup by group and name. The full, half and empty groups
	 * give the three looks the HP bars switch between.
	 */
	private static UiAsset getBgPlayerHPAsset(){
		return UiAsset.get("enemyhud", "bgplayerhp");
	}
	
	private static UiAsset getBgVisitPlayerAsset(){
		return UiAsset.get("enemyhud", "bgplayerinfobase");
	}
	
	private static UiAsset getBgPreAttackAsset(){
		return UiAsset.get("enemyhud", "bgpreattackbase");
	}
	
	//CASE TYPE : FULL
	private static UiAsset getFullHPProgressLeft(){
		return UiAsset.get("enemyhud", "bgplayerhpfill02");
	}
	private static UiAsset getFullHPProgressFill(){
		return UiAsset.get("enemyhud", "bgplayerhpfill01");
	}
	private static UiAsset getFullHPProgressRight(){
		return UiAsset.get("enemyhud", "bgplayerhpfillslot");
	}
	
	//CASE TYPE : HALF
	private static UiAsset getHalfHPProgressLeft(){
		return UiAsset.get("enemyhud", "bgenemyhpfill02");
	}
	private static UiAsset getHalfHPProgressFill(){
		return UiAsset.get("enemyhud", "bgenemyhpfill01");
	}
	private static UiAsset getHalfHPProgressRight(){
		return UiAsset.get("enemyhud", "bgenemyhpfillslot");
	}

	//CASE TYPE : EMPTY
	private static UiAsset getEmptyHPProgressLeft(){
		return UiAsset.get("enemyhud", "bgredhpfill02");
	}	
	
	private static UiAsset getShieldBgAsset(){
		return UiAsset.get("ui/sheild/dividershieldactive.png", 0, 0, 764, 29, false);
	}
	
	private static UiAsset getEmptyHPProgressFill(){
		return UiAsset.get("enemyhud", "bgredhpfill01");
	}
	private static UiAsset getEmptyHPProgressRight(){
		return UiAsset.get("enemyhud", "bgredhpfill00");
	}
	
	private static UiAsset getSteelFuelProgressBg(){
		return UiAsset.get("enemyhud", "bgattacksteelfuel");
	}
	private static UiAsset getFuelProgressLeft(){
		return UiAsset.get("enemyhud", "bgattackfuelfillslot");
	}
	
	private static UiAsset getFuelProgressFill(){
		return UiAsset.get("enemyhud", "bgattackfuelfill");
	}	
	
	private static UiAsset getSteelProgressLeft(){
		return UiAsset.get("enemyhud", "bgattacksteelfillslot");
	}
	private static UiAsset getSteelProgressFill(){
		return UiAsset.get("enemyhud", "bgattacksteelfill");
	}

	
	private static UiAsset getRetreatButtonBg(){
		return UiAsset.get("enemyhud", "btnretreatbase");
	}

	private static UiAsset getRetreatButton(){
		return UiAsset.get("enemyhud", "btnretreat");
	}

	private static UiAsset getRetreatButtonH(){
		return UiAsset.get("enemyhud", "btnretreath");
	}	
	
	private static UiAsset getBgTimeFill(){
		return UiAsset.get("enemyhud", "bgtime");
	}
	
	private static UiAsset getBgPowerUp(){
		return UiAsset.get("enemyhud", "bgradioactivebase");
	}
	
	private static UiAsset getButtonPowerUp(){
		return UiAsset.get("enemyhud", "butradioactive");
	}
	
	private static UiAsset getButtonPowerUpH(){
		return UiAsset.get("enemyhud", "butradioactiveh");
	}
	
	private static UiAsset getMedalCountBg(){
		return UiAsset.get("enemyhud", "medalcountbg");
	}
	
	
	/**
	 * Position and width come from the shared HUD config, and the HUD registers itself as listener
	 * before any child is built.
	 */
	public ActiveEnemyModeHud(){
		setX(Config.HUD_BASE_X);
		setY(Config.HUD_BASE_Y);
		
		setListener(this);
		hudContainer = new Container();
		initialize();
		// Only the inner container is added, so all later rows and cells go into hudContainer,
		// never into this table.
		add(hudContainer).width(Config.HUD_BOTTOM_WIDTH);
		invalidateHierarchy();
		setWidth(Config.HUD_BOTTOM_WIDTH);
		align(Alignment.CENTER_TOP);
	}
	
	private void initialize() {
		// Visit mode builds only the enemy panel. The player, HP, timer, info and stats fields
		// then stay null, which is why the public methods check isVisitMode before touching them.
		if(Config.isVisitMode()){
			addVisitEnemyWidget();
		}else{
			// The first three calls fill one row as player panel, timer and enemy panel. The info
			// message and stats panel each start a new row and span those three columns.
			addPlayerHPWidget();
			addTimerWidget();
			addEnemyHPWidget();
			addTapInfoMessage();
			addPreattackStatsWidget();
		}
	
	}

	private void addVisitEnemyWidget() {
		Container visitContainer = new Container(getBgVisitPlayerAsset() );
		
		// In visit mode the enemy name and level labels are created here instead of in
		// addEnemyHPWidget, so updatePreAttackStatsWidget can set them in either mode.
		enemyLevelLabel = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		enemyLevelLabel.setColor(0.235f, 0.784f, 1f, 1);
		enemyLevelLabel.setAlignment(Align.center);
		visitContainer.add(enemyLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padBottom(UIProperties.THREE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());
		
		enemyNameLabel = new CustomLabel("PlayerName", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		enemyNameLabel.setColor(0.235f, 0.784f, 1f, 1);
		visitContainer.add(enemyNameLabel).expand().left().padBottom(UIProperties.THREE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());

		hudContainer.add(visitContainer).height(getBgVisitPlayerAsset().getHeight()).width(getBgVisitPlayerAsset().getWidth()).expand().top().left();
	}

	private void addTapInfoMessage() {
		infoContainer = new Container();
		
		UiAsset infoAsset = UiAsset.get("ui/submenu_name_shadow.png", false);
		// The 14-pixel borders on every side keep the shadow's corners unstretched while the
		// centre grows with the text.
		NinePatch patch = infoAsset.getNinePatch((int)UIProperties.FOURTEEN.getValue(), (int)UIProperties.FOURTEEN.getValue(), (int)UIProperties.FOURTEEN.getValue(), (int)UIProperties.FOURTEEN.getValue());
		infoContainer.setBackground(patch);
		LabelStyle protectionLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
		
		infoLabel = new CustomLabel(DEFAULT_INFO_TEXT, protectionLabelStyle);
		infoLabel.setAlignment(Align.center);
		infoContainer.stack(infoLabel).expand().top();
		hudContainer.row();
				
		// colspan(3) makes the hint as wide as the three-cell row above it.
		hudContainer.add(infoContainer).width(Config.HUD_BOTTOM_WIDTH).colspan(3);
	}
	
	/**
	 * Depends on addTapInfoMessage having run, because infoContainer and its cell are created
	 * there. ignore() makes the layout skip the cell's space, and the label goes back to the
	 * default hint for the next showing.
	 */
	public void hideInfoMessage()
	{
		hudContainer.getCell(infoContainer).ignore();
		infoContainer.setVisible(false);
		infoLabel.setText(DEFAULT_INFO_TEXT);
	}
	
	/**
	 * infoLabel is null in visit mode, so this does nothing there.
	 */
	public void setInfoContainerText(String text){
		if(infoLabel!=null){
			infoLabel.setText(text);
			infoContainer.setVisible(true);
			// The container is detached and added again as a new cell at the end of the table. The
			// negative top pad pulls it up over the row above, so it lands wherever the current
			// last row is.
			infoContainer.remove();
			hudContainer.add(infoContainer).width(Config.HUD_BOTTOM_WIDTH).colspan(3).padTop(UIProperties.MINUS_SIXTY_SEVEN.getValue());
		}
	}

	private void addPlayerHPWidget() {
		Container xpContainer = new Container(getBgPlayerHPAsset());
		playerLevelLabel = new CustomLabel("12", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		playerLevelLabel.setColor(0.235f, 0.784f, 1f, 1);
		playerLevelLabel.setAlignment(Align.center);
		xpContainer.add(playerLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TWENTY_THREE.getValue());
		
		playerNameLabel = new CustomLabel("PlayerName", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		playerNameLabel.setColor(0.235f, 0.784f, 1f, 1);
		xpContainer.add(playerNameLabel).expand().left().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.EIGHT.getValue());

		// The player bar uses left and right pieces in natural order. The half and empty sets let
		// it change look as health drops.
		playerHPProgressBar = new EnemyHudProgressBar(null, getFullHPProgressFill(), getFullHPProgressLeft() , getFullHPProgressRight(), 0, 100, 100, 1);
		playerHPProgressBar.top().right();
		playerHPProgressBar.setHalfProgressBarAsset(getHalfHPProgressFill(), getHalfHPProgressLeft() , getHalfHPProgressRight(), true , false);
		playerHPProgressBar.setEmptyProgressBarAsset(getEmptyHPProgressFill(), getEmptyHPProgressLeft() , getEmptyHPProgressRight(), true , false);
	
		Container playerHPProgressBarContainer = new Container();
		Container playerHpLabelContainer=new Container();
		
		playerHPLable = new CustomLabel("100%", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		playerHPLable.setColor(Color.BLACK);
		playerHPLable.setAlignment(Align.right, Align.center);
		playerHpLabelContainer.add(playerHPLable).expand().right().padRight(UIProperties.FOUR.getValue()).top().padTop(UIProperties.MINUS_TWO.getValue());
		
		// The stack puts the percentage label on top of the bar, right-aligned to follow the bar's
		// right-anchored fill.
		playerHPProgressBarContainer.stack(playerHPProgressBar,playerHpLabelContainer).expand().right().top().padTop(UIProperties.TWELVE.getValue()).padRight(UIProperties.TWENTY.getValue());
		
		hudContainer.stack(xpContainer,playerHPProgressBarContainer).height(getBgPlayerHPAsset().getHeight()).width(getBgPlayerHPAsset().getWidth()).expand().right().top().padTop(UIProperties.FIVE.getValue());
	}

	private void addTimerWidget() {
		Container timeContainer = new Container(getBgTimeFill());
		
		// "5:00" is only an initial placeholder; initializeTimer writes the real value.
		timerLabel = new CustomLabel("5:00", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42));
		timerLabel.setAlignment(Align.center);
		timeContainer.add(timerLabel).expand().fill().center().padBottom(UIProperties.FIVE.getValue()).padRight(UIProperties.FOUR.getValue());

		hudContainer.add(timeContainer).height(getBgTimeFill().getHeight()).width(getBgTimeFill().getWidth()).top().padTop(UIProperties.FIVE.getValue());
	}
	
	/**
	 * The first toggle comes once more than 0.5 s has gathered. Then visibility flips about every
	 * half second for as long as bBlinkTimer stays true.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(bBlinkTimer){
			blinkTime += delta;
			if(blinkTime>.5){
				tiggleTimer();
				blinkTime = 0;
			}
		}
	}

	private void tiggleTimer(){
		if(timerLabel.isVisible()){
			timerLabel.setVisible(false);
		}else{
			timerLabel.setVisible(true);
		}
	}
	
	/**
	 * A zero or negative duration ends the countdown. Buttons are disabled only if the timer was
	 * already blinking, blinking stops, the label is forced visible so it doesn't end hidden, and
	 * the value is clamped to 0.
	 */
	public void setTimer(long totalDurationInSec) {
		if(totalDurationInSec<=0){
			disableAllButtons(bBlinkTimer);
			setTimerToBlink(false);
			timerLabel.setVisible(true);
			totalDurationInSec =0;
		}
	    // Whole minutes wrap at 60 and seconds index a shared padding table. For example, 125 s
	    // gives mins 2 and seconds 5, shown as "2:" followed by timeValues[5].
	    int mins    = (int) ((totalDurationInSec / 60)) % 60;
	    int seconds = (int) (totalDurationInSec) % 60;

		timerLabel.setText(mins +":"+ Utility.timeValues[seconds]);
		// Below the blink threshold and above zero the label turns red and blinks. Nothing in this
		// class sets the colour back.
		if(totalDurationInSec > 0 && totalDurationInSec< AssetHelper.getEnemyAttackTimerBlinkThreshold()) {
				timerLabel.setColor(Color.RED);
				setTimerToBlink(true);
		}
	}
	
	public void setTimerToBlink(boolean isBlink){
		bBlinkTimer = isBlink;
	}
	/**
	 * Passing false does nothing. The null checks cover the time before addAttackWidget has
	 * registered the retreat and power-up buttons.
	 */
	public void disableAllButtons(boolean isDisableButton) {
		//disable all the buttons
		if(isDisableButton){
			if(WidgetId.COMBAT_END_ATTACK_BUTTON.getActor()!=null){
				WidgetId.COMBAT_END_ATTACK_BUTTON.getActor().setTouchable(Touchable.disabled);
			}
			if(WidgetId.COMBAT_POWERUP_BUTTON.getActor()!=null){
				WidgetId.COMBAT_POWERUP_BUTTON.getActor().setTouchable(Touchable.disabled);
			}
			
		}
	}

	/**
	 * Skipped entirely while a guided task runs. Otherwise the text is refreshed only when a full
	 * second has passed since the last refresh, or when forced.
	 */
	public void updateTimer(int elapsedTimeInMillis, boolean bForceUpdateTimer, boolean bGuidedTask) {
		if (!bGuidedTask){
		if (elapsedTimeInMillis -lastTimerUpdateTime >= 1000 || bForceUpdateTimer){
			lastTimerUpdateTime = elapsedTimeInMillis;
			// Elapsed time is cut down to whole seconds before subtracting. With a total of 300000
			// ms and 61500 ms elapsed, secIntervals is 61, leaving 239000 ms, which is 239 s,
			// shown as 3:59.
			int secIntervals = elapsedTimeInMillis/1000;
			setTimer((long)(totalDurationInMillis - secIntervals * 1000)/1000) ;
		}
		}
	}
	
	/**
	 * Resetting lastTimerUpdateTime expects elapsed time to restart from 0. 300000 ms shows as 300
	 * s, 5 minutes.
	 */
	public void initializeTimer(float totalDurationInMillis){
		this.totalDurationInMillis = totalDurationInMillis;
		lastTimerUpdateTime = 0;
		setTimer((long)totalDurationInMillis/1000);
	}

	private void addEnemyHPWidget() {
		// The enemy panel reuses the player panel's background texture. It flips the texture
		// horizontally only for its own draw and flips it straight back, so the player panel still
		// draws unflipped.
		Container xpContainer = new Container(getBgPlayerHPAsset()){
			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {
				this.backgroundAsset.getAsset().flip(true, false);
				super.draw(batch, parentAlpha);
				this.backgroundAsset.getAsset().flip(true, false);
			}
		};
		
		enemyNameLabel = new CustomLabel("PlayerName", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		enemyNameLabel.setAlignment(Align.right);
		enemyNameLabel.setColor(0.235f, 0.784f, 1f, 1);
		xpContainer.add(enemyNameLabel).expand().right().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.NINE.getValue());
		
		enemyLevelLabel = new CustomLabel("12", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		enemyLevelLabel.setColor(0.235f, 0.784f, 1f, 1);
		enemyLevelLabel.setAlignment(Align.center);
		xpContainer.add(enemyLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY_FIVE.getValue());		
				
		// Left and right pieces are swapped and the full-state pieces flipped, so the enemy bar
		// mirrors the player bar and is anchored on the left.
		enemyHPProgressBar = new EnemyHudProgressBar(null, getFullHPProgressFill(), getFullHPProgressRight() , getFullHPProgressLeft(), 0, 100, 100, 1);
		enemyHPProgressBar.flipFullRight();
		enemyHPProgressBar.flipFullMid();
		enemyHPProgressBar.setHalfProgressBarAsset(getHalfHPProgressFill(), getHalfHPProgressRight() , getHalfHPProgressLeft(), false , false);
		enemyHPProgressBar.setEmptyProgressBarAsset(getEmptyHPProgressFill(), getEmptyHPProgressRight() , getEmptyHPProgressLeft(), false , false);
		
		Container playerHPProgressBarContainer = new Container();
		Container playerHpLabelContainer=new Container();
		
		enemyHPLable = new CustomLabel("100%", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		enemyHPLable.setColor(Color.BLACK);
		enemyHPLable.setAlignment(Align.left, Align.center);
		playerHpLabelContainer.add(enemyHPLable).expand().left().padLeft(UIProperties.TWO.getValue()).top().padTop(UIProperties.MINUS_TWO.getValue());
		// The percentage label sits left-aligned over the bar to match its mirrored direction.
		playerHPProgressBarContainer.stack(enemyHPProgressBar,playerHpLabelContainer).expand().left().top().padTop(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TWENTY_FOUR.getValue());
		
		hudContainer.stack(xpContainer,playerHPProgressBarContainer).height(getBgPlayerHPAsset().getHeight()).width(getBgPlayerHPAsset().getWidth()).expand().left().top().padTop(UIProperties.FIVE.getValue());
	}

	private void addPreattackStatsWidget(){
		hudContainer.row();
		statsContainer = new Container(getBgPreAttackAsset());

		// Medal rows are built only for users who are not the enemy faction. For those users
		// victoryMedalLabel and looseMedalLabel stay null, which updatePreAttackStatsWidget also
		// checks.
		if(!User.isEnemyFactionUser()){
			TextureAssetImage victoryMedalImage = new TextureAssetImage (UiAsset.POPUP_MEDAL_SMALL_ICON);
			victoryMedalImage.setColor(0.235f, 0.784f, 1f, 1);
			statsContainer.addImage(victoryMedalImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.MINUS_TWELVE.getValue());
			
			// Zero counts are placeholders until updatePreAttackStatsWidget writes the real medal
			// values.
			int wonMedalCount = 0;
			victoryMedalLabel = new CustomLabel("+" + NumberFormat.getInstance().format(wonMedalCount)+" for Victory", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			victoryMedalLabel.setColor(0.235f, 0.784f, 1f, 1);
			statsContainer.add(victoryMedalLabel).expandX().left().padTop(UIProperties.MINUS_TWELVE.getValue()).padLeft(5);
			
			statsContainer.row();
			TextureAssetImage looseMedalImage = new TextureAssetImage (UiAsset.POPUP_MEDAL_SMALL_ICON);
			looseMedalImage.setColor(0.890f, 0.259f, 0.204f, 1f);
			statsContainer.addImage(looseMedalImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());
		
			int looseMedalCount = 0;
			looseMedalLabel = new CustomLabel("-" + NumberFormat.getInstance().format(looseMedalCount)+" for Defeat", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			looseMedalLabel.setColor(0.890f, 0.259f, 0.204f, 1f);
			statsContainer.add(looseMedalLabel).expandX().left().padTop(UIProperties.MINUS_FOUR.getValue()).padLeft(5);

			statsContainer.row();
		}
		TextureAssetImage steelIconImage = new TextureAssetImage (UiAsset.POPUP_STEEL_GLOW_SMALL_ICON);
		statsContainer.addImage(steelIconImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());
	
		// Reset to 0 here. Unless updatePreAttackStatsWidget runs before addAttackWidget, the loot
		// bars are built with a bound of 0.
		steelAvailable = 0;
		steelAvailableLabel = new CustomLabel(NumberFormat.getInstance().format(steelAvailable) + " available", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		steelAvailableLabel.setColor(0.95f, 0.95f, 0.95f, 1);
		statsContainer.add(steelAvailableLabel).expandX().left().padLeft(5);

		statsContainer.row();
		TextureAssetImage fuelIconImage = new TextureAssetImage (UiAsset.POPUP_FUEL_GLOW_SMALL_ICON);
		statsContainer.addImage(fuelIconImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());
		
		fuelAvailable = 0;
		fuelAvailableLabel = new CustomLabel(NumberFormat.getInstance().format(fuelAvailable) + " available", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		fuelAvailableLabel.setColor(1.0f, 0.4f, 0f, 1);
		statsContainer.add(fuelAvailableLabel).expandX().left().padLeft(5);
		
		// colspan(3) lets the stats panel span the full three-column row above.
		hudContainer.add(statsContainer).height(getBgPreAttackAsset().getHeight()).width(getBgPreAttackAsset().getWidth()).colspan(3).expand().right().top();
	}
	
	private Container medalLabelcontainer;

	/**
	 * Does nothing in visit mode. Otherwise ignoring and removing the stats cell frees its row,
	 * and a new row holds loot bars, retreat button and power-up button as three cells.
	 */
	public void addAttackWidget() {
		if(!Config.isVisitMode()){
			if(null!= statsContainer){
				hudContainer.getCell(statsContainer).ignore();
				hudContainer.removeActor(statsContainer);			
			}
			hudContainer.row();
			VerticalContainer steelFuelLootContainer = new VerticalContainer(getSteelFuelProgressBg());
			steelFuelLootContainer.defaults().expand().left().padLeft(UIProperties.SIXTY_FIVE.getValue()).top();
			// The upper style is a new LabelStyle built from the skin style, so changing its font
			// colour below leaves the skin's shared HYBREA_18 style untouched. The lower style is
			// the shared one, used as is.
			LabelStyle upperLabelStyle = new LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			//Black Color code
			upperLabelStyle.fontColor = new Color(0.094f, 0.063f, 0.027f, 1);
			LabelStyle lowerLabelStyle = KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18);
			Container resourcesContainer = new Container();
			// steelAvailable and fuelAvailable, as last set by updatePreAttackStatsWidget, become
			// the upper bound of each loot bar.
			steelProgressBar = new EnemyHudProgressBar(null, getSteelProgressFill(), getSteelProgressLeft(), getSteelProgressLeft(), 0, steelAvailable, 0, upperLabelStyle, lowerLabelStyle,  1);
			steelProgressBar.padLabelTop(-UIProperties.TWO.getValue());
			
			steelFuelLootContainer.add(steelProgressBar).padTop(UIProperties.FIVE.getValue());
			
			fuelProgressBar = new EnemyHudProgressBar(null, getFuelProgressFill(), getFuelProgressLeft(), getFuelProgressLeft(), 0, fuelAvailable, 0, upperLabelStyle, lowerLabelStyle,  1);
			fuelProgressBar.padLabelTop(-UIProperties.TWO.getValue());
					steelFuelLootContainer.add(fuelProgressBar).padTop(-UIProperties.THREE.getValue());
			
			resourcesContainer.add(steelFuelLootContainer);
			resourcesContainer.row();   
			hudContainer.add(resourcesContainer).height(getSteelFuelProgressBg().getHeight()).width(getSteelFuelProgressBg().getWidth()).expand().left().padLeft(UIProperties.NINE.getValue());
			
			Container retreatButtonContainer = new Container(getRetreatButtonBg());
			// The listener is this HUD, so presses on the registered widget ids reach click below.
			retreatButtonContainer.setListener(this);
			retreatButtonContainer.addTextButton(getRetreatButton(), getRetreatButtonH(), WidgetId.COMBAT_END_ATTACK_BUTTON, "RETREAT?", KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).expand().top().padTop(UIProperties.ONE.getValue()).padLeft(UIProperties.MINUS_ONE.getValue());
			hudContainer.add(retreatButtonContainer).height(retreatButtonContainer.getHeight()).width(retreatButtonContainer.getWidth()).top().padTop(-UIProperties.TWENTY_ONE.getValue()).padLeft(UIProperties.MINUS_TWO.getValue());
			
			Container powerUpButtonContianer= new Container(getBgPowerUp());
			powerUpButtonContianer.setListener(this);
			powerUpButtonContianer.addTextButton(getButtonPowerUp(), getButtonPowerUpH(), WidgetId.COMBAT_POWERUP_BUTTON , "", KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).expand().top().padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.EIGHT.getValue());
			hudContainer.add(powerUpButtonContianer).height(getBgPowerUp().getHeight()).width(getBgPowerUp().getWidth()).expand().right().padRight(UIProperties.SIX.getValue());
			// The medal counter row exists only for users who are not the enemy faction. Otherwise
			// medalLabelcontainer stays null and updateMedalCount does nothing.
			if(!User.isEnemyFactionUser()){

				hudContainer.row();
				
				medalLabelcontainer = new Container(getMedalCountBg());
				// Starts from the medal value for zero damage; updateEnemyHPProgressBar then
				// replaces it as damage grows.
				medalLabel = new CustomLabel("" + User.getMedalsWonDuringAttack(0) , new LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)));
				medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
				medalLabel.setAlignment(Align.left);
				medalLabelcontainer.add(medalLabel).expand().fill().padLeft(UIProperties.FOURTY_TWO.getValue()).padTop(-UIProperties.ONE.getValue());
				hudContainer.add(medalLabelcontainer).height(getMedalCountBg().getHeight()).width(getMedalCountBg().getWidth()).expand().left().padLeft(UIProperties.THIRTY_FOUR.getValue()).padTop(-UIProperties.SIX.getValue());			
			
			}
			// Rows were added after the first layout, so the hierarchy is invalidated to make the
			// table lay out again.
			invalidateHierarchy();
			align(Alignment.CENTER_TOP);
		}
	}
	private CustomLabel medalLabel;

	/**
	 * The enemy name and level are set in both modes because both build paths create those labels.
	 * The player labels, medal labels and loot amounts exist only outside visit mode.
	 */
	public void updatePreAttackStatsWidget() {
		enemyLevelLabel.setText(""+User.getEnemyLevel());
		enemyNameLabel.setText(User.getEnemyBaseName());
		if(!Config.isVisitMode()){
			playerLevelLabel.setText(""+User.getLevel(Resource.XP));
			playerNameLabel.setText(User.getBaseName());
			if(!User.isEnemyFactionUser()){
				int wonMedalCount = User.maxMedalToWin;
				victoryMedalLabel.setText("+" + NumberFormat.getInstance().format(wonMedalCount)+" for Victory");
				
				int looseMedalCount = User.maxMedalToLoose;
				looseMedalLabel.setText(NumberFormat.getInstance().format(looseMedalCount)+" for Defeat");
			}
			
			// The loot amounts are stored in the fields as well as shown, because addAttackWidget
			// reads them later as bar bounds.
			fuelAvailable = User.fuelAvailableToLoot;
			fuelAvailableLabel.setText(NumberFormat.getInstance().format(fuelAvailable) + " available");
			
			steelAvailable = User.steelAvailableToLoot;
			steelAvailableLabel.setText(NumberFormat.getInstance().format(steelAvailable) + " available");
		}
	}
	
	/**
	 * The mission-complete menu fires once when enemy health drops below 100 minus the mission's
	 * destruction target. With a target of 40 it fires once health is under 60. This happens only
	 * for enemy-faction users and not during a forced guided task.
	 */
	public void updateEnemyHPProgressBar(int initialEnemyPerCentHealth){
		if(!Config.isVisitMode()){
			enemyHPProgressBar.updateProgress(initialEnemyPerCentHealth);
			enemyHPLable.setText(initialEnemyPerCentHealth+"%");
			if(!isTaskCompleteShown && User.getCurrentMission() !=null && initialEnemyPerCentHealth < 100-User.getCurrentMission().destruction &&
				User.isEnemyFactionUser() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()){
					isTaskCompleteShown = true;
					KiwiGame.uiStage.getTaskCompleteMenu().showTaskCompleteMenu("Mission Complete", User.getCurrentMission().destruction);
				}
				
			if(!User.isEnemyFactionUser()){
				// The damage fraction is measured against the enemy's starting health. With health
				// 30 and an initial percentage health of 0.6, the result is 1 - 0.3/0.6 = 0.5.
				float percentHealthDamaged = 1-(initialEnemyPerCentHealth*.01f) / User.getInitialPercentageHealth();
				updateMedalCount(User.getMedalsWonDuringAttack(percentHealthDamaged));
			}
		}
	}

	public void updatePlayerHPProgressBar(int initialPlayerPerCentHealth) {if(!Config.isVisitMode()){
		playerHPProgressBar.updateProgress(initialPlayerPerCentHealth);
		playerHPLable.setText(initialPlayerPerCentHealth+"%");
	}
	}

	/**
	 * Steel and fuel go to their loot bars; any other resource is ignored. The bars exist only
	 * after addAttackWidget has run.
	 */
	public void updateEnemyHudResource(Resource resource, int resourceLooted) {
		if(!Config.isVisitMode()){
			if(resource == Resource.STEEL){
				// for Steel update steel progress bar
				updateSteelProgressBar(resourceLooted);
			} else if(resource == Resource.FUEL){
				// for Fuel update fuel progress bar
				updateFuelProgressBar(resourceLooted);
			}
		}
	}

	public void updateFuelProgressBar(int value) {
		if(!Config.isVisitMode()){
			fuelProgressBar.updateProgressBy(value);
		}
	}

	public void updateSteelProgressBar(int value) {
		if(!Config.isVisitMode()){
			steelProgressBar.updateProgressBy(value);
		}
	}
	
	/**
	 * Negative values show in red, and zero or positive values in blue. The container is made
	 * visible on each update.
	 */
	public void updateMedalCount(int value){
		if(!Config.isVisitMode() && medalLabelcontainer!=null){
			medalLabelcontainer.setVisible(true);
			if(value <0)
				medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
			else 
				medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			medalLabel.setText(""+value);
		}
	}

	/**
	 * Retreat ends the attack through the combat selection menu, and the power-up button opens
	 * that menu's power-up popup. Other ids are ignored.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case COMBAT_END_ATTACK_BUTTON:
			KiwiGame.uiStage.getCombatSelectionMenu().endAttack();

			break;
		case COMBAT_POWERUP_BUTTON:
			PopupGroup.addPopUp(KiwiGame.uiStage.getCombatSelectionMenu().getPowerupPopup());
			
			break;

		default:
			break;
		}
	}

	
	
	
	
}
