/*
 * Displays one quest as a tappable icon, with a bouncing arrow for unseen quests and, for special
 * quests, a limited-time or expired banner beside it. Tapping opens a popup chosen by the current
 * QuestState. For special quests, act() moves that state forward on server time: PRE_LIMITED_STATE
 * becomes NORMAL at userStartTime, NORMAL becomes EXPIRED or READY_FOR_REMOVAL at userEndTime, and
 * READY_FOR_REMOVAL force-completes the quest once deltaEndTime has passed since the user's tap.
 * The arrow animation schedules the icon wobble three seconds in, and the wobble's end stops both
 * animations.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class QuestIcon extends Container implements IClickListener {
    /**
     * Drives both click handling and the per-frame checks in act(); FORCE_COMPLETED falls to the
     * default branch in both.
     */
    public enum QuestState {
        NORMAL,
        PRE_LIMITED_STATE,
        EXPIRED,
        READY_FOR_REMOVAL,
        FORCE_COMPLETED;
    }
    public static final String NEW = "NEW!";
    public static final String PROGRESS = "PROGRESS";
    /**
     * Values stored in animationType by the start and stop methods.
     */
    public static final int MOVE = 0;
    public static final int ARROW = 2;
    public static final int NONE = 3;
    /**
     * Sprite asset paths for the two banners, loaded through SpriteAsset.get.
     */
    public static String questLimitedTimeBanner = "ui/quest/special_quests/questbannerlimited.txt";
    public static String questExpiredBanner = "ui/quest/special_quests/questbannerexpired.txt";
    private int animationType;
    TextureAssetImage iconImage;
    TextureAssetImage iconWhiteShine;
    Label arrowLabel;
    TextureAssetImage arrowImage;
    Quest quest;
    private Container iconContainer;
    private Action moveAction;
    private Action arrowAction;
    private Action completionListener;
    /**
     * Seconds per animation step. A move cycle has four steps, so 1.4 s, and 40 repeats last 56 s.
     * An arrow cycle has two steps, so 0.7 s, and 70 repeats last 49 s.
     */
    private float MOVE_ANIMATION_TIME = 0.35f;
    private float ARROW_ANIMATION_TIME = 0.35f;
    /**
     * At zero the arrow bounces only horizontally.
     */
    private int VERTICAL_DISTANCE = 0;
    private Group iconGroup = new Group();
    private Group arrowGroup = new Group();
    private Skin skin;
    private QuestState currentState = QuestState.NORMAL;
    /**
     * Refreshed each frame in act() for special quests; setFirstUserTappedTime saves it as the tap
     * moment.
     */
    private long currentEpochTime = 0;
    /**
     * Server epoch time of the first tap on an expired quest, or 0 if none is stored.
     */
    private long userTappedTime = 0;
    private TextureAssetImage banner;
    private Group bannerGroup;


    /**
     * The icon sits inside iconContainer, which listens for its own clicks and forwards them to
     * this object. The extra 175 in width leaves room for the arrow and banner to the right.
     * Unseen quests keep the announcer icon and start the arrow animation; seen quests switch to
     * the regular icon.
     */
    public QuestIcon(Quest quest, Skin skin) {
        this.quest = quest;
        this.skin = skin;
        iconContainer = new Container(WidgetId.QUEST_ICON);
        iconContainer.setX(UIProperties.FOUR.getValue());
        iconGroup.addActor(iconContainer);
        iconImage = new TextureAssetImage(this.quest.getAnnouncerIconAsset());
        iconContainer.add(iconImage);

        iconGroup.setWidth(iconImage.getWidth());
        iconGroup.setHeight(iconImage.getHeight());
        add(iconGroup).padLeft(UIProperties.THREE.getValue());
        iconContainer.setListener(this);
        iconContainer.addListener(iconContainer.getListener());
        setWidth(iconImage.getWidth() + 175);
        setHeight(iconImage.getHeight());
        addArrow();

        if(this.quest.isSeen()) {
            iconImage.setAsset(quest.getIconAsset());
        } else {
            startNewAnimation();
        }
        populateSpecialAttributesifAny();
    }

    /**
     * The banner appears only when the real start is no later than the user start and has been
     * reached. Example: actual 100, user 200, now 150 gives the banner and PRE_LIMITED_STATE; now
     * 250 gives the banner and NORMAL.
     */
    private void populateSpecialAttributesifAny(){
        if(quest.isSpecialQuest()){
            // This local shadows the currentEpochTime field, so the field is not updated here.
            long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
            if(quest.getSpecialTime("actualStartTime") <= quest.getSpecialTime("userStartTime") && currentEpochTime >= quest.getSpecialTime("actualStartTime")){
                addLimitedTimeBanner();
                if(!quest.isPreActivated && currentEpochTime < quest.getSpecialTime("userStartTime")){
                    currentState = QuestState.PRE_LIMITED_STATE;
                }
            }
        }
    }

    /**
     * The 117 by 62 arrow group stays hidden until startArrowAnimation shows it.
     */
    private void addArrow() {
        arrowGroup.setWidth(117);
        arrowGroup.setHeight(62);
        setArrowGroupPos();
        arrowImage = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getAsset());
        arrowImage.flip();
        arrowGroup.addActor(arrowImage);

        Label.LabelStyle labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        arrowLabel = new CustomLabel(NEW, labelStyle);
        arrowGroup.setVisible(false);
        addActor(arrowGroup);
    }

    /**
     * Puts the arrow at the right edge of the icon background, 10 units down. stopAnimation calls
     * this to undo any drift from interrupted moveBy steps.
     */
    private void setArrowGroupPos(){
        arrowGroup.setX(UiAsset.QUEST_ICON_BG.getWidth());
        arrowGroup.setY(-UIProperties.TEN.getValue());
    }

    /**
     * Places the banner before the normal layout runs. It sits at 7/4 of the background width and
     * is centred on the icon height; expired states shift it 5 left and 5 further down.
     */
    @Override
    public void layout () {
        if(banner != null) {
            if(currentState == QuestState.PRE_LIMITED_STATE || currentState == QuestState.NORMAL){
                bannerGroup.setX(UiAsset.QUEST_ICON_BG.getWidth()*7/4);
                bannerGroup.setY((iconGroup.getHeight() - bannerGroup.getHeight())/2 - 5);

            }else{
                bannerGroup.setX(UiAsset.QUEST_ICON_BG.getWidth()*7/4 - 5);
                bannerGroup.setY((iconGroup.getHeight() - bannerGroup.getHeight())/2 - 10);

            }
        }
        super.layout();
    }

    @Override
    public void doubleClick(WidgetId widgetId) {}

    /**
     * Whatever popup opens, the tap also ends any running animation; FORCE_COMPLETED only stops
     * it.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch(currentState){
            case NORMAL:
                   addQuestIntroPopup();
                   break;
            case PRE_LIMITED_STATE:
                   PopupGroup.addPopUp(new LimitedTimeQuestPopUp(quest));
                   break;
            case EXPIRED:
                   PopupGroup.addPopUp(new ExpiredQuestPopUp(quest,this));
                   break;
            case READY_FOR_REMOVAL:
                   PopupGroup.addPopUp(new ExpiredQuestPopUp(quest,this));
                   break;
            default:
                   break;

        }
        stopAnimation();
    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {
    }

    /**
     * Unseen quests show an intro: the limited-time intro for the first special quest, otherwise
     * the quest's own intro. Seen quests go straight to the task popup.
     */
    public void addQuestIntroPopup(){
        if(!quest.isSeen()){
            if(quest.isFirstSpecialQuest()){
                PopUp LTQIntroPopup = new LimitedTimeQuestIntro(quest, skin);
                PopupGroup.addPopUp(LTQIntroPopup);
            }else{
                quest.showIntro();
            }
        }else{
            quest.getQuestUI().showQuestTaskPopup();
        }
    }

       /**
        * Guarded by isSeen, so the icon swap and seen-record happen at most once per unseen quest.
        */
       public void markQuestAsSeen() {
        if(!quest.isSeen()) {
            iconImage.setAsset(quest.getIconAsset());
            QuestUI.putInSeenQuest(quest);
        }
    }

    /**
     * Animations run on the child groups, not on this actor, so these must be cleared too.
     */
    @Override
    public void clearActions(){
        super.clearActions();
        iconGroup.clearActions();
        arrowGroup.clearActions();
    }

    /**
     * Each cycle moves -2, +2, +2, -2, ending where it started, while rotating to 4 and -4
     * degrees. After 40 cycles the completion listener runs.
     */
    public void startMoveAnimation() {
        animationType = MOVE;
        moveAction = Actions.repeat(40, Actions.sequence(Actions.parallel(Actions.moveBy(0, -2, MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME)),
                Actions.parallel(Actions.moveBy(0, 2, MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
                Actions.parallel(Actions.moveBy(0, 2, MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
                Actions.parallel(Actions.moveBy(0, -2, MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME))));
        iconGroup.addAction(Actions.sequence(moveAction, getCompletionListener()));
    }

    /**
     * Skipped entirely for quests with guided tasks. Old arrow actions are cleared first so
     * bounces don't stack. The three-second delayed wobble is also attached to arrowGroup, so
     * stopAnimation cancels it if it hasn't fired yet.
     */
    public void startArrowAnimation() {
        if(!quest.hasGuidedTasks()) {
            animationType = ARROW;
            arrowGroup.setVisible(true);
            // Moves right 50 and back each 0.7 s cycle.
            arrowAction = Actions.repeat(70, Actions.sequence(Actions.moveBy(50, VERTICAL_DISTANCE, ARROW_ANIMATION_TIME), Actions.moveBy(-50, -VERTICAL_DISTANCE, ARROW_ANIMATION_TIME)));
            arrowGroup.clearActions();
            arrowGroup.addAction(arrowAction);
            arrowGroup.addAction(Actions.delay(3.0f, new Action() {
                @Override
                public boolean act(float delta) {
                    startMoveAnimation();
                    return true;
                }
            }));
        }
    }

    /**
     * Built once and reused. It returns true so it finishes after a single act, hiding the arrow
     * and resetting both groups.
     */
    private Action getCompletionListener() {
        if (completionListener == null) {
            completionListener = new Action() {
                @Override
                public boolean act(float delta) {
                    arrowGroup.setVisible(false);
                    stopAnimation();
                    return true;
                }
            };
        }
        return completionListener;
    }

    private void startNewAnimation() {
        startArrowAnimation();
    }

    /**
     * Resets any running animation before restarting the arrow, then marks the quest seen.
     */
    public void startProgressAnimation() {
        arrowLabel.setText(PROGRESS);
        stopAnimation();
        startArrowAnimation();
        markQuestAsSeen();
    }

    /**
     * Clearing actions can leave a cycle half done, so position, scale and rotation are reset
     * explicitly.
     */
    public void stopAnimation() {
        animationType = NONE;
        iconGroup.clearActions();
        arrowGroup.clearActions();
        iconGroup.setX(0);
        iconGroup.setY(0);
        iconGroup.setScale(1);
        iconGroup.setRotation(0);
        setArrowGroupPos();
        arrowGroup.setScale(1);
        arrowGroup.setVisible(false);
    }

    public void completed(Action action) {
    }

    public void restartArrowAnimation() {
        stopAnimation();
        startArrowAnimation();
    }

    /**
     * Runs only for special quests; the state machine advances on server epoch time.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if(quest.isSpecialQuest()){
            currentEpochTime = Utility.getCurrentEpochTimeOnServer();
            switch(currentState){
                case NORMAL:
                        // isRestored, set by changeState, keeps a restored quest from expiring
                        // again.
                        if(!quest.isRestored && currentEpochTime - quest.getSpecialTime("userEndTime") >= 0){
                            addExpiredBanner();
                            // A non-zero stored tap time means the user already tapped the expired
                            // quest, so it skips straight to READY_FOR_REMOVAL.
                            userTappedTime = Integer.parseInt(IUserPrefs.QUEST_EXPIRY_USER_TAPPED_TIME.getPrefsValue(quest.id,"0"));
                            if(userTappedTime!=0){
                                currentState = QuestState.READY_FOR_REMOVAL;
                            }else{
                                currentState = QuestState.EXPIRED;
                            }

                            // force finish maintain quests if any
                            List<QuestTask> questTasks = quest.getQuestTasks();
                            // Each task finishes with its remaining amount; for example, required
                            // 10 and current 4 pass 6.
                            for (QuestTask questTask : questTasks) {
                                questTask.activityTask.onFinish(questTask.requiredQuantity - questTask.currentQuantity);
                            }
                        }
                        break;
                case PRE_LIMITED_STATE:
                        if(currentEpochTime - quest.getSpecialTime("userStartTime") >= 0){
                            currentState = QuestState.NORMAL;
                        }
                        break;
                case READY_FOR_REMOVAL:
                        // Example: tapped at 1000 with deltaEndTime 60, completion happens once
                        // now reaches 1060.
                        if(currentEpochTime - userTappedTime >= quest.getDeltaEndTime()){
                            // stash popup if already open
                            PopUp popup = PopupGroup.findPopUp(WidgetId.EXPIRED_QUEST_POPUP);
                            if (popup != null) {
                                popup.stash();
                            }
                            quest.forceComplete(true);
                        }
                        break;
                default:
                        break;
            }
        }
    }
    /**
     * Only the EXPIRED to NORMAL transition restores the quest and shows the arrow again;
     * currState is checked as passed in, not against currentState.
     */
    public void changeState(QuestState currState, QuestState newState){
        if(currState == QuestState.EXPIRED && newState == QuestState.NORMAL){
            quest.isRestored = true;
            arrowGroup.setVisible(true);
        }
        currentState = newState;
    }
    /**
     * The banner is scaled to half width and inserted behind iconGroup. invalidate reruns layout
     * so it gets positioned.
     */
    private void addLimitedTimeBanner(){
        SpriteAsset asset = SpriteAsset.get(questLimitedTimeBanner, null, 0, 0, 8, false);
        addBanner(asset);
        bannerGroup.setScaleX(0.5f);
        bannerGroup.setWidth(160);
        bannerGroup.setHeight(53);
        addActorBefore(iconGroup, bannerGroup);
        this.invalidate();
    }

    /**
     * The arrow is hidden so it doesn't overlap the expired banner.
     */
    private void addExpiredBanner(){
        arrowGroup.setVisible(false);
        SpriteAsset asset = SpriteAsset.get(questExpiredBanner, null, 0, 0, 7, false);
        addBanner(asset);
        bannerGroup.setScaleX(1);
        bannerGroup.setWidth(86);
        bannerGroup.setHeight(50);
        addActorBefore(iconGroup, bannerGroup);
        this.invalidate();
    }

    /**
     * One image and one group are reused, so a second call swaps the asset, and an expired banner
     * replaces the limited-time one.
     */
    private void addBanner(SpriteAsset asset){
        if(banner == null){
            banner = new TextureAssetImage(asset);
        }else{
            banner.setAsset(asset);
        }

        if(bannerGroup == null){
            bannerGroup = new Group();
            bannerGroup.addActor(banner);
        }else{
            bannerGroup.addActor(banner);
        }
    }

    /**
     * Only the first tap on an EXPIRED quest counts. The current server time is saved under the
     * quest id, which starts the removal countdown in act().
     */
    public void setFirstUserTappedTime(){
        if(currentState == QuestState.EXPIRED){
            currentState = QuestState.READY_FOR_REMOVAL;
            IUserPrefs.QUEST_EXPIRY_USER_TAPPED_TIME.setPrefsValue(quest.id, "" + currentEpochTime);
            userTappedTime = currentEpochTime;
        }
    }
}
