/*
 * Shows the popup that invites the player to install or open another game and offers supplies as
 * the reward, plus static hooks that configure and run the campaign. initializeContent reads the
 * supply reward out of the game's encoded rewards and picks the button text from the install
 * state. click then hides the popup and reports the source update to the server, and the install
 * button also opens the game or its install link. initializeCrossPromo reads its thresholds from
 * game parameters, and processXPromoCampaign passes a new level to the campaign check.
 */
package com.draviria.animaltown.ui.xpromo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.util.CrossPromoGame;

public class LaunchXpromoPopUp extends BaseXpromoPopUp {

    public LaunchXpromoPopUp(CrossPromoGame game) {
        super(game, Utility.toUpperCase(game.gameName), WidgetId.XPROMO_NEW_GAME_POPUP);
    }

    @Override
    protected void initializeContent(){
        // Rewards are pipe-separated key:value pairs; for example "supply:5|coins:100" yields
        // supplyRewards "5". With no supply entry the text shows 1, and a later supply entry
        // overrides an earlier one.
        String[] resArray = game.encodedRewards.split("\\|");
        String supplyRewards = "1";
        for(String s : resArray) {
            String[] res = s.split(":");
            if(res[0].equals("supply")){
                supplyRewards = res[1];
            }
        }
        String desc = "Download for FREE\nReach Level 5\n Get +"+supplyRewards+" Supplies!";
        Label descLabel = new CustomLabel(desc, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_WHITE));
        descLabel.setAlignment(Align.center, Align.center);
        content.add(descLabel).top().expandX().padTop(5);

        TextureAssetImage supplyImage = new TextureAssetImage(UiAsset.SUPPLY_IMAGE);
        supplyImage.setX(content.getWidth() - supplyImage.getWidth() - 37);
        supplyImage.setY(content.getHeight() - supplyImage.getHeight());
        content.addActor(supplyImage);

        GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get(Config.XPROMO_PATH + game.gameNameImage,0,0,421,161, false);
        TextureAssetImage gameImage = new TextureAssetImage(asset);
        gameImage.setX(((content.getWidth() - gameImage.getWidth())/2));
        gameImage.setY(69);
        content.addActor(gameImage);

        String buttonText;
        // Any state other than UNINSTALLED shows GO.
        if(game.gameState == CrossPromoGame.XpromoGameState.UNINSTALLED) {
            buttonText = "INSTALL";
        } else {
            buttonText = "GO";
        }
        Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_MID,
                UiAsset.BUTTON_MID_H, WidgetId.XPROMO_INSTALL_BUTTON, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));

        button.bottom().expandY().padBottom(12).padLeft(10);
        button.getWidget().getCells().get(0).padBottom(5);
    }

    @Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
            case CLOSE_BUTTON: {
                // Both buttons stash the popup and send the same source update; only the install
                // button goes on to launch the game.
                this.stash();
                updateSourceInfo();
                break;
            }
            case XPROMO_INSTALL_BUTTON: {
                this.stash();
                launchXpromoGame();
                break;
            }
			default:
			break;
		}
	}

    private void launchXpromoGame() {
        updateSourceInfo();
        // Only INSTALLED opens the package directly; every other state sends the player to the
        // install link.
        if(game.gameState == CrossPromoGame.XpromoGameState.INSTALLED) {
            KiwiGame.intentSender.launchPackage(game.packageName);
        } else {
            KiwiGame.intentSender.launchUri(game.installLink);
        }
    }

    private void updateSourceInfo() {
        String email = User.userPreferences.getPrimaryEmail();
        String deviceId = User.userPreferences.getDeviceId();
        // Reports the campaign id, its action and the raw encoded rewards together with the user's
        // email and device id.
        ServerApi.takeAction(ServerAction.XPROMO_SOURCE_UPDATE, email, deviceId, game.id, game.action, game.encodedRewards );
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    public static void initializeCrossPromo() {
        // Missing parameters fall back to level 3 and 24*60*60 = 86400, a day in seconds. A
        // present but non-numeric value makes Integer.parseInt throw NumberFormatException.
        GameParameter minLevel = AssetHelper.getGameParameter(GameParameter.GameParam.PROMO_INITIAL_LEVEL.getKey());
        int xPromo_min_level;
        if(minLevel != null) {
            xPromo_min_level = Integer.parseInt(minLevel.value);
        } else {
            xPromo_min_level = 3;
        }
        GameParameter timer = AssetHelper.getGameParameter(GameParameter.GameParam.PROMO_INCREMENTAL_TIME.getKey());
        int xPromo_timer;
        if(timer != null) {
            xPromo_timer = Integer.parseInt(timer.value);
        } else {
            xPromo_timer = 24*60*60;
        }
        CrossPromoGame.initialize(AssetHelper.getCrossPromoDao(), xPromo_min_level, xPromo_timer, KiwiGame.uiStage);
    }

    public static void processXPromoCampaign(Level newLevel) {
        // Passes the new level number, the current server epoch time from Utility, the user
        // preferences and the platform context object.
        CrossPromoGame.checkAndgetXPromoGame(newLevel.level, Utility.getCurrentEpochTimeOnServer(), User.userPreferences,
                KiwiGame.deviceApp.getContextObject(), true);
    }
}
