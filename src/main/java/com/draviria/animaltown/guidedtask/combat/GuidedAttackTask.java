/*
 * Guides the player through a scripted attack on an enemy base as a sequence of pointed-at widgets
 * with narration. The guided task's extraInfo is colon-separated: faction id, attacker asset ids,
 * target asset ids, and an optional "powerup,applyAsset" pair. The constructor reads the faction,
 * and initCombatActors reads the rest once the user is inside the enemy base. getNextWidgetId
 * drives the steps: reach the base, deploy on the tile near it, optionally watch a powerup strike,
 * select the attacker, then hit the targets one by one. checkTarget keeps currentTargetActor,
 * which getWidget, the narration index and the not-visible handler all read.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.guidedtask.WidgetSequenceTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

public class GuidedAttackTask extends WidgetSequenceTask implements IGuidedEnemyTask {

	/**
	 * Holds only the AttackingCombatActor instances of the attacker assets; all of them are
	 * highlighted together in the attacking-actor step.
	 */
	private Array<Actor> attackUnits = new Array<Actor>();
	/**
	 * Holds the non-attacking actors of the target assets in lookup order; checkTarget always
	 * picks the first one that is still undamaged.
	 */
	private Array<MyPlaceableActor> targetActors = new Array<MyPlaceableActor>();
	private AttackingCombatActor firstAttackUnit;
	/**
	 * This is the target the pointer is on. It is null once no undamaged target is left, which
	 * ends the attack sequence; the powerup step also sets it to the first powerup target.
	 */
	private MyPlaceableActor currentTargetActor;

	private Asset powerUpAsset = null;
	private Asset powerUpApplyAsset = null;
	/**
	 * Built the first time the powerup step runs; checkTarget removes an entry once it is damaged
	 * while being the current target.
	 */
	private Array<MyPlaceableActor> powerupTargetActors = null;
	private PowerupCombatActor powerupActor = null;

	private MyTileActor centerDeployTile;
	private Array<Actor> deployTiles = new Array<Actor>();

	/**
	 * Gets every powerup target when that list is built; unlike powerupTargetActors, no shown code
	 * removes entries from it.
	 */
	private Array<Actor> powerupFocusActors = new Array<Actor>(false, 1);
	private boolean isMission = false;
	private String factionId;

	public GuidedAttackTask(GuidedTask guidedTask, int quantity, boolean isMission) {
		super(guidedTask, quantity);
		// Only field 0, the faction id, is read here; the other fields are parsed later by
		// initCombatActors.
		String[] combatStringVals = guidedTask.extraInfo.split(":");
		factionId = combatStringVals[0];
		this.isMission = isMission;
	}

	private void initCombatActors() {
		// Does anything only inside the enemy base and only until the center tile is found;
		// outside the base nothing is set, so getDeployTile returns null and a later call tries
		// again.
		if(centerDeployTile == null && User.isInEnemyBase()){
			centerDeployTile =  MyTileActor.getTileActorAt(Config.baseStartX -3, Config.baseEndY+3);

			// Forced tasks highlight the center tile and then every tile at offsets -3..3 on both
			// axes (radius/2 = 3 up to the fixed bound 3), skipping null tiles off the map.
			// Non-forced tasks focus the stage overlay instead.
			if (guidedTask.isForced) {
				deployTiles.add(centerDeployTile);
				int radius = 6;
				for(int xHops = -radius/2; xHops <=3; xHops++){
					for(int yHops = -radius/2; yHops <=3; yHops++){
						TileActor tile = centerDeployTile.getNextTile(xHops, yHops);
						if(tile != null)
							deployTiles.add(tile);
					}
				}
			} else {
				deployTiles.add(KiwiGame.gameStage.getOverlay());
			}

			// For example, "f:a1,a2:t1:p,x" gives attackers a1 and a2, target t1, and powerup p
			// applied to the actors of asset x; at least three fields are needed.
			String[] combatStringVals = guidedTask.extraInfo.split(":");
			String[] attackers = combatStringVals[1].split(",");


			for (int i = 0; i < attackers.length; i++) {
				List<MyPlaceableActor> actors = UserAsset.getActors(AssetHelper.getAsset(attackers[i]), false);
				for (MyPlaceableActor actor:actors){
					if(actor instanceof AttackingCombatActor)
						attackUnits.add(actor);
				}
			}
			// The attacker assets must yield at least one attacking actor, because first() is
			// taken without a size check.
			firstAttackUnit = (AttackingCombatActor)attackUnits.first();

			String[] targetIds = combatStringVals[2].split(",");
			for (int i = 0; i < targetIds.length; i++) {
				List<MyPlaceableActor> actors = UserAsset.getActors(AssetHelper.getAsset(targetIds[i]), false);
				for (MyPlaceableActor actor : actors) {
					if (!(actor instanceof AttackingCombatActor))
						targetActors.add(actor);
				}
			}

			// The fourth field is optional, and the apply asset is looked up only when the powerup
			// asset itself resolves.
			if(combatStringVals.length > 3){
				String[] powerupDesc = combatStringVals[3].split(",");
				powerUpAsset = AssetHelper.getAsset(powerupDesc[0]);
				if(powerUpAsset != null)
					powerUpApplyAsset = AssetHelper.getAsset(powerupDesc[1]);				
			}
		}
		
	}

	/**
	 * The first call made inside the enemy base sets up all combat data through initCombatActors,
	 * not only the tile.
	 */
	private MyTileActor getDeployTile(){
		if(centerDeployTile == null){
			initCombatActors();
		}
		return centerDeployTile;
	}

	@Override
	protected Array<Actor> getFocusActors(Actor actor) {
		// The pointer goes to one widget, but these steps highlight every attack unit or every
		// deploy tile (or the overlay).
		return currentWidgetId == WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR ? attackUnits : currentWidgetId == WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR ? deployTiles : super.getFocusActors(actor);
	}

	@Override
	protected RelativePosition getNarrationContainerPosition() {
		RelativePosition zibiluNarrationPosition;
		switch (currentWidgetId) {
		case QUEST_ICON:
			zibiluNarrationPosition = RelativePosition.TOPRIGHT;
			break;
		case END_ATTACK_RETURN:
			zibiluNarrationPosition = RelativePosition.BOTTOMRIGHT;
			break;
		default:
			zibiluNarrationPosition = super.getNarrationContainerPosition();
			break;
		}
		return zibiluNarrationPosition;
	}

	@Override
	protected int getNarrationContainerIndex() {
		int containerIndex;
		switch (currentWidgetId) {
		case COMBAT_POWERUP_BUTTON:
			containerIndex = 1;
			break;
		case COMBAT_POWERUP_SELECT_BUTTON:
			containerIndex = 1;
			break;
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			containerIndex = -1;
			break;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			containerIndex = 0;
			break;		
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			containerIndex = 2;
			break;
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			// Relies on checkTarget having set currentTargetActor; buildings use container 4 and
			// other targets use 3.
			containerIndex = currentTargetActor.userAsset.getAsset().isBuilding() ? 4 : 3;
			break;	
		case ATTACK_ENEMY_BUTTON:
			containerIndex = 8;
			break;
		case MISSION_ATTACK_ENEMY_BUTTON:
			containerIndex = 7;
			break;
		case QUEST_ICON:
			containerIndex = 6;
			break;
		case END_ATTACK_RETURN:
			containerIndex = 5;
			break;
		default:
			containerIndex = super.getNarrationContainerIndex();
			break;
		}
		return containerIndex;
	}

	private void checkTarget(){
		// Starts true, so the first target, chosen with no previous one, is zoomed to.
		boolean zoomOnTarget = true;

		// A target is done once it is damaged. In a powerup run the camera re-zooms only if the
		// finished target was a powerup target, which is also dropped from the pending list;
		// without a powerup it never re-zooms after a hit.
		if(currentTargetActor != null && currentTargetActor.isDamaged()){
			if(powerUpAsset != null){
				zoomOnTarget = powerupTargetActors.contains(currentTargetActor, true);
				powerupTargetActors.removeValue(currentTargetActor, true);
			}else{
				zoomOnTarget = false;
			}

			currentTargetActor = null;
		}
		
		// Picks the first undamaged actor in targetActors order; if every target is damaged it
		// stays null, which callers treat as the end of the attack.
		if(currentTargetActor == null){
			for(int i=0; i<targetActors.size; i++){
				if(targetActors.get(i).isDamaged() == false){
					currentTargetActor = targetActors.get(i);
					break;
				}
			}
			if(currentTargetActor != null){
				if(zoomOnTarget){
					KiwiGame.gameStage.toggleZoom(true);
					// Frames both the deploy tile and the newly chosen target.
					KiwiGame.gameStage.focus(getDeployTile(), currentTargetActor);
				}
			}
		}
	}

	@Override
	protected Actor getWidget(WidgetId widgetId) {
		Actor widget;
		switch (widgetId) {
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			widget = GuidedTaskGroup.mainGroup;
			break;
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			// The pointer sits on the first unit, while getFocusActors highlights all of them.
			widget = attackUnits.first();
			break;			
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			// Refreshes the target first, so the pointer is not placed on an actor that is already
			// damaged.
			checkTarget();
			widget = currentTargetActor;
			break;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			widget = getDeployTile();
			break;
		default:
			widget = super.getWidget(widgetId);
			break;
		}
		return widget;
	}

	@Override
	protected Group getPointerGroup() {
		Group pointerGroup;
		switch (currentWidgetId) {
		case COMBAT_POWERUP_BUTTON:
			pointerGroup = GuidedTaskGroup.hiddenGroup;
			break;
		case QUEST_BUTTONS_GROUP:
			pointerGroup = GuidedTaskGroup.hudGroup;
			break;
		case COMBAT_POWERUP_SELECT_BUTTON:
		case END_ATTACK_RETURN:
		case ATTACK_ENEMY_BUTTON:
		case MISSION_ATTACK_ENEMY_BUTTON:
			pointerGroup = GuidedTaskGroup.popupGroup;
			break;
		default:
			pointerGroup = super.getPointerGroup();
			break;
		}
		return pointerGroup;
	}

	@Override
	public boolean update(int questClickTypeId) {
		// Always returns false, so quest click types never advance this task; progress comes only
		// from the widget sequence.
		return false;
	}

	@Override
	protected RelativePosition getPointerDirection() {
		RelativePosition pointerDirection;
		switch (currentWidgetId) {
		case COMBAT_POWERUP_BUTTON:
			pointerDirection = RelativePosition.LEFT;
			break;
		case QUEST_ICON:
			pointerDirection = RelativePosition.RIGHT;
			break;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
		case END_ATTACK_RETURN:
			pointerDirection = RelativePosition.TOP;
			break;
		default:
			pointerDirection = super.getPointerDirection();
			break;
		}
		return pointerDirection;
	}

	@Override
	protected WidgetId getNextWidgetId() {
		switch (currentWidgetId) {
		case QUEST_ICON:
			return WidgetId.ATTACK_ENEMY_BUTTON;
		case ATTACK_ENEMY_BUTTON:
			return WidgetId.ATTACK_ENEMY_BUTTON;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			// Zooms out so the powerup strike can be seen.
			if(powerUpAsset != null)
				KiwiGame.gameStage.toggleZoom(false);

			// The first unit becomes visible once it is deployed; until then this step repeats.
			if(firstAttackUnit.isVisible()){

				Mission mission = User.getCurrentMission();
				// Outside a mission the base is weakened first. Non-defense buildings drop to half
				// of full health, and everything else drops to 1%; for example, full health 1000
				// gives 500 or 10. Attack units are not touched.
				if (mission == null) {
					for(int i=0; i< KiwiGame.gameStage.placeableActorsList.size; i++){
						MyPlaceableActor actor = KiwiGame.gameStage.placeableActorsList.get(i);
						if(!(actor instanceof AttackingCombatActor)){
							if(actor.userAsset.getAsset().isBuilding() && !actor.userAsset.getAsset().isDefense())
								actor.setHealth(0.5f*actor.getFullHealth());
							else
								actor.setHealth(0.01f*actor.getFullHealth());
						}
					}

					User.updatePercentageBaseHealth();
				}
				if(powerUpAsset == null){
					return WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR;
				}else{
					// Built once from every actor of the apply asset; at least one is needed,
					// because the first becomes the current target right away.
					if(powerupTargetActors == null && powerUpApplyAsset != null){
						powerupTargetActors = new Array<MyPlaceableActor>(false, 2);
						List<MyPlaceableActor> targets = UserAsset.getActors(powerUpApplyAsset, false);
						if(targets != null && !targets.isEmpty()){
							for(MyPlaceableActor target:targets){
								powerupTargetActors.add(target);
								powerupFocusActors.add(target);
							}
						}
						
					}

					currentTargetActor = powerupTargetActors.get(0);

					// On the first visit this places a powerup actor, arms its bomb with splash
					// damage 200 over two tile widths, and fires at each target's position; the
					// break then falls through to the superclass result. Later visits move to the
					// powerup button step.
					if(powerupActor == null){
						UserAsset uAsset = new UserAsset(powerUpAsset.getLastState(), 0, 0);
						powerupActor = (PowerupCombatActor) uAsset.place();
						powerupActor.toggleDelete(false);
						powerupActor.select();

						PowerupCombatActor.BombDropArm arm = powerupActor.getArm(0, false);
						arm.enableSplashDamage(200, 2*TiledAsset.getTileWidth(), 0);

						for(int i=0; i<powerupTargetActors.size; i++){
							powerupActor.activate(powerupTargetActors.get(i).getX(), powerupTargetActors.get(i).getY());
						}

						break;
					}else{
						return WidgetId.COMBAT_POWERUP_BUTTON;
					}
				}
			}
			return WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
		case COMBAT_POWERUP_BUTTON:
			// Stays on the powerup button until every powerup target is damaged, then zooms back
			// in and moves on to selecting the attacker.
			for(int i=0; i<powerupTargetActors.size; i++){
				if(powerupTargetActors.get(i).isDamaged() == false){
					return WidgetId.COMBAT_POWERUP_BUTTON;
				}
			}
			KiwiGame.gameStage.toggleZoom(true);
			return WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR;
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			// Advances only after the player selects the first attack unit.
			return (firstAttackUnit.isSelected()? WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR : WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR);
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			// Stays on the target step while an undamaged target remains.
			checkTarget();
			return currentTargetActor != null ? WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR : WidgetId.END_ATTACK_RETURN;
		case END_ATTACK_RETURN:
			return WidgetId.END_ATTACK_RETURN;
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			// Outside the enemy base this starts navigation and repeats the base step, so a call
			// after arrival moves on to the tile; forced tasks remove the overlay first.
			if(User.isInEnemyBase()) {
				if (guidedTask.isForced)
                    KiwiGame.gameStage.removeOverlay();
				return WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
			}
			
			User.navigateToEnemyBase(getEnemyId(), Config.SwitchMode.ENEMY_KNOWN);
			return WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
		default:
			return super.getNextWidgetId();
		}
		// Reached only through the break after the powerup actor is placed.
		return super.getNextWidgetId();
	}

	@Override
	protected void nextWidgetNotVisible() {
	};


	@Override
	protected void currentWidgetNotVisible(WidgetId ignoredActor) {
		switch (ignoredActor) {
		// A target that is no longer visible triggers a recheck; if none is left, the sequence
		// jumps straight to the end-attack step.
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			checkTarget();
			if(currentTargetActor == null){
				setCurrentWidget(WidgetId.END_ATTACK_RETURN);
			}
			break;
		case MISSION_ATTACK_ENEMY_BUTTON:
		case ATTACK_ENEMY_BUTTON:
			// If either attack button is not visible, the task calls reset().
			reset();
			break;
		default:
			// do nothing
			break;
		}
	}
	
	@Override
	protected WidgetId getFirstWidgetId() {
		// Inside the enemy base the task starts at deployment; outside it, missions start at the
		// quest icon and other attacks at the base step.
		return User.isInEnemyBase() ? WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR : (isMission ? WidgetId.QUEST_ICON : WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR);
	}

	@Override
	public String getEnemyId() {
		return factionId;
	}

}
