/*
 * Draws a countdown ring: a coloured arc grows clockwise from the top as elapsed time nears a
 * total. The arc sits over a hidden red disc and under fixed cover images and one swappable
 * category icon. Callers pass elapsed milliseconds to updateTimer, which turns them into an angle
 * and asks drawarc to paint only the new slice as radial spokes. The spokes go into a pixmap that
 * keeps earlier ones, and after each draw the pixmap is uploaded again into one reused texture
 * shown by img. initializeTimer resets the angles and rebuilds the textures, so calling it
 * restarts the ring.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;

public class CircularTimerProgressBar extends Container{
	/**
	 * Collects every spoke drawn since the last reset and is cleared only by disposal, which is
	 * how earlier slices stay visible.
	 */
	private Pixmap pixmap;
	private Texture pixmaptex;
	private Image img;
	/**
	 * Elapsed milliseconds at the last redraw, used to throttle updateTimer; lastAngle is the
	 * angle already painted and newAngle the target of the current update.
	 */
	private long lastTimerUpdateTime = 0;
	private float newAngle = 0;
	private float lastAngle = 0;
	private float totalTimeInSec = 0;
	private static int TIMER_UPDATE_INTERVAL = 1000;//in milli secs
	private Color progressBarColor;
	private Image redCircleImage;
	/**
	 * Spoke density: updateTimer draws this many lines per degree of new arc, so larger values
	 * give a denser fill and more drawLine calls.
	 */
	private int steps = (int) UIProperties.THIRTY.getValue();
	/**
	 * Pixel radius of the ring; both pixmaps are 2*radius wide and high, with the centre at
	 * (radius, radius).
	 */
	private double radius= UIProperties.THIRTY_ONE.getValue();
	private Texture redPixMapTex;
	private TextureAssetImage iconImage;
	
	
	private static UiAsset getBgTimerAsset () {
		return UiAsset.get("callout", "bgtimer");
	}
	
	private static UiAsset getBgTimerCoverAsset () {
		return UiAsset.get("callout", "bgbrowncover");
	} 
	
	private static UiAsset getTimerCoverAsset () {//timerhg
		return UiAsset.get("callout", "timerhg");
	}  
	
	
	private static UiAsset getAircraftAsset() {
		return UiAsset.get("callout", "iconaircraft");
	}
	
	private static UiAsset getBuildingAsset() {
		return UiAsset.get("callout", "iconbuilding");
	}
	
	private static UiAsset getInfantryAsset() {
		return UiAsset.get("callout", "iconinfantry");
	}
	
	private static UiAsset getRepairAsset() {
		return UiAsset.get("callout", "iconrepair");
	}
	
	private static UiAsset getResearchAsset() {
		return UiAsset.get("callout", "iconresearch");
	}
	
	private static UiAsset getTankAsset() {
		return UiAsset.get("callout", "icontank");
	}
	
	private static UiAsset getUpgradeAsset() {
		return UiAsset.get("callout", "iconupgrade");
	}
	
	private static UiAsset getRemovingAsset() {
		return UiAsset.get("callout", "iconremove");
	}

	public CircularTimerProgressBar(Color bgColor,float totalTimeInSec) {
		super(getBgTimerAsset());
		this.progressBarColor = bgColor;
		// Must run before the stack call below, because drawarc inside it is what creates img.
		initializeTimer(totalTimeInSec);
		
	     TextureAssetImage bgTimerTopAsset = new TextureAssetImage(getBgTimerCoverAsset());
	     TextureAssetImage timerTimerRemainingAsset = new TextureAssetImage(getTimerCoverAsset());
		initializeRedCircleImage();
		// The red disc goes first in the stack so the progress arc is drawn over it.
		stack(redCircleImage,img).expand().padTop(UIProperties.MINUS_THIRTEEN.getValue()).padLeft(UIProperties.MINUS_ONE.getValue());
		timerTimerRemainingAsset.setX(UIProperties.ONE.getValue());
		timerTimerRemainingAsset.setY(UIProperties.ONE.getValue());
		addActor(timerTimerRemainingAsset);
		bgTimerTopAsset.setX(UIProperties.ONE.getValue());
		bgTimerTopAsset.setY(UIProperties.ONE.getValue());
		// Children added later draw on top, so the order is remaining-time overlay, then top
		// cover, then the icon added last.
		addActor(bgTimerTopAsset);
		addAircraftIcon();
	}
	
	 /**
	  * Draws nSteps spokes from the centre to the circle, starting at startingAngle (degrees
	  * clockwise from the top) and stepping back by angleToDraw/nSteps each time, then uploads the
	  * pixmap again. Example: startingAngle 90, angleToDraw 30 and nSteps 3 give spokes at 90, 80
	  * and 70 degrees.
	  */
	 public void drawarc(double radius, float startingAngle, float angleToDraw, int nSteps) {
		      // Created lazily with the current bar colour; later calls keep painting into this
		      // same pixmap.
		      if(pixmap == null) {
		    	  pixmap = new Pixmap((int)(2*radius),(int)(2*radius), Pixmap.Format.RGBA8888);
		    	  pixmap.setColor(progressBarColor);
		      }
		      double th  = Math.toRadians(angleToDraw/nSteps);
		      double cth = Math.cos(th);
		      double sth = Math.sin(th);
		      // x grows to the right with sin, and y is subtracted below because pixmap rows grow
		      // downward, so 0 degrees points straight up and 90 points right.
		      double dx = radius * Math.sin(Math.toRadians(startingAngle));
		      double dy = radius * Math.cos(Math.toRadians(startingAngle));

		      for(int i=0;i<nSteps;++i) {
		         pixmap.drawLine((int)radius, (int)radius, (int)(radius+dx), (int)(radius-dy));
		         double dx0 = dx;
		         // Rotates the offset by -th; dx0 keeps the old x because dx is already
		         // overwritten when dy is computed.
		         dx = cth*dx - sth*dy;
		         dy = sth*dx0 + cth*dy;
		      }
		      if(pixmaptex == null) {
		    	  pixmaptex = new Texture(pixmap,Config.TEXTURE_FORMAT,false);
		      }
		      // The pixmap is pushed into the existing texture on every call, so the same texture
		      // and drawable show the updated arc.
		      pixmaptex.load(new PixmapTextureData(pixmap, null, false, false));   
		      if(img == null) {
		    	  img = new Image();
		      }
		      img.setDrawable(new TextureRegionDrawable(new TextureRegion(pixmaptex)));
	}
	 
	 private void initializeRedCircleImage() {
		// Releasing first leaves redPixMapTex null, so a fresh texture is always built for the new
		// disc.
		disposeRedTexture();
		Pixmap pixmap = new Pixmap((int)(2*radius),(int)(2*radius), Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.RED);
		pixmap.fillCircle((int)radius, (int)radius, (int)radius);
 	    
	    if(redPixMapTex == null) {
	    	redPixMapTex = new Texture(pixmap,Config.TEXTURE_FORMAT,false);
		}
    	redPixMapTex.load(new PixmapTextureData(pixmap, null, false, false));
		// This pixmap is needed only for the upload, unlike the arc pixmap, which is kept for more
		// drawing.
		pixmap.dispose();
		
	   if(redCircleImage == null) {
		   redCircleImage = new Image();
	   }
	   redCircleImage.setDrawable(new TextureRegionDrawable(new TextureRegion(redPixMapTex)));
	   // Hidden until displayRedCirleImage(true) is called.
	   redCircleImage.setVisible(false);
	}
	 
	public void setProgressBarColor(Color progressBarColor) {
		this.progressBarColor = progressBarColor;
		// Only spokes drawn afterwards use the new colour; pixels already in the pixmap keep
		// theirs.
		if(pixmap != null)
			pixmap.setColor(progressBarColor);
	}
	 
	public void setSteps(int steps) {
		// Takes effect on the next drawarc call; spokes already drawn are unchanged.
		this.steps = steps;
	}
	
	 public void initializeTimer (float totalDurationInMillis){
		// Releases the arc pixmap and texture so drawarc below recreates them empty, which clears
		// the previous ring; img is kept and only gets a new drawable.
		dispose();
		initializeRedCircleImage();
		// The argument is divided by 1000 here, so a value of 60000 gives a 60 second total.
		this.totalTimeInSec = totalDurationInMillis/1000;
		lastTimerUpdateTime = 0;
		lastAngle = 0;
		newAngle = 0;
		// With an angle of zero every spoke lands on the same upward line, so this call mainly
		// creates the pixmap, texture and img.
		drawarc(radius,0,0,steps);
	 }
	 
	 public void displayRedCirleImage(boolean visible) {
		 redCircleImage.setVisible(visible);
	 }
	 
	 /**
	 * @param elapsedTimeInMillis - milli secs
	 */
	public void updateTimer(long elapsedTimeInMillis) {
		 // Redraws at most once per TIMER_UPDATE_INTERVAL of elapsed time; a zero total leaves the
		 // ring untouched.
		 if(elapsedTimeInMillis - lastTimerUpdateTime >= TIMER_UPDATE_INTERVAL) {
			 if(totalTimeInSec != 0) {
				 // Elapsed fraction of the total times 360, capped at a full circle. Example: a 60
				 // s total with 15000 ms elapsed gives 90 degrees.
				 newAngle = (360 * elapsedTimeInMillis)/(totalTimeInSec * 1000);
				 newAngle = Math.min(newAngle, 360);
				 // Less than one new degree is skipped without moving lastTimerUpdateTime, so the
				 // next call tries again at once.
				 if(newAngle-lastAngle < 1.0f) {
					 return;
				 }
				 // Spokes for the new slice only; going from 0 to 90 degrees this is 90*steps
				 // lines, drawn from 90 back toward 0.
				 int currentStep = (int)(steps*(newAngle-lastAngle));
				 if(lastAngle <= 360) {
					 drawarc(radius,newAngle,newAngle-lastAngle,currentStep);
				 } else {
					 disposePixMap();
					 redCircleImage.setVisible(false);
					 dispose();
				 }
				 // Stored only after a redraw, so the next slice starts where this one ended.
				 lastAngle = newAngle;
				 lastTimerUpdateTime = elapsedTimeInMillis;
			 }
		 }
	 }
	
	 public float getMaximumValue() {
		 // Total duration in milliseconds.
		 return totalTimeInSec * 1000;
	 }
	 
	 public void disposePixMap() {
		 if(pixmap != null) {
			 pixmap.dispose();
			 pixmap = null;
		 }
	 }
	 
	 public void disposeRedTexture() {
		 if(redPixMapTex != null) {
			 redPixMapTex.dispose();
			 redPixMapTex = null;
		 }
	 }
	 
	 public void disposeTexture() {
		 if(pixmaptex != null) {
			 pixmaptex.dispose();
			 pixmaptex = null;
		 }
	 }
	 
	 /**
	  * Releases the native resources of the arc and of the red disc; initializeTimer rebuilds
	  * them.
	  */
	 public void dispose() {
		disposePixMap();
		disposeTexture();
		disposeRedTexture();
	 }
	 
	//change the icon based on building, Tank, repair, infantry, remove
	 private void setIconImage(UiAsset iconImage) {
		// Added as the last child, so the icon draws over the cover images.
		this.iconImage = new TextureAssetImage(iconImage);
		this.iconImage.setX(UIProperties.ONE.getValue());
		this.iconImage.setY(UIProperties.ONE.getValue());
		addActor(this.iconImage);
		invalidateHierarchy();
	}
	 
	//Aircraft icons
	public void addAircraftIcon() {
		removeIcon();
		setIconImage(getAircraftAsset());
	} 

	//building icon
	public void addBuildingIcon() {
		removeIcon();
		setIconImage(getBuildingAsset());
	}
	
	//Infantry icon
	public void addInfantaryIcon() {
		removeIcon();
		setIconImage(getInfantryAsset());
	}	
	
	//repair icon
	public void addRepairIcon() {
		removeIcon();
		setIconImage(getRepairAsset());
	}
	
	//research icon
	public void addResearchIcon() {
		removeIcon();
		setIconImage(getResearchAsset());
	}	
	
	//tank icon
	public void addTankIcon() {
		removeIcon();
		setIconImage(getTankAsset());
	}	
	
	//upgrade icon
	public void addUpgradeIcon() {
		removeIcon();
		setIconImage(getUpgradeAsset());
	}	
	
	//removing icon
	public void addRemovingIcon() {
		removeIcon();
		setIconImage(getRemovingAsset());
	}

	public void removeIcon () {
		// Takes the current icon off the display; the field still refers to it until setIconImage
		// replaces it.
		if (iconImage != null)
			removeActor(iconImage);
	}
}
