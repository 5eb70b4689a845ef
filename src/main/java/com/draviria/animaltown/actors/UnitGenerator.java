/*
 * Runs a building that trains units from a queue. queueForTraining charges the cost and adds one
 * to a per-asset count. startTraining creates the unit actor hidden and starts its timed state
 * transition; when that transition ends, afterStateTransition calls afterTrainingComplete, which
 * places the unit near the building, lowers the count and starts the next asset. The queue is held
 * in a count map plus an order array kept in step, saved through the building's integer properties
 * and a "_q" user preference. A static registry lets static helpers reattach reloaded units and
 * rally flags, refresh timers and total supply.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents.DeleteSource;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetProperty;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.JamPopup.JamPopupSource;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as a state listener on the unit in training, so the end of that unit's
 * transition drives afterTrainingComplete.
 */
public class UnitGenerator extends UpgradableActor implements IStateTransitionListener {

	public static final String RALLY_FLAG = "rallyflag";
	public static final String TRAINING_CENTER = "trainingcenter";
	public static final Activity NOTIFICATION_ACTIVITY_TRAIN = new Activity("train");
	/**
	 * Filled by initializeStateTransitions through addUnitGenerator and emptied by
	 * disposeOnFinish; every static helper below walks this list.
	 */
	private static List<UnitGenerator> unitGeneratorActors = new ArrayList<UnitGenerator>();
	/**
	 * Built lazily by getAssets; getTotalSpeedUpcost, getTotalGenerationTime and
	 * speedUpUnitGeneration read the field directly, so getAssets must have run first (loadQueue
	 * in afterPlace does this).
	 */
	List<Asset> trainableAssets;

	MyPlaceableActor actorUnderTraining;
	DraggableActor rallyPointFlagActor;
	/**
	 * Server epoch seconds at which the current unit's training began; startTraining can push it
	 * forward so queued units run back to back.
	 */
	private long actorUnderTrainActivityStartTime = 0;
	// Speed unit Generation on click of speed up.
	private boolean speedUnitGeneration = false;
	private Array<IUnitGeneratorListener> trainingListeners = new Array<IUnitGeneratorListener>();

	/**
	 * Units still to train per asset, including the one in training; it mirrors the integer
	 * property stored under each asset id.
	 */
	private ObjectIntMap<Asset> trainingQueue = new ObjectIntMap<Asset>();
	/**
	 * Training order; index 0 is what getNextActorToTrain picks.
	 */
	private Array<Asset> trainingQueueOrder = new Array<Asset>();
	/**
	 * While true, saveQueue skips persisting and cancelActivityNotification does nothing, so a
	 * speed-up loop writes once at the end.
	 */
	private boolean queueBatchMode = false;

	private Random random = new Random();
	/**
	 * Seconds for the whole queue, cached by initializeTimer for the progress bar.
	 */
	private int totalTrainingTime;
	/**
	 * Server epoch seconds, truncated to int, that act measures elapsed time from.
	 */
	private int trainingStartTime;

	public UnitGenerator(String name, AssetState state, MyTileActor baseTile, boolean flipped) {
		super(name, state, baseTile, flipped);
	}

	/**
	 * The list is built once from the properties that link assets to this building's asset id;
	 * assets with negative displayOrder are left out. It is re-sorted ascending on every call, so
	 * displayOrder 3 and 1 come back as 1, 3.
	 */
	public List<Asset> getAssets() {
		if (trainableAssets == null) {
			List<AssetProperty> properties = AssetHelper.getAllAssetsWithProperty(TRAINING_CENTER, userAsset.getAsset().id);
			trainableAssets = new ArrayList<Asset>();
			for (AssetProperty prop : properties) {
				if(prop.getAsset().displayOrder >= 0){
					trainableAssets.add(prop.getAsset());
				}
			}
		}
		Collections.sort(trainableAssets, new Comparator<Asset>() {
			@Override
			public int compare(Asset obj1, Asset obj2) {
				return obj1.displayOrder - obj2.displayOrder;
			}

		});
		return trainableAssets;
	}

	private DraggableActor getRallyPointFlagActor() {
		return null;
	}

	@Override
	public void afterPlace() {
		super.afterPlace();
		// Loading happens after placement, because it reads this building's userAsset properties
		// and id.
		loadQueue();
	}

