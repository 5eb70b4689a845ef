/*
 * Builds the shared frame for special-quest popups: a large background, a task container at (180,
 * 26), a character image, and a title and close button set up through initTitleAndCloseButton. The
 * body is left to subclasses through initializeContent. The constructor keeps a fixed order: store
 * the quest, parse the fuel cost, build the layout, and only then run initializeContent, so
 * overrides can add rows to questTaskContainer. Subclasses read completionCost and backedQuest
 * when the player acts.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class BaseSpecialQuestPopUp extends PopUp{

    public static String U_SEPERATOR = "_";
    public static String DS_SEPERATOR = "//";

	private GameAssetManager.TextureAsset questTaskAnnouncer;

	private Image announcerImage = null;

	/**
	 * Fuel charged by subclasses. It stays 2 unless specialCost has an entry for this popup's name
	 * prefix.
	 */
	protected int completionCost = 2;
	private Map<String, Integer> specialCost = new HashMap<String, Integer>();

    protected Quest backedQuest;
	
	enum QuestType{
		LIMITED,
		EXPIRED;
		
		public String getName(){
			return Utility.toLowerCase(name());
		}
	}
	
	protected VerticalContainer questTaskContainer;

	public BaseSpecialQuestPopUp(Quest quest, String title, WidgetId id, String ButtonString, WidgetId buttonId) {
		super(UiAsset.BACKGROUND_LARGE, id);
        backedQuest = quest;
		initializeCostValues();
		initializeLayout(title);
		initializeBody(ButtonString, buttonId);
	}
	
	/**
	 * Accepts either a list of key/value pairs, when P_SEPERATOR appears, or a single pair. Pieces
	 * without C_SEPERATOR are skipped, and a repeated key keeps its last value. A non-numeric
	 * value makes Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	private void initializeCostValues() {
        String[] keyValues;
        if (backedQuest.specialFuelCost.contains(Config.P_SEPERATOR)) {
            String[] costs = backedQuest.specialFuelCost.split(Config.P_DELIMITER);
            for (String eachCost : costs) {
                if (eachCost.contains(Config.C_SEPERATOR)) {
                    keyValues = eachCost.split(Config.C_SEPERATOR);
					specialCost.put(keyValues[0], Integer.parseInt(keyValues[1]));
                }
            }
        } else if (backedQuest.specialFuelCost.contains(Config.C_SEPERATOR)) {
            keyValues = backedQuest.specialFuelCost.split(Config.C_SEPERATOR);
			specialCost.put(keyValues[0], Integer.parseInt(keyValues[1]));
        }
		// The lookup key is the part of getName() before the first underscore, so the popup name's
		// prefix picks the cost entry. With no match, the default of 2 remains.
		if (specialCost.containsKey(getName().split(U_SEPERATOR)[0])) {
			completionCost = specialCost.get(getName().split(U_SEPERATOR)[0]);
		}
	}

	private void initializeBody(String ButtonString, WidgetId buttonId) {
		initializeContent();
	}

	protected void initializeContent(){}

	private void initializeLayout(String titleString) {
		questTaskContainer = new VerticalContainer(UiAsset.QUEST_TASKS_BG_SUB);
		questTaskContainer.setX(180);
		questTaskContainer.setY(26);
		addActor(questTaskContainer);
		addAnnouncerImage();
		initTitleAndCloseButton(titleString, (int)getHeight()-65, (int)getWidth(), UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H, LabelStyleName.BOLD_32_CUSTOM_BROWN);
		getCell(WidgetId.CLOSE_BUTTON).padRight(23).padTop(11);
	}
	
	private void addAnnouncerImage() {
		announcerImage = new TextureAssetImage(getQuestTaskAnnouncer());
		announcerImage.setX(-30);
		announcerImage.setY(-103);
		addActor(announcerImage);
	}
	

	
	/**
	 * Built once and cached. The path comes from the quest's outro announcer name, with a fixed
	 * character image passed as the fallback path and a 256 by 512 region.
	 */
	private GameAssetManager.TextureAsset getQuestTaskAnnouncer() {
		if(questTaskAnnouncer == null){
			String imagePath = Config.ASSET_FOLDER_CHARACTERS + backedQuest.getQuestOutroAnnouncer()+".png";
			String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "averyneutral.png";
			questTaskAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
		}
		return questTaskAnnouncer;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
}
