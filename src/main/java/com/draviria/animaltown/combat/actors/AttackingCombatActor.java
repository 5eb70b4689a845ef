/*
 * Handles the player's attacking combat units: placement in squads, selection, and orders. Three
 * static registries track the units: squads keyed by asset, every placed unit, and the current
 * selection. afterPlace adds a unit to them, and delete, onCompleteDamage and disposeOnFinish
 * remove it. Taps, pinches and tile taps change the selection and send the selected units to walk
 * or attack. When one unit is attacked or damaged, its whole squad may switch onto the attacker. A
 * Box2D ray cast finds what blocks a ground unit's line to its target, so the unit can attack that
 * blocker instead.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AttackingCombatActor extends CombatActor {
	
	/**
	 * Squads group every placed unit by its Asset. A lookup only works after afterPlace has
	 * created the entry for that asset.
	 */
	private static ObjectMap<Asset, Array<AttackingCombatActor>> squadMap 			= new ObjectMap<Asset, Array<AttackingCombatActor>>();
	private static Array<AttackingCombatActor> selectedActors						= new Array<AttackingCombatActor>(false, 10);
	public static Array<AttackingCombatActor> allActors								= new Array<AttackingCombatActor>(false, 20);
	/**
	 * A shared scratch vector for screen positions, so onPinch allocates nothing per unit.
	 */
	private static Vector2 actorPositionVector										= new Vector2();
	private Action fadingColorAction;
	
	private boolean autoAttack														= false;
	private boolean isSelected														= false;
	private ObstructionFinder obstructionFinder										= new ObstructionFinder(this);
	
	/**
	 * Box2D may report fixtures in any order. Returning the hit fraction clips the ray, so later
	 * reports are only for nearer fixtures and the result ends as the nearest relevant hit.
	 * Returning -1 ignores a fixture.
	 */
	private static class ObstructionFinder implements RayCastCallback
	{
		private CombatActor attackingActor;
		private MyPlaceableActor obstruction;
		private BaseActor targetActor;
		
		private ObstructionFinder(CombatActor attackingActor)
		{
			this.attackingActor = attackingActor;
		}
		
		private void scan(BaseActor targetActor)
		{
			this.targetActor = targetActor;
			obstruction = null;
			attackingActor.getDefaultBody().getWorld().rayCast(this, attackingActor.getCenter(), this.targetActor.getCenter());
		}
		
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
		{
			// This assumes every fixture in the world carries PlaceableActorBodyData user data
			// with an actor that is a MyPlaceableActor.
			MyPlaceableActor pActor 									= (MyPlaceableActor) (((PlaceableActorBodyData) (fixture.getUserData())).getActor());
			if ((fixture.getFilterData().categoryBits & attackingActor.getBulletFilterMaskBits()) != 0)
			{
				// When the target itself is nearest, obstruction is cleared, so a blocker seen
				// farther along the ray does not count.
				if (targetActor.equals(pActor))
				{
					obstruction 										= null;
					return fraction;
				}
				else if (attackingActor.shouldCollideWith(pActor) && attackingActor.isObstruction(pActor))
				{
					obstruction 										= pActor;
					return fraction;
				}
			}
			return -1; // continue
		}
	}
	
	public AttackingCombatActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}
	
	@Override
	protected boolean canRandomWalk() {
		return super.canRandomWalk() && Config.isBaseMode();
	}
	
	@Override
	protected MyPlaceableActor checkObstruction(MyPlaceableActor targetActor)
	{
		MyPlaceableActor obstruction									= null;
		// Only a ground shooter aiming at a ground target runs the ray cast. Air units,
		// projectiles and air targets always return null.
		if (!isAirUnit && !isProjectile && (!(targetActor instanceof CombatActor) || !((CombatActor) targetActor).isAirUnit))
		{
			obstructionFinder.scan(targetActor);
			obstruction													= obstructionFinder.obstruction;
		}
		return obstruction; 
	}
	
	@Override
	public void onBeginAttack(CombatActor attackingActor) {
		super.onBeginAttack(attackingActor);
		squadAttack(attackingActor);
	}
	
	/**
	 * The squad includes this unit too. Each member that canSwitch turns onto the given actor.
	 */
	private void squadAttack(MyPlaceableActor pActor) {
		Array<AttackingCombatActor> squad = squadMap.get(userAsset.getAsset());
		for (int i = 0; i < squad.size; i++) {
			AttackingCombatActor squadActor = squad.get(i);
			if (squadActor.canSwitch())
				squadActor.attack(pActor);
		}
	}
	
	/**
	 * Switching is refused when the unit is busy with a unit or a defense, whether as its current
	 * target or its selected target. It is also refused when it is walking to a tile outside the
	 * base area. Otherwise, including when idle, it may switch.
	 */
	private boolean canSwitch() {
		boolean canSwitch											= true;
		if (this.hasCurrentTarget()) {
			canSwitch												= !getCurrentTarget().userAsset.getAsset().isUnit()
					&& !getCurrentTarget().userAsset.getAsset().isDefense();
		} else if (selectedTarget != null) {
			if (selectedTarget.userAsset.getAsset().isUnit() || selectedTarget.userAsset.getAsset().isDefense()) {
				canSwitch											= false;
			}
		} else if (isWalking()) {
			if (!((MyTileActor)destinationTile).isInsideBaseArea()) {
				canSwitch											= false;
			}
		}
		return canSwitch;
	}
	
	@Override
	public void onDamage(float deltaDamage) {
		super.onDamage(deltaDamage);
		if (canSwitch() && attackingActors.size > 0) {
			ObjectMap.Keys<CombatActor> keys						= attackingActors.keys();
			// attackingActors is a map, so the squad turns onto whichever attacker comes first in
			// its key order.
			squadAttack(keys.next());
		}
	}
	
	@Override
	public void afterPlace()
	{
		super.afterPlace();
		Asset asset = userAsset.getAsset();
		// The first unit of an asset creates its squad array. Later units of the same asset join
		// it.
		if (!squadMap.containsKey(asset)) {
			squadMap.put(asset, new Array<AttackingCombatActor>(false, 5));
		}
		squadMap.get(asset).add(this);
		allActors.add(this);
	}
	
	@Override
	protected void onDestinationTileReached()
	{
		// Only a walk the player ordered in base mode saves the new position. A random wander does
		// not save it.
		if (Config.isBaseMode() && !isRandomWalk)
		{
			savePosition();
		}
		super.onDestinationTileReached();
	}
	
	@Override
	protected void setRangeBodyFilter(PlaceableActorBodyData actorBodyData)
	{
		actorBodyData.setFilter(CombatBodyType.ATTACKING_COMBAT_RANGE_BODY, CombatBodyType.NO_COMBAT_BODY, CombatBodyType.DEFENSIVE_BODY, CombatBodyType.DEFENSIVE_SIGHT_BODY);
	}
	
	@Override
	public short getBulletFilterCategoryBits()
	{
		return CombatBodyType.ATTACKING_COMBAT_BULLET_BODY;
	}
	
	@Override
	public short getBulletFilterMaskBits()
	{
		// The mask 32 | 1 = 33 lets attacker bullets hit defensive bodies and non-combat bodies.
		// ObstructionFinder reuses it to decide which fixtures count.
		return (short) (CombatBodyType.DEFENSIVE_BODY | CombatBodyType.NO_COMBAT_BODY);
	}
	
	@Override
	protected short getDefaultFilterCategoryBits()
	{
		return CombatBodyType.ATTACKING_COMBAT_BODY;
	}
	
	@Override
	protected short getDefaultFilterMaskBits()
	{
		return (short) (CombatBodyType.DEFENSIVE_COMBAT_BULLET_BODY | CombatBodyType.DEFENSIVE_SIGHT_BODY | CombatBodyType.DEFENSIVE_RANGE_BODY);
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * The isSelected guard keeps a unit from being added to selectedActors twice.
	 */
	public void select() {
		if(!isSelected){
			selectionActor.setVisible(true);
			isSelected = true;
			selectedActors.add(this);
		}
	}
	
	public void selectAllFromSameCategory(){
		Array<AttackingCombatActor> squad = squadMap.get(userAsset.getAsset());
		for(AttackingCombatActor sameActor : squad){
			// Only finished units of the squad are selected: not a meta asset, not in transition,
			// and in the asset's last state.
			if (!sameActor.userAsset.isMetaAsset() && !sameActor.isUnderTransition() && sameActor.userAsset.getState().isLastState()) {
				sameActor.select();
			}
		}
	}
	
	public static void onPinch(Vector2 from, Vector2 to)
	{
		deselectAll();
		for (AttackingCombatActor actor : allActors)
		{
			actor.toScreenCoordinates(RelativePosition.BOTTOM, actorPositionVector);
			// Selection uses strict bounds, with from as the lower-left corner. For example, with
			// from (10,10) and to (100,100), a unit at (50,20) is selected, one at (5,50) is not,
			// and one exactly on x=10 is not.
			if (actorPositionVector.x > from.x && actorPositionVector.y > from.y && actorPositionVector.x < to.x && actorPositionVector.y < to.y)
			{
				actor.select();
			}
		}
	}
	
	public void deselectAllFromSameCategory(){
		// When nothing is selected, there is nothing to clear, so the squad loop is skipped.
		// deselectAll uses the same check.
		if(selectedActors.size > 0){
			Array<AttackingCombatActor> squad = squadMap.get(userAsset.getAsset());
			for(AttackingCombatActor sameActor : squad){
				sameActor.deselect();
			}
		}
	}
	
	public static void deselectAll(){
		if(selectedActors.size > 0){
			for(AttackingCombatActor actor : allActors){
				actor.deselect();
			}
		}
	}
	
	public static void selectAll(){
		for(AttackingCombatActor actor : allActors){
			actor.select();
		}
	}
	
	private void deselect() {
		if (isSelected){
			selectionActor.setVisible(false);
			isSelected = false;
			selectedActors.removeValue(this, true);
		}
	}
	
	@Override
	public void tap(float x, float y, int count) {
		// Damaged units, meta assets and units in transition ignore taps.
		if(isDamaged() || userAsset.isMetaAsset() || isUnderTransition())
			return;
		// A single tap on a selected unit clears all selection and hides the menu. On an
		// unselected unit it makes that unit the menu's actor, then selects its squad in enemy
		// mode or just the unit otherwise. A multi-tap selects the squad in base mode and every
		// unit elsewhere.
		if(count == 1){
			if(isSelected){
				deselectAll();
				KiwiGame.uiStage.activeContextMenu.slideDown();
			}else{
				KiwiGame.uiStage.activeContextMenu.setActiveContextMenuActiveActor(this);
				deselectAll();
				if(Config.isEnemyMode())
					selectAllFromSameCategory();
				else
					select();
			}
		}else if(count > 1){
			KiwiGame.uiStage.activeContextMenu.slideDown();
			if(Config.isBaseMode()) {
				selectAllFromSameCategory();
			}
			else {
				selectAll();	
			}
		}
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId= new ArrayList<WidgetId>();
		listWidgitId.add(WidgetId.INFO_BUTTON);
		listWidgitId.add(WidgetId.SELL_BUTTON);
		return listWidgitId;

	}
	
	@Override
	protected void onCompleteDamage() {
		super.onCompleteDamage();
		// The unit leaves the selection, the registry and its squad, so later orders and squad
		// attacks skip a destroyed unit.
		deselect();
		selectedActors.removeValue(this, true);
		allActors.removeValue(this, true);
		removeGlowingAction();
		squadMap.get(userAsset.getAsset()).removeValue(this, true);
	}

	public static boolean onTileTap(float x, float y, MyTileActor baseTile) {
		// In base mode a tap outside the base area is refused and returns false, so the caller can
		// handle the tap some other way.
		if (Config.isBaseMode() && !baseTile.isInsideBaseArea()) {
			return false;
		}
		freeTiles.clear();
		// Walkable tiles are collected around the tapped tile, as many as there are selected
		// units. Unit i walks to tile i % count. For example, with 3 units and 2 free tiles, units
		// 0 and 2 share tile 0 and unit 1 gets tile 1.
		Utility.ActorUtils.scanForWalkableTiles(baseTile.isoX, baseTile.isoY, freeTiles, selectedActors.size, 2);
		for (int i = 0; i < selectedActors.size; i++) {
			// In enemy mode a ground unit first tries scanAttack. The version here always returns
			// false, so every unit walks unless a subclass overrides it.
			if(Config.isEnemyMode() && !selectedActors.get(i).isAirUnit && selectedActors.get(i).scanAttack(baseTile)){
					// Found attack and attacking now, no need to walk to target
			} else {
				if (!freeTiles.isEmpty() && selectedActors.get(i).walkToTarget(freeTiles.get(i % freeTiles.size()))){
					selectedActors.get(i).selectedTarget = null;
				}
				selectedActors.get(i).selectedTarget = null;
			}
		}
		return true;
	}

	protected boolean scanAttack(BaseActor baseActor) {
		return false;
	}
	
	@Override
	protected void onPathFailed()
	{
		// When the path to a selected target fails, the ray cast finds the nearest blocker on the
		// direct line, and the unit attacks that blocker instead of standing idle.
		super.onPathFailed();
		if (selectedTarget != null)
		{
			obstructionFinder.scan(selectedTarget);
			if (obstructionFinder.obstruction != null)
			{
				super.attack(obstructionFinder.obstruction);
			}
		}
	}
	
	public static void onPlaceableActorTap(MyPlaceableActor destinationTile) {
		// Damaged targets and targets without a base tile are ignored. Air units attack directly,
		// while ground units attack only when scanAttack has not already handled the target.
		if (destinationTile.isDamaged())
			return;
		TileActor baseTile = destinationTile.getBasePrimaryTile();
		if (baseTile != null) {
			for (int i = 0; i < selectedActors.size; i++) {
				if (selectedActors.get(i).isAirUnit) {
					selectedActors.get(i).attack(destinationTile);
				}else if (!selectedActors.get(i).scanAttack(destinationTile)) {
					selectedActors.get(i).attack(destinationTile);
				}
			}
		}
	}
	
	@Override
	public void onEditModeStart()
	{
		// Taps are switched off on both the unit and its selection marker while edit mode lasts,
		// then restored when it ends.
		setTouchable(Touchable.disabled);
		selectionActor.setTouchable(Touchable.disabled);
		super.onEditModeStart();
	}
	
	@Override
	public void onEditModeEnd()
	{
		setTouchable(Touchable.enabled);
		selectionActor.setTouchable(Touchable.enabled);
		super.onEditModeEnd();
	}
	
	/**
	 * The registries are static and outlive the units, so they must be cleared when play ends.
	 * Otherwise units from the finished session would stay listed, selectable and part of squads.
	 */
	public static void disposeOnFinish()
	{
		squadMap.clear();
		selectedActors.clear();
		allActors.clear();
	}
	
	@Override
	public void delete()
	{
		super.delete();
		deselect();
		allActors.removeValue(this, true);
		// This assumes afterPlace registered the squad for this asset, or the lookup finds no
		// array.
		squadMap.get(userAsset.getAsset()).removeValue(this, true);
	}
	
	@Override
	protected void showDamage(float deltaDamage, boolean showExplosion) {
		super.showDamage(deltaDamage, showExplosion);
		// Once a unit is fully damaged, it switches to its complete-damage asset to show the
		// wreck.
		if(isDamaged())
			setAsset(getCompleteDamageAsset());
	}
	
	public void addGlowingAction(Action fadeAction){
		fadingColorAction = fadeAction; 
		addAction(fadingColorAction);
	}
	
	public void removeGlowingAction(){
		// Stopping the glow resets the tint to white and fades the unit back in, so it is not left
		// half-faded.
		removeAction(fadingColorAction);
		setColor(Color.WHITE);
		fadeIn();
	}
	
	public static boolean hasSelectedActors(){
		return selectedActors.size > 0;
	}


}
