/*
 * Turns a click on a named actor into a WidgetId: it attaches the actor to the id, plays the id's
 * sound, forwards the id to the IClickListener and reports a widget-click quest action. When
 * receiveParentEvents is false, a touch this listener accepts is stopped so listeners on parent
 * actors do not also react.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.WidgetActivity;
import com.draviria.animaltown.ui.common.WidgetId;

public class BaseClickListener extends ClickListener {

  public IClickListener  listener       = null;
  private boolean        receiveParentEvents =true;

  public BaseClickListener(IClickListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    boolean touchDown = super.touchDown(event, x, y, pointer, button);
    // Only touches that ClickListener accepted are stopped, and only while a listener is set.
    if (listener != null && touchDown && !receiveParentEvents) {
      event.stop();
    }
    return touchDown;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    if (Config.debug)
      Gdx.app.debug(getClass().getName(), "Container's Actor " + event.getListenerActor() + " clicked at " + x + ", " + y);
    if (listener != null) {
      String name = event.getListenerActor().getName();
      // Unnamed actors get no sound, callback or quest notification, because the widget id comes
      // from the actor's name.
      if (name != null) {
        WidgetId widgetId = WidgetId.getValue(name);
        widgetId.setActor(event.getListenerActor());
        widgetId.getSoundName().play();
        listener.click(widgetId);
        QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, widgetId,  WidgetActivity.CLICK);
      }
    }

  }

  public IClickListener getClickListener() {
    return listener;
  }

  public void setClickListener(IClickListener listener) {
    this.listener = listener;
  }

  public void setReceiveParentEvents(boolean b) {
    receiveParentEvents = b;
  }
}
