/*
 * A scene2d Stage that also listens to its own GestureDetector. Raw touch events are counted and
 * forwarded to the detector, whose pan and zoom callbacks move the camera. Every camera change
 * goes through updateCamera, which clamps the zoom and stores the visible world rectangle in
 * SharedConfig.stageViewport. Each frame, act advances the timed zoom and any pan pending in
 * PanHandler. Camera moves are reported to the pan listeners as screen deltas.
 */
package com.draviria.acore.stages;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.acore.groups.OverlayGroup;
import com.draviria.acore.groups.TileGroup;

/**
 * The pannable and zoomable world stage. It owns its camera (Stage keeps its own private), the
 * tile and object groups (the subclass adds them in its draw order), the gesture detector that
 * pans and zooms the camera, pan listeners and an optional touch overlay.
 */
public class FluidStage extends Stage implements GestureDetector.GestureListener {

	/** Share of the screen at each edge where a drag in edit mode pans the camera. */
	private static final float AUTO_PAN_EDGE = 0.1f;
	/**
	 * Screen pixels per autoPan call, scaled by the zoom into world units.
	 */
	private static final float AUTO_PAN_STEP = 10f;

	public OrthographicCamera camera;
	public TileGroup baseTileGroup;
	public ObjectGroup objectsGroup;
	public GestureDetector gestureDetector;
	/**
	 * True while more than one pointer is down; pan ignores drags then, so a pinch zooms without
	 * also moving the camera.
	 */
	public boolean isMultiTouch = false;
	/**
	 * Pointer of the latest touchUp; -1 until the first one.
	 */
	public int currentTouchUpPointer = -1;
	public Array<PanListener> panListeners = new Array<PanListener>();

	private PanHandler panHandler;
	private OverlayGroup overlay;
	/**
	 * Number of pointers currently down; touchUp keeps it from going below zero.
	 */
	private int touchCount = 0;
	/**
	 * Linear zoom animation state. It is idle whenever zoomElapsed is not below zoomTime, which
	 * includes the initial all-zero state.
	 */
	private float zoomStart, zoomTarget, zoomTime, zoomElapsed;
	/**
	 * Zoom at the start of a gesture; zoom() scales from this value, not from the current zoom.
	 */
	private float initialZoom = 1f;

	public FluidStage(int width, int height, boolean keepAspectRatio, SpriteBatch batch) {
		super(width, height, keepAspectRatio, batch);
		camera = new OrthographicCamera();
		// The stage now draws with this camera; setViewport then sizes it to the stage.
		setCamera(camera);
		setViewport(width, height, keepAspectRatio);
		camera.zoom = SharedConfig.DEFAULT_ZOOM;
		gestureDetector = new GestureDetector(this);
		panHandler = new PanHandler(this);
		baseTileGroup = new TileGroup(SharedConfig.GROUP_TILES_NAME);
		objectsGroup = new ObjectGroup(SharedConfig.GROUP_OBJECTS_NAME);
		// Sets the clamped zoom and the recorded visible area before the first frame.
		updateCamera();
	}

	/**
	 * Empty hooks for subclasses; this class never calls them itself.
	 */
	public void onStageInit(Stage stage) {
	}

	public void firstRender() {
	}

	public void secondRender() {
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Counted before forwarding, so the detector's pan callback already sees isMultiTouch when
		// a second finger lands.
		touchCount++;
		isMultiTouch = touchCount > 1;
		// The detector sees every touch, even one an actor then takes, so its gesture state stays
		// complete.
		gestureDetector.touchDown(x, y, pointer, button);
		return super.touchDown(x, y, pointer, button);
	}

