/*
 * Scrolls a vertical container one row at a time. A step request measures the height of the row at
 * the relevant edge, and act then moves the scroll position at a speed that covers that height
 * within Config.STEP_SCROLL_TIMER. Requests are ignored while a step is in progress.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.animaltown.Config;

public class StepScrollPane extends ScrollPane implements StepScrollListener{

    enum ScrollState{
        SCROLL_DOWN,
        SCROLL_UP,
        SCROLL_NONE
    }
    private int stepLen = 20;
    private ScrollState scrollDirection = ScrollState.SCROLL_NONE;
    private float scrollTimer = 0;
    private int stepScrollVelocity = 100;
    private VerticalContainer container;

    public StepScrollPane(Actor widget, String name) {
        super(widget);
        setName(name);
        container = (VerticalContainer) widget;
        setTouchable(Touchable.childrenOnly);
    }


    public VerticalContainer getWidget() {
        return container;
    }

    public void act(float delta){
        // Each frame moves by velocity times delta until the timer runs out, then goes back to
        // idle.
        if(scrollTimer>0){
            switch (scrollDirection) {
                case SCROLL_DOWN:
                    // SCROLL_DOWN lowers scrollY and SCROLL_UP raises it.
                    setScrollY(getScrollY() -  stepScrollVelocity*delta);
                    break;
                case SCROLL_UP:
                    setScrollY(getScrollY() +  stepScrollVelocity*delta);
                    break;
            }
            scrollTimer -= delta;
            if(scrollTimer <= 0){
                scrollDirection = ScrollState.SCROLL_NONE;
            }
        }
        super.act(delta);
    }

	@Override
	public void stepScrollUp() {
        if(scrollDirection == ScrollState.SCROLL_NONE) {
            // Turns the scroll offset into a position within the container's height, less 10, to
            // pick the row being stepped over.
            setScrollParamaters(container.getHeight() - getScrollY() - 10);
            scrollDirection = ScrollState.SCROLL_UP;
        }
	}

	@Override
	public void stepScrollDown() {
        if(scrollDirection == ScrollState.SCROLL_NONE) {
            // Row lookup position is offset by the pane height.
            setScrollParamaters(container.getHeight() - getScrollY() - getHeight() +10);
            scrollDirection = ScrollState.SCROLL_DOWN;
        }
    }

    private void setScrollParamaters(float posY){
        int row = container.getRow(posY);
        // An index past the end is clamped to the last row.
        if(row >= container.getCells().size())
            row = container.getCells().size() - 1;
        Cell cell = container.getCells().get(row);
        stepLen = getCellVLength(cell);
        // A 60-pixel row with a 0.3 s timer gives 200 pixels per second; int truncation can make
        // the step slightly shorter.
        stepScrollVelocity = (int)((float)stepLen / Config.STEP_SCROLL_TIMER);
        scrollTimer = Config.STEP_SCROLL_TIMER;
    }

    private int getCellVLength(Cell cell){
        // Row height plus top and bottom padding, each truncated to int.
        return (int) (cell.getWidgetHeight() + (int)cell.getPadBottom() + (int)cell.getPadTop());
    }
}
