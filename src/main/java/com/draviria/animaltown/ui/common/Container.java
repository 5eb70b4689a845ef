/*
 * A scene2d Table that holds back its layout and drawing until every texture it depends on has
 * finished loading. It also offers helpers that build buttons, images, labels and text fields
 * already wired to a shared click listener. The helpers and the add/addActor overrides record
 * textures in requiredAssets and images in requiredImages. act and draw poll them through
 * checkRequiredAssets, which on the first fully loaded pass applies the background, sizes image
 * and button cells and invalidates layout; until then layout and draw do nothing. Widgets are
 * stored in their WidgetId through register, so the show, hide, enable and disable helpers find
 * their cells by id.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.BaseClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The IClickListener handlers here are empty, so a container set as its own listener reacts to
 * clicks only through overrides of them.
 */
public class Container extends Table implements IClickListener, LazyLoader {


    /**
     * Set by setHidden, activate and deactivate; within this class it is only read back by
     * isHidden and has no effect on drawing.
     */
    protected boolean hidden = false;
    /**
     * Holds the last non-null value passed to align, which stores it before positioning.
     */
    public Alignment alignment = null;
    /**
     * Background whose texture is listed in requiredAssets. checkRequiredAssets installs its
     * drawable once loaded, and hit uses its pixels for transparency tests. It is set to null when
     * a NinePatch background replaces it.
     */
    protected UiAsset backgroundAsset;
    /**
     * Stays null until setListener is called, which the background and IClickListener constructors
     * do. While non-null it is added to every button built by the helpers below.
     */
    private BaseClickListener listener = null;

    /**
     * Textures that must be loaded before the container lays out and draws. setRequiredAsset keeps
     * it free of duplicates, and checkRequiredAsset drops entries whose loading failed.
     */
    private List<GameAssetManager.TextureAsset> requiredAssets = new ArrayList<GameAssetManager.TextureAsset>();
    /**
     * Images that gate drawing, mapped to their scale. A scale x of 0 means fit into the cell's
     * max size (see checkRequiredAssets), and only the scale from an image's first registration is
     * kept.
     */
    private ObjectMap<TextureAssetImage, Vector2> requiredImages = new ObjectMap<TextureAssetImage, Vector2>();

    /**
     * True after a check pass found every required texture and image ready. It gates layout, draw
     * and isDrawable, and is cleared whenever requirements are added or clear runs.
     */
    protected boolean assetsLoaded = false;
    /**
     * Set once the post-load sizing in checkRequiredAssets has run, so that work happens once per
     * load; reLayoutAssets and clear reset it.
     */
    protected boolean layoutDoneWithAssetsLoaded = false;
    /**
     * While this is non-null, setTouchable calls are ignored; only setDefaultTouchable, and
     * addListener through it, change touchability.
     */
    private Touchable defaultTouchable = Touchable.childrenOnly; //so that child buttons work...
    private boolean alignmentChanged = false;
    private float unflippedU = -1;

    /**
     * Id that tap passes to the click listener; the WidgetId constructors also name the actor
     * after it.
     */
    protected WidgetId widgetId;


    public Container() {
    }

    public Container(float _width, float _height) {
        setWidth(_width);
        setHeight(_height);
    }

    /**
     * Makes this container its own click target before setting the background, so buttons added
     * later get the listener.
     */
    public Container(NinePatch backgroundAsset) {
        setListener(this);
        setBackground(backgroundAsset);
    }

    public Container(IClickListener listener) {
        setListener(listener);
    }

    public Container(UiAsset backgroundAsset) {
        setListener(this);
        setBackground(backgroundAsset);
    }

    public Container(WidgetId widgetId) {
        setName(widgetId.getName());
        this.widgetId = widgetId;
    }

    public Container(String name) {
        setName(name);
    }

    /**
     * Builds a new UiAsset on each call; addTextField calls it twice, once for the texture to
     * register and once for the patch.
     */
    public static UiAsset getCursorIcon() {
        return UiAsset.get("ui/alliance/iconcursor.png", 0, 0, 1, 50, false);
    }


    /**
     * Chains to the WidgetId constructor for name and id, then wires itself as listener and sets
     * the background.
     */
    public Container(UiAsset backgroundAsset, WidgetId widgetId) {
        this(widgetId);
        setListener(this);
        setBackground(backgroundAsset);
    }

    /**
     * The BaseClickListener object is created once and reused, so buttons that already hold it
     * keep the same object while only its wrapped target changes. Passing the current target again
     * does nothing.
     */
    public void setListener(IClickListener listener){
        if (this.listener == null) {
            this.listener = new BaseClickListener(null);
        }
        if(this.listener.getClickListener() != listener){
            removeListener();
            this.listener.setClickListener(listener);
        }
    }

