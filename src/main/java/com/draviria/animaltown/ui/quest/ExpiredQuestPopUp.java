/*
 * Shows the popup for a quest whose time ran out and lets the player restore it for fuel. It
 * reuses the base frame and fills the body with the expired half of the quest's special
 * description. The restore button sends QUEST_RESTORE_USER_EXPIRY to the server, applies the fuel
 * change locally, sets the restored flag in user prefs and moves the quest icon from EXPIRED back
 * to NORMAL.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class ExpiredQuestPopUp extends BaseSpecialQuestPopUp implements TimerListener{
    
    private QuestIcon questHudIcon = null;
	
	public ExpiredQuestPopUp(Quest quest, QuestIcon variableQuestHUDIconUI) {
        super(quest, Utility.toUpperCase(quest.name) + " EXPIRED", WidgetId.EXPIRED_QUEST_POPUP, "Restore Quest", WidgetId.QUEST_RESTORE_BUTTON);
        // This is assigned only after the base constructor has already run initializeContent, so
        // that override must not read questHudIcon.
        questHudIcon = variableQuestHUDIconUI;
	}
    
    @Override
    protected void initializeContent() {
        super.initializeContent();
        String description = UiText.EXPIRED_QUEST_TEXT.getText();
        // Takes the text after "//", so "Intro//Come back" shows "Come back". The -1 limit keeps a
        // trailing empty part, so "Intro//" gives an empty string instead of an index error.
        // Without "//", the UiText default is kept.
        if (backedQuest.specialDescription.contains(DS_SEPERATOR)) {
            description = backedQuest.specialDescription.split(DS_SEPERATOR, -1)[1];
        }
        // Passes this popup as the TimerListener, and its endTimer stashes the popup.
        TimeCounter counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), backedQuest.getSpecialTime("userEndTime"), this);
        Label desc = new CustomLabel(description, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
        desc.setAlignment(Align.center, Align.center);
        desc.setWrap(true);
        questTaskContainer.add(desc).center().minWidth(400).maxWidth(400).expand();
    }
	
	@Override
	public void click(WidgetId widgetId) {
		
		switch (widgetId) {
		case CLOSE_BUTTON:
            // Closing records the player's first tap on the HUD icon before hiding the popup.
            questHudIcon.setFirstUserTappedTime();
			stash();
			break;
		case QUEST_RESTORE_BUTTON:
			// A fresh difference map is made on each click. With the default completionCost of 2,
			// the FUEL entry becomes -2.
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
            // The fuel cost goes to the server with the restore, then lowers the local count.
            resourcesDifference.put(DbResource.Resource.FUEL, -completionCost);
            ServerApi.takeAction(ServerAction.QUEST_RESTORE_USER_EXPIRY, backedQuest, resourcesDifference, true);
            User.updateResourceCount(resourcesDifference);
            IUserPrefs.QUEST_EXPIRY_RESTORED.setPrefsValue(backedQuest.id, true);
            backedQuest.getQuestUI().getQuestIconUI().changeState(QuestIcon.QuestState.EXPIRED, QuestIcon.QuestState.NORMAL);
			stash();
			break;
		default:
			break;
		}
	}

	@Override
	public void endTimer() {
		stash();
	}

	@Override
	public void notifyTimerUpdate() {

	}
	
}
