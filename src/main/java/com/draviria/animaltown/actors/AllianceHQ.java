/*
 * Alliance headquarters building actor. Once placed, it registers itself as User.allianceHQ and
 * shows the alliance insignia as an extra animation on the building. It also offers a callout for
 * collecting received units while a unit request still has supplies to accept. The insignia and
 * callout are refreshed after state transitions and repair, because both depend on full health and
 * the current state. It schedules floating chat text above the building and limits member kicks
 * with a server timestamp kept as an asset property.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.common.FloatingText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class AllianceHQ extends StorageActor implements ICallout{
	/**
	 * Property key under which the server time of the last member kick is stored on the user
	 * asset; kickAllianceUser reads it to enforce the cooldown.
	 */
	public static final String ALLIANCE_MEMBER_KICK_TIME = "memberkicktime";
    /**
     * Insignia image returned by addAnimation, kept so removeAllianceFlag can take it off before a
     * new one is added.
     */
    private AnimationTextureAssetImage allianceInsigniaTextureImage;
    /**
     * First unit request that still has supplies left to accept; a non-null value is what lets
     * checkAndActivateCallOut show the callout.
     */
    private UnitRequest currentAcceptableRequest;
    private String chatMessage;
	/**
	 * Epoch time when the last chat float was scheduled; new floats are skipped until
	 * FloatingText.ANIMATION_TIME has passed since then.
	 */
	private long lastChatMessageTime = 0;
	private boolean isChatMessageActive = false;
    private boolean isNotificationActive = false;
    /**
     * One FloatingText reused for every chat notification, created on first use.
     */
    FloatingText chatmessages = null;

    public AllianceHQ(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, baseTile, isFlipped);
    }

    /**
     * Empty override, so nothing is updated here when this building changes state or level.
     */
    @Override
    public void updateGlobalStorageLimit(AssetState prevState, AssetState currentState, int level) {

    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // Registers this instance globally; the delayed chat action later attaches its float to
        // User.allianceHQ.
        User.allianceHQ = this;
        if (User.getUserAlliance() != null) {
            addAllianceFlag();
        }
        // The callout menu must exist before the two calls below, because checkAndActivateCallOut
        // calls calloutMenu.activate().
        calloutMenu = KiwiGame.gameStage.createCalloutMenu(this);
        placeCalloutMenu();
        setUnitRequestIfExists();
        checkAndActivateCallOut();
    }

    public int getEnemyResourceLooted() {
        return 0;
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // The alliance menu button is offered only at full health and once the building has left
        // its first state.
        if (isCompleteHealth() && !userAsset.getState().isFirstState()) {
            listWidgitId.add(WidgetId.ALLIANCE_MENU_BUTTON);
        }
        return listWidgitId;
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        super.afterStateTransition(prevState, currentState);
        // The insignia sprite path includes the asset level, so the image is replaced after every
        // transition.
        removeAllianceFlag();
        addAllianceFlag();
    }

    public void updateAllianceFlag() {
        removeAllianceFlag();
        addAllianceFlag();
    }

    public void removeAllianceFlag() {
        if (allianceInsigniaTextureImage != null) {
            removeAnimation(allianceInsigniaTextureImage);
        }
    }

    public void addAllianceFlag() {
        // No insignia without an alliance, while damaged, in enemy mode, or when the alliance has
        // no flag.
        if (User.getUserAlliance() != null && isCompleteHealth() && !Config.isEnemyMode()) {
            String allianceFlag = User.getUserAlliance().getFlag();
            if (allianceFlag != null) {
                // Path is assetId/assetId_level_level with frame insigniaFlag; e.g. asset id hq,
                // level 3, flag 7 gives hq/hq_level_3 and insignia7.
                SpriteAsset flagSpriteAsset = SpriteAsset.get(userAsset.getAsset().id + "/" + userAsset.getAsset().id + "_level_" + userAsset.getLevel(), "insignia" + allianceFlag, 1);
                allianceInsigniaTextureImage = addAnimation(flagSpriteAsset);
            }
        }
    }

    @Override
    public void startStateTransition() {
        // The callout is hidden during the transition; completeStateTransition checks again and
        // can show it.
        if (calloutMenu.isVisible()) {
            calloutMenu.deactivate();
        }
        super.startStateTransition();
    }

    @Override
    public void completeStateTransition() {
        super.completeStateTransition();
        checkAndActivateCallOut();
    }

    @Override
    public void completeRepairActivity() {
        super.completeRepairActivity();
        checkAndActivateCallOut();
        // Repair restores full health, which both the callout and the insignia require.
        addAllianceFlag();
    }

    @Override
    public UiAsset getCalloutUiAsset() {
        return UiAsset.COLLECT_RECEIVED_UNITS_TILE;
    }

    @Override
    public WidgetId getCalloutWidgetId() {
        return WidgetId.COLLECT_RECEIVED_UNITS;
    }

    public UnitRequest getCurrentAcceptableRequest() {
        return currentAcceptableRequest;
    }

    public synchronized void setCurrentAcceptableRequest(UnitRequest currentAcceptableRequest) {
        this.currentAcceptableRequest = currentAcceptableRequest;
    }

    public void setUnitRequestIfExists() {
        // Only the first request is checked; it becomes current if accepted supplies are below
        // shared ones, e.g. 2 of 5. Otherwise the current value is left as it was, not cleared.
        if (User.getUnitRequests().size() > 0 && User.getUnitRequests().get(0).acceptedSupplyCount < User.getUnitRequests().get(0).sharedSupplyCount) {
            currentAcceptableRequest = User.getUnitRequests().get(0);
        }
    }

    public void checkAndActivateCallOut() {
        // The callout shows only outside enemy mode, when not transitioning, at full health, and
        // with a pending request.
        if (!Config.isEnemyMode() && !isUnderTransition() && isCompleteHealth() && currentAcceptableRequest != null) {
            calloutMenu.activate();
        }
    }
    
	/**
	 * Keeps the first message with a trailing ellipsis and ignores later ones until the scheduled
	 * chat action resets isChatMessageActive.
	 */
	public void chatMessageNotification(String message) {
		if (!isChatMessageActive) {
			isChatMessageActive = true;
			chatMessage = message + "...";
		}
	}

	/**
	 * The label is updated to the newest text on every call, but a display is scheduled only when
	 * FloatingText.ANIMATION_TIME has passed since the last one; within that window only the text
	 * changes.
	 */
	public void notifyUserAboutAllianceChat(final String chatText, float duration) {
		isNotificationActive = true;
		if (chatmessages == null) {
			chatmessages = new FloatingText(KiwiGame.getSkin(), "",  chatText, 0L, true);
		} else {
			chatmessages.setLabelText(chatText);
		}
		if (Utility.getCurrentEpochTime() < (lastChatMessageTime + FloatingText.ANIMATION_TIME)) {
		} else {
			lastChatMessageTime = Utility.getCurrentEpochTime();
			// After duration seconds the float is attached above the HQ, added to the UI stage's
			// non-overlay group and animated; returning true makes the action run once, and both
			// flags are reset.
			this.addAction(Actions.delay(duration, new Action() {
				
				@Override
				public boolean act(float deltaTime) {
					chatmessages.attach(User.allianceHQ, RelativePosition.TOP);
					KiwiGame.uiStage.getNonOverlayGroup().addActor(chatmessages);
					chatmessages.startBasicAnimation();
					isNotificationActive = false;
					isChatMessageActive = false;
					return true;
				}
			}));
		}
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
	}


	/**
	 * Returns false and kicks no one when the last kick was less than
	 * AssetHelper.getAllianceMemberKickDuration() ago in server time; with a duration of 3600 and
	 * a last kick 1000 earlier, the kick is refused. With no stored time the kick goes ahead.
	 */
	public boolean kickAllianceUser(String memberId){
        boolean kickActionAllowed = true;
		if(userAsset.getLongProperty(ALLIANCE_MEMBER_KICK_TIME)!=null){

			if((Utility.getCurrentEpochTimeOnServer()-userAsset.getLongProperty(ALLIANCE_MEMBER_KICK_TIME)) >= AssetHelper.getAllianceMemberKickDuration() ){
                kickAllianceMember(memberId);
            }else{
                kickActionAllowed = false;
            }

        }else {
            kickAllianceMember(memberId);
        }
        return kickActionAllowed;

	}
    /**
     * Removes the member on the server, from the local alliance and from the request log, then
     * stores the current server time as the kick time and saves the asset properties.
     */
    private void kickAllianceMember(String memberId) {
        UserAlliance.removeMemberFromAllianceOnServer(memberId);
        User.getUserAlliance().removeMemberInAlliance(memberId);
        UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, memberId);
        userAsset.setLongProperty(ALLIANCE_MEMBER_KICK_TIME,Utility.getCurrentEpochTimeOnServer());
        userAsset.saveProperties();
    }
}
