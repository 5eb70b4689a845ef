/*
 * Lets the player choose units to share toward an alliance unit request and then sends them. The
 * constructor reads the request from the given container and adds one button per id in its
 * validUnits list, in rows of three, each labelled with the number of fully healthy units
 * available. A click on a unit button reserves one unit if its supply still fits the request's
 * limit, tracked in totalUnitCountMap, sharedCountMap and totalSharedSupplyCount. The share button
 * then deletes the picked units through ServerApi, lowers the player's supply, removes their
 * actors from the stage and reports the share.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.CustomTextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUnitPopup extends PopUp implements IClickListener, GameServerNotifier {

    /**
     * Units still available per asset id; starts at the healthy count and drops by one on each
     * pick.
     */
    Map<String, Integer> totalUnitCountMap = new HashMap<String, Integer>();
    /**
     * Number of units picked per asset id since the last share; absent ids mean none picked.
     */
    Map<String, Integer> sharedCountMap = new HashMap<String, Integer>();
    /**
     * Supply of all units picked but not yet shared; it counts toward the limit check in click.
     */
    private int totalSharedSupplyCount = 0;
    /**
     * Buttons keyed by the trimmed asset id, so click can relabel the right one.
     */
    private HashMap<String, TextButton> assetButtons = new HashMap<String, TextButton>();
    AllianceWall.ShareUnitContainer shareUnitContainer;

    public ShareUnitPopup(AllianceWall.ShareUnitContainer shareUnitContainer) {
        super(WidgetId.SHARE_UNIT_POPUP);
        setListener(this);
        setBackground(UiAsset.BACKGROUND_MEDIUM);
        this.shareUnitContainer = shareUnitContainer;
        initTitleAndCloseButton("Share Units");
        addTextButton(WidgetId.SHARE_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), "SHARE UNITS");
        addUnitsButton();
        updateRequestStatus();
    }

    private void addUnitsButton() {
        UnitRequest request = shareUnitContainer.getRequest();
        int count = 0;
        // validUnits is a comma-separated list; each entry is trimmed before lookup, so "a, b"
        // yields ids "a" and "b".
        for (String assetId : request.validUnits.split(",")) {
            assetId = assetId.trim();
            Asset asset = AssetHelper.getAsset(assetId);
            // The count map is keyed by asset.id, while click looks it up by the button's id
            // suffix, so the two must be equal.
            totalUnitCountMap.put(asset.id, UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()));
            // Starts a new row before the 1st, 4th, 7th button and so on; five ids give rows of
            // three and two.
            if (count % 3 == 0 ) {
                row();
            }
            // The widget id is COMMON plus ":" and the asset id, which click receives as COMMON
            // with that id as suffix.
            CustomTextButton textButton = new CustomTextButton(assetId + "(" + String.valueOf(totalUnitCountMap.get(asset.id)) + ")", KiwiGame.skin.get("editbuttonstyle", TextButton.TextButtonStyle.class), WidgetId.COMMON+":" + assetId);
            assetButtons.put(assetId, textButton);
            textButton.addListener(getListener());
            add(textButton);
            count++;
        }
    }


    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            case COMMON: {
                String assetId = widgetId.getSuffix();
                int existingCount = totalUnitCountMap.get(assetId);
                UnitRequest request = shareUnitContainer.getRequest();
                int supplyCount = AssetHelper.getAsset(assetId).getIntProperty("supply");
                // Allows the pick only if already shared, pending and new supply stay within the
                // request; for example, 4 + 2 + 3 = 9 fits a request of 10, while a further pick
                // at 12 does not.
                if ((request.sharedSupplyCount + totalSharedSupplyCount + supplyCount) <= request.requestedSupplyCount ) {
                    if ( existingCount < 1) {
                        GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(" No more " + assetId, "Please create more units of " + assetId + " to share", WidgetId.ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE_BUTTON);
                        PopupGroup.addPopUp(popup);
                        // Leaves the switch at once, so the button label is not rewritten.
                        break;
                    }
                    totalUnitCountMap.put(assetId, existingCount - 1);
                    Integer sharedCount = sharedCountMap.get(assetId);
                    if (sharedCount == null) {
                        sharedCount = 0;
                    }
                    sharedCountMap.put(assetId,sharedCount+1);
                    totalSharedSupplyCount = totalSharedSupplyCount + supplyCount;
                    updateRequestStatus();
                } else {
                    GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(" Supply Limit Reached", "You cannot share these units because of supply limit ",  WidgetId.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_BUTTON);
                    PopupGroup.addPopUp(popup);
                }
                // Runs after an accepted pick and after a supply-limit rejection; in the latter
                // case the shown count is unchanged.
                TextButton textButton = assetButtons.get(assetId);
                textButton.setText(assetId + "(" + String.valueOf(totalUnitCountMap.get(assetId)) + ")" );
                break;
            }

            case SHARE_UNITS_BUTTON:
                // With nothing picked, a message is shown and the popup stays open.
                if ( sharedCountMap.isEmpty()) {
                    GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(" No Units Selected", "Please select some units to share", WidgetId.ALLIANCE_NO_UNIT_SELECTED_TO_SHARE_BUTTON);
                    PopupGroup.addPopUp(popup);
                    break;
                }
                shareUnits();
                stash();
                break;

            default:
                break;
        }
    }


    /**
     * For each picked asset, walks the owned units in its last state and deletes up to the picked
     * number. Each deletion is sent to the server with a supply change of minus the unit's supply
     * and applied locally at once. Afterwards the total is reported and the picks are cleared.
     */
    private void shareUnits() {
        int totalSupplyShared = 0;
        UnitRequest request = shareUnitContainer.getRequest();
        for (String assetId : sharedCountMap.keySet()) {
            assetId =  assetId.trim();
            Asset asset = AssetHelper.getAsset(assetId);
            int supply = asset.getIntProperty("supply");
            // Assumes the map has a list for this state; a missing entry would make uAssets null.
            List<UserAsset> uAssets = UserAsset.assetStateMap.get(asset.getLastState());
            List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
            int maxLimit = sharedCountMap.get(assetId);
            int assetLimit = uAssets.size() ;
            // The loop runs over the owned units in that state until as many as were picked are
            // chosen. Meta assets are skipped, so fewer units than were picked may be removed.
            for (int i = 0; i < assetLimit && uAssetTobeRemoved.size() < maxLimit; i++) {
                UserAsset uAsset = uAssets.get(i);
                if (uAsset.isMetaAsset()) {
                    continue;
                }
                uAssetTobeRemoved.add(uAsset);
                Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
                resourceMap.put(DbResource.Resource.SUPPLY, -supply);
                ServerApi.deleteAsset(uAsset, this, resourceMap, BIEvents.DeleteSource.ALLIANCE);
                User.updateResourceCount(resourceMap);
                // Raises the request's own shared supply directly, so later limit checks in click
                // include these units.
                request.sharedSupplyCount = request.sharedSupplyCount + supply;
                totalSupplyShared = totalSupplyShared + supply;
            }

            // The reported count is the number of units actually deleted.
            sharedCountMap.put(assetId, uAssetTobeRemoved.size());
            for (UserAsset uAssetRemove : uAssetTobeRemoved) {
                // Removes the deleted unit's actor from the stage.
                KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
            }

        }

        // The share call is made only if some supply was shared; if every owned unit found was a
        // meta asset, nothing is sent.
        if (totalSupplyShared > 0) {
            ServerApi.shareUnits(request, sharedCountMap, totalSupplyShared, this);
        }
        // Clearing the picks keeps a later share from sending the same units again.
        sharedCountMap.clear();
    }

    private void updateRequestStatus() {
        shareUnitContainer.getRequest();
    }

    @Override
    public void doubleClick(WidgetId widgetId) {

    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    @Override
    public void onGameServerResponse(GameResponse response) {

    }

    @Override
    public void onGameServerRequestFailure() {

    }

    /**
     * Returns the url unchanged.
     */
    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }
}