	/**
	 * A drag that an actor handles (one being moved) does not pan the camera.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean handled = super.touchDragged(x, y, pointer);
		if (!handled) {
			gestureDetector.touchDragged(x, y, pointer);
		}
		return handled;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Set before dispatch, so listeners called below can read which pointer was lifted.
		currentTouchUpPointer = pointer;
		gestureDetector.touchUp(x, y, pointer, button);
		boolean handled = super.touchUp(x, y, pointer, button);
		// Decremented after the actor dispatch, so during that dispatch isMultiTouch still
		// reflects the gesture.
		touchCount = Math.max(0, touchCount - 1);
		if (touchCount == 0) {
			isMultiTouch = false;
		}
		return handled;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// For example, zooming from 1 to 2 over 0.5 s: after 0.25 s the ratio is 0.5 and the zoom
		// is 1.5; the last step is clamped to exactly the target, and updateCamera may clamp it
		// further.
		if (zoomElapsed < zoomTime) {
			zoomElapsed = Math.min(zoomElapsed + delta, zoomTime);
			camera.zoom = zoomStart + (zoomTarget - zoomStart) * zoomElapsed / zoomTime;
			updateCamera();
		}
		// Pans queued by panToActor advance here, and the camera must be updated after each step.
		if (panHandler.isPanPending()) {
			panHandler.updateCamera(delta);
			updateCamera();
		}
	}

	@Override
	public void draw() {
		super.draw();
	}

	@Override
	public void dispose() {
		// Detaches the overlay from the root before the stage is torn down.
		removeOverlay();
		super.dispose();
	}

	/**
	 * Clamps the camera, updates it and records the visible world area used for culling.
	 */
	protected void updateCamera() {
		// Zoom is clamped first, so the recorded visible area matches the zoom actually used.
		checkCameraZoom();
		beforeUpdateCamera();
		camera.update();
		float visibleWidth = camera.viewportWidth * camera.zoom;
		float visibleHeight = camera.viewportHeight * camera.zoom;
		// For example, an 800x480 viewport at zoom 2 centred on (0, 0) records (-800, -480, 1600,
		// 960).
		SharedConfig.stageViewport.set(camera.position.x - visibleWidth / 2, camera.position.y - visibleHeight / 2, visibleWidth, visibleHeight);
	}

	/**
	 * Subclass hook that runs after zoom clamping and before camera.update.
	 */
	protected void beforeUpdateCamera() {
	}

	/**
	 * Clamps the zoom to the range MAX_ZOOM..MIN_ZOOM as the code uses them: MAX_ZOOM is the
	 * lowest zoom value allowed, which is the closest view, and MIN_ZOOM is the highest.
	 */
	protected void checkCameraZoom() {
		if (camera.zoom < SharedConfig.MAX_ZOOM)
			camera.zoom = SharedConfig.MAX_ZOOM;
		if (camera.zoom > SharedConfig.MIN_ZOOM)
			camera.zoom = SharedConfig.MIN_ZOOM;
	}

	public void deltaZoomIn() {
		// A smaller zoom value shows less of the world; updateCamera clamps any overshoot.
		camera.zoom -= SharedConfig.ZOOM_DELTA;
		updateCamera();
	}

	public void deltaZoomOut() {
		camera.zoom += SharedConfig.ZOOM_DELTA;
		updateCamera();
	}

	/**
	 * Zooms fully in, or back to the default zoom.
	 */
	public void toggleZoom(boolean zoomIn) {
		camera.zoom = zoomIn ? SharedConfig.MAX_ZOOM : SharedConfig.DEFAULT_ZOOM;
		updateCamera();
	}

	/**
	 * Centres the camera between the tile and the actor.
	 */
	public void focus(TileActor tile, PlaceableActor actor) {
		Vector2 actorCenter = actor.getCenter();
		// x averages the two box centres, while y uses actor.getCenter() for the actor rather than
		// its box centre.
		float x = (tile.getX() + tile.getWidth() / 2 + actor.getX() + actor.getWidth() / 2) / 2;
		float y = (tile.getY() + tile.getHeight() / 2 + actorCenter.y) / 2;
		camera.position.set(x, y, 0);
		updateCamera();
	}

	/**
	 * Pans the camera onto the tile's centre over the given time in seconds.
	 */
	public void panToActor(TileActor tile, float time) {
		// An offset from the current camera position, not an absolute target.
		float x = tile.getX() + tile.getWidth() / 2 - camera.position.x;
		float y = tile.getY() + tile.getHeight() / 2 - camera.position.y;
		// PanHandler counts in milliseconds
		panHandler.panOverTime(x, y, time * 1000);
	}