	public int getQueueCount(Asset asset)
	{
		return trainingQueue.get(asset, 0);
	}

	public Array<Asset> getQueue()
	{
		return trainingQueueOrder;
	}

	/**
	 * Counts come from the integer properties, and order comes from the preference string written
	 * by saveQueue. Only the id part of each "id:count" pair is used, and entries whose count is
	 * now zero are dropped. Assets with a count but missing from the preference are appended in
	 * map iteration order.
	 */
	private void loadQueue() {
		List<Asset> trainableAssets = getAssets();
		for (Asset asset : trainableAssets) {
			int count = userAsset.getIntProperty(asset.id, 0);
			if (count > 0) {
				trainingQueue.put(asset, count);
			}
		}
		String[] queueElems = User.getPreference(userAsset.id + "_q", "").split("-");
		for (int i = 0; i < queueElems.length; i++) {
			String[] assetElems = queueElems[i].split(":");
			if (assetElems.length >= 2) {
				Asset asset = AssetHelper.getAsset(assetElems[0]);
				if (trainingQueue.get(asset, 0) != 0) {
					trainingQueueOrder.add(asset);
				}
			}
		}
		ObjectIntMap.Keys<Asset> assets = trainingQueue.keys();
		for (Asset asset : assets.toArray()) {
			if (trainingQueue.get(asset, 0) != 0 && !trainingQueueOrder.contains(asset, true)) {
				trainingQueueOrder.add(asset);
			}
		}
	}

	/**
	 * Removes one queued unit that is not in training. The cost is refunded at the current
	 * researched level, and the supply (negated) is given back. The notification and timer are
	 * restarted because the total queue time has changed.
	 */
	private void performDequeue(Asset asset, int count)
	{
		saveQueue(asset, count - 1);
		Map<Resource, Integer> resourcesDifference = asset.getResourcesDifferenceForRefund(ResearchCenter.getUpdatedLevelAfterResearch(asset));
		resourcesDifference.put(Resource.SUPPLY, -asset.getIntProperty(Utility.toLowerCase(Resource.SUPPLY.toString())));
		ServerApi.takeAction(ServerAction.CANCEL_TRAIN, this, resourcesDifference, true);
		User.updateResourceCount(resourcesDifference);
		startActivityNotification();
		initializeTimer();
	}

	/**
	 * Returns true only when the unit actually in training was cancelled and deleted. Cutting a
	 * queued count returns false, as does an asset with no count.
	 */
	public boolean dequeue(Asset asset)
	{
		boolean deleted = true;
		int count = getQueueCount(asset);
		if (count == 1) {
			if (getActorUnderTraining() != null && getActorUnderTraining().userAsset.getAsset().equals(asset)) {
				// The refund uses the level of the unit being trained, which can differ from the
				// researched level used for queued units.
				Map<Resource, Integer> resourcesDifference= asset.getResourcesDifferenceForRefund(getActorUnderTraining().userAsset.getLevel());
				resourcesDifference.put(Resource.SUPPLY, -asset.getIntProperty(Utility.toLowerCase(Resource.SUPPLY.toString())));
				User.updateResourceCount(resourcesDifference);
				ServerApi.deleteAsset(getActorUnderTraining().userAsset, null, resourcesDifference, DeleteSource.CANCEL_TRAIN);
				KiwiGame.gameStage.removeActor(getActorUnderTraining());
				saveQueue(asset, count - 1);
				actorUnderTraining = null;
				speedUnitGeneration = false;
				cancelActivityNotification();
				// saveQueue has already removed the asset, so the next pick comes from what
				// remains.
				Asset nextActorToTrain = getNextActorToTrain();
				if (nextActorToTrain != null) {
					// actorUnderTraining is null here, so startTraining takes the branch that
					// starts from the current server time.
					startTraining(nextActorToTrain);
				}
				initializeTimer();
			} else {
				performDequeue(asset, count);
				deleted = false;
			}
		} else if (count > 1) {
			performDequeue(asset, count);
			deleted = false;
		} else {
			deleted = false;
		}
		return deleted;
	}

	private void enableQueueBatchMode()
	{
		queueBatchMode = true;
	}

	/**
	 * Leaving batch mode does the single deferred save and notification cancel.
	 */
	private void disableQueueBatchMode()
	{
		queueBatchMode = false;
		saveQueue();
		cancelActivityNotification();
	}