    public Container(WidgetId widgetId, float _width, float _height) {
        this(widgetId);
        size(_width, _height);
    }

    @Override
    public void clear() {
        assetsLoaded = false;
        layoutDoneWithAssetsLoaded = false;
        super.clear();
    }

    /**
     * Varargs. An asset already listed is skipped, yet the load flags are reset even when nothing
     * new was added, so the next act rechecks and resizes.
     */
    public void setRequiredAsset(GameAssetManager.TextureAsset... assets) {
        for (int i = 0; i < assets.length; i++) {
            if (!requiredAssets.contains(assets[i])) {
                requiredAssets.add(assets[i]);
            }
        }
        reLayoutAssets();
    }

    /**
     * An image already registered keeps its first scale, but the flags are reset either way.
     */
    public void setRequiredImage(TextureAssetImage image, float scaleX, float scaleY) {
        if (!requiredImages.containsKey(image)) {
            requiredImages.put(image, new Vector2(scaleX, scaleY));
        }
        reLayoutAssets();
    }

    public void setRequiredImage(TextureAssetImage image) {
        setRequiredImage(image, 1, 1);
    }

    /**
     * Does not reset the load flags, so removing an image never triggers a new check by itself.
     */
    public void removeRequiredImage(TextureAssetImage image) {
        requiredImages.remove(image);
    }

    /**
     * Positions against the UI viewport using preferred rather than current size. For example,
     * CENTER with a viewport width of 800 and a preferred width of 200 gives x = (800 - 200) / 2 =
     * 300. Only CENTER_TOP also subtracts the top padding. A null argument leaves both position
     * and alignment unchanged.
     */
    public void align(Alignment align) {
        if (align != null) {
            this.alignment = align;
            switch (align) {
                case LEFT_BOTTOM:
                    setX(0);
                    setY(0);
                    break;
                case LEFT_TOP:
                    setX(0);
                    setY(Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight());
                    break;
                case RIGHT_BOTTOM:
                    setX(Config.UI_VIEWPORT_WIDTH - this.getPrefWidth());
                    setY(0);
                    break;
                case RIGHT_TOP:
                    setX(Config.UI_VIEWPORT_WIDTH - this.getPrefWidth());
                    setY(Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight());
                    break;
                case CENTER_LEFT:
                    setX(0);
                    setY((Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight()) / 2);
                    break;
                case CENTER_RIGHT:
                    setX(Config.UI_VIEWPORT_WIDTH - this.getPrefWidth());
                    setY((Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight()) / 2);
                    break;
                case CENTER_TOP:
                    setX((Config.UI_VIEWPORT_WIDTH - this.getPrefWidth()) / 2);
                    setY(Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight() - getPadTop());
                    break;
                case CENTER_BOTTOM:
                    setX((Config.UI_VIEWPORT_WIDTH - this.getPrefWidth()) / 2);
                    setY(0);
                    break;
                case CENTER:
                    setX((Config.UI_VIEWPORT_WIDTH - this.getPrefWidth()) / 2);
                    setY((Config.UI_VIEWPORT_HEIGHT - this.getPrefHeight()) / 2);
                    break;
            }
        }
    }

    /**
     * Like removeRequiredImage, this leaves the load flags as they are.
     */
    public void unsetRequiredAsset(GameAssetManager.TextureAsset asset) {
        requiredAssets.remove(asset);
    }

    public void flip(boolean flip) {

    }

    /**
     * The old UiAsset background is taken out of requiredAssets and nulled. This stops a later
     * loaded pass from putting it back over this patch, and isTransparent reports false from then
     * on.
     */
    public void setBackground(NinePatch patch) {
        super.setBackground(new NinePatchDrawable(patch));
        pad(null);
        if (backgroundAsset != null) {
            requiredAssets.remove(backgroundAsset);
            backgroundAsset = null;
        }
        if (patch instanceof CustomNinePatch) {
            setRequiredAsset(((CustomNinePatch) patch).getTextureAsset());
        }
    }

    /**
     * The container adopts the asset's size at once, but its drawable is only installed by
     * checkRequiredAssets after the texture has loaded. A null argument removes the old texture
     * requirement and keeps the current size.
     */
    public void setBackground(UiAsset backgroundAsset) {
        if (this.backgroundAsset != null) {
            requiredAssets.remove(this.backgroundAsset);
        }
        this.backgroundAsset = backgroundAsset;
        if (this.backgroundAsset != null) {
            this.setWidth(this.backgroundAsset.getWidth());
            this.setHeight(this.backgroundAsset.getHeight());
            setRequiredAsset(backgroundAsset.getAsset());
        }
    }

