/*
 * Builds the training popup for a unit-producing building. It shows a header with the building
 * name and level, live steel, fuel and supply totals, a queue strip with a progress bar and
 * speed-up button, and a horizontally scrolling row of trainable unit cards. Tapping a unit card
 * runs dependency and supply checks and then asks the generator to queue that unit. Queue cards
 * show a count per unit and cancel one entry when tapped. The popup registers as the generator's
 * training listener so completion callbacks can update the queue view, and act() polls the
 * generator each frame to advance the bar, countdown and speed-up cost.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the training listener of the generator passed to the
 * constructor; stash() removes that registration again.
 */
public class UnitTrainingMenu extends PopUp implements IClickListener, UnitGenerator.IUnitGeneratorListener {
	private Container contentContainer;
	private Container trainingContainer;
	private Container queueContainer;
	/**
	 * Built with this popup as its listener, so a tap on the speed-up button reaches click()
	 * below.
	 */
	Container speedupButtonContainter;
	private ProgressBar progressBar;
	private Label speedUpCost;
	private Label currentTrainingCounterLabel;

	/**
	 * Remaining seconds at the last speed-up cost refresh; the cost label is recomputed only when
	 * the remaining time drops into a lower whole minute.
	 */
	private int lastTimeGoldValueUpdated = 0;

	/**
	 * Both values are copied from the generator by initializeProgressBar and must be re-read
	 * whenever the queue changes, or the bar and countdown use stale numbers.
	 */
	private int totalTrainingTime;
	private int trainingStartTime;

