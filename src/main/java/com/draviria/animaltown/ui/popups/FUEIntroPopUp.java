/*
 * Shows the full-screen welcome popup of the first-use flow. It draws a character background and
 * logo, then a title, then a brown panel listing three task rows with icons and ending in an OKAY
 * button. Loose actors use fixed coordinates, while the panel rows are table cells. Panel clicks
 * reach click, which stashes the popup on OKAY.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class FUEIntroPopUp extends PopUp {

	/**
	 * Only passes the size and id on, so no background, title or panel is built.
	 */
	public FUEIntroPopUp (int width, int height, WidgetId widgetId) {
		super(width, height, widgetId);
	}

	public static String TASK_ICON_PREFIX = "ui/fue_intro_outro/";
	/**
	 * The background is added first, so the title and panel, which are added later as children,
	 * draw on top of it.
	 */
	public FUEIntroPopUp () {
		super(UiAsset.BACKGROUND_FULLSCREEN, WidgetId.FUE_INTRO_POPUP);
		initializeBackGround();
		initTitle();
		initializeContents();
		
	}

	private void initializeContents () {
		Container contents = new VerticalContainer(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM_4);
		// Right-aligns the panel with a 28-pixel margin: x is the popup width minus the panel
		// width minus 28.
		contents.setX(getWidth() - contents.getWidth() - 28);
		contents.setY(18);
		addActor(contents);
		// Routes the panel's button clicks to this popup's click method, where the OKAY id stashes
		// it.
		contents.setListener(this);
		
		FUEContentEntry content1 = new FUEContentEntry(GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX+"axetaskicon.png", 0, 0, 64, 64, false),
				new CustomLabel("Explore", KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
				new CustomLabel(" the Dark Forest", KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
		// Cells 0 and 1 are the header and the description, because the icon is a loose actor and
		// gets no cell. The bottom pad shrinks row by row: 18, then 15, then 12.
		content1.getCells().get(0).padBottom(18);
		content1.getCells().get(1).padBottom(18);

		FUEContentEntry content2 = new FUEContentEntry(GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX+"magnifyingglasstaskicon.png", 0, 0, 64, 64, false),
				new CustomLabel("Discover", KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
				new CustomLabel(" Epic Wonders", KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
		
		content2.getCells().get(0).padBottom(15);
		content2.getCells().get(1).padBottom(15);

		FUEContentEntry content3 = new FUEContentEntry(GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX+"hammertaskicon.png", 0, 0, 64, 64, false),
				new CustomLabel("Build", KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
				new CustomLabel(" a legendary Village", KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
		
		content3.getCells().get(0).padBottom(12);
		content3.getCells().get(1).padBottom(12);
		
		contents.add(content1).left().padBottom(7).padLeft(20).padTop(20);
		contents.add(content2).left().padBottom(11).padLeft(20);
		contents.add(content3).left().padBottom(8).padLeft(20);
		Cell<Button> okButton = contents.addTextButton(UiAsset.BUTTON_SMALL, UiAsset.BUTTON_SMALL_H,
			WidgetId.FUE_OKAY_BUTTON, "OKAY", KiwiGame.getSkin().getStyle(TextButtonStyleName.FUE_OKAY_BUTTON)).center().expand().padBottom(20);
		// Pads the button's first inner cell on the bottom and right, which nudges its content up
		// and left by 8 pixels.
		okButton.getWidget().getCells().get(0).padBottom(8).padRight(8);

	}

	/**
	 * One task row holds an icon placed as a loose actor at the row's origin, followed by a bold
	 * header cell and a description cell. The header's 70-pixel left pad keeps the text clear of
	 * the icon, which takes no table space.
	 */
	private class FUEContentEntry extends Container {

		
		public FUEContentEntry (GameAssetManager.TextureAsset task, Label header, Label description) {
			addActor(new TextureAssetImage(task));
			header.setAlignment(Align.center, Align.left);
			description.setAlignment(Align.center, Align.left);
			add(header).padLeft(70);
			add(description);
		}
	}
	/**
	 * Places the localized welcome title at the fixed point (33, 377), outside any table.
	 */
	private void initTitle () {
		Label title = new CustomLabel(UiText.FUE_WELCOME.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.POPUP_TITLE));
		title.setX(33);
		title.setY(377);
		addActor(title);
	}

	private void initializeBackGround () {
		TextureAssetImage popupbackground = new TextureAssetImage(UiAsset.FUE_INTRO_CHARACTERS);
		popupbackground.setX(18);
		popupbackground.setY(10);
		addActor(popupbackground);
		TextureAssetImage logo = new TextureAssetImage(UiAsset.WOODLAND_LOGO);
		// Pins the logo to the top-right corner, 31 pixels from the right edge and 20 from the
		// top.
		logo.setX(getWidth() - logo.getWidth() - 31);
		logo.setY(getHeight() - logo.getHeight() - 20);
		addActor(logo);
	}

	@Override
	public void click (WidgetId widgetId) {
		// Any id other than the OKAY button is ignored.
		switch (widgetId) {
		case FUE_OKAY_BUTTON:
			stash();
			break;
		default:
		}
	}

	@Override
	protected void pushRequiredTextureAssets () {
		// Declares the panel background and both small-button textures as required assets.
		setRequiredAsset(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM_4.getAsset(), UiAsset.BUTTON_SMALL.getAsset(),
			UiAsset.BUTTON_SMALL_H.getAsset());
	}

}
