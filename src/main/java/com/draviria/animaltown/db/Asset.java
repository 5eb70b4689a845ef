/*
 * Asset is an ORMLite row of the "assets" table that describes one placeable item type: its
 * category, tile footprint, instance limit, premium and sale flags, and image checksums. Related
 * data is looked up through AssetHelper on first use and cached on the instance: states, the full
 * category, properties, animations and textures. The category, an id prefix or a property
 * classifies the asset, and that classification picks the actor class used to place it. A purchase
 * starts with startPurchase, which finds a tile and checks dependencies, helper availability and
 * the instance limit before placing a draggable actor. completePurchase then charges the costs,
 * tells the server and notifies quest tasks. The cost helpers turn per-level costs into signed
 * resource maps for purchases and refunds.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.Config.ActivityName;
import com.draviria.animaltown.Config.AssetCategoryName;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.AnimationActor;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.CitizenProducerActor;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PortalActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.actors.PowerupGenerator;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveHiddenStaticCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.Verifiable;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.db.IDownloadable;
import com.draviria.db.PendingDownload;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "asset_id" column is the String primary key of this table, and equals and hashCode compare
 * only that id.
 */
@DatabaseTable(tableName = "assets")
public class Asset extends VerifiableDaoEnabled<Asset, String> implements IDownloadable, Verifiable {

    /**
     * These column names are for queries built elsewhere and must stay in step with the columnName
     * values on the fields below.
     */
    public static String                                MIN_LEVEL_COLUMN       = "min_level";
    public static String                                ASSET_CATEGORY_COLUMN  = "asset_category_id";
    public static String                                DISPLAY_ORDER_COLUMN   = "display_order";
    public static String                                SALE_COLUMN            = "sale_discount";

    /**
     * One counter is shared by every asset. place appends it to the asset id to name each new
     * actor, and afterPlace increments it only after an actor exists, so the second actor placed
     * in a session is named like "hut_1".
     */
    private static    int                               assetCount             = 0; // for
    // unique
    // names
    AssetState firstState = null;
    /**
     * These states are cached lazily by their getters. A null value means the state has not been
     * looked up yet, or the lookup found nothing, in which case the next getter call runs the
     * lookup again.
     */
    AssetState lastState  = null;
    AssetState regenerationState = null;