	/**
	 * One queue card per distinct asset, looked up by Asset equality; initializeQueue clears and
	 * refills it together with queueContainer.
	 */
	private Map<Asset, TrainingQueueContainer> queueMap = new HashMap<Asset, TrainingQueueContainer>();
	private CustomDisablingTextButton speedUpButton;
	private UnitGenerator generator;
	/**
	 * Static, so updateResourceCount can refresh them without an instance; each new popup
	 * overwrites them, and they stay null until the first popup builds its layout.
	 */
	private static Label steelLabel;
	private static Label fuelLabel;
	private static Label supplyLabel;

	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/training/bg.png", 0, 0, 800, 480, false);
	}

	public static UiAsset getTrainingQueueBgAsset() {
		return new UiAsset("training", "queuebg");
	}

	private static UiAsset getTrainingBgAsset() {
		return new UiAsset("training", "bgunit");
	}

	private static UiAsset getTrainingBgDisabledAsset() {
		return new UiAsset("training", "bgunitdisabled");
	}

	public static UiAsset getSpeedUpButton() {
		return new UiAsset("training", "speedup");
	}

	public static UiAsset getCancelButton() {
		return new UiAsset("training", "queueremove");
	}

	public static UiAsset getCancelButtonH() {
		return new UiAsset("training", "queueremoveh");
	}

	private static UiAsset getUnitInfoAsset() {
		return new UiAsset("training", "btnunitinfo");
	}

	private static UiAsset getProgressBarFill() {
		return new UiAsset("training", "bgitrainingbarfill1");
	}

	private static UiAsset getProgressBarLeft() {
		return new UiAsset("training", "bgitrainingbarfill1");
	}

	private static UiAsset getProgressBarRight() {
		return new UiAsset("training", "bgitrainingbarfill2");
	}

	private static UiAsset getProgressBarBG() {
		return new UiAsset("training", "bgitrainingbarframe");
	}

	private static UiAsset getUnitDetailBG() {
		return new UiAsset("training", "bgunitthumbnaildata");
	}

	private static UiAsset getSteelAsset() {
		return UiAsset.POPUP_STEEL_ICON;
	}

	private static UiAsset getFuelAsset() {
		return UiAsset.POPUP_FUEL_ICON;
	}

	private static UiAsset getStorageAsset() {
		return UiAsset.POPUP_STORAGE_ICON;
	}

	/**
	 * Order matters: initializeLayout creates contentContainer, queueContainer, speedUpButton and
	 * progressBar, which the three following calls all write into.
	 */
	public UnitTrainingMenu(UnitGenerator generator, final List<Asset> assetsUnitGenerate) {
		super(getBgAsset(), WidgetId.UNIT_TRAINING_POPUP);
		this.setListener(this);
		this.generator = generator;
		this.generator.addTrainingListener(this);
		initializeLayout();
		addAssetButtons(assetsUnitGenerate);
		initializeQueue();
		initializeProgressBar();
	}

	/**
	 * Rebuilds the queue strip from generator.getQueue(), walking it from last to first. The first
	 * card added takes expand().right(), so the cards pack against the right edge. For a queue [A,
	 * B], B is added first and ends up leftmost, and A sits rightmost.
	 */
	private void initializeQueue() {
		queueContainer.clear();
		queueMap.clear();
		Array<Asset> queue = generator.getQueue();
		for (int i = queue.size - 1; i >= 0; i--) {
			Asset asset = queue.get(i);
			// The card starts from the generator's count for this asset, not from the number of
			// times it appears in the array.
			TrainingQueueContainer tqContainer = new TrainingQueueContainer(asset, generator.getQueueCount(asset));
			queueMap.put(asset, tqContainer);
			if (i == queue.size - 1) {
				queueContainer.add(tqContainer).expand().right();
			} else {
				queueContainer.add(tqContainer).right();
			}
		}
		// The speed-up button is usable only while something is queued; an empty queue leaves it
		// checked and disabled.
		if (queue.size > 0) {
			speedUpButton.setChecked(false);
			speedUpButton.setDisabled(false);
		} else {
			speedUpButton.setChecked(true);
			speedUpButton.setDisabled(true);
		}
	}

	@Override
	public void afterTrainingComplete(Asset asset) {
		// Assets without a card are ignored. When a card's count reaches zero, the whole strip is
		// rebuilt so that card disappears, and the button state is re-evaluated.
		if (queueMap.containsKey(asset)) {
			TrainingQueueContainer tqContainer = queueMap.get(asset);
			int count = tqContainer.decrement();
			if (count <= 0) {
				initializeQueue();
			}
		}
		
		// The cost is refreshed after every completion, whether or not a card matched.
		speedUpCost.setText(""+generator.getTotalSpeedUpcost());
	}
	/**
	 * Adds a title row and a close button to mainContainer. The close button's id carries the
	 * building asset's id as a suffix, and headerTable reports its clicks to this popup, so they
	 * pass through click() and then super.click.
	 */
	public void initHeader(Container mainContainer,String title,String style){
		Container headerTable = new Container();
		headerTable.setListener(this);
		CustomLabel titleLabel = new CustomLabel(title, KiwiGame.getSkin().get(style,Label.LabelStyle.class));
		titleLabel.setAlignment(Align.bottom, Align.center);
		headerTable.add(titleLabel).width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).center().padLeft(UIProperties.SEVENTY_SIX.getValue()).padTop(UIProperties.FIFTEEN.getValue());
		UiAsset asset = UiAsset.CLOSE_BUTTON_BLUE;
		// asset holds the normal close image and is used only to size the button cell.
		Cell<Button> closeButtonCell =  headerTable.addImageButton(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,WidgetId.CLOSE_BUTTON.setSuffix(this.generator.userAsset.getAsset().id));
		closeButtonCell.width(asset.getWidth()).height(asset.getHeight()).padTop(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.EIGHTEEN.getValue());
		titleLabel.setText(title);
		
		mainContainer.add(headerTable);
	}

	/**
	 * Lays out top to bottom: header, resource totals, the training area (queue strip beside the
	 * progress bar and speed-up button), and the scroll pane that addAssetButtons fills.
	 */
	private void initializeLayout() {
		VerticalContainer mainContainer = new VerticalContainer();
		add(mainContainer).expand().fillX().center().top();

		// For example, a building named Barracks at level 3 gives "BARRACKS: LEVEL 3" after
		// upper-casing.
		String title = generator.userAsset.getAsset().name + ": LEVEL " + this.generator.getLevel();
		title = Utility.toUpperCase(title);
		initHeader(mainContainer,title,LabelStyleName.POPUP_TITLE.getName());

		Container resourceDetails = new Container();
		resourceDetails.addImage(getSteelAsset());
		// Counts use the default-locale NumberFormat, so 12500 shows as "12,500" in an English
		// locale.
		steelLabel = new CustomLabel("" + NumberFormat.getInstance().format(User.getResourceCount(Resource.STEEL)),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		resourceDetails.add(steelLabel).padRight(UIProperties.FOURTY.getValue()).padLeft(UIProperties.THREE.getValue());

		resourceDetails.addImage(getFuelAsset());
		fuelLabel = new CustomLabel("" + NumberFormat.getInstance().format(User.getResourceCount(Resource.FUEL)),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		fuelLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
		resourceDetails.add(fuelLabel).padRight(UIProperties.FOURTY.getValue()).padLeft(UIProperties.THREE.getValue());

		resourceDetails.addImage(getStorageAsset());
		// Supply is shown as current over cap, for example "40/120".
		String supplyText = NumberFormat.getInstance().format(User.getResourceCount(Resource.SUPPLY)) + "/"
				+ NumberFormat.getInstance().format(Resource.SUPPLY.getMaxLimit());
		supplyLabel = new CustomLabel(supplyText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		supplyLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		resourceDetails.add(supplyLabel).padLeft(UIProperties.THREE.getValue());

		mainContainer.add(resourceDetails).padTop(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FIVE.getValue());

		// Bottom part
		trainingContainer = new Container();

		queueContainer = new Container();
		trainingContainer.add(queueContainer).width(UIProperties.FIVE_HUNDRED_SIXTY.getValue()).expand().right().padLeft(UIProperties.FIVE.getValue())
				.padRight(UIProperties.FIVE.getValue()).padTop(UIProperties.TEN.getValue());

		VerticalContainer currentTrainingContainer = new VerticalContainer();
		Container progressBarContainer = new Container();

		currentTrainingContainer.setListener(this);

		// Created with a 0 to 100 range; initializeProgressBar later resets it to 0 to
		// totalTrainingTime.
		progressBar = new ProgressBar(getProgressBarBG(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(), 0, 100, 0,
				UIProperties.ONE.getValue(), 0.0f);
		progressBarContainer.add(progressBar).left().padLeft(UIProperties.FIVE.getValue());
		currentTrainingCounterLabel = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		progressBarContainer.add(currentTrainingCounterLabel).expandX().left().padLeft(UIProperties.SIX.getValue()).padTop(-UIProperties.TWO.getValue());

		currentTrainingContainer.add(progressBarContainer).expandX().fillX().padTop(UIProperties.SIX.getValue());

		speedupButtonContainter = new Container(this);
		Cell<?> speedUpButtonCell = speedupButtonContainter.addTextButton(getSpeedUpButton(), WidgetId.TRAINING_SPEED_UP_BUTTON.setSuffix(this.generator.userAsset.getAsset().id),
				"SPEED UP", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24));
		// The cast assumes addTextButton creates a CustomDisablingTextButton; any other button
		// type would throw ClassCastException here.
		speedUpButton = (CustomDisablingTextButton) speedUpButtonCell.getWidget();
		speedUpButton.setPressedImage(speedUpButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0,
				0);
		speedUpButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		speedUpButton.getLabel().setAlignment(Align.left);
		speedUpButton.getLabelCell().padLeft(UIProperties.TWENTY_SIX.getValue());
		speedUpCost = new CustomLabel("" + this.generator.getTotalSpeedUpcost(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		speedUpCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		speedUpCost.setAlignment(Align.left);
		// The cost label and gold icon are added to the button as free actors at fixed x/y,
		// outside its table layout, so they sit to the right of the left-aligned "SPEED UP" text.
		speedUpCost.setX(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue());
		speedUpCost.setY(UIProperties.EIGHTEEN.getValue());
		TextureAssetImage goldTextureImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
		goldTextureImage.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
		goldTextureImage.setY(UIProperties.EIGHTEEN.getValue());
		goldTextureImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
		speedUpButton.addActor(goldTextureImage);
		speedUpButton.addActor(speedUpCost);
		currentTrainingContainer.add(speedupButtonContainter).padTop(UIProperties.FOUR.getValue());

		trainingContainer.add(currentTrainingContainer).right().padTop(UIProperties.THREE.getValue()).padRight(UIProperties.TEN.getValue());

		mainContainer.add(trainingContainer).expandX().fillX().top().padTop(UIProperties.SIX.getValue());

		contentContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(contentContainer);
		// Only vertical scrolling is disabled, so the unit cards scroll sideways.
		scrollPane.setScrollingDisabled(false, true);
		mainContainer.add(scrollPane).prefWidth(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).prefHeight(UIProperties.TWO_HUNDRED_FOURTY_FIVE.getValue())
				.padTop(UIProperties.SEVEN.getValue());

	}

	/**
	 * Re-reads the three counts from User into the static labels and skips any label not yet
	 * created; both popup and card click handlers call it after every click.
	 */
	public static void updateResourceCount() {
		if (steelLabel != null)
			steelLabel.setText("" + NumberFormat.getInstance().format(User.getResourceCount(Resource.STEEL)));
		if (fuelLabel != null)
			fuelLabel.setText("" + NumberFormat.getInstance().format(User.getResourceCount(Resource.FUEL)));
		if (supplyLabel != null) {
			String supplyText = NumberFormat.getInstance().format(User.getResourceCount(Resource.SUPPLY)) + "/"
					+ NumberFormat.getInstance().format(Resource.SUPPLY.getMaxLimit());
			supplyLabel.setText(supplyText);
		}
	}

	/**
	 * Adds one card per asset in list order; an empty list leaves the scroll pane empty.
	 */
	public void addAssetButtons(final List<Asset> assetsUnitGenerate) {
		for (Asset asset : assetsUnitGenerate) {
			TrainingContainer rbContainer = new TrainingContainer(asset);
			// The card registers its own listener so taps on it reach TrainingContainer.click.
			rbContainer.addListener(rbContainer.getListener());
			contentContainer.add(rbContainer);
		}
	}

	/**
	 * Only the speed-up id is handled here; every id, including that one, then goes to
	 * super.click, and the resource labels are refreshed last.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		default:
			break;

		case TRAINING_SPEED_UP_BUTTON:
			generator.speedUpUnitGeneration();
			break;
		}
		super.click(widgetId);
		
		updateResourceCount();
	}

	private void useBasePowerup(Asset asset) {
		if (asset.isBasePowerup()) {
		}
	}

	/**
	 * Opens a UnitTrainingInfo popup for the asset on top of this one.
	 */
	private void showProperties(Asset asset) {
		UnitTrainingInfo pop = new UnitTrainingInfo(asset);
		PopupGroup.addPopUp(pop);
	}

	/**
	 * Reads the generator's total generation time and the start time of the unit in training
	 * (narrowed from long to int) and re-ranges the bar to 0 to total.
	 */
	public void initializeProgressBar() {
		totalTrainingTime = this.generator.getTotalGenerationTime();
		trainingStartTime = (int) this.generator.getActorUnderTrainActivityStartTime();
		progressBar.initialize(0, totalTrainingTime);
	}

	/**
	 * Checks run in order: null asset, dependencies at the research-adjusted level, the supply
	 * cap, then generator.queueForTraining. The UI changes only if the generator accepts the unit.
	 * Example: supply 95, a unit needing 10 and a cap of 100 gives 105 > 100, so a message popup
	 * appears and nothing is queued. Unmet dependencies return silently.
	 */
	private void addTraining(Asset asset) {
		if (asset != null) {
			int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
			if (asset.getFirstState().dependenciesMet(level)) {
				if (User.getResourceCount(Resource.SUPPLY) + asset.getIntProperty(Resource.SUPPLY.getAbsoluteName(), 0) <= Resource.SUPPLY.getMaxLimit()) {
					boolean isValid = this.generator.queueForTraining(asset);
					if (isValid) {
						// A known asset just bumps its card. A new asset needs a full rebuild so
						// that a card exists for it and the speed-up button becomes enabled.
						if (queueMap.containsKey(asset)) {
							TrainingQueueContainer tqContainer = queueMap.get(asset);
							tqContainer.increment();
						} else {
							initializeQueue();
						}
						// Timing and cost are re-read because the generator's totals may have
						// changed with the new entry.
						initializeProgressBar();
						updateProgressBarAndTimer();
						speedUpCost.setText(""+this.generator.getTotalSpeedUpcost());
					}
				} else {
					String message = "Please update storage building, \n as you have insufficient supplies";
					message += " \n Current Supply : " + User.getResourceCount(Resource.SUPPLY.getLocationResource());
					message += "\n Max supply Limit : " + Resource.SUPPLY.getMaxLimit();
					GenericCharacterMessagePopup messagePopup = new GenericCharacterMessagePopup("Limited Resource", message, WidgetId.INSUFFICIENT_SUPPLIES_BUTTON);
					PopupGroup.addPopUp(messagePopup);
				}
			}
		}
	}

	/**
	 * Card for one trainable unit. It shows an info button, name, icon and rows for time and
	 * costs. When the unit's dependencies are unmet, the card is covered by a non-touchable
	 * overlay listing the requirements.
	 */
	private class TrainingContainer extends Container implements IClickListener {
		private Asset asset;

		public TrainingContainer(Asset asset) {
			super(WidgetId.TRAINING_UNIT_BUTTON, getTrainingBgAsset().getWidth(), getTrainingBgAsset().getHeight());
			this.setListener(this);
			this.asset = asset;
			initializeLayout();
		}

		@Override
		public Actor hit(float x, float y, boolean touchable) {
			Actor actor = super.hit(x, y, touchable);
			return actor;
		}

		public String toString() {
			return super.toString() + "asset -- " + asset.id;
		}

		/**
		 * Costs and the dependency check use the level from ResearchCenter, while the icon and
		 * training time use Asset.getAssetCurrentLevel.
		 */
		private void initializeLayout() {
			int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
			VerticalContainer contentContainer = new VerticalContainer(getTrainingBgAsset(), WidgetId.TRAINING_UNIT_BUTTON.setSuffix(asset.id));
			Container moreInfoContainer = new Container(WidgetId.TRAINING_UNIT_PROP_BUTTON);
			moreInfoContainer.addListener(getListener());
			moreInfoContainer.addImage(getUnitInfoAsset()).expand().top().right();
			contentContainer.add(moreInfoContainer).width(UIProperties.FIFTY.getValue()).height(UIProperties.FOURTY_FIVE.getValue()).top().right()
					.padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.EIGHT.getValue());
			CustomLabel unitLabel = new CustomLabel(asset.name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
			unitLabel.setAlignment(Align.bottom);
			contentContainer.add(unitLabel).top().padTop(-UIProperties.THIRTY_SIX.getValue());
			TextureAssetImage textureImg = UnitTrainingInfo.getUnitTextureIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			Cell<TextureAssetImage> boostIconActorCell = contentContainer.addImage(textureImg, 0, 0);
			boostIconActorCell.size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.NINETY_FIVE.getValue()).padTop(-UIProperties.SIXTEEN.getValue());
			VerticalContainer resourceContainer = new VerticalContainer();
			Container resourceTimerContainer = new Container(getUnitDetailBG());
			Container resourceSteelContainer = new Container(getUnitDetailBG());
			Container resourceFuelContainer = new Container(getUnitDetailBG());
			Container resourceSupplyContainer = new Container(getUnitDetailBG());
			// activitytime is scaled by 1000 before formatting; a missing property falls back to
			// 0.
			long trainingDuration = asset.getFirstState()
					.getLongProperty("activitytime", Long.valueOf(0), Asset.getAssetCurrentLevel(asset)) * 1000L;
			CustomLabel timerLabel = new CustomLabel(Utility.getTimeTextFromDuration(trainingDuration), KiwiGame.getSkin()
					.getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE));
			CustomLabel steelResource = new CustomLabel(NumberFormat.getInstance().format(asset.getCost(Resource.STEEL, level).getQuantity()), KiwiGame
					.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			CustomLabel fuelResource = new CustomLabel(NumberFormat.getInstance().format(asset.getCost(Resource.FUEL, level).getQuantity()), KiwiGame
					.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE));
			// Supply is shown as the raw "supply" property string, without number formatting.
			CustomLabel supplyResource = new CustomLabel(asset.getProperty("supply"), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
			resourceTimerContainer.addImage(UiAsset.POPUP_TIME_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceTimerContainer.add(timerLabel).padRight(UIProperties.FIFTEEN.getValue());
			resourceSteelContainer.addImage(UiAsset.POPUP_STEEL_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceSteelContainer.add(steelResource).padRight(UIProperties.FIFTEEN.getValue());
			resourceFuelContainer.addImage(UiAsset.POPUP_FUEL_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceFuelContainer.add(fuelResource).padRight(UIProperties.FIFTEEN.getValue());
			resourceSupplyContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceSupplyContainer.add(supplyResource).padRight(UIProperties.FIFTEEN.getValue());
			resourceContainer.add(resourceTimerContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
			resourceContainer.add(resourceSteelContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
			// Non-powerups show four rows: time, steel, fuel and supply. Powerups show time, steel
			// and fuel, with a larger top pad.
			if (!asset.isPowerup()) {
				resourceContainer.add(resourceFuelContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
				resourceContainer.add(resourceSupplyContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
				contentContainer.add(resourceContainer).expand().top().padTop(UIProperties.TWO.getValue()).right().padRight(UIProperties.TWENTY.getValue());
			} else {
				resourceContainer.add(resourceFuelContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
				contentContainer.add(resourceContainer).expand().top().padTop(UIProperties.FOURTEEN.getValue()).right().padRight(UIProperties.TWENTY.getValue());
			}
			
			contentContainer.setListener(this);

			// A locked card is made untouchable and stacked under the disabled background, which
			// lists "Requires" plus one "Level N name" line per requirement. A null or empty
			// requirement list leaves the overlay without text.
			if (!asset.getFirstState().dependenciesMet(level)) {
				contentContainer.setTouchable(Touchable.disabled);
				VerticalContainer disablingContainer = new VerticalContainer(getTrainingBgDisabledAsset());
				List<AssetStateRequirement> reqs = this.asset.getFirstState().getDependencies(level);
				if (reqs != null && !reqs.isEmpty()) {
					CustomLabel messageLabel = new CustomLabel("Requires", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
					disablingContainer.add(messageLabel).padTop(-UIProperties.FOUR.getValue());
					for (AssetStateRequirement assetStateRequirement : reqs) {
						String requirement = "Level " + assetStateRequirement.dependsonLevel + " " + assetStateRequirement.getDependsOnState().getAsset().name;
						CustomLabel reqLabel = new CustomLabel(requirement, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
						disablingContainer.add(reqLabel).expandX().padTop(-UIProperties.FOUR.getValue());
					}
				}
				stack(contentContainer, disablingContainer).expand().fill().top();
			} else {
				add(contentContainer).expand().fill().top();
			}
		}

		/**
		 * The info id opens properties. Any id other than the info and use ids, including the
		 * card's own TRAINING_UNIT_BUTTON, tries to queue the unit.
		 */
		@Override
		public void click(WidgetId widgetId) {
			switch (widgetId) {
			case TRAINING_UNIT_USE_BUTTON:
				useBasePowerup(this.asset);
				break;
			case TRAINING_UNIT_PROP_BUTTON:
				showProperties(this.asset);
				break;
			default:
				addTraining(this.asset);
				break;
			}
			updateResourceCount();
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
		}

		@Override
		public void unfocus() {
		}

		@Override
		public void focus() {
		}
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	/**
	 * Declares the queue card and progress bar textures this popup needs.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
		setRequiredAsset(getTrainingQueueBgAsset().getAsset(), getCancelButton().getAsset(), getCancelButtonH().getAsset(), getProgressBarFill().getAsset(),
				getProgressBarBG().getAsset(), getProgressBarLeft().getAsset(), getProgressBarRight().getAsset());
	}

	/**
	 * clearListeners removes every listener on the generator, not only this popup.
	 */
	@Override
	public void stash() {
		super.stash();
		this.generator.clearListeners();
	}

	/**
	 * Example: total 300, start 1000, now 1130 gives elapsed 130 and remaining 170, so the bar
	 * shows 130 of 300. If the last refresh was at 185, then 170/60 = 2 < 185/60 = 3, so the cost
	 * is recomputed and 170 is stored. A larger remaining value, such as after queueing, is only
	 * recorded. Remaining is clamped at 0, but elapsed is passed to the bar unclamped.
	 */
	private void updateProgressBarAndTimer() {
		int currentSystemTime = (int) Utility.getCurrentEpochTimeOnServer();
		int timeElapsed = currentSystemTime - trainingStartTime;
		int timeRemaining = totalTrainingTime - timeElapsed;
		timeRemaining = Math.max(0, timeRemaining);
		progressBar.updateProgress(timeElapsed);
		if (timeRemaining > lastTimeGoldValueUpdated) {
			lastTimeGoldValueUpdated = timeRemaining;
		} else if ((timeRemaining / 60) < (lastTimeGoldValueUpdated / 60)) {
			speedUpCost.setText(""+this.generator.getTotalSpeedUpcost());
			lastTimeGoldValueUpdated = timeRemaining;
		}

		// With no total time, the bar is forced to empty and the minute tracking restarts from 0.
		if (totalTrainingTime == 0) {
			progressBar.updateProgress(0.0f);
			lastTimeGoldValueUpdated = 0;
		}
		// Remaining is scaled by 1000 before formatting, the same scaling used for card durations.
		currentTrainingCounterLabel.setText(Utility.getTimeTextFromDuration(timeRemaining * 1000));
	}

	@Override
	public void afterCompleteTrainingFinish() {
		progressBar.updateProgress(0.0f);
		currentTrainingCounterLabel.setText("0");
		speedUpCost.setText("0");
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		MyPlaceableActor actor = generator.getActorUnderTraining();
		if (actor != null) {
			updateProgressBarAndTimer();
		}
	}

	/**
	 * Queue card for one asset. It holds the count label, a cancel image, and a countdown that is
	 * filled only while this asset's unit is the one in training.
	 */
	private class TrainingQueueContainer extends Container implements IClickListener {
		private Label countLabel;
		private int count = 0;
		private Asset asset;
		private Label timerLabel;

		public TrainingQueueContainer(Asset asset, int initialCount) {
			super(getTrainingQueueBgAsset());
			this.asset = asset;
			this.count = initialCount;
			initializeLayout();
		}

		/**
		 * Both keep the label in step with the count and return the new value; neither bounds it,
		 * so callers decide when a card must be rebuilt.
		 */
		private int increment() {
			count++;
			countLabel.setText("" + count);
			return count;
		}

		private int decrement() {
			count--;
			countLabel.setText("" + count);
			return count;
		}

		private void initializeLayout() {
			Stack parentStack = new Stack();
			Container bgContainer = new Container();
			// The unit icon is drawn at 0.8 scale behind the count and timer layer.
			TextureAssetImage unitIcon = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			bgContainer.addImage(unitIcon, 0.8f, 0.8f);
			parentStack.addActor(bgContainer);

			// The whole overlay carries TRAINING_CANCEL_BUTTON, so a tap anywhere on the card
			// cancels one entry of this asset.
			VerticalContainer contentContainer = new VerticalContainer(WidgetId.TRAINING_CANCEL_BUTTON);
			contentContainer.addListener(getListener());

			Container moreInfoContainer = new Container();
			Container upperContainer = new Container();
			Label.LabelStyle textStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
			countLabel = new CustomLabel("" + this.count, textStyle);
			countLabel.setAlignment(Align.top);
			upperContainer.add(countLabel).fillY().left().padLeft(5f).padTop(2f);

			moreInfoContainer.addImageButton(getCancelButton(), getCancelButtonH(), WidgetId.BUTTON_NO).expand().top().right();
			upperContainer.add(moreInfoContainer).width(40f).height(40f).expand().top().right();
			// With this card as upperContainer's listener, BUTTON_NO clicks reach click(), where
			// they only lead to the resource refresh.
			upperContainer.setListener(this);
			contentContainer.add(upperContainer).expandX().fillX().top().padTop(-3f);

			textStyle = KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE);
			Cell<Label> labelCell = contentContainer.addLabel("", textStyle).expand().bottom().padBottom(6f).padRight(6f);
			// Kept so act() can write the countdown into this cell's label each frame.
			timerLabel = labelCell.getWidget();

			parentStack.addActor(contentContainer);
			add(parentStack).expand().fill();

		}

		@Override
		public void click(WidgetId widgetId) {
			switch (widgetId) {
			case TRAINING_CANCEL_BUTTON:
				generator.dequeue(asset);
				if (generator.getQueueCount(asset) <= 0) {
					initializeQueue();
				} else
					decrement();
				initializeProgressBar();
				updateProgressBarAndTimer();
				speedUpCost.setText(""+generator.getTotalSpeedUpcost());
				break;
			case BUTTON_NO:
				break;
			default:
				break;
			}
			updateResourceCount();
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
		}

		@Override
		public void unfocus() {
		}

		@Override
		public void focus() {
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			MyPlaceableActor actor = generator.getActorUnderTraining();
			if (actor != null && actor.userAsset.getAsset() == this.asset) {
				int duration = (int) actor.getCurrentStateTransitionDuration();
				int timeLapsed = (int) actor.getElapsedTime();
				int remainingTime = duration - timeLapsed;
				timerLabel.setText(Utility.getTimeTextFromDuration(remainingTime * 1000));
			} else {
				timerLabel.setText("");
			}
		}
	}
}
