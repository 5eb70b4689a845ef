package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class QuestQueue extends BaseGroup {

    public QuestQueue() {
        super(WidgetId.QUEST_BUTTONS_GROUP.getName());
    }

    /**
     * Only the first visible quest gets an icon in the HUD; an empty list leaves no icon, hides the
     * group and makes it ignore touches.
     */
    public void rePopulateQuestHud(List<Quest> visibleQuests) {
        clear();
        if (visibleQuests.size() > 0) {
            activate();
            addActor(visibleQuests.get(0).getQuestUI().getQuestIconUI());
        }  else {
            deactivate();
        }
    }

    public void activate() {
        setVisible(true);
        setTouchable(Touchable.enabled);
    }

    public void deactivate() {
        setVisible(false);
        setTouchable(Touchable.disabled);
    }

    public void restartAnimation() {
        if (getChildren() != null && getChildren().size > 0) {
            // Assumes the only child is the QuestIcon added in rePopulateQuestHud; clearing
            // actions first keeps the restarted arrow animation from stacking.
            QuestIcon questIcon = (QuestIcon) getChildren().get(0);
            questIcon.clearActions();
            questIcon.restartArrowAnimation();
        }
    }
}
