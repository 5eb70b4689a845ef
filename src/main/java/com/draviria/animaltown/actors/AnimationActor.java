/*
 * Building actor that owns extra sprite animations drawn over its base image. stateAnimations is
 * built from the current state's animations for the current level and rebuilt on each state
 * transition. continuousAnimations records which asset-wide continuous animations already have
 * images, so each is created once. activeAnimations holds every image added to the game stage's
 * activeModeGroup, and pause, resume, flip, fade, edit mode and draw all loop over it. The images
 * never draw from the stage; the actor paints them through explicitDraw after its own image, in
 * line with its health and repair state.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.user.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnimationActor extends DraggableActor {
    private Array<AnimationTextureAssetImage> stateAnimations = new Array< AnimationTextureAssetImage >();
    /**
     * Sprite animations that already have images; stops initializeContinuousAnimations from adding
     * one twice when it runs again after a transition.
     */
    private Set<SpriteAnimation> continuousAnimations = new HashSet< SpriteAnimation >();
    /**
     * Every image this actor draws and controls; removing an image means taking it out of this
     * array as well as out of the stage group.
     */
    private Array<AnimationTextureAssetImage> activeAnimations = new Array<AnimationTextureAssetImage>();

    public AnimationActor(String name, AssetState state, TiledAsset assetTop, TiledAsset assetBottom, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, assetTop, assetBottom, baseTile, isFlipped);
    }

    public AnimationActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, baseTile, isFlipped);
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        initializeStateAnimations();
        initializeContinuousAnimations();
    }

    /**
     * Empties all three collections and rebuilds them from the current asset, state and level.
     */
    protected void resetAnimations () {
        stateAnimations.clear();
        continuousAnimations.clear();
        activeAnimations.clear();
        initializeContinuousAnimations();
        initializeStateAnimations();
    }

    protected void removeStateAnimation() {
        if (stateAnimations.size > 0) {
            // Each state image is removed from activeAnimations by identity, removed from the
            // stage group and paused; the list is then cleared, so initializeStateAnimations
            // builds new images for the next state.
            for (int i = 0; i < stateAnimations.size; i++) {
                activeAnimations.removeValue(stateAnimations.get(i), true);
                KiwiGame.gameStage.activeModeGroup.removeActor(stateAnimations.get(i));
                stateAnimations.get(i).pause();
            }
            stateAnimations.clear();
        }
    }

    protected void initializeStateAnimations() {
        // No state animations are set up in an enemy base.
        if (!User.isInEnemyBase()) {
            AssetState assetState = userAsset.getState();
            // Images are built only when the list is empty; otherwise the existing images are
            // added and resumed again.
            if (stateAnimations.size == 0) {
                Array<SpriteAnimation> spriteAnimations = assetState.getAnimations(userAsset.getLevel());
                for (int i = 0; i < spriteAnimations.size; i++) {
                    SpriteAsset spriteAsset = spriteAnimations.get(i).getAsset(false);
                    // Image name is actorName:activity:animationName, e.g. hq:build:smoke.
                    AnimationTextureAssetImage animationImage = new AnimationTextureAssetImage(spriteAsset, getName() + ":" + spriteAnimations.get(i).getActivity() +":" +spriteAnimations.get(i).getName(), this);
                    animationImage.setTouchable(Touchable.disabled);
                    stateAnimations.add(animationImage);
                }
            }
            for (int i = 0; i < stateAnimations.size; i++) {
                KiwiGame.gameStage.activeModeGroup.addActor(stateAnimations.get(i));
                activeAnimations.add(stateAnimations.get(i));
                // New images start unflipped, so each is flipped once here for a flipped actor.
                if (isFlipped) {
                    stateAnimations.get(i).flip();
                }
                stateAnimations.get(i).resume();
            }
        }
    }

    public Array<AnimationTextureAssetImage> getActiveAnimations() {
        return activeAnimations;
    }

    public void initializeContinuousAnimations() {
        Asset asset = userAsset.getAsset();
        List<SpriteAnimation> spriteAnimations = asset.getAnimations();
        if (spriteAnimations != null) {
            for (SpriteAnimation spriteAnimation : spriteAnimations) {
                // Only continuous animations without an image yet are considered. One with no
                // activity is always shown; otherwise it is shown only once the current state
                // isAfter the state tied to its activity.
                if (spriteAnimation.continuous && !continuousAnimations.contains(spriteAnimation)) {
                    SpriteAsset spriteAsset = null;
                    if (spriteAnimation.getActivity() == null) {
                        spriteAsset = spriteAnimation.getAsset(true);
                    } else {
                        AssetState animationState = null;
                        // Citizen-unlock animations use the state of
                        // Config.CITIZEN_TRIGGER_ACTIVITY, and only if the asset's citizen exists
                        // and is unlocked; otherwise animationState stays null and is passed to
                        // isAfter as is.
                        if(spriteAnimation.isCitizenUnlock()) {
                            Citizen citizen = Citizen.getCitizen(asset);
                            if(citizen != null && citizen.isUnlocked())
                                animationState = asset.getStateFromActivity(Config.CITIZEN_TRIGGER_ACTIVITY);
                        }else{
                            animationState = asset.getStateFromActivity(spriteAnimation.getActivity());
                        }
                        AssetState currentState = userAsset.getState();
                        if (currentState != null && currentState.isAfter(animationState)) {
                            spriteAsset = spriteAnimation.getAsset(true);
                        }
                    }
                    if (spriteAsset != null) {
                        AnimationTextureAssetImage animationImage = new AnimationTextureAssetImage(spriteAsset, getName() + " : " + spriteAnimation.getActivity(), this);
                        KiwiGame.gameStage.activeModeGroup.addActor(animationImage);
                        // Subclasses returning true from isAnimationNonPausable mark these images
                        // as not pausable.
                        if(isAnimationNonPausable())
                        	animationImage.setPausable(false);
                        activeAnimations.add(animationImage);
                        continuousAnimations.add(spriteAnimation);
                        if (isFlipped) {
                            animationImage.flip();
                        }
                    }
                }
            }
            // Resumes the actor and every active image whenever any image exists, not only new
            // ones.
            if (activeAnimations.size > 0) {
                resume();
            }
        }
    }
    
    public boolean isAnimationNonPausable() {
    	return false;
    }

    /**
     * Alignment passed to every AnimationTextureAssetImage constructor; subclasses may override
     * it.
     */
    protected int getAnimationAlignment() {
        return 12;
    }

    @Override
    public boolean remove() {
        // The images live in the stage group rather than as children of this actor, so each is
        // removed on its own.
        for (AnimationTextureAssetImage animation : activeAnimations) {
            animation.remove();
        }
        return super.remove();
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        // Old state images go first, the superclass then changes state, and both kinds are rebuilt
        // for the new state; continuous ones only add animations that have just become eligible.
        removeStateAnimation();
        super.afterStateTransition(prevState, currentState);
        initializeContinuousAnimations();
        initializeStateAnimations();
    }

    /**
     * Wraps the texture in a new non-touchable image and adds it to the stage group and
     * activeAnimations; returns null for a null texture. Callers keep the result to pass to
     * removeAnimation.
     */
    public AnimationTextureAssetImage addAnimation(GameAssetManager.TextureAsset animImage) {
        AnimationTextureAssetImage animationImage = null;
        if (animImage != null) {
            animationImage = new AnimationTextureAssetImage(animImage, getName(), this);
            animationImage.setTouchable(Touchable.disabled);
            if (!activeAnimations.contains(animationImage, true)) {
                KiwiGame.gameStage.activeModeGroup.addActor(animationImage);
                activeAnimations.add(animationImage);
            }
        }
        return animationImage;
    }

    public void removeAnimation(AnimationTextureAssetImage animationImage) {
        // The false flag makes libGDX Array compare with equals rather than identity.
        if (animationImage != null && activeAnimations.contains(animationImage, false)) {
            KiwiGame.gameStage.activeModeGroup.removeActor(animationImage);
            activeAnimations.removeValue(animationImage, false);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // With checkViewport off the actor always draws; otherwise only when it is visible in the
        // viewport.
        if (!checkViewport || (checkViewport && isViewportVisible())) {
            super.draw(batch, parentAlpha);
            // Animations are not drawn while health is zero or during repair, and only for the
            // actual asset.
            if (getHealth() > 0 && !isUnderRepair()) {
                if (isActualAsset()) {
                    for (int i = 0; i < activeAnimations.size; i++) {
                        AnimationTextureAssetImage animation = activeAnimations.get(i);
                        if (animation.isVisible()) {
                            animation.explicitDraw(batch, parentAlpha);
                        }
                    }
                }
            }
            // Activity status is drawn after the animations so it sits on top.
            super.drawActivityStatus(batch, parentAlpha);
        }
    }

    /**
     * Empty, so calls made through this actor do nothing; draw reaches the superclass version
     * directly after the animations.
     */
    @Override
    protected void drawActivityStatus(SpriteBatch batch, float parentAlpha) {
    }

    @Override
    public void pause() {
        super.pause();
        for (AnimationTextureAssetImage animation : activeAnimations) {
            animation.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        for (AnimationTextureAssetImage animation : activeAnimations) {
            animation.resume();
        }
    }

    @Override
    public void onEditModeStart() {
        super.onEditModeStart();
        // Images are paused and hidden while editing; onEditModeEnd resumes and shows them again.
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).pause();
            activeAnimations.get(i).setVisible(false);
        }
    }

    @Override
    public void onEditModeEnd() {
        super.onEditModeEnd();
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).resume();
            activeAnimations.get(i).setVisible(true);
        }
    }

    @Override
    public void flip() {
        super.flip();
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).flip();
        }
    }


    @Override
    public void fade() {
        super.fade();
        for (AnimationTextureAssetImage animationImage : activeAnimations) {
            animationImage.fade();
        }
    }

    @Override
    public void fadeIn() {
        super.fadeIn();
        for (AnimationTextureAssetImage animationImage : activeAnimations) {
            animationImage.fadeIn();
        }
    }

    /**
     * Animation image bound to its owning actor. It repositions itself relative to the actor each
     * time its animation region updates. Its normal draw does nothing, so it is painted only
     * through explicitDraw.
     */
    static public class AnimationTextureAssetImage extends TextureAssetImage {
        private AnimationActor animationActor;

        public AnimationTextureAssetImage(GameAssetManager.TextureAsset texture, String name, AnimationActor parent) {
            super(texture, null, true, Scaling.none, parent.getAnimationAlignment(), name);
            animationActor = parent;
        }

        @Override
        protected boolean setAnimationRegion() {
            super.setAnimationRegion();
            // With bit 1 of the alignment set, x follows the actor image inside the asset,
            // measured from the left offset and mirrored when flipped: width 200, left offset 30
            // and image width 120 give 200-30-120 = 50. y subtracts the bottom displacement.
            // Otherwise the actor's own offsets are subtracted.
            if ((animationActor.getAlignment() & 1) != 0) {
                float actorLeftOffset = animationActor.getAsset().getLeftOffset();
                if(animationActor.isFlipped)
                    actorLeftOffset = animationActor.getAsset().getWidth() - actorLeftOffset - animationActor.getImageWidth();
                setX(animationActor.getX() + getOffsetX() + (animationActor.getImageX() - actorLeftOffset));
                setY(animationActor.getY() + getOffsetY() - animationActor.getBottomDisplacement());
            } else {
                setX(animationActor.getX() + getOffsetX() - animationActor.getOffsetX());
                setY(animationActor.getY() + getOffsetY() - animationActor.getOffsetY());
            }
            return true;
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {

        }

        /**
         * Used by AnimationActor.draw to paint the current frame with the superclass draw.
         */
        public void explicitDraw(SpriteBatch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }
    }
}
