/*
 * Skin subclass that adjusts style lookups. Every label or text button style it returns has its
 * font texture switched to linear filtering. Texture regions that are missing are loaded on demand
 * from skin image files. Helper methods build label and button styles that reuse a skin font with
 * a colour chosen from FontColor.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.util.Utility;

public class CustomSkin extends Skin {
	
	public enum FontColor {CUSTOMBROWN, WHITE, BLUE, CUSTOMRED, CUSTOMBLUE, OILORANGE, GOLDYELLOW, TIMERBLUE, CUSTOMBLUELIGHT, CUSTOMBLUEDARK }
	
	public static enum FontWeight {
		BOLD, NORMAL, SHADOW,EXTRABOLD
	}
	public CustomSkin(FileHandle skinFile) {
		super(skinFile);
	}
	
	public <T> T get (String name, Class<T> type) {
		// Runs on every lookup, so the linear min and mag filter is set again each time a label or
		// text button style is read; other types pass through unchanged.
		T resource = super.get(name, type);
		if (type == Label.LabelStyle.class) {
			((Label.LabelStyle)resource).font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else if (type == TextButton.TextButtonStyle.class) {
			((TextButton.TextButtonStyle)resource).font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		return resource;
	};
	
	public <T> T optional (String name, Class<T> type) {
		// A region not yet registered is loaded from internal skin/<name>.png and added under the
		// same name, so later lookups find it; other types just delegate.
		if (type == TextureRegion.class && !has(name, type)) {
			FileHandle handle = Gdx.files.internal("skin/" + name + ".png");
			TextureRegion region = new TextureRegion(new Texture(handle, Config.TEXTURE_FORMAT, false));
			add(name, region, TextureRegion.class);
		}
		return super.optional(name, type);
	}
	
	public Label.LabelStyle getStyle (LabelStyleName labelStyleName) {

		return get (labelStyleName.getName(), Label.LabelStyle.class);
	}
	
	public Label.LabelStyle getStyle (LabelStyleName labelStyleName, FontColor color) {
		Label.LabelStyle originStyle = getStyle(labelStyleName);
		
		// New style that shares the skin font, so its colour can differ without touching the
		// skin's own style.
		return new Label.LabelStyle(originStyle.font,getColor(color));
	}
	
	public TextButton.TextButtonStyle getStyle (TextButtonStyleName textButtonStyleName) {
		return get (textButtonStyleName.getName(), TextButton.TextButtonStyle.class);
	}
	
	
	public Label.LabelStyle getHybrea14LabelStyle(FontColor color) {
		return new Label.LabelStyle(getStyle(LabelStyleName.HYBREA_14).font, getColor(color));
	}
	
	public Label.LabelStyle getHybrea11LabelStyle(FontColor color) {
		return new Label.LabelStyle(getStyle(LabelStyleName.HYBREA_11).font, getColor(color));
	}
	
	public TextButton.TextButtonStyle getHybrea14TextButtonStyle(FontColor color) {
		// The copy constructor gives a separate style, so setting fontColor below leaves the
		// shared skin style unchanged.
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(getStyle(TextButtonStyleName.HYBREA_14));
		tbs.fontColor = getColor(color);
		return tbs;
	}
	
	public TextButton.TextButtonStyle getHybrea11TextButtonStyle(FontColor color) {
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(getStyle(TextButtonStyleName.HYBREA_11));
		tbs.fontColor = getColor(color);
		return tbs;
	}
	
	public Color getColor(FontColor color) {
		// Looks up a skin colour named by the constant's name passed through Utility.toLowerCase,
		// so each FontColor used needs a matching colour entry in the skin.
		return super.getColor(Utility.toLowerCase(color.name()));
	}

}
