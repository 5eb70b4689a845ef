/*
 * Adds level-based upgrades to an animated map building. upgrade() checks that an upgrade state
 * exists below the max level, that its dependencies are met and that every cost can be paid. It
 * then deducts the costs, moves the asset into its upgrade state and reports the change to the
 * server. When the upgrade state finishes, afterStateTransition raises the level and calls
 * afterUpgrade, while cancelling moves the asset on and applies the cost map back to the resource
 * counts. beforeUpgrade, afterUpgrade and afterResearchLevelUp are empty hooks for subclasses.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradableActor extends AnimationActor{
	
	public UpgradableActor(String id, AssetState assetState, MyTileActor baseTile, boolean isFlipped) {
		super(id, assetState, baseTile, isFlipped);
	}

	public UpgradableActor(String id, AssetState assetState, SpriteAsset icon, SpriteAsset isoIcon,
			MyTileActor baseTile, boolean flipped) {
		super(id, assetState, icon, isoIcon, baseTile, flipped);
	}
	
	protected void afterResearchLevelUp() {
		
	}
	
	/**
	 * Needs both an upgrade state and a level below the maximum, so at max level this is false
	 * even when an upgrade state is configured.
	 */
	public boolean isUpgradable() {
		return userAsset.getState().getUpgradeState() != null && userAsset.getLevel() < userAsset.getMaxLevel();
	}

	public AssetState getUpgradeState() {
		return userAsset.getState().getUpgradeState();	
	}
	
	public boolean upgradeInProgress() {
		return userAsset.getState().isUpgradeState();
	}
	
	/**
	 * When upgradable, this is the state after the upgrade state, otherwise the current state's
	 * next state; it may be null, which StorageActor.nextLevelCapacity turns into zero.
	 */
	public AssetState getNextUpgradedState() {
		return isUpgradable() ? getUpgradeState().getNextAssetState() : userAsset.getState().getNextAssetState();
	}
	
	public boolean upgrade() {
		boolean showJamPopUp = false;
		boolean upgraded;
		// Check if there's enough.
		if (isUpgradable()) {
			if (getUpgradeState().dependenciesMet(userAsset.getLevel())) {
				// Costs are looked up at the current level, before it is raised.
				HashMap<DbResource.Resource, Integer> costMap = getUpgradeState().getAssetStateCost(userAsset.getLevel());
				Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
				Map<DbResource.Resource, Integer> resourcesCostMap = User.getNewResourceDifferenceMap();

				// Each resource lands in exactly one map: affordable costs as negative deltas,
				// shortfalls at full cost for the popup; 500 steel with 800 held gives steel -500.
				for (DbResource.Resource resource : costMap.keySet()) {
					if (User.getResourceCount(resource) >= costMap.get(resource)) {
						resourcesDifference.put(resource, -costMap.get(resource));
					} else {
						showJamPopUp = true;
						resourcesCostMap.put(resource, costMap.get(resource));
					}
				}
				// A single shortfall blocks the whole upgrade, and nothing is deducted.
				if(showJamPopUp){			
					JamPopup.show(userAsset.getAsset(), resourcesCostMap, JamPopup.JamPopupSource.UPGRADE, "", "upgrade");
					upgraded = false;
				} 
				else {
					User.updateResourceCount(resourcesDifference);
					makeUpgradeTransition(resourcesDifference);
					upgraded = true;
				}
			} else {
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), "" + getUpgradeState().getDependenciesText(userAsset.getLevel()), WidgetId.DEPENDENCY_NOT_MEET_UPGRADE_BUTTON));
				upgraded = false;
			}
		} else {
			upgraded = false;
			
		}
		return upgraded;
	}
	
	private void makeUpgradeTransition(Map<DbResource.Resource, Integer> resourcesDifference) {
		// beforeUpgrade runs while the asset is still in its pre-upgrade state; the server call
		// sends the same negative deltas already applied locally.
		beforeUpgrade();
		userAsset.moveToUpgradeState();
		ServerApi.upgradeActor(this, resourcesDifference);
		initializeStateTransitions(); 
	}

	protected void beforeUpgrade() { 
		
	}
	
	protected void afterUpgrade(AssetState upgradeState, AssetState newState) { 
		
	}

	@Override
	public int getLevel() {
		return userAsset.getLevel();
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// The upgrade button appears only on a fully healthy building in its last state with no
		// upgrade running.
		if (isCompleteHealth() && !upgradeInProgress() && userAsset.getState().isLastState() && isUpgradable())
			listWidgitId.add(

			WidgetId.CONTEXT_UPGRADE_BUTTON
			);

		return listWidgitId;
	}
	
	@Override
	protected void afterStateTransition(AssetState prevState, AssetState currentState) {
		// The level is raised before the superclass and subclass logic run, so overriders such as
		// StorageActor read the new level.
		if (prevState != null && prevState.isUpgradeState()) {
			userAsset.setLevel(userAsset.getLevel() + 1);
		}
		super.afterStateTransition(prevState, currentState);

		if (prevState != null && prevState.isUpgradeState()) {
			afterUpgrade(prevState, currentState);
		}
	}	
	
	@Override
	public void cancelStateTransition() {
		super.cancelStateTransition();
		userAsset.moveToNextState();
		// Costs are applied with positive values, the opposite sign of the deltas that upgrade()
		// deducted.
		Map<DbResource.Resource, Integer> resourcesDifferenceCost = getUpgradeState().getAssetStateCost(userAsset.getLevel());
		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifferenceCost, true);
		User.updateResourceCount(resourcesDifferenceCost);
		// The rest runs only when the asset has a state, refreshing the sprite, the callout and
		// any automatic transition.
		if (userAsset.getState() != null  ) {
			setStateAsset();
			canTransition = userAsset.canTransition();
			if (canTransition) {
				showNextActivityCallout();
			}
			checkAndStartAutoStateTransition();
			}
	}

}
