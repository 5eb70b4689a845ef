/*
 * Text button that lays overlay images over itself as child actors. A pressed overlay is added in
 * draw while the button is held and enabled. A single disabled overlay is shown when the button is
 * disabled, or when it is checked if setAddCheckedImage enabled that. Flags record whether each
 * overlay is attached, so it is added or removed once per change, and the scale setters touch only
 * an overlay that already exists, so set the image before its scale.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;

public class CustomDisablingTextButton extends TextButton {
	protected TextureAssetImage disabledImage;
	Image img;
	protected Image pressedImage;
	/**
	 * Shared by the pressed and disabled overlays; the scale setters store these and apply them
	 * only to an existing image.
	 */
	float scaleX = 1;
	float scaleY = 1;
	protected boolean disabledImageAdded = false;
	protected boolean pressedImageAdded = false;
	protected boolean addCheckedImage = false;

	/**
	 * Unlike the other constructors, this one adds no bottom padding under the label.
	 */
	public CustomDisablingTextButton(java.lang.String text, com.badlogic.gdx.scenes.scene2d.ui.Skin skin) {
		super(text, skin);
	}

	public CustomDisablingTextButton(java.lang.String text, Skin skin, java.lang.String styleName) {
		super(text, skin, styleName);
		getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}

	public CustomDisablingTextButton(java.lang.String text, TextButtonStyle style) {
		super(text, style);
		getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}

	/**
	 * Builds the image once and caches it, so later calls return the same image and ignore width
	 * and height. The pixmap is disposed once the texture has been filled from it.
	 */
	public Image getWhiteImage(int width, int height) {
		if (img == null) {
			Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			// White at 0.4 alpha, so the image lightens whatever lies beneath it.
			pixmap.setColor(1, 1, 1, .4f);
			pixmap.fillRectangle(0, 0, width, height);
			Texture texture = new Texture(pixmap, Config.TEXTURE_FORMAT, false);
			pixmap.dispose();
			img = new Image(texture);
		}
		return img;
	}
	public void setPressedImage(UiAsset overlayAsset, int x, int y) {
		pressedImage = new TextureAssetImage(overlayAsset);
		pressedImage.setX(x);
		pressedImage.setY(y);
		// Faint 0.2 tint; the Image overload below keeps the passed image's own color.
		pressedImage.setColor(1, 1, 1, .2f);
	}

	public void setPressedImage(Image overlayAsset, int x, int y) {
		pressedImage = overlayAsset;
		pressedImage.setX(x);
		pressedImage.setY(y);
	}

	public Image getPressedImage(){
		return pressedImage;
	}

	public void setPressedImageScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if (pressedImage != null) {
			pressedImage.setScale(scaleX, scaleY);
		}
	}

	public void setDisabledImage(UiAsset overlayAsset, int x, int y) {
		disabledImage = new TextureAssetImage(overlayAsset);
		disabledImage.setX(x);
		disabledImage.setY(y);
		disabledImage.setColor(1, 1, 1, .2f);
	}

    public void setDisabledImageScaleX(float scaleX) {
        this.scaleX = scaleX;
        if (disabledImage != null) {
            disabledImage.setScaleX(scaleX);
        }
    }

    public void setDisabledImageScaleY(float scaleY) {
        this.scaleY = scaleY;
        if (disabledImage != null) {
            disabledImage.setScaleY(scaleY);
        }
    }

	public void setDisabledImageScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (disabledImage != null) {
            disabledImage.setScale(scaleX, scaleY);
        }
    }

	@Override
	public void setDisabled(boolean isDisabled) {
		super.setDisabled(isDisabled);

		// The black 0.8 tint replaces the 0.2 set in setDisabledImage, and disabledImageAdded
		// keeps the overlay from being added twice.
		if (isDisabled && disabledImage != null && disabledImageAdded == false) {
			disabledImage.setColor(0, 0, 0, .8f);
			addActor(disabledImage);
			disabledImageAdded = true;
		} else if (isDisabled == false && disabledImage != null && disabledImageAdded == true) {
			removeActor(disabledImage);
			disabledImageAdded = false;
		}
	}

	public void setAddCheckedImage(boolean addCheckedImage){
		this.addCheckedImage = addCheckedImage;
	}

	@Override
	public void setChecked(boolean isChecked) {
		super.setChecked(isChecked);

		// Reuses the disabled overlay at 0.6 alpha. Both branches share disabledImageAdded with
		// setDisabled, so unchecking removes the overlay even while the button stays disabled.
		if (isChecked && addCheckedImage && disabledImage != null && disabledImageAdded == false) {
			disabledImage.setColor(0, 0, 0, .6f);
			addActor(disabledImage);
			disabledImageAdded = true;
		} else if (isChecked == false && disabledImage != null && disabledImageAdded == true) {
			removeActor(disabledImage);
			disabledImageAdded = false;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		// Runs before super.draw so the change shows in this frame. The removal branch also needs
		// the button enabled, so an overlay attached before disabling stays until the button is
		// enabled and released.
		if (isPressed() && !isDisabled() && pressedImage != null && pressedImageAdded == false) {
			addActor(pressedImage);
			pressedImageAdded = true;
		} else if (isPressed() == false && pressedImageAdded == true && !isDisabled() && pressedImage != null) {
			removeActor(pressedImage);
			pressedImageAdded = false;
		}

		super.draw(batch, parentAlpha);
	}
}
