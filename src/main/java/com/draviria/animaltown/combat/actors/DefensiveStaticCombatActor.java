/*
 * A combat actor that never moves. canWalk and walkToTarget return false, and its walk action ends
 * at once; walk frames only swap a rotation animation by frame angle. It owns a range image on the
 * stage's afterObjectGroup, scaled in resetCombatArm to cover range tiles on every side and
 * centred on the tile by setX and setY. The image shows on focus only for a last-state asset in
 * base mode. canBeDeleted blocks deletion unless a subclass allows it.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AnimationActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class DefensiveStaticCombatActor extends CombatActor {

    private static final int HIT_MARGIN = 0;

    /**
     * A single no-op action, created on first request and reused.
     */
    private Action walkAction;
    /**
     * Added on the first rotation; after that only its asset and flip change.
     */
    private TextureAssetImage rotateAnimation;
    /**
     * The setX and setY null checks cover calls made before the constructor has created this
     * image.
     */
    private TextureAssetImage rangeImage;

    public DefensiveStaticCombatActor(String actorName, AssetState userAsset, MyTileActor firstTile, boolean flip) {
        super(actorName, userAsset, firstTile, flip);
        placeAroundBasePrimaryTile();
        //range img
        GameAssetManager.TextureAsset rangeTextureAsset = GameAssetManager.TextureAsset.get("combat/range.png", 0, 0, 1536, 768, false);
        rangeImage = new TextureAssetImage(rangeTextureAsset);
        rangeImage.setTouchable(Touchable.disabled);
        rangeImage.setVisible(false);
        // It lives in a separate stage group rather than as a child, so setX and setY position it
        // explicitly; z-index 0 puts it at the back of that group.
        KiwiGame.gameStage.afterObjectGroup.addActor(rangeImage);
        rangeImage.setZIndex(0);
    }

    @Override protected boolean canWalk() {
        return false;
    }

    @Override public void afterPlace() {
        super.afterPlace();
        // Re-applies the current coordinates so the overridden setters move the range image after
        // placement.
        setX(getX());
        setY(getY());
    }

    protected Vector2 getDefaultBodyActorBasedPosition() {
        // The body's actor-based position is the same as its tile-based position.
        return super.getDefaultBodyTileBasedPosition();
    }

    @Override protected void resetCombatArm() {
        super.resetCombatArm();
        // E.g. range 3, 2 tiles, tile width 64: (3*2+2)*64 = 512 pixels, so an image 1536 wide is
        // scaled by 512/1536 ≈ 0.33.
        rangeImage.setScaleX((range * 2 + getTilesX()) * TiledAsset.getTileWidth() / rangeImage.getWidth());
        rangeImage.setScaleY((range * 2 + getTilesY()) * TiledAsset.getTileHeight() / rangeImage.getHeight());
    }

    protected void showRangeImage() {
        // Visible only for an asset in its last state and in base mode.
        rangeImage.setVisible(userAsset.getState().isLastState() && Config.isBaseMode());
    }

    @Override public void focus() {
        super.focus();
        showRangeImage();
    }

    @Override public void unfocus() {
        super.unfocus();
        rangeImage.setVisible(false);
    }

    @Override public void setX(float x) {
        super.setX(x);
        // Subtracting half the scaled width puts the image's center on the tile center.
        if (rangeImage != null) rangeImage.setX(getTileCenter().x - (rangeImage.getWidth() / 2) * rangeImage.getScaleX());
    }

    @Override public void setY(float y) {
        super.setY(y);
        if (rangeImage != null) rangeImage.setY(getTileCenter().y - (rangeImage.getHeight() / 2) * rangeImage.getScaleY());
    }

    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();

        // Sell is offered only at full health, in the last or upgrade state, and while not under
        // repair or transition.
        if (isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
            listWidgitId.add(WidgetId.SELL_BUTTON);
        }
        return listWidgitId;
    }

    // rotate
    protected boolean changeWalkFrame(int walkFrame, boolean flip) {
        // In the first state nothing rotates. walkFrame indexes getFrameAngles, and the stored
        // animation changes only if it is still among the active animations. Always returns true.
        if (!userAsset.getState().isFirstState()) {
            SpriteAsset currentAsset = getAsset(getFrameAngles()[walkFrame]);
            if (currentAsset != null) {
                if (rotateAnimation == null) {
                    rotateAnimation = addAnimation(currentAsset);
                } else {
                    Array<AnimationActor.AnimationTextureAssetImage> animations = getActiveAnimations();
                    for (int i = 0; i < animations.size; i++) {
                        TextureAssetImage animation = animations.get(i);
                        if (animation == rotateAnimation) {
                            animation.setAsset(currentAsset);
                            if (flip && !animation.isFlipped()) animation.flip();
                            if (!flip && animation.isFlipped()) animation.flip();
                        }
                    }
                }
            }
        }
        return true;
    }

    protected SpriteAsset getDefaultLoadingAsset() {
        return null;
    }

    protected void setStateAsset(AssetState state) {
        setStateAsset(state, damageState);
        // Damaged actors keep the damage asset; otherwise the current rotation is applied again.
        if (!isDamaged()) setWalkDirectionAsset(getCurrentWalkRotation());
    }

    @Override protected void deleteUserAssetAndRestoreSupply() {
        // canBeDeleted is false here, so deletion is skipped unless a subclass allows it.
        if (canBeDeleted()) super.deleteUserAssetAndRestoreSupply();
    }

    protected boolean canBeDeleted() {
        return false;
    }

    @Override public TileActor setBasePrimaryTile(TileActor primaryTile) {
        // Stores the tile without any of the parent's logic.
        basePrimaryTile = primaryTile;
        return basePrimaryTile;
    }

    public void distributeActorRandomlyOnTile() {
        // do nothing
    }

    @Override protected void afterLoadAsset() {
        // Once the asset loads, the actor is moved onto its tile, then its status and the context
        // menu are placed.
        if (basePrimaryTile != null) basePrimaryTile.move(this);
        placeActivityStatus();
        KiwiGame.gameStage.placeContextMenu();
    }

    @Override public boolean canPlaceOn(TileActor tile) {
        // A null tile is rejected; otherwise the tile, cast to MyTileActor, decides availability.
        return tile != null && ((MyTileActor) tile).isAvailable(this);
    }

    public int getAlignment() {
        return 5;
    }

    @Override public void placeOn(TileActor tile) {
        super.placeOn(tile);
        // After the parent's placement the tile also registers this actor.
        tile.place(this);
    }

    @Override public boolean walkToTarget(TileActor targetTile) {
        return false;
    }

    protected void setRangeBodyFilter(PlaceableActorBodyData bodyData){
       bodyData.setFilter(CombatBodyType.DEFENSIVE_RANGE_BODY, CombatBodyType.ATTACKING_COMBAT_BODY);
   }
    @Override
    
     public short getBulletFilterCategoryBits() {
    	return CombatBodyType.DEFENSIVE_COMBAT_BULLET_BODY;
    }
    @Override
     public short getBulletFilterMaskBits() {
    	return CombatBodyType.ATTACKING_COMBAT_BODY;
    }
    public void onTargetMove(MyPlaceableActor enemy) {
        super.onTargetMove(enemy);
    }

    protected float getFullRotationTimeInSeconds() {
        // One full turn takes one second.
        return 1f;
    }

    protected Action getWalkAction(float walkDirection) {
        if (walkAction == null) {
            walkAction = new Action() {
                @Override public boolean act(float delta) {
                    // Returning true ends the action on its first frame.
                    return true;
                }
            };
        }
        return walkAction;
    }

    protected short getDefaultFilterCategoryBits(){
        return CombatBodyType.DEFENSIVE_BODY;
    }

     /**
      * Left empty, so starting edit mode does nothing for this actor.
      */
     @Override public void onEditModeStart() {
    }

    public boolean isActorSmall() {
        return false;
    }
    @Override
	public int getHitMarginY() {
		return HIT_MARGIN;
	}
	
	@Override
	public int getHitMarginX() {
		return HIT_MARGIN;
	}
}