	/**
	 * A count of zero or less removes the asset from both the map and the order; a positive count
	 * updates the map and appends the asset to the order if it is new. The integer property is
	 * written in either case, and saving waits while in batch mode.
	 */
	protected void saveQueue(Asset asset, int count) {
		if (asset != null) {
			if (count <= 0) {
				trainingQueue.remove(asset, 0);
				trainingQueueOrder.removeValue(asset, true);
			} else {
				trainingQueue.put(asset, count);
				if (!trainingQueueOrder.contains(asset, true)) {
					trainingQueueOrder.add(asset);
				}
			}
			userAsset.setIntProperty(asset.id, count);
		}
		if (!queueBatchMode) {
			saveQueue();
		}
	}

	/**
	 * Order [a, b] with counts 2 and 1 is saved as "a:2-b:1". The preference is not written when
	 * viewing an enemy user.
	 */
	private void saveQueue()
	{
		userAsset.saveProperties();
		if (!User.isEnemyUser()) {
			String queueString = "";
			for (int i = 0; i < trainingQueueOrder.size; i++) {
				Asset keyAsset = trainingQueueOrder.get(i);
				queueString += keyAsset.id + ":" + getQueueCount(keyAsset);
				if (i < trainingQueueOrder.size - 1) {
					queueString += "-";
				}
			}
			User.setPreference(userAsset.id + "_q", queueString);
		}
	}

	/**
	 * Cost is checked at the researched level. Resources are deducted before the count is raised,
	 * and training starts at once only when the building is idle. If the asset cannot be bought, a
	 * popup is shown and false is returned.
	 */
	public boolean queueForTraining(Asset asset) {
		boolean queued = false;
		if (asset.isPurchasable(ResearchCenter.getUpdatedLevelAfterResearch(asset))) {
			deductUnitGenerationResources(asset);
			saveQueue(asset, getQueueCount(asset) + 1);
			if (getActorUnderTraining() == null) {
				startTraining(asset);
			}
			startActivityNotification();
			initializeTimer();
			queued = true;
		} else {
			JamPopup.show(asset, null, 0, JamPopupSource.MARKET, "", "");
		}
		return queued;
	}

	protected void deductUnitGenerationResources(Asset asset) {
		Map<Resource, Integer> resourcesDifference = asset.getResourcesDifferenceForCost(ResearchCenter.getUpdatedLevelAfterResearch(asset));
		// Supply is added as a positive cost here; the refund paths add the same amount negated.
		resourcesDifference.put(Resource.SUPPLY, asset.getIntProperty(Utility.toLowerCase(Resource.SUPPLY.toString())));
		ServerApi.takeAction(ServerAction.TRAIN, this, resourcesDifference, true);
		User.updateResourceCount(resourcesDifference);
	}