    /**
     * Forces the next act to check again and to rerun the post-load sizing.
     */
    private void reLayoutAssets() {
        assetsLoaded = false;
        layoutDoneWithAssetsLoaded = false;
    }

    /**
     * Returns true for a loaded texture and also for a failed one, which is removed from
     * requiredAssets so it no longer blocks drawing; only a still-pending texture returns false.
     * The removal shrinks the list under the caller's loop, hence the caller's index step-back.
     */
    private boolean checkRequiredAsset(GameAssetManager.TextureAsset tAsset) {
        boolean loaded = true;
        if (!tAsset.isLoaded()) {
            if (tAsset.hasFailed()) {
                requiredAssets.remove(tAsset);
            } else {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * An image without an asset counts as ready. If its asset failed, a fallback that has not
     * failed decides by its own loaded state; with no usable fallback, the image is dropped from
     * requiredImages and counted ready. A pending asset returns false.
     */
    private boolean checkRequiredImage(TextureAssetImage tImage) {

        boolean loaded = true;
        if (tImage.getAsset() != null && !tImage.getAsset().isLoaded()) {
            if (tImage.getAsset().hasFailed()) {
                if (tImage.getFallbackAsset() != null && !tImage.getFallbackAsset().hasFailed()) {
                    loaded = tImage.getFallbackAsset().isLoaded();
                } else
                    requiredImages.remove(tImage);
            } else {
                loaded = false;
            }
        }

        return loaded;
    }


    /**
     * Called from act while not loaded and from draw on every loaded frame. Checks stop after the
     * first pending entry because tmpAssetsLoaded short-circuits the call, so failed entries
     * further on are only pruned in a later pass.
     */
    public void checkRequiredAssets() {
        if (!assetsLoaded) {
            boolean tmpAssetsLoaded = true;
            for (int i = 0; i < requiredAssets.size(); i++) {
                // The size is recorded so a removal by checkRequiredAsset can be detected. For [a,
                // b, c] with b failed, the list becomes [a, c] at i = 1; i steps back to 0, and
                // the loop's i++ then checks c at index 1 instead of skipping it.
                int sizeBefore = requiredAssets.size();
                if (tmpAssetsLoaded && checkRequiredAsset(requiredAssets.get(i))) {
                    tmpAssetsLoaded = true;
                    if (requiredAssets.size() < sizeBefore) {
                        i--;
                    }
                } else {
                    tmpAssetsLoaded = false;
                }
            }
            // The same key iterator is reset and reused for the sizing pass below.
            ObjectMap.Keys<TextureAssetImage> textureAssetImages = requiredImages.keys();

            // call checkRequiredImage only while the cumulative tmpAssetsLoaded is still true
            while (textureAssetImages.hasNext) {
                TextureAssetImage tImage = textureAssetImages.next();
                if (tmpAssetsLoaded && checkRequiredImage(tImage)) {
                    tmpAssetsLoaded = true;
                } else {
                    tmpAssetsLoaded = false;
                }
            }
            // layoutDoneWithAssetsLoaded limits this block to the first loaded pass; draw's
            // per-frame rechecks skip it until reLayoutAssets or clear resets the flag.
            if (tmpAssetsLoaded && !layoutDoneWithAssetsLoaded) {
                EventLogger.ASSETS.debug("All assets loaded for ", this);

                // The drawable is applied only now because its texture was not ready when
                // setBackground(UiAsset) ran.
                if (backgroundAsset != null) {
                    setBackground(backgroundAsset.getDrawable());
                    this.setWidth(backgroundAsset.getWidth());
                    this.setHeight(backgroundAsset.getHeight());
                }
                textureAssetImages.reset();
                //Apply the loaded assets to the images and size their cells
                while (textureAssetImages.hasNext) {

                    TextureAssetImage tImage = textureAssetImages.next();
                    // Runs on every registered image, including ones whose cell is not found here,
                    // such as images inside nested groups, which are then left unsized.
                    tImage.checkBackedAsset();
                    Cell<TextureAssetImage> cell = (Cell<TextureAssetImage>) getCell(tImage);
                    if (cell != null) {

                        // A scale x of 0 asks for a fit. Each axis scales down only if the image
                        // reaches the cell's max, and the smaller factor is used for both so the
                        // aspect ratio holds. For a 200x100 image in a cell with max 100x100,
                        // scaleX = 0.5 and scaleY = 1, so both become 0.5 and the cell is 100x50.
                        if (requiredImages.get(tImage).x == 0) {
                            float scaleX;
                            if (tImage.getWidth() < cell.getMaxWidth())
                                scaleX = 1;
                            else
                                scaleX = cell.getMaxWidth() / tImage.getWidth();
                            float scaleY;
                            if (tImage.getHeight() < cell.getMaxHeight())
                                scaleY = 1;
                            else
                                scaleY = cell.getMaxHeight() / tImage.getHeight();
                            if (scaleX < scaleY) {
                                scaleY = scaleX;
                            } else
                                scaleX = scaleY;
                            cell.size(tImage.getWidth() * scaleX, tImage.getHeight() * scaleY);
                        } else {
                            // && binds tighter than ||, so the width is set when the cell has no
                            // max width, or when the max is below the image width and the scale is
                            // not 1. For an 80-wide image with scale 0.5 in a cell with no max,
                            // the cell width becomes 40.
                            if (cell.getMaxWidth() == 0 || (cell.getMaxWidth() < tImage.getWidth()) && (requiredImages.get(tImage).x != 1.0f)) {
                                cell.width(tImage.getWidth() * requiredImages.get(tImage).x);
                            }
                            // Applies the same rule to height, using the y scale.
                            if (cell.getMaxHeight() == 0 || (cell.getMaxHeight() < tImage.getHeight()) && (requiredImages.get(tImage).y != 1.0f)) {
                                cell.height(tImage.getHeight() * requiredImages.get(tImage).y);
                            }
                        }
                    }
                }

                //Set preferred size for button cells (Re: LibGdx, scene2d.ui)
                List<Cell> cells = getCells();
                for (Cell cell : cells) {
                    Actor actor = (Actor) cell.getWidget();
                    if (actor instanceof Button) {
                        Button button = (Button) actor;
                        // Preferred sizes are cast to int, dropping fractions: 120.7 becomes 120.
                        button.size((int) button.getPrefWidth(), (int) button.getPrefHeight());
                    }
                }

                // Invalidates up the hierarchy so parents also lay out again with the new sizes.
                invalidateHierarchy();
                layoutDoneWithAssetsLoaded = true;
            }
            // A pending entry leaves this false, so act keeps polling on later frames.
            assetsLoaded = tmpAssetsLoaded;
        }
    }


    /**
     * True only after a check pass found everything ready; draw recomputes it each frame.
     */
    public boolean isDrawable() {
        return assetsLoaded;
    }

    @Override
    public void act(float delta) {
        // Polls every frame until ready; once ready, draw takes over the checking.
        if (!assetsLoaded){
            checkRequiredAssets();
        }
        super.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Clearing the flag first lets checkRequiredAssets run again, so a texture that stops
        // being loaded hides the container on this frame. The post-load sizing does not repeat
        // because layoutDoneWithAssetsLoaded stays set.
        if (assetsLoaded) {
            assetsLoaded = false;
            checkRequiredAssets();
        }
        if (isDrawable())
            super.draw(batch, parentAlpha);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * With the default non-null defaultTouchable, setTouchable here has no effect (see
     * setTouchable); visibility and hidden still change.
     */
    public void deactivate() {
        this.setVisible(false);
        this.setTouchable(Touchable.disabled);
        this.setHidden(true);
    }

    /**
     * Always returns true; the touchable change is subject to the same rule as in deactivate.
     */
    public boolean activate() {
        this.setVisible(true);
        this.setTouchable(Touchable.enabled);
        this.setHidden(false);
        return true;
    }

    /**
     * A null argument stores null without touching the current touchability, and from then on
     * setTouchable calls go through.
     */
    public void setDefaultTouchable(Touchable touchable) {
        defaultTouchable = touchable;
        if (touchable != null) {
            super.setTouchable(touchable);
        }
    }

    @Override
    public void setTouchable(Touchable touchable) {
        if (defaultTouchable == null) {
            super.setTouchable(touchable);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        if (actor != null && isTransparent((int) x, (int) y)) {
            actor = null;
        }
        return actor;
    }

    /**
     * Without a UiAsset background, no point counts as transparent.
     */
    public boolean isTransparent(int x, int y) {
        return backgroundAsset != null ? backgroundAsset.getAsset().isTransparent(x, y, false) : false;
    }



//*******************************************************Buttons*****************************************//
public Cell<Button> addImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId) {
    // The up and down patches serve both as the button background and as its image, with no
    // checked variants. Every builder below follows the same steps: name after the id, attach the
    // listener if any, register, and add the textures to requiredAssets.
    ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(),
            downButtonAsset.getPatch(),
            null,
            upButtonAsset.getPatch(),
            downButtonAsset.getPatch(),
            null);
    ImageButton button = new ImageButton(imageButtonStyle);
    button.setName(widgetId.getName());
    if (listener != null) {
        button.addListener(listener);
    }
    // register stores the button in widgetId, which getCell(WidgetId) relies on for showButton,
    // hideButton and the other id-based helpers.
    register(widgetId, button);
    // Both textures now gate the drawing of this whole container.
    setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
    return add(button);
}

    /**
     * Builds the same button as addImageButton without adding it to a cell; its textures still
     * gate this container even if the caller places the button elsewhere.
     */
    public ImageButton getImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(),
                downButtonAsset.getPatch(),
                null,
                upButtonAsset.getPatch(),
                downButtonAsset.getPatch(),
                null);
        ImageButton button = new ImageButton(imageButtonStyle);
        button.setName(widgetId.getName());
        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return button;
    }

    public Cell<Button> addDImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(),
                downButtonAsset.getPatch(),
                null,
                upButtonAsset.getPatch(),
                downButtonAsset.getPatch(),
                null);
        DImageButton button = new DImageButton(imageButtonStyle);
        button.setName(widgetId.getName());
        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * Only an up patch is given, so the button looks the same when pressed.
     */
    public Cell<Button> addButton(UiAsset upButtonAsset, WidgetId widgetId) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), null, null);
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());

        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset());
        return add(button);
    }

    /**
     * The style's textures are not added to requiredAssets, so this button does not delay drawing.
     */
    public Cell<Button> addButton(WidgetId widgetId, Button.ButtonStyle style) {
        Button button = new Button(style);
        button.setName(widgetId.getName());

        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        return add(button);
    }

    /**
     * getCell(WidgetId) later finds the cell through the actor stored here.
     */
    public void register(WidgetId widgetId, Actor actor) {
        widgetId.setActor(actor);
    }

    public Cell<Button> addButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), null);
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());

        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * All three textures are registered, checked included.
     */
    public Cell<Button> addButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), checkedButtonAsset.getPatch());
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());
        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset(), checkedButtonAsset.getAsset());
        return add(button);
    }

    /**
     * add() registers every TextureAssetImage in requiredImages, so an image that should not gate
     * drawing is removed again right after being added. Its texture is added to requiredAssets
     * only when it is required.
     */
    public Cell<TextureAssetImage> addImage(UiAsset imageAsset, boolean isRequiredAsset) {
        TextureAssetImage image = new TextureAssetImage(imageAsset.getAsset());
        if (isRequiredAsset) {
            setRequiredAsset(image.getAsset());
        }
        Cell<TextureAssetImage> cell = add(image);
        if (!isRequiredAsset) {
            removeRequiredImage(image);
        }
        return cell;
    }

    public Cell<TextureAssetImage> addImage(UiAsset imageAsset) {
        return addImage(imageAsset, true);
    }

    /**
     * Always required; goes through the TextureAssetImage overload so the scale is recorded.
     */
    public Cell<TextureAssetImage> addImage(UiAsset imageAsset, float scaleX, float scaleY) {
        TextureAssetImage image = new TextureAssetImage(imageAsset.getAsset());
        return addImage(image, scaleX, scaleY);
    }

    /**
     * Registering with the scale before add() matters: add() calls setRequiredImage(image) with
     * scale 1, and since the first registration wins, the caller's scale is kept.
     */
    public Cell<TextureAssetImage> addImage(TextureAssetImage image, float scaleX, float scaleY, boolean isRequiredAsset) {
        if (isRequiredAsset) {
            setRequiredImage(image, scaleX, scaleY);
        }
        Cell<TextureAssetImage> cell = add(image);
        if (!isRequiredAsset) {
            removeRequiredImage(image);
        }
        return cell;
    }

    public Cell<TextureAssetImage> addImage(TextureAssetImage image) {
        return addImage(image, 1, 1, true);
    }

    public Cell<TextureAssetImage> addImage(TextureAssetImage image, float scaleX, float scaleY) {
        return addImage(image, scaleX, scaleY, true);
    }

    /**
     * The nested Container gates its own drawing on this background; the outer container does not
     * wait for that texture. The label is centered and expands to fill.
     */
    public Cell<Table> addTextImage(UiAsset imageAsset, String text, Label.LabelStyle style) {
        Container table = new Container(imageAsset);
        Label label = new CustomLabel(text, style);
        table.add(label).center().expand();
        return add(table);
    }

    public Cell<CustomDisablingTextButton> addTextButton(UiAsset buttonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style) {
        return addTextButton(buttonAsset, buttonAsset, widgetId, buttonLabel, style);
    }

    /**
     * The null asset travels down as up, down and checked, so the full overload uses the given
     * style unchanged and registers nothing.
     */
    public Cell<CustomDisablingTextButton> addTextButton(WidgetId widgeId, TextButton.TextButtonStyle style, String buttonLabel) {
        return addTextButton(null, widgeId, buttonLabel, style);
    }

    /**
     * checked defaults to up, so no checked image is added.
     */
    public Cell<CustomDisablingTextButton> addTextButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style) {
        return addTextButton(upButtonAsset, downButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
    }

    /**
     * The pressed and disabled images both come from the same icon patch and are scaled to 0.75.
     * The pads apply to the button's own table rather than its cell, and the label's bottom pad is
     * cleared.
     */
    public Cell<CustomDisablingTextButton> addContextMenuTextButton(UiAsset upButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style, int padTop, int padRight) {
        Cell<CustomDisablingTextButton> cell = addTextButton(upButtonAsset, upButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
        cell.getWidget().setPressedImage(UiAsset.get("icons", "contextmenupatch"), 7, 13);
        cell.getWidget().setDisabledImage(UiAsset.get("icons", "contextmenupatch"), 7, 13);
        cell.getWidget().setDisabledImageScale(0.75f, 0.75f);
        cell.getWidget().setPressedImageScale(0.75f, 0.75f);
        cell.getWidget().padTop(padTop).padRight(padRight);
        cell.getWidget().getLabelCell().padBottom(0);
        return cell;
    }

    /**
     * Same as addContextMenuTextButton but without the 0.75 scaling of the pressed and disabled
     * images.
     */
    public Cell<CustomDisablingTextButton> addContextMenuLargeTextButton(UiAsset upButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style, int padTop, int padRight) {
        Cell<CustomDisablingTextButton> cell = addTextButton(upButtonAsset, upButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
        cell.getWidget().setPressedImage(UiAsset.get("icons", "contextmenupatch"), 7, 13);
        cell.getWidget().setDisabledImage(UiAsset.get("icons", "contextmenupatch"), 7, 13);
        cell.getWidget().padTop(padTop).padRight(padRight);
        cell.getWidget().getLabelCell().padBottom(0);
        return cell;
    }

    public Cell<IconButton> addIconButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle, UiAsset iconAsset, float iconScaleX, float iconScaleY) {
        return addIconButton(upButtonAsset, downButtonAsset, upButtonAsset, widgetId, buttonLabel, passedStyle, iconAsset, iconScaleX, iconScaleY);
    }

    /**
     * The passed style is cloned before its patches are overwritten, so one style can be shared
     * across buttons; only the up and down textures are registered.
     */
    public Cell<IconButton> addIconButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle, UiAsset iconAsset, float iconScaleX, float iconScaleY) {
        TextButton.TextButtonStyle style = UiUtility.cloneTextButtonStyle(passedStyle);
        style.up = upButtonAsset.getPatch();
        style.down = downButtonAsset.getPatch();
        style.checked = checkedButtonAsset.getPatch();
        IconButton button = new IconButton(buttonLabel, style, widgetId.getName(), iconAsset, iconScaleX, iconScaleY);
        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * Asset handling runs only when all three assets are given: their textures gate drawing, and a
     * clone of the style receives the up and down patches. If any asset is missing, the passed
     * style is used as is and nothing is registered.
     */
    public Cell<CustomDisablingTextButton> addTextButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle) {
        TextButton.TextButtonStyle style = passedStyle;
        if (upButtonAsset != null && downButtonAsset != null && checkedButtonAsset != null) {
            setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset(), checkedButtonAsset.getAsset());
            style = UiUtility.cloneTextButtonStyle(passedStyle);
            style.up = upButtonAsset.getPatch();
            style.down = downButtonAsset.getPatch();
        }

        CustomDisablingTextButton button = new CustomDisablingTextButton(buttonLabel, style);
        // A checked asset that differs from up is signalled through setAddCheckedImage rather than
        // put into style.checked.
        if (checkedButtonAsset != null && checkedButtonAsset != upButtonAsset) {
            button.setAddCheckedImage(true);
        }
        // The up asset doubles as the disabled image.
        if (upButtonAsset != null) {
            button.setDisabledImage(upButtonAsset, 0, 0);
        }
        button.setName(widgetId.getName());
        if (listener != null) {
            button.addListener(listener);
        }
        register(widgetId, button);
        return add(button);
    }

    /**
     * Bottom-aligned; it has no name and is not registered, so getCell(WidgetId) cannot find it.
     */
    public Cell<Label> addLabel(String labelText, Label.LabelStyle labelStyle) {
        Label label = new CustomLabel(labelText, labelStyle);
        label.setAlignment(Align.bottom);
        return add(label);
    }


    /**
     * The ClickLabel gets the listener passed in, not this container's; it is named but not
     * registered with the id.
     */
    public Cell<Label> addClickLabel(String labelText, Label.LabelStyle labelStyle, WidgetId widgetId, IClickListener listener) {
        ClickLabel label = new ClickLabel(labelText, labelStyle, widgetId.getName());
        label.setAlignment(Align.bottom);
        label.setListener(listener);
        return add(label);
    }

    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId) {
        // Defaults to GENERAL and a field length of 255.
        return addTextField(defaultText, messageText, textFieldStyle, widgetId, CustomTextField.FieldType.GENERAL, 255);
    }

    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId, CustomTextField.FieldType fieldType) {
        return addTextField(defaultText, messageText, textFieldStyle, widgetId, fieldType, 255);
    }

    /**
     * A style without a cursor receives the cursor icon patch, and its texture is registered. The
     * passed style itself is changed, so later fields built with it skip this step and do not
     * register that texture in their own container.
     */
    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId, CustomTextField.FieldType fieldType, int fieldLength) {
        if (textFieldStyle.cursor == null) {
            setRequiredAsset(getCursorIcon().getAsset());
            textFieldStyle.cursor = getCursorIcon().getPatch();
        }
        CustomTextField textField = new CustomTextField(defaultText, messageText, textFieldStyle, widgetId.getName(), fieldType, fieldLength);
        register(widgetId, textField);
        return add(textField);
    }

    /**
     * Named after the id but not registered, so getCell(WidgetId) will not find it.
     */
    public Cell<Label> addLabel(String labelText, Label.LabelStyle labelStyle, WidgetId widgetId) {
        Label label = new CustomLabel(labelText, labelStyle);
        label.setName(widgetId.getName());
        return add(label);
    }

    /**
     * Ids are looked up by name through WidgetId.getValue, and each cell's widget is cast to
     * Button. ignore(true) takes the hidden cell out of layout and ignore(false) puts the shown
     * one back before invalidate.
     */
    public void shuffleButtons(String showButtonName, String hideButtonName) {
        WidgetId showButton = WidgetId.getValue(showButtonName);
        Cell showCell = this.getCell(showButton);
        if (showCell != null) {
            Button button = (Button) showCell.getWidget();
            button.setVisible(true);
            button.setTouchable(Touchable.enabled);
            showCell.ignore(false);
        }
        WidgetId hideButton = WidgetId.getValue(hideButtonName);
        Cell hideCell = this.getCell(hideButton);
        if (hideCell != null) {
            Button button = (Button) hideCell.getWidget();
            button.setVisible(false);
            button.setTouchable(Touchable.disabled);
            hideCell.ignore(true);
        }
        invalidate();
    }

    /**
     * Returns true only when the button was hidden and is now shown. An unregistered id or an
     * already visible button returns false without invalidating.
     */
    public boolean showButton(WidgetId buttonWidgetId) {
        Cell cell = getCell(buttonWidgetId);
        if (cell != null) {
            Button button = (Button) cell.getWidget();
            if (!button.isVisible()) {
                button.setVisible(true);
                button.setTouchable(Touchable.enabled);
                cell.ignore(false);
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors showButton: returns true only when a visible button was hidden and its cell ignored.
     */
    public boolean hideButton(WidgetId buttonWidgetId) {
        Cell cell = getCell(buttonWidgetId);
        if (cell != null) {
            Button button = (Button) cell.getWidget();
            if (button.isVisible()) {
                button.setVisible(false);
                button.setTouchable(Touchable.disabled);
                cell.ignore();
                invalidate();
                return true;
            }
        }
        return false;
    }

    public Cell getCell(WidgetId widgetId) {
        return this.getCell(widgetId.getActor());
    }

    /**
     * The button stays visible and in layout but becomes untouchable, fading to alpha 0.3 over
     * 0.05 seconds.
     */
    public void disableButton(WidgetId buttonWidgetId) {
        Cell cell = getCell(buttonWidgetId);
        if (cell != null) {
            Button button = (Button) cell.getWidget();
            button.setTouchable(Touchable.disabled);
            button.addAction(Actions.alpha(.3f, .05f, Interpolation.fade));
        }
    }

    /**
     * fadeIn brings alpha back to 1 over 0.05 seconds.
     */
    public void enableButton(WidgetId buttonWidgetId) {
        Cell cell = getCell(buttonWidgetId);
        if (cell != null) {
            Button button = (Button) cell.getWidget();
            button.setTouchable(Touchable.enabled);
            button.addAction(Actions.fadeIn(.05f));
        }
    }


    /********************************* Attachment functionality ***********************************/

    private Vector2 tmpPositionVector = new Vector2();

    /**
     * The point is written into tmpPositionVector, which every call reuses.
     */
    public void attach(Actor actor, RelativePosition position) {
        Vector2 point = KiwiGame.uiStage.toStageCoordinates(actor, position, tmpPositionVector);
        setRelativePosition(point, position);
    }

    /**
     * For RIGHT, the container's left edge sits on the point and it is centered vertically: a
     * 100x40 container with point (200, 300) lands at (200, 280). LEFT puts the right edge on the
     * point and BOTTOM the top edge, centered horizontally. Every other position puts the bottom
     * edge on the point, also centered horizontally.
     */
    private void setRelativePosition(Vector2 point, RelativePosition position) {
        switch (position) {
            case RIGHT:
                setX(point.x);
                setY(point.y - getHeight() / 2);
                break;
            case LEFT:
                setX(point.x - getWidth());
                setY(point.y - getHeight() / 2);
                break;
            case BOTTOM:
                setX(point.x - getWidth() / 2);
                setY(point.y - getHeight());
                break;
            default:
                setX(point.x - getWidth() / 2);
                setY(point.y);
                break;
        }
    }

    /**
     * Registers images among direct children and, through addGroupAssets, at any depth in child
     * groups. Images added to those groups after this call are not registered.
     */
    public void setAllInitialRequiredImages() {
        for (Actor actor : getChildren()) {
            if (actor instanceof TextureAssetImage) {
                setRequiredImage((TextureAssetImage) actor);
            } else if (actor instanceof Group) {
                addGroupAssets((Group) actor);
            }
        }
    }

    @Override
    public void addActor(Actor actor) {
        // Images added by addActor gate drawing just like ones added through add.
        if (actor instanceof TextureAssetImage) {
            setRequiredImage((TextureAssetImage) actor);
        }
        super.addActor(actor);
    }

    @Override
    public Cell add(Actor actor) {
        // The scale recorded here is 1 unless an earlier setRequiredImage call gave another.
        if (actor instanceof TextureAssetImage) {
            setRequiredImage((TextureAssetImage) actor);
        }
        return super.add(actor);
    }

    private void addGroupAssets(Group group) {
        // begin() returns a snapshot of the children, so changes to the group during the walk do
        // not disturb it; end() releases the snapshot.
        for (Actor actor : group.getChildren().begin()) {
            if (actor instanceof TextureAssetImage) {
                setRequiredImage((TextureAssetImage) actor);
            }
            if (actor instanceof Group) {
                addGroupAssets((Group) actor);
            }
        }
        group.getChildren().end();
    }


    @Override
    public void lazyInitialize() {

    }

    /**
     * count is not used. The tap is reported as a click with this container's id, and only when
     * both a listener and an id are set.
     */
    public void tap(int count) {
        if (listener != null && widgetId != null) {
            listener.getClickListener().click(widgetId);
        }
    }

    @Override
    public void click(WidgetId widgetId) {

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
    public void layout() {
        // Table layout is skipped until assets are ready. With no background and a parent that is
        // not a Layout, the container also packs itself to its preferred size.
        if (assetsLoaded) {
            super.layout();
            if (getBackground() == null && !(getParent() instanceof Layout)) {
                pack();
            }
        }
    }

    public BaseClickListener getListener() {
        return listener;
    }

    /**
     * Clears the target inside the BaseClickListener but leaves that object on any buttons it was
     * added to.
     */
    public void removeListener() {
        if(getListener() != null) {
            getListener().setClickListener(null);
        }

    }

    /**
     * Any listener makes the container touchable: setDefaultTouchable applies enabled directly.
     * The following setTouchable is then ignored because defaultTouchable is non-null.
     */
    @Override
    public boolean addListener(EventListener listener) {
        setDefaultTouchable(Touchable.enabled);
        setTouchable(Touchable.enabled);
        return super.addListener(listener);
    }

    /**
     * Unlike the WidgetId constructor, this does not rename the actor.
     */
    public void setWidgetId(WidgetId widgetId) {
        this.widgetId = widgetId;
    }
}
