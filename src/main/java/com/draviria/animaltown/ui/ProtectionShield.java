/*
 * Full-viewport overlay with a banner that counts down a base protection shield.
 * updateProtectionTimer either starts a countdown from the current server time or adds seconds to
 * one already running. While the shield is on, act polls server time every frame and refreshes the
 * label about once a second. When time runs out it clears the flag, notifies ProtectionItem and
 * deactivates. The activate override keeps the overlay off while no shield is running.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.util.Utility;

public class ProtectionShield extends Container implements IClickListener {

	Label sheildTimerLabel;
	Container activeSheildContainer;
	boolean isBaseUnderProtection;
	long protectionTimeInSec;
	/**
	 * Server epoch time, in whole seconds, when the current shield started.
	 */
	long protectionStartTimeInSec;
	/**
	 * Elapsed milliseconds at the last label refresh.
	 */
	long lastTimerUpdateTime = 0;

	public ProtectionShield() {
		this.isBaseUnderProtection = false;
		this.protectionTimeInSec=0;
		this.protectionStartTimeInSec = 0;
		activeSheildContainer = new Container();
		initializeButtons();
		
		add(activeSheildContainer).width(Config.viewportWidth).height(Config.viewportHeight).expand().fill();

		// No shield is running yet, so the overlay starts inactive.
		deactivate();
		validate();
		
	}
	
	private static UiAsset getShieldBgAsset() {
		return UiAsset.get("ui/sheild/dividershieldactive.png", 0, 0, 764, 29, false);
	}
	
	private void initializeButtons() {
		// Shield background
		Container shieldContainer = new Container();
		shieldContainer.addImage(getShieldBgAsset());
		
		Container timerTextContainer = new Container();
		
		Label.LabelStyle protectionLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE);
		sheildTimerLabel = new CustomLabel("SHIELD ACTIVE 00:00:00",protectionLabelStyle);

		timerTextContainer.add(sheildTimerLabel).padBottom(UIProperties.TWO.getValue()).padRight(UIProperties.SIXTEEN.getValue());
		
		activeSheildContainer.stack(shieldContainer, timerTextContainer).expand().top().padTop(UIProperties.SEVENTY.getValue());
	}

	/**
	 * Starts the protection timer, or extends it if protection is already active
	 * @param timeInSec
	 */
	public void updateProtectionTimer(int timeInSec) {
		if(isBaseUnderProtection) {
			// Extends the running countdown without changing its start time.
			protectionTimeInSec += timeInSec;
		} else {
			protectionStartTimeInSec = (int) (Utility.getCurrentEpochTimeMillisOnServer()/1000);
			lastTimerUpdateTime = 0;
			this.protectionTimeInSec = timeInSec;
			// The flag is set before activate because the override refuses activation while it is
			// false.
			isBaseUnderProtection = true;
			activate();
		}
		
	}
	
	
	@Override
	public void act (float delta) {
		super.act(delta);
		if(isBaseUnderProtection) {
			updateTimer();
		}
	}
	
	@Override
	public boolean activate() {
		return isBaseUnderProtection ? super.activate():false;
	}
	
	private void updateTimer() {
		long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
		// The start is kept in seconds, so elapsed time is measured from a whole-second boundary.
		long elapsedTime = currentEpochTime - (protectionStartTimeInSec * 1000);
		if(elapsedTime/1000 >= protectionTimeInSec) {
			isBaseUnderProtection = false;
			ProtectionItem.onProtectionEnd();
			deactivate();
		} else if (elapsedTime - lastTimerUpdateTime >= 1000 || elapsedTime<=1000){//Update shield timer every second
			lastTimerUpdateTime = elapsedTime;
			long timeLeftInSec = (protectionTimeInSec- elapsedTime/1000); 
			// Example: 3725 seconds left give 1 hour, 2 minutes and 5 seconds; minutes and seconds
			// are shown through Utility.timeValues.
			int hours = (int)(timeLeftInSec/3600);
			int mins = (int)((timeLeftInSec - (hours*60*60))/60);
			int seconds = (int) (timeLeftInSec) - (hours*60*60) - (mins*60);
			sheildTimerLabel.setText("SHIELD ACTIVE " + hours+ ":" + Utility.timeValues[mins] + ":" + Utility.timeValues[seconds]);
		}
	}

}
