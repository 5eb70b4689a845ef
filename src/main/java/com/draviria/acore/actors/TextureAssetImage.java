package com.draviria.acore.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.SpriteAsset;

/**
 * An Image whose drawable is a lazily loaded TextureAsset. Until the asset is loaded the fallback
 * asset is shown (when it is loaded); sprite assets step their frames while not paused.
 */
public class TextureAssetImage extends Image {

	private static final float FADE_ALPHA = 0.5f;

	private TextureAsset asset;
	private TextureAsset fallbackAsset;
	private TextureAsset shownAsset;
	private TextureRegion shownRegion;
	private TextureRegionDrawable regionDrawable;
	private int alignment;
	private boolean tileable = false;
	private boolean paused = false;
	private boolean pausable = true;
	private boolean hidden = false;
	public boolean isFlipped = false;

	public TextureAssetImage(TextureAsset asset) {
		this(asset, null, true);
	}

	public TextureAssetImage(BaseUiAsset uiAsset) {
		this(uiAsset.getAsset());
	}

	public TextureAssetImage(TextureAsset asset, TextureAsset fallbackAsset, boolean touchable) {
		this(asset, fallbackAsset, touchable, Scaling.stretch, Align.center, null);
	}

	public TextureAssetImage(TextureAsset asset, TextureAsset fallbackAsset, boolean touchable, Scaling scaling, String name) {
		this(asset, fallbackAsset, touchable, scaling, Align.bottom | Align.left, name);
	}

	public TextureAssetImage(TextureAsset asset, TextureAsset fallbackAsset, boolean touchable, Scaling scaling, int align, String name) {
		super((com.badlogic.gdx.scenes.scene2d.utils.Drawable) null, scaling, align);
		this.alignment = align;
		setName(name);
		if (touchable) {
			addListener(getDefaultEventListener());
		}
		setAsset(asset, fallbackAsset);
	}

	public TextureAsset getAsset() {
		return asset;
	}

	public TextureAsset getFallbackAsset() {
		return fallbackAsset;
	}

	public void setAsset(TextureAsset asset) {
		setAsset(asset, fallbackAsset);
	}

	/**
	 * The new asset is shown as soon as it is loaded; the sizes it declares are taken at once.
	 */
	public void setAsset(TextureAsset asset, TextureAsset fallbackAsset) {
		this.asset = asset;
		this.fallbackAsset = fallbackAsset;
		this.shownAsset = null;
		if (asset != null && asset.width > 0 && asset.height > 0) {
			setSize(asset.width, asset.height);
		}
	}

	/**
	 * Shows the actual asset once it is loaded, or the fallback meanwhile. Returns true when the
	 * actual asset is shown.
	 */
	public boolean checkBackedAsset() {
		if (asset != null && shownAsset != asset && !asset.hasFailed() && asset.isLoaded()) {
			loadAsset();
		} else if (shownAsset == null && fallbackAsset != null && fallbackAsset != asset && !fallbackAsset.hasFailed() && fallbackAsset.isLoaded()) {
			show(fallbackAsset);
		}
		return isActualAsset();
	}

	public boolean isActualAsset() {
		return asset != null && shownAsset == asset;
	}

	/**
	 * Loads the actual asset (blocking when it is not loaded yet) and shows it.
	 */
	public void loadAsset() {
		if (asset == null) {
			return;
		}
		if (!asset.isLoaded()) {
			asset.load();
		}
		if (asset.getTextureRegion() != null) {
			show(asset);
			afterLoadAsset();
		}
	}

	protected void afterLoadAsset() {
	}

	private void show(TextureAsset shown) {
		shownAsset = shown;
		shownRegion = shown.getTextureRegion();
		regionDrawable = tileable ? new TiledDrawable(shownRegion) : new TextureRegionDrawable(shownRegion);
		setDrawable(regionDrawable);
		setSize(shown.getWidth(), shown.getHeight());
		invalidateHierarchy();
	}

	/**
	 * Points the drawable at the asset's current frame. Returns true when the frame changed.
	 */
	protected boolean setAnimationRegion() {
		boolean changed = false;
		if (shownAsset != null && regionDrawable != null) {
			TextureRegion region = shownAsset.getTextureRegion();
			if (region != null && region != shownRegion) {
				shownRegion = region;
				regionDrawable.setRegion(region);
				invalidate();
				changed = true;
			}
		}
		return changed;
	}

	public void setTileable(boolean tileable) {
		this.tileable = tileable;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (isActualAsset()) {
			if (asset instanceof SpriteAsset && !paused) {
				((SpriteAsset) asset).getNextFrame(delta);
			}
			setAnimationRegion();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		checkBackedAsset();
		if (hidden || shownAsset == null) {
			return;
		}
		if (isFlipped && getDrawable() != null && !(getDrawable() instanceof TiledDrawable)) {
			validate();
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			float width = getImageWidth() * getScaleX();
			batch.draw(shownRegion, getX() + getImageX() + width, getY() + getImageY(), 0, 0, getImageWidth(), getImageHeight(), -getScaleX(),
					getScaleY(), getRotation());
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		if (hit != null && isTransparent((int) x, (int) y)) {
			hit = null;
		}
		return hit;
	}

	/**
	 * Uses the shown asset, or the actual one when it is loaded but not shown yet (an image that
	 * is not drawn, such as a hidden tile).
	 */
	protected boolean isTransparent(int x, int y) {
		TextureAsset hitAsset = shownAsset != null ? shownAsset : (asset != null && asset.isLoaded() ? asset : null);
		return hitAsset != null && hitAsset.isTransparent(x, y, isFlipped);
	}

	@Override
	public void setAlign(int align) {
		super.setAlign(align);
		this.alignment = align;
	}

	public int getAlignment() {
		return alignment;
	}

	public float getOffsetX() {
		return asset instanceof SpriteAsset ? ((SpriteAsset) asset).getOffsetX(isFlipped) : 0;
	}

	public float getOffsetY() {
		return asset instanceof SpriteAsset ? ((SpriteAsset) asset).getOffsetY(isFlipped) : 0;
	}

	public float getBottomDisplacement() {
		return asset != null ? asset.getBottomDisplacement() : 0;
	}

	public void flip() {
		isFlipped = !isFlipped;
	}

	public boolean isFlipped() {
		return isFlipped;
	}

	public void fade() {
		fade(FADE_ALPHA);
	}

	public void fade(float alpha) {
		Color color = getColor();
		setColor(color.r, color.g, color.b, alpha);
	}

	public void fadeIn() {
		fade(1f);
	}

	public void pause() {
		if (pausable) {
			paused = true;
		}
	}

	public void resume() {
		paused = false;
	}

	public void setPausable(boolean pausable) {
		this.pausable = pausable;
		if (!pausable) {
			paused = false;
		}
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void delete() {
		clearActions();
		remove();
	}

	public EventListener getDefaultEventListener() {
		return new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onTouchDown(event, x, y, pointer);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				onTouchUp(event, x, y, pointer, button);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				onTap(event, x, y, count);
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				onTouchDragged(event, x, y, -1);
			}
		};
	}

	public void onTap(InputEvent event, float x, float y, int count) {
	}

	public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
		return true;
	}

	public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
	}

	public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
	}
}
