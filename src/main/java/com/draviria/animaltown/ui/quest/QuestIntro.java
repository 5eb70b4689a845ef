/*
 * Shows a quest's narration as a popup: an announcer image slides in from one side, and only then
 * does a dialogue box appear with the first page of text. The quest text is split on "//" into
 * pages. Each tap on the popup, on the arrow button or outside the popup shows the next page.
 * After the last page, the announcer slides back out, the popup stashes itself and the next quest
 * popup in the chain opens. The isIntro and isEnemy flags pick the text, the orientation, the
 * announcer image and that next popup. One completion action is shared by the entry and exit
 * slides, and the animationType field tells it which slide has just ended.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.OverlayContainer;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.Arrays;
import java.util.List;

public class QuestIntro extends PopUp implements IClickListener {

    /**
     * Read by the shared completion action to decide whether to reveal the dialogue box or to
     * close the popup.
     */
    private enum AnimationType {
        ENTRY_ANIMATION,
        EXIT_ANIMATION
    }

    private OverlayContainer mainContainer;
    private Container dialogueContainer;
    private Label descLabel;
    private TextButton nextButton;
    private Container announcerImageContainer;
    private CustomSkin skin;
    private GameAssetManager.TextureAsset introAnnouncer;
    private GameAssetManager.TextureAsset enemyIntroAnnouncer;
    private GameAssetManager.TextureAsset outroAnnouncer;
    private GameAssetManager.TextureAsset enemyOutroAnnouncer;
    private AnimationType animationType;
    private Action entryAnimation;
    private Action exitAnimation;
    /**
     * Pages of the chosen description; currentDescriptionIndex is the index of the next page not
     * yet shown, so it is 1 once the constructor has shown the first page.
     */
    private List<String> descriptionList;
    private int currentDescriptionIndex = 0;
    private Action completionListener;

    /**
     * The dialogue box width (537) and the announcer background width (249) below are also used to
     * compute the layout positions.
     */
    private static UiAsset getDialogBoxBg() {
        return  UiAsset.get("ui/quest/quest_intro/bgnarrationblue.png", 0, 0, 537, 168, false);
    }

    private static UiAsset getArrowButton() {
        return  UiAsset.get("ui/quest/quest_intro/btnarrowdown.png", 0, 0, 64, 48, false);
    }

    private static UiAsset getAnnouncerBg() {
        return  UiAsset.get("ui/quest/quest_intro/bgnarration2left.png", 0, 0, 249, 178, false);
    }

    private Quest quest;
    private boolean isIntro;
    private boolean isEnemy;

    private Quest.Orientaition orientation;

    /**
     * The widget id carries the quest id as a suffix; the intro id and the outro id are both
     * handled by click(). Example: a description "Hello//Bye" gives two pages, "Hello" and "Bye".
     */
    public QuestIntro(Quest quest, boolean isIntro, boolean isEnemy, CustomSkin _skin) {
        super(Config.UI_VIEWPORT_WIDTH, Config.viewportHeight, isIntro ? WidgetId.QUEST_INTRO_POPUP.setSuffix(quest.id) : WidgetId.QUEST_OUTRO_POPUP.setSuffix(quest.id));
        this.quest = quest;
        this.skin = _skin;
        this.isIntro = isIntro;
        this.isEnemy = isEnemy;

        if(isIntro && !isEnemy) {
            descriptionList = Arrays.asList(this.quest.description.split("//"));
            orientation = quest.getQuestOrientation();
        } else if(isIntro && isEnemy) {
            descriptionList = Arrays.asList(this.quest.enemyDescription.split("//"));
            orientation = quest.getEnemyQuestOrientation();
        } else if(!isIntro && isEnemy) {
            descriptionList = Arrays.asList(this.quest.enemyFinishedDescription.split("//"));
            orientation = quest.getEnemyQuestOutroOrientation();
        } else {
            descriptionList = Arrays.asList(this.quest.finishedDescription.split("//"));
            orientation = quest.getQuestOutroOrientation();
        }
        // The popup listens to its own widget id, so a tap anywhere on it reaches click() and
        // advances the text.
        setListener(this);
        addListener(getListener());
        // The main container must exist before the other two steps, because both add children to
        // it. The announcer step comes last and queues the entry slide.
        initializeMainContainer();
        initializeDialogueBox();
        initializeAnnouncer();
    }

    private void initializeMainContainer() {
        mainContainer = new OverlayContainer();
        mainContainer.size(Config.UI_VIEWPORT_WIDTH, Config.viewportHeight);

        // Only RIGHT anchors to the bottom-right; RIGHT_CENTER, LEFT_CENTER and every other value
        // anchor to the bottom-left.
        if(orientation == Quest.Orientaition.RIGHT) {
            add(mainContainer).expand().bottom().right();
        } else{
            add(mainContainer).expand().bottom().left();
        }
    }

    private void initializeAnnouncer() {
        TextureAssetImage announcerImage;
        if (isIntro && !isEnemy)
            announcerImage = new TextureAssetImage(getIntroAnnouncer());
        else if(isIntro && isEnemy)
            announcerImage = new TextureAssetImage(getEnemyIntroAnnouncer());
        else if(!isIntro && isEnemy)
            announcerImage = new TextureAssetImage(getEnemyOutroAnnouncer());
        else
            announcerImage = new TextureAssetImage(getOutroAnnouncer());
        // RIGHT uses the full 358x834 figure, mirrored. It starts just past the right edge and
        // slides left until ONE_HUNDRED_AND_EIGHT units of it still hang off screen.
        if(orientation == Quest.Orientaition.RIGHT) {
            announcerImageContainer = new Container();
            announcerImage.flip();
            announcerImageContainer.addImage(announcerImage);
            mainContainer.add(announcerImageContainer, Config.UI_VIEWPORT_WIDTH, -UIProperties.FOUR_HUNDRED_NINTY.getValue());
            entryAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH - announcerImage.getWidth() + UIProperties.ONE_HUNDRED_AND_EIGHT.getValue(), -UIProperties.FOUR_HUNDRED_NINTY.getValue(), 0.25f);
            exitAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH, -UIProperties.FOUR_HUNDRED_NINTY.getValue(), 0.25f);
        } else if(orientation == Quest.Orientaition.RIGHT_CENTER) {
            // The shared background region is flipped only for this draw and then flipped back. A
            // single flip would leave it mirrored for other users and make it toggle every frame.
            announcerImageContainer = new Container(getAnnouncerBg()) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    backgroundAsset.getAsset().flip(true, false);
                    super.draw(batch, parentAlpha);
                    backgroundAsset.getAsset().flip(true, false);
                }
            };
            announcerImage.flip();
            announcerImageContainer.addImage(announcerImage).expand().right().top().padRight(UIProperties.SIX.getValue()).padTop(UIProperties.SIX.getValue());
            mainContainer.add(announcerImageContainer, Config.UI_VIEWPORT_WIDTH, 0);
            // Together with the dialogue x in initializeDialogueBox, this centres the pair as a
            // group with an overlap of FIFTY. The dialogue spans (W-249-537+FIFTY)/2 to that plus
            // 537, and the announcer starts at (W+537-249-FIFTY)/2, which is FIFTY before the box
            // ends.
            entryAnimation = Actions.moveTo((Config.UI_VIEWPORT_WIDTH + getDialogBoxBg().getWidth() - getAnnouncerBg().getWidth() - (int) UIProperties.FIFTY.getValue()) / 2, 0, 0.25f);
            exitAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH, 0, 0.25f);
        } else if(orientation == Quest.Orientaition.LEFT_CENTER) {
            announcerImageContainer = new Container(getAnnouncerBg());
            announcerImageContainer.addImage(announcerImage).expand().left().top().padLeft(UIProperties.SIX.getValue()).padTop(UIProperties.SIX.getValue());
            // Starts one background width off the left edge. The entry x mirrors RIGHT_CENTER, so
            // the announcer sits left of the dialogue box and overlaps it by FIFTY.
            mainContainer.add(announcerImageContainer, -getAnnouncerBg().getWidth(), 0);
            int x = (Config.UI_VIEWPORT_WIDTH - getAnnouncerBg().getWidth() - getDialogBoxBg().getWidth() + (int) UIProperties.FIFTY.getValue()) / 2;
            entryAnimation = Actions.moveTo(x, 0, 0.25f);
            exitAnimation = Actions.moveTo(-getAnnouncerBg().getWidth(), 0, 0.25f);
        } else {
            announcerImageContainer = new Container();
            announcerImageContainer.addImage(announcerImage);
            mainContainer.add(announcerImageContainer, -announcerImage.getWidth(), -UIProperties.FOUR_HUNDRED_NINTY.getValue());
            entryAnimation = Actions.moveTo(-UIProperties.ONE_HUNDRED_AND_EIGHT.getValue(), -UIProperties.FOUR_HUNDRED_NINTY.getValue(), 0.25f);
            exitAnimation = Actions.moveTo(-announcerImage.getWidth(), -UIProperties.FOUR_HUNDRED_NINTY.getValue(), 0.25f);
        }
        // The completion action runs right after the entry slide. Because animationType is
        // ENTRY_ANIMATION at that point, it makes the dialogue box visible.
        announcerImageContainer.addAction(Actions.sequence(entryAnimation, getCompletionListener()));
        animationType = AnimationType.ENTRY_ANIMATION;
    }

    private void initializeDialogueBox() {
        // Hidden until the entry slide finishes, so text never shows beside an announcer that is
        // still moving.
        dialogueContainer = new VerticalContainer(getDialogBoxBg(), WidgetId.QUEST_INTRO_NEXT_BUTTON);
        dialogueContainer.setVisible(false);
        currentDescriptionIndex = 0;
        Label.LabelStyle descStyle = skin.getStyle(LabelStyleName.HYBREA_18);
        descLabel = new CustomLabel("", descStyle);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.left);
        // Consumes the first page here, so the first tap shows page two.
        setDescription(getNextDescription());
        Cell<Label> descLabelCell = dialogueContainer.add(descLabel).expandX().top().left().padTop(UIProperties.FOURTEEN.getValue()).padLeft(UIProperties.THIRTY.getValue());
        // The label width is the box width minus SIXTY, which matches the THIRTY left pad plus the
        // same space on the right, so the text wraps inside the box.
        descLabelCell.width((int) dialogueContainer.getWidth() - UIProperties.SIXTY.getValue());

        // An arrow-only button with empty text. The negative bottom pad lets it hang TEN units
        // below the box.
        Cell<Button> nextButtonCell = dialogueContainer.addTextButton(getArrowButton(), getArrowButton(), WidgetId.QUEST_INTRO_NEXT_BUTTON,"",
                KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().bottom().padBottom(-UIProperties.TEN.getValue());
        // The button goes on the side away from the announcer: left when the announcer is on the
        // right, right otherwise.
        if(orientation == Quest.Orientaition.RIGHT || orientation == Quest.Orientaition.RIGHT_CENTER) {
            nextButtonCell.left().padLeft(UIProperties.FOURTY.getValue());
        } else {
            nextButtonCell.right().padRight(UIProperties.FOURTY.getValue());
        }

        // The cell is typed as Button, but addTextButton builds a TextButton, so the cast lets
        // setNextButtonText change its text.
        nextButton = (TextButton) nextButtonCell.getWidget();
        // Clicks inside the box, including the QUEST_INTRO_NEXT_BUTTON id, are routed to click()
        // on this popup.
        dialogueContainer.setListener(this);
        dialogueContainer.addListener(getListener());
        if(orientation == Quest.Orientaition.RIGHT) {
            // RIGHT leaves TWO_HUNDRED_TWELVE units free at the right edge for the announcer; the
            // final branch mirrors this with x = TWO_HUNDRED_TWELVE from the left. Every branch
            // sets y to TEN.
            mainContainer.add(dialogueContainer, Config.UI_VIEWPORT_WIDTH - getDialogBoxBg().getWidth() - UIProperties.TWO_HUNDRED_TWELVE.getValue(), UIProperties.TEN.getValue());
        } else if(orientation == Quest.Orientaition.RIGHT_CENTER) {
            int x = (Config.UI_VIEWPORT_WIDTH - getAnnouncerBg().getWidth() - getDialogBoxBg().getWidth() + (int) UIProperties.FIFTY.getValue()) / 2 ;
            mainContainer.add(dialogueContainer, x, UIProperties.TEN.getValue());
        } else if(orientation == Quest.Orientaition.LEFT_CENTER) {
            mainContainer.add(dialogueContainer, (Config.UI_VIEWPORT_WIDTH - getDialogBoxBg().getWidth() + getAnnouncerBg().getWidth() - (int)UIProperties.FIFTY.getValue()) / 2, UIProperties.TEN.getValue());
        } else {
            mainContainer.add(dialogueContainer, UIProperties.TWO_HUNDRED_TWELVE.getValue(), UIProperties.TEN.getValue());
        }
    }

    private void setDescription(String description){
        descLabel.setText(description);
    }

    /**
     * Keeps the arrow button free of text after each page change.
     */
    private void setNextButtonText() {
        nextButton.setText("");
    }

    private boolean hasNextDescription() {
        return currentDescriptionIndex < descriptionList.size();
    }

    /**
     * Returns the current page and advances the index, or returns null once all pages are used.
     * With three pages, the constructor takes page 0, two taps give pages 1 and 2, and the third
     * tap gets null and starts the exit.
     */
    private String getNextDescription() {
        String nextDesc = null;
        if(hasNextDescription()){
            nextDesc = descriptionList.get(currentDescriptionIndex);
            currentDescriptionIndex++;
        }
        return nextDesc;
    }

    @Override
    public void onBackPressed() {
        // Skips any remaining pages and starts the exit slide directly; unlike next(), it does not
        // restart the quest icon animation.
        performExitAnimation();
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId){
            case QUEST_INTRO_POPUP:
            case QUEST_OUTRO_POPUP:
            case QUEST_INTRO_NEXT_BUTTON:
                next();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOuterTap() {
        super.onOuterTap();
        next();
    }

    /**
     * The guard lets the exit start only once. Further taps during the exit slide would otherwise
     * queue the completion action again, stashing the popup and opening the next popup twice.
     */
    private void next(){
        String nextDesc = getNextDescription();
        if(nextDesc != null){
            setDescription(nextDesc);
            setNextButtonText();
        }else if(animationType != AnimationType.EXIT_ANIMATION) {
            performExitAnimation();
            KiwiGame.uiStage.questQueueUI.restartAnimation();
        }
    }

    @Override
    public void unfocus() {
        // no-op
    }

    @Override
    public void focus() {

    }

    /**
     * Cached after the first call. The image path comes from the quest's announcer name, with a
     * default path passed to TextureAsset.get. The centre orientations take a 163x145 region that
     * fits the announcer background; the others take the full 358x834 figure.
     */
    public GameAssetManager.TextureAsset getIntroAnnouncer() {
        if(introAnnouncer == null) {
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + quest.getQuestAnnouncer() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if(orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
                introAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 163, 145, false);
            }
            else {
                introAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 358, 834, false);
            }
        }
        return introAnnouncer;
    }

    public GameAssetManager.TextureAsset getEnemyIntroAnnouncer() {
        if(enemyIntroAnnouncer == null) {
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + quest.getEnemyQuestAnnouncer() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if(orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                // For the centre orientations the enemy default becomes averyready; the player
                // intro getter keeps averyneutral in both branches.
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyready.png";
                enemyIntroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 163, 145, false);
            }
            else {
                enemyIntroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 358, 834, false);
            }
        }
        return enemyIntroAnnouncer;
    }

    /**
     * When the quest names no outro announcer, the intro announcer is returned instead.
     * outroAnnouncer then stays null, so this check runs on each call while the intro texture
     * stays cached.
     */
    public GameAssetManager.TextureAsset getOutroAnnouncer() {
        if(outroAnnouncer == null) {
            String announcer = quest.getQuestOutroAnnouncer();
            if(announcer == null) {
                return getIntroAnnouncer();
            }
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + announcer + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if(orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyready.png";
                outroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 163, 145, false);
            }
            else {
                outroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 358, 834, false);
            }
        }
        return outroAnnouncer;
    }

    /**
     * Same fallback as the player outro, using the enemy intro announcer when no enemy outro
     * announcer is set.
     */
    public GameAssetManager.TextureAsset getEnemyOutroAnnouncer() {
        if(enemyOutroAnnouncer == null) {
            String announcer = quest.getEnemyQuestOutroAnnouncer();
            if(announcer == null) {
                return getEnemyIntroAnnouncer();
            }
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + announcer + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if(orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyready.png";
                enemyOutroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 163, 145, false);
            }
            else {
                enemyOutroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 358, 834, false);
            }
        }
        return enemyOutroAnnouncer;
    }

    /**
     * One Action instance serves both slides. It reads animationType when it runs, not when it is
     * queued, and returns true so it finishes in a single act step.
     */
    public Action getCompletionListener() {
        if(completionListener == null) {
            completionListener = new Action() {
                @Override
                public boolean act(float delta) {
                    if (AnimationType.ENTRY_ANIMATION == animationType) {
                        dialogueContainer.setVisible(true);
                    }
                    if (AnimationType.EXIT_ANIMATION == animationType) {
                        // Chain order: player intro, then enemy intro, then the task popup; player
                        // outro, then enemy outro, then the quest complete popup.
                        stash();
                        if(isIntro && !isEnemy) {
                            quest.getQuestUI().showQuestEnemyIntroPopup();
                        } else if(isIntro && isEnemy) {
                            quest.getQuestUI().showQuestTaskPopup();
                        } else if(!isIntro && !isEnemy) {
                            quest.getQuestUI().showQuestEnemyOutroPopup();
                        } else {
                            quest.getQuestUI().showQuestCompletePopup();
                        }
                    }
                    return true;
                }
            };
        }
        return completionListener;
    }

    @Override
    public int getPriority() {
        // Priority and override behaviour come from the shared QUEST_POPUP metadata.
        return PopUpMetaData.QUEST_POPUP.getPriority();
    }

    @Override
    public boolean canOverride() {
        return PopUpMetaData.QUEST_POPUP.getCanOverride();
    }

    /**
     * The dialogue box is deactivated so the arrow button can no longer be tapped during the
     * slide. animationType is set to EXIT_ANIMATION before the next stage act, so the shared
     * completion action closes the popup instead of revealing the box.
     */
    private void performExitAnimation() {
        dialogueContainer.deactivate();
        announcerImageContainer.addAction(Actions.sequence(exitAnimation, getCompletionListener()));
        animationType = AnimationType.EXIT_ANIMATION;
    }
}
