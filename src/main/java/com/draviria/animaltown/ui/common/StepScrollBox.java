/*
 * Stacks an up button, a fixed-size scroll pane around an empty vertical container, and a down
 * button, and acts as its own click listener. Clicks on the two buttons are forwarded to the
 * pane's one-row step scroll.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;

public class StepScrollBox extends VerticalContainer implements IClickListener {
    private StepScrollPane scrollPane;
    private StepScrollListener listener;

    public StepScrollBox(WidgetId widgetId, WidgetId paneId, int _width, int _height) {
        super(widgetId);
        setListener(this);
        addImageButton(UiAsset.QUEST_SCROLL_UP_BUTTON, UiAsset.QUEST_SCROLL_UP_BUTTON, WidgetId.QUEST_SCROLL_UP_BUTTON);
        VerticalContainer questBox = new VerticalContainer();
        scrollPane = new StepScrollPane(questBox, paneId.getName());
        add(scrollPane).prefWidth(_width).prefHeight(_height);
        scrollPane.setWidth(_width);
        addImageButton(UiAsset.QUEST_SCROLL_DOWN_BUTTON, UiAsset.QUEST_SCROLL_DOWN_BUTTON, WidgetId.QUEST_SCROLL_DOWN_BUTTON);
        listener = scrollPane;
    }

    public VerticalContainer getScrollBox() {
        // Content added to this container appears inside the pane.
        return scrollPane.getWidget();
    }

    @Override
    public void click(WidgetId widgetId) {
        // Any other widget id is ignored.
        switch (widgetId) {
            case QUEST_SCROLL_DOWN_BUTTON:
                listener.stepScrollDown();
                break;
            case QUEST_SCROLL_UP_BUTTON:
                listener.stepScrollUp();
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
    public void doubleClick(WidgetId widgetId) {
    }
}
