/*
 * Grey speech-bubble callout that shows a placeable actor's callout text above that actor. It
 * starts inactive. activate fills the label from the actor and shows the callout only when the
 * actor has text and the game is not in enemy mode.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;

public class TextCallout extends Container {
	
	MyPlaceableActor actor;
	Label calloutTextLabel;

	public final static String CALLOUT_TEXT_PROP_NAME = "callouttext";
	
	public static NinePatch getGreyCalloutBackground() {
		UiAsset submenuPatch = UiAsset.get("callout", "graycallout");
		return submenuPatch.getNinePatch((int)UIProperties.SIX.getValue(), (int)UIProperties.SIX.getValue(), (int)UIProperties.SIX.getValue(), (int)UIProperties.SIX.getValue());
	}

	
    public TextCallout(MyPlaceableActor actor) {
    	
    	this.actor = actor;

    	Container itemContainer = new Container(getGreyCalloutBackground());
    	calloutTextLabel = new CustomLabel("", KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
    	itemContainer.add(calloutTextLabel).pad(5f).padTop(2f);
    	
    	add(itemContainer).expand().fill().center();
    	// Positioned once, at construction, from the actor's current place.
    	attach(actor);
    	
    	deactivate();
	}
	
	@Override
	public boolean activate() {
		boolean activate;
		
		if (actor.getCalloutText() == null || Config.isEnemyMode() ) {
			activate = false;
		} else {
			// Text is read again on each activation, so the latest callout text appears.
			calloutTextLabel.setText(actor.getCalloutText());
			activate = super.activate();
		}
		
		return activate;
	}
	
	public void attach(MyPlaceableActor actor) {
		
		// Centres the callout over the actor: actor x 100, actor width 80 and callout width 60
		// give x 110.
		setX(actor.getX() + (actor.getWidth() - getWidth())/2);
		// Places it at the top of the actor image, lowered by UIProperties.TEN.
		setY(actor.getY() + actor.getImageHeight() - UIProperties.TEN.getValue());
	}

}
