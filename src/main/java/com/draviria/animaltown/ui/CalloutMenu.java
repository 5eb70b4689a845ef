/*
 * Shows a clickable bubble over a placeable actor with one image tile built from the actor's
 * callout asset and widget id. A click on the tile reaches click here: fuel and steel ids collect
 * from a resource generator, received units are accepted on the alliance HQ, and any other id just
 * closes the bubble. The bubble hides itself only after a successful action, and its background
 * can switch between a normal and a red tile. It starts deactivated and untouchable.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.RequestUnitPopup;
import com.draviria.animaltown.user.User;

public class CalloutMenu extends Container implements IClickListener {
  private Container itemContainer;
  private Container itemImageContainer;
  private MyPlaceableActor myplaceableactor;

  public CalloutMenu(Skin skin, MyPlaceableActor actor) {
    super(UiAsset.COLLECT_ITEM_TILE);
    this.setListener(this);

    itemContainer = new Container(UiAsset.COLLECT_ITEM_TILE.getWidth(), UiAsset.COLLECT_ITEM_TILE.getHeight());
    itemImageContainer = new Container(actor.getCalloutUiAsset(), actor.getCalloutWidgetId());
    itemImageContainer.setListener(this);
    // The tile also gets this container's own listener object, so a tap on the tile is reported
    // with the tile's widget id.
    itemImageContainer.addListener(this.getListener());
    // The negative top pad lifts the image above the tile, and the right pad of 8 shifts it left.
    itemContainer.add(itemImageContainer).pad(-40, 0, 0, 8);
    this.add(itemContainer).expand().fill().center();
    myplaceableactor = actor;
    deactivate();
    // A touch accepted on the tile is stopped there, so the parent's listener does not handle the
    // same tap again.
    itemImageContainer.getListener().setReceiveParentEvents(false);
    setTouchable(Touchable.disabled);
  }

  @Override
  public void focus() {
  }

  @Override
  public void unfocus() {
  }

  public void attach(MyPlaceableActor actor) {
    setX(actor.getX() + (actor.getWidth() - this.getWidth()) / 2);
    setY(actor.getY() + actor.getImageHeight() - UIProperties.TWENTY.getValue());
  }

  @Override
  public void click(WidgetId widgetId) {
    if (myplaceableactor != null) {
      switch (widgetId) {
        case COLLECT_FUEL_ITEM:
        case COLLECT_STEEL_ITEM: {
          // On any other actor type the bubble stays open.
          if (myplaceableactor instanceof ResourceGeneratingActor) {
            ((ResourceGeneratingActor) myplaceableactor).collectResource();
            deactivate();
          }
          break;
        }
        case COLLECT_RECEIVED_UNITS: {
          if (myplaceableactor instanceof AllianceHQ) {
            // With no pending request nothing happens; if acceptUnits returns false, the bubble
            // stays up so the user can retry.
            if (User.allianceHQ.getCurrentAcceptableRequest() != null) {
              if (RequestUnitPopup.acceptUnits(User.allianceHQ.getCurrentAcceptableRequest())) {
                deactivate();
              }
            }
          }
          break;
        }
        // Any other widget id simply closes the bubble.
        default: {
          deactivate();
          break;
        }

      }
    }
  }

  public void updateRedCalloutBackground() {
    setBackground(UiAsset.COLLECT_ITEM_TILE_RED);
  }

  public void updateNormalCalloutBackground() {
    setBackground(UiAsset.COLLECT_ITEM_TILE);
  }

  @Override
  public void doubleClick(WidgetId widgetId) {
  }

}