	/**
	 * Has effect only in base mode. The total time and start are in seconds, and the progress bar
	 * receives milliseconds; the icon depends on the building's asset id.
	 */
	public void initializeTimer() {
		if(Config.isBaseMode()){
			if (getActorUnderTraining() != null) {
				totalTrainingTime = getTotalGenerationTime();
				trainingStartTime = (int) getActorUnderTrainActivityStartTime();
				getActivityStatus();
				placeActivityStatus();
				if (userAsset.getAsset().id.equals("factory")) {
					getActivityStatus().getProgressBar().addTankIcon();
				} else if (userAsset.getAsset().id.equals("airbase")) {
					getActivityStatus().getProgressBar().addAircraftIcon();
				} else {
					getActivityStatus().getProgressBar().addInfantaryIcon();
				}
				getActivityStatus().setLabelText(UiText.TRAINING.getText());
				getActivityStatus().initializeTimer(totalTrainingTime * 1000);
			} else {
				totalTrainingTime = 0;
				trainingStartTime = 0;
				deactivateActivityStatus();
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Progress does not update while the building is under repair.
		if (Config.isBaseMode() && actorUnderTraining != null && !isUnderRepair()) {
			// Clears the reference once the unit has left its transition; the timer below still
			// updates this frame.
			if(!actorUnderTraining.isUnderTransition()){
				actorUnderTraining = null;
			}
			int currTime = (int) Utility.getCurrentEpochTimeOnServer();
			// Elapsed seconds times 1000 gives milliseconds; for example, 45 s elapsed becomes
			// 45000.
			int timeElapsed = currTime - trainingStartTime;
			getActivityStatus().updateTimer(timeElapsed * 1000);
		}
	}

	@Override
	protected boolean canDrawActivityStatus() {
		// Draws the status in base mode while a unit is training, even if the parent would not.
		return super.canDrawActivityStatus() || (Config.isBaseMode() && getActorUnderTraining() != null);
	}

	protected void startTraining(Asset asset) {
		if(asset!=null)
		{
			// When a unit was already training and no speed-up is running, the new start is the
			// old start plus that unit's activity time. A unit started at 1000 with a 60 s
			// activity gives the next one a start of 1060, even if completion was processed later.
			// Otherwise training starts now.
			if (actorUnderTraining != null && !speedUnitGeneration) {
				actorUnderTrainActivityStartTime += actorUnderTraining.userAsset.getAsset().getFirstState().getLongProperty("activitytime", null,
						actorUnderTraining.getLevel());
			} else {
				actorUnderTrainActivityStartTime = Utility.getCurrentEpochTimeOnServer();
				speedUnitGeneration = false;
			}
			actorUnderTraining = asset.getActor();
			actorUnderTraining.addStateListener(this);
			long currentServerTime = Utility.getCurrentEpochTimeOnServer();
			// Seconds already elapsed since the chained start; they are passed on so the new
			// unit's progress includes them.
			long deltaTime = (currentServerTime - actorUnderTrainActivityStartTime);
			asset.completePurchase((DraggableActor) actorUnderTraining, deltaTime);
			actorUnderTraining.userAsset.setActivityStartTime(actorUnderTrainActivityStartTime);
			// The epoch is stored in seconds on userAsset and in milliseconds on the transition.
			actorUnderTraining.setStateTransitionEpochTime(actorUnderTrainActivityStartTime * 1000);
			ServerApi.resumeActivity(actorUnderTraining, actorUnderTraining, deltaTime);
			// The building id is saved on the unit so setUnderTrainingActor can reattach it after
			// a reload.
			actorUnderTraining.userAsset.setProperty(TRAINING_CENTER, Long.toString(userAsset.id));
			actorUnderTraining.userAsset.saveProperties();
			// The unit stays hidden until afterTrainingComplete shows it.
			actorUnderTraining.setVisible(false);
			if (rallyPointFlagActor != null) {
				getBasePrimaryTile().move(actorUnderTraining);
			}
		}
	}

	public void addTrainingListener(IUnitGeneratorListener trainingListener) {
		trainingListeners.add(trainingListener);
	}

	public void removeTrainingListener(IUnitGeneratorListener trainingListener) {
		trainingListeners.removeValue(trainingListener, true);
	}

	/**
	 * Also passes the research level-up on to the unit in training.
	 */
	@Override
	protected void afterResearchLevelUp() {
		super.afterResearchLevelUp();
		MyPlaceableActor underTrainActor = getActorUnderTraining();
		if (underTrainActor != null) {
			((UpgradableActor) underTrainActor).afterResearchLevelUp();
		}
	}

	public MyPlaceableActor afterTrainingComplete(MyPlaceableActor trainedActor) {
		// If the reference was cleared (act does this once the transition ends), the actor passed
		// in is used.
		if (actorUnderTraining == null) {
			actorUnderTraining = trainedActor;
		}
		if (rallyPointFlagActor != null) {
			// Units that can walk go to the rally flag; other units are moved there directly.
			if (actorUnderTraining instanceof ActionActor) {
				((ActionActor) actorUnderTraining).walkToTarget(rallyPointFlagActor.getBasePrimaryTile());
			} else {
				rallyPointFlagActor.getBasePrimaryTile().move(actorUnderTraining);
			}
		}

		Asset currentAsset = actorUnderTraining.userAsset.getAsset(); 
		// The count is lowered before listeners are told, so they see the updated queue.
		saveQueue(currentAsset, getQueueCount(currentAsset) - 1);
		for (int i = 0; i < trainingListeners.size; i++) {
			trainingListeners.get(i).afterTrainingComplete(currentAsset);
		}

		int newLevel = ResearchCenter.getUpdatedLevelAfterResearch(actorUnderTraining.userAsset.getAsset());
		// A unit trained at an older level is brought up to the current researched level.
		if (newLevel != actorUnderTraining.getLevel()) {
			((UpgradableActor) actorUnderTraining).afterResearchLevelUp();
		}
		//Place the newly trained actor immediately after its training complete
		TileActor baseTile = getBasePrimaryTile();
		// Picks a random offset from 0 to tilesX-1 along X, or from 0 to tilesY-1 along Y, inside
		// the building footprint; a null tile falls back to the base tile.
		if (random.nextBoolean()) {
			baseTile = baseTile.getNextTileActorOnXAxis(random.nextInt(getTilesX()));
		} else {
			baseTile = baseTile.getNextTileActorOnYAxis(random.nextInt(getTilesY()));
		}
		if (baseTile == null) {
			baseTile = getBasePrimaryTile();
		}
		actorUnderTraining.setBasePrimaryTile(baseTile);
		actorUnderTraining.placeAroundBasePrimaryTile();
		actorUnderTraining.removeListener(this);
		// Clearing the link stops a reload from treating this unit as still in training.
		actorUnderTraining.userAsset.setProperty(TRAINING_CENTER, null);
		actorUnderTraining.userAsset.saveProperties();
		((CombatActor)actorUnderTraining).distributeActorRandomlyOnTile();
		actorUnderTraining.savePosition();
		userAsset.saveProperties();
		actorUnderTraining.setVisible(true);
		// Kept before startTraining replaces actorUnderTraining with the next unit.
		MyPlaceableActor lastTrainedActor = actorUnderTraining;
		// When this asset's count has reached zero, the next asset in order is trained, or the
		// building goes idle and listeners hear that the queue is finished. Otherwise another unit
		// of the same asset starts, with its start chained from this one.
		if (trainingQueue.get(currentAsset, 0) <= 0) {
			Asset nextActorAsset = getNextActorToTrain();
			if (nextActorAsset != null) {
				startTraining(nextActorAsset);
			} else {
				actorUnderTraining = null;
				speedUnitGeneration = false;
				cancelActivityNotification();
				for (int i = 0; i < trainingListeners.size; i++) {
					trainingListeners.get(i).afterCompleteTrainingFinish();
				}
			}
		} else {
			startTraining(actorUnderTraining.userAsset.getAsset());
		}
		// Only the idle case resets the timer here, which clears the status.
		if (actorUnderTraining == null) {
			initializeTimer();
		}
		return lastTrainedActor;
	}

	private Asset getNextActorToTrain() {
		// Takes the first entry in the order, falls back to any key in the map, and returns null
		// when both are empty.
		return trainingQueueOrder.size > 0 ? trainingQueueOrder.get(0) : (trainingQueue.size > 0 ? trainingQueue.keys().next() : null);
	}

	/**
	 * Used on load: a unit carrying a TRAINING_CENTER property is matched to the registered
	 * generator with that id. It is hidden, linked as listener and its start time is restored, so
	 * generators must be registered first.
	 */
	public static void setUnderTrainingActor(MyPlaceableActor actor) {
		if (actor.userAsset.getProperty(TRAINING_CENTER) != null) {
			for (UnitGenerator generator : unitGeneratorActors) {
				if (generator.userAsset.id == actor.userAsset.getLongProperty(TRAINING_CENTER)) {
					actor.setVisible(false);
					actor.addStateListener(generator);
					generator.actorUnderTraining = actor;
					generator.actorUnderTrainActivityStartTime = actor.userAsset.getActivityStartTime();
					generator.initializeTimer();
				}
			}
		}
	}

	public static void checkAndStartUnitGeneratorTimer() {
		for (UnitGenerator generator : unitGeneratorActors) {
			generator.initializeTimer();
		}
	}

	@Override
	public void completeRepairActivity() {
		super.completeRepairActivity();
		// The timer comes back only once repair reaches full health.
		if (isCompleteHealth() && actorUnderTraining != null) {
			initializeTimer();
		}
	}

	/**
	 * After research, each generator levels up its unit in training and rebuilds its timer; an
	 * open training popup refreshes its progress bar.
	 */
	public static void afterResearchComplete() {
		for (UnitGenerator generator : unitGeneratorActors) {
			generator.afterResearchLevelUp();
			generator.initializeTimer();
		}
		PopUp unitTrainingPopup = PopupGroup.findPopUp(WidgetId.UNIT_TRAINING_POPUP);
		if (unitTrainingPopup != null && unitTrainingPopup instanceof UnitTrainingMenu) {
			((UnitTrainingMenu) unitTrainingPopup).initializeProgressBar();
		}
	}

	/**
	 * Matches a flag to its generator by the RALLY_FLAG property; the flag is hidden and linked
	 * both ways.
	 */
	public static void setRallyFlagActor(RallyFlagActor actor) {
		if (actor.userAsset.getProperty(RALLY_FLAG) != null) {
			for (UnitGenerator generator : unitGeneratorActors) {
				if (generator.userAsset.id == actor.userAsset.getLongProperty(RALLY_FLAG)) {
					generator.rallyPointFlagActor = actor;
					actor.setVisible(false);
					actor.setUnitGenerator(generator);
				}
			}
		}
	}

	public MyPlaceableActor getActorUnderTraining() {
		return actorUnderTraining;
	}

	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgetId = super.getContextMenuButtonList();
		// The training button appears only at full health and in the asset's last state.
		if (isCompleteHealth() && userAsset.getState().isLastState()) {
			listWidgetId.add(getContextMenuTrainingButtonWidgetId());
		}
		return listWidgetId;
	}

	@Override
	public boolean isUpgradable() {
		// Upgrading is blocked while a unit is training.
		return super.isUpgradable() && getActorUnderTraining()==null;
	}

	public WidgetId getContextMenuTrainingButtonWidgetId() {
		// Any building id other than the three named ones gets the powerup button.
		return userAsset.getAsset().id.equals("barracks") ? WidgetId.TRAIN_BARRACK_BUTTON :
				userAsset.getAsset().id.equals("factory") ? WidgetId.TRAIN_FACTORY_BUTTON :
						userAsset.getAsset().id.equals("airbase") ? WidgetId.TRAIN_AIRFIELD_BUTTON : 
							WidgetId.TRAIN_POWERUP_BUTTON;
	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		// The unit in training reaching the end of its transition counts as training complete.
		afterTrainingComplete(actor);
	}

	@Override
	public void initializeStateTransitions() {
		super.initializeStateTransitions();
		// Registration happens here, so the static helpers can reach this generator only after its
		// transitions are initialized.
		addUnitGenerator(this);
	}

	public static void disposeOnFinish() {
		unitGeneratorActors.clear();
	}

	public static void addUnitGenerator(UnitGenerator generator) {
		// Registering twice leaves a single entry.
		if(!unitGeneratorActors.contains(generator)){
			unitGeneratorActors.add(generator);
		}
	}

	/**
	 * Needs enough gold for the whole queue. The number of units is the sum of the per-asset
	 * integer properties. Each pass completes the current unit's transition, which runs
	 * afterTrainingComplete and starts the next unit, while batch mode defers saves until the end.
	 */
	public void speedUpUnitGeneration() {
		if (actorUnderTraining != null) {
			if (User.getResourceCount(Resource.GOLD) >= getTotalSpeedUpcost()) {
				int totalUnitUnderTrain = 0;
				Map<Resource, Integer> resourcesDifference= User.getNewResourceDifferenceMap();
				for (Asset asset : trainableAssets) {
					if (userAsset.getProperty(asset.id)!= null) {
						totalUnitUnderTrain += userAsset.getIntProperty(asset.id);
					}
				}
				enableQueueBatchMode();
				int speedUpCost = getTotalSpeedUpcost();
				// Remaining seconds reported equal the total minus the time since
				// trainingStartTime.
				ServerApi.sendBIEventforUnitSpeedUp(this, speedUpCost, (totalTrainingTime - (Utility.getCurrentEpochTimeOnServer() - trainingStartTime)));
				for (int i = 0; i < totalUnitUnderTrain; i++) {
					// Set on every pass so startTraining restarts each next unit from now instead
					// of chaining.
					speedUnitGeneration = true;
					resourcesDifference.put(Resource.GOLD,-speedUpCost);
					ServerApi.takeAction(ServerAction.SPEED_UP, actorUnderTraining, resourcesDifference, true);
					User.updateResourceCount(resourcesDifference);
					QuestTask.notifyAction(ActivityTaskType.SPEED_UP, actorUnderTraining.userAsset.getAsset(), actorUnderTraining.userAsset.getNextActivity());
					actorUnderTraining.completeStateTransition();
					// Gold is charged in full on the first pass; later passes send zero.
					speedUpCost = 0;
				}
				disableQueueBatchMode();
			} else {
				Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
				JamPopup.show(userAsset.getAsset(), Resource.GOLD, getTotalSpeedUpcost(), JamPopupSource.SPEED_UP, "",
						userAsset.getAssetStateActivityName());
			}
		}
	}

	/**
	 * Each unit is priced separately with getUnitSpeedCost. For the asset in training, the first
	 * unit uses its remaining time while its state is "first"; the rest use the full activity time
	 * at the researched level. Because the minimum applies per unit, three 30 s units cost three
	 * minimums.
	 */
	public int getTotalSpeedUpcost() {
		int cost;
		if (actorUnderTraining == null) {
			cost = 0;
		} else {
			int speedCost = 0;
			for (Asset asset : trainableAssets) {
				if (userAsset.getProperty(asset.id)!= null) {
					int totalassets = userAsset.getIntProperty(asset.id);
					if (totalassets > 0 && actorUnderTraining != null) {
						int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
						if (actorUnderTraining.userAsset.getAsset() == asset) {
							for (int index = 0; index < totalassets; index++) {
								if (index == 0 && actorUnderTraining.userAsset.getState().name.equals("first")) {
									speedCost += getUnitSpeedCost((actorUnderTraining.userAsset.getStateActivityDuration() - (Utility
											.getCurrentEpochTimeOnServer() - actorUnderTraining.userAsset.getActivityStartTime())));
								} else {
									speedCost += getUnitSpeedCost(asset.getFirstState().getLongProperty("activitytime", Long.valueOf(0), currentLevel));
								}
							}

						} else {
							speedCost += getUnitSpeedCost(asset.getFirstState().getLongProperty("activitytime", Long.valueOf(0), currentLevel))
									* totalassets;
						}
					}
				}
			}
			cost = Math.round(speedCost);
		}
		return cost;
	}

	/**
	 * Returns seconds. The training asset adds its current state duration plus the activity time
	 * for each remaining unit: a count of 3 with 60 s each gives 60 + 2 × 60 = 180.
	 */
	public int getTotalGenerationTime() {
		int time;
		if (actorUnderTraining == null) {
			time = 0;
		} else {
			time = 0;
			Integer totalassets = 0;
			for (Asset asset : trainableAssets) {
				if (userAsset.getProperty(asset.id)!= null) {
					totalassets = userAsset.getIntProperty(asset.id);
					if (totalassets > 0 && actorUnderTraining != null) {
						if (actorUnderTraining.userAsset.getAsset() == asset) {
							time += actorUnderTraining.userAsset.getStateActivityDuration();
							totalassets -= 1;
						}
						int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
						time += asset.getFirstState().getLongProperty("activitytime", Long.valueOf(0), currentLevel) * totalassets;
					}
				}
			}
		}
		return time;
	}

	/**
	 * Uses three tiers. From 3600 s up, the cost is proportional to the per-hour rate. From 60 to
	 * 3599 s, it is proportional to the per-minute rate, with the minimum when the result
	 * truncates to zero; 90 s at a per-minute cost of 2 gives 3. From 1 to 59 s the minimum
	 * applies. Null, zero or negative durations cost nothing.
	 */
	public int getUnitSpeedCost(Long remainingDuration) {
		int cost;
		if (remainingDuration == null) {
			cost = 0;
		} else {
			int speedCost = 0;
			String resource = Resource.GOLD.getAbsoluteName();
			if (remainingDuration >= 3600L) {
				double perHourCost = AssetHelper.getSpeedUpPerHourCost(resource);
				speedCost = (int) ((((double) remainingDuration * perHourCost) / 3600.0));
			} else if (remainingDuration >= 60L && remainingDuration < 3600L) {
				double perMinCost = AssetHelper.getSpeedUpPerMinCost(resource);
				speedCost = (int) ((((double) remainingDuration * perMinCost) / 60.0));
				speedCost = speedCost == 0 ? AssetHelper.getSpeedUpMinimumCost(resource) : speedCost;
			}  else if (remainingDuration > 0 && remainingDuration < 60L) {
				speedCost = AssetHelper.getSpeedUpMinimumCost(resource);
			}
			cost = Math.round(speedCost);
		}
		return cost;
	}

	public static void updateSupplyCount() {
		for (UnitGenerator generator : unitGeneratorActors) {
			// Adds each generator's queued supply to the user's supply count.
			User.updateResourceCount(Resource.SUPPLY, generator.getCurrentSupplyCount());
		}
	}

	private int getCurrentSupplyCount()
	{
		int supplyCount = 0;
		for (int i = 0; i < trainingQueueOrder.size; i++) {
			Asset asset = trainingQueueOrder.get(i);
			if (trainingQueue.get(asset, 0) > 0) {
				// Count times the per-unit supply property; for example, 3 queued units needing 2
				// each give 6.
				supplyCount += (trainingQueue.get(asset, 0) * asset.getIntProperty(Utility.toLowerCase(Resource.SUPPLY.toString())));
			}
		}
		return supplyCount;
	}

	@Override
	public boolean remove() {
		if(rallyPointFlagActor != null){
			// The rally flag is removed together with the building.
			rallyPointFlagActor.remove();
		}
		return super.remove();
	}

	/**
	 * Picks a random tile inside the actor's footprint along X or Y; the result can be null.
	 */
	public static MyTileActor getUnitGeneratorRandomTileActor(MyPlaceableActor actor) {
		MyTileActor targetTile = actor.getBasePrimaryTile();
		Random randomNumber = new Random();
		if (randomNumber.nextBoolean()) {
			targetTile = (MyTileActor) targetTile.getNextTileActorOnXAxis(randomNumber.nextInt(actor.getTilesX()));
		} else {
			targetTile = (MyTileActor) targetTile.getNextTileActorOnYAxis(randomNumber.nextInt(actor.getTilesY()));
		}
		return targetTile;
	}

	public static MyTileActor findClosestUnitGenerationTileOnScreen(MyPlaceableActor actor){
		MyTileActor targetBaseTile = getUnitGeneratorRandomTileActor(actor);
		// Falls back to the default centre tile and recentres the screen, and then to a random
		// free tile.
		if (targetBaseTile == null) {
			int [] centerCoordinates = Config.getDefaultGameCenterCoords();
			targetBaseTile = MyTileActor.getTileActorAt(centerCoordinates[0], centerCoordinates[1]);
			KiwiGame.gameStage.centerGameScreen();
		} 
		if (targetBaseTile == null) {
			targetBaseTile = MyTileActor.getRandomFreeTile();
		}
		return targetBaseTile;
	}

	public static MyPlaceableActor getAnyUnitGenerator() {
		// Falls back to the command center when no generator is registered.
		return unitGeneratorActors.size() > 0 ? unitGeneratorActors.get(0) : User.commandCenter; 
	}

	public long getActorUnderTrainActivityStartTime() {
		return actorUnderTrainActivityStartTime;
	}

	public void startActivityNotification() {
		// Scheduled with the whole queue's time in milliseconds.
		NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_TRAIN,
				getTotalGenerationTime() * 1000, User.getGamePlayNotificationId(userAsset.id));
	}

