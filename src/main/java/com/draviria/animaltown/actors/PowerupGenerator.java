/*
 * Powerup building that trains one item at a time and hides each actor that finishes training. A
 * queue request first checks that the item can be bought at its research-adjusted level. If so,
 * and nothing is training, it charges the cost, raises the saved queue count, and starts training,
 * the activity notification and the timer. Otherwise it shows a training-limit popup, or the
 * market jam popup when the item can't be bought.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;

public class PowerupGenerator extends UnitGenerator {

	public static final String ASSET_ID = "powerupgenerator";

	public PowerupGenerator(String name, AssetState userAsset, MyTileActor targetBaseTile, boolean isNewUserAsset) {
		super(name, userAsset, targetBaseTile, isNewUserAsset);
	}
	
	@Override
	public MyPlaceableActor afterTrainingComplete(MyPlaceableActor actorUnderTraining){
		MyPlaceableActor place = super.afterTrainingComplete(actorUnderTraining);
		// The actor returned by the superclass is hidden before it is handed back.
		place.setVisible(false);
		return place;
	}
	 
	@Override
	public boolean queueForTraining(Asset unitAsset) {
		boolean success = false;
		if(unitAsset.isPurchasable(ResearchCenter.getUpdatedLevelAfterResearch(unitAsset))) 
		{
			if (getActorUnderTraining() == null) 
			{
				// The cost is taken only on the accepted path. A false return comes only from the
				// two rejection branches, which charge nothing.
				deductUnitGenerationResources(unitAsset);
				
				// The count is read and written back plus one. For example, a stored count of 0
				// becomes 1 before training starts.
				int currentCount = getQueueCount(unitAsset);
				saveQueue(unitAsset, currentCount + 1);
				startTraining(unitAsset);
				startActivityNotification();
				initializeTimer();
				success = true;
			}
			else 
			{
				GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.LIMIT_ON_POWERUP_TRAINING_TITLE.getText(), UiText.LIMIT_ON_POWERUP_TRAINING_TEXT.getText(), WidgetId.LIMIT_TRAINING_POWERUP_BUTTON );
				PopupGroup.addPopUp(popup);
			}
		}
		else
		{
			JamPopup.show(unitAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", "");
		}
		return success;
	}
}
