/*
 * Runs the fixed screen-space UI layer: HUDs, context menus, popups, the guided-task pointer and
 * debug stats, stacked in groups whose insertion order sets the draw order. The constructor builds
 * the groups. afterInitialize then runs in passes: pass 0 loads user data and builds the base-mode
 * HUD, menu, shield and pointer, and any later pass builds the edit HUD, context menus and shop,
 * or in enemy mode reveals the combat widgets that initCombat hid. Combat widgets are built lazily
 * by their getters and dropped in beforeLocationSwitch, so the next access rebuilds them. Every
 * act call also checks the network monitor to show, update or remove a connection error popup.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.guidedtask.GuidedTaskDirectedPointer;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.ActiveEnemyModeHud;
import com.draviria.animaltown.ui.ActiveUserMenu;
import com.draviria.animaltown.ui.ActiveUserModeHud;
import com.draviria.animaltown.ui.CombatSelectionMenu;
import com.draviria.animaltown.ui.ContextMenu;
import com.draviria.animaltown.ui.EditModeHud;
import com.draviria.animaltown.ui.ProtectionShield;
import com.draviria.animaltown.ui.TaskCompleteMenu;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.ConnectionErrorPopup;
import com.draviria.animaltown.ui.popups.ExitGamePopup;
import com.draviria.animaltown.ui.popups.PopUpCallOuts;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.ui.quest.QuestQueue;
import com.draviria.animaltown.ui.sale.BaseSalePopUp;
import com.draviria.animaltown.ui.xpromo.LaunchXpromoPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.ICrossPromo;

public class FixedStage extends Stage implements IClickListener, IGameStage, ICrossPromo {
	/**
	 * The edit HUD, both context menus and the market are built only in base mode during a later
	 * afterInitialize pass, so in enemy mode they stay null and the edit and purchase mode methods
	 * must not be called.
	 */
	public EditModeHud editModeHud;
	public ContextMenu purchaseModeContextMenu;
	public ContextMenu editModeContextMenu;
	/**
	 * Built in pass 0 together with activeModeMenu, protectionShield and activeContextMenu; while
	 * this or activeContextMenu is non-null, initializeBlockingLayout builds nothing.
	 */
	public ActiveUserModeHud activeModeHud = null;
	public ActiveUserMenu activeModeMenu = null;
	public TaskCompleteMenu taskCompleteMenu = null;
	public ProtectionShield protectionShield = null;
	private ActiveEnemyModeHud activeEnemyModeHud = null;
	public ActiveContextMenu activeContextMenu = null;
	private GuidedTaskGroup guidedTaskGroup;
	/**
	 * Exists only after the base-mode blocking layout; attachPointer and addPointerToPointerGroup
	 * move it between hudGroup and pointerGroup, because a libGDX group removes an added actor
	 * from its previous parent.
	 */
	public GuidedTaskDirectedPointer pointer = null;
	private BitmapFont fpsFont;
	public Shop market;
	public QuestQueue questQueueUI;
	public ConnectionErrorPopup connectionErrorPopup = null;
	public RallyFlagActor rallyFlagActor = null;
	/**
	 * Milliseconds between refreshes of the debug text in drawStats.
	 */
	private static long STATS_PRINT_TIME_INTERVAL = 2000;
	/**
	 * Starts at construction time, so the first refresh comes about 2000 ms later;
	 * beforeLocationSwitch sets it to 0 so the next drawStats refreshes at once.
	 */
	private long lastStatsModifiedTime = System.currentTimeMillis();
	private boolean isConnectionErrorPopupInitialized = false;
	private CombatSelectionMenu combatSelectionMenu = null;

	/**
	 * Layers drawn in the order initializeGroups adds them, with later root children on top.
	 */
	private Group nonoverlayGroup;
	private Group beforeHudGroup;
	private Group activeModeGroup;
	private Group dooberGroup;
	private Group hudGroup;
	private BaseGroup pointerGroup;

	private String staticStats;
	private String fpsVal = "FPS : 0"; 
	/**
	 * When non-null, drawStats adds the red error text in the middle of the viewport.
	 */
	private static String exceptionEvent = null;
	/**
	 * Cached with staticStats; if either is null, drawStats rebuilds the static line.
	 */
	String userId;

	/**
	 * Groups are created in the constructor, so the group getters return non-null values once
	 * construction ends.
	 */
	public FixedStage(SpriteBatch sprite) {
		super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT, Config.upScaled, sprite);
		beforeInitialize();
		initializeGroups();
	}

	/**
	 * Final root order, bottom to top: activeModeGroup (holding dooberGroup), nonoverlayGroup,
	 * guidedTaskGroup, beforeHudGroup, hudGroup, the guided-task HUD, the popup group, the
	 * guided-task popups, pointerGroup.
	 */
	@Override
	public void initializeGroups() {
		activeModeGroup = new BaseGroup("ACTIVE_MODE_GROUP");
		dooberGroup = new BaseGroup("DOOBER_GROUP");
		nonoverlayGroup = new BaseGroup("NONOVERLAY_GROUP");
		hudGroup = new BaseGroup("HUD_GROUP");
		addActor(activeModeGroup);
		activeModeGroup.addActor(dooberGroup);
		addActor(nonoverlayGroup);

		guidedTaskGroup = new GuidedTaskGroup("GUIDED_TASK_GROUP");
		addActor(guidedTaskGroup);

		//add grouping for active mode hud popupgroup which should not be visible above popup
		beforeHudGroup = new BaseGroup("BEFORE_HUD_GROUP");
		addActor(beforeHudGroup);

		addActor(hudGroup);
		// order is sensitive here
		// guided task hud should be above fixedstage hud
		addActor(GuidedTaskGroup.hudGroup);
		PopupGroup popupGroup = PopupGroup.getInstance();
		// Added through the root directly, so it skips this class's addActor override.
		getRoot().addActor(popupGroup);
		addActor(GuidedTaskGroup.popupGroup);

		pointerGroup = new BaseGroup("POINTER_GROUP");
		// pointer group is added last so it is drawn on top
		addActor(pointerGroup);
	}

	@Override
	public void beforeDiff() {
		initCombat();
	}

	/**
	 * Runs only in base mode, and only while the active HUD and context menu are both missing.
	 */
	private void initializeBlockingLayout() {
		if (activeModeHud == null && activeContextMenu == null) {
			if (Config.isBaseMode()) {
				initializeActiveModeHud();
				initializeActiveMenu();
				initializeProtectionShield();
				initializeActiveContextMenu();

				// create pointer
				// attaching it when needed
				pointer = new GuidedTaskDirectedPointer(RelativePosition.TOP);
				// Added to hudGroup while deactivated, so it is in the tree but inert until
				// attachPointer.
				pointer.deactivate();
				hudGroup.addActor(pointer);

			}
		}
	}

	/**
	 * Moves the pointer into hudGroup, aims it at target and hides it after time seconds of stage
	 * time through a delayed action; with time 3 it stays visible for 3 seconds. Needs pointer to
	 * have been created.
	 */
	public void attachPointer(Actor target, float time) {
		hudGroup.addActor(pointer);
		pointer.setTarget(target);
		pointer.setVisible(true);
		pointer.addAction(Actions.delay(time, Actions.visible(false)));
	}

	/**
	 * pointerGroup is the last root child, so the pointer draws above the popups.
	 */
	public void addPointerToPointerGroup() {
		pointerGroup.addActor(pointer);
	}

	/**
	 * Outside base mode this only shows the combat widgets that initCombat hid, and only if they
	 * already exist.
	 */
	private void initializeNonBlockingLayout() {
		if (Config.isBaseMode()) {
			initializeEditModeHud();			
			initializePurchaseModeContextMenu();
			initializeEditModeContextMenu();
			initializeMarket();
			initializeTestPopUps();
		} else {
			if (combatSelectionMenu != null) {
				combatSelectionMenu.setVisible(true);
			}
			if(activeEnemyModeHud != null) {
				activeEnemyModeHud.setVisible(true);
			}
		}
	}

	public boolean hasDoobers() {
		return (dooberGroup.getChildren().size != 0);
	}

	/**
	 * Actions and children act first, then the network state is checked every frame.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		checkForNetworkError();
	}

	/**
	 * On an error, it creates the popup if none is open, updates it if the error type changed, or
	 * turns its main button back on when no retry is running. When the error clears, it stashes
	 * the popup.
	 */
	private void checkForNetworkError() {
		if(KiwiGame.getNetworkMonitor().isConnectionError()) {
			if (connectionErrorPopup == null) {
				connectionErrorPopup = new ConnectionErrorPopup(KiwiGame.connectionErrorType);
				PopupGroup.addPopUp(connectionErrorPopup);
			} else if (!connectionErrorPopup.connectionErrorType.equals(KiwiGame.connectionErrorType)) {
				connectionErrorPopup.updateConnectionErrorType(KiwiGame.connectionErrorType);
			} else if (!connectionErrorPopup.isRetrying()) {
				connectionErrorPopup.enableMainButton();
			}			
		} else if (connectionErrorPopup != null) {
			connectionErrorPopup.stash(true);
			// Dropping the reference makes the next error build a fresh popup.
			connectionErrorPopup = null;
		}
	}

	private void showFUEIntroPopUp() {
		if(KiwiGame.deviceApp.isFirstTimePlay()) {
			PopUpCallOuts.showFueIntroPopUp();
		}		
	}

	/**
	 * An existing exit popup is reused by id, so listener only takes effect when the popup is
	 * first created.
	 */
	public void showExitPopUp(IClickListener listener) {
		PopUp exitPopup = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
		if (exitPopup == null) {
			exitPopup = new ExitGamePopup(listener);
			PopupGroup.addPopUp(exitPopup);
		} else {
			exitPopup.activate();
		}		
	}

	public void hideExitPopUp() {
		PopUp exitPopup = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
		if (exitPopup!= null) {
			exitPopup.stash();
		}	
	}

	public void initializeTestPopUps() {
	}	

	/**
	 * Recurses up to the top ancestor before converting, so each parentToLocalCoordinates runs
	 * from the outermost group inward, turning a stage point into the actor's local space in
	 * place.
	 */
	private void toParentLocalCoordinates(Actor actor, Vector2 point) {
		if (actor != null) {
			toParentLocalCoordinates(actor.getParent(), point);
			actor.parentToLocalCoordinates(point);
		}
	}

	public void toLocalCoordinates(Actor actor, Vector2 point) {
		toParentLocalCoordinates(actor, point);
	}

	/**
	 * Normal touch dispatch runs first; the guided-task group is told about every touch whether or
	 * not an actor handled it, and super's result is returned unchanged.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean status = super.touchDown(screenX, screenY, pointer, button);
		if(guidedTaskGroup != null) {
			guidedTaskGroup.onTouchDown(this, pointer, button);
		}
		return status;
	}

	/**
	 * The shop is created deactivated with its categories loaded; it is not added to any group
	 * here.
	 */
	public void initializeMarket() {
		market = new Shop();
		market.deactivate();
		market.refreshShopCategories();
	}	

	public void initializeEditModeHud() {
		editModeHud = new EditModeHud(Config.HUD_BOTTOM_WIDTH, Config.EDIT_HUD_HEIGHT,KiwiGame.getSkin());
		// Hidden at creation; startEditMode shows it.
		editModeHud.hide(0);
		hudGroup.addActor(editModeHud);
	}

	public void initializeEditModeContextMenu() {
		editModeContextMenu = new ContextMenu(WidgetId.EDIT_MODE_CONTEXT_MENU);
		editModeContextMenu.addDImageButton(UiAsset.EDIT_FLIP_BUTTON, UiAsset.EDIT_FLIP_BUTTON_H, WidgetId.EDIT_FLIP_BUTTON).top().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padRight(Config.CONTEXT_MENU_SIDE_PADDING);		
		editModeContextMenu.setVisible(false);
		nonoverlayGroup.addActor(editModeContextMenu);		
	}

	public void initializePurchaseModeContextMenu() {		
		purchaseModeContextMenu = new ContextMenu(WidgetId.PURCHASE_MODE_CONTEXT_MENU);
		// Buttons go into the menu in table order: cancel, flip, confirm.
		purchaseModeContextMenu.addDImageButton(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, WidgetId.EDIT_CANCEL_BUTTON).top().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padLeft(12);
		purchaseModeContextMenu.addDImageButton(UiAsset.EDIT_FLIP_BUTTON, UiAsset.EDIT_FLIP_BUTTON_H, WidgetId.EDIT_FLIP_BUTTON).top().left().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padLeft(3);		
		purchaseModeContextMenu.addDImageButton(UiAsset.EDIT_CONFIRM_BUTTON, UiAsset.EDIT_CONFIRM_BUTTON_H, WidgetId.EDIT_CONFIRM_BUTTON).top().left().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padRight(15);

		purchaseModeContextMenu.setVisible(false);

		nonoverlayGroup.addActor(purchaseModeContextMenu);		
	}

	public void initializeActiveModeHud() {
		activeModeHud = new ActiveUserModeHud(Config.HUD_BOTTOM_WIDTH
				, Config.HUD_BOTTOM_HEIGHT, KiwiGame.getSkin());
		hudGroup.addActor(activeModeHud);			
	}

	public void initializeActiveMenu() {

		questQueueUI = new QuestQueue();
		questQueueUI.setX(UIProperties.FIVE.getValue());
		// Hangs the queue below the top of the left HUD area: with a left HUD height of 480 and a
		// queue height of 100, its bottom sits at 380 minus the TEN spacing.
		questQueueUI.setY(Config.HUD_LEFT_HEIGHT - questQueueUI.getHeight() - UIProperties.TEN.getValue());

		activeModeMenu = new ActiveUserMenu(questQueueUI);
		hudGroup.addActor(activeModeMenu);
	}

	/**
	 * Builds the menu on first use if the blocking layout has not made it yet.
	 */
	public ActiveUserMenu getActiveModeMenu() {
		if(activeModeMenu == null) {
			initializeActiveMenu();
		}
		return activeModeMenu;
	}

	public void initializeProtectionShield() {
		protectionShield = new ProtectionShield();
		hudGroup.addActor(protectionShield);
	}

	public void initializeActiveContextMenu() {
		activeContextMenu = new ActiveContextMenu(Config.HUD_BOTTOM_WIDTH
				, Config.HUD_BOTTOM_HEIGHT, KiwiGame.getSkin());
		hudGroup.addActor(activeContextMenu);
	}

	/**
	 * A BaseActor supplies its own screen point, which is then mapped to the stage. For any other
	 * actor the anchor is the middle of the left edge, the middle of the right edge, or the top
	 * centre for every other position. A 100x40 actor with RIGHT gives local (100, 20) before the
	 * conversion. Callers should use the returned vector, since it may not be the one passed in.
	 */
	public Vector2 toStageCoordinates(Actor actor, RelativePosition position,  Vector2 returnPoint) {
		if (actor instanceof BaseActor) {
			BaseActor baseActor = (BaseActor) actor;
			returnPoint = baseActor.toScreenCoordinates(position, returnPoint);
			screenToStageCoordinates(returnPoint);
		} else {
			switch (position) {
			case LEFT:
				returnPoint.set(0, (actor.getHeight() / 2));
				break;
			case RIGHT:
				returnPoint.set(actor.getWidth(), (actor.getHeight() / 2));
				break;
			default:
				returnPoint.set((actor.getWidth() / 2), actor.getHeight());
				break;
			}
			returnPoint = Utility.ActorUtils.localToStageCoordinates(actor, returnPoint);
		}
		return returnPoint;
	}

	/**
	 * Acts on KiwiGame.uiStage's market, which exists only after the base-mode layout.
	 */
	public void refreshShop() {
		KiwiGame.uiStage.market.refreshShopCategories();
	}

	public Vector2 toScreenCoordinates(Actor actor, RelativePosition position,  Vector2 returnPoint) {
		returnPoint = toStageCoordinates(actor, position, returnPoint);
		returnPoint = stageToScreenCoordinates(returnPoint);
		return returnPoint;
	}

	/**
	 * Flips y against the viewport height first, so with a height of 480 a y of 0 becomes 479. The
	 * point is then mapped to stage and root-local space in place.
	 */
	public void getFixedStageCoordinatesFromScreenPos(Vector2 screenPos) {
		screenPos.y = Config.viewportHeight - screenPos.y - 1;
		screenToStageCoordinates(screenPos);
		getRoot().parentToLocalCoordinates(screenPos);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		default:
			break;		
		}		
	}

	@Override
	public void unfocus() {
	}

	/**
	 * The active HUD is refreshed only if it exists; the training menu count is always refreshed.
	 */
	public void updateResources() {
		if (activeModeHud != null) {
			activeModeHud.updateResources();
		}
		UnitTrainingMenu.updateResourceCount();
	}	

	@Override
	public void focus() {
	}

	public Group getNonOverlayGroup() {
		return nonoverlayGroup;
	}

	public Group getActiveModeGroup() {
		return activeModeGroup;
	}

	public Group getDooberGroup() {
		return dooberGroup;
	}

	public GuidedTaskGroup getGuidedTaskGroup() {
		return guidedTaskGroup;
	}

	/**
	 * Searches all descendants of KiwiGame.uiStage's root by name and returns null when nothing
	 * matches.
	 */
	public Actor getWidget(WidgetId widgetId) {
		return KiwiGame.uiStage.getRoot().findActor(widgetId.getName());
	}

	public Actor getWidget(Group parentWidget, WidgetId widgetId) {
		return parentWidget.findActor(widgetId.getName());
	}

	public Actor getWidget(String widgetId) {
		return KiwiGame.uiStage.getRoot().findActor(widgetId);
	}	

	@Override
	public void firstRender() {
		PopUp exitGamePopup = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
		if (exitGamePopup!= null) {
			exitGamePopup.stash();
		}	
	}
	
	/**
	 * In SELECTION mode this makes sure the enemy HUD and task menu exist, then hides the HUD and
	 * selection menu until initializeNonBlockingLayout shows them. getCombatSelectionMenu creates
	 * its menu only in enemy mode.
	 */
	private void initCombat() {
		switch (Config.currentCombatMode) {
		case SELECTION:
			if(activeEnemyModeHud == null) {
				initializeActiveEnemyModeHud();
			}
			if (taskCompleteMenu  == null) {
				initializeTaskCompleteMenu();
			}
			activeEnemyModeHud.setVisible(false);
			getCombatSelectionMenu().setVisible(false);
			break;
		default: break;
		}
	}

	@Override
	public void secondRender() {
		guidedTaskGroup.initialize();

		// Asset copying and download setup run on a separate thread so they do not block this
		// render call.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Gdx.app.debug("DOWNLOAD-MANAGER", "Will start the asset copy and initiate pending downloads");
				// Copying assets to internal storage if first time launch.
				if(KiwiGame.deviceApp.isFirstTimePlay()) {
					KiwiGame.deviceApp.initializeAssetsFolder();
				}
				// The long multiplication keeps the limit from overflowing int; a batch size of 5
				// gives 10.
				UserDownloads.initPendingDownloads(2L * Config.DOWNLOAD_BATCH_SIZE);
			}
		});			
		t.start();

		if(!User.isEnemyUser()) {
			LaunchXpromoPopUp.processXPromoCampaign(User.currentLevelMap.get(DbResource.Resource.XP));
			// The sale check runs only for XP level 3 and up, and never for an enemy user.
			if (User.currentLevelMap.get(DbResource.Resource.XP).level > 2) {
				BaseSalePopUp.checkForSalePopUp();
			}
		}
	}

	@Override
	public void create() {

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void render() {

	}

	@Override
	public void pause() {
		// Clears keyboard and scroll focus so no actor keeps it across a pause.
		unfocusAll();
	}


	@Override
	public void resume() {

	}

	/**
	 * PopUp instances go to the popup group instead of the root; every other actor, including the
	 * groups from initializeGroups, goes to the root.
	 */
	@Override
	public void addActor(Actor actor) {
		if (actor instanceof PopUp) {
			PopupGroup.addPopUp((PopUp)actor);
		} else {
			super.addActor(actor);
		}
	}

	/**
	 * Pass 0 loads or refreshes user data, builds the blocking layout and returns false. Any other
	 * pass builds the non-blocking layout and returns true. With UPDATE_MARKET set, an enemy user
	 * skips the stats refresh entirely.
	 */
	@Override
	public boolean afterInitialize(int loopCounter) {
		if(loopCounter == 0) {
			if(ServerConfig.UPDATE_MARKET) {
				if(!User.isEnemyUser()) {
					User.updateUserStats();
					User.initializeUserLevels();
					User.updateUserBonusData();
				}
			} else {
				User.initialize();
			}
			initializeBlockingLayout();
			return false;
		} else {
			initializeNonBlockingLayout();
			return true;
		}
	}

	@Override
	public void beforeInitialize() {
	}

	/**
	 * Borrows the debug font from the game stage on first use and draws nothing while that stage
	 * is null. It opens and closes the sprite batch itself, so it must not be called inside
	 * another begin/end pair.
	 */
	public void drawStats() {
		if(fpsFont == null) {
			if(KiwiGame.gameStage == null ) return;
			fpsFont = KiwiGame.gameStage.getDebugFont();
		}
		if(System.currentTimeMillis() - lastStatsModifiedTime > STATS_PRINT_TIME_INTERVAL) {
			lastStatsModifiedTime = System.currentTimeMillis();
			// Rebuilt only on the first refresh or after beforeLocationSwitch clears it; the FPS
			// text is rebuilt on every refresh.
			if(staticStats == null || userId == null ){
				userId = User.getUserId();
				staticStats = "UID : "+userId ;
				staticStats += ", Rank:"+User.userRank;
				if(ServerConfig.isServerUp()) {
					staticStats += ", Server : "+ServerConfig.usedServer + " - "+com.draviria.util.Config.APPSTORE_BUILDTYPE;
				}
				if(User.isEnemyUser()) {
					staticStats+= "\n EID:"+User.getEnemyUserId();
				}
			}
			fpsVal = "FPS : "+Gdx.graphics.getFramesPerSecond();
		}

		getSpriteBatch().begin();
		if(staticStats != null) {
			fpsFont.draw(getSpriteBatch(), staticStats, 10 , 400);
		}
		fpsFont.draw(getSpriteBatch(), fpsVal, 10 , 380);
		if(exceptionEvent!=null) {
			fpsFont.setColor(Color.RED);
			fpsFont.draw(getSpriteBatch(), UiText.ERROR.getText() , Config.viewportWidth/2 - 50, Config.viewportHeight/2);
		}
		getSpriteBatch().end();
	}

	public boolean isConnectionErrorPopupInitialized() {
		return isConnectionErrorPopupInitialized;
	}

	@Override
	public void dispose() {
		if(fpsFont != null) {
			fpsFont.dispose();
		}
		super.dispose();
	}

	/**
	 * Hides the active-mode layer, quest queue, shield and menu, then shows the edit HUD; the
	 * guided-task group is told last.
	 */
	@Override
	public void startEditMode() {
		editModeHud.activate();
		editModeHud.show();
		questQueueUI.deactivate();
		activeModeGroup.setVisible(false);
		protectionShield.deactivate();
		getActiveModeMenu().deactivate();	
		getGuidedTaskGroup().onEditModeStart();
	}

	@Override
	public void stopEditMode() {
		editModeHud.hide();		
		protectionShield.activate();		
		// Lets popups queued during edit mode show now that the normal HUD is back.
		PopupGroup.getInstance().activateWaitQPopup();
		activeModeGroup.setVisible(true);
		getActiveModeMenu().activate();
		getGuidedTaskGroup().onEditModeEnd();
	}

	@Override
	public void startPurchaseMode() {
		// Both HUDs are deactivated only while purchasing; stopPurchaseMode turns them back on.
		editModeHud.deactivate();
		activeModeHud.deactivate();		
	}

	@Override
	public void stopPurchaseMode() {
		editModeHud.activate();
		activeModeHud.activate();		
	}

	public Group getHudGroup() {
		return hudGroup;
	}

	@Override
	public void checkAndShowXpromoPopUp(final CrossPromoGame game) {
		// Deferred through KiwiGame.setRunnable. A null game is ignored, and a new popup is added
		// only if none with that id is open, so at most one is queued.
		KiwiGame.setRunnable(new Runnable() {
			@Override
			public void run() {
				if(game != null) {
					if(PopupGroup.findPopUp(WidgetId.XPROMO_NEW_GAME_POPUP) == null) {
						PopupGroup.addPopUp(new LaunchXpromoPopUp(game));
					}
				} 
			}
		});
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	@Override
	public void onTap(MyTileActor myTileActor) {
		// Taps reach the selection menu only in SELECTION combat mode and only once it exists.
		if(Config.currentCombatMode == Config.CombatMode.SELECTION) {
			if (combatSelectionMenu != null) {
				combatSelectionMenu.onTap(myTileActor);
			}
		}
	}

	@Override
	public void onStageInit(Stage stage) {

	}
	
	public void showAttackEndWarningPopup() {
		// Each call adds a new popup, even if one is already showing.
		AttackEndWarningPopup attackEndWarningPopup = new AttackEndWarningPopup("End Attack" ,"Are you sure you want to end attack ?");
		PopupGroup.addPopUp(attackEndWarningPopup);
	}
	
	public TaskCompleteMenu getTaskCompleteMenu() {
		if(taskCompleteMenu == null ) {
			initializeTaskCompleteMenu();
		}
		return taskCompleteMenu;
	}
	
	public void initializeTaskCompleteMenu() {
		taskCompleteMenu = new TaskCompleteMenu();
		getHudGroup().addActor(taskCompleteMenu);
	}

	public ActiveEnemyModeHud getActiveEnemyModeHud() {
		if (activeEnemyModeHud == null) {
			initializeActiveEnemyModeHud();
		}
		return activeEnemyModeHud;
	}
	
	/**
	 * Returns null outside enemy mode if the menu was not built earlier.
	 */
	public CombatSelectionMenu getCombatSelectionMenu(){
		if(combatSelectionMenu == null && Config.isEnemyMode()) {
			initilizeCombatSelectionMenu();
		}
			
		return combatSelectionMenu;
	}

	private void initilizeCombatSelectionMenu() {
		combatSelectionMenu = new CombatSelectionMenu();
		hudGroup.addActor(combatSelectionMenu);
	}

	public void initializeActiveEnemyModeHud() {
		activeEnemyModeHud = new ActiveEnemyModeHud();
		getHudGroup().addActor(activeEnemyModeHud);
	}
	
	public void initializeCombatTimer() {
		// Needs combatSelectionMenu to exist; enemy visits in SELECTION mode start no timer.
		if(Config.currentCombatMode == Config.CombatMode.SELECTION && Config.currentSwitchMode != Config.SwitchMode.ENEMY_VISIT) {
			combatSelectionMenu.initializeTimer();
		}
	}

	@Override
	public void afterLocationSwitch() {
	}
	
	public void onBaseLocked() {
		// Removes the HUD actors but keeps the field references.
		getHudGroup().clear();
	}

	@Override
	public void beforeLocationSwitch() {
		// Clears both layers and nulls the combat references so the lazy getters rebuild them for
		// the new location, and resets the stats so the next drawStats refreshes at once.
		getHudGroup().clear();
		getActiveModeGroup().clear();
		activeEnemyModeHud = null;
		combatSelectionMenu = null;
		taskCompleteMenu = null;
		staticStats = null;
		lastStatsModifiedTime = 0;
	}

	public Group getBeforeHudGroup() {
		return beforeHudGroup;
	}

	public void attachPointerOverPopup(Actor actor, float time) {
		// Order matters: attachPointer first parents the pointer to hudGroup, then it is moved to
		// the top pointerGroup so it draws above popups.
		attachPointer(actor, time);
		addPointerToPointerGroup();
	}

	public void removePointerOverPopup() {
		if(pointer != null) {
			// Hides the pointer and drops any pending delayed hide, but leaves it in its current
			// group.
			pointer.setVisible(false);
			pointer.clearActions();
		}
	}
}
