/*
 * Runs the user's side of an attack on an enemy base from the bottom HUD. On construction every
 * non-powerup combat unit is copied, grouped per asset state into a selection button and placed
 * hidden on a corner tile, while powerups are set aside for the powerup popup. A tap on a map
 * tile, routed in by the overlay listener, moves all queued units in small batches to the nearest
 * map border and starts the attack. Damage and repair callbacks keep running user and enemy health
 * totals that drive the HUD bars, and a total reaching zero shortens the timer so that act() ends
 * the attack shortly after. endAttack reports loot, medals and damage percentages to the server,
 * or in test mode resets for another testbed run.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.IDamageListener;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.groups.OverlayGroup;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.RadioButtonsContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericJamPopup;
import com.draviria.animaltown.ui.popups.PowerUpPopUp;
import com.draviria.animaltown.ui.popups.TestbedAttackSelectPopup;
import com.draviria.animaltown.ui.popups.TestbedDefenseSelectWindow;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * Acts as the click listener for its own buttons and testbed windows, and as the damage listener
 * for every pre-placed attacking actor, so one instance owns all health totals and the attack
 * timer.
 */
public class CombatSelectionMenu extends Container implements IClickListener, IDamageListener {

    /**
     * Health totals at or below this are snapped to zero in onDamage, so float leftovers from many
     * fractional hits cannot keep a bar at 1%; for example 150 minus hits that leave 0.05 becomes
     * 0, giving 0% and ending the attack.
     */
    public static final float DAMAGE_PRECISION_ERROR_THRESHOLD = 0.1f;

    private Container selectionMenu;
    private Container attackMenu;
    private RadioButtonsContainer selectionContainer;
    private PowerUpPopUp powerupPopup;
    private TestbedAttackSelectPopup testbedAttackPopup;
    private TestbedDefenseSelectWindow testbedDefenseWindow;
    /**
     * One button per asset state. remove() also uses it to find the button that owns an actor's
     * state, and placeAll deploys the buttons in this map's iteration order, which a HashMap does
     * not fix.
     */
    private Map<AssetState, UnitSelectionButton> buttonMap = new HashMap<AssetState, UnitSelectionButton>();
    /**
     * Holds the per-button copies made by addUserAsset, not the originals from User.combatAssets;
     * removeAllAttackUnits walks this list.
     */
    private Array<UserAsset> prePlacedUserAssets = new Array<UserAsset>();
    /**
     * The constant's name is sent lowercased to the server, e.g. "timedout". KILLED wins over the
     * others: endAttack only sets RETREAT when neither TIMEDOUT nor KILLED is set, and updateTimer
     * never overwrites KILLED.
     */
    private enum AttackResultMode {
        NONE,
        TIMEDOUT,
        KILLED,
        RETREAT
    }

    private AttackResultMode attackResultMode = AttackResultMode.NONE;
    /**
     * Powerup assets grouped by their Asset. The map is handed to the PowerUpPopUp when that popup
     * is first created.
     */
    private Map<Asset, Array<UserAsset>> powerupUserAssets = new HashMap<Asset, Array<UserAsset>>();
    /**
     * The current totals move with onDamage and onRepair, the initial maximums are the
     * denominators for the HUD percentages, and the starting values are snapshots taken in
     * startAttack for the damage percentages in endAttack. The enemy pair comes only from the
     * public setters.
     */
    private float currentUserHealth = 0f;
    private float initialUserMaxHealth = 0f;
    private float startingUserHealth = 0f;
    private float currentEnemyHealth = 0f;
    private float initialEnemyMaxHealth = 0f;
    private float startingEnemyHealth = 0f;
    private TextButton autoAttackButton;
    /**
     * Side length of the square batch of tiles each button's units go to, so a value of 2 gives
     * four tiles per batch.
     */
    private static final int BATCH_TILES_COUNT = 2;

    /**
     * The same background is used for both the return-home and the next-enemy containers; the
     * next-enemy one draws it mirrored.
     */
    private static UiAsset getBgPlayerHPAsset() {
        return UiAsset.get("enemyhud", "bgattackreturnhome");
    }

    private static UiAsset getIconReturnHomeArrow() {
        return UiAsset.get("enemyhud", "iconreturnhomearrow");
    }

    /**
     * prePlaceCombatAssets must run before initializeLayout so the buttons and health totals
     * exist. Border boundaries are shown only when attacking a known or matchmade enemy, and the
     * overlay turns map taps into onTap calls.
     */
    public CombatSelectionMenu() {
        super(Config.HUD_BOTTOM_WIDTH, UiAsset.BUTTON_MID.getHeight());
        setListener(this);
        prePlaceCombatAssets();
        initializeLayout();
        KiwiGame.gameStage.showBoundaries(Config.currentSwitchMode == Config.SwitchMode.ENEMY_KNOWN ||  Config.currentSwitchMode == Config.SwitchMode.ENEMY_MATCHMAKING?true:false);
        KiwiGame.gameStage.addOverlay(new DeploymentListener());
    }

