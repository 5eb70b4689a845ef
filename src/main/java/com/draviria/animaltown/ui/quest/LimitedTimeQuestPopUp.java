/*
 * Shows a limited-time quest before it starts and lets the player pre-activate it for fuel. The
 * body has a "Starts In" label, a timer icon and a countdown to the quest's userStartTime, all
 * placed by hand in one row. Below them goes the first half of the special description, and the
 * popup stashes itself when the countdown ends. Pre-activation sends QUEST_PRE_ACTIVATE with the
 * fuel change, stores the server epoch time in user prefs and moves the quest icon from
 * PRE_LIMITED_STATE to NORMAL.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class LimitedTimeQuestPopUp extends BaseSpecialQuestPopUp implements
		TimerListener {

	/**
	 * Set from initializeContent while the base constructor runs. It has no initializer, so that
	 * value survives. Adding "= null" here would clear it once super returns.
	 */
	private TimeCounter counter;

	public LimitedTimeQuestPopUp(Quest quest) {
		super(quest, "LIMITED TIME QUEST", WidgetId.LIMITED_TIME_QUEST_POPUP,
				"Play Now!", WidgetId.QUEST_PRE_ACTIVATE_BUTTON);
	}

	@Override
	protected void initializeContent() {
		super.initializeContent();
		Container timerTable = new Container((int) questTaskContainer.getWidth(), UiAsset.LIMITED_TIME_ICON.getHeight());
		Label startsIn = new CustomLabel("Starts In", KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_WHITE));
		startsIn.setX(70);
		startsIn.setY(5);
		timerTable.addActor(startsIn);
		TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
		// Positions are absolute. With a 500-pixel row, the icon sits at x 200 and the counter at
		// 253, 53 pixels to its right.
		timerIcon.setX(timerTable.getWidth() / 2 - 50);
		timerTable.addActor(timerIcon);
		counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), backedQuest.getSpecialTime("userStartTime"), this);
		counter.setX(timerIcon.getX() + 53);
		counter.setY(20);
		timerTable.addActor(counter);
		questTaskContainer.add(timerTable).left().top().prefHeight(UiAsset.LIMITED_TIME_ICON.getHeight() + 30);
		String description = backedQuest.specialDescription;
		// Keeps only the text before "//", so "Intro//Come back" shows "Intro" here while the
		// expired popup shows "Come back". Without "//", the whole text is used.
		if (backedQuest.specialDescription.contains(DS_SEPERATOR)) {
		    description = backedQuest.specialDescription.split(DS_SEPERATOR, -1)[0];
		}
		Label desc = new CustomLabel(description, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
		desc.setAlignment(Align.center, Align.left);
		desc.setWrap(true);
		questTaskContainer.add(desc).top().padTop(5).left().padLeft(43).minWidth(420).expandX();
	}

	@Override
	public void endTimer() {
		stash();
	}

	@Override
	public void notifyTimerUpdate() {
		
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			break;
		case QUEST_PRE_ACTIVATE_BUTTON:
		    Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		    resourcesDifference.put(DbResource.Resource.FUEL, -completionCost);
			ServerApi.takeAction(ServerAction.QUEST_PRE_ACTIVATE, backedQuest, resourcesDifference, true);
			// The time is stored as a string, passed along with the quest id.
			IUserPrefs.QUEST_PRE_ACTIVATE_TIME.setPrefsValue(backedQuest.id, ""+Utility.getCurrentEpochTimeOnServer());
			backedQuest.getQuestUI().getQuestIconUI().changeState(QuestIcon.QuestState.PRE_LIMITED_STATE, QuestIcon.QuestState.NORMAL);
			stash();
			break;
		default:
			break;
		}
	}

}
