/*
 * Shows a short text label, optionally on a nine-patch background, that animates and then removes
 * itself from its parent. Callers start one of the two animations, which each keep the actor
 * roughly inside an 800 by 480 area, wait startDelay seconds and end with an action that detaches
 * the actor. A click removes it early.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.ActivityStatus;

public class FloatingText extends Container implements IClickListener {
	
	/**
	 * Shared by every instance: the duration in seconds of the final rise and fade.
	 */
	public static float ANIMATION_TIME = 2;
	private CustomLabel descLabel;
	private int VERTICAL_DISTANCE = 50;
	private int ZIGZAG_DISTANCE = 6;
	private float ZIGZAG_ANIMATION_TIME = 0.1f;
	private Skin skin;
	private long startDelay;

	public FloatingText(Skin skin, String labelType, String text, long startDelay) {
		this.skin = skin;
		initializePopup(text, labelType);
		this.startDelay = startDelay;
	}
	
	public FloatingText(Skin skin, String labelType, String text, long startDelay, boolean isSetBackground) {
		this.skin = skin;
		initializePopup(text, labelType);
		setBackground(ActivityStatus.getNinePatchBackground());
		this.startDelay = startDelay;
		// Sizes the container to the label so the background fits the text.
		setWidth(descLabel.getWidth());
		setHeight(descLabel.getHeight());
	}

	private void initializePopup(String text, String labelType) {
		// The style is taken from the skin under a fixed name.
		Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
		descLabel = new CustomLabel(text, labelStyle);
		add(descLabel).expandX().fillX();
	}
	
	public void addShadow()
	{
		descLabel.drawShadow(Color.BLACK);
	}
	
	public void setLabelColor(Color color) {
		descLabel.setColor(color);
	}
	
	public void setLabelText(String text){
		descLabel.setText(text);
	}

	public void startMovingAnimation() {
		setPosition();
		// After the delay, the text bobs up 6 and back down over 0.1 s each, then rises 50 while
		// fading to transparent over 2 s, so it is gone 2.2 s after the delay. The last action
		// removes the actor and returns true so it finishes at once.
		addAction(Actions.delay(startDelay, Actions.sequence(Actions.moveBy(0, ZIGZAG_DISTANCE, ZIGZAG_ANIMATION_TIME),Actions.moveBy(0, -ZIGZAG_DISTANCE, ZIGZAG_ANIMATION_TIME),Actions.parallel(Actions.moveBy(0, VERTICAL_DISTANCE, ANIMATION_TIME), Actions.alpha(0, ANIMATION_TIME)), new Action() {
			
			@Override
			public boolean act(float delta) {
				FloatingText.this.remove();
				return true;
			}
		})));
	}
	
	public void startBasicAnimation() {
		setPosition();
		// Fades in place over ANIMATION_TIME, then removes itself the same way.
		addAction(Actions.delay(startDelay, Actions.sequence(Actions.parallel(Actions.alpha(0, ANIMATION_TIME)), new Action() {
			
			@Override
			public boolean act(float delta) {
				FloatingText.this.remove();
				return true;
			}
		})));
	}
	
	/**
	 * Clamps into 800 by 480 but applies only the first matching correction per call. The left
	 * test compares x minus the width with 0, so x 30 with width 50 snaps to 0.
	 */
	public void setPosition() {
		if(getX() + getWidth() > 800) {
			setX(800 - getWidth());
		} else if(getX() - getWidth() < 0) {
			setX(0);
		} else if(getY() + getHeight() > 480) {
			setY(480 - getHeight());
		} else if(getY() - getHeight() < 0) {
			setY(0);
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		remove();
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}
	
	public void completed(Action action) {
		remove();
	}
}
