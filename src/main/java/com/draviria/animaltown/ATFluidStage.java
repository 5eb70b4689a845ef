/*
 * Runs the game's main map stage and owns its layers, drawn bottom to top: the tile map, boundary
 * outlines, base tiles, placed objects, an after-object layer and a hidden UI layer. It switches
 * between normal, edit and purchase modes, and in those modes it moves one shared context menu
 * onto the selected actor. Actors moved in edit mode are collected in a synchronized set and saved
 * to the server when edit mode ends. It keeps the camera zoom and position inside the game area
 * and spreads startup work over several render indices. It also fetches resource differences from
 * the server and applies them to the user, with a toast message and analytics tracking.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.Log.Log;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.stages.FluidStage;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.ContextMenu;
import com.draviria.animaltown.ui.TextCallout;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.InspectableAssetPopup;
import com.draviria.animaltown.ui.popups.WelcomeScreenPopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.animaltown.util.ATToastMessage;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ATFluidStage extends FluidStage implements IGameStage,GameServerNotifier{
	
	/**
	 * Shared by every instance because it is static; it is set in the constructor, drawn first in
	 * draw(), told of camera changes in updateCamera, and set to null in dispose, which is why
	 * updateCamera checks it for null.
	 */
	public static MyTileMapRenderer tiledMapRenderer;

	public static MyPlaceableActor upgradeInProgressActor = null;

	/**
	 * Holds the status, callout and text-callout widgets made by the create methods below, and is
	 * emptied in beforeLocationSwitch.
	 */
	public Group activeModeGroup;
	public AfterObjectGroup afterObjectGroup;
	public boolean editMode = false;
	/**
	 * Purchase mode always sits on top of edit mode: startPurchaseMode enters edit mode first, and
	 * stopPurchaseMode leaves it.
	 */
	public boolean purchaseMode = false;
	private String TAG = ATFluidStage.class.getName();
	public Array<MyPlaceableActor> placeableActorsList = new Array<MyPlaceableActor>();
	/**
	 * Filled by addDraggedActor, drained by syncRepositionedActors, and trimmed by removeActor so
	 * that a removed actor's position is never saved.
	 */
	public Set<MyPlaceableActor> repositionedActors =  Collections.synchronizedSet(new HashSet<MyPlaceableActor>());

	public Group baseAreaBoundary, boundaryGroup;
	private Group attackAreaBoundary;

	/**
	 * The actor the current context menu is attached to, or null when nothing is selected.
	 */
	public DraggableActor contextSelectedActor;

	public boolean commonLibInitialized = false;
	
	/**
	 * Four corners in map coordinates, filled in initializeGroups; addBoundary draws them as a
	 * closed loop in index order 0, 1, 2, 3 and back to 0.
	 */
	private Vector2[] attackArea = { new Vector2(), new Vector2(), new Vector2(), new Vector2() };
	private Vector2[] baseArea = { new Vector2(), new Vector2(), new Vector2(), new Vector2() };
	private GameAssetManager.TextureAsset baseTileTextureAsset;
	/**
	 * Draws a green rectangle between the two pinch points below; touchUp zeroes both points once
	 * no finger is down, and draw skips the rectangle while their x values are equal.
	 */
	private ShapeRenderer pinchRenderer = new ShapeRenderer();

	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	private Vector2 pinchTopRightPoint = new Vector2(), pinchBottomLeftPoint = new Vector2();
	public Vector2 startPosition = new Vector2();
	public Vector2 endPosition = new Vector2();
	private Array<TextureAssetImage> polygons = new Array<TextureAssetImage>();
	/**
	 * Appended together with polygons in addPolygon, so index i here is the alpha for polygon i.
	 */
	private FloatArray polygonParentAlphas = new FloatArray();
	/**
	 * Actors whose bounds and names draw() outlines in the given colour, but only in
	 * non-production builds.
	 */
	private ObjectMap<Actor, Color> debugActors = new ObjectMap<Actor, Color>();
	private BitmapFont debugFont = null;
	private UserAssetInitializer userAssetInitializer;
	List<UserAsset> userAssets;


	/**
	 * The shared tile map renderer and its background are created before the groups are built, so
	 * draw() has something to render from the first frame.
	 */
	public ATFluidStage(int stageWidth,int stageHeight,boolean stretch,SpriteBatch spriteBatch){
		super(stageWidth,stageHeight,stretch,spriteBatch);
		tiledMapRenderer = new MyTileMapRenderer();
		tiledMapRenderer.addFullBg();
		initializeGroups();
	}

	/**
	 * Each create method adds its widget to activeModeGroup and returns it, so the caller can keep
	 * and update it; the group is cleared on a location switch.
	 */
	public ActivityStatus createActivityStatus(MyPlaceableActor actor) {
		ActivityStatus aStat = new ActivityStatus(KiwiGame.getSkin(), actor);
		activeModeGroup.addActor(aStat);
		return aStat;
	}
	public CalloutMenu createCalloutMenu(MyPlaceableActor actor) {
		CalloutMenu aStat = new CalloutMenu(KiwiGame.getSkin(), actor);
		activeModeGroup.addActor(aStat);
		return aStat;
	}
	public TextCallout createTextCalloutMenu(MyPlaceableActor actor) {
		TextCallout textCallout = new TextCallout(actor);
		activeModeGroup.addActor(textCallout);
		return textCallout;
	}
	
	/**
	 * The stage handles the touch first, and then the guided task group is told about it; the
	 * value returned is the stage's own result.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean result=super.touchDown(x, y, pointer, button);
		KiwiGame.uiStage.getGuidedTaskGroup().onTouchDown(this,pointer,button);
		return result;
	}

	public boolean isEditModeActive() {
		return editMode;
	}

	@Override
	public void startEditMode() {
		// The guard makes repeated calls do nothing, so each actor's onEditModeStart hook runs
		// only once for each entry into edit mode.
		if (!editMode) {
			editMode = true;
			boundaryGroup.setVisible(true);
			onEditModeToggle();
			KiwiGame.uiStage.startEditMode();
			BorderActor.disableLastSelectedExpansion();
		}
	}

	@Override
	public void startPurchaseMode() {
		// Because startEditMode is guarded too, starting a purchase while already editing only
		// adds the purchase flag and its UI.
		if(!purchaseMode) {
			startEditMode();
			purchaseMode = true;
			KiwiGame.uiStage.startPurchaseMode();
		}
	}

	@Override
	public void stopPurchaseMode() {
		// stopEditMode runs while purchaseMode is still true, so removeContextActor inside it gets
		// the purchase-mode menu, which is the menu the actor was attached to; the flag is cleared
		// only afterwards.
		if(purchaseMode) {
			KiwiGame.uiStage.stopPurchaseMode();
			stopEditMode();
			purchaseMode = false;
		}
	}

	@Override
	public void stopEditMode() {
		if (editMode) {
			// The flag is cleared before onEditModeToggle, which reads it to choose onEditModeEnd
			// for every placed actor.
			editMode = false;
			boundaryGroup.setVisible(true);
			onEditModeToggle();
			KiwiGame.uiStage.stopEditMode();
			removeContextActor();
			// Moved actors are saved only after the context actor is released, so the last drag is
			// already in the set.
			syncRepositionedActors();
			HelperActor.assignedHelperWalkToActorAfterEditMode();
			KiwiGame.uiStage.questQueueUI.activate();
		}
	}

	public void syncRepositionedActors() {
		if(repositionedActors != null) {
			// The set is copied while the lock is held, so the server call gets a snapshot that
			// stays whole after the set is cleared and while other threads add to it.
			synchronized (repositionedActors) {
				Set<MyPlaceableActor> actors = new HashSet<MyPlaceableActor>(repositionedActors);
				ServerApi.saveActorPositions(actors);
				repositionedActors.clear();
			}
		}
	}

	/**
	 * Calls the start or end hook on every placed actor according to the current editMode, so
	 * callers must set the flag before calling.
	 */
	private void onEditModeToggle() {
		for (int k = 0; k < placeableActorsList.size; k++) {
			MyPlaceableActor actor = placeableActorsList.get(k);
			if (editMode) {
				actor.onEditModeStart();
			}
			else {
				actor.onEditModeEnd();
			}
		}
	}

	/**
	 * Stretches one line image along each of the four edges: scaleX is the edge length divided by
	 * the texture width plus 0.6, and rotation is atan2 in degrees minus 0.2. For example, with
	 * points (0,0) to (100,100) and a texture 50 wide, the length is about 141.4, so scaleX is
	 * about 3.43 and the rotation is 44.8.
	 */
	private void addBoundary(Vector2[] areaCoords, GameAssetManager.TextureAsset boundaryAsset,Group parentGroup) {
		int[] boundaryArray = { 0, 1, 2, 3, 0 }; // Handling the closing of the
													// loop statically
		for (int i = 0; i < boundaryArray.length - 1; i++) {
			Vector2 point1 = areaCoords[boundaryArray[i]];
			Vector2 point2 = areaCoords[boundaryArray[i + 1]];
			float distance = point1.dst(point2);
			TextureAssetImage boundary = new TextureAssetImage(boundaryAsset);
			boundary.setScaleX((distance / boundaryAsset.getWidth()) + 0.6F);
			boundary.setRotation((float) (Math.atan2(point2.y - point1.y, point2.x - point1.x)) * MathUtils.radiansToDegrees
					- 0.2F);
			boundary.setX(point1.x);
			boundary.setY(point1.y);
			parentGroup.addActor(boundary);
			// The lines ignore touches, so taps on an edge reach the tiles and actors underneath.
			boundary.setTouchable(Touchable.disabled);
		}
	}

	/**
	 * Both outline groups are always hidden here; only the base tiles respond to the flag.
	 */
	public void showBoundaries(boolean isVisible) {
		attackAreaBoundary.setVisible(false);
		baseAreaBoundary.setVisible(false);
		baseTileGroup.getColor().a = 1;
		// Old actions are cleared and alpha is reset before the pulse is added, so repeated calls
		// never stack pulses or leave the tiles part-faded.
		baseTileGroup.clearActions();
		if(isVisible) {
			// Pulses forever, fading to alpha 0 over one second and then back to 0.5 over one
			// second.
			baseTileGroup.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.0f,1f),Actions.alpha(0.5f,1f))));
		}
		baseTileGroup.activate(isVisible,isVisible);
	}

	/**
	 * Corners come from tile ranges through getMapCoordsFromIsoCoords and are then shifted half a
	 * tile, on x for corners 0 and 2 and on y for corners 1 and 3. The attack area starts one tile
	 * inside the map start, and the base area's far corners use one tile beyond the base end.
	 */
	@Override
	public void initializeGroups() {

		boundaryGroup = new Group();
		boundaryGroup.setName(Config.BOUNDARY_GROUP_NAME);
		MyTileActor.getMapCoordsFromIsoCoords(Config.mapStartX + 1, Config.mapStartY + 1, attackArea[0]);
		attackArea[0].x += TiledAsset.getTileWidth() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.mapStartX + 1, Config.mapEndY - 1, attackArea[1]);
		attackArea[1].y += TiledAsset.getTileHeight() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.mapEndX, Config.mapEndY, attackArea[2]);
		attackArea[2].x += TiledAsset.getTileWidth() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.mapEndX, Config.mapStartY, attackArea[3]);
		attackArea[3].y += TiledAsset.getTileHeight() / 2;

		MyTileActor.getMapCoordsFromIsoCoords(Config.baseStartX, Config.baseStartY, baseArea[0]);
		baseArea[0].x += TiledAsset.getTileWidth() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.baseStartX, Config.baseEndY, baseArea[1]);
		baseArea[1].y  += TiledAsset.getTileHeight() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.baseEndX + 1, Config.baseEndY + 1, baseArea[2]);
		baseArea[2].x += TiledAsset.getTileWidth() / 2;
		MyTileActor.getMapCoordsFromIsoCoords(Config.baseEndX + 1, Config.baseStartY - 1, baseArea[3]);
		baseArea[3].y += TiledAsset.getTileHeight() / 2;

		// The order of the addActor calls sets the draw order: boundaries below base tiles, then
		// objects, the after-object group, and the UI group last.
		addActor(boundaryGroup);

		GameAssetManager.TextureAsset attackBoundaryAsset = GameAssetManager.TextureAsset.get("misc/whiteline.png", false);
		attackAreaBoundary = new Group();
		addBoundary(attackArea, attackBoundaryAsset,attackAreaBoundary);
		boundaryGroup.addActor(attackAreaBoundary);
		attackAreaBoundary.setVisible(false);

		GameAssetManager.TextureAsset baseBoundaryAsset = GameAssetManager.TextureAsset.get("misc/whiteline.png", false);
		baseAreaBoundary = new Group();
		baseAreaBoundary.setVisible(Config.currentCombatMode == Config.CombatMode.NONE);
		addBoundary(baseArea, baseBoundaryAsset,baseAreaBoundary);
		boundaryGroup.addActor(baseAreaBoundary);

		// The final state is a visible boundary group with both outlines hidden; showBoundaries
		// and afterLocationSwitch change the outlines later.
		boundaryGroup.setVisible(true);
		baseAreaBoundary.setVisible(false);

		addActor(baseTileGroup);
		baseTileGroup.setTransform(false);
		addActor(objectsGroup);
		afterObjectGroup = new AfterObjectGroup("AFTER_OBJECT_GROUP");
		addActor(afterObjectGroup);

		// UI group that is never drawn itself
		activeModeGroup = new Group() {
			@Override
			public void draw(SpriteBatch sb, float parentAlpha) {
			}
		};
		activeModeGroup.setName(Config.UI_GROUP_NAME);

		addActor(activeModeGroup);
		baseTileTextureAsset = GameAssetManager.TextureAsset.get("bgs/basetiles.png", false);
		// Nearest filtering samples single texels, so the tile texture is not blended with its
		// neighbours when the camera zooms.
		baseTileTextureAsset.setFilters(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		baseTileTextureAsset.setAsBlockingAsset();
		baseTileTextureAsset.setAsInDisposableAsset();
	}

	/**
	 * In edit mode the full stage handles drags so actors can be moved; otherwise only the gesture
	 * detector sees them. The method always returns false.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (editMode) {
			super.touchDragged(x, y, pointer);
		}
		else {
			gestureDetector.touchDragged(x, y, pointer);
			if(isMultiTouch){
				
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		super.touchUp(x, y, pointer, button);
		// The context menu is reapplied after every touch release in purchase mode, so the confirm
		// button state is recomputed from where the actor was dropped.
		if(purchaseMode && contextSelectedActor != null) {//if a selected actor is there, then only show ui again
			setContextActor(contextSelectedActor);
		}
		if (!Gdx.input.isTouched()) {
			pinchBottomLeftPoint.set(0, 0);
			pinchTopRightPoint.set(0, 0);
		}
		return false;
	}

	public Container getContextMenu() {
		// Chooses the menu from the current purchaseMode, so the flag must still hold the value it
		// had when the menu was attached.
		return purchaseMode ? KiwiGame.uiStage.purchaseModeContextMenu : KiwiGame.uiStage.editModeContextMenu;
	}

	public void placeContextMenu() {
		if (editMode && contextSelectedActor != null) {
			getContextMenu().attach(contextSelectedActor, RelativePosition.TOP);
		}
	}

	/**
	 * Selecting a different actor first releases the previous one; reselecting the same actor just
	 * refreshes its menu, focus and position.
	 */
	public void setContextActor(DraggableActor actor) {
		Container contextMenu = getContextMenu();
		if(contextSelectedActor != actor &&
				contextSelectedActor != null) {
			removeContextActor();
		}
		contextMenu.setListener(actor);
		actor.focus();
		contextMenu.activate();
		if(purchaseMode) {
			// Confirm is enabled only when the drag is valid and free tiles plus relative actors
			// number more than zero. For example, a valid drag with 0 free tiles and 0 relative
			// actors leaves it disabled. The cast expects the purchase-mode menu to be a
			// ContextMenu.
			if(actor.isDragValidOnCurrentTile && 
					TileActor.freeTiles.size + RelativeActor.getNumberOfRelativeActors() > 0) {
				((ContextMenu)contextMenu).enableButton(WidgetId.EDIT_CONFIRM_BUTTON);
			}
			else {
				((ContextMenu)contextMenu).disableButton(WidgetId.EDIT_CONFIRM_BUTTON);
			}
			contextMenu.enableButton(WidgetId.EDIT_CANCEL_BUTTON);
			contextMenu.activate();
		}
		contextSelectedActor = actor;
		placeContextMenu();
		hightlightActor(contextSelectedActor);
	}

	/**
	 * Does nothing when no actor is selected; otherwise it detaches the menu, unfocuses the actor
	 * and drops it from the front of the objects group.
	 */
	public void removeContextActor() {
		if (contextSelectedActor != null) {
			Container contextMenu = getContextMenu();
			contextMenu.removeListener();
			contextMenu.deactivate();
			if (contextSelectedActor != null) {
				contextSelectedActor.unfocus();
				unhighlightActor(contextSelectedActor);
			}
			contextSelectedActor = null;
		}
	}

	/**
	 * Called from updateCamera so the context menu follows its actor after every camera move in
	 * edit mode.
	 */
	private void resetAttachedActors() {
		if (editMode) {
			if (contextSelectedActor != null) {
				setContextActor(contextSelectedActor);
			}
		}
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// autoPan is given the touch point only for single-finger pans in edit mode.
		if (editMode && !isMultiTouch){
			autoPan((int)x, (int)y);
		}
		super.pan(x, y, deltaX, deltaY);
		// Cancels touch focus after panning so actors under the finger stop receiving that touch.
		cancelTouchFocus();
		return false;
	}

	/**
	 * After the base update, the tile renderer and the debug shape renderer take the new camera,
	 * and then attached menus are placed again.
	 */
	@Override
	protected void updateCamera() {
		super.updateCamera();
		if (tiledMapRenderer != null) {
			tiledMapRenderer.onUpdateCamera(getCamera());
		}
		if (shapeRenderer != null) {
			shapeRenderer.setProjectionMatrix(camera.combined);
		}
		resetAttachedActors();
	}

	/**
	 * camera.zoom is clamped to the range from Config.MAX_ZOOM up to Config.MIN_ZOOM; for example,
	 * with those at 0.5 and 2, a zoom of 3 becomes 2.
	 */
	@Override
	protected void checkCameraZoom() {
		if (camera.zoom < Config.MAX_ZOOM)
			camera.zoom = Config.MAX_ZOOM;
		if (camera.zoom > Config.MIN_ZOOM)
			camera.zoom = Config.MIN_ZOOM;
	}

	/**
	 * Centres on the middle of the game area and uses the enemy zoom instead of the default zoom
	 * in enemy mode.
	 */
	public void centerGameScreen() {
		camera.position.set(0, 0, 0);
		camera.position.add(Config.getGameWidth() / 2f, Config.getGameHeight() / 2f, 0);
		camera.zoom = Config.DEFAULT_ZOOM;
		if(Config.isEnemyMode())
			camera.zoom = Config.getEnemyZoom();
		updateCamera();
	}

	/**
	 * Sets the zoom and pans onto the tile over duration seconds.
	 */
	public void zoomTo(MyTileActor tile, float duration, float zoom) {
		// The zoom is applied at once, and only the pan is animated; a duration of 0.5 seconds
		// becomes 500 ms, and a null tile changes the zoom only.
		camera.zoom = zoom;
		updateCamera();
		if (tile != null)
			panToActor(tile, (int) (duration * 1000));
	}

	public void addPlaceableActor(MyPlaceableActor actor) {
		actor.add();
		placeableActorsList.add(actor);
	}

	/**
	 * Brings the actor to the front of the objects group; unhighlightActor ignores its argument
	 * and undoes whatever removeFront undoes.
	 */
	public void hightlightActor(MyPlaceableActor actor) {
		objectsGroup.toFront(actor);
	}

	public void unhighlightActor(MyPlaceableActor actor) {
		objectsGroup.removeFront();
	}

	/**
	 * The context menu is released first so it does not keep a listener on a removed actor; the
	 * actor is then taken off the placed list and the save set, hidden and detached.
	 */
	public void removeActor(Actor actor) {
		if(actor == contextSelectedActor)
			removeContextActor();

		if(actor instanceof BaseActor)
			((BaseActor) actor).delete();
		if(actor instanceof MyPlaceableActor)
			placeableActorsList.removeValue((MyPlaceableActor) actor, true);
		repositionedActors.remove(actor);
		actor.setVisible(false);
		actor.remove();
	}

	@Deprecated
	public void placeIsometrically() {
	}

	public void reOrderAssetList() {
	}

	public void addDraggedActor(DraggableActor actor) {
		if(!repositionedActors.contains(actor)) {
			repositionedActors.add(actor);
		}
	}

	/**
	 * The device app and the base second render come before the popup message map and the
	 * resource-diff request.
	 */
	@Override
	public void secondRender() {
		KiwiGame.deviceApp.afterInitialize();
		super.secondRender();		
		InspectableAssetPopup.initializeAssetMessageMap();
		getResourcesDiff();
		GameAssetManager.TextureAsset.afterSecondRender();
	}

	/**
	 * Clearing the static renderer makes later updateCamera calls skip it.
	 */
	@Override
	public void dispose() {
		super.dispose();
		tiledMapRenderer.dispose();
		tiledMapRenderer = null;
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
		Log.d(TAG, "Pausing FluidStage now");
		unfocusAll();
		BorderActor.disableLastSelectedExpansion();
	}

	@Override
	public void resume() {
		AutoDebrisActor.onResume();
	}

	@Override
	public void beforeInitialize() {

	}

	@Override
	public void beforeDiff() {
		userAssetInitializer = new UserAssetInitializer();
		// The integer casts truncate each ratio; for example, a 4000x2000 game with an 800x600
		// viewport gives min(5, 3) = 3.
		Config.MIN_ZOOM = Math.min((int) (Config.getGameHeight()/Config.viewportHeight),(int) (Config.getGameWidth()/Config.viewportWidth));
		centerGameScreen();
		
	}

	/**
	 * With UPDATE_MARKET on, indices 0 to 3 each do one step and return false: 1 sets up the user
	 * and assets, 2 starts quests and asset states, and 3 does the library setup and first popups.
	 * Index 1 uses the initializer made in beforeDiff. Any other index falls through to the final
	 * block and returns true. With UPDATE_MARKET off, everything runs in one call, which returns
	 * true.
	 */
	@Override
	public boolean afterInitialize(int renderIndex) {
		boolean result = false;
		if (ServerConfig.UPDATE_MARKET) {
			if (renderIndex == 0) {
				return result;
			}
			else if (renderIndex == 1) {
				User.resetNextUserAssetOrHelperId();
				User.initialize();
				userAssetInitializer.initializeAfterDiff();
				return result;
			}
			else if (renderIndex == 2) {
				User.startQuestSystem();
				User.initializeAssetStateTransition();
				return result;
			}
			else if (renderIndex == 3) {
				initializeKiwiLibrary(User.userPreferences);
				if(KiwiGame.deviceApp.isFirstTimePlay() && KiwiGame.isFreshLaunch()) {
					PopupGroup.addPopUp(new WelcomeScreenPopup());						
					SoundList.EventSoundList.FIRST_TIME_PLAY.play();
				}
				User.checkAndShowBonus();
				UserTournamentReward.checkAndGiveRewards();
				User.activateProtectionShieldIfRequired();
				// Attack logs are scheduled for 1000 later rather than shown now, so they come
				// after any popups added earlier in this step.
				PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup(1000) {
					@Override
					public void showPopup() {
						UserAttackedLogs.showNewAttackedLogs();
					}
				});
				if(User.getTournament() != null)
					KiwiGame.uiStage.getActiveModeMenu().startTournamentButtonAnimation();
				UserDownloads.initPendingDownloads(Config.DOWNLOAD_BATCH_SIZE);
				return result;
			}
		}else {

			UserAssetInitializer userAssetInitialRenderer = new UserAssetInitializer();
			userAssetInitialRenderer.initializeAfterDiff();
			Quest.activateInitialQuests();
		}
		{
			AutoDebrisActor.initialize();
			UserAssetInitializer.initialRender = false;
			reOrderAssetList();
			UserAssetInitializer.disposeAfterInitialize();
			KiwiGame.uiStage.initializeCombatTimer();
			synchronized(User.userDataWrapper) {
				User.userDataWrapper = null;
				result =  true; 
			}
		}
		return result;
	}
	
	/**
	 * Passes the events server URL, user id, app version, package name and preferences to the
	 * library, and marks commonLibInitialized once the call returns.
	 */
	private void initializeKiwiLibrary(UserPreference userPreferences){
		GameParameter param = AssetHelper.getGameParameter("file_logging");
		if(param != null){
			String value = param.value;
			if(value.equals("enable")) {
			}
			if(value.equals("disable")) {
			}
		}
		boolean fileLogging = false;
		Utilities.initializeKiwiLibrary(ServerConfig.EVENTS_SERVER_URL,
				User.getUserId(),userPreferences.getAppVersion(), userPreferences.getPackageName(),
				fileLogging, Config.common_app_code_log_lvl, User.getPreference("kiwi_payer_flag_007"), true, userPreferences, KiwiGame.deviceApp.getContextObject());
		commonLibInitialized = true;
	}

	/**
	 * Debris is generated only in base mode, while the resource send is called on every frame.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(Config.isBaseMode())
			AutoDebrisActor.generate(delta);
		ServerApi.sendAbsResourcesToServer(false);
	}

	/**
	 * Times are in seconds. A new session is reported only when a pause time is set and the
	 * elapsed time reaches the threshold; for example, a pause at 1000, now 1700 and a threshold
	 * of 600 give 700 >= 600, which is a new session. A pause time of 0 never starts one.
	 */
	public void getResourcesDiff(){
		long currentTime = System.currentTimeMillis() / 1000;
		boolean newSession = false;
		if(KiwiGame.sessionPauseTime != 0){
			if((currentTime - KiwiGame.sessionPauseTime) >= AssetHelper.getResumeSessionThreshold())
				newSession = true;
		}
		updateResources(newSession);
	}

	/**
	 * The request is sent only when the user id is neither null nor empty.
	 */
	public void updateResources(boolean newSession){
		String userId = User.getUserId();
		if (userId != null && !userId.equals("")) {
			ServerApi.takeAction(ServerAction.RESOURCES_DIFF, (GameServerNotifier)this, newSession, true);
		}
	}
	
	/**
	 * The response is logged, and the work is handed to KiwiGame.setRunnable rather than run
	 * inline. Only RESOURCES_DIFF responses are applied, one source map at a time, and the map of
	 * sources is expected to be non-null.
	 */
	@Override
	public void onGameServerResponse(final GameResponse response) {
		System.out.println("Action Successful:: Response - "+response);
		KiwiGame.setRunnable(new Runnable() {
			@Override
			public void run() {
				if (response != null && response.action != null && response.action.equals(ServerAction.RESOURCES_DIFF)) {
					Map<String, Map<String, Integer>> sourceResourceMap = response.getSourceResources();
					if(sourceResourceMap.size() != 0){
						for (String source : sourceResourceMap.keySet()) {
							Map<String, Integer> resourceMap = sourceResourceMap.get(source);
							updateResources(source, resourceMap);
							if(source.contains("kiwi")){
								CrossPromoGame instance = AssetHelper.getInstance(CrossPromoGame.class, Integer.parseInt(source.split(":")[1]));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Only positive differences count as awards. A positive difference sets awardedResources even
	 * for a resource the user lacks, but only resources the user owns are added and listed in the
	 * message.
	 */
	public void updateResources(String source, Map<String, Integer> resourceMap) {
		if(resourceMap != null && resourceMap.size() != 0){
			boolean awardedResources = false;
			String tapjoyMessage = "Congratulations! "+Utility.toUpperCase(source)+" has rewarded you with ";
			for (String resourceName  : resourceMap.keySet()) {
				int resourceDiff = resourceMap.get(resourceName);
				if(resourceDiff > 0){
					awardedResources = true;
					DbResource.Resource resource = DbResource.findByID(resourceName);
					if(User.getResources().containsKey(resource)){
						User.updateResourceCount(resource, resourceDiff);
						tapjoyMessage+=resourceDiff+" "+resource.getName()+", ";
					}
					if(KiwiGame.analyticsTracker != null){
						// The analytics cost is the difference times 100 divided by the conversion
						// rate; for example, 50 at a rate of 10 gives 500.
						float cost = resourceDiff * 100f / AssetHelper.getDollarToResourceConversionRate(resource);
						KiwiGame.analyticsTracker.trackTapjoyTransaction(resourceName, (int)cost);
					}
				}
			}
			if(awardedResources){
				// The payer event is tracked only the first time, while the preference is still
				// "0"; after that it is set to "1".
				if (User.getPreference("kiwi_payer_flag_007", "0").equals("0")) {
					if(KiwiGame.analyticsTracker != null)
						KiwiGame.analyticsTracker.trackPayerFlag();
				}
				User.setPreference("kiwi_payer_flag_007", "1");
				// The substring drops the trailing ", "; for example, "…with 50 Gold, " becomes
				// "…with 50 Gold". Sources containing "kiwi" get no toast.
				if(!source.contains("kiwi"))
					ATToastMessage.displayMessage(tapjoyMessage.substring(0,tapjoyMessage.length()-2));
			}
		}
	}
	
	@Override
	public void onGameServerRequestFailure() {
		KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {		
		return url;
	}
	
	public void addPolygon(TextureAssetImage polygon, float parentAlpha) {
		this.polygons.add(polygon);
		this.polygonParentAlphas.add(parentAlpha);
	}

	public void debug(Actor actor, Color boundaryColor) {
		if(actor != null){
			debugActors.put(actor, boundaryColor);
		}
	}

	/**
	 * The font is looked up from the skin on first use and cached.
	 */
	public BitmapFont getDebugFont() {
		if(debugFont == null){
			debugFont = KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14).font;
		}
		return debugFont;
	}

	/**
	 * Draws the tile map under the stage actors, then any debug outlines, the pinch rectangle, the
	 * objects group's world pass and pending quest drawing, in that order.
	 */
	@Override
	public void draw() {
		tiledMapRenderer.render(0, 0);

		super.draw();

		if(!ServerConfig.isProduction() && debugActors.size > 0){
			ObjectMap.Keys<Actor> actors = debugActors.keys();
			while(actors.hasNext){
				Actor debugBoundaryActor = actors.next();
				// Each visible debug actor gets its bounds outlined; for an Image a second
				// rectangle marks the drawn image area inside those bounds.
				if (debugBoundaryActor.isVisible())
				{
					shapeRenderer.setColor(debugActors.get(debugBoundaryActor));
					shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
					startPosition.set(debugBoundaryActor.getX(),debugBoundaryActor.getY());
					endPosition.set(debugBoundaryActor.getX() + debugBoundaryActor.getWidth(), debugBoundaryActor.getY() + debugBoundaryActor.getHeight());
					shapeRenderer.rect(startPosition.x, startPosition.y, endPosition.x - startPosition.x, endPosition.y - startPosition.y);
					if(debugBoundaryActor instanceof Image){
						Image image = (Image)debugBoundaryActor;
						startPosition.set(image.getX() + image.getImageX(), image.getY() + image.getImageY());
						endPosition.set(image.getX() + image.getImageX() + image.getImageWidth(), image.getY() + image.getImageY() + image.getImageHeight());
						shapeRenderer.rect(startPosition.x, startPosition.y, endPosition.x - startPosition.x, endPosition.y - startPosition.y);
					}
					shapeRenderer.end();
				}
			}
			// The same keys iterator is rewound so a second pass can draw the names with the
			// sprite batch after the shape renderer has ended.
			actors.reset();
			getSpriteBatch().begin();
			while(actors.hasNext){
				Actor debugBoundaryActor = actors.next();
				if (debugBoundaryActor.isVisible())
				{
					// Names are drawn at the actor's left edge, halfway up its height.
					if(debugBoundaryActor.getName() != null)
						getDebugFont().draw(getSpriteBatch(), debugBoundaryActor.getName(),
							debugBoundaryActor.getX(), debugBoundaryActor.getY() + debugBoundaryActor.getHeight()/2);
				}
			}
			getSpriteBatch().end();
		}

		if (pinchTopRightPoint.x != pinchBottomLeftPoint.x) {
			pinchRenderer.setColor(Color.GREEN);
			pinchRenderer.begin(ShapeRenderer.ShapeType.Line);
			pinchRenderer.rect(pinchBottomLeftPoint.x, pinchBottomLeftPoint.y, pinchTopRightPoint.x - pinchBottomLeftPoint.x,
					pinchTopRightPoint.y - pinchBottomLeftPoint.y);
			pinchRenderer.end();
		}

		objectsGroup.renderWorld();
		Quest.pendingDraw();
	}

	/**
	 * The camera is kept at least half a zoomed viewport from each edge; for example, an 800x480
	 * viewport at zoom 2 gives a minimum of 800 and 480, and a 4000x3000 game gives a maximum of
	 * 3200 and 2520. If the view is wider than the game, the max check runs last and wins.
	 */
	@Override
	protected void beforeUpdateCamera() {
		super.beforeUpdateCamera();
		float cameraZoomPart = camera.zoom;

		// keep the camera view inside the game area
		float minX = Config.viewportWidth / 2 * cameraZoomPart;
		float minY = Config.viewportHeight / 2 * cameraZoomPart;
		float maxX = Config.getGameWidth() - minX ;
		float maxY = Config.getGameHeight() - minY ;

		if (camera.position.x < minX) {
			camera.position.x = minX;
		}
		if (camera.position.x > maxX) {
			camera.position.x = maxX;
		}
		if (camera.position.y < minY) {
			camera.position.y = minY;
		}
		if (camera.position.y > maxY) {
			camera.position.y = maxY;
		}
	}

	@Override
	public void onTap(MyTileActor tile) {

	}

	public int getCurrentTouchUpPointer(){
		return currentTouchUpPointer;
	}

	/**
	 * Both outlines are shown only in enemy mode, and debris is started again for the new
	 * location.
	 */
	@Override
	public void afterLocationSwitch() {
		baseAreaBoundary.setVisible(Config.isEnemyMode());
		attackAreaBoundary.setVisible(Config.isEnemyMode());
		AutoDebrisActor.initialize();
	}

	@Override
	public void beforeLocationSwitch() {
		// removeActor takes each actor off placeableActorsList, so the loop ends when the list is
		// empty.
		while(placeableActorsList.size > 0)
			removeActor(placeableActorsList.first());
		objectsGroup.clear();
		afterObjectGroup.clear();
		activeModeGroup.clear();
		// Every child of the base tile group is cast to TileActor and unlocked before the next
		// location loads.
		Array<Actor> tiles = baseTileGroup.getChildren();
		for(int i=0;i<tiles.size;++i) {
			TileActor tile = (TileActor) tiles.get(i);
			tile.unlock();
		}
		removeOverlay();
		panListeners.clear();
	}
}
