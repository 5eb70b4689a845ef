/*
 * Activates mission_01 directly and feeds progress to its three tasks with addQuantity. The quest
 * must stay active and pay nothing until its last task completes, after which its status is
 * COMPLETED and steel has risen.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

@RunWith(RobolectricTestRunner.class)
public class QuestCompletionRulesTest {

	@Test
	public void aQuestCompletesWithItsLastTaskAndNotBefore() throws Exception {
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		GameHost.startGame(120000);
		// the first mission, as the player reaches it: three tasks
		Quest quest = AssetHelper.getQuest("mission_01");
		// The quest is activated by hand, since the player was started on no quest.
		quest.activate(false);
		List<QuestTask> tasks = quest.getQuestTasks();
		// Steel before any task completes, the base for both reward checks.
		int steel = User.getResourceCount(Resource.STEEL);
		tasks.get(0).addQuantity(1);
		assertTrue(tasks.get(0).isCompleted());
		assertTrue(quest.isActive());
		// a task's progress below its quantity leaves it open; more than it asks counts up to it
		tasks.get(1).addQuantity(2);
		assertFalse(tasks.get(1).isCompleted());
		tasks.get(1).addQuantity(5);
		assertTrue(tasks.get(1).isCompleted());
		assertTrue(quest.isActive());
		// Two of three tasks are done and steel is unchanged, so no reward is paid before the last
		// task.
		assertEquals(steel, (int) User.getResourceCount(Resource.STEEL));
		tasks.get(2).addQuantity(1);
		assertEquals(Quest.QuestStatus.COMPLETED, quest.getStatus());
		// The reward is checked only as a rise in steel, not as an exact amount.
		assertTrue(User.getResourceCount(Resource.STEEL) > steel);
	}
}