    @DatabaseField(columnName = "asset_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField(columnName = "min_level")
    public int minLevel;
    /**
     * A value of 0 makes the asset stampable. startPurchase also puts this value into the
     * max-instance popup text.
     */
    @DatabaseField(columnName = "max_instances")
    public int maxInstances;

    /**
     * With an ORMLite foreign field that is not auto-refreshed, only the id is populated when the
     * row loads. getAssetCategory replaces it with the full row while its name is still null.
     */
    @DatabaseField(columnName = "asset_category_id", foreign = true)
    private AssetCategory assetCategory;

    @DatabaseField(columnName = "display_order")
    public int displayOrder;
    /**
     * The footprint in tiles is used to find a free area and to centre the camera when a purchase
     * starts.
     */
    @DatabaseField(columnName = "num_tiles_x")
    public         int                    numTilesX                = 1;
    @DatabaseField(columnName = "num_tiles_y")
    public         int                    numTilesY                = 1;
    @DatabaseField(columnName = "can_flip")
    public         boolean                canFlip                  = false;
    /**
     * isActiveFeaturedAsset compares this value against the server's current epoch time. The
     * default of -1 never passes that test.
     */
    @DatabaseField(columnName = "expiry_time")
    public         long                   expiryTime               = -1;
    @DatabaseField(columnName = "is_premium")
    public         boolean                isPremium                = false;
    @DatabaseField
    public         String                 material                 = null;
    @DatabaseField(columnName = "sale_discount")
    public         int                    saleDiscount             = 0;
    /**
     * The getters return an empty string when a checksum is null.
     */
    @DatabaseField
    public String                         imageZipMd5;
    @DatabaseField
    public String                         marketImageMd5;
    /**
     * This is the id of a market category. A null or all-whitespace value counts as absent.
     */
    @DatabaseField(columnName = "market_category_parent")
    public String                         marketCategoryParent;

    private AssetCategory marketAssetCategory;
    /**
     * The map holds only non-blank property values and is filled once by getProperties.
     */
    private HashMap<String, String>             properties;
    /**
     * getCosts rebuilds this list on every call, so it holds only the most recent result.
     */
    private List<IAssetCost>                    costs;
    private GameLocation                        location;
    private List<SpriteAnimation>               assetAnimations;
    private TextureAsset popupTextureAsset;
    private TextureAsset marketTextureAsset;
    /**
     * This static cache is shared by all assets and stays filled once it has been built.
     */
    private static List<String>                 buildingCategories = null;
    private static TextureAsset defaultMarketTextureAsset;

    /**
     * ORMLite needs this no-arg constructor to build rows. Attaching the DAO lets the instance use
     * the DAO-enabled persistence of its superclass.
     */
    public Asset() {
        setDao(AssetHelper.getAssetDao());
    }

    /**
     * Unlike the public constructor, this one does not attach a DAO. The int expiry value is
     * widened to the long field.
     */
    Asset(String assetId, String name, String description, AssetCategory category, int minLevel, int maxInstances, int tilesX, int tilesY, boolean canFlip, int expiry_time, int display_order,
          boolean isPremium) {
        this.id = assetId;
        this.name = name;
        this.description = description;
        assetCategory = category;
        this.minLevel = minLevel;
        this.maxInstances = maxInstances;
        this.numTilesX = tilesX;
        this.numTilesY = tilesY;
        this.canFlip = canFlip;
        expiryTime = expiry_time;
        this.displayOrder = display_order;
        this.isPremium = isPremium;
    }

    /**
     * The result is the first GameLocation, in enum declaration order, that supports this asset,
     * or DEFAULT when none does. The result is cached after the first call.
     */
    public GameLocation getLocation() {
        if (location == null) {
            for (GameLocation tmpLocation : GameLocation.values()) {
                if (tmpLocation.isSupported(this)) {
                    this.location = tmpLocation;
                    return location;
                }
            }
            this.location = GameLocation.DEFAULT;
        }
        return location;
    }

    /**
     * An asset with a limit of 0 instances is stampable.
     */
    public boolean isStampable() {
        return maxInstances == 0 ? true : false;
    }

    /**
     * Every cost for the level must be covered by the user's current resource count after
     * discount. An asset with no costs counts as purchasable.
     */
    public boolean isPurchasable(int level) {
        for (IAssetCost cost : getCosts(level)) {
            if (User.getResourceCount(cost.getResource()) < cost.getCostAfterAnyDiscount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only level-1 costs are checked. The method returns the first short resource in cost-list
     * order, or null when all costs are covered.
     */
    public Resource getLackingResource() {
        for (IAssetCost cost : getCosts(1)) {
            Resource resource = cost.getResource();
            if ((User.getResourceCount(resource) < cost.getCostAfterAnyDiscount())) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The result is the discounted level-1 amount for the resource, or 0 when the resource is not
     * part of the cost.
     */
    public int getResourceQuantity(Resource res) {
        for (IAssetCost cost : getCosts(1)) {
            Resource resource = cost.getResource();
            if ((res == resource)) {
                return cost.getCostAfterAnyDiscount();
            }
        }
        return 0;
    }

    /**
     * Each cost writes the negative of its discounted value, so a discounted cost of 400 puts -400
     * under its resource. Costs with negative quantities are skipped. put overwrites any entry
     * already in the map for that resource instead of adding to it.
     */
    public Map<Resource, Integer> getResourcesDifferenceForCost(Map<Resource, Integer> resourcesDifference, int assetLevel) {
        for (IAssetCost cost : getCosts(assetLevel)) {
            if (cost.getQuantity() >= 0) {
                resourcesDifference.put(cost.getResource(), -cost.getCostAfterAnyDiscount());
            }
        }
        return resourcesDifference;
    }

    /**
     * The map starts from the user's blank difference map before the costs are written in.
     */
    public Map<Resource, Integer> getResourcesDifferenceForCost(int assetLevel) {
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        return getResourcesDifferenceForCost(resourcesDifference, assetLevel);
    }

    /**
     * A refund uses the positive base quantity, not the discounted amount, so a refund can exceed
     * what was paid during a sale.
     */
    private Map<Resource, Integer> getResourcesDifferenceForRefund(Map<Resource, Integer> resourcesDifference, int assetLevel) {
        for (IAssetCost cost : getCosts(assetLevel)) {
            if (cost.getQuantity() >= 0) {
                resourcesDifference.put(cost.getResource(), cost.getQuantity());
            }
        }
        return resourcesDifference;
    }

    public Map<Resource, Integer> getResourcesDifferenceForRefund(int assetLevel) {
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        return getResourcesDifferenceForRefund(resourcesDifference, assetLevel);
    }

    public void refund() {
    }

    /**
     * Combat units take the training icon, and defenses with animations take the animated shop
     * image. Every other asset builds its image from the last state's tiled image for the level,
     * with the level-1 image passed alongside.
     */
    public TextureAssetImage getTiledAsset(int level) {
        if (isCombat()) {
            return UnitTrainingInfo.getUnitTextureIcon(id, level);
        } else if (isDefense() && hasAnimations()) {
            return new TextureAssetImage(ShopItemInfo.getAnimatedDefensiveUnitImage(this, level));
        } else {
            return new TextureAssetImage(getLastState().getTiledAsset(level), getLastState().getTiledAsset(1), true);
        }
    }

    /**
     * When no explicit first state exists, the last state is used instead, so a single-state asset
     * still has a first state for costs, dependencies and placement.
     */
    public AssetState getFirstState() {
        if (firstState == null) {
            firstState = AssetHelper.getFirstState(this);
            if (firstState == null)
                firstState = getLastState();
        }
        return firstState;
    }

    /**
     * The last state is looked up by the reserved LAST_STATE_NAME.
     */
    public AssetState getLastState() {
        if (lastState == null)
            lastState = AssetHelper.getStateFromStateName(this, AssetState.LAST_STATE_NAME);
        return lastState;
    }

    /**
     * A name that is still null shows that only the foreign id was loaded. The full category is
     * then fetched by that id and cached.
     */
    public AssetCategory getAssetCategory() {
        if (assetCategory.name == null) {
            assetCategory = AssetHelper.getAssetCategory(assetCategory.id);
        }
        return assetCategory;
    }

    public boolean hasMarketCategory() {
        return (marketCategoryParent != null && marketCategoryParent.trim().length() != 0);
    }

    /**
     * The market category is chosen in this order: the explicit marketCategoryParent, then the
     * category's own parent market category, then the category itself. The result is cached after
     * the first call.
     */
    public AssetCategory getMarketAssetCategory() {
        if (marketAssetCategory == null) {
            if (hasMarketCategory()) {
                marketAssetCategory = AssetHelper.getAssetCategory(marketCategoryParent);
            } else {
                // use asset category
                if (getAssetCategory().hasParentMarketCategory()) {
                    marketAssetCategory = getAssetCategory().getParentMarketCategory();
                } else {
                    marketAssetCategory = getAssetCategory();
                }
            }
        }
        return marketAssetCategory;
    }

    /**
     * The regeneration state is the state after the last one, which is where the cycle restarts.
     * It is null when the last state has no successor.
     */
    public AssetState getRegenerationState() {
        if (regenerationState == null) {
            regenerationState = getLastState().getNextAssetState();
        }
        return regenerationState;
    }

    /**
     * The method tries the first free area that fits the footprint, and otherwise the free tile
     * closest to the screen centre. It pans the camera to the tile half a footprint away, using
     * integer division, so a 3x3 asset pans to an offset of (1,1). The target tile can still be
     * null when it is passed on.
     */
    public DraggableActor startPurchase() {
        MyTileActor targetBaseTile = (MyTileActor) TileActor.getFirstAvailableTile(numTilesX, numTilesY);
        if (targetBaseTile == null) {
            targetBaseTile = MyTileActor.findClosestFreeTileOnScreenCenter();
        }
        if (targetBaseTile != null) {
            TileActor panTile = targetBaseTile.getNextTile(numTilesX / 2, numTilesY / 2);
            if (panTile != null) {
                KiwiGame.gameStage.panToActor(panTile, 1);
            }
        }
        return startPurchase(targetBaseTile);
    }

    /**
     * The guards run in this order: dependencies at level 1, then helper availability, then the
     * instance limit. Each failed guard shows a popup and returns null before purchase mode is
     * entered.
     */
    public DraggableActor startPurchase(MyTileActor targetBaseTile) {
        DraggableActor actor;

        if (!purchaseRequirementsMet()) {
            showDependenciesNotMetPopup(1);
            return null;
        }

        if (!isBuildingPurchasable()) {
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), "Crane is busy, Speed up the progress", WidgetId.BUILDING_NOT_PURCHASABLE_BUTTON));
            return null;
        }
        MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(id);

        if (maxInstance != null && !maxInstance.isNextInstancePossible()) {
            // The "?" in the configured message is replaced by maxInstances.
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), Config.MAX_INSTANCE_REACHED.replace("?", "" + maxInstances), WidgetId.BUILDING_PURCHASE_MAX_COUNT_REACH_BUTTON));
            return null;
        } else {
            if (!KiwiGame.gameStage.purchaseMode) {
                KiwiGame.gameStage.startPurchaseMode();
            }
            // When the placed actor has no base tile of its own, the requested tile is used for
            // the availability check. An unavailable tile still receives the actor through move.
            actor = place(targetBaseTile, DraggableActor.class);
            MyTileActor buildTile;
            if (actor.getBasePrimaryTile() == null) {
                buildTile = targetBaseTile;
            } else {
                buildTile = actor.getBasePrimaryTile();
            }
            boolean isAvailable = actor.checkAndShowAvailability(buildTile);
            if (!isAvailable) {
                buildTile.move(actor);
            }
            KiwiGame.gameStage.setContextActor(actor);
            return actor;
        }
    }

