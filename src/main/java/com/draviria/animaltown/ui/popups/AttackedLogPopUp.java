/*
 * Shows a popup listing the user's attack log entries in a vertically scrolling pane. The
 * constructor clears the parent's content, builds its own title and close button, and then calls
 * initializeLayout. That method adds one AttackLogDetailUI per log, or a single "no attack logs"
 * label when the list is empty. The scroll bar uses two textures loaded on demand. Only the close
 * button is handled, and it stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAttackedLogs;

import java.util.List;

public class AttackedLogPopUp extends PopUp implements IClickListener{
	/**
	 * Pixel sizes and paddings for the layout. Enum constants are single shared instances, so
	 * setValue changes a value for every later popup.
	 */
	private enum ContainerProperties{
		TITLE_TOP_PAD(24),
		CLOSE_BUTTON_TOP_PAD(15),
		CLOSE_BUTTON_RIGHT_PAD(22),
		SCROLL_WINDOW_WIDTH(750),
		SCROLL_WINDOW_HEIGHT(370),
		SCROLL_WINDOW_TOP_PAD(14),
		ATTACK_LOG_BUTTON_RIGHT_PAD(20);
	
		private int value;
	
		private ContainerProperties(int value) {
			this.value = value;
		}
		
		public int getValue(){ return value; }
		
		public void setValue(int value) { this.value = value; }
	}
	
	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/attacklog/bgattacklog.png", 0, 0, 800, 480, false);
	}
	
	/**
	 * Loads the texture on each call before wrapping its region as a drawable.
	 */
	private static TextureRegionDrawable getScrollBarBoundary()
	{
		GameAssetManager.TextureAsset textureAsset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll01.png", false);
		textureAsset.load();
		return new TextureRegionDrawable(textureAsset.getTextureRegion());		
	}
	
	private static TextureRegionDrawable getScrollBarBody()
	{
		GameAssetManager.TextureAsset textureAsset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll02.png", false);
		textureAsset.load();
		return new TextureRegionDrawable(textureAsset.getTextureRegion());
	}

	private VerticalContainer attackLogContainer;
	private ScrollPane scrollPane;
	private Container selectionMenu;
	
    public AttackedLogPopUp (List<UserAttackedLogs> userattackedlogs,String title, WidgetId widgetid) {
        super(getBgAsset(), widgetid);
        // Clears whatever the parent constructor added before this popup builds its own title and
        // layout.
        clear();
        this.initTitleAndCloseButton(title, titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(),UIProperties.TWELVE.getValue());
        this.initializeLayout(userattackedlogs);
    }

    public void initializeLayout(List<UserAttackedLogs> userattackedlogs)
    {   	
    	
    	attackLogContainer = new VerticalContainer();
    	attackLogContainer.setListener(this);
    	// In ScrollPaneStyle's argument order these two drawables are the vertical scroll track
    	// and its knob; the background and horizontal parts are left null.
    	ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(null, null, null, getScrollBarBoundary(),getScrollBarBody());    	
    	scrollPane = new ScrollPane(attackLogContainer, style);
    	scrollPane.setFadeScrollBars(false);
    	scrollPane.setScrollingDisabled(true, false);
    	
		// An empty list shows a centred message instead of entries; a null list would throw on
		// size().
		if(userattackedlogs.size() > 0)
		{
    		for(UserAttackedLogs attacklog : userattackedlogs)
    		{
    			attackLogContainer.add(new AttackLogDetailUI(WidgetId.ATTACKED_LOGS_BUTTON, attacklog, this).padRight(ContainerProperties.ATTACK_LOG_BUTTON_RIGHT_PAD.getValue()));
    		}
    		// The expanding filler below the entries keeps them packed at the top of the pane.
    		attackLogContainer.add(new Container()).expand().top();
		}
		else
		{
			attackLogContainer.addLabel(UiText.NO_ATTACK_LOGS_TEXT.getText(),KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class)).expand().center();
		}     	
    	
    	// The pane is fixed at 750x370 pixels; the filler after it takes up the remaining popup
    	// space.
    	this.add(scrollPane).height(ContainerProperties.SCROLL_WINDOW_HEIGHT.getValue()).width(ContainerProperties.SCROLL_WINDOW_WIDTH.getValue()).padTop(ContainerProperties.SCROLL_WINDOW_TOP_PAD.getValue());	
    	this.add(new Container()).expand().fill().top();	
    	
    }

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void click(WidgetId widgetId) {
		// Only CLOSE_BUTTON is acted on; any other widget id, including those of the log entries,
		// does nothing here.
		switch(widgetId){
		case CLOSE_BUTTON:
			stash();
			break;
		}
		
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

}
