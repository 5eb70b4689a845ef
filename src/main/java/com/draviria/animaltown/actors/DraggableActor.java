/*
 * Lets a placeable map actor be dragged over the isometric tile grid in edit or purchase mode,
 * with a preview of its footprint as FREE or OBSTRUCTED tile images. The preview groups are cached
 * in static maps keyed by tile count on X, then on Y, and every actor with the same footprint
 * shares them on the stage's afterObjectGroup. Touch down records the grab point, each drag moves
 * the actor and resolves the tile under its base, and touch up commits that tile only if it was
 * valid. Taps and edit-menu clicks drive selection, flipping, purchase confirmation with repeated
 * stamping, and cancellation. onExit empties the caches.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.IntMap;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.assets.TiledAssetType;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;

import java.util.List;

public class DraggableActor extends MyPlaceableActor implements IClickListener, Cloneable {
	/**
	 * Outer key is the footprint's tile count on X, inner key its count on Y. Because these groups
	 * are shared, showing or hiding one affects every actor of that size.
	 */
	private static IntMap<IntMap<Group>> freeBaseTileLayouts = new IntMap<IntMap<Group>>();
	private static IntMap<IntMap<Group>> obstructedBaseTileLayouts = new IntMap<IntMap<Group>>();
	/**
	 * Set true by focus in edit mode and false by unfocus. While false, a drag drops this actor's
	 * touch focus instead of moving it.
	 */
	public boolean canDrag = false; // On-Off dragging
	/**
	 * Result of the last checkAndShowAvailability call, which touch up and tap read to decide
	 * whether the current spot may be kept.
	 */
	public boolean isDragValidOnCurrentTile = false;
	/**
	 * Candidate tile under the actor while dragging. It becomes the real base tile only on a valid
	 * touch up or a flip that fits.
	 */
	public MyTileActor dragPrimaryTile;
	/**
	 * Local touch-down point, subtracted in drag so the spot that was grabbed stays under the
	 * pointer.
	 */
	private float dragOffsetX = 0, dragOffsetY = 0;
	DraggableActor overlayActor = null;

	public DraggableActor(String assetImage, AssetState state, TiledAsset tiledAsset, TiledAsset tiledShadowAsset, MyTileActor baseTile, boolean isFlipped) {
		super(assetImage, state, tiledAsset, tiledShadowAsset, baseTile, isFlipped);
		// Builds the shared preview groups as soon as the actor exists, so later lookups only
		// fetch from the cache.
		loadAvailabilityTiles();
	}

	public DraggableActor(String assetImage, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(assetImage, state, baseTile, isFlipped);
		loadAvailabilityTiles();
	}

	@Override
	public boolean initializeBasePrimaryTile(MyTileActor baseTile, boolean checkForInconsistency) {
		boolean status = super.initializeBasePrimaryTile(baseTile, checkForInconsistency);
		// Keeps the drag candidate equal to the committed base tile until the next drag changes
		// it.
		dragPrimaryTile = getBasePrimaryTile();
		return status;
	}

	// Shared free/obstructed tile overlays, cached per footprint size
	public static void initializeBaseTileLayout(int tilesX, int tilesY) {
		// Inner maps are made lazily. The free and obstructed groups are always created together,
		// so checking the free map alone is enough. For a 2×3 footprint both groups get a width of
		// 2 tile widths and a height of 3 tile heights.
		if (!freeBaseTileLayouts.containsKey(tilesX)) {
			freeBaseTileLayouts.put(tilesX, new IntMap<Group>());
		}
		if (!obstructedBaseTileLayouts.containsKey(tilesX)) {
			obstructedBaseTileLayouts.put(tilesX, new IntMap<Group>());
		}
		if (!freeBaseTileLayouts.get(tilesX).containsKey(tilesY)) {
			Group freeGroup = new BaseGroup("freebasetilelayoutgroup" + tilesX + "-" + tilesY);
			Group obstructedGroup = new BaseGroup("obstructedbasetilelayoutgroup" + tilesX + "-" + tilesY);
			freeGroup.setVisible(false);
			obstructedGroup.setVisible(false);
			freeGroup.setTouchable(Touchable.disabled);
			obstructedGroup.setTouchable(Touchable.disabled);
			obstructedGroup.setWidth(TiledAsset.getTileWidth() * tilesX);
			freeGroup.setWidth(obstructedGroup.getWidth());
			obstructedGroup.setHeight(TiledAsset.getTileHeight() * tilesY);
			freeGroup.setHeight(obstructedGroup.getHeight());
			freeBaseTileLayouts.get(tilesX).put(tilesY, freeGroup);
			KiwiGame.gameStage.afterObjectGroup.addActor(freeGroup);
			obstructedBaseTileLayouts.get(tilesX).put(tilesY, obstructedGroup);
			KiwiGame.gameStage.afterObjectGroup.addActor(obstructedGroup);

		} else {
			Group freeGroup = freeBaseTileLayouts.get(tilesX).get(tilesY);
			// A cached group that was detached from its parent is re-attached to afterObjectGroup
			// rather than rebuilt.
			if (freeGroup.getParent() == null) {
				KiwiGame.gameStage.afterObjectGroup.addActor(freeGroup);
			}
			Group obstructedGroup = obstructedBaseTileLayouts.get(tilesX).get(tilesY);
			if (obstructedGroup.getParent() == null) {
				KiwiGame.gameStage.afterObjectGroup.addActor(obstructedGroup);
			}
		}
	}

	protected void loadAvailabilityTiles() {
		createFreeandObstructedBaseTileLayouts(getTilesX(), getTilesY());
		// Builds the layouts in both X×Y and Y×X order, so a layout exists for either reading of
		// the footprint.
		createFreeandObstructedBaseTileLayouts(getTilesY(), getTilesX());
	}

	public boolean isDragged() {
		// An actor counts as dragged once addDraggedActor has recorded a committed move on the
		// stage.
		return KiwiGame.gameStage.repositionedActors.contains(this);
	}

	private void createFreeandObstructedBaseTileLayouts(int tilesX, int tilesY) {
		Group freeBaseTiles = getFreeBaseTileLayout(tilesX, tilesY);
		Group obstructedBaseTiles = getObstructedBaseTileLayout(tilesX, tilesY);
		// Tiles are added only to an empty group, so shared groups are never filled twice.
		if (freeBaseTiles.getChildren().size == 0) {
			// Shifts the layout right by tilesY-1 half-tile widths so the leftmost diamond (isoX
			// 0, isoY tilesY-1) lands at x 0.
			float baseX = (tilesY - 1) * TiledAsset.getTileWidth() / 2;
			float baseY = 0;

			for (int isoX = 0; isoX < tilesX; isoX++) {
				for (int isoY = 0; isoY < tilesY; isoY++) {
					Image tmpFreeImage = new TextureAssetImage(TiledAsset.getCached(TiledAssetType.FREE, 1, 1));
					Image tmpObstructedImage = new TextureAssetImage(TiledAsset.getCached(TiledAssetType.OBSTRUCTED, 1, 1));
					// Isometric projection: each isoX step moves half a tile right and up, and
					// each isoY step moves half a tile left and up. With 64×32 tiles and tilesY 2,
					// baseX is 32, tile (1,0) lands at (64,16) and tile (0,1) at (0,16).
					float coordX = baseX + (isoX - isoY) * TiledAsset.getTileWidth() / 2;
					float coordY = baseY + (isoX + isoY) * TiledAsset.getTileHeight() / 2;
					tmpFreeImage.setX(coordX);
					tmpObstructedImage.setX(coordX);
					tmpFreeImage.setY(coordY);
					tmpObstructedImage.setY(coordY);
					freeBaseTiles.addActor(tmpFreeImage);
					obstructedBaseTiles.addActor(tmpObstructedImage);
				}
			}
		}
	}

	private Group getFreeBaseTileLayout(int tilesX, int tilesY) {
		initializeBaseTileLayout(tilesX, tilesY);
		return freeBaseTileLayouts.get(tilesX).get(tilesY);
	}

	private Group getObstructedBaseTileLayout(int tilesX, int tilesY) {
		initializeBaseTileLayout(tilesX, tilesY);
		return obstructedBaseTileLayouts.get(tilesX).get(tilesY);
	}

	private Group getFreeBaseTileLayout() {
		return getFreeBaseTileLayout(getTilesX(), getTilesY());
	}

	private Group getObstructedBaseTileLayout() {
		return getObstructedBaseTileLayout(getTilesX(), getTilesY());
	}

	private void drag(float x, float y) {
		// Applies the pointer's movement since touch down. A grab at local (10,5) with the pointer
		// now at (14,5) moves the actor 4 right.
		setX(getX() + x - dragOffsetX);
		setY(getY() + y - dragOffsetY);
	}

	@Override
	protected void afterLoadAsset() {
		super.afterLoadAsset();
		// Once the purchased actor's asset has loaded, the tile and overlay are recomputed so the
		// preview matches the loaded size.
		if (KiwiGame.gameStage.purchaseMode && this == KiwiGame.gameStage.contextSelectedActor) {
			updateCurrentBaseTile();
			checkAndShowAvailability(dragPrimaryTile);
		}
	}

	public boolean checkAndShowAvailability(MyTileActor baseTile) {
		// A null tile leaves the overlays untouched and returns false.
		isDragValidOnCurrentTile = false;
		if (baseTile != null) {
			getObstructedBaseTileLayout().setVisible(false);
			getFreeBaseTileLayout().setVisible(false);
			isDragValidOnCurrentTile = canPlaceOn(baseTile);
			Group visibleGroup;
			if (isDragValidOnCurrentTile)
				visibleGroup = getFreeBaseTileLayout();
			else
				visibleGroup = getObstructedBaseTileLayout();
			visibleGroup.setVisible(true);
			// Subtracts the layout's own baseX shift so the layout's tile (0,0) lands exactly on
			// baseTile.
			visibleGroup.setX(baseTile.getX() - (getTilesY() - 1) * TiledAsset.getTileWidth() / 2);
			visibleGroup.setY(baseTile.getY());
		}
		return isDragValidOnCurrentTile;
	}

	@Override
	public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
		// The grab point must be stored before super handles the event, because drag measures
		// every later move against it.
		dragOffsetX = x;
		dragOffsetY = y;
		return super.onTouchDown(event, x, y, pointer);
	}

	@Override
	public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
		if (canDrag) {
			updateCurrentBaseTile();
			drag(x, y);
		} else {
			// Drops this actor's touch focus so it stops receiving this drag.
			getStage().cancelTouchFocus(null, this);
		}
		// In edit mode, any drag of the selected actor hides its context menu.
		if (KiwiGame.gameStage.editMode && KiwiGame.gameStage.contextSelectedActor == this) {
			KiwiGame.gameStage.getContextMenu().deactivate();
		}
		super.onTouchDragged(event, x, y, pointer);
	}

	@Override
	public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (Config.debug)
			Gdx.app.debug(DraggableActor.class.getName(), "Touch Up Event called on DraggableActor " + getName() + "at : " + x + "," + y);
		if (canDrag) {
			// Re-resolves the tile from the final position. This also refreshes
			// isDragValidOnCurrentTile.
			updateCurrentBaseTile();
			if (isDragValidOnCurrentTile) {
				// Commits only a changed tile. Outside purchase mode it also reports a MOVE
				// activity to quests for both the asset and its category, then clears the
				// selection.
				if (dragPrimaryTile != null && dragPrimaryTile != getBasePrimaryTile()) {
					KiwiGame.gameStage.addDraggedActor(this);
					setBasePrimaryTile(dragPrimaryTile);
					if (!KiwiGame.gameStage.purchaseMode) {
						QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, userAsset.getAsset(), Activity.findActivity(Config.ActivityName.MOVE));
						QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, userAsset.getAsset().getAssetCategory(), Activity.findActivity(Config.ActivityName.MOVE));
						KiwiGame.gameStage.removeContextActor();
					}
				}
				// Snaps to the grid on every valid drop. An invalid drop leaves the actor where it
				// was released.
				placeAroundBasePrimaryTile();
			}
		}
		super.onTouchUp(event, x, y, pointer, button);

	}

	private void updateCurrentBaseTile() {
		// Probe point: horizontal centre, half a tile above the bottom edge, corrected by the
		// asset's bottom displacement. With x 100 and width 128, it probes at x 164.
		float baseTileX = getX() + getWidth() / 2;
		float baseTileY = getY() + TiledAsset.getTileHeight() / 2 - getAsset().getBottomDisplacement();
		MyTileActor hitBaseTile = MyTileActor.getTileActorAt(baseTileX, baseTileY);

		if (hitBaseTile != null) {
			dragPrimaryTile = hitBaseTile;
			checkAndShowAvailability(dragPrimaryTile);
		} else {
			// Off the grid, the obstructed preview follows the actor, and dragPrimaryTile keeps
			// the last tile that was hit.
			getFreeBaseTileLayout().setVisible(false);
			Group obstructedTiles = getObstructedBaseTileLayout();
			obstructedTiles.setVisible(true);
			obstructedTiles.setX(getX());
			obstructedTiles.setY(getY());
		}
	}

	@Override
	protected void placeAroundBasePrimaryTile() {
		super.placeAroundBasePrimaryTile();
		dragPrimaryTile = getBasePrimaryTile();
		getFreeBaseTileLayout().setVisible(false);
	}

	@Override
	public void tap(float x, float y, int count) {
		// In edit mode, the first tap selects the actor, and a tap on the selected actor deselects
		// it only where it may stay. Otherwise it deselects combat actors unless the user is an
		// enemy user, then shows or toggles the menu unless enemy mode is on.
		KiwiGame.uiStage.activeContextMenu.setActiveContextMenuActiveActor(this);
		if (KiwiGame.gameStage.editMode) {
			if (KiwiGame.gameStage.contextSelectedActor != this) {
				KiwiGame.gameStage.setContextActor(this);
			}else if(isDragValidOnCurrentTile) {
				KiwiGame.gameStage.removeContextActor();
			}
		} else {
			if(!User.isEnemyUser())
				AttackingCombatActor.deselectAll();
			if(!Config.isEnemyMode()){
				if(KiwiGame.uiStage.activeContextMenu.isHidden()){
					KiwiGame.uiStage.activeContextMenu.showContextMenu(this);
				}else{
					KiwiGame.uiStage.activeContextMenu.hideShowContextMenu(this);
				}
			}
		}
		super.tap(x, y, count);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case EDIT_FLIP_BUTTON:
			flip();
			break;
		case EDIT_CONFIRM_BUTTON:
			Asset asset = userAsset.getAsset();
			// For stampable assets, confirming buys this instance and then starts another purchase
			// on a neighbouring tile with the same flip. When no tile is found, purchase mode
			// ends.
			if (asset.isStampable()) {
				if (getBasePrimaryTile() != null) {
					if (asset.isPurchasable(userAsset.getLevel())) {
						// The next tile and the flip state are read before completePurchase runs.
						MyTileActor nextTile = getNextStampTile();
						boolean flipped = isFlipped();
						asset.completePurchase(this);
						if (nextTile != null) {
							DraggableActor actor = asset.startPurchase(nextTile);
							// Flips the new actor only when its flip state differs from this
							// one's.
							if ((flipped && !actor.isFlipped) || (actor.isFlipped && !flipped)) {
								actor.flip();
							}
						} else {
							KiwiGame.gameStage.stopPurchaseMode();
						}
					} else {
						// An asset not purchasable at the user's level shows JamPopup and abandons
						// the purchase.
						JamPopup.show(asset, null, 0, JamPopup.JamPopupSource.MARKET, "", "");
						cancelPurchase();
					}
				}
			} else {
				asset.completePurchase(this);
				KiwiGame.gameStage.stopPurchaseMode();
			}

			break;
		case EDIT_CANCEL_BUTTON:
			cancelPurchase();
			break;
		default:
			super.click(widgetId);
			break;
		}
	}

	// Looks for a free tile next to this actor for placing the next stamped instance
	private MyTileActor getNextStampTile() {
		MyTileActor tileActor = null;
		// A null maxInstance places no limit. When the limit is reached the search is skipped and
		// null is returned, which ends purchase mode.
		MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(userAsset.getAsset().id);
		if (maxInstance == null || maxInstance.isNextInstancePossible()) {
			int tileX = 0;
			int tileY = 0;
			// Tries 12 offsets measured in footprint sizes: adjacent positions first, then
			// diagonals, then two footprints away. For a 2×1 footprint, case 0 tries (2,0).
			for (int i = 0; i < 12; i++) {
				switch (i) {
				case 0:
					tileX = getTilesX();
					tileY = 0;
					break;
				case 1:
					tileX = 0;
					tileY = getTilesY();
					break;
				case 2:
					tileX = 0;
					tileY = -getTilesY();
					break;
				case 3:
					tileX = getTilesX() * 2;
					tileY = 0;
					break;
				case 4:
					tileX = getTilesX();
					tileY = getTilesY();
					break;
				case 5:
					tileX = getTilesX();
					tileY = -getTilesY();
					break;
				case 6:
					tileX = -getTilesX();
					tileY = getTilesY();
					break;
				case 7:
					tileX = -getTilesX();
					tileY = -getTilesY();
					break;
				case 8:
					tileX = getTilesX() * 2;
					tileY = 0;
					break;
				case 9:
					tileX = 0;
					tileY = getTilesY() * 2;
					break;
				case 10:
					tileX = 0;
					tileY = getTilesY() * -2;
					break;
				case 11:
					tileX = getTilesX() * -2;
					tileY = 0;
					break;
				default:
					break;
				}
				// A flipped actor swaps the offset axes.
				if (isFlipped) {
					int tmp = tileX;
					tileX = tileY;
					tileY = tmp;
				}
				TileActor tileActor1 = getBasePrimaryTile().getNextTile(tileX, tileY);
				if (tileActor1 != null && tileActor1.isAvailable(this)) {
					return (MyTileActor) tileActor1;
				}
			}
			// When none of the offsets is available, falls back to the tile one footprint along X
			// without checking availability.
			tileActor = (MyTileActor) getBasePrimaryTile().getNextTileActorOnXAxis(getTilesX());
		}
		return tileActor;
	}

	public void cancelPurchase() {
		// Removes the actor and ends purchase mode on both the stage and the shop.
		KiwiGame.gameStage.removeActor(this);
		KiwiGame.gameStage.stopPurchaseMode();
		Shop.getShop().stopPlanPurchaseMode();
	}

	@Override
	public void flip() {
		// Hides the overlays before super.flip, so the groups for the current dimensions are
		// hidden even if the flip changes what getTilesX and getTilesY return.
		getFreeBaseTileLayout().setVisible(false);
		getObstructedBaseTileLayout().setVisible(false);
		super.flip();
		// The actor is re-placed only if the flipped footprint fits on the drag tile.
		if (dragPrimaryTile != null && checkAndShowAvailability(dragPrimaryTile)) {
			setBasePrimaryTile(dragPrimaryTile);
			placeAroundBasePrimaryTile();
		}
	}

	@Override
	public void focus() {
		// Only in edit mode does focusing fade the actor, enable dragging and show the asset's
		// last state.
		if (KiwiGame.gameStage.editMode) {
			fade();
			canDrag = true;
			if(userAsset != null)
				setStateAsset(userAsset.getAsset().getLastState());
		}
	}

	@Override
	public void unfocus() {
		if(userAsset != null)
			setStateAsset(userAsset.getState());
		getFreeBaseTileLayout().setVisible(false);
		getObstructedBaseTileLayout().setVisible(false);
		// If the actor does not fit where it stands, lastFlipStatus is restored before it snaps
		// back to its base tile.
		if (!canPlaceOn(getBasePrimaryTile())) {
			isFlipped = lastFlipStatus;
		}
		placeAroundBasePrimaryTile();
		canDrag = false;
		show();
	}

	public boolean canFlip() {
		// An actor without a userAsset is always flippable.
		return (userAsset != null)?userAsset.getAsset().canFlip:true;
	}

	public float distanceFrom(MyTileActor tileActor) {
		// Returns -1 when either tile is null, because the NullPointerException is caught.
		// Otherwise it gives the Euclidean distance in iso tiles, so tiles 3 and 4 apart give 5.
		float f = -1.0f;
		try {
		float x_d = ((float) tileActor.isoX) - getBasePrimaryTile().isoX;
		float y_d = ((float) tileActor.isoY) - getBasePrimaryTile().isoY;
		f = (float) Math.sqrt(x_d * x_d + y_d * y_d);
		} catch(NullPointerException ne) {
			
		}
		return f;

	}

	public static void onExit() {
		// Empties both caches. The groups themselves are not removed from the stage here.
		freeBaseTileLayouts.clear();
		obstructedBaseTileLayouts.clear();
	}

	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		return listWidgitId;
	}
	

}