    /**
     * The dependency text comes from the first state, because that state carries the purchase
     * requirements.
     */
    public void showDependenciesNotMetPopup(int level) {
        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.DEPENDENCY_NOT_MET_TEXT.getText(), getFirstState().getDependenciesText(level),
                WidgetId.DEPENDENCY_NOT_MEET_PURCHASE_BUTTON));
    }

    public boolean purchaseRequirementsMet() {
        return getFirstState().dependenciesMet(1);
    }

    /**
     * Walls, mines, helpers and non-buildings such as units can always be bought. Any other
     * building can be bought only while a helper actor is free.
     */
    private boolean isBuildingPurchasable() {
        if (isWall() || isMine() || isHelper() || HelperActor.isHelperActorFree() || !isBuilding()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The instance overload hands placement to the first state, so new purchases begin in that
     * state.
     */
    public <T> T place(MyTileActor targetBaseTile, Class<T> clazz) {
        return getFirstState().place(targetBaseTile, clazz);
    }

    public static <T> T place(UserAsset userAsset, MyTileActor targetBaseTile, Class<T> clazz) {
        return place(userAsset, targetBaseTile, clazz, false);
    }

    /**
     * The first matching test wins, so the order matters. Powerup generators also pass
     * isUnitGenerator, but they are caught earlier and get PowerupGenerator. Defense, command
     * center and upgradable classes apply only to non-combat assets. A null result leaves the
     * choice to the static place.
     */
    public Class getActorClass() {
        Class actorClass = null;
        if (isRallyFlag()) {
            actorClass = RallyFlagActor.class;
        } else if (isRelativeAsset()) {
            actorClass = RelativeActor.class;
        } else if (isAutoDebris()) {
            actorClass = AutoDebrisActor.class;
        } else if (isDebris()) {
            actorClass = DebrisActor.class;
        } else if (isCitizenProducerAsset()) {
            actorClass = CitizenProducerActor.class;
        } else if (isPortal()) {
            actorClass = PortalActor.class;
        } else if (isResearchCenter()) {
            actorClass = ResearchCenter.class;
        } else if (isPowerupGenerator()) {
            actorClass = PowerupGenerator.class;
        } else if (isUnitGenerator()) {
            actorClass = UnitGenerator.class;
        } else if (isPowerup()) {
            actorClass = PowerupCombatActor.class;
        } else if (isResourceGenerating()) {
            actorClass = ResourceGeneratingActor.class;
        } else if (isAllianceHQ()) {
            actorClass = AllianceHQ.class;
        } else if (isStorageBuilding()) {
            actorClass = StorageActor.class;
        } else if (isHelperAsset()) {
            actorClass = HelperActor.class;
        } else if (!isCombat()) {
            if (isDefense()) {
                // A "hidden" property with the value 1 selects the hidden defensive actor.
                boolean isHidden = getBooleanProperty("hidden");
                actorClass = isHidden ? DefensiveHiddenStaticCombatActor.class : DefensiveStaticCombatActor.class;
            } else if (isCommandCenter()) {
                actorClass = CommandCenter.class;
            } else if (isUpgradable()) {
                actorClass = UpgradableActor.class;
            }
        }
        return actorClass;
    }

    private boolean isAllianceHQ() {
        return id.equals("alliancehq");
    }

    private boolean isRallyFlag() {
        return id.equals("rallyflag");
    }

    private boolean isCommandCenter() {
        return id.startsWith("commandcenter");
    }

    /**
     * The default is to include the asset, so the property only matters when present. Any value
     * other than 1 excludes the asset, and a non-integer value throws NumberFormatException.
     */
    public boolean includeInBaseHealth() {
        return !hasProperty("includeinbasehealth") || getIntProperty("includeinbasehealth") == 1;
    }

    /**
     * The method returns null when the current location does not support the asset. A class from
     * getActorClass overrides clazz. Without one, combat assets are built directly, with clazz as
     * a hint and actorClass cleared to skip reflection, while other assets use AnimationActor.
     */
    public static <T> T place(UserAsset userAsset, MyTileActor targetBaseTile, Class<T> clazz, boolean isFlipped) {
        MyPlaceableActor placeableActor = null;
        userAsset.initProperties();
        Asset asset = userAsset.getAsset();
        if (!Config.CURRENT_LOCATION.isSupported(asset)) {
            return (T) placeableActor;
        }
        AssetState assetState = userAsset.getState();
        String name = asset.id + "_" + assetCount;
        Class actorClass = clazz;
        Class placeableActorClass = asset.getActorClass();
        if (placeableActorClass == null) {
            if (asset.isCombat()) {
                placeableActor = createCombatActors(name, assetState, targetBaseTile, isFlipped, actorClass);
                actorClass = null;
            } else {
                actorClass = AnimationActor.class;
            }
        } else {
            actorClass = placeableActorClass;
        }
        // Every actor class built this way needs a public (String, AssetState, MyTileActor,
        // boolean) constructor.
        Class[] paramTypes = {String.class, AssetState.class, MyTileActor.class, boolean.class};
        if (actorClass != null) {
            try {
                Constructor constructor = actorClass.getConstructor(paramTypes);
                Object[] args = {name, assetState, targetBaseTile, isFlipped};
                // If reflection fails, the error is logged at debug level and a plain
                // MyPlaceableActor is built below, so a non-combat placement never returns null
                // here.
                placeableActor = (MyPlaceableActor) constructor.newInstance(args);
            } catch (Exception e) {
                Gdx.app.debug(Asset.class.getName(), "Unable to create actor for asset : " + asset.id, e);
            }
            if (placeableActor == null) {
                placeableActor = new MyPlaceableActor(name, assetState, targetBaseTile, isFlipped);
            }
        }
        if (placeableActor != null) {
            afterPlace(placeableActor, userAsset);
        }
        return (T) placeableActor;
    }

    /**
     * An explicit defensive or attacking class wins. Without one, the SELECTION and ATTACK combat
     * modes produce a defensive actor.
     */
    private static MyPlaceableActor createCombatActors(String name, AssetState assetState, MyTileActor targetBaseTile, boolean isFlipped, Class actorClass) {
        if (actorClass == DefensiveCombatActor.class) {
            return new DefensiveCombatActor(name, assetState, targetBaseTile, isFlipped);
        } else if (actorClass == AttackingCombatActor.class) {
            return new AttackingCombatActor(name, assetState, targetBaseTile, isFlipped);
        } else if (Config.currentCombatMode == Config.CombatMode.SELECTION || Config.currentCombatMode == Config.CombatMode.ATTACK) {
            return new DefensiveCombatActor(name, assetState, targetBaseTile, isFlipped);
        } else {
            // Default is attack mode for combat assets
            return new AttackingCombatActor(name, assetState, targetBaseTile, isFlipped);
        }
    }

    /**
     * The order of steps is fixed: bump the name counter, attach the user asset, find a free tile
     * if needed, then run beforePlace, add the actor to the stage and run afterPlace. In purchase
     * mode an actor without a base tile is left unplaced so the player can drop it.
     */
    private static void afterPlace(MyPlaceableActor placeableActor, UserAsset userAsset) {
        assetCount++;
        placeableActor.setUserAsset(userAsset);

        if (!KiwiGame.gameStage.purchaseMode && (placeableActor.getBasePrimaryTile() == null)) {
            placeableActor.placeOnFreeTile();
        }
        placeableActor.beforePlace();
        KiwiGame.gameStage.addPlaceableActor(placeableActor);
        placeableActor.afterPlace();
    }

    private boolean isUpgradable() {
        return assetCategory.isUpgradable();
    }

    /**
     * Powerup generators count as unit generators too.
     */
    public boolean isUnitGenerator() {
        return assetCategory.equals(AssetCategoryName.UNITGENERATOR) || assetCategory.equals(AssetCategoryName.POWERUPGENERATOR);
    }

    public boolean isPowerupGenerator() {
        return assetCategory.equals(AssetCategoryName.POWERUPGENERATOR);
    }

    /**
     * The "powerupgenerator" value is matched case-sensitively, while the factory and airbase
     * checks below ignore case.
     */
    public boolean isPowerup() {
        return isCombat() && hasProperty("trainingcenter") && getProperty("trainingcenter").equals("powerupgenerator");
    }

    public boolean isBasePowerup() {
        return isPowerup() && id.startsWith("base_");
    }

    public boolean isStorageBuilding() {
        return assetCategory.equals(AssetCategoryName.STORAGE);
    }

    public boolean isResourceGenerating() {
        return assetCategory.equals(AssetCategoryName.RESOURCEGENERATOR);
    }

    public boolean isResearchCenter() {
        return assetCategory.equals(AssetCategoryName.RESEARCHCENTER);
    }

    /**
     * If the lookup returns null, nothing is cached and the lookup runs again on the next call.
     */
    public List<SpriteAnimation> getAnimations() {
        if (assetAnimations == null) {
            assetAnimations = SpriteAnimation.getAnimations(this);
        }
        return assetAnimations;
    }

    public boolean hasAnimations() {
        return (getAnimations() != null) && !getAnimations().isEmpty();
    }

    /**
     * Passing a null class lets the first state and getActorClass decide the type. The tile can be
     * null when no area fits.
     */
    public DraggableActor getActor() {
        MyTileActor targetBaseTile = (MyTileActor) TileActor.getFirstAvailableTile(numTilesX, numTilesY);
        DraggableActor draggableActor = place(targetBaseTile, null);
        return draggableActor;
    }

    /**
     * The method throws when no free tile can be found, and the message reports the free-tile
     * count and the asset id. Only non-premium houses raise User.houseCount.
     */
    public void initializeActor(DraggableActor draggableActor) {
        if (draggableActor.getBasePrimaryTile() == null) {
            draggableActor.placeOnFreeTile();
        }
        if (draggableActor.getBasePrimaryTile() == null) {
            throw new RuntimeException("Base Primary Tile is null after purchase => Num of free tiles : " + MyTileActor.freeTiles.size + " Actor : " + draggableActor.userAsset.getAsset().id);
        }
        if (draggableActor.userAsset.getAsset().isCountableHouse()) {
            User.houseCount++;
        }
        draggableActor.setDefaultLevel();
    }

    public void completePurchase(DraggableActor draggableActor) {
        completePurchase(draggableActor, 0);
    }

    /**
     * Subtracting timeInMs moves the state start back, so the state looks already advanced. A
     * start of 10000 with timeInMs 3000 becomes 7000. Units are not charged here, so their map
     * stays empty.
     */
    public void completePurchase(DraggableActor draggableActor, long timeInMs) {
        initializeActor(draggableActor);
        Map<Resource, Integer> resourcesDifference = new HashMap<Resource, Integer>();
        if (!draggableActor.userAsset.getAsset().isUnit()) {
            resourcesDifference = getResourcesDifferenceForCost(draggableActor.userAsset.getLevel());
        }
        long stateStartTime = draggableActor.userAsset.getStateStartTime();
        draggableActor.userAsset.setStateStartTime(stateStartTime - timeInMs);

        // In plan purchase mode the normal costs are discarded and replaced by the plan's single
        // currency cost. The cost is cast to int and negated, and plan mode then stops.
        if (Shop.getShop().isPlanPurchaseMode()) {
            resourcesDifference.clear();
            Plan plan = Shop.getShop().getCurrentPlan();
            resourcesDifference.put(plan.getResourceCurrency(), -(int) plan.getCost());
            Shop.getShop().stopPlanPurchaseMode();
        }
        // The server is told first, and then the local resource counts are updated with the same
        // map.
        ServerApi.purchaseAsset(draggableActor, resourcesDifference, timeInMs);
        User.updateResourceCount(resourcesDifference);
        draggableActor.initializeStateTransitions();
        // The flip is sent only for flipped actors that are not enemy assets.
        if (draggableActor.getFlippedStatus() && !draggableActor.userAsset.isEnemyAsset()) {
            ServerApi.takeAction(ServerAction.FLIP, draggableActor, null, true);
        }

        // Notify tasks of the purchased asset's state
        if (!draggableActor.userAsset.isMetaAsset() && !draggableActor.isRewarded()) {
            AssetStateTask.notifyAction(draggableActor.userAsset.getState(), draggableActor.userAsset.getLevel());
            QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, getAssetCategory(), draggableActor.userAsset.getState());
        }
    }

    /**
     * A helper purchase charges the level-1 costs through a HELPER_PURCHASE action and places no
     * actor.
     */
    public void completePurchase(HelperActor helperActor) {
        Map<Resource, Integer> resourcesDifference = getResourcesDifferenceForCost(1);
        ServerApi.takeAction(ServerAction.HELPER_PURCHASE, helperActor, (MyPlaceableActor) null, resourcesDifference, true);
        User.updateResourceCount(resourcesDifference);
    }

    /**
     * The market image is used when its file exists, and otherwise the last state's tiled image.
     * The choice is cached.
     */
    public TextureAsset getPopupTextureAsset() {
        if (popupTextureAsset == null) {
            if (TextureAsset.exists(getMarketTextureAssetPath())) {
                popupTextureAsset = getMarketTextureAsset();
            } else {
                // use default as last state
                popupTextureAsset = getLastState().getTiledAsset();
            }
        }
        return popupTextureAsset;
    }

    /**
     * The texture is a 180x180 region at the image origin. This method does not check that the
     * file exists; getPopupTextureAsset does.
     */
    public TextureAsset getMarketTextureAsset() {
        if (marketTextureAsset == null) {
            String imagePath = getMarketTextureAssetPath();

            marketTextureAsset = TextureAsset.get(imagePath, 0, 0, 180, 180, false);
        }
        return marketTextureAsset;
    }

    /**
     * For example, category "houses" and id "hut" give "houses/hut/hut_market.png" when the
     * category has subfolders, and "houses/hut_market.png" when it does not.
     */
    private String getMarketTextureAssetPath() {
        String imagePath;
        if (getAssetCategory().hasSubFolder()) {
            imagePath = getAssetCategory().id + "/" + id + "/" + id + "_market.png";
        } else {
            imagePath = getAssetCategory().id + "/" + id + "_market.png";
        }
        return imagePath;
    }

    /**
     * The shared loader spinner sprite is cached statically for all assets.
     */
    public static TextureAsset getDefaultMarketAsset() {
        if (defaultMarketTextureAsset == null) {
            defaultMarketTextureAsset = SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER);
        }
        return defaultMarketTextureAsset;
    }

    /**
     * Per-level costs come from the first state. The asset-wide costs are used only when the state
     * list exists but is empty. A null state list gives an empty result.
     */
    public List<IAssetCost> getCosts(int assetLevel) {

        costs = new ArrayList<IAssetCost>();

        List<AssetStateCost> assetStateCosts = AssetHelper.getAssetStateCostFC(getFirstState(), assetLevel);

        if (assetStateCosts != null) {
            for (AssetStateCost cost : assetStateCosts) {
                costs.add(cost);
            }

            if (costs == null || costs.size() == 0) {
                for (AssetCost cost : AssetHelper.getAssetCostFC(this)) {
                    costs.add(cost);
                }
            }
        }

        return costs;
    }

    public IAssetCost getCost(Resource res) {
        return getCost(res, 1);
    }

    /**
     * Resources are compared by identity, and the first matching cost is returned.
     */
    public IAssetCost getCost(Resource res, int assetLevel) {
        for (IAssetCost cost : getCosts(assetLevel)) {
            if (cost.getResource() == res) {
                return cost;
            }
        }
        return null;
    }

    /**
     * The resale value is the undiscounted quantity times the sell percentage, with integer
     * division. At 50%, 1000 steel gives 500 and 333 gives 166. A missing or non-positive cost
     * gives 0.
     */
    public int getResaleSteelVaule(int assetLevel) {
        IAssetCost cost = getCost(Resource.STEEL, assetLevel);
        if (cost == null || cost.getQuantity() <= 0) {
            return 0;
        }
        return cost.getQuantity() * AssetHelper.getSellPercentage() / 100;
    }

    /**
     * This returns 0 only when the asset has no fuel cost.
     */
    public int getResaleFuelVaule(int assetLevel) {
        IAssetCost cost = getCost(Resource.FUEL, assetLevel);
        return (cost != null) ? cost.getQuantity() * AssetHelper.getSellPercentage() / 100 : 0;
    }

    /**
     * The hash uses only the id, to match equals. A null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two assets are equal when their ids match, and two null ids count as equal. instanceof lets
     * subclasses compare equal to Asset.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        }
        if (!(obj instanceof Asset)) {
            return false;
        }
        Asset other = (Asset) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /**
     * The test is a case-insensitive substring match on the id.
     */
    public boolean isFirstBorder() {
        return Utility.toLowerCase(this.id).contains(Config.FIRST_BORDER_NAME);
    }

    /**
     * The asset is a citizen producer when its category is any of the configured citizen producer
     * categories.
     */
    public boolean isCitizenProducerAsset() {
        for (AssetCategoryName category : Config.CITIZEN_PRODUCER_CATEGORY) {
            if (assetCategory.equals(category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Asset : " + id;
    }

    public boolean isCombat() {
        return assetCategory.equals(AssetCategoryName.COMBAT);
    }

    public boolean isDefense() {
        return assetCategory.equals(AssetCategoryName.DEFENSE);
    }

    public boolean isRelativeAsset() {
        return id.startsWith(Config.RELATIVE_ASSET_PREFIX);
    }

    public boolean isWall() {
        return assetCategory.equals(AssetCategoryName.WALL);
    }

    public boolean isMine() {
        return id.startsWith(Config.MINE_ASSET_PREFIX);
    }

    public boolean isDebris() {
        return assetCategory.equals(AssetCategoryName.DEBRIS);
    }

    public boolean isAutoDebris() {
        return assetCategory.equals(AssetCategoryName.AUTODEBRIS);
    }

    public boolean isHelperAsset() {
        return assetCategory.equals(AssetCategoryName.HELPER);
    }

    public boolean isPortal() {
        return assetCategory.equals(AssetCategoryName.PORTALS);
    }

    /**
     * This reads the foreign category id directly, which is set even before the full category has
     * been loaded.
     */
    public boolean isSinkerAsset() {
        return assetCategory.id.endsWith(Config.SINKERS_SUFFIX);
    }

    /**
     * Premium houses are excluded from the house count kept in initializeActor.
     */
    public boolean isCountableHouse() {
        return isHouse() && !isPremium;
    }

    public boolean isHouse() {
        return assetCategory.equals(AssetCategoryName.HOUSES);
    }

    /**
     * The check uses the level-1 cost, and the discounted amount must be above zero.
     */
    public boolean isPurchasableBy(Resource res) {
        IAssetCost assetCost = getCost(res);
        return (assetCost != null && assetCost.getCostAfterAnyDiscount() > 0);
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getImageMd5() {
        return this.imageZipMd5 == null ? "" : this.imageZipMd5;
    }

    public String getMarketImageMd5() {
        return this.marketImageMd5 == null ? "" : this.marketImageMd5;
    }

    /**
     * Each pass widens the scan window by one tile on every side. For a 2x2 area at (10,10), pass
     * 0 covers x from 9 to 12 and pass 1 covers x from 8 to 13. The first free spot is placed,
     * sent to the server as ADD and given state transitions. Nothing is placed if both passes
     * fail.
     */
    public void placeAround(TileActor bottomLeftTileActor, int width, int height) {
        // Scan up to 2 layers of tiles around the given area
        for (int i = 0; i < 2; i++) {
            MyTileActor availableTile = Utility.ActorUtils.scanForAvailableTile(numTilesX, numTilesY, bottomLeftTileActor.isoX - 1 - i, bottomLeftTileActor.isoX + width + i, bottomLeftTileActor.isoY - 1 - i, bottomLeftTileActor.isoY + height + i, false);

            if (availableTile != null) {
                MyPlaceableActor actor = place(availableTile, DraggableActor.class);
                ServerApi.takeAction(ServerAction.ADD, actor, null, true);
                actor.initializeStateTransitions();
                break;
            }
        }
    }

    @Override
    public List<String> requiredAssetPaths() {
        return null;
    }

    /**
     * The enum overload lowercases the activity name to form the id.
     */
    public AssetState getStateFromActivity(String activity_id) {
        return AssetHelper.getAssetState(this.id, activity_id);
    }

    public AssetState getStateFromActivity(ActivityName activityName) {
        return getStateFromActivity(Utility.toLowerCase(activityName.name()));
    }

    @Override
    public List<PendingDownload> requiredDownloads() {
        return null;
    }

    /**
     * Activity durations are summed from the regeneration state, or from the first state when
     * there is none, until the chain ends or returns to the regeneration state. With A(10), then
     * B(20), then C(30) looping back to B, the regeneration state is B and the total is 20 + 30 =
     * 50. The call also fills the three state caches.
     */
    public int getTimeToReward() {
        int timeInSec = 0;
        firstState = getFirstState();
        lastState = getLastState();
        regenerationState = getRegenerationState();

        AssetState startCountFromState = regenerationState == null ? firstState : regenerationState;
        while (startCountFromState != null) {
            timeInSec += startCountFromState.activityDuration;
            startCountFromState = startCountFromState.getNextAssetState();

            if (startCountFromState == null || startCountFromState.equals(regenerationState)) {
                break;
            }
        }
        return timeInSec;
    }

    /**
     * The asset is featured while its expiry is more than 60 past the server's current time. It is
     * also featured while a global sale is running and this asset has a positive discount.
     */
    public boolean isActiveFeaturedAsset() {
        return expiryTime > (Utility.getCurrentEpochTimeOnServer() + 60)
                || ((GameParameter.saleEndTime - Utility.getCurrentEpochTimeOnServer() > 0) && saleDiscount > 0);
    }

    /**
     * The result is null both when the key is absent and when its value was blank, because blank
     * values are dropped when the map is loaded.
     */
    public String getProperty(String key) {
        HashMap<String, String> props = getProperties();
        return props.get(key);
    }

    public boolean hasProperty(String key) {
        return getProperties().containsKey(key);
    }

    /**
     * A missing key passes null to parseInt, which throws NumberFormatException.
     */
    public int getIntProperty(String key) {
        return Integer.parseInt(getProperty(key));
    }

    /**
     * The default covers only a missing key. A present value that is not a number still throws.
     */
    public int getIntProperty(String key, int dflt) {
        return hasProperty(key) ? Integer.parseInt(getProperty(key)) : dflt;
    }

    public float getFloatProperty(String key, float dflt) {
        return hasProperty(key) ? Float.parseFloat(getProperty(key)) : dflt;
    }

    /**
     * Only an integer value of 1 gives true. A missing key gives false.
     */
    public boolean getBooleanProperty(String key) {
        return hasProperty(key) ? (getIntProperty(key) == 1) : false;
    }

    /**
     * Properties are loaded once per instance. Null or whitespace-only values are skipped, so
     * hasProperty returns false for them.
     */
    private HashMap<String, String> getProperties() {
        if (properties == null) {
            properties = new HashMap<String, String>();
            List<AssetProperty> assetProps = AssetHelper.getProperties(this);
            if (assetProps != null) {
                for (AssetProperty p : assetProps) {
                    if (p.value != null && !p.value.trim().equals("")) {
                        properties.put(p.name, p.value);
                    }
                }
            }
        }
        return properties;
    }

    public String getCombatAssetSoundName() {
        return getProperty("gunfiresound");
    }

    /**
     * Units are priced at their current research level, and every other asset at level 1.
     */
    public List<IAssetCost> getCosts() {
        if (isUnit()) {
            return getCosts(getAssetCurrentLevel(this));
        } else {
            return getCosts(1);
        }
    }

    /**
     * A building is anything that is neither a unit nor in the "helper" category.
     */
    public boolean isBuilding() {
        return !isUnit() && !isHelper();
    }

    public boolean isHelper() {
        return (this.getAssetCategory().id.equals("helper"));
    }

    /**
     * Any "trainingcenter" property marks the asset as a unit, whatever its value.
     */
    public boolean isUnit() {
        return hasProperty("trainingcenter");
    }

    public boolean isFactoryUnit() {
        return hasProperty("trainingcenter") && getProperty("trainingcenter").equalsIgnoreCase("factory");
    }

    public boolean isAirUnit() {
        return hasProperty("trainingcenter") && getProperty("trainingcenter").equalsIgnoreCase("airbase");
    }

    private List<String> getBuildingCategories() {
        if (buildingCategories == null) {
            buildingCategories = new ArrayList<String>();
            for (AssetCategory cat : AssetHelper.getAllAssetCategoriesForBuildings()) {
                buildingCategories.add(cat.id);
            }
        }
        return buildingCategories;
    }

    /**
     * The fingerprint joins the id and the numeric fields with no separator. For example, "hut"
     * with values 3, 5, 2, 2 and 0 gives "hut35220". Changes to other fields such as name or
     * description do not change it.
     */
    @Override
    public String getMD5HashString() {
        return id + minLevel + maxInstances + numTilesX + numTilesY + saleDiscount;
    }

    public enum DamageState {
        NONE, PARTIAL, FULL
    }

    public enum RelativePosition {
        NONE,
        ROTATED,
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        INTERSECTION,
        LEFT_BOTTOM_RIGHT,
        LEFT_TOP_RIGHT,
        TOP_RIGHT_BOTTOM,
        BOTTOM_LEFT_TOP
    }

    /**
     * The result is dpb times bulletsperfire divided by fireinterval, read from the last state and
     * truncated. 30 × 2 / 1.5 gives 40. With all three defaults the result is 1 × 1 / 2 = 0.5,
     * which truncates to 0.
     */
    public int getDPS(int level) {
        float dpb = getLastState().getFloatProperty("dpb", 1, level);
        float bulletsPerFire = getLastState().getFloatProperty("bulletsperfire", 1, level);
        float fireInterval = getLastState().getFloatProperty("fireinterval", 2, level);
        return (int) (dpb * bulletsPerFire / fireInterval);
    }

    /**
     * The health comes from the last state's property for the level, truncated to an int, with a
     * default of 0.
     */
    public int getHealth(int level) {
        return (int) getLastState().getFloatProperty("health", 0, level);
    }

    public int getRange(int level) {
        return (int) getLastState().getFloatProperty("range", 0, level);
    }

    public int getWalkSpeed(int level) {
        return (int) getLastState().getFloatProperty("walkspeed", 0, level);
    }

    /**
     * The build time is read from the first state's "activitytime" property, with a default of 0.
     */
    public long getBuildTime(int level) {
        return getFirstState().getLongProperty("activitytime", 0l, level);
    }

    public boolean hasParentCategory() {
        return !(marketCategoryParent == null || marketCategoryParent.trim().length() == 0);
    }

    public String getParentCategoryId() {
        return marketCategoryParent;
    }

    /**
     * The property key is "bdp" followed by the lowercased target code. Its percent value is
     * divided by 100 and floored at -1, so 25 gives 0.25 and -150 gives -1.
     */
    public static float getBonusDamage(Asset asset, String targetEncode, int level) {
        String bonusDamageKey = "bdp" + Utility.toLowerCase(targetEncode);
        float bdp = asset.getLastState().getFloatProperty(bonusDamageKey, 0, level) / 100f;
        if (bdp < -1) {
            bdp = -1;
        }
        return bdp;
    }

    /**
     * Units report their level after research. Other assets report the level of the first actor
     * returned for their last state, or 1 when the user owns none.
     */
    public static int getAssetCurrentLevel(Asset asset) {
        if (asset.isUnit()) {
            return ResearchCenter.getUpdatedLevelAfterResearch(asset);
        } else {
            int level = 1;
            if (UserAsset.getAssetCount(asset) > 0) {
                List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
                if (actor.size() > 0) {
                    level = actor.get(0).getLevel();
                }
            }
            return level;
        }
    }

}
