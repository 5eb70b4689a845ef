/*
 * Guides the player into a faction's base and points at a fixed deploy tile next to it. From the
 * base step, getNextWidgetId moves to the tile step once the user is in the enemy base. Otherwise
 * it hides the UI stage root, starts navigation and repeats the base step. The tile step always
 * returns itself, so this class never advances past it.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.guidedtask.GuidedTaskDirectedPointer;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.guidedtask.WidgetSequenceTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class GuidedDeployTask extends WidgetSequenceTask implements IGuidedEnemyTask {

	private MyTileActor deployTile;
	/**
	 * The constructor overwrites this default with extraInfo, which holds nothing but the faction
	 * id.
	 */
	private String factionId = "faction_mission_1";

	public GuidedDeployTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);
		factionId = guidedTask.extraInfo;
	}

	/**
	 * Lazily resolves the tile two columns before baseStartX and two rows past baseEndY; a null
	 * result is looked up again on the next call.
	 */
	private MyTileActor getDeployTile(){
		if(deployTile == null){
			deployTile =  MyTileActor.getTileActorAt(Config.baseStartX -2, Config.baseEndY+2);
		}
		return deployTile;
	}

	@Override
	protected Actor getWidget(WidgetId widgetId) {
		Actor widget;
		switch (widgetId) {
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			widget = GuidedTaskGroup.mainGroup;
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
	protected GuidedTaskDirectedPointer attachPointer(Actor actor) {
		return super.attachPointer(actor);
	}

	@Override
    protected RelativePosition getNarrationContainerPosition() {
        RelativePosition zibiluNarrationPosition;
        switch(currentWidgetId) {
        case GUIDED_ATTACK_TASK_TILE_ACTOR:
        	zibiluNarrationPosition = RelativePosition.TOP;
            break;
        default:
        	zibiluNarrationPosition = super.getNarrationContainerPosition();
            break;
        }
        return zibiluNarrationPosition;
    }

	@Override
	protected WidgetId getNextWidgetId() {
		WidgetId actor;
		switch (currentWidgetId) {
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			// Returns itself, so this class never leaves the tile step.
			actor = WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
			break;
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			if(User.isInEnemyBase()) {
				actor = WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
			} else {
				// Hides the UI root while switching bases; the base step repeats until a call
				// finds the user inside the enemy base.
				KiwiGame.uiStage.getRoot().setVisible(false);
				User.navigateToEnemyBase(getEnemyId(), Config.SwitchMode.ENEMY_KNOWN);
				actor = WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
			}
			break;
		default:
			
			actor = super.getNextWidgetId();
			break;
		}
		return actor;
	}

	@Override
	protected void nextWidgetNotVisible() {
	};


	@Override
	protected void currentWidgetNotVisible(WidgetId ignoredActor) {
		// do nothing
	}

	@Override
	protected WidgetId getFirstWidgetId() {
		return User.isInEnemyBase() ? WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR : WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
	}

	@Override
	public String getEnemyId() {
		return factionId;
	}

}