    /**
     * Resets the user totals, buttons and copies, then for each non-powerup asset makes a copy
     * through its state's button, places it hidden, adds its health to the totals, registers for
     * damage and links the original to the new actor. With no units, 0*100/0 is NaN in float
     * arithmetic, and the int cast of its ceiling gives 0.
     */
    public void prePlaceCombatAssets() {
        currentUserHealth = 0f;
        initialUserMaxHealth = 0f;
        prePlacedUserAssets.clear();
        buttonMap.clear();
        // Every unit is stacked on this tile, one in from the map start corner, until placeAll
        // moves it to the border.
        MyTileActor bottomTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.mapStartY + 1);
        for (UserAsset uAsset : User.combatAssets) {
            Asset asset = uAsset.getAsset();
            if (asset.isPowerup()) {
                if (!powerupUserAssets.containsKey(asset)) {
                    powerupUserAssets.put(asset, new Array<UserAsset>());
                }
                powerupUserAssets.get(asset).add(uAsset);
                continue;
            }
            AssetState state = uAsset.getState();
            // A button is created on the first unit of each state; later units of that state join
            // its queue.
            if (!buttonMap.containsKey(state)) {
                buttonMap.put(state, new UnitSelectionButton(state));
            }
            UserAsset copiedAsset = buttonMap.get(state).addUserAsset(uAsset);
            CombatActor placedActor = preplace(copiedAsset, bottomTile);
            // Totals sum current and full health; e.g. units at 80/100 and 50/50 give 130 of 150,
            // so the bar starts at ceil(86.67) = 87%.
            currentUserHealth += placedActor.getHealth();
            initialUserMaxHealth += placedActor.getFullHealth();
            prePlacedUserAssets.add(copiedAsset);
            placedActor.addDamageListener(this);
            uAsset.associatedActor = placedActor;
        }
        int initialUserPercentHealth = (int) Math.ceil((currentUserHealth * 100 / initialUserMaxHealth));
        KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(initialUserPercentHealth);
    }

    public void setCurrentEnemyHealth(float currentEnemyHealth) {
        this.currentEnemyHealth = currentEnemyHealth;
    }

    public void setInitialEnemyMaxHealth(float initialEnemyMaxHealth) {
        this.initialEnemyMaxHealth = initialEnemyMaxHealth;
    }

    /**
     * Hiding the actor and switching off its bodies keeps undeployed units out of play;
     * UnitSelectionButton.add shows them and turns the bodies on again.
     */
    private CombatActor preplace(UserAsset uAsset, MyTileActor tile) {
        CombatActor placedActor = place(uAsset, tile, false);
        placedActor.setVisible(false);
        placedActor.deactivateBodies();
        return placedActor;
    }

    /**
     * Sets the asset's position to the tile's iso coordinates and picks the actor class by side
     * before placing it. The facing comes from angleToOrigin cut to an int, which stays 0 until
     * placeAll has run, so pre-placed units face direction 0 and testbed defenses use the last
     * deployment angle.
     */
    private CombatActor place(UserAsset uAsset, MyTileActor tile, boolean isDefense) {
        uAsset.xpos = tile.isoX;
        uAsset.ypos = tile.isoY;
        uAsset.actorClass = isDefense?DefensiveCombatActor.class:AttackingCombatActor.class;
        CombatActor placedActor = (CombatActor) uAsset.place();
        placedActor.setWalkDirectionAsset((int) angleToOrigin);
        return placedActor;
    }

    public float getCurrentUserHealth() {
        return currentUserHealth;
    }

    public float getInitialUserMaxHealth() {
        return initialUserMaxHealth;
    }

    // Gets the nearest border tile relative to the current tile
    private MyTileActor getPlacementTile(MyTileActor tappedTile) {
        // Example with mapStartX = mapStartY = -20 and mapEndX = mapEndY = 20: a tap at (15, -10)
        // shifts to (34, 9), giving right 38-34=4, left 34, up 38-9=29 and down 9. Right is
        // lowest, so the result is (19, -10). Ties resolve in the order right, left, up, down, and
        // one branch always matches because lowestDistance equals one of the four.
        int finalTileX = Config.mapEndX - 1;
        int finalTileY = Config.mapEndY - 1;

        int newIsoX = tappedTile.isoX + Math.abs(Config.mapStartX + 1);         // offset from the map start on the X axis
        int newIsoY = tappedTile.isoY + Math.abs(Config.mapStartY + 1);         // offset from the map start on the Y axis

        int distanceFromRight = (Math.abs(Config.mapEndX - 1) + Math.abs(Config.mapStartX + 1)) - newIsoX;
        int distanceFromLeft = newIsoX;
        int distanceFromUp = (Math.abs(Config.mapEndY - 1) + Math.abs(Config.mapStartY + 1)) - newIsoY;
        int distanceFromDown = newIsoY;
        int lowestDistance = Math.min(Math.min(distanceFromRight, distanceFromLeft), Math.min(distanceFromUp, distanceFromDown));   //find out the lowest distance among 4 distances

        //Finds which border tile is near
        if (lowestDistance == distanceFromRight) {                //Right
            finalTileX = Config.mapEndX - 1;
            finalTileY = tappedTile.isoY;
        } else if (lowestDistance == distanceFromLeft) {          //Left
            finalTileX = Config.mapStartX + 1;
            finalTileY = tappedTile.isoY;
        } else if (lowestDistance == distanceFromUp) {            //Up
            finalTileX = tappedTile.isoX;
            finalTileY = Config.mapEndY - 1;
        } else if (lowestDistance == distanceFromDown) {          //Down
            finalTileX = tappedTile.isoX;
            finalTileY = Config.mapStartY + 1;
        }
        MyTileActor tile = MyTileActor.getTileActorAt(finalTileX, finalTileY);
        return tile;
    }

    //========================Arrangement Code Starting here============================
    private void placeAll(MyTileActor tappedTile) {
        // All units face the angle from the chosen border tile toward tile (0, 0), stored in
        // angleToOrigin for add() and place().
        MyTileActor unitPlacementOriginTile = getPlacementTile(tappedTile);
        MyTileActor enemyTile = MyTileActor.getTileActorAt(0, 0);
        angleToOrigin = unitPlacementOriginTile.getAngle(enemyTile);
        //Below are some variables,
        //The basic idea is to zoom to range of the tiles where units are going to be placed
        int startX = unitPlacementOriginTile.isoX;
        int startY = unitPlacementOriginTile.isoY;
        // The bounds start at opposite extremes so that the first chosen tile replaces both.
        float rectangleMaxX = -Config.getGameWidth();
        float rectangleMaxY = -Config.getGameHeight();
        float rectangleMinX = Config.getGameWidth();
        float rectangleMinY = Config.getGameHeight();
        // startXDiff and startYDiff only grow on their own side's turns: by +3 and -3 each time
        // the non-axis branch takes them.
        int startXDiff = 0;
        int startYDiff = 0;
        // Sums of each button's batch start tile, averaged after the loop to pick the tile the
        // camera pans to.
        int sumStartX = 0;
        int sumStartY = 0;
        int xCount = 0;
        int yCount = 0;
        //list for containing 4 empty unit placement zones
        List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();

        MyTileActor chosenTile = MyTileActor.getTileActorAt(0, 0);
        // The direction flips after every button so that batches alternate sides of the origin. On
        // an axis origin the offsets go -3, +6, -9, +12 as counter rises.
        int direction = -1;
        int counter = 0;
        for (UnitSelectionButton button : buttonMap.values()) {
            // Logs the id of each button's asset state.
            EventLogger.GENERAL.debug("PRINT", button.getPayload().id + "");
            sumStartX += startX;
            sumStartY += startY;
            xCount++;
            yCount++;

            int availableUnitCount = button.getAvailableCount();
            freeTiles.clear();
            // The list is cleared and refilled with the BATCH_TILES_COUNT squared tiles of the
            // batch square at the current start tile.
            freeTiles = getPlacementTiles(MyTileActor.getTileActorAt(startX, startY), freeTiles);

            //wraps around the free tiles when there are more units than tiles
            for (int i = 0; i < availableUnitCount; i++) {
                // The count is read before the loop, but each successful add() takes a unit from
                // the queue, so the loop runs a fixed number of times. With 6 units and 4 tiles
                // the tiles used are 0,1,2,3,0,1. A tile inside the base area is skipped by add(),
                // and that unit stays queued.
                chosenTile = freeTiles.get(i % freeTiles.size());
                button.add(chosenTile);
            }
            // Only the last tile chosen for each button updates the bounds.
            if (chosenTile.getX() < rectangleMinX) {
                rectangleMinX = chosenTile.getX();
            }
            if (chosenTile.getY() < rectangleMinY) {
                rectangleMinY = chosenTile.getY();
            }
            if (chosenTile.getX() > rectangleMaxX) {
                rectangleMaxX = chosenTile.getX();
            }
            if (chosenTile.getY() > rectangleMaxY) {
                rectangleMaxY = chosenTile.getY();
            }

            //next start tile moves along the border in steps of 3, alternating sides
            counter++;
            // The start is recomputed from the origin on each pass rather than moved from the
            // previous one, so the offset depends only on counter or the accumulated diffs.
            startX = unitPlacementOriginTile.isoX;
            startY = unitPlacementOriginTile.isoY;
            if (unitPlacementOriginTile.isoX == 0) {
                startX += counter * direction * 3;
            } else if (unitPlacementOriginTile.isoY == 0) {
                startY += counter * direction * 3;
            } else {
                // Example with origin (19, -10) on the right border of a -20..20 map: button one
                // takes the else branch with direction -1, startXDiff becomes 3 and is added to Y,
                // giving (19, -7); button two has direction +1, |19| equals 19, startYDiff becomes
                // -3, giving (19, -13); the next offsets are +6 and -6.
                if (direction > 0) {
                    if (Math.abs(unitPlacementOriginTile.isoX) == Math.abs(Config.mapStartX) - 1) {
                        startYDiff -= 3;
                        startY += startYDiff;
                    } else {
                        startYDiff -= 3;
                        startX += startYDiff;
                    }
                } else {
                    if (Math.abs(unitPlacementOriginTile.isoY) == Math.abs(Config.mapStartY) - 1) {
                        startXDiff += 3;
                        startX += startXDiff;
                    } else {
                        startXDiff += 3;
                        startY += startXDiff;
                    }
                }
            }

            // tiles based repositons starts here
            if (Math.abs(startX) >= Math.abs(Config.mapStartX) - 1 && Math.abs(startY) >= Math.abs(Config.mapStartY) - 1) {
                int extraSize;
                if (Math.abs(startX) > Math.abs(Config.mapStartX) - 1) {
                    extraSize = Math.abs(startX) - (Math.abs(Config.mapStartX) - 1);
                } else {
                    extraSize = Math.abs(startY) - (Math.abs(Config.mapStartY) - 1);
                }
                if (startX > 0) {
                    startX -= extraSize;
                } else {
                    startX += extraSize;
                }
                if (startY > 0) {
                    startY -= extraSize;
                } else {
                    startY += extraSize;
                }
            }
            direction = -direction;
        }

        // Boundaries are only needed while choosing where to deploy.
        KiwiGame.gameStage.showBoundaries(false);
        // Pans to the average of the batch start tiles, one per button. When buttonMap is empty,
        // xCount and yCount stay 0 and there is nothing to pan to.
        if (xCount > 0 && yCount > 0) {
            // Integer division truncates toward zero; the starts (19,-10), (19,-7) and (19,-13)
            // sum to (57,-30) and pan to (19,-10).
            MyTileActor panTile = MyTileActor.getTileActorAt(sumStartX / xCount, sumStartY / yCount);
            KiwiGame.gameStage.zoomTo(panTile, 1.5f, Config.DEFAULT_ZOOM);
        }

        KiwiGame.uiStage.getActiveEnemyModeHud().hideInfoMessage();
    }

    /**
     * Builds the square going +x and +y from the tile, shifted back by BATCH_TILES_COUNT-1 on an
     * axis whose coordinate is the last playable column or row so the square stays on the map.
     * With a count of 2, a start of (19,-10) on a map ending at 20 gives (18,-10), (18,-9),
     * (19,-10), (19,-9). Tiles are appended to the list passed in, which is returned.
     */
    private List<MyTileActor> getPlacementTiles(TileActor tileActor, List<MyTileActor> freeTiles){
        int startX, startY;
        if(tileActor.isoX == Config.mapEndX - 1){
            startX = tileActor.isoX - BATCH_TILES_COUNT + 1;
        } else {
            startX = tileActor.isoX;
        }
        if(tileActor.isoY == Config.mapEndY - 1){
            startY = tileActor.isoY - BATCH_TILES_COUNT + 1;
        } else {
            startY = tileActor.isoY;
        }
        for(int isoX = startX; isoX < startX + BATCH_TILES_COUNT; isoX ++) {
            for (int isoY = startY; isoY < startY + BATCH_TILES_COUNT; isoY++) {
                freeTiles.add(MyTileActor.getTileActorAt(isoX, isoY));
            }
        }
        return freeTiles;
    }

    //========================Arrangement Code Ending here============================
    @Override
    public void layout() {
        // Re-anchors the menu to the left bottom after each layout pass.
        super.layout();
        align(Alignment.LEFT_BOTTOM);
    }

    /**
     * Testbed defense mode takes priority: a tap inside the base area places an enemy-owned
     * defensive unit of the window's chosen asset and level. Otherwise a tap deploys everything
     * and starts the attack, but only in SELECTION mode outside visit mode. startAttack switches
     * to ATTACK, so later taps do not redeploy.
     */
    public void onTap(MyTileActor tile) {
        if(isTestbedDefenseModeActive) {
            if (tile.isInsideBaseArea()) {
                Asset asset = getTestbedDefenseWindow().getAsset();
                if (asset != null) {
                    int level = getTestbedDefenseWindow().getLevel(asset);
                    // Kept in the list so removeAllTestbedDefensiveUnits can take these actors off
                    // the stage later.
                    defensiveTestbedActors.add(place(getRandomUserAsset(asset, level, true), tile, true));
                }
            }
        } else if(!User.combatAssets.isEmpty() && Config.currentCombatMode == Config.CombatMode.SELECTION && !Config.isVisitMode()) {
            placeAll(tile);
            startAttack();
        }
    }

    /**
     * Each actor goes through remove(), which puts its copy back in its button's queue; a null
     * actor is ignored.
     */
    private void removeAllAttackUnits() {
        for (int i = 0; i < prePlacedUserAssets.size; i++) {
            remove((AttackingCombatActor) prePlacedUserAssets.get(i).associatedActor);
        }
    }

    /**
     * Actors are removed from the stage first and the list is cleared afterwards, so the next
     * testbed run starts empty.
     */
    private void removeAllTestbedDefensiveUnits(){
        for(int i = 0; i < defensiveTestbedActors.size; i++){
            KiwiGame.gameStage.removeActor(defensiveTestbedActors.get(i));
        }
        defensiveTestbedActors.clear();
    }

    /**
     * Tapping a deployed unit takes it back into its button's queue.
     */
    public void onTap(AttackingCombatActor actor) {
        remove(actor);
    }

    /**
     * The button is found by the actor's state, which works because each copy keeps the state of
     * the original it was made from.
     */
    private void remove(AttackingCombatActor actor) {
        if (actor != null) {
            UnitSelectionButton button = buttonMap.get(actor.userAsset.getState());
            button.remove(actor);
        }
    }

    private void initializeLayout() {
        initializeSelectionMenu();
    }

    /**
     * Rebuilds the bottom bar: a return-home button with an arrow icon, three testbed buttons
     * outside visit mode on non-production servers, and a mirrored next-enemy button in
     * matchmaking.
     */
    private void initializeSelectionMenu() {
        clear();
        selectionMenu = new Container();
        Container attackButtons = new Container(this);

        Container returnButtonContainer = new Container(getBgPlayerHPAsset());
        returnButtonContainer.setListener(this);

        Cell<CustomDisablingTextButton> textButtonCell = returnButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.COMBAT_RETURN_BASE_BUTTON, "RETURN HOME", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18));
        textButtonCell.expand().left().bottom().padLeft(6).padBottom(6);

        TextureAssetImage returnArrowImage = new TextureAssetImage(getIconReturnHomeArrow());
        // Not touchable, so taps on the arrow reach the button underneath.
        returnArrowImage.setTouchable(Touchable.disabled);

        // The position is relative to the button, because the image is added as the button's
        // child.
        returnArrowImage.setX(24);
        returnArrowImage.setY(12);

        textButtonCell.getWidget().addActor(returnArrowImage);
        attackButtons.add(returnButtonContainer).expand().left().bottom();

        if(!Config.isVisitMode() && !ServerConfig.isProduction()) {
            attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.TEST_ATTACK, "Test all", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(2);
            attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.TEST_ATTACK_ATTACKING_UNITS_BUTTON, "Attack", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(2);
            attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.TEST_ATTACK_DEFENSIVE_UNITS_BUTTON, "Defense", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(2);
        }

        if (Config.currentSwitchMode == Config.SwitchMode.ENEMY_MATCHMAKING) {

            Container nextEnemyButtonContainer = new Container(getBgPlayerHPAsset()) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    // The texture region is flipped in place, so it is flipped back right after
                    // drawing to leave it as found for other draws.
                    backgroundAsset.getAsset().flip(true, false);
                    super.draw(batch, parentAlpha);
                    backgroundAsset.getAsset().flip(true, false);

                }
            };

            nextEnemyButtonContainer.setListener(this);
            nextEnemyButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, "NEXT ENEMY", KiwiGame.skin.getStyle(TextButtonStyleName.HYBREA_18)).expand().right().bottom().padRight(6).padBottom(6);
            attackButtons.add(nextEnemyButtonContainer).expand().right().bottom();
        }



        selectionMenu.add(attackButtons).expand().fill().left();
        add(selectionMenu).width(Config.HUD_BOTTOM_WIDTH).expand().fill().left();
    }



    /**
     * Drops the selection menu. The HUD attack widget is added except on a testbed re-attack in
     * test mode.
     */
    private void initializeAttackMenu() {
        clear();
        if (!Config.TEST_MODE_ATTACK || !isTestbedReattack) {
            KiwiGame.uiStage.getActiveEnemyModeHud().addAttackWidget();
        }
    }

    /**
     * Does anything only in ATTACK mode. The order is: fix the result, stop the timer, close
     * powerup popups, update unit-loss maps, finish powerups, save properties outside raids,
     * recall units and call onEndAttack on actors. Then comes either the testbed reset or the
     * server report.
     */
    public void endAttack() {
        if (Config.currentCombatMode == Config.CombatMode.ATTACK) {
            if (attackResultMode != AttackResultMode.TIMEDOUT && attackResultMode != AttackResultMode.KILLED)
                attackResultMode = AttackResultMode.RETREAT;
            shouldUpdateTimer = false;
            if (powerupPopup != null) {
                if (powerupPopup.getMessagePopUp() != null) {
                    powerupPopup.getMessagePopUp().stash();
                }
                powerupPopup.stash();
            }
            User.updateUserUnitsLostMap();
            User.updateEnemyUnitsLostMap();
            PowerupCombatActor.onAttackFinish();

            if(!Config.isRaidMode()){
                UserAsset.saveAllProperties();
            }

            removeAllAttackUnits();
            // onEndAttack is called on every linked actor both in the global asset state map and
            // among the combat assets.
            for (AssetState state : UserAsset.assetStateMap.keySet()) {
                for (UserAsset uAsset : UserAsset.assetStateMap.get(state)) {
                    if (uAsset.associatedActor != null) {
                        uAsset.associatedActor.onEndAttack();
                    }
                }
            }
            for(UserAsset uAsset : User.combatAssets) {
                if (uAsset.associatedActor != null) {
                    uAsset.associatedActor.onEndAttack();
                }
            }
            // Prepares another testbed run: SELECTION mode lets onTap deploy again, and
            // isTestbedReattack makes initializeAttackMenu skip the HUD widget next time.
            if(Config.TEST_MODE_ATTACK) {
                Config.currentCombatMode = Config.CombatMode.SELECTION;
                User.combatAssets.clear();
                removeAllTestbedDefensiveUnits();
                getTestbedDefenseWindow().clear();
                initializeSelectionMenu();
                isTestbedReattack = true;
            } else {
                Map<DbResource.Resource, Integer> diffResourceLoot = User.getLootedResources();
                int medalsWon = User.updateMedalsWon();
                if(!User.isEnemyFactionUser()){
                    // Medals are reported inside the loot map as MEDAL, but only against
                    // non-faction enemies.
                    diffResourceLoot.put(DbResource.Resource.MEDAL,medalsWon);
                }

                updateBattleResult(medalsWon);
                // attackStartTime is in milliseconds and the server time here is in seconds; e.g.
                // a start of 1,000,000 ms is 1000 s, so 1090 s now gives 90.
                long attackDuration = Utility.getCurrentEpochTimeOnServer() - (attackStartTime / 1000);

                int userDamaged;
                // Percent of health lost, truncated: a start of 200 with 50 left gives 75. A start
                // of 0 reports 0 instead of dividing by zero.
                if(startingUserHealth==0) {
                    userDamaged = 0;
                } else {
                    userDamaged = (int)(100 * (1-(currentUserHealth/startingUserHealth)));
                }

                int enemyDamaged;
                if(startingEnemyHealth==0) {
                    enemyDamaged = 0;
                } else {
                    enemyDamaged = (int)(100 * (1-(currentEnemyHealth/startingEnemyHealth)));
                }

                ServerApi.sendLootedResourceToServer(diffResourceLoot, attackDuration, Utility.toLowerCase(attackResultMode.toString()),
                    userDamaged, enemyDamaged, battleResult);
                User.updateUserResourceCountInEnemyBase(diffResourceLoot);
                // Win or defeat follows medalsWon here, not battleResult.
                if (medalsWon > 0) {
                    User.afterWin();
                } else {
                    User.afterDefeat();
                }
                User.clearResourceLooted();
                // NONE makes any later endAttack call a no-op.
                Config.currentCombatMode = Config.CombatMode.NONE;
            }
        }
    }

    /**
     * The health snapshots are taken last, so the enemy totals must already be set through the
     * setters for the damage percentages in endAttack to mean anything.
     */
    private void startAttack() {
        initializeAttackMenu();
        Config.currentCombatMode = Config.CombatMode.ATTACK;
        if(!User.isEnemyFactionUser()) {
            UserAttackedLogs.newAttackLogEntry(User.getUserId(), User.getEnemyUserId());
        }
        GameEventTask.notifyAction(GameEvent.ATTACK);
        if(!User.isEnemyFactionUser()) {
            GameEventTask.notifyAction(GameEvent.ENEMY_ATTACK);
        }
        startingEnemyHealth = currentEnemyHealth;
        startingUserHealth = currentUserHealth;
    }

    @Override
    public void click(WidgetId widgetId) {
        // Any click hides the border boundaries.
        KiwiGame.gameStage.showBoundaries(false);
        switch (widgetId) {
            case COMBAT_START_ATTACK_BUTTON:
                startAttack();
                break;
            case COMBAT_RETURN_BASE_BUTTON:
                User.switchToCurrentBase();
                break;
            case CHOOSE_ANOTHER_ENEMY_BUTTON:
                // Remembers the current enemy's id and shard before matchmaking moves to a random
                // one.
                User.setPrevEnemyUserId(User.getEnemyUserId());
                User.setPrevEnemyUserShard(User.getUserEnemy().getShard());
                User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING);
                break;
            case TEST_ATTACK_DEFENSIVE_UNITS_BUTTON:
                // TEST_MODE_ATTACK stops act() from running the timer and sends endAttack down the
                // testbed branch; it is never cleared in this class.
                Config.TEST_MODE_ATTACK = true;
                // Toggles the window by its visibility and keeps isTestbedDefenseModeActive in
                // step, because that flag diverts onTap to placing defenses.
                if(getTestbedDefenseWindow().isVisible()) {
                    getTestbedDefenseWindow().deactivate();
                    isTestbedDefenseModeActive = false;
                } else {
                    getTestbedDefenseWindow().activate();
                    isTestbedDefenseModeActive = true;
                }
                break;
            case TEST_ATTACK_ATTACKING_UNITS_BUTTON:
                Config.TEST_MODE_ATTACK = true;
                if(getTestbedAttackWindow().isVisible()) {
                    getTestbedAttackWindow().deactivate();
                } else {
                    getTestbedAttackWindow().activate();
                }
                break;
            case TEST_ATTACK:
                Config.TEST_MODE_ATTACK = true;
                // Simulates a tap on the corner tile, which deploys every unit from there unless
                // defense placement mode is on.
                MyTileActor bottomTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.mapStartY + 1);
                onTap(bottomTile);
                break;
            case COMBAT_LOAD_TESTBED_ATTACK_BUTTON:
                loadAttackUnitsFromTestbed();
                getTestbedAttackWindow().deactivate();
                break;
            case CLOSE_BUTTON:
                User.switchToCurrentBase();
                break;
        }
    }

    /**
     * Recalls deployed units, replaces User.combatAssets with generated assets using the window's
     * count and level per asset, then pre-places again, which rebuilds buttons and user health.
     */
    public void loadAttackUnitsFromTestbed(){
        removeAllAttackUnits();
        User.combatAssets.clear();
        List<Asset> combatAssets = AssetHelper.getCombatAssets();
        for(Asset asset: combatAssets){
            int count = getTestbedAttackWindow().getCount(asset);
            if(count > 0){
                int level = getTestbedAttackWindow().getLevel(asset);
                for(int i=0; i< count; i++){
                    UserAsset uAsset = getRandomUserAsset(asset, level, false);
                    User.combatAssets.add(uAsset);
                }
            }
        }
        prePlaceCombatAssets();
    }

    /**
     * Ids fall in 10000..19999, since nextInt(10000) gives 0..9999. The position is left at zero
     * because place() sets it, and defenses are owned by the enemy user.
     */
    private UserAsset getRandomUserAsset(Asset asset, int level, boolean isEnemyAsset){
        UserAsset uAsset = new UserAsset();
        uAsset.id = random.nextInt(10000)+10000;
        uAsset.setState(asset.getLastState());
        uAsset.setLevel(level);
        uAsset.xpos = 0;
        uAsset.ypos = 0;
        uAsset.userId = isEnemyAsset ?User.getEnemyUserId():User.getUserId();
        uAsset.flipStatus = false;
        return uAsset;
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

    /**
     * A radio button that holds the queue of undeployed copies of one state; its label shows the
     * queue size, and totalCount counts every copy ever added.
     */
    private class UnitSelectionButton extends RadioButtonsContainer.RadioSelectButton<AssetState> {


        private Label countLabel;
        private Queue<UserAsset> freeUserAssets = new LinkedList<UserAsset>();
        private int totalCount = 0;

        public UnitSelectionButton(AssetState state) {
            super(UiAsset.BUTTON_MID, UiAsset.BUTTON_MID_H, UiAsset.BUTTON_MID_H, WidgetId.COMBAT_UNIT_SELECT_BUTTON, state);
            buttonMap.put(state, this);
            initializeLayout();
        }

        /**
         * Copies the asset's identity and timing fields. The property fields are assigned by
         * reference, so the copy and the original share those objects, while the owner is set to
         * the current user.
         */
        private UserAsset addUserAsset(UserAsset uAsset) {
            UserAsset userAsset = new UserAsset(uAsset.id, uAsset.getState(), uAsset.xpos, uAsset.ypos, uAsset.getStateStartTime(), uAsset.getActivityStartTime(), uAsset.flipStatus);
            userAsset.userAssetProperties = uAsset.userAssetProperties;
            userAsset.properties = uAsset.properties;
            userAsset.setLevel(uAsset.getLevel());
            userAsset.actorClass = AttackingCombatActor.class;
            userAsset.userId = User.getUserId();
            freeUserAssets.add(userAsset);
            setCountLabel();
            totalCount++;
            return userAsset;
        }

        /**
         * The actor leaves the stage and its asset rejoins the queue, so it can be deployed again.
         */
        private void remove(AttackingCombatActor actor) {
            KiwiGame.gameStage.removeActor(actor);
            freeUserAssets.add(actor.userAsset);
            setCountLabel();
            setTouchable(Touchable.enabled);
        }

        private void setCountLabel() {
            countLabel.setText("" + freeUserAssets.size());
        }

        private int getAvailableCount() {
            return freeUserAssets.size();
        }

        /**
         * Does nothing without queued units or on a tile inside the base area. Otherwise it moves
         * the head copy's actor onto the tile, turns it toward angleToOrigin, enables its bodies
         * and scatters it on the tile. It then shows it at half alpha, fading it in over 0.5 s
         * after a 1 s delay.
         */
        private void add(MyTileActor tile) {
            if (getAvailableCount() > 0 && !tile.isInsideBaseArea()) {
                UserAsset uAsset = freeUserAssets.poll();
                AttackingCombatActor placedActor = (AttackingCombatActor) uAsset.associatedActor;
                placedActor.initializeBasePrimaryTile(tile);
                placedActor.setCurrentRotation((int)angleToOrigin);
                placedActor.activateBodies();
                placedActor.resetActorBasedBodyPosition();
                placedActor.distributeActorRandomlyOnTile();

                //Below code is used for transparent effect
                placedActor.setVisible(true);
                placedActor.setColor(placedActor.getColor().r, placedActor.getColor().g, placedActor.getColor().b, 0.5f);
                placedActor.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f)));
                placedActor.select();
                setCountLabel();
            }
        }

        @Override
        public void setSelected(boolean selected) {
            // Selection is refused while no units remain in the queue.
            super.setSelected(selected && getAvailableCount() > 0);
        }

        private void initializeLayout() {
            // The label reads the asset id followed by " X ", with the count label beside it.
            Label unitName = new CustomLabel(getPayload().getAsset().id + " X ", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            add(unitName).expand().right();
            countLabel = (new CustomLabel("" + getAvailableCount(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)));
            add(countLabel).expand().left();
        }
    }
    /**
     * Created once with the powerup map; each call refreshes its powerups before returning it.
     */
    public PowerUpPopUp getPowerupPopup() {
        if (powerupPopup == null) {
            powerupPopup = new PowerUpPopUp(powerupUserAssets);

        }
        powerupPopup.updatePowerups();
        return powerupPopup;
    }

    private long totalAttackTime;

    /**
     * Converts the timeout from seconds to milliseconds. The timer runs only outside visit mode
     * and when no forced guided task is active; startAttack does not call this.
     */
    public void initializeTimer() {
        totalAttackTime = AssetHelper.getAttackTimeOutInSecs() * 1000;
        KiwiGame.uiStage.getActiveEnemyModeHud().initializeTimer(totalAttackTime);
        attackStartTime = Utility.getCurrentEpochTimeMillisOnServer();
        shouldUpdateTimer =  !Config.isVisitMode() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask();
        isUnderForcedGuidedTask = KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask();
    }

    public  boolean shouldUpdateTimer = false;
    private long attackStartTime;
    private boolean isUnderForcedGuidedTask = false;
    /**
     * Each tick shows elapsed time. Past the limit it shows the full time; still selecting, it
     * stops and offers a timed-out popup that returns home. Attacking, it marks TIMEDOUT unless
     * KILLED and ends the attack, whose stopping of the timer makes this happen once.
     */
    private void updateTimer() {
        long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
        long elapsedTime = currentEpochTime - attackStartTime;

        KiwiGame.uiStage.getActiveEnemyModeHud().updateTimer((int) elapsedTime, false, isUnderForcedGuidedTask);

        //Check for timeout
        if (elapsedTime > totalAttackTime) {
            KiwiGame.uiStage.getActiveEnemyModeHud().updateTimer((int) totalAttackTime, true, isUnderForcedGuidedTask);
            if (Config.currentCombatMode != Config.CombatMode.ATTACK) {
                shouldUpdateTimer = false;
                PopupGroup.addPopUp(new GenericJamPopup("Timed Out", "Return to your base", "RETURN", WidgetId.COMBAT_RETURN_BASE_BUTTON, this));
            } else {
                EventLogger.GENERAL.debug("END ATTACK", "Timed Out in ATTACK Mode");
                if (attackResultMode != AttackResultMode.KILLED)
                    attackResultMode = AttackResultMode.TIMEDOUT;
                endAttack();
            }
        }
    }


    /**
     * Caps the limit at elapsed time plus 2 s so the end comes about two seconds later, and never
     * extends it: at 60 s of 180 s the limit becomes 62 s, and at 179 s it stays 180 s. The timer
     * is forced on so the end happens even when it had been off.
     */
    private void delayedEndAttack() {
        long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
        long newTimeout = currentEpochTime - attackStartTime + 2000;
        KiwiGame.uiStage.getActiveEnemyModeHud().disableAllButtons(true);
        if (newTimeout < totalAttackTime) {
            totalAttackTime = newTimeout;
        }
        shouldUpdateTimer = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // In test mode the timer never runs, so neither timeouts nor delayed ends fire there.
        if (shouldUpdateTimer && !Config.TEST_MODE_ATTACK) {
            updateTimer();
        }
    }

    @Override
    public void onDamage(PlaceableActor actor, float damage) {
        if (actor instanceof AttackingCombatActor) {
            currentUserHealth -= damage;
            if(currentUserHealth<=DAMAGE_PRECISION_ERROR_THRESHOLD) {
                currentUserHealth = 0;
            }
            int currentUserPercentHealth = (int) Math.ceil((currentUserHealth * 100 / initialUserMaxHealth));
            KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
            if (currentUserPercentHealth <= 0) {
                delayedEndAttack();
                attackResultMode = AttackResultMode.KILLED;
                EventLogger.GENERAL.debug("END ATTACK", "Attack end due to user destroyed");
            }
        } else {
            currentEnemyHealth -= damage;
            if(currentEnemyHealth<=DAMAGE_PRECISION_ERROR_THRESHOLD) {
                currentEnemyHealth = 0;
            }
            int currentEnemyPercentHealth = (int) Math.ceil((currentEnemyHealth * 100 / initialEnemyMaxHealth));
            KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(currentEnemyPercentHealth);
            if (currentEnemyPercentHealth <= 0) {
                delayedEndAttack();
                attackResultMode = AttackResultMode.KILLED;
                EventLogger.GENERAL.debug("END ATTACK", "Attack end due to enemy destroyed");
            }
        }
    }

    @Override
    public void onRepair(PlaceableActor actor, float deltaHealth) {
        if (actor instanceof AttackingCombatActor) {
            currentUserHealth += deltaHealth;
            currentUserHealth = Math.min(currentUserHealth, initialUserMaxHealth);
            int currentUserPercentHealth = (int) Math.ceil((currentUserHealth * 100 / initialUserMaxHealth));
            KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
        } else {
            currentEnemyHealth += deltaHealth;
            currentEnemyHealth = Math.min(currentEnemyHealth, initialEnemyMaxHealth);
            int currentEnemyPercentHealth = (int) Math.ceil((currentEnemyHealth * 100 / initialEnemyMaxHealth));
            KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(currentEnemyPercentHealth);
        }
    }

    @Override
    public void onCompleteDamage(PlaceableActor actor) {

    }
    /**
     * Set by placeAll and cast to int wherever a facing or rotation is applied.
     */
    private double angleToOrigin = 0;
    private boolean isTestbedDefenseModeActive = false;
    private Array<CombatActor> defensiveTestbedActors = new Array<CombatActor>();
    /**
     * Created once, hidden, with this menu as its listener so its load button reaches click().
     */
    private TestbedAttackSelectPopup getTestbedAttackWindow(){
        if(testbedAttackPopup == null){
            testbedAttackPopup = new TestbedAttackSelectPopup();
            testbedAttackPopup.setListener(this);
            testbedAttackPopup.deactivate();
        }
        return testbedAttackPopup;
    }

    /**
     * Created once, added to the UI stage centred at the top of the viewport, and hidden until
     * toggled.
     */
    private TestbedDefenseSelectWindow getTestbedDefenseWindow() {
        if(testbedDefenseWindow == null){
            testbedDefenseWindow = new TestbedDefenseSelectWindow();
            KiwiGame.uiStage.addActor(testbedDefenseWindow);
            testbedDefenseWindow.setX(Config.viewportWidth / 2 - testbedDefenseWindow.getWidth()/2);
            testbedDefenseWindow.setY(Config.viewportHeight - testbedDefenseWindow.getHeight());
            testbedDefenseWindow.deactivate();
        }
        return testbedDefenseWindow;
    }

    private Random random = new Random();

    /**
     * Set after the first testbed attack ends, so initializeAttackMenu skips the HUD widget on
     * later runs.
     */
    private boolean isTestbedReattack = false;

    private String battleResult;

    /**
     * Hit-tests only the base tile group at the overlay point; a tile hit goes to onTap and is
     * reported handled, anything else passes through.
     */
    private class DeploymentListener implements OverlayGroup.OverlayGroupListener {

        @Override
        public boolean onHit(float x, float y) {
            boolean handled = false;
            Actor actor = KiwiGame.gameStage.baseTileGroup.hit(x, y, false);
            if(actor != null && actor instanceof MyTileActor){
                onTap((MyTileActor)actor);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Defaults to defeat. Against a non-faction enemy, any medals won make it victory; against a
     * faction enemy with a current mission, the mission check decides; a faction enemy without a
     * mission stays defeat.
     */
    public void updateBattleResult(int medalsWon){
        battleResult = "defeat";
        if(!User.isEnemyFactionUser()){
            battleResult = medalsWon > 0 ? "victory" : "defeat";
        }
        if(User.isEnemyFactionUser() && User.getCurrentMission() != null){
            battleResult = User.getCurrentMission().checkMissionResult() ?"victory":"defeat";
        }
    }
}