	public void cancelActivityNotification() {
		// Skipped in batch mode; disableQueueBatchMode cancels afterwards.
		if (!queueBatchMode) {
			NotificationTask.cancel(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_TRAIN,
					User.getGamePlayNotificationId(userAsset.id));
		}
	}

	public void clearListeners() {
		if(trainingListeners!=null){
			trainingListeners.clear();
		}
	}

	public List<Asset> getTrainableAssets(){
		return trainableAssets;
	}

	/**
	 * Calls act(0) on the current unit once per queued unit. Each finished transition can then
	 * hand off to the next unit, so several units that completed while away are handled in one
	 * pass.
	 */
	public void completeTrainingOnStart() {
		int totalUnits = 0;
		for (Asset asset : trainingQueue.keys()) {
			totalUnits += trainingQueue.get(asset, 0);
		}
		for (int i=0; i<totalUnits; i++) {
			if (actorUnderTraining != null) {
				actorUnderTraining.act(0f);
			}
		}
	}

	public static void completePendingTrainingOnStart() {
		for (UnitGenerator generator : unitGeneratorActors) {
			generator.completeTrainingOnStart();
		}
	}

	/**
	 * Called once for each finished unit, and again once the queue runs empty.
	 */
	public interface IUnitGeneratorListener {
		public void afterTrainingComplete(Asset asset);

		public void afterCompleteTrainingFinish();
	}
}