	/**
	 * Pans onto the tile and moves the zoom to the given value, both over the given time in
	 * seconds.
	 */
	public void zoomTo(TileActor tile, float time, float zoom) {
		panToActor(tile, time);
		// The zoom animates from its current value while PanHandler moves the camera. With a time
		// of 0 the animation stays idle, and the zoom does not change.
		zoomStart = camera.zoom;
		zoomTarget = zoom;
		zoomTime = time;
		zoomElapsed = 0;
	}

	/**
	 * Pans the camera while a drag (screen coordinates) is near an edge of the screen.
	 */
	public void autoPan(int x, int y) {
		// Edges are measured against the camera's viewport size, in the same units as the drag
		// position.
		float screenWidth = camera.viewportWidth;
		float screenHeight = camera.viewportHeight;
		float deltaX = 0, deltaY = 0;
		if (x < screenWidth * AUTO_PAN_EDGE)
			deltaX = -AUTO_PAN_STEP;
		else if (x > screenWidth * (1 - AUTO_PAN_EDGE))
			deltaX = AUTO_PAN_STEP;
		// Screen y grows downward, so a drag near the top (small y) moves the camera up (positive
		// world y).
		if (y < screenHeight * AUTO_PAN_EDGE)
			deltaY = AUTO_PAN_STEP;
		else if (y > screenHeight * (1 - AUTO_PAN_EDGE))
			deltaY = -AUTO_PAN_STEP;
		if (deltaX != 0 || deltaY != 0) {
			// For example, x = 50 on an 800-wide viewport is under 80, so at zoom 2 the camera
			// moves 20 world units to the left.
			camera.translate(deltaX * camera.zoom, deltaY * camera.zoom, 0);
			updateCamera();
			// Listeners get the same convention as in pan: x is the negated camera move, and y
			// matches it.
			notifyToPanListeners(-deltaX, deltaY);
		}
	}

	public void addPanListener(PanListener listener) {
		// The identity check keeps a listener from being registered twice.
		if (!panListeners.contains(listener, true))
			panListeners.add(listener);
	}

	public void removePanListener(PanListener listener) {
		panListeners.removeValue(listener, true);
	}

	public void notifyToPanListeners(float deltaX, float deltaY) {
		for (int i = 0; i < panListeners.size; i++) {
			panListeners.get(i).pan(deltaX, deltaY);
		}
	}

	/**
	 * The overlay lies over the tiles and under the objects; a touch that no object takes and the
	 * overlay takes goes to its listener.
	 */
	public void addOverlay(OverlayGroup.OverlayGroupListener listener) {
		// Only one overlay exists at a time; any old one is detached first.
		removeOverlay();
		overlay = new OverlayGroup(listener);
		// Inserted relative to baseTileGroup among the root's children, so the tile group must
		// already be on the root.
		getRoot().addActorAfter(baseTileGroup, overlay);
	}

	public Actor getOverlay() {
		return overlay;
	}

	public void removeOverlay() {
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// The gesture starts here, and the current zoom is kept as the base for a pinch; returning
		// false lets the detector carry on.
		initialZoom = camera.zoom;
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	/**
	 * Drags the world with a single finger; the listeners get the screen movement.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (!isMultiTouch) {
			// Drag deltas are in screen pixels. Multiplying by the zoom converts them to world
			// units, and negating x makes the world follow the finger; for example, a 10-pixel
			// drag at zoom 2 moves the camera 20 units the other way.
			camera.translate(-deltaX * camera.zoom, deltaY * camera.zoom, 0);
			updateCamera();
			notifyToPanListeners(deltaX, deltaY);
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		if (distance > 0) {
			// The zoom value is divided by the pinch spread, taken against initialZoom. For
			// example, fingers twice as far apart as at the start turn a zoom of 2 into 1. A
			// distance of 0 is skipped to avoid dividing by zero.
			camera.zoom = initialZoom * initialDistance / distance;
			updateCamera();
		}
		// Always reports the zoom gesture as handled.
		return true;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}
}
