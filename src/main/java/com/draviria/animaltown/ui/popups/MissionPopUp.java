/*
 * Shows a popup with a horizontally scrolling strip of mission tiles, one per quest from
 * Quest.getAllMissionList, above three task cards for the selected quest and two buttons, one to
 * skip the quest for gold and one to attack. initialize builds these in order: the strip first,
 * because building it sets currentSelectedQuest and activeQuestNumber, then the cards, then the
 * buttons, which read those fields. Tiles up to and including the first active quest are clickable
 * and later ones show a lock. After the user scrolls, act snaps the strip to the nearest tile,
 * capped at activeQuestNumber, and rebuilds the cards for a newly selected quest. Paying gold
 * completes the selected quest at once, unlocks the next tile and moves the selection to it.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The popup is its own click and timer listener, so clicks on the tiles and buttons all arrive in
 * click(WidgetId) below.
 */
public class MissionPopUp extends PopUp implements IClickListener, TimerListener {
	CustomDisablingTextButton goldButton;
	CustomDisablingTextButton attackButton;
	Container missionTasks;
	private ScrollPane scrollPane;
	Label goldAmountLabel;
	/**
	 * Currency that the skip button charges. It is checked against the user's balance and deducted
	 * in the GOLD_BUTTON branch of click.
	 */
	private DbResource.Resource skipResource = DbResource.Resource.GOLD;
	/**
	 * A single reusable action. scrollTo removes it before adding it again, so at most one scroll
	 * is pending.
	 */
	private Action scrollAction = new ScrollAction();
	/**
	 * Set while the user pans, drags or flings the strip, and cleared once act has snapped the
	 * strip to a tile.
	 */
	boolean scrollChanged = false;
	/**
	 * 1-based position of the selected tile in missionList. ScrollAction reads it when it runs,
	 * not when it is scheduled.
	 */
	int currentMissionSelected = 1;
	/**
	 * Number of the active quest, or the size of missionList when no quest is active. Quests with
	 * a lower number are drawn as completed, and scroll selection never goes past it.
	 */
	int activeQuestNumber = 1;
	Quest currentSelectedQuest = null;
	/**
	 * Stays true until the first act call after layout has given the scroll pane a positive
	 * maximum scroll, when the first scroll to the selected tile is made.
	 */
	boolean firstRender = true;
	/**
	 * Set by the first active quest met while the tiles are built. Every tile after it then gets a
	 * lock icon instead of a number.
	 */
	boolean activeQuestSeen = false;
	/**
	 * Mission to start on attack. It is parsed from the third task's target prefix each time a
	 * ThirdMissionUI is built.
	 */
	int missionId = 1;
	/**
	 * Quest numbers, as decimal strings, that get a star on their tile. They come from a
	 * comma-separated server preference.
	 */
	List<String> staredMissionList;
	private ThirdMissionUI thirdMissionUi;
	/**
	 * Maps each tile's 1-based position to its background container, so a gold skip can redraw the
	 * next tile as unlocked.
	 */
	IntMap<Container> missionContainerBgMap = new IntMap<Container>();
	private static UiAsset getDefualtAttackEnemyImage() {
		return UiAsset.get("ui/mission/default_attack_enemy.png", 0, 0, 157, 164, false);
	}

	private static UiAsset getFirstMissionProgressBarBg() {
		return UiAsset.get("mission", "missionbarbg1");
	}

	private static UiAsset getFirstMissionProgressBarOverlay() {
		return UiAsset.get("mission", "bgmissionstep1patch");
	}

	private static UiAsset getSecondMissionProgressBarBg() {
		return UiAsset.get("mission", "missionbarbg2");
	}

	private static UiAsset getMissionProgressBarRight() {
		return UiAsset.get("mission", "missionbaredge");
	}

	private static UiAsset getMissionProgressBarFill() {
		return UiAsset.get("mission", "missionbar");
	}

	private static UiAsset getSecondMissionProgressBarOverlay() {
		return UiAsset.get("mission", "bgmissionstep2patch");
	}

	/**
	 * Instance initializers run after super(...) returns and before initialize() in the
	 * constructor, so this list is filled by the time the tiles are built.
	 */
	List<Quest> missionList = Quest.getAllMissionList();

	public MissionPopUp() {
		super(getBg(), WidgetId.MISSION_POPUP);
		initialize();
	}

	private static UiAsset getBg() {
		return UiAsset.get("ui/mission/bgmissionpopup.png", 0, 0, 800, 480, false);
	}

	private static UiAsset getMisisonBg() {
		return UiAsset.get("mission", "bgmissionbaseline");
	}
	private static UiAsset getMisisonBg1() {
		return UiAsset.get("mission", "bgmissionbaseline1");
	}

	private static UiAsset getBlackPatch() {
		return UiAsset.get("mission", "edgeblackpatch");
	}

	private static UiAsset getBlueCircle() {
		return UiAsset.get("mission", "bgbluecirclehg");
	}

	private static UiAsset getLockIcon() {
		return UiAsset.get("mission", "iconblackock");
	}

	private static UiAsset getStarIcon() {
		return UiAsset.get("mission", "icogoldstar");
	}

