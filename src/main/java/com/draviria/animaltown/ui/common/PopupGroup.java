/*
 * Keeps one shared popup layer: a popup is shown at once inside a child group, parked in a wait
 * queue ordered by priority, or held in a timed scheduled queue that draw drains. addPopUp lets a
 * popup activate itself, checkAndActivatePopUp uses isPopUpAddable to decide between showing and
 * queueing, and deactivatePopUp removes it and then promotes the next waiting popup or hides the
 * whole layer. A translucent faded table is kept directly beneath the topmost popup, so it dims
 * everything below and swallows its touches. The singleton lives until onExit clears it.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PopupGroup extends BaseGroup {
	/**
	 * Cap on visible plus waiting popups combined; scheduled popups are not counted.
	 */
	private static final int GAME_MAX_POPUPS = 5;
	/**
	 * Sorted by ascending priority value, with equal priorities kept in arrival order; the head is
	 * promoted first.
	 */
	private List<PopUp> waitQ = new LinkedList<PopUp>();
	private Array<ScheduledPopup> scheduledPopupQueue = new Array<ScheduledPopup>();
	private ScheduledPopupAction scheduledPopupAction = new ScheduledPopupAction();
	private VisiblePopupGroup visiblePopupGroup = new VisiblePopupGroup(WidgetId.VISIBLE_POPUP_GROUP.getName());
	private Table fadedTable = new Table(){
		// While visible, the dimming table claims every point, so touches never reach actors under
		// it.
		public Actor hit (float x, float y, boolean touchable) {
			if (!isVisible())
				return super.hit(x, y, touchable);
			return this;
		}
	};

	private static PopupGroup instance = null;

	private PopupGroup() {
		super("POPUP_GROUP");
		fadedTable.addListener(new ActorGestureListener());
		fadedTable.setName(WidgetId.FADED_POPUP_GROUP.getName());
		fadedTable.addAction(Actions.alpha(0.5f, 0.05f));
		fadedTable.setWidth(Config.UI_VIEWPORT_WIDTH);
		fadedTable.setHeight(Config.UI_VIEWPORT_HEIGHT);
		fadedTable.add(new TextureAssetImage(UiAsset.FADED_BG)).expand().fill();
		addActor(visiblePopupGroup);
		// A tap anywhere in the group that hits no actor of the top popup is passed to that popup
		// through onOuterTap.
		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				PopUp top = getCurrentPopUp();
				if (top != null) {
					Actor hit = top.hit(x, y, false);
					if (hit == null && top != null) {
						top.onOuterTap();
					}
				}
			}
		});
	}

	public void schedulePopup(PopUp popup, long delay) {
		DefaultScheduledPopup sPopup = new DefaultScheduledPopup(popup, delay);
		schedulePopup(sPopup);
	}

	/**
	 * Changes the delay of the queue head, which is the entry shown next; does nothing when the
	 * queue is empty.
	 */
	public void setDelayForLastScheduledPopup(long delay) {
		if(scheduledPopupQueue.size > 0) {
			scheduledPopupQueue.first().setDelay(delay);
		}
	}

	public void schedulePopup(ScheduledPopup sPopup) {
		scheduledPopupQueue.add(sPopup);
		// Group.draw is only reached while the group is visible, so scheduling has to make the
		// layer visible for the queue to be drained.
		activate();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		checkScheduledPopups();
	}

	private boolean checkScheduledPopups() {
		boolean scheduled = false;
		// Starts at most one scheduled popup per frame, and only when nothing is shown and no
		// earlier delayed entry is still pending. Delays are in milliseconds, so 1500 becomes a
		// 1.5 s delay action. The head is removed in both branches, so it is never started twice.
		if(!hasVisiblePopup() && hasScheduledPopups() && scheduledPopupAction.isFinished()) {
			ScheduledPopup sPopup = scheduledPopupQueue.first();
			if(sPopup.getDelay() > 0) {
				scheduledPopupAction.reset(sPopup);
				addAction(Actions.delay(sPopup.getDelay()/1000.0f, scheduledPopupAction));
			}
			else {
				sPopup.showPopup();
			}
			scheduledPopupQueue.removeIndex(0);
			scheduled = true;
		}
		return scheduled;
	}

	/**
	 * Builds the single instance lazily; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized PopupGroup getInstance() {
		if (instance == null) {
			instance = new PopupGroup();
		}
		return instance;
	}

	public static void addPopUp(final PopUp popUp) {
		// && short-circuits, so activate is not called when canDisplay is false, and assets are
		// pushed only when both return true.
		if (popUp.canDisplay() && popUp.activate()) {
			popUp.pushRequiredTextureAssets();
			popUp.setAllInitialRequiredImages();
		}
	}

	/**
	 * Looks up the name among shown popups first and then in the wait queue; returns null when
	 * neither holds it.
	 */
	public static PopUp findPopUp(WidgetId widgetId) {
		String popUpName = widgetId.getName();
		PopUp popUp = (PopUp) getInstance().visiblePopupGroup.findActor(popUpName);
		if(popUp == null) {
			for(PopUp temp : getInstance().waitQ) {
				if(temp.getName().equals(popUpName)) {
					popUp = temp;
					break;
				}
			}
		}
		return popUp;
	}

	public boolean checkAndActivatePopUp(PopUp popUp) {
		boolean activated = false;
		// A popup whose name is already on screen is not added again; isPopUpAddable may queue the
		// popup instead, and this then returns false.
		if(visiblePopupGroup.findActor(popUp.getName()) == null && isPopUpAddable(popUp)) {
			visiblePopupGroup.addActor(popUp);
			activated = true;
		}
		return activated;
	}

	public void activate() {
		setVisible(true);
		setTouchable(Touchable.enabled);
	}

	public void deactivate() {
		setVisible(false);
		setTouchable(Touchable.disabled);
	}

	public boolean activateWaitQPopup() {
		boolean activated = false;
		// Promotes the waiting popup with the lowest priority value by calling its own activate,
		// except in edit mode.
		if(waitQ.size() > 0 && !KiwiGame.gameStage.editMode) {
			waitQ.remove(0).activate();
			activated = true;
		}
		return activated;
	}

	public void deactivatePopUp(PopUp popUp) {
		// A popup that is not on screen is only dropped from the wait queue. When the last shown
		// popup goes and nothing is scheduled, the head of the wait queue is promoted, or the
		// layer is hidden if nothing can be.
		if(visiblePopupGroup.findActor(popUp.getName()) == null) {
			waitQ.remove(popUp);
		}
		else {
			visiblePopupGroup.removeActor(popUp);
			if(hasNoPopups()) {
				if (!activateWaitQPopup()) {
					deactivate();
				}
			} else {
				Gdx.app.debug(getClass().getSimpleName(), "has active popups, no deactivation...");
				for (Actor actor : visiblePopupGroup.getChildren()) {
					Gdx.app.debug(getClass().getSimpleName(), "has active popup : " + actor);
				}
				Gdx.app.debug(getClass().getSimpleName(), "Current Target Popup : " + popUp);
			}
		}
	}

	private boolean isPopUpAddable(PopUp popUp) {
		boolean addable = true;
		// When visible plus waiting reach 5, the new popup replaces the last waiting entry only if
		// its priority value is strictly lower. With 2 visible and [1,3,4] waiting, a priority-2
		// popup evicts 4 and gives [1,2,3], while a priority-4 popup is refused. With nothing
		// waiting it is refused outright.
		if (getVisiblePopupCount() + waitQ.size() >= GAME_MAX_POPUPS) {
			if (waitQ.size() > 0 ) {
				if (popUp.getPriority() >= waitQ.get(waitQ.size() - 1).getPriority()) {
					return false;
				} else {
					waitQ.remove(waitQ.size() - 1);
					addPopUpToWaitQ(popUp);
				}
			}
			addable = false;
		} else {
			// In edit mode only unblocked popups may show; outside edit mode, a popup that cannot
			// override waits while another is visible.
			if(KiwiGame.gameStage != null && KiwiGame.gameStage.editMode) {
				if (!popUp.isUnblocked()) {
					addPopUpToWaitQ(popUp);
					addable = false;
				}
			} else {
				if (!popUp.canOverride() && hasVisiblePopup()) {
					addPopUpToWaitQ(popUp);
					addable = false;
				}
			}
		}
		return addable;
	}

	private int getVisiblePopupCount() {
		// One is subtracted because the faded table is among the children once any popup has been
		// added.
		int childrenSize= visiblePopupGroup.getChildren().size;
		return childrenSize > 0 ? childrenSize - 1 : 0;
	}

	public PopUp getCurrentPopUp(){
		return hasVisiblePopup() ? visiblePopupGroup.getTopPopUp() : null;
	}

	private boolean hasVisiblePopup(){
		return getVisiblePopupCount() > 0;
	}

	public boolean hasScheduledPopups(){
		return scheduledPopupQueue.size > 0;
	}

	private boolean hasPopup(){
		return hasVisiblePopup() || hasScheduledPopups();
	}

	/**
	 * Inserts before the first entry with a strictly larger priority, so equal priorities keep
	 * arrival order: adding a 3 to [1,3] gives [1,3,3].
	 */
	private void addPopUpToWaitQ(PopUp popUp){
		boolean isAdded = false;
		int index = 0;
		for (; index < waitQ.size(); index++) {
			if (waitQ.get(index).getPriority() > popUp.getPriority()) {
				waitQ.add(index, popUp);
				isAdded = true;
				break;
			}
		}
		if (!isAdded) {
			waitQ.add(index, popUp);
		}
	}

	public static void disposeOnFinish(){
	}

	/**
	 * Detaches and drops the singleton, so the next getInstance builds a fresh one.
	 */
	public static void onExit() {
		if (instance != null) {
			instance.remove();
		}
		instance = null;
	}

	/**
	 * Scheduled popups count too; gives false when no instance exists.
	 */
	public static boolean hasNoPopups() {
		return instance != null && !instance.hasPopup();
	}
	
	public boolean onBackPressed() {
		boolean handled = false;
		// Back presses are ignored while a forced guided task runs; returns true only when a popup
		// received the press.
		if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
			PopUp popup = getForegroundPopup();
			if (popup != null) {
				popup.onBackPressed();
				handled = true;
			}
		}
		return handled;
	}

	private PopUp getForegroundPopup() {
		PopUp popup = null;
		if (hasVisiblePopup()) {
			SnapshotArray<Actor> popups = visiblePopupGroup.getChildren();
			// Needs the faded table plus at least one popup container; the top container's first
			// child is taken as the popup.
			if (popups.size >= 2) {
				Actor popupIGroup = popups.get(popups.size -1);
				if (popupIGroup instanceof Group) {
					SnapshotArray<Actor> children = ((Group) popupIGroup).getChildren();
					if (children != null && children.size > 0) {
						Actor temp = children.get(0);
						if (temp instanceof PopUp) {
							popup = (PopUp) temp;
						}
					}
				}
			}
		}
        return popup;
	}

	public Array<ScheduledPopup> getScheduledPopupQueue() {
		return this.scheduledPopupQueue;
	}

	private class VisiblePopupGroup extends Group {
		public VisiblePopupGroup(String name) {
			setName(name);
		}

		/**
		 * Returns null when the faded table is on top or when the top container's last child is
		 * not a PopUp.
		 */
		private PopUp getTopPopUp() {
			Actor top = getChildren().peek();
			if (top != fadedTable && top instanceof Group) {
				top = ((Group) top).getChildren().peek();
				if(top instanceof PopUp)
					return (PopUp) top;
			}
			return null;
		}

		@Override
		public void addActor(Actor actor) {
			// A popup is added as its iGroup, and the faded table is added again first, which
			// moves it to just beneath the new popup.
			if(actor instanceof PopUp){
				addActor(fadedTable);
				super.addActor(((PopUp) actor).iGroup);
			} else {
				super.addActor(actor);
			}
		}

		@Override
		public boolean removeActor(Actor actor) {
			boolean removeActor;
			if(actor instanceof PopUp){
				// After the popup's container is removed, the faded table is reinserted under the
				// new top child, or left out when no children remain.
				removeActor = super.removeActor(((PopUp) actor).iGroup);
				removeActor(fadedTable);
				int numberOfChildren = visiblePopupGroup.getChildren().size;
				if(numberOfChildren != 0){
					this.addActorAt(numberOfChildren - 1, fadedTable);
				}
			}
			else {
				removeActor = super.removeActor(actor);
			}
			return removeActor;
		}
	}

	/**
	 * One shared action wrapped in a delay; isFinished stays false from reset until act runs,
	 * which blocks further scheduling.
	 */
	private static class ScheduledPopupAction extends Action {
		private ScheduledPopup sPopup;
		private boolean isFinished = true;

		private void reset(ScheduledPopup sPopup) {
			this.sPopup = sPopup;
			isFinished = false;
		}

		private boolean isFinished() {
			return isFinished;
		}

		@Override
		public boolean act(float delta) {
			sPopup.showPopup();
			isFinished = true;
			// Returning true ends the action after a single run.
			return true;
		}
	}

	public static abstract class ScheduledPopup {
		/**
		 * In milliseconds; converted to seconds when the delay action is built.
		 */
		private long delay = 0;

		public ScheduledPopup(long delay) {
			setDelay(delay);
		}
		public ScheduledPopup() {
			this(0);
		}
		public long getDelay() {
			return delay;
		}

		public void setDelay(long delay) {
			this.delay = delay;
		}

		public abstract void showPopup();
	}

	public static class DefaultScheduledPopup extends ScheduledPopup {
		private PopUp popup;

		public DefaultScheduledPopup(PopUp popup, long delay) {
			super(delay);
			this.popup = popup;
		}

		@Override
		public void showPopup() {
			// Goes through addPopUp, so the popup may still be refused or queued.
			PopupGroup.addPopUp(popup);
		}
	}
}
