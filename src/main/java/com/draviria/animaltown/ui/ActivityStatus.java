/*
 * Shows a status widget over a placeable actor that displays one of two children at a time: a
 * countdown panel (a "ready in" text and hour, minute and second labels above a circular timer) or
 * a clipping health bar. Drawing, acting, positioning and width all go to the shown child only, so
 * nothing is drawn until initializeTimer or showHealthProgressBar picks one. initializeTimer must
 * run before updateTimer, which the caller feeds with elapsed milliseconds; once the elapsed time
 * reaches the circular bar's maximum, the owning actor is asked to deactivate this status.
 * activate and deactivate switch visibility and touch input together.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.util.Utility;

public class ActivityStatus extends Actor {
  /**
   * Minimum gap in elapsed milliseconds between refreshes of the countdown labels; the circular
   * bar is updated on every call regardless.
   */
  private static int TIMER_UPDATE_INTERVAL = 1000;
  private Actor currentActor;
  /**
   * Applied only to the health bar, read as a percentage from the config map, so a stored 150
   * becomes 1.5.
   */
  private float scaleFactor = 1.0F;
  float totalDurationInMillis = 0;
  /**
   * Elapsed time at the last label refresh; initializeTimer resets it to 0 so a new countdown
   * refreshes on its first full second.
   */
  int lastTimerUpdateTime = 0;
  private MyPlaceableActor actor;
  
  public  VerticalContainer progressBarContainer;

  private CustomLabel textLabel;
  private Label countDownHourLabel, countDownMinLabel, countDownSecLabel;
  private CircularTimerProgressBar progressBar;
  private ClippingProgressBar healthprogressbar;
  
  /**
   * Remembers which child is shown so that showHealthProgressBar does not shuffle again when
   * already in health mode.
   */
  private ContainerType currentContainer;
  private static enum ContainerType{
    UPGRADE,
    HEALTH,
  }
   
  
  public ActivityStatus(Skin skin, MyPlaceableActor actor) {
    this.actor = actor;
    String trainingCenter= actor.userAsset.getAsset().getProperty("trainingcenter");
    if (trainingCenter != null) {      
        // Only assets with a trainingcenter property get a custom scale; the default of 100 gives
        // 1.0 when the key is absent from the map.
        scaleFactor = Config.HEALTHBAR_SCALED_VALUES.get(trainingCenter, 100) / 100f; // 100 is default value in case we change in Json file accidently 
    }
    
    progressBarContainer = new VerticalContainer();
    
    // Built from a copy of the shared skin style, so setting the blue font colour does not
    // recolour every label that uses HYBREA_21.
    Label.LabelStyle countDownLabelStyle = new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
    countDownLabelStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
    
    textLabel = new CustomLabel(UiText.READY_IN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
    textLabel.setAlignment(Align.bottom);
    
    VerticalContainer textContainer = new VerticalContainer();
    textContainer.setBackground(getNinePatchBackground());
    // The negative bottom pad pulls the countdown row up under the text.
    textContainer.add(textLabel).expandX().fillX().padLeft(UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(-UIProperties.EIGHT.getValue());

    Container countDownContainer = new Container();
    countDownHourLabel = new CustomLabel("00", countDownLabelStyle);
    countDownContainer.add(countDownHourLabel);
    countDownContainer.add(new CustomLabel(":", countDownLabelStyle));

    countDownMinLabel = new CustomLabel("00", countDownLabelStyle);
    countDownContainer.add(countDownMinLabel);
    countDownContainer.add(new CustomLabel(":", countDownLabelStyle));

    countDownSecLabel = new CustomLabel("00", countDownLabelStyle);
    countDownContainer.add(countDownSecLabel);

    textContainer.add(countDownContainer).padBottom(UIProperties.TWENTY.getValue());
    // The negative bottom pad overlaps the text panel onto the top of the circular bar.
    progressBarContainer.add(textContainer).expandX().fillX().padBottom(-UIProperties.TWENTY_FOUR.getValue());

    // Built with 60000 ms; initializeTimer later passes the real duration to the bar.
    progressBar = new CircularTimerProgressBar(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE), 60000.0F);
    progressBarContainer.add(progressBar).expand();
    // Clicks on the countdown panel are reported to the owning actor.
    progressBarContainer.setListener(actor);
    
    healthprogressbar= new ClippingProgressBar(getProgressBarBaseAsset().getAsset(), getProgressBarGreenFill().getAsset(),getProgressBarBrownFill().getAsset(), getProgressBarRedFill().getAsset());
    // The bar spans 0 to full health, truncated to int, and starts at the actor's current health.
    healthprogressbar.initialize(0, (int)actor.getFullHealth());
    healthprogressbar.setScale(scaleFactor);
    healthprogressbar.updateProgress(actor.getHealth());
    
    currentContainer = ContainerType.UPGRADE;
    
  }
  
  public static UiAsset getProgressBarBaseAsset(){
    return UiAsset.get("healthmeter", "healthbarbase");
  }
  
  public static UiAsset getProgressBarBrownFill(){
    return UiAsset.get("healthmeter", "healthbarhalf");
  }
  
  public static UiAsset getProgressBarGreenFill(){
    return UiAsset.get("healthmeter", "healthbarprogress");
  }
  public static UiAsset getProgressBarRedFill(){
    return UiAsset.get("healthmeter", "healthbarempty");
  }

  public static UiAsset getProgressBarFillAsset() {
    return UiAsset.get("healthmeter", "bghealthcolor1");
  }
  
  public static NinePatch getNinePatchBackground() {
    UiAsset bgAsset = UiAsset.get("ui/text_shadow.png", false);
    return bgAsset.getNinePatch((int) UIProperties.SEVEN.getValue(), (int) UIProperties.SEVEN.getValue(),
        (int) UIProperties.SEVEN.getValue(), (int) UIProperties.SEVEN.getValue());
  }
  
  /**
   * The shown child becomes the target of draw, act, setX, setY and getWidth; the hidden one is
   * not moved afterwards.
   */
  private void shuffle(Actor toShowContainer, Actor toHideContainer) {
    toShowContainer.setVisible(true);
    toHideContainer.setVisible(false);
    currentActor = toShowContainer;
  }

  @Override
  public void draw(SpriteBatch batch, float parentAlpha) {
    if (currentActor != null) {
      currentActor.draw(batch, parentAlpha);
    }
  }

  @Override
  public void act(float delta) {
    if (currentActor != null) {
      currentActor.act(delta);
    }
  }

  @Override
  public void setX(float x) {
    super.setX(x);
    if (currentActor != null) {
      currentActor.setX(x);
    }
  }

  @Override
  public void setY(float y) {
    super.setY(y);
    if (currentActor != null) {
      currentActor.setY(y);
    }
  }

  @Override
  public float getWidth() {
    // Returns 0 before any child is shown, which attach then uses when it centres this widget.
    return currentActor != null ? currentActor.getWidth() : 0;
  }

  public void initializeTimer(float totalDurationInMillis) {
    this.totalDurationInMillis = totalDurationInMillis;
    lastTimerUpdateTime = 0;
    // The labels start at the full duration in whole seconds, e.g. 90500 ms gives 90.5, truncated
    // to 90.
    Utility.updateTimer((long) (totalDurationInMillis / 1000f), countDownHourLabel, countDownMinLabel, countDownSecLabel);
    progressBar.initializeTimer(totalDurationInMillis);
    
    shuffle(progressBarContainer, healthprogressbar);
    currentContainer = ContainerType.UPGRADE;  
  }

  public void updateTimer(int elapsedTimeInMillis) {
    // While hidden, neither the bar nor the labels advance, and the completion check is skipped.
    if (isVisible()) {
      
      progressBar.updateTimer(elapsedTimeInMillis);
      // Completion is judged by the bar's maximum value, not by totalDurationInMillis.
      if (elapsedTimeInMillis >= progressBar.getMaximumValue()) {
        actor.deactivateActivityStatus();
      }
      // Example with total 90000: elapsed 2500 after a refresh at 1000 gives a gap of 1500, so
      // secIntervals is 2 and the labels show (90000 - 2000) / 1000 = 88 s; the next refresh waits
      // for elapsed 3500, because the unrounded 2500 is stored.
      if (elapsedTimeInMillis - lastTimerUpdateTime >= TIMER_UPDATE_INTERVAL) {
        lastTimerUpdateTime = elapsedTimeInMillis;
        int secIntervals = (elapsedTimeInMillis / 1000);
        Utility.updateTimer((long) (totalDurationInMillis - secIntervals * 1000) / 1000L, countDownHourLabel, countDownMinLabel, countDownSecLabel);    
      }
    }
  }

  public void showCallout(Activity activity) {
  }
  
  
  public void showHealthProgressBar(){
    if(currentContainer != ContainerType.HEALTH){
      shuffle(healthprogressbar,progressBarContainer);
      currentContainer = ContainerType.HEALTH; 
    }
  }
  
  /**
   * Hides the whole status, not just the health bar, and through deactivate also disposes the
   * circular bar.
   */
  public void closeHealthProgressBar(){
    deactivate();
  }
  
  public void updateHealthProgressBar(){
    healthprogressbar.updateProgress(actor.getHealth());
  }
  
  public void attach(MyPlaceableActor actor){
    // bit 8 of the alignment selects placement above the actor's image
    if ((actor.getAlignment() & 8) != 0) {
      // Centres this widget on the image width and raises it by the image height plus ten, capped
      // at CONTAINER_ATTACH_MAX_HEIGHT; when capped, the ten is not added.
      setX(actor.getX() + (actor.getImageWidth() - getWidth()) / 2);
      float y = actor.getY();
      setY(y + (actor.getImageHeight() > Config.CONTAINER_ATTACH_MAX_HEIGHT ? Config.CONTAINER_ATTACH_MAX_HEIGHT : actor.getImageHeight() + UIProperties.TEN.getValue()));
    }
    else{
      // The other case centres on the actor's full width and sits twenty units below the top of
      // its image.
      setX(actor.getX() + (actor.getWidth() - this.getWidth()) / 2);
      setY(actor.getY() + actor.getImageHeight() - UIProperties.TWENTY.getValue());
    }
  }

  public Container getProgressBarContainer() {
    return progressBarContainer;
  }

  public void setLabelText(String text){    
    textLabel.setText(text);
  }
  
  public CircularTimerProgressBar getProgressBar(){
    return progressBar;
  }

  public float getScaleFactor() {
    return scaleFactor;
  }
  
  
  public void activate() {
    setVisible(true);
    this.setTouchable(Touchable.enabled);
  }

  public void deactivate() {
    setVisible(false);
    this.setTouchable(Touchable.disabled);
    // Each deactivation, including closeHealthProgressBar, also disposes the circular timer bar.
    progressBar.dispose();
  }

}