	private static UiAsset getFirstMissionBg() {
		return UiAsset.get("mission", "bgmissionstep1");
	}

	private static UiAsset getFirstMissionCover() {
		return UiAsset.get("mission", "bgmissionstep1cover");
	}

	private static UiAsset getSecondMissionBg() {
		return UiAsset.get("mission", "bgmissionstep2");
	}

	private static UiAsset getSecondMissionCover() {
		return UiAsset.get("mission", "bgmissionstep2cover");
	}

	private static UiAsset getThirdMissionBg() {
		return UiAsset.get("mission", "bgmissionstep3");
	}

	private static UiAsset getThirdMissionCover() {
		return UiAsset.get("mission", "bgmissionstep3cover");
	}

	private static UiAsset getCheckedIcon() {
		return UiAsset.get("mission", "icongreencheckmark");
	}

	/**
	 * No extra texture assets are queued for this popup.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void endTimer() {
		// When the timer ends, the popup closes through stash, which also removes the guiding
		// pointer.
		stash();
	}

	@Override
	public void notifyTimerUpdate() {
	}

	/**
	 * The order of the calls below matters. addMissionsUI picks currentSelectedQuest, which
	 * addMissionTasks and addButtons both dereference.
	 */
	private void initialize() {
		clear();
		setListener(this);
		firstRender = true;
		// Each entry is compared with the quest number as a string, for example "3", when the
		// tiles are built.
		staredMissionList = Arrays.asList(User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, "").split(","));
		Label.LabelStyle missionLabelStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
		initTitleAndCloseButton("", missionLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN
				.getValue(), UIProperties.TWELVE.getValue());
		addMissionsUI();
		addMissionTasks(currentSelectedQuest);
		addButtons();
	}

	/**
	 * Fills a tile with its quest number, taken from the id form prefix_N (for example "m_3" gives
	 * 3). An id without an underscore or with a non-numeric second part throws. If the quest is
	 * active, it also becomes the selected and active quest.
	 */
	private void addUnlockedMissionContainer(Container missionBgContainer, Quest quest) {
		missionBgContainer.clear();
		String[] questID = quest.id.split("_");
		int questNumber = Integer.valueOf(questID[1]);
		if (quest.isActive()) {
			activeQuestSeen = true;
			currentMissionSelected = questNumber;
			currentSelectedQuest = quest;
			activeQuestNumber = questNumber;
		}
		// The suffix carries the quest number to click, where it is parsed back to choose the
		// tile.
		WidgetId widgetId = WidgetId.MISSION_SELECT_BUTTON.setSuffix("" + questNumber);
		missionBgContainer.setName(widgetId.getName());
		missionBgContainer.setWidgetId(widgetId);
		missionBgContainer.addListener(getListener());
		boolean starAdded = staredMissionList.contains("" + questNumber);
		// A starred tile places its star above the number and pulls the number up; other tiles pad
		// the number from the bottom instead.
		if (starAdded) {
			missionBgContainer.addImage(getStarIcon()).padTop(-UIProperties.TWENTY_EIGHT.getValue());
		}
		CustomLabel missionNumerLabel = new CustomLabel("" + questNumber, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		missionNumerLabel.setColor(Color.BLACK);
		if (starAdded) {
			missionBgContainer.add(missionNumerLabel).padTop(-UIProperties.EIGHT.getValue()).padBottom(UIProperties.FOUR.getValue()).padRight(UIProperties.TWO.getValue());
		} else {
			missionBgContainer.add(missionNumerLabel).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWO.getValue());
		}
	}

	/**
	 * Locked tiles get only the lock image and no click listener, so they cannot be selected by
	 * clicking.
	 */
	private void addLockedMissionContainer(Container missionBgContainer) {
		missionBgContainer.clear();
		missionBgContainer.addImage(getLockIcon()).padBottom(UIProperties.SIX.getValue()).padLeft(UIProperties.TWO.getValue());
	}

	/**
	 * Builds the strip: two empty spacer cells, one tile per quest, then two more spacers, stacked
	 * under a blue-circle overlay with black edge patches. The spacers let the first and last
	 * tiles scroll as far as any middle tile, since ScrollAction places tile n at scroll X of (n -
	 * 1) times the tile width.
	 */
	private void addMissionsUI() {
		Container missionContainer = new Container();
		Container mission = new Container();
		int i;
		for (i = 0; i < 2; i++) {
			VerticalContainer missionBgContainer = new VerticalContainer();
			mission.add(missionBgContainer).size(getMisisonBg().getWidth() * 1.23f, getMisisonBg().getHeight());
		} 
		Iterator<Quest> it = missionList.iterator();
		missionContainerBgMap.clear();
		int count = 0;
		while (it.hasNext()) {
			VerticalContainer missionBgContainer;
			Quest quest = it.next();
			// The first tile and the last tile use the end background. A single quest takes the
			// first branch only, so its tile is not mirrored.
			if ((++count) == 1) {
				missionBgContainer = new VerticalContainer(getMisisonBg1());
			}
			else if (count == missionList.size()) {
				missionBgContainer = new VerticalContainer(getMisisonBg1()) {

					@Override
				    public void draw(SpriteBatch batch, float parentAlpha) {
						 // The texture region is shared with the first tile, so it is flipped back
						 // right after drawing. Otherwise every other draw of the end background
						 // would appear mirrored.
						 backgroundAsset.getAsset().flip(true, false);
				    	 super.draw(batch, parentAlpha);
				    	 backgroundAsset.getAsset().flip(true, false);
					}
				};
			}
			else {
				missionBgContainer = new VerticalContainer(getMisisonBg());
			}
			missionContainerBgMap.put(count, missionBgContainer);
			// Tiles are unlocked until the first active quest has been handled. If no quest is
			// active, every tile is unlocked.
			if(!activeQuestSeen){
				addUnlockedMissionContainer(missionBgContainer, quest);
			} else{
				addLockedMissionContainer(missionBgContainer);
			}
			mission.add(missionBgContainer);
		}
		for (i = 0; i < 2; i++) {
			VerticalContainer missionBgContainer = new VerticalContainer();
			mission.add(missionBgContainer).size(getMisisonBg().getWidth() * 1.24f, getMisisonBg().getHeight());
		} 
		// With no active quest, the last mission is selected and treated as active, so every
		// earlier mission counts as completed. An empty mission list makes get(-1) throw here.
		if(!activeQuestSeen){
			currentMissionSelected = missionList.size();
			currentSelectedQuest = missionList.get(currentMissionSelected-1);
			activeQuestNumber = currentMissionSelected;
		}
		scrollPane = new ScrollPane(mission);
		// Only horizontal scrolling is allowed; vertical scrolling is disabled.
		scrollPane.setScrollingDisabled(false, true);
		Container blueCircleContainer = new Container();
		TextureAssetImage blackPatchLeft = new TextureAssetImage(getBlackPatch());
		blueCircleContainer.addImage(blackPatchLeft);
		blueCircleContainer.addImage(getBlueCircle()).expand().padLeft(UIProperties.FOUR.getValue());
		TextureAssetImage blackPatchRight  = new TextureAssetImage(getBlackPatch());
		blackPatchRight.flip();
		blueCircleContainer.addImage(blackPatchRight);
		// The circle overlay sits on top of the scrolling strip, so the tile scrolled under it
		// reads as the selected one.
		missionContainer.stack(scrollPane, blueCircleContainer);
		add(missionContainer).top().padTop(UIProperties.EIGHTEEN.getValue()).width(UIProperties.SEVEN_HUNDRED_THIRTY_EIGHT.getValue()).padLeft(UIProperties.ONE.getValue());
	}

	/**
	 * Rebuilds the three task cards for a quest. Tasks are found by the id suffixes _01, _02 and
	 * _03, and a quest counts as completed when its number is below activeQuestNumber. For
	 * example, with active quest 4, selecting quest 2 checks all its cards, hides the gold button
	 * and enables attack.
	 */
	private void addMissionTasks(Quest quest) {
		// The task container is created and added to the layout once, on the first call. Later
		// calls only clear and refill it.
		if (missionTasks == null) {
			missionTasks = new Container();
			add(missionTasks).top().padTop(UIProperties.SIX.getValue()).padLeft(UIProperties.TWO.getValue());
		}
		int questNumber = Integer.valueOf(quest.id.split("_")[1]);
		setTitle("Mission " + questNumber + ": " + quest.name);
		missionTasks.clear();
		missionTasks.clearActions();
		// Alpha is set to zero first, so the fadeIn queued at the end makes the new cards appear
		// over one second.
		missionTasks.addAction(Actions.alpha(0F));
		List<QuestTask> questTasks = quest.getQuestTasks();
		QuestTask firstQuestTask = null;
		QuestTask secondQuestTask = null;
		QuestTask thirdQuestTask = null;
		// A task whose id matches none of the three suffixes is ignored. If any of the three is
		// missing, the questTaskUI assignment below throws.
		for (QuestTask questTask : questTasks) {
			if (questTask.id.endsWith("_01")) {
				firstQuestTask = questTask;
				continue;
			}
			if (questTask.id.endsWith("_02")) {
				secondQuestTask = questTask;
				continue;
			}
			if (questTask.id.endsWith("_03")) {
				thirdQuestTask = questTask;
			}
		}
		boolean questCompleted;
		if (questNumber < activeQuestNumber) {
			questCompleted = true;
		} else {
			questCompleted = false;
		}
		// Each card is stored as its task's questTaskUI, so updateTaskQuantity can redraw the card
		// when progress changes.
		FirstMissionUI firstMissionUi = new FirstMissionUI(firstQuestTask, questCompleted, getFirstMissionBg());
		firstQuestTask.questTaskUI = firstMissionUi;
		missionTasks.add(firstMissionUi);
		SecondMissionUI secondMissionUi = new SecondMissionUI(secondQuestTask, questCompleted, getSecondMissionBg());
		secondQuestTask.questTaskUI = secondMissionUi;
		missionTasks.add(secondMissionUi);
		// The third card always starts with its cover hidden. The activate and deactivate attack
		// calls below set the cover's final state.
		thirdMissionUi = new ThirdMissionUI(thirdQuestTask, false, getThirdMissionBg());
		thirdQuestTask.questTaskUI = thirdMissionUi;
		missionTasks.add(thirdMissionUi);
		// Any old pointer is removed first. For a quest not yet passed, the pointer then goes to
		// the first incomplete card, so at most one pointer is shown.
		KiwiGame.uiStage.removePointerOverPopup();
		if (!questCompleted) {
			if (!firstQuestTask.isCompleted()) {
				KiwiGame.uiStage.attachPointerOverPopup(firstMissionUi, 60);
			} else if (!secondQuestTask.isCompleted()) {
					KiwiGame.uiStage.attachPointerOverPopup(secondMissionUi, 60);
			} else if (!thirdQuestTask.isCompleted()) {
					KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60);
			}
		}
		// A passed quest, or one whose tasks are all complete, hides the skip button and enables
		// attack. Otherwise attack needs the first two tasks done, and skipping stays offered.
		if (questCompleted || questCompleted()) {
			deactivateGoldButton();
			activateAttackButton();
		} else {
			if (!firstQuestTask.isCompleted() || !secondQuestTask.isCompleted()) {
				deactivateAttackButton();
			} else {
				activateAttackButton();
			}
			activateGoldButton();
		}
		missionTasks.addAction(Actions.fadeIn(1F));
	}

	/**
	 * The null check is needed because in initialize addMissionTasks runs before addButtons has
	 * created the buttons.
	 */
	private void deactivateGoldButton() {
		if (goldButton != null) {
			goldButton.setVisible(false);
			goldButton.setChecked(true);
			goldButton.setDisabled(true);
			goldAmountLabel.setText("0");
		}
	}

	private void activateGoldButton() {
		if (goldButton != null) {
			goldButton.setVisible(true);
			goldButton.setChecked(false);
			goldButton.setDisabled(false);
			// The skip price is the sum of every task's skip cost. A total of zero or less hides
			// the button again.
			int goldToSkip = getTotalValue();
			if(goldToSkip > 0){
				goldAmountLabel.setText(""+goldToSkip);
			} else{
				deactivateGoldButton();
			}
		}
	}

	/**
	 * Disabling attack also shows the cover over the third card, and enabling it hides that cover.
	 */
	private void deactivateAttackButton() {
		if (attackButton != null) {
			attackButton.setChecked(true);
			attackButton.setDisabled(true);	
		}
		if (thirdMissionUi != null) {
			thirdMissionUi.showOverlayImage(true);
		}
	}

	private void activateAttackButton() {
		if (attackButton != null) {
			attackButton.setChecked(false);
			attackButton.setDisabled(false);
		}
		if (thirdMissionUi != null) {
			thirdMissionUi.showOverlayImage(false);
		}
	}

	/**
	 * Builds the skip button, showing a SKIP label, a gold icon and the price, and the attack
	 * button. Both are kept in fields so the activate and deactivate methods can change them
	 * later.
	 */
	private void addButtons() {
		Container buttonsContainer = new Container();
		buttonsContainer.setListener(this);
		Cell<CustomDisablingTextButton> goldButtonCell = buttonsContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.GOLD_BUTTON, "",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().top().right().padTop(-UIProperties.TWO.getValue()).padRight(UIProperties.FOURTY.getValue()).size(
				UiAsset.BUTTON_BLUE_MEDIUM.getWidth() * 0.9f, UiAsset.BUTTON_BLUE_MEDIUM.getHeight() * 0.9f);
		Container goldTextContainer = new Container();
		Cell<Label> goldLabel = goldTextContainer.addLabel("SKIP", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padLeft(-UIProperties.EIGHT.getValue()).padTop(-UIProperties.SIX.getValue());
		goldLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldTextContainer.addImage(UiAsset.POPUP_GOLD_ICON).padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.FOUR.getValue());
		Cell<Label> goldAmountLabelCell = goldTextContainer.addLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padLeft(UIProperties.TWO.getValue()).padTop(
				-UIProperties.SIX.getValue());
		goldAmountLabel = goldAmountLabelCell.getWidget();
		goldAmountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldButton = goldButtonCell.getWidget();
		goldButton.setDisabledImageScale(0.9f, 0.9f);
		goldButton.add(goldTextContainer).expand().top().padTop(-UIProperties.SIX.getValue());
		// The price comes from currentSelectedQuest. A quest whose tasks are all complete then
		// hides the button.
		activateGoldButton();
		if (questCompleted()) {
			deactivateGoldButton();
		}
		Cell<CustomDisablingTextButton> attackButtonCell = buttonsContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, "ATTACK",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).expandY().top().padTop(-UIProperties.THIRTY_SIX.getValue()).padRight(UIProperties.THIRTY.getValue()).size(
				UiAsset.BUTTON_NO_SHADOW_RED.getWidth() * 0.9f, UiAsset.BUTTON_NO_SHADOW_RED.getHeight() * 0.8f);
		attackButton = attackButtonCell.getWidget();
		attackButton.setDisabledImageScale(0.9f, 0.8f);
		attackButton.getLabelCell().padTop(UIProperties.EIGHTEEN.getValue());
		// The attack button is added hidden; only its checked and disabled state change after
		// this.
		attackButton.setVisible(false);
		// This checks the first two entries of the task list by position, unlike addMissionTasks,
		// which matches tasks by id suffix.
		if (currentSelectedQuest.getQuestTasks().get(0).isCompleted() && currentSelectedQuest.getQuestTasks().get(1).isCompleted()) {
			activateAttackButton();
		} else {
			deactivateAttackButton();
		}
		add(buttonsContainer).height(UIProperties.FOURTY.getValue()).expand().fill().top();
	}

	/**
	 * Returns true when every task of the selected quest is complete. A quest with no tasks counts
	 * as complete.
	 */
	private boolean questCompleted() {
		boolean questCompleted = true;
		for (QuestTask questTask : currentSelectedQuest.getQuestTasks()) {
			if (!questTask.isCompleted()) {
				questCompleted = false;
				break;
			}
		}
		return questCompleted;
	}

	/**
	 * Adds up the skip costs of the selected quest's tasks; costs of 10, 20 and 30 give 60.
	 */
	private int getTotalValue() {
		int total = 0;
		for (QuestTask questTask : currentSelectedQuest.getQuestTasks()) {
			total += questTask.getSkipCost();
		}
		return total;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// ScrollPane clamps scroll X to its maximum, which stays zero until layout. Scrolling
		// earlier would leave the strip at its start.
		if (firstRender && scrollPane.getMaxX() > 0) {
			firstRender = false;
			scrollTo(currentMissionSelected);
		}
		if (scrollPane != null && !scrollChanged && (scrollPane.isPanning() || scrollPane.isDragging() || scrollPane.isFlinging())) {
			scrollChanged = true;
		}
		// Once the user stops scrolling, snap to the nearest unlocked mission
		if (scrollPane != null && scrollChanged && !scrollPane.isPanning() && !scrollPane.isDragging() && !scrollPane.isFlinging()) {
			// Rounds the scroll offset to the nearest tile. With a tile width of 100, a scroll X
			// of 260 gives 2.6, which rounds up to 3 and selects mission 4. A mission above
			// activeQuestNumber is capped back to it.
			int scrolled = (int) scrollPane.getScrollX();
			float size = (float) scrolled / getMisisonBg().getWidth();
			int numberScrolled = (int) size;
			if (size - numberScrolled > .5) {
				numberScrolled++;
			}
			currentMissionSelected = numberScrolled + 1;
			if(currentMissionSelected > activeQuestNumber){
				currentMissionSelected = activeQuestNumber;
			}
			Quest lastSelected = currentSelectedQuest;
			currentSelectedQuest = missionList.get(currentMissionSelected - 1);
			// Cards are rebuilt, and faded in again, only when the selection actually changes.
			if(currentSelectedQuest != lastSelected){
				addMissionTasks(currentSelectedQuest);
			}
			// The strip is scrolled even when the selection is unchanged, so a partial scroll
			// settles exactly on the tile.
			scrollTo(currentMissionSelected);
			scrollChanged = false;
		}
	}

	/**
	 * Sets the selection and queues ScrollAction to run on the popup's next act.
	 */
	private void scrollTo(int missionNumber) {
		currentMissionSelected = missionNumber;
		removeAction(scrollAction);
		addAction(scrollAction);
	}

	private class ScrollAction extends Action {
		@Override
		public boolean act(float delta) {
			// Returning true ends the action after one run. The scroll X matches the tile
			// positions described in addMissionsUI.
			scrollPane.setScrollX((currentMissionSelected-1) * getMisisonBg().getWidth());
			return true;
		}
	}

	/**
	 * Card for the quest's first task. It adds a progress bar when more than one unit is needed,
	 * and a checked cover when the task is done.
	 */
	private class FirstMissionUI extends MissionTask {
		private FirstMissionUI(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
			super(WidgetId.QUEST_TASK, questTask, isTaskCompleted, bgAsset);
		}

		@Override
		protected void addMission(boolean isTaskCompleted) {
			super.addMission(isTaskCompleted);
			labelContainer.getCell(secondLabel).padLeft(UIProperties.FOUR.getValue());
			addAttackEnemyImage();
			Container progressBarOverlayContainer = new Container();
			if (questTask.requiredQuantity > 1) {
				Stack progressBarStack = new Stack();
				Container progressBarContainer = new Container();
				int maxValue = questTask.requiredQuantity;
				int currentValue = questTask.currentQuantity;
				// The count is capped at the requirement and forced to full for a passed quest; 7
				// of 5 shows as 5/5.
				if (currentValue > maxValue || isTaskCompleted) {
					currentValue = maxValue;
				}
				ProgressBar progressBar = new ProgressBar(getFirstMissionProgressBarBg(), getMissionProgressBarFill(), getMissionProgressBarFill(), getMissionProgressBarRight(),
						0, maxValue, currentValue, 0, UIProperties.ONE.getValue());
				Label countLabel = new CustomLabel(currentValue + "/" + maxValue, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
				countLabel.setAlignment(Align.center);
				progressBarContainer.stack(progressBar, countLabel).expand().left().top().padLeft(UIProperties.EIGHT.getValue());
				progressBarStack.add(progressBarContainer);
				TextureAssetImage progressOverlayImage = new TextureAssetImage(getFirstMissionProgressBarOverlay());
				progressBarStack.add(progressOverlayImage);
				progressBarOverlayContainer.add(progressBarStack).expand().bottom().left().padLeft(-UIProperties.SEVEN.getValue()).padBottom(-UIProperties.SIX.getValue());
			}
			// A completed task gets a cover with a check mark stacked on top. Otherwise the stack
			// is sized to the cover's dimensions so the card keeps the same size.
			if (questTask.isCompleted() || isTaskCompleted) {
				Container overlayImageContainer = new Container();
				Container checkedContainer = new Container(getFirstMissionCover());
				checkedContainer.addImage(getCheckedIcon());
				overlayImageContainer.add(checkedContainer).padLeft(UIProperties.ONE.getValue()).padTop(-UIProperties.ONE.getValue());
				missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer, overlayImageContainer)
						.padRight(UIProperties.SEVEN.getValue());
			} else {
				missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer)
				.width(getFirstMissionCover().getWidth()).height(getFirstMissionCover().getHeight()).expand().top().left().padTop(UIProperties.SIXTEEN.getValue()).padLeft(UIProperties.TWELVE.getValue());
		
			}
			add(missionContainer);
		}
	}

	/**
	 * Card for the quest's second task. It follows the same layout as the first card, with its own
	 * backgrounds and offsets.
	 */
	private class SecondMissionUI extends MissionTask {
		private SecondMissionUI(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
			super(WidgetId.QUEST_TASK, questTask, isTaskCompleted, bgAsset);
		}

		@Override
		protected void addMission(boolean isTaskCompleted) {
			super.addMission(isTaskCompleted);
			if (thumbnailImageContainer.getCells().size() > 0) {
				thumbnailImageContainer.getCells().get(0).padLeft(22);
			}
			labelContainer.getCell(firstLabel).padLeft(UIProperties.TEN.getValue());
			addAttackEnemyImage();
			Container progressBarOverlayContainer = new Container();
			if (questTask.requiredQuantity > 1) {
				Stack progressBarStack = new Stack();
				Container progressBarContainer = new Container();
				int maxValue = questTask.requiredQuantity;
				int currentValue = questTask.currentQuantity;
				if (currentValue > maxValue || isTaskCompleted) {
					currentValue = maxValue;
				}
				ProgressBar progressBar = new ProgressBar(getSecondMissionProgressBarBg(), getMissionProgressBarFill(), getMissionProgressBarFill(), getMissionProgressBarRight(), 0,
						maxValue, currentValue, 0, UIProperties.ONE.getValue());
				Label countLabel = new CustomLabel(currentValue + "/" + maxValue, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
				countLabel.setAlignment(Align.center);
				progressBarContainer.stack(progressBar, countLabel).expand().left().top().padLeft(UIProperties.EIGHT.getValue());
				progressBarStack.add(progressBarContainer);
				TextureAssetImage progressOverlayImage = new TextureAssetImage(getSecondMissionProgressBarOverlay());
				progressBarStack.add(progressOverlayImage);
				progressBarOverlayContainer.add(progressBarStack).expand().bottom().left().padLeft(-UIProperties.EIGHT.getValue()).padBottom(-UIProperties.SIX.getValue());
			}
			if (questTask.isCompleted() || isTaskCompleted) {
				Container overlayImageContainer = new Container();
				Container checkedContainer = new Container(getSecondMissionCover());
				checkedContainer.addImage(getCheckedIcon());
				overlayImageContainer.add(checkedContainer).padLeft(UIProperties.TWO.getValue()).padTop(-UIProperties.THREE.getValue());
				missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer, overlayImageContainer)
				.padRight(UIProperties.SIX.getValue());
			} else {
				missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer)
				.width(getSecondMissionCover().getWidth()).height(getSecondMissionCover().getHeight()).expand().top().left().padTop(UIProperties.SIXTEEN.getValue()).padLeft(UIProperties.TWELVE.getValue());
			}
			add(missionContainer).padLeft(-UIProperties.THIRTY_SIX.getValue());
		}
	}

	/**
	 * Card for the attack task. Its widget id makes its click start the mission through
	 * attackEnemy, and its cover is toggled by the activate and deactivate attack methods.
	 */
	private class ThirdMissionUI extends MissionTask {
		TextureAssetImage overlayImage;

		private ThirdMissionUI(QuestTask questTask, boolean addOverlay, UiAsset bgAsset) {
			super(WidgetId.MISSION_ATTACK_ENEMY_BUTTON, questTask, addOverlay, bgAsset);
		}

		@Override
		protected TextureAssetImage getIconAssetImage() {
			TextureAssetImage imageAsset = questTask.getQuestTaskIcon();
			return imageAsset;
		}

		@Override
		protected void addMission(boolean addOverlay) {
			super.addMission(addOverlay);
			// The default enemy image is added after any icon placed by the base class.
			thumbnailImageContainer.addImage(getDefualtAttackEnemyImage()).expand();
			GameEventTask gameEventTask;
			// The activity may be wrapped in a GuidedTask, which is unwrapped here. Any activity
			// that is not a GameEventTask makes the cast throw.
			if (questTask.getActivityTask() instanceof GuidedTask) {
				gameEventTask = (GameEventTask)((GuidedTask)questTask.getActivityTask()).getActivityTask();
			} else {
				gameEventTask = ((GameEventTask) questTask.getActivityTask());
			}
			// The target prefix must be an integer. It sets the popup's missionId, so the most
			// recently built third card decides which mission attackEnemy starts.
			missionId = Integer.parseInt(gameEventTask.getTargetPrefix());
			if (thumbnailImageContainer.getCells().size() > 0) {
				thumbnailImageContainer.getCells().get(0).padLeft(22).right().bottom();
			}
			labelContainer.getCell(firstLabel).padLeft(UIProperties.TWELVE.getValue());
			overlayImage = new TextureAssetImage(getThirdMissionCover());
			missionContainer.stack(thumbnailImageContainer, labelContainer, overlayImage).padRight(UIProperties.EIGHT.getValue());
			showOverlayImage(addOverlay);
			add(missionContainer).padLeft(-UIProperties.THIRTY_SIX.getValue());
		}

		private void showOverlayImage(boolean visible) {
			overlayImage.setVisible(visible);
		}

		@Override
		public void updateTaskQuantity(int quantity) {
			if (questTask.currentQuantity >= questTask.requiredQuantity) {
				addMission(false);
			}
		}
	}

	/**
	 * Base for the task cards. The constructor calls the overridable addMission, so subclass
	 * overrides run before subclass field initializers. ThirdMissionUI.overlayImage has no
	 * initializer, so the value set during construction survives.
	 */
	private class MissionTask extends Container implements IQuestTaskUI {
		protected QuestTask questTask;
		protected Container missionContainer;
		protected TextureAssetImage assetImage;
		protected String description;
		protected String title;
		protected String subtitle;
		protected Container thumbnailImageContainer;
		protected VerticalContainer labelContainer;
		protected Label firstLabel;
		protected Label secondLabel;
		protected UiAsset bgAsset;

		private MissionTask(WidgetId widgetid, QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
			super(widgetid);
			this.questTask = questTask;
			this.bgAsset = bgAsset;
			addMission(isTaskCompleted);
			// A card marked complete at construction gets no click listener, so it does nothing
			// when tapped.
			if (!isTaskCompleted) {
				setListener(this);
				addListener(getListener());
			}
		}

		/**
		 * Rebuilds the card's parts from the task's front description, uppercased. The first word
		 * becomes the title and the rest the subtitle, so "BUILD 3 HOUSES" gives "BUILD" and "3
		 * HOUSES". replace removes every occurrence of the title text, not only the leading one.
		 */
		protected void addMission(boolean isTaskCompleted) {
			clear();
			missionContainer = new Container(bgAsset);
			description = Utility.toUpperCase(questTask.frontDescription.trim());
			// A description with no space gives an indexOf of -1, and substring then throws.
			title = description.substring(0, description.indexOf(" "));
			subtitle = description.replace(title, "").trim();
			labelContainer = new VerticalContainer();
			thumbnailImageContainer = new Container();
			assetImage = getIconAssetImage();
			if (assetImage != null) {
				thumbnailImageContainer.addImage(assetImage, 0, 0).size(210, 170).expand();
			}
			firstLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			secondLabel = new CustomLabel(subtitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			firstLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			secondLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			secondLabel.setWrap(true);
			labelContainer.add(firstLabel).left().top().padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.FOUR.getValue());
			labelContainer.add(secondLabel).width(UIProperties.TWO_HUNDRED_THIRTY.getValue()).expand().left().top().padLeft(UIProperties.TWENTY.getValue()).padTop(
					-UIProperties.SIX.getValue());
		}

		@Override
		public void updateTaskQuantity(int quantity) {
			// When the required quantity is reached, the base card redraws itself as completed.
			if (questTask.currentQuantity >= questTask.requiredQuantity) {
				addMission(true);
			}
		}

		protected TextureAssetImage getIconAssetImage() {
			TextureAssetImage imageAsset = questTask.getQuestTaskIcon();
			return imageAsset;
		}

		/**
		 * For enemy attack tasks with no icon of their own, adds a fallback attack image to the
		 * thumbnail.
		 */
		protected void addAttackEnemyImage() {
			if (questTask.getActivityTask() instanceof GameEventTask) {
				GameEventTask task = (GameEventTask) questTask.getActivityTask();
				if (GameEvent.ENEMY_ATTACK.equals(task.getAction()) || GameEvent.ENEMY_ATTACK_WIN.equals(task.getAction())) {
					if (assetImage == null) {
						GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get("ui/mission/attackButtonImage.png", 0, 0, 271, 200, false);
						TextureAssetImage image = new TextureAssetImage(asset);
						thumbnailImageContainer.addImage(image, 0, 0).size(210, 170).expand();
					}
				}
			}
		}

		@Override
		public void click(WidgetId widgetId) {
			// Quests with guided tasks only close the popup. Otherwise an incomplete task's back
			// description, read as an asset id, decides where the player is sent: to the attack
			// button, to the shop, or to a placed actor.
			switch (widgetId) {
			case MISSION_ATTACK_ENEMY_BUTTON:
				attackEnemy();
				break;
			default:
				if (questTask.getQuest().hasGuidedTasks()) {
					MissionPopUp.this.stash();
					break;
				}
				if (!questTask.isCompleted()) {
					String assetId = questTask.backDescription;
					Actor targetActor = null;
					// When there is no asset id, only enemy attack tasks close the popup and point
					// at the mode menu's attack button. The break skips the stash further down, so
					// any other task leaves the popup open.
					if (assetId == null || assetId.trim().equals("")) {
						if (questTask.getActivityTask() instanceof GameEventTask) {
							GameEventTask task = (GameEventTask) questTask.getActivityTask();
							if (GameEvent.ENEMY_ATTACK.equals(task.getAction()) || GameEvent.ENEMY_ATTACK_WIN.equals(task.getAction())) {
								MissionPopUp.this.stash();
								targetActor = KiwiGame.uiStage.getActiveModeMenu().getAttackButton();
								KiwiGame.uiStage.attachPointer(targetActor, 5);
							}
						}
						break;
					} else {
						Asset asset = AssetHelper.getAsset(assetId);
						List<MyPlaceableActor> actors = UserAsset.getActors(asset, false);
						// The shop opens when no actor of the asset is placed, or when the asset
						// is the task target and fewer than the required number are placed, for
						// example 2 placed when 3 are needed.
						if (actors.size() <= 0 || (asset == questTask.getActivityTask().getTarget() && actors.size() < questTask.requiredQuantity)) {
							Shop marketWidget = KiwiGame.uiStage.market;
							String parentCategoryId = asset.getMarketAssetCategory().id;
							marketWidget.openShopCategoryView(parentCategoryId);
							marketWidget.getSelectedShopCategory().scrollTo(asset, 0.5f);
						} else {
							targetActor = actors.get(0);
						}
					}
					// The popup is closed first, then the pointer is attached to the first placed
					// actor when one was found.
					MissionPopUp.this.stash();
					if (targetActor != null) {
						KiwiGame.uiStage.attachPointer(targetActor, 5);
					}
				}
				break;
			}
		}
	}

	/**
	 * Runs only while the attack button is enabled. The selected quest number is linked to the
	 * mission before it starts, then the popup closes.
	 */
	private void attackEnemy() {
		if (!attackButton.isDisabled()) {
			attackButton.setChecked(false);
			Mission mission = Mission.findById(missionId);
			mission.setRelatedQuestNumber(currentMissionSelected);
			mission.start();
			stash();
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		switch (widgetId) {
		case MISSION_SELECT_BUTTON:
			// The suffix is the quest number set in addUnlockedMissionContainer.
			int selectedMissionNumber = Integer.valueOf(widgetId.getSuffix());
			scrollTo(selectedMissionNumber);
			Quest lastSelected = currentSelectedQuest;
			currentSelectedQuest = missionList.get(currentMissionSelected - 1);
			if(currentSelectedQuest != lastSelected){
				addMissionTasks(currentSelectedQuest);
			}
			break;
		case GOLD_BUTTON:
			// When the balance is short, a popup for the missing gold is shown. Otherwise the
			// negative cost is sent to the server with the quest, applied to the local balance,
			// and the quest is forced complete.
			if (!goldButton.isDisabled()) {
				goldButton.setChecked(false);
				if (User.getResourceCount(skipResource) < getTotalValue()) {
					JamPopup.show(null, skipResource, getTotalValue(), JamPopup.JamPopupSource.QUEST_SKIP, currentSelectedQuest.id, "");
				} else {
					Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
					resourcesDifference.put(skipResource, -getTotalValue());
					ServerApi.takeAction(ServerAction.QUEST_SKIP, currentSelectedQuest, resourcesDifference, true);
					User.updateResourceCount(resourcesDifference);
					currentSelectedQuest.forceComplete(false);
					int index = missionList.indexOf(currentSelectedQuest);
					// index + 2 is the 1-based number of the next mission; skipping mission 3
					// (index 2) moves to 4.
					scrollTo(index + 2);
					// After skipping the last mission there is no next one: the selection stays on
					// it, and its tasks are shown again as complete, without the gold button.
					if(currentMissionSelected <= missionList.size()){
						// Raising activeQuestNumber marks the skipped quest as passed and lets the
						// next tile be selected. That tile is then redrawn as unlocked.
						activeQuestNumber++;
						currentSelectedQuest = missionList.get(currentMissionSelected - 1);
						addMissionTasks(currentSelectedQuest);
						Container bg = missionContainerBgMap.get(currentMissionSelected);
						addUnlockedMissionContainer(bg, currentSelectedQuest);
					} else {
						// index + 1 moves the selection back to the skipped mission itself.
						scrollTo(index + 1);
						addMissionTasks(currentSelectedQuest);
					}
				}
			}
			break;
		case ATTACK_ENEMY_BUTTON:
			attackEnemy();
			break;
		default:
			break;
		}
	}

	@Override
	public void stash() {
		// Besides closing the popup, removes any pointer attached over it.
		super.stash();
		if (KiwiGame.uiStage != null) {
			KiwiGame.uiStage.removePointerOverPopup();
		}
	}

	public void hideOnQuestCompletion() {
		// Closes only when the popup is attached to a parent.
		if (getParent() != null) {
			stash();
		}
	}
}
