/*
 * Models one ground tile of the isometric map and adds base-area rules, tap handling and static
 * lookups of tiles on the game stage. Lookups go through KiwiGame.gameStage.baseTileGroup, either
 * by iso coordinates or by stage hit-testing. The random pickers and the outward ring search in
 * findClosestFreeTile build on those lookups. The base area is the square where |isoX| <=
 * BASE_AREA_isoX and |isoY| <= BASE_AREA_isoY. It decides walkability, availability in base mode,
 * lock and unlock, and multi-tile placement checks. Two tap marker images are created lazily,
 * shared by all tiles, and dropped by onExit together with freeTiles.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.util.Utility;

import java.util.Collections;
import java.util.Random;

public class MyTileActor extends TileActor implements IHelperInteraction {
    /**
     * Created on first request and added to boundaryGroup; destroyTapTileImage nulls both so the
     * next request builds new ones.
     */
    private static TextureAssetImage tapTileBlueImage = null;
    private static TextureAssetImage tapTileRedImage = null;
    public String namePrefix;
    /**
     * A libGDX Array built unordered with capacity 4, so removals may reorder it; the "first"
     * action actor read by getPlaceableActor is therefore not necessarily the earliest added.
     */
    private Array<ActionActor> actionActorList = new Array<ActionActor>(false, 4);

    public MyTileActor(TiledAsset groundTileAsset, int startisoX, int startisoY) {
        super(groundTileAsset, startisoX, startisoY);

        //Set Correct Cords
        Vector2 tileStagePos = TileActor.getMapCoordsFromIsoCoords(startisoX, startisoY, new Vector2());
        setX(tileStagePos.x);
        setY(tileStagePos.y);
        // Packs the two iso coordinates into one int as isoX * NUMBER_OF_TILES + isoY; with N
        // tiles per row, (3, 7) gives 3N + 7.
        absoluteCoord = this.isoX * Config.NUMBER_OF_TILES + this.isoY;
    }

    @Override
    public boolean isWalkable() {
        // Any tile outside the base area counts as walkable, whatever the superclass says.
        return (super.isWalkable() || !isInsideBaseArea());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Only tiles for which isTileInAttackingArea holds are drawn.
        if (isTileInAttackingArea(this.isoX, this.isoY)) {
            super.draw(batch, parentAlpha);
        }
    }

    public static TextureAssetImage getTapTileBaseImage() {
        if (tapTileBlueImage == null) {
            tapTileBlueImage = new TextureAssetImage(GameAssetManager.TextureAsset.get("combat/tapcursor.png", false));
            tapTileBlueImage.setVisible(false);
            KiwiGame.gameStage.boundaryGroup.addActor(tapTileBlueImage);
        }
        return tapTileBlueImage;
    }

    public static TextureAssetImage getTapTileEnemyImage() {
        if (tapTileRedImage == null) {
            tapTileRedImage = new TextureAssetImage(GameAssetManager.TextureAsset.get("combat/circlered.png", false));
            tapTileRedImage.setVisible(false);
            KiwiGame.gameStage.boundaryGroup.addActor(tapTileRedImage);
        }
        return tapTileRedImage;
    }
    private static void destroyTapTileImage() {
        tapTileBlueImage = null;
        tapTileRedImage = null;
    }

    public static MyTileActor getTileActorAt(int isoX, int isoY) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY);
    }

    public static MyTileActor getTileActorAt(float stageX, float stageY) {
        // Takes stage coordinates and hit-tests with touchable false, so untouchable tiles can
        // also be returned.
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.hit(stageX, stageY, false);
    }

    public static MyTileActor getTileActorAt(int isoX, int isoY, boolean create) {
        // Same lookup as the two-argument form with create added, always in the absolute
        // coordinate system.
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY, create, true);
    }

    public static MyTileActor getTileActorAt(int isoX, int isoY, boolean create, boolean absoluteCoordSystem) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY, create, absoluteCoordSystem);
    }


    @Override
    public boolean isAvailable() {
        // In base mode a tile outside the base area is never available.
        return super.isAvailable() && (!Config.isBaseMode() || isInsideBaseArea());
    }

    public boolean hasPath() {
        return ((placedActor != null) && ((MyPlaceableActor) placedActor).isPath());
    }

    public static MyTileActor getRandomFreeTile() {
        return (MyTileActor) TileActor.getRandomFreeTile();
    }

    // returns a random tile up to distance tiles outside the base area
    public static MyTileActor getRandomAttackAreaTile(int distance) {
        int startX = Config.baseStartX - distance;
        int endX = Config.baseEndX + distance;
        int startY = Config.baseStartY - distance;
        int endY = Config.baseEndY + distance;
        // nextInt(endY - startY) gives 0 to endY-startY-1, so isoY runs from endY down to
        // startY+1. With base rows 0..10 and distance 2 this gives 12 down to -1. Distance must be
        // at least 1, since the strip branch calls nextInt(distance).
        int isoY = endY - random.nextInt(endY - startY);
        int isoX;
        // Rows that cross the base take x from a side strip so the tile stays outside the base;
        // other rows take any x in the widened range.
        if (isoY <= Config.baseEndY && isoY >= Config.baseStartY) {
            boolean startX_B = Utility.nextRandomBoolean();
            if (startX_B) {
                // Left strip spans baseStartX-distance to baseStartX-1; the right strip below
                // spans baseEndX+1 to baseEndX+distance.
                isoX = Config.baseStartX - 1 - random.nextInt(distance);
            } else {
                isoX = Config.baseEndX + 1 + random.nextInt(distance);
            }
        } else {
            // Same bound as isoY: x runs from endX down to startX+1.
            isoX = endX - random.nextInt(endX - startX);
        }
        return getTileActorAt(isoX, isoY);
    }

    public static MyTileActor getRandomFreeTile(boolean tryRelativeActor) {
        MyTileActor tileActor = getRandomFreeTile();

        // The relative-actor fallback is used only when asked for and when no random free tile was
        // found.
        if (tryRelativeActor && tileActor == null) {
            tileActor = getRandomRelativeActorTile();
        }

        return tileActor;
    }

    public static MyTileActor getRandomRelativeActorTile() {
        // The list returned by getRelativeActorList is shuffled in place and element 0 is taken;
        // an empty list gives null.
        Collections.shuffle(RelativeActor.getRelativeActorList());
        return RelativeActor.getRelativeActorList().size() > 0 ? (RelativeActor.getRelativeActorList().get(0)).getBasePrimaryTile() : null;
    }

    @Override
    public boolean hasSameCategoryPlaced(TileActor otherTile) {
        // False unless both tiles hold placed actors; otherwise the result is whether their
        // userAssets share the same asset.
        return placedActor != null && otherTile != null && otherTile.placedActor != null
                && ((MyPlaceableActor) placedActor).userAsset.hasSameAsset(((MyPlaceableActor) otherTile.placedActor).userAsset);
    }

    public static Vector2 getISoCoordinatesFromMapCoordinates(int x_pos, int y_pos, Vector2 tmp) {
        int tileWidth = TiledAsset.getTileWidth();
        int tileHeight = TiledAsset.getTileHeight();
        // Each division truncates on its own; with 64x32 tiles, x=100 and y=70 give 70/32=2 and
        // 100/64=1, so the result is (3, 1).
        tmp.x = y_pos / tileHeight + x_pos / tileWidth;
        tmp.y = y_pos / tileHeight - x_pos / tileWidth;
        return tmp;
    }

    public static MyTileActor getScreenCenterTileActor() {
        int x = Config.viewportWidth / 2;
        int y = Config.viewportHeight / 2;
        Vector2 tmp = new Vector2();
        tmp.x = x;
        tmp.y = y;
        // The viewport centre is converted to stage coordinates and hit-tested with touchable
        // true; the result is null when no tile is hit.
        KiwiGame.gameStage.screenToStageCoordinates(tmp);
        MyTileActor tileActor = (MyTileActor) KiwiGame.gameStage.baseTileGroup.hit(tmp.x, tmp.y, true);
        return tileActor;
    }

    // picks a random tile up to two tiles away from the given base coordinates as a rally point
    public static MyTileActor getRallyPointTileActor(int baseIsoX, int baseIsoY) {
        Random randomNumber = new Random();
        int x, y;
        // Both offsets are 0 to 2 and share one sign, so from (5, 5) the pick lies in (5..7, 5..7)
        // or (3..5, 3..5). The tile may not exist, giving null.
        if (randomNumber.nextBoolean()) {
            x = baseIsoX + randomNumber.nextInt(3);
            y = baseIsoY + randomNumber.nextInt(3);
        } else {
            x = baseIsoX - randomNumber.nextInt(3);
            y = baseIsoY - randomNumber.nextInt(3);
        }
        MyTileActor tileActor = getTileActorAt(x, y);
        return tileActor;
    }

    public void performTappingAnimation(float X, float Y, boolean isEnemy) {
        if (AttackingCombatActor.hasSelectedActors()) { //Visual tap occurs only when actors are selected
            TextureAssetImage taptileImage;
            if (isEnemy || (Config.isBaseMode() && !isInsideBaseArea())) //this is require as tap happens for enemy actors also
                taptileImage = getTapTileEnemyImage();
            else
                taptileImage = getTapTileBaseImage();

            float imageWidth = taptileImage.getWidth();
            float imageHeight = taptileImage.getHeight();
            if (taptileImage.getWidth() == 0)  //fall back to tile size when the image has no size
                imageWidth = TiledAsset.getTileWidth();
            if (taptileImage.getHeight() == 0)
                imageHeight = TiledAsset.getTileHeight();
            // Subtracting half the size centres the marker on (X, Y).
            taptileImage.setX(X - imageWidth / 2);
            taptileImage.setY(Y - imageHeight / 2);
            Action fadeOut = Actions.fadeOut(0.5f);
            // Clearing earlier actions stops a running fade, so a new tap restarts the marker
            // instead of queuing a second fade-out.
            taptileImage.clearActions();
            taptileImage.fadeIn();
            taptileImage.setVisible(true);
            taptileImage.addAction(fadeOut);
        }
    }

    @Override
    public void tap(float x, float y, int count) {
        if (KiwiGame.gameStage.editMode) {
            KiwiGame.gameStage.removeContextActor();
        }

        KiwiGame.uiStage.activeContextMenu.slideDown();
        CombatActor.onTileTap(x, y, this);
        KiwiGame.uiStage.onTap(this);
        // x and y are local to the tile; adding the tile's position gives stage coordinates for
        // the marker.
        performTappingAnimation(getX() + x, getY() + y, false);
    }

    public float distanceFrom(MyTileActor baseTile) {
        // Euclidean distance in iso units; tiles at (0, 0) and (3, 4) are 5 apart.
        float a = baseTile.isoX - this.isoX;
        float b = baseTile.isoY - this.isoY;
        return (float) Math.sqrt(a * a + b * b);
    }

    @Override
    public void doHelperAction(HelperActor helperActor) {
        // A bare tile has no activity, so the helper is just walked onto this tile.
        helperActor.walkToTarget(this);
    }

    @Override
    public void helperReached(HelperActor helperActor) {
    }

    @Override
    public void delete() {
        remove();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {

        Actor hit = super.hit(x, y, touchable);
        if (hit == null) return null;
        // Transparent pixels give null, so the tile does not count as hit there.
        if (isTransparent((int) x, (int) y)) {
            hit = null;
        }

        return hit;
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
        super.onTouchDragged(event, x, y, pointer);
        if (KiwiGame.gameStage.isEditModeActive()) {
            // In edit mode, after the base drag handling, the stage is asked to cancel touch
            // focus, with this tile passed as the excepted actor.
            getStage().cancelTouchFocus(null, this);
        }
    }

    /*
    Searches for a tile without a placed actor around tileActor, walking the ring
    at startingRad around it and moving outward one ring at a time until one is found.
    */
    public static MyTileActor findClosestFreeTile(MyTileActor tileActor, int startingRad) {

        MyTileActor climbActor = null;
        // An empty starting tile is returned as it is. Otherwise the square ring of side 2r+1
        // centred on the tile is walked, and the first existing tile with no placed actor wins.
        if (tileActor.placedActor != null) {

            int radCounter = 0;
            // The walk starts at the corner (isoX+r, isoY+r). The first loop moves x down to
            // isoX-r along row isoY+r.
            int x = tileActor.isoX + startingRad;
            int y = tileActor.isoY + startingRad;

            //send walker first to the left:
            for (radCounter = 0; radCounter < (startingRad * 2 + 1); radCounter++) {
                climbActor = MyTileActor.getTileActorAt((x - radCounter), y);
                if (climbActor != null && climbActor.placedActor == null)
                    return climbActor;
            }
            //send walker to top:
            x = x - radCounter + 1;
            // After a loop radCounter equals 2r+1, so x becomes isoX-r; the next legs go down y,
            // up x and up y, and each corner is visited twice. For r=0 only the occupied tile
            // itself is checked.
            for (radCounter = 0; radCounter < (startingRad * 2 + 1); radCounter++) {
                climbActor = MyTileActor.getTileActorAt(x, (y - radCounter));
                if (climbActor != null && climbActor.placedActor == null)
                    return climbActor;
            }

            //send walker to right:
            y = y - radCounter + 1;
            for (radCounter = 0; radCounter < (startingRad * 2 + 1); radCounter++) {
                climbActor = MyTileActor.getTileActorAt((x + radCounter), y);
                if (climbActor != null && climbActor.placedActor == null)
                    return climbActor;
            }

            //send walker to bottom:
            x = x + radCounter - 1;
            for (radCounter = 0; radCounter < (startingRad * 2 + 1); radCounter++) {
                climbActor = MyTileActor.getTileActorAt(x, (y + radCounter));
                if (climbActor != null && climbActor.placedActor == null)
                    return climbActor;
            }

            y = y + radCounter - 1;

            // No free tile on this ring, so the search recurses one ring wider with no upper
            // radius. The screen-centre and rally-point callers call it only when freeTiles is
            // non-empty.
            climbActor = findClosestFreeTile(tileActor, startingRad + 1);
        } else {
            return tileActor;
        }

        return climbActor;
    }

    public static MyTileActor findClosestFreeTileOnScreenCenter() {
        MyTileActor baseTile = MyTileActor.getScreenCenterTileActor();

        // The fallback order is screen centre, then default centre coordinates (recentering the
        // screen), then a random free tile. The ring search then starts at radius 0.
        if (baseTile == null) {     //reset to default center
            //center
            int center[] = Config.getDefaultGameCenterCoords();
            baseTile = MyTileActor.getTileActorAt(center[0], center[1]);
            KiwiGame.gameStage.centerGameScreen();
        }

        if (baseTile == null) {     //if still null then set random
            baseTile = MyTileActor.getRandomFreeTile();
        }

        if (baseTile != null && MyTileActor.freeTiles.size > 0) {
            baseTile = MyTileActor.findClosestFreeTile(baseTile, 0);
        }

        return baseTile;
    }

    public static MyTileActor findClosestRallyPointTileOnScreen(int baseIsoX, int baseIsoY) {
        // Same fallback order, starting from a random tile near the rally base instead of the
        // screen centre.
        MyTileActor baseTile = MyTileActor.getRallyPointTileActor(baseIsoX, baseIsoY);

        if (baseTile == null) {     //reset to default center
            int center[] = Config.getDefaultGameCenterCoords();
            baseTile = MyTileActor.getTileActorAt(center[0], center[1]);
            KiwiGame.gameStage.centerGameScreen();
        }

        if (baseTile == null) {     //if still null then set random
            baseTile = MyTileActor.getRandomFreeTile();
        }

        if (baseTile != null && MyTileActor.freeTiles.size > 0) {
            baseTile = MyTileActor.findClosestFreeTile(baseTile, 0);
        }

        return baseTile;
    }


    public static void onExit() {
        // Clears the shared freeTiles collection and forgets both tap images, so the next tap
        // creates fresh ones.
        MyTileActor.freeTiles.clear();
        destroyTapTileImage();
    }

    // returns the placed actor unless it is a path, otherwise the first action actor on this tile
    public MyPlaceableActor getPlaceableActor(ActionActor actionActor) {
        if (placedActor != null && !((MyPlaceableActor) placedActor).isPath()) {
            return (MyPlaceableActor) placedActor;
        } else if (hasActionActors()) {
            return actionActorList.get(0);
        }
        return null;
    }

    public MyPlaceableActor getPlaceableActor() {
        // The priority is the reverse of the overload above: action actors come first, then the
        // placed actor even when it is a path.
        return hasActionActors() ? actionActorList.get(0) : (MyPlaceableActor) placedActor;
    }

    public boolean hasActionActors() {
        return actionActorList.size > 0;
    }

    public Array<ActionActor> getActionActorsList() {
        return actionActorList;
    }

    public boolean isInsideBaseArea() {
        // The square is symmetric about the origin; with both limits 10, (-10, 5) is inside and
        // (11, 0) is outside.
        return Math.abs(isoX) <= Config.BASE_AREA_isoX &&
                Math.abs(isoY) <= Config.BASE_AREA_isoY;
    }

    public static boolean isInsideBaseArea(int isoX, int isoY) {
        return Math.abs(isoX) <= Config.BASE_AREA_isoX &&
                Math.abs(isoY) <= Config.BASE_AREA_isoY;
    }

    @Override
    public void lock(PlaceableActor effect) {
        if (isInsideBaseArea())     //lock only inside the base area
            super.lock(effect);
    }

    @Override
    public void unlock() {
        if (isInsideBaseArea())     //unlock only inside the base area
            super.unlock();
    }

    public boolean isAvailableAndInsideBaseArea(PlaceableActor placeableActor) {
        // A 1x1 footprint only needs the base-area check plus the superclass availability test.
        if (placeableActor.getTilesX() == 1 && placeableActor.getTilesY() == 1) {
            return isInsideBaseArea() ? super.isAvailable(placeableActor, 1, 1) : false;
        }
        MyTileActor xActor = this;
        MyTileActor tmpY = null;

        // Walks the footprint column by column via the next tile on the X axis, and down each
        // column via the next tile on the Y axis. A 2x2 actor checks this tile, its Y neighbour,
        // its X neighbour and that neighbour's Y neighbour.
        for (int x = 0; x < placeableActor.getTilesX(); x++) {
            if (xActor == null) {
                return false;
            }
            tmpY = xActor;

            for (int y = 0; y < placeableActor.getTilesY(); y++) {
                // Fails on a missing tile, a tile outside the base, or a tile held by another
                // actor. Tiles already held by placeableActor pass, so an actor can be checked
                // against its own spot.
                if (tmpY == null || !(tmpY.isInsideBaseArea()) || (tmpY.placedActor != null) &&(placeableActor == null || tmpY.placedActor != placeableActor)) {
                    return false;
                }
                tmpY = (MyTileActor) tmpY.getNextTileActorOnYAxis();
            }
            xActor = (MyTileActor) xActor.getNextTileActorOnXAxis();
        }
        return true;
    }

}
