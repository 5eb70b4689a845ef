/*
 * A button menu for a research center: close, speed-up and cancel controls, then one button per
 * researchable asset laid out three to a row. Asset buttons are named by asset id and labelled
 * with the id and the level after research. Clicking one starts research only if none is in
 * progress, and registers this menu as a state listener on the actor being researched. When that
 * actor changes state, its button label is refreshed with the new level and the listener is
 * removed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomTextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class ResearchCenterMenu extends PopUp implements IClickListener, IStateTransitionListener{
	
	private static final String TIME_LEFT = "timeleft";
	private CustomTextButton textButton;
	private Table table;
	private int numberOfButton = 0;
	ResearchCenter researchCenter;
	
	public ResearchCenterMenu(ResearchCenter researchCenter, List<Asset> assetsUnitGenerate) {
		super(WidgetId.RESEARCH_CENTER_POPUP);
		initilize();
		addResultUnitButtons();
		getAssetMenuButtons(assetsUnitGenerate); 
		this.researchCenter = researchCenter;
		setListener(this);
	}

	@Override
	public void act(float deltaTime){
		super.act(deltaTime);
		researchCenter.getMetaActorUnderResearch();
	}
	
	private void initilize(){
	}
	private void addResearchUnitButtons(Asset asset){
		// The third argument is the button's name. Clicks and afterStateTransition find the button
		// again by that name, which is the asset id.
		textButton = new CustomTextButton(asset.id + "("+ ResearchCenter.getUpdatedLevelAfterResearch(asset)+ ")", KiwiGame.skin.get( "editbuttonstyle", TextButton.TextButtonStyle.class), asset.id);
		textButton.addListener(this.getListener());
		table.add(textButton) ;
	}
	private void addResultUnitButtons(){
		textButton = new CustomTextButton("Close", KiwiGame.skin.get( "editbuttonstyle", TextButton.TextButtonStyle.class), "Close");
		textButton.addListener(this.getListener());
		table.add(textButton).align(Align.center);
		
		textButton = new CustomTextButton("SpeedUp", KiwiGame.skin.get( "editbuttonstyle", TextButton.TextButtonStyle.class), "SpeedUp");
		textButton.addListener(this.getListener());
		table.add(textButton).align(Align.center);
		
		textButton = new CustomTextButton("CancelResearch", KiwiGame.skin.get( "editbuttonstyle", TextButton.TextButtonStyle.class), "CancelResearch");
		textButton.addListener(this.getListener());
		table.add(textButton).align(Align.center);
		
		table.row();
	}
	public void getAssetMenuButtons(List<Asset> assetsUpgrade){
		
		for (Asset id : assetsUpgrade) {
			// A new row starts before every third asset button, giving rows of three.
			if(numberOfButton % 3 == 0){
				table.row();
			}
		addResearchUnitButtons(id);
		numberOfButton ++ ;
		}
	}
	


	/**
	 * Dispatches on the clicked actor's name: "Close", "SpeedUp" and "CancelResearch" are the
	 * controls, and any other name is taken as an asset id to research.
	 */
	public void click(Actor actor, float x, float y) {
		if (!actor.equals(this)) {
			if(actor.getName().equals("Close")){
				deactivate();
			} else if(actor.getName().equals("SpeedUp")){
				researchCenter.speedUpResearch();
			}else if(actor.getName().equals("CancelResearch")){
				researchCenter.cancelResearch();
			} else {
				// Only one research may run at a time; a second request shows a message instead of
				// starting.
				if(!researchCenter.isUnderResearch()){
					researchCenter.startResearch(actor.getName());
					MyPlaceableActor underResearchActor = researchCenter.getMetaActorUnderResearch();
					if(underResearchActor  != null){
						// The listener is attached only when the research center reports an actor
						// under research after starting.
						underResearchActor.addStateListener(this);
					}
				} else {
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), "A research is already in progress", WidgetId.RESEARCH_ALREADY_IN_PROCESS_BUTTON));
				}
			}
		}
	}
	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}
	@Override
	public void unfocus() {
		
	}
	@Override
	public void focus() {
		
	}
	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		Asset asset = actor.userAsset.getAsset();
		// The button is found by asset id; if no button has that name, only the listener removal
		// below happens.
		CustomTextButton button = ((CustomTextButton)findActor(asset.id));
		if(button != null){
			button.setText(asset.id +  "("+ ResearchCenter.getUpdatedLevelAfterResearch(asset)+ ")");
		}
		
		// The listener is removed after the first transition, so each started research updates its
		// button once.
		actor.removeListener(this);
	}

	@Override
	public void click(WidgetId widgetId) {
		
	}

	@Override
	protected void pushRequiredTextureAssets() {
		
	}
}
