/*
 * Represents a collectable drop on screen that credits the player when its lifetime ends.
 * Factories create one for a resource or for a collectable. The constructor adds it to the UI
 * stage's doober group and registers it as a pan listener on the game stage, so it moves with
 * game-stage panning. act compares the time since startTimer with a timeout and calls trash, which
 * credits resources, unregisters the listener and removes the actor. deActivate and reActivate
 * pause and resume that countdown.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.stages.PanListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

public class Doober extends TextureAssetImage implements PanListener {

	// ///////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------
	// /////////////////////// DATA MEMBERS //////////////////////////
	// ---------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////

	DbResource.Resource resourceType = null;
	/**
	 * Set only by the collectable factory after construction, and stays null for resource doobers.
	 */
	Collectable collectableType = null;
	int resourceOrCollectableQuantity = 0;
	/**
	 * Epoch time the lifetime countdown starts from. A value of 0 turns the timeout check off, and
	 * Long.MAX_VALUE freezes it while the doober is deactivated.
	 */
	private long startTimer = 0;
	/**
	 * Time already elapsed when deActivate ran, restored by reActivate.
	 */
	private long timeLapsed = 0;

	public DooberState currentState = null;
	Vector2 terminationPoint ;
	 
	
	// ///////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------
	// ////////////////////// CONSTRUCTORS ///////////////////////////
	// ---------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////

	private Doober(GameAssetManager.TextureAsset asset, String name, int quantity) {
		super(asset, null, false, Scaling.none, 1, name);
		setTouchable(Touchable.enabled);
		setVisible(true);
		terminationPoint = new Vector2 (0,0);
		
		resourceOrCollectableQuantity = quantity;
		setCreationTime();
		resourceType = null;
		// Every doober built through these constructors joins the stage and receives pan events
		// until trash undoes both.
		KiwiGame.uiStage.getDooberGroup().addActor(this);
		KiwiGame.gameStage.addPanListener(this);
		
	}
	

	// ///////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------
	// ////////////////////// GETTERS AND SETTERS ////////////////////
	// ---------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////

	public DbResource.Resource getResource() {
		return resourceType;
	}

	public int getQuantity() {
		return resourceOrCollectableQuantity;
	}

	private Doober(GameAssetManager.TextureAsset asset, Collectable collectable, int quantity) {
		this(asset, WidgetId.DOOBER.setSuffix(collectable.getName()).getName(), quantity);
	}

	private Doober(GameAssetManager.TextureAsset asset, DbResource.Resource res, int quantity) {
		this(asset, WidgetId.DOOBER.setSuffix(res.getName()).getName(), quantity);
		// Must come after this(...), whose body resets resourceType to null.
		resourceType = res;
	}

	// ///////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------
	// //////////////////////////// HELPERS //////////////////////////
	// ---------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////

	public static Doober getDoober(GameAssetManager.TextureAsset asset, DbResource.Resource res, int quantity) {
		Doober doober = new Doober(asset, res, quantity);
		return doober;
	}

	public static Doober getDoober(GameAssetManager.TextureAsset asset, Collectable collectable, int quantity) {
		Doober doobers = new Doober(asset, collectable, quantity);
		// The collectable constructor never sets this field, so it is assigned here.
		doobers.collectableType = collectable;
		return doobers;
	}


	// ///////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------
	// ////////////////////////// EXTERNAL API ///////////////////////
	// ---------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////


	/**
	 * Removes doober if its over lifetime and increases the resourceType's quantity by the doober's quantity
	 */
	public void act(float delta) {
		super.act(delta);
		// The threshold is ceil(DOOBER_VELOCITY + 2*DOOBER_SCALE_TIME) + DOOBER_DISAPPEAR_TIMEOUT;
		// a startTimer of 0 skips the check entirely.
		if ( startTimer != 0 && (Utility.getCurrentEpochTime() - startTimer) >= Math.ceil( Config.DOOBER_VELOCITY + 2*Config.DOOBER_SCALE_TIME) + Config.DOOBER_DISAPPEAR_TIMEOUT ) {
			if(!KiwiGame.gameStage.editMode) {
				trash();		
			}
			else {
				// In edit mode the doober is kept, and restarting the timer gives it a full new
				// lifetime.
				startTimer = Utility.getCurrentEpochTime() ;
			}
			
		}
	}
	public void trash(){
		if(resourceType != null) {
			// Only resource doobers credit the user here; collectable doobers are removed with no
			// count update.
			User.updateResourceCount(resourceType, resourceOrCollectableQuantity);
		}
		// Unregistering first stops the game stage from still calling pan on an actor that has
		// been removed.
		KiwiGame.gameStage.removePanListener(this);
		remove();
	}
	
	/**
	 * Sets the creationTime to currentTime
	 */
	private void setCreationTime() {
		startTimer = Utility.getCurrentEpochTime();
	}

	/**
	 * Resets the creationTime
	 */
	private void resetCreationTime() {
		startTimer = 0;
	}

	/**
	 * Shows floating text which indicates the user that he has received a certain number of doobers which adds up to his respective resources.
	 */
	private void notifyUserAboutResourceOrCollectableCredit() {
		if (resourceType != null) {
			FloatingText resourceCredit = new FloatingText(KiwiGame.getSkin(), resourceType.getName(), "+ " + resourceOrCollectableQuantity + " "
					+ resourceType.getName(), 0);
			// Anchors the text at the centre of the unscaled bounds.
			resourceCredit.setX(getX() + getWidth()/2);
			resourceCredit.setY(getY() + getHeight()/2);
			KiwiGame.uiStage.getNonOverlayGroup().addActor(resourceCredit);
			resourceCredit.startMovingAnimation();
			
		}

		// This is not an else branch, so a doober with both types set shows two texts.
		if (collectableType != null) {
			FloatingText collectableCredit = new FloatingText(KiwiGame.getSkin(), "specialitems", "+ " + resourceOrCollectableQuantity + " "
					+ collectableType.getName(), 0);
			collectableCredit.setX(getX() + getWidth()/2);
			collectableCredit.setY(getY() + getHeight()/2);
			KiwiGame.uiStage.getNonOverlayGroup().addActor(collectableCredit);
			collectableCredit.startMovingAnimation();
		}
	}

	/**
	 * Creates a heart beat like action which makes the doobers indicate that they can be collected. Uses actions in libgdx and provides parameters through Config file.
	 */
	private static Action animateHeartBeat() {
		// Each call builds a new endless cycle: scale to idle, to DOOBER_SCALE, back to idle over
		// twice the scale time, to DOOBER_SCALE again, then a scaleTo the same value that acts as
		// a pause of IDLE_DOOBER_WAIT_TIME.
		Action action = Actions.forever(Actions.sequence(Actions.scaleTo(Config.IDLE_DOOBER_SCALEX, Config.IDLE_DOOBER_SCALEY, Config.IDLE_DOOBER_SCALE_TIME),
				Actions.scaleTo(Config.DOOBER_SCALE, Config.DOOBER_SCALE, Config.DOOBER_SCALE_TIME), Actions.scaleTo(Config.IDLE_DOOBER_SCALEX, Config.IDLE_DOOBER_SCALEY, 2
						* Config.DOOBER_SCALE_TIME), Actions.scaleTo(Config.DOOBER_SCALE, Config.DOOBER_SCALE, Config.DOOBER_SCALE_TIME), Actions.scaleTo(Config.DOOBER_SCALE,
						Config.DOOBER_SCALE, Config.IDLE_DOOBER_WAIT_TIME)));
		return action;
	}

	public void deActivate() {

		// The guard stops a second call from overwriting timeLapsed with a value measured against
		// Long.MAX_VALUE.
		if (isVisible()) {
			setVisible(false);
			setTouchable(Touchable.disabled);
			timeLapsed = Utility.getCurrentEpochTime() - startTimer;
			// Current time minus Long.MAX_VALUE is far below the threshold, so act cannot trash a
			// hidden doober.
			startTimer = Long.MAX_VALUE;
		}
	}

	public void reActivate() {

		setVisible(true);
		setTouchable(Touchable.enabled);
		// Resumes where the countdown paused: deactivated 4 units after start and reactivated at
		// 1050, startTimer becomes 1046. Without an earlier deActivate, timeLapsed is 0 and the
		// lifetime restarts.
		startTimer = Utility.getCurrentEpochTime() - timeLapsed;

	}


	@Override
	public void pan(float deltaX, float deltaY) {
		setX(getX() + deltaX);	
		setY(getY() - deltaY);
	}
	
	public enum DooberState{
		POPPING_UP,
		RESTING,
		DISAPPEARING,
	}
}
