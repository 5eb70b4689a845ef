/*
 * Represents debris on the map that is not walkable and that the player clears for a resource
 * cost. Tapping flashes it and toggles the shared context menu, whose buttons depend on whether a
 * clearing transition is running and on edit mode. clearDebris charges the current state's cost,
 * starts the transition and reports it to the server. cancelStateTransition sends the same cost
 * back with a positive sign and refreshes the sprite and transition status.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebrisActor extends MyPlaceableActor {
	public DebrisActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}
	public DebrisActor(String name, AssetState state, SpriteAsset defaultAsset, SpriteAsset fallbackAsset, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, defaultAsset, fallbackAsset, baseTile, isFlipped);
	}


	public List<WidgetId> getContextMenuButtonList() {
		// Builds a fresh list rather than extending the parent's: a running transition offers only
		// speed-up, otherwise remove appears outside edit mode, and in edit mode with no
		// transition the list is empty.
		List<WidgetId> listWidgitId = new ArrayList<WidgetId>();
		if (isUnderTransition()) {
			listWidgitId.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
		} else if (!KiwiGame.gameStage.editMode) {
			listWidgitId.add(WidgetId.REMOVE_BUTTON);
		}
		return listWidgitId;
	}


	
		/**
		 * Reports every touch-down as handled.
		 */
		public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
			return true;
		}

		public boolean isWalkable() {
			return false;
		}
		
		public boolean isBody() {
			return false;
		}


		public boolean clearDebris() {
			boolean status;
			// The cost is looked up for the asset's current state at its current level.
			HashMap<DbResource.Resource, Integer> costMap = userAsset.getState().getAssetStateCost(userAsset.getLevel());
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			
			
			// When JamPopup.show returns true, nothing is charged or started and false is
			// returned.
			if (JamPopup.show(userAsset.getAsset(), costMap, JamPopup.JamPopupSource.DEBRIS_CLEAR, "", "clear")) {
				status = false;
			} else {
				
				for (DbResource.Resource resource : costMap.keySet()) {
					// Costs are stored negated, so a cost of 200 steel becomes -200 in the
					// difference sent to the server and applied locally.
					resourcesDifference.put(resource, -costMap.get(resource));
				}
				
				// The transition begins before the server call and the local resource update.
				initializeStateTransitions();	

				ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifference, true);
		        User.updateResourceCount(resourcesDifference);
				
				status = true;	
			}
			return status;
					
		}

		@Override
		public void cancelStateTransition() {
			super.cancelStateTransition();
			
			// refund the cost of the cancelled transition
			Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getState().getAssetStateCost(userAsset.getLevel());
			
			ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifferenceCost, true);
		    User.updateResourceCount(resourcesDifferenceCost);
		    
		    
		    // Only when a state exists does it refresh the sprite and re-check whether another
		    // transition may start, showing the next-activity callout and hiding the activity
		    // status when one can.
		    if (userAsset.getState() != null) {
				setStateAsset();
				canTransition = userAsset.canTransition();
				if (canTransition) {
					showNextActivityCallout();
					deactivateActivityStatus();
				}
			}	
		}

		public void click(WidgetId widgetId) {
		}

		@Override
		public void focus() {
		}

		@Override
		public void unfocus() {
		}
		  
		/**
		 * Flashes, makes this debris the context menu's active actor, then shows the menu if it is
		 * hidden or calls hideShowContextMenu otherwise.
		 */
		public void tap(float x, float y, int count) {
			
				flashOnTap();
				KiwiGame.uiStage.activeContextMenu.setActiveContextMenuActiveActor(DebrisActor.this);
				if (KiwiGame.uiStage.activeContextMenu.isHidden()) {	
					KiwiGame.uiStage.activeContextMenu.showContextMenu(DebrisActor.this);
				} else {
					KiwiGame.uiStage.activeContextMenu.hideShowContextMenu(DebrisActor.this);
				}
			
		}
}
