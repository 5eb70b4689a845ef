/*
 * Builds a large congratulation popup for a rise in happy points (the MEDAL resource). It shows
 * cub and panda images with speech boxes, a particle emitter, a scroll window listing the non-zero
 * level-up rewards, and a line giving the town's current maximum house count. The constructor
 * stores the reward map and builds everything in one pass. initializeBackgroundDecorations must
 * run before showRewardsContainer, because it creates the rewardsDisplayTile that the second
 * method fills. Clicking the close button stashes the popup, and the focus hooks do nothing.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.common.particleEmitter;
import com.draviria.animaltown.user.User;

import java.util.HashMap;
import java.util.Map;

public class HappinessPopUp extends PopUp implements IClickListener {

  VerticalContainer rewardsDisplayTile;
  HashMap<DbResource.Resource, Integer> levelUpRewards;

  public HappinessPopUp(Map<DbResource.Resource, Integer> rewards) {
    super(UiAsset.BACKGROUND_LARGE, WidgetId.HAPPINESS_POPUP);

    // The cast requires the caller to pass a HashMap; any other Map implementation throws
    // ClassCastException here.
    this.levelUpRewards = (HashMap<DbResource.Resource, Integer>) rewards;
    initializePopup();
  }

  private void initializePopup() {
    initializeBackgroundDecorations();
    // The count is read once at construction, so the text shows the medal total at the moment the
    // popup is built.
    String announcement = "You have reached " + User.getResourceCount(DbResource.Resource.MEDAL) + " Happy Points!";
    String title = UiText.CONGRATULATIONS.getText();
    initTitleDescAndCloseButton(title, announcement, LabelStyleName.HAPPINESS_POPUP_TITLE, LabelStyleName.BOLD_18_CUSTOM_BROWN, 322, -6,
        (int) getWidth(), UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H);
    // This padding adjusts the close-button cell created by the previous call, so it must come
    // after it.
    getCell(WidgetId.CLOSE_BUTTON).padRight(20).padTop(12);

    showRewardsContainer();
  }

  private void initializeBackgroundDecorations() {
    PopUp.addRotatingImage(this, 1, getWidth() / 2 - 20, 260);

    Image cub = new TextureAssetImage(UiAsset.HAPPY_LEVEL_UP_CUB);
    cub.setX(40);
    cub.setY((getHeight() - cub.getHeight()) / 2 - 45);
    addActor(cub);

    Image happyIcons = new TextureAssetImage(UiAsset.HAPPY_ICONS);
    happyIcons.setX((getWidth() - UiAsset.HAPPY_ICONS.getWidth()) / 2);
    // The icons sit three quarters of the cub's height above the cub's bottom edge; for a cub 200
    // pixels high, that is 150 above cub.getY().
    happyIcons.setY(cub.getY() + UiAsset.HAPPY_LEVEL_UP_CUB.getHeight() * 3 / 4);

    Image panda = new TextureAssetImage(UiAsset.HAPPY_LEVEL_UP_PANDA);
    panda.setX(getWidth() - panda.getWidth() - 45);
    panda.setY(cub.getY() + 39);
    addActor(panda);

    Container cubDialog = new Container(UiAsset.CUB_DIALOG_BOX);
    cubDialog.setX(cub.getY());
    cubDialog.setY(cub.getY() + UiAsset.HAPPY_LEVEL_UP_CUB.getHeight() - 7);
    addActor(cubDialog);
    cubDialog.addLabel(UiText.HAPPINESS_INCREASED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
    // Cell 0 is the label just added, since the dialog container starts without cells.
    cubDialog.getCells().get(0).pad(10, 13, 0, 0);

    Container pandaDialog = new Container(UiAsset.PANDA_DIALOG_BOX);
    pandaDialog.setX(panda.getX() + 25);
    pandaDialog.setY(panda.getY() + UiAsset.HAPPY_LEVEL_UP_PANDA.getHeight() - 5);
    addActor(pandaDialog);
    pandaDialog.addLabel(UiText.MORE_HOUSES.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
    pandaDialog.getCells().get(0).pad(10, 12, 0, 0);

    particleEmitter emitter = new particleEmitter(0, 50, 60, 0, 3);
    addActor(emitter);

    // The icons are added after the emitter so that scene2d, which draws children in insertion
    // order, paints them over the particles.
    addActor(happyIcons);
    rewardsDisplayTile = new VerticalContainer(UiAsset.HAPPY_LEVEL_UP_SCROLL_WINDOW);
    rewardsDisplayTile.setX((getWidth() - UiAsset.HAPPY_LEVEL_UP_SCROLL_WINDOW.getWidth()) / 2 - 3);
    rewardsDisplayTile.setY(panda.getY() + 10);
    addActor(rewardsDisplayTile);
  }

  private void showRewardsContainer() {
    Label msg = new CustomLabel("Rewards", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));

    rewardsDisplayTile.add(msg).top().center().expand();

    Table rewardsTable = new Table();
    // HashMap iteration order is unspecified, so the left-to-right order of reward tiles is not
    // fixed.
    for (DbResource.Resource res : levelUpRewards.keySet()) {
      // Zero quantities are left out, so the table can be empty if every reward is zero.
      if (levelUpRewards.get(res) != 0) {
        rewardsTable.add(new Rewards(res, levelUpRewards.get(res), LabelStyleName.HYBREA_18)).padRight(4);
      }
    }
    // The preferred width fits two reward backgrounds side by side plus 8 pixels; for a background
    // 80 wide, that is 168.
    rewardsDisplayTile.add(rewardsTable).prefWidth(UiAsset.HAPPY_LEVEL_UP_REWARDS_BG.getWidth() * 2 + 8).center().expand().padLeft(6).
        padBottom(3);

    int maxHouseCount = User.getCurrentMaxHouseCount();
    Label label = new CustomLabel("Your town can now support " + maxHouseCount + " houses!", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),
        Label.LabelStyle.class));
    label.setX(rewardsDisplayTile.getX() - rewardsDisplayTile.getWidth() / 2 - 25);
    label.setY(rewardsDisplayTile.getY() - 30);
    addActor(label);
  }

  @Override
  public void click(WidgetId widgetId) {
    switch (widgetId) {
      case CLOSE_BUTTON:
        // The close button is the only widget handled here; clicks with any other id are ignored.
        stash();
        break;
      default:
        break;
    }
  }

  @Override
  public void unfocus() {

  }

  @Override
  public void focus() {

  }

  @Override
  protected void pushRequiredTextureAssets() {

  }

  /**
   * A single reward tile: the resource icon centred on the reward background, with a "+quantity"
   * label stacked below it.
   */
  public static class Rewards extends VerticalContainer {
    public Rewards(DbResource.Resource res, int quantity, LabelStyleName style) {
      Container image = new VerticalContainer(UiAsset.HAPPY_LEVEL_UP_REWARDS_BG);
      // The icon path is the resource folder, then a slash, then the resource's name followed by
      // "_button_large.png".
      String imagePath = Config.ASSET_FOLDER_RESOURCES + "/" + res.getName() + "_button_large.png";
      UiAsset asset = new UiAsset(imagePath, 0,0, res.getIconDimensions().width, res.getIconDimensions().height, false);
      TextureAssetImage assetImg = new TextureAssetImage(asset);
      // The icon is centred in the background; a background 100 wide with an icon 60 wide gives x
      // = 20.
      assetImg.setX((image.getWidth() - asset.getWidth()) / 2);
      assetImg.setY((image.getHeight() - asset.getHeight()) / 2);
      image.addActor(assetImg);
      add(image);
      Label label = new CustomLabel("+" + quantity, KiwiGame.getSkin().get(style.getName(), Label.LabelStyle.class));
      // The negative top padding pulls the label 4 pixels up toward the tile.
      add(label).padTop(-4);
    }
  }

}
