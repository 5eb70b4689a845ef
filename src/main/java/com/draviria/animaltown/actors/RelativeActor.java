/*
 * Tile piece that picks its sprite from which of its four axis neighbours hold a piece of the same
 * category. checkForCorner turns the neighbour pattern into a RelativePosition. setStateAsset maps
 * mirrored shapes onto a flipped sprite of the opposite shape. Focusing a piece remembers its
 * neighbours. Unfocusing in edit mode, and deleting, re-evaluates those old neighbours and then
 * the new ones, so joins toward a moved or removed piece disappear. Every constructed piece
 * registers in a shared static list until it is deleted or the list is cleared.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset.DamageState;
import com.draviria.animaltown.db.Asset.RelativePosition;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RelativeActor extends UpgradableActor {

	/**
	 * Shared registry of live pieces. The constructor adds to it, delete removes from it, and
	 * disposeOnFinish empties it.
	 */
	private static List<RelativeActor> relativeActorList = new ArrayList<RelativeActor>();
	private static Random random = new Random();
	private RelativePosition relativePosition = null;
	private RelativePosition previousRelativePosition = null;
	private Set<TileActor> neighbourTiles = new HashSet<TileActor>();
	
	public RelativeActor(String name, AssetState userAsset, MyTileActor baseTileActor, boolean isNewUserAsset) {
		super(name, userAsset, baseTileActor, isNewUserAsset);
		relativePosition = RelativePosition.NONE;
		relativeActorList.add(this);
	}

	@Override
	protected void showDamage(float damage,boolean destroyEffect) {
		// In an enemy base, a destroyed piece keeps its damage effect only when the random draw is
		// at or below WALL_SHOWDAMAGE_PROB. With 0.3, about 70% of destroyed pieces are simply
		// hidden.
		if(User.isInEnemyBase())
		{
			if (getHealth() <= 0 && 
					(random.nextFloat() > GameParameter.GameParam.WALL_SHOWDAMAGE_PROB.getFloatValue() )) {
				setVisible(false);
			}else {
				super.showDamage(damage, destroyEffect);
			}
			return;
		}
		super.showDamage(damage, destroyEffect);
	}

	@Override
	public int getAlignment() {
		return 1;
	}

	private void updateRelativePosition(RelativePosition relativePosition) {
		// A NONE request always reapplies the sprite, even if the position is unchanged. Any other
		// value reapplies it only when it differs.
		if (relativePosition != this.relativePosition || relativePosition == RelativePosition.NONE) {
			this.relativePosition = relativePosition;
			setStateAsset();
		}
	}

	@Override
	protected void setStateAsset() {
		if (userAsset != null) {
			// The piece is first returned to unflipped. Each mirrored shape below then flips it
			// again and loads the sprite of its mirror partner. For example, TOP_LEFT shows the
			// BOTTOM_RIGHT sprite flipped, and ROTATED shows the NONE sprite flipped.
			if(isFlipped){ //Do the relative calculations on non flipped buildings.
				flip();
			}
			if( relativePosition == RelativePosition.TOP_LEFT ){
				if(!isFlipped){
					flip();
				}
				setStateAsset(userAsset.getState(), RelativePosition.BOTTOM_RIGHT);
			}else if(relativePosition  == RelativePosition.TOP_RIGHT_BOTTOM){
				if(!isFlipped){
					flip();
				}
				setStateAsset(userAsset.getState(), RelativePosition.LEFT_TOP_RIGHT);
			}else if(relativePosition  == RelativePosition.BOTTOM_LEFT_TOP){
				if(!isFlipped){
					flip();
				}
				setStateAsset(userAsset.getState(), RelativePosition.LEFT_BOTTOM_RIGHT);
			}else if(relativePosition  == RelativePosition.ROTATED){
				if(!isFlipped){
					flip();
				}
				setStateAsset(userAsset.getState(), RelativePosition.NONE);
			}
			else{
				setStateAsset(userAsset.getState(), relativePosition);
			}
		}
	}

	private void setStateAsset(AssetState state, RelativePosition relativePosition){
		TiledAsset tiledAsset;
		TiledAsset fallBackTiledAsset;
		if (state != null) {
			// The sprite is looked up for the piece's current level, with the level 1 sprite as
			// the fallback. Both are undamaged variants.
			tiledAsset = state.getTiledAsset(relativePosition, DamageState.NONE ,userAsset.getLevel());
			fallBackTiledAsset = state.getTiledAsset(relativePosition, DamageState.NONE, 1);
			setAsset(tiledAsset, fallBackTiledAsset);
		}
	}
	
	@Override
	public void setX(float x) {
		// Shifts the position by half the gap between actor width and image width, corrected by
		// the sprite's left offset. The sign of the shift flips with the piece's facing.
		super.setX(!isFlipped ? x - ((getWidth() - getImageWidth()) / 2 - getAsset().getLeftOffset()) : x + ((getWidth() - getImageWidth()) / 2 - getAsset().getLeftOffset()) );
	}

	@Override
	public void setY(float y) {
		super.setY(y + ((getHeight() - getImageHeight()) / 2 - getAsset().getBottomDisplacement()));
	}

	public void checkForCorner() {
		checkForCorner(getBasePrimaryTile());
	}

	/**
	 * Null tiles are ignored, and so are tiles holding any other kind of actor. That lets callers
	 * pass edge neighbours unchecked.
	 */
	private static void checkForCorner(TileActor tileActor) {
		if( tileActor != null ) {
			MyPlaceableActor placeableActor = (MyPlaceableActor) tileActor.placedActor;
			if( placeableActor instanceof RelativeActor) {
				RelativeActor relativeActor = (RelativeActor) placeableActor;
				int count = 0;
				
				TileActor tile = tileActor.getPrevTileActorOnXAxis();
				boolean left = tileActor.hasSameCategoryPlaced(tile);
				if (left) { count++; }

				tile = tileActor.getPrevTileActorOnYAxis();
				boolean down = tileActor.hasSameCategoryPlaced(tile);
				if (down) { count++; }

				tile = tileActor.getNextTileActorOnXAxis();
				boolean right = tileActor.hasSameCategoryPlaced(tile);
				if (right) { count++; }

				tile = tileActor.getNextTileActorOnYAxis();
				boolean up = tileActor.hasSameCategoryPlaced(tile);
				if( up ) { count++; }

				// Cases are tried in order: all four neighbours give an intersection, then the
				// three-way shapes, then the two-way corners. For example, left plus down gives
				// TOP_RIGHT.
				if( count > 3 )
				{
					relativeActor.updateRelativePosition(RelativePosition.INTERSECTION);
				}
				else if( left && right && down )
				{
					relativeActor.updateRelativePosition(RelativePosition.LEFT_BOTTOM_RIGHT);
				}
				else if( left && right && up )
				{
					relativeActor.updateRelativePosition(RelativePosition.LEFT_TOP_RIGHT);
				}
				else if( up && right && down )
				{
					relativeActor.updateRelativePosition(RelativePosition.TOP_RIGHT_BOTTOM);
				}
				else if( down && left && up )
				{
					relativeActor.updateRelativePosition(RelativePosition.BOTTOM_LEFT_TOP);
				}
				else if( left && down )
				{
					relativeActor.updateRelativePosition(RelativePosition.TOP_RIGHT);
				}
				else if( left && up )
				{
					relativeActor.updateRelativePosition(RelativePosition.BOTTOM_RIGHT);
				}
				else if( right && down )
				{
					relativeActor.updateRelativePosition(RelativePosition.TOP_LEFT);
				}
				else if( right && up )
				{
					relativeActor.updateRelativePosition(RelativePosition.BOTTOM_LEFT);
				}
				else if( (up || down) && !(left || right) ) {
					relativeActor.updateRelativePosition(RelativePosition.ROTATED);
				}
				else
				{
					relativeActor.updateRelativePosition(RelativePosition.NONE);
				}
			}
		}
	}

	/**
	 * The set may hold null for tiles off the edge of the map. checkForCorner skips those.
	 */
	private void addNeighbourTiles() {
		if (getBasePrimaryTile() != null) {
			neighbourTiles.clear();
			neighbourTiles.add(getBasePrimaryTile().getNextTileActorOnXAxis());
			neighbourTiles.add(getBasePrimaryTile().getPrevTileActorOnXAxis());
			neighbourTiles.add(getBasePrimaryTile().getNextTileActorOnYAxis());
			neighbourTiles.add(getBasePrimaryTile().getPrevTileActorOnYAxis());		
		}
	}

	@Override
	public void focus() {
		super.focus();
		// The shape is cleared without reloading the sprite, and the neighbours around the current
		// spot are stored. unfocus uses them to restore the old shape and to recheck the tiles the
		// piece may have left.
		previousRelativePosition = relativePosition;
		relativePosition = RelativePosition.NONE;
		neighbourTiles.clear();
		addNeighbourTiles();
	}

	@Override
	public void unfocus() {
		// Outside edit mode, only the saved shape is restored.
		relativePosition  = previousRelativePosition;
		if (KiwiGame.gameStage.isEditModeActive()) {
			super.unfocus();
			if (getBasePrimaryTile() != null) {
				// The old neighbours are rechecked first so they drop their join to a moved piece.
				// The set is then rebuilt for the new spot so the tiles there pick up the join.
				checkForCorner(getBasePrimaryTile());
				Iterator<TileActor> it = neighbourTiles.iterator();
				while(it.hasNext()) {
					TileActor neighborTile = it.next();
					checkForCorner(neighborTile);
				}
				addNeighbourTiles();
				it = neighbourTiles.iterator();
				while(it.hasNext()) {
					TileActor neighborTile = it.next();
					checkForCorner(neighborTile);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchDown(InputEvent event, float x, float y, int pointer ) {
		// Path pieces reject touches outside edit mode.
		if(!KiwiGame.gameStage.editMode && isPath()) //Don't allow the path to be selected in view mode
		{
			return false;
		}
		return super.onTouchDown(event, x, y, pointer);
	}


	
	@Override
	public void delete() {
		// The stage's context selection is cleared when it points at this piece.
		if(this == KiwiGame.gameStage.contextSelectedActor)
		{
			KiwiGame.gameStage.removeContextActor();
		}
		relativeActorList.remove(this);
		// The set is filled for the spot the piece leaves, as a piece sold outside edit mode was
		// never focused. Neighbours are rechecked after removal, once this piece's tile is free,
		// so their shapes drop the join towards it.
		addNeighbourTiles();
		super.delete();
		Iterator<TileActor> it = neighbourTiles.iterator();
		while(it.hasNext()) {
			TileActor neighborTile = it.next();
			checkForCorner(neighborTile);
		}
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// Selling is offered only at full health, in the last or an upgrade state, and while the
		// piece is not being repaired or changing state.
		if (isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
			listWidgitId.add(WidgetId.SELL_BUTTON);
		}
		return listWidgitId;
	}

	public static List<RelativeActor> getRelativeActorList() {
		// Returns the shared list itself, so changes made by a caller affect the registry.
		return relativeActorList;
	}
	
	public static int getNumberOfRelativeActors()
	{
		return relativeActorList.size();
	}
	
	public static void disposeOnFinish(){
		relativeActorList.clear();
		
	}
}
