/*
 * Shows a task-complete banner over the viewport: a shadow background with a mission line and a
 * percentage-destroyed line. Each showTaskCompleteMenu call clears the previous content and builds
 * it anew. After a 1.5 second delay the background is removed, and the two labels slide 800 pixels
 * in opposite directions over half a second.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;

public class TaskCompleteMenu extends Container {
	
	private Label missionDetailLabel;
	private Label taskDetailLabel;
	/**
	 * Seconds the banner stays still before it animates away.
	 */
	private float ANIMATION_DELAY = 1.5f;
	
	private VerticalContainer taskCompleteContainer = new VerticalContainer();

	private static UiAsset getBackgroundImage() {
		return UiAsset.get("ui/taskcomplete/shadowbg.png", 0, 0, 800, 140, false);
	}
	
	public TaskCompleteMenu() {
		stack(taskCompleteContainer).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT).expand().fill().center();
		validate();
	}
	
	private void initilizeTaskCompleteMenu(String enemydetail, int baseDestriction) {
		Container backgroundContainer = new Container(getBackgroundImage());
		VerticalContainer labelContainer = new VerticalContainer();
		missionDetailLabel = new CustomLabel(enemydetail, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		taskDetailLabel = new CustomLabel(baseDestriction +"% of base destroyed!", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		 taskDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		labelContainer.add(missionDetailLabel);
		labelContainer.add(taskDetailLabel);
		taskCompleteContainer.stack(backgroundContainer, labelContainer);
		// Runs once the delay ends and takes the background out of the stack, leaving only the
		// labels.
		backgroundContainer.addAction(Actions.delay(ANIMATION_DELAY, new Action() {
			@Override
			public boolean act(float delta) {
				backgroundContainer.remove();
				return false;
			}
		}));
		// The mission line slides left and the detail line slides right, each by 800 pixels.
		missionDetailLabel.addAction(Actions.delay(ANIMATION_DELAY, Actions.sequence(Actions.moveBy(-800, 0, 0.5f))));
		taskDetailLabel.addAction(Actions.delay(ANIMATION_DELAY, Actions.sequence(Actions.moveBy(800, 0, 0.5f))));
	}
	
	public void showTaskCompleteMenu(String enemydetail, int baseDestriction) {
		// Drops the previous banner, including labels left from an earlier animation, before
		// building the new one.
		taskCompleteContainer.clear();
		initilizeTaskCompleteMenu(enemydetail, baseDestriction);
	}
	
}
