/*
 * Shows a narration panel with a character picture and a label that types out its text one
 * character at a time. setNarrationText activates the panel and restarts the typing for new text,
 * or deactivates the panel for blank text. Repeating the same text leaves the current animation
 * alone. A single RollingTextAction is created on first use and reset for each later text.
 * setPosition uses the panel's current size to place it at an edge or corner of the UI viewport.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;

public class GuidedTaskNarrationContainer extends Container implements IClickListener {
    /**
     * Gap kept between the panel and the viewport edges.
     */
    private static final int BORDER_PADDING = 10 ;
    Cell<Label> narrationLabelCell;
    private Label narrationLabel = null;
    /**
     * Read only when initializeLayout runs in the constructor.
     */
    private String narratorName = "averyneutral";
    /**
     * Reused for every text; it is removed before each reset so only one copy runs.
     */
    private RollingTextAction currentRollingTextAction = null;
    //To keep track of what's currently being shown
    private String currentNarrationText = "";
    private CustomSkin skin;
    Container narrationMenuContainer;

    public GuidedTaskNarrationContainer(CustomSkin skin) {
        super(UiAsset.GUIDED_TASK_NARRATIVE_POPUP_BG);
        this.skin = skin;
        this.narrationMenuContainer = new Container();
        initializeLayout();
        setListener(this);

    }

    protected void initializeLayout() {
        // The picture is sized 132 by 103 and placed left, beside a 180 by 76 text area.
        narrationMenuContainer.addImage(GenericCharacterMessagePopup.getCharacter(narratorName)).size(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue(), UIProperties.ONE_HUNDRED_AND_THREE.getValue()).expand().left().padBottom(UIProperties.FOURTEEN.getValue()).padLeft(UIProperties.SIX.getValue());
        Container narrationTextContainer = new Container();
        narrationLabel = new CustomLabel("", skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        narrationLabel.setWrap(true);
        narrationLabel.setAlignment(Align.left, Align.left);
        narrationLabelCell = narrationTextContainer.add(narrationLabel).center().expand().fill();
        narrationMenuContainer.add(narrationTextContainer).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue()).height(UIProperties.SEVENTY_SIX.getValue()).padRight(UIProperties.FIVE.getValue()).padTop(UIProperties.EIGHT.getValue());
        // The negative left pad of six shifts the menu left of the container's edge.
        add(narrationMenuContainer).expand().left().padLeft(-UIProperties.SIX.getValue());
        setPosition(RelativePosition.BOTTOM);
    }
    public void setNarrator(String narratorName) {
        this.narratorName = narratorName;
    }

    public void setNarrationText(String narrationText) {
        // Null, empty or whitespace-only text hides the panel.
        if(narrationText != null && !narrationText.trim().equals("")) {
            activate();
            // currentNarrationText starts empty, so the first non-blank text always starts an
            // animation.
            if(!narrationText.equals(currentNarrationText)) {
                currentNarrationText = narrationText;

                // Removing the action before the reset stops the old run from being updated
                // alongside the new one.
                if(currentRollingTextAction != null) {
                    removeAction(currentRollingTextAction);
                } else {
                    currentRollingTextAction = new RollingTextAction();
                }

                currentRollingTextAction.reset(narrationText, narrationLabel);
                addAction(currentRollingTextAction);
            }
        } else {
            deactivate();
        }
    }

    /**
     * X and Y set the panel's bottom-left corner. For example, BOTTOM centres it at viewport
     * width/2 minus half the panel width, 10 above the bottom. TOPRIGHT uses the height of
     * KiwiGame.uiStage.activeModeHud as its top gap instead of BORDER_PADDING.
     */
    public void setPosition(RelativePosition relativePosition) {
        switch (relativePosition) {
        case BOTTOM:
            setX(Config.UI_VIEWPORT_WIDTH/2 - getWidth()/2);
            setY(BORDER_PADDING);
            break;
    
        case TOP:
            setX(Config.UI_VIEWPORT_WIDTH/2 - getWidth()/2);
            setY(Config.UI_VIEWPORT_HEIGHT - getHeight() - BORDER_PADDING);
            break;
    
        case RIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            setY(Config.UI_VIEWPORT_HEIGHT/2 - getHeight()/2);
            break;
    
        case LEFT:
            setX(BORDER_PADDING);
            setY(Config.UI_VIEWPORT_HEIGHT/2- getHeight()/2);
            break;

        case BOTTOMRIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            setY(BORDER_PADDING);
            break;

        case TOPLEFT:
            setX(BORDER_PADDING);
            setY(Config.UI_VIEWPORT_HEIGHT - getHeight() - BORDER_PADDING);
            break;

        case TOPRIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            setY(Config.UI_VIEWPORT_HEIGHT - getHeight() - KiwiGame.uiStage.activeModeHud.getHeight());
            break;
        default:
            break;
        }
    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    @Override
    public void click(WidgetId widgetId) {
        // Only CLOSE_BUTTON is handled; it hides the panel.
        switch (widgetId) {
            case CLOSE_BUTTON:
                deactivate();
                break;
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {

    }

    /**
     * Reveals a growing prefix of the text at 0.05 seconds per character. For example, 40
     * characters take 2 seconds, and at percent 0.5 the first 20 are shown.
     */
    private static class RollingTextAction extends TemporalAction {
        private static final float PER_CHAR_TIME = 0.05f;

        private String text = "";
        private Label label = null;
        private int numChars = 0;
        private int lastCharIndex = -1;
        public RollingTextAction() {

        }

        public void reset(String text, Label label) {
            this.text = text;
            this.numChars = text.length();
            this.label = label;

            super.reset();

            setDuration(PER_CHAR_TIME*numChars);
        }

        @Override
        protected void update(float percent) {
            // Truncating numChars times percent gives the prefix length; the clamp keeps substring
            // within the string if percent goes above 1.
            int charIndex = (int) (numChars * percent);

            if(charIndex > numChars) {
                charIndex = numChars;
            }

            // The label is only rewritten when the count changes, not on every frame.
            if(charIndex != lastCharIndex) {
                label.setText(text.substring(0, charIndex));
                lastCharIndex = charIndex;
            }
        }
    }
}
