/*
 * Handles the command center's loot when it is destroyed. computeEnemyResourceLooted works out how
 * much steel or fuel the enemy loses and caches it in a per-resource field, and
 * getEnemyResourceLooted reads that cache, recomputing only on request. When damage completes, the
 * cached amounts are announced to the user, added to the user's looted totals and pushed to the
 * enemy-mode HUD. The amounts must therefore be computed beforehand, or the reported loot is zero.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

public class CommandCenter extends UpgradableActor {
	private static final float DEFAULT_RESOURCE_LOOT_FRACTION = 0.5f;
	/**
	 * Order matters: steel is announced first with no delay, and fuel one delay unit later.
	 */
	private static Resource[] RESOURCES = {Resource.STEEL, Resource.FUEL};
	protected int enemyFuelResourceLoot = 0;
	protected int enemySteelResourceLoot = 0;

	public CommandCenter(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}

	protected void onCompleteDamage() {
		super.onCompleteDamage();
		// Records globally that the command center has fallen.
		User.commandCenterDestroyed = true;
		float delay = 0;
		for (Resource resource : RESOURCES) {
			// Passes false, so this reports the cached loot, and a resource never computed reports
			// 0.
			int resourceLooted = getEnemyResourceLooted(resource, false);
			notifyUserAboutResourceCollected(this, resource, resourceLooted, delay);
			delay += 1;
			User.addResourceLooted(resource, resourceLooted, true);
			KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHudResource(resource, resourceLooted);
		}
	}

	public int getEnemyResourceLooted(Resource resource, boolean computeFresh) {
		if (computeFresh) computeEnemyResourceLooted(resource);
		// Resources other than fuel and steel always give 0.
		return (resource == Resource.FUEL) ? enemyFuelResourceLoot : ((resource == Resource.STEEL) ? enemySteelResourceLoot : 0);
	}

	protected void computeEnemyResourceLooted(Resource resource) {
		int resourceCount = User.getUserEnemy().getResourceQuantity(resource);
		int lootableresource = 0;

		// The loot fraction comes from the fraction_resources game parameter and falls back to 0.5
		// when absent; a value that is not a number makes Float.parseFloat throw
		// NumberFormatException.
		GameParameter gamePrameter = AssetHelper.getGameParameter("fraction_resources");
		float fraction;
		if (gamePrameter == null) {
			fraction = DEFAULT_RESOURCE_LOOT_FRACTION;
		} else {
			fraction = Float.parseFloat(gamePrameter.value);
		}

		// Outside enemy faction play the loot is count × 0.5 × fraction, truncated: 1000 fuel with
		// no parameter gives 1000 × 0.5 × 0.5 = 250, and a parameter of 0.8 gives 400.
		if (!User.isEnemyFactionUser()) {
			//plain mathematical function for loot resource calculation
			lootableresource = (int) (resourceCount * DEFAULT_RESOURCE_LOOT_FRACTION * fraction);
		} else {
			// Against an enemy faction user the count is split over the lootable assets of that
			// type by integer division, so 1000 fuel over 4 lootable assets gives 250.
			if (resource == Resource.FUEL) {
				lootableresource = resourceCount / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
			} else if (resource == Resource.STEEL) {
				lootableresource = resourceCount / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);
			}
		}

		if (resource == Resource.FUEL) {
			enemyFuelResourceLoot = lootableresource;
		} else if (resource == Resource.STEEL) {
			enemySteelResourceLoot = lootableresource;
		}
	}

	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// The attack logs button is offered only at full health.
		if (isCompleteHealth()) listWidgitId.add(WidgetId.ATTACK_LOGS_BUTTON);
		return listWidgitId;
	}
}
