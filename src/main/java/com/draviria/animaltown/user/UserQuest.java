/*
 * Turns a saved quest record into a live quest: it looks the quest up by id, skips it unless the
 * current location supports it, and copies in the saved count of completed prerequisite quests. A
 * quest whose prerequisites are all done is activated and gets its saved task progress back. A
 * quest still waiting on prerequisites is only registered as initialized.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;

public class UserQuest {

    private String questId;

    private int dependsonCompletedCount;

    public String getQuestId() {
        return questId;
    }

    public int getDependsOnQuestCompleted() {
        return dependsonCompletedCount;
    }

    public void populateQuest() {
        EventLogger.INIT_USER_DATA.debug("Activating Quest : ", getQuestId());
        Quest quest = AssetHelper.getQuest(getQuestId());
        if (Config.CURRENT_LOCATION.isSupported(quest)) {
            quest.setNumberOfDependsOnQuestCompleted(getDependsOnQuestCompleted());
            // Activation needs at least as many completed prerequisites as the quest requires; any
            // shortfall sends the quest to the initialized list instead.
            if (quest.getNumDependsOnQuestCompleted() >= quest.getDependsOnQuestCount()) {
                quest.activate(false);
                // Every quest task is checked against every saved user task, matched by task id.
                if(User.userDataWrapper.userQuestTasks != null && User.userDataWrapper.userQuestTasks.length > 0) {
                    for (QuestTask questTask : quest.getQuestTasks()) {
                        for(UserQuestTask userQuestTask : User.userDataWrapper.userQuestTasks) {
                            if(questTask.getId().equals(userQuestTask.getQuestTaskId())) {
                                int userQuestTaskQuantity = userQuestTask.getCurrentCount();
                                // Progress is only raised, never lowered, and only the gap is
                                // passed: a saved count of 5 against a current quantity of 2 calls
                                // setQuantityOnStartup(3).
                                if(userQuestTaskQuantity > questTask.currentQuantity) {
                                    questTask.setQuantityOnStartup(userQuestTaskQuantity - questTask.currentQuantity);
                                }
                            }
                        }
                    }
                }
            } else {
                Quest.addToInitializedQuest(quest);
            }
        }
    }
}
