/*
 * Keeps the user in one faction's base. The faction id is the target prefix of the task's
 * GameEventTask, and each refreshUi navigates there when the current enemy user id differs, before
 * the superclass refreshes.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.guidedtask.Task;
import com.draviria.animaltown.user.User;

public class GuidedFactionVisitTask extends Task {
	private String factionId;

	public GuidedFactionVisitTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);
		GameEventTask gTask = (GameEventTask) guidedTask.getActivityTask();
		factionId = gTask.getTargetPrefix();
	}

	@Override
	public Actor refreshUi() {
		if(!factionId.equals(User.getEnemyUserId()))
			User.navigateToEnemyBase(factionId, Config.SwitchMode.ENEMY_KNOWN);

		return super.refreshUi();
	}

}
