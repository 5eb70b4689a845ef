/*
 * Holds the game's user-interface images as static UiAsset fields, plus two lookup caches, all
 * built on the shared BaseUiAsset and GameAssetManager.TextureAsset types. bootInitialize() fills
 * the six loading-screen fields and has to run before they are read. initialize() fills the other
 * named fields, and every field reads as null until the method that assigns it has run. Each asset
 * is either a standalone image cut to an explicit pixel region or a named region inside a pack
 * file. The static get() overloads hand out instances cached per file name or per pack-and-region
 * key, and these are objects apart from the named fields. getAssetByName() reaches the named
 * fields through reflection, using their Java identifiers.
 */
package com.draviria.animaltown.assets;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.KiwiGame;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds caches, named asset fields and two initialization passes on top of BaseUiAsset. Each
 * constructor only forwards its arguments to a BaseUiAsset constructor or to another constructor
 * in this class.
 */
public class UiAsset extends BaseUiAsset {
    /**
     * Cache for both file-based get() overloads, keyed by the file name alone. Since both
     * overloads share it, the first call for a given name decides which region and transparency
     * flag the cached object has, and later calls with other arguments get that same object back.
     */
    private static Map<String, UiAsset> uiAssetMap = new HashMap<String, UiAsset>();
    /**
     * Cache for get(packFileName, region), keyed by the two names joined with a colon:
     * get("buttons", "btnstart") stores and reads the key "buttons:btnstart". Because this is a
     * separate map from uiAssetMap, a pack key can never replace a plain file entry.
     */
    private static Map<String, UiAsset> uiPackedAssetMap = new HashMap<String, UiAsset>();

    /**
     * Wraps a texture asset that has already been obtained. The private file-and-flag constructor
     * below reaches the base class through this one.
     */
    public UiAsset(GameAssetManager.TextureAsset asset) {
        super(asset);
    }

    /**
     * Fetches the texture through GameAssetManager.TextureAsset.get with the transparency flag,
     * then wraps it with the public constructor above. Only the get(fileName, checkTransparent)
     * overload calls this.
     */
    private UiAsset(String fileName, boolean checkTransparent) {
        this(GameAssetManager.TextureAsset.get(fileName, checkTransparent));
    }

    /**
     * Region constructor without a transparency flag. bootInitialize() and initialize() use it for
     * every standalone image except GUIDED_TASK_NARRATIVE_POPUP_BG, passing the top-left corner
     * and the size in pixels, e.g. 0, 0, 102, 49 for the small generic buttons.
     */
    private UiAsset(String fileName, int regionX, int regionY, int regionWidth, int regionHeigth) {
        super(fileName, regionX, regionY, regionWidth, regionHeigth);
    }

    /**
     * Same region constructor, but the transparency flag is passed on to the base class. The first
     * get() overload uses it, and so does GUIDED_TASK_NARRATIVE_POPUP_BG, which passes true.
     */
    public UiAsset(String fileName, int regionX, int regionY, int regionWidth, int regionHeigth, boolean checkTransparent) {
        super(fileName, regionX, regionY, regionWidth, regionHeigth, checkTransparent);
    }

    /**
     * Picks a region by name inside a pack file, e.g. ("icons", "iconsell"). initialize() uses it
     * for pack entries, and so do get(packFileName, region) and getSocialIconAsset().
     */
    public UiAsset(String fileName, String regionName) {
        super(fileName, regionName);
    }


    /**
     * Check, create on a miss, then read back. The final lookup returns whatever is stored under
     * fileName, so a name first cached by the other overload comes back here unchanged and the
     * region arguments are not applied.
     */
    public static UiAsset get(String fileName, int regionX, int regionY, int regionWidth, int regionHeigth, boolean checkTransparent) {
        if (uiAssetMap.get(fileName) == null) {
            uiAssetMap.put(fileName, new UiAsset(fileName, regionX, regionY, regionWidth, regionHeigth, checkTransparent));
        }
        return uiAssetMap.get(fileName);
    }

    /**
     * A miss builds the asset through TextureAsset.get via the private constructor. A hit returns
     * the existing entry whichever overload created it.
     */
    public static UiAsset get(String fileName, boolean checkTransparent) {
        if (uiAssetMap.get(fileName) == null) {
            uiAssetMap.put(fileName, new UiAsset(fileName, checkTransparent));
        }
        return uiAssetMap.get(fileName);
    }

    /**
     * The key string is built three times, the same way each time. A miss creates a pack-region
     * asset and stores it, so repeated calls with the same pair share one instance.
     */
    public static UiAsset get(String packFileName, String region) {
        if (uiPackedAssetMap.get(packFileName + ":" + region) == null) {
            uiPackedAssetMap.put(packFileName + ":" + region, new UiAsset(packFileName, region));
        }
        return uiPackedAssetMap.get(packFileName + ":" + region);
    }

    /**
     * Calls the inherited load() first, on every call, and only then asks the underlying asset for
     * a nine-patch. The four border sizes are passed through unchanged in the order left, right,
     * top, bottom, and this method keeps no copy of the result.
     */
    public NinePatch getNinePatch(int left, int right, int top, int bottom) {
        load();
        return getAsset().getNinePatch(left, right, top, bottom);
    }

    //reserved for assets required at first boot
    public static UiAsset FADED_BG;
    /**
     * Like the other loading fields, this is null until bootInitialize() runs. initialize() never
     * assigns any of these five.
     */
    public static UiAsset LOADING_PROGRESSBAR_BG_VALUE;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT;
    public static UiAsset LOADING_PROGRESS_SCREEN;

    /**
     * Builds the loading-screen assets directly, without the get() caches, so they never appear in
     * uiAssetMap. Calling it a second time replaces every field with fresh instances.
     */
    public static void bootInitialize() {
        // Each boot asset is a standalone image cut from 0, 0 at a fixed size. No pack regions are
        // used in this method.
        FADED_BG = new UiAsset("ui/bgFaded.png", 0, 0, 16, 16);
        LOADING_PROGRESSBAR_BG_VALUE = new UiAsset("misc/loadingbar_bg.png", 0, 0, 800, 10);
        // The plain and curved-left activity values read the same file and the same 29 by 10
        // region, yet they are two distinct objects.
        LOADING_PROGRESSBAR_ACTIVITY_VALUE = new UiAsset("misc/loadingbar_left.png", 0, 0, 29, 10);
        LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT = new UiAsset("misc/loadingbar_left.png", 0, 0, 29, 10);
        // The right piece has its own file and is much wider, 360 by 10.
        LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT = new UiAsset("misc/loadingbar_right.png", 0, 0, 360, 10);
        // The screen image uses the same 800 by 480 size that initialize() later gives
        // BACKGROUND_FULLSCREEN.
        LOADING_PROGRESS_SCREEN = new UiAsset("misc/LoadingScreen.jpg", 0, 0, 800, 480);
    }

    /**
     * Generic button fields. Like every field declared from here down, each one stays null until
     * initialize() assigns it.
     */
    public static UiAsset BUTTON_SMALL_D,
            BUTTON_SMALL_H,
            BUTTON_SMALL,
            BUTTON_MID_D,
            BUTTON_MID_H,
            BUTTON_MID,
            BUTTON_LARGE_D,
            BUTTON_LARGE_H,
            BUTTON_LARGE,
            BUTTON_XLARGE_D,
            BUTTON_XLARGE_H,
            BUTTON_XLARGE,
            BUTTON_MEDIUM_LARGE,
            BUTTON_MEDIUM_LARGE_H,
            BUTTON_START,
            BUTTON_START_H,
            BUTTON_USE,
            BUTTON_USE_H,
            BUTTON_INSTANT,
            BUTTON_INSTANT_H,
            BUTTON_NO,
            BUTTON_NO_H,
            BUTTON_BUY,
            BUTTON_BUY_H,
            BUTTON_BLUE,
            BUTTON_BLUE_H,
            BUTTON_BLUE_D,
            BUTTON_NO_SHADOW_RED;


    /**
     * Of the icons in this group that initialize() sets, all are regions of the "icons" pack
     * except ICON_CHAT_HUD, ICON_ATTACK and ICON_SHOP, which come from the "au-hud" pack.
     */
    public static UiAsset ICON_EDIT,
            ICON_EDIT_D,
            ICON_EDIT_H,
            ICON_CHAT,
            ICON_CHAT_STATUS,
            ICON_INFO,
            ICON_INFO_D,
            ICON_INFO_H,
            ICON_ATTACKLOGS,
            ICON_ATTACKLOGS_D,
            ICON_ATTACKLOGS_H,
            ICON_SELL,
            ICON_SELL_D,
            ICON_SELL_H,
            ICON_REMOVE,
            ICON_REMOVE_D,
            ICON_REMOVE_H,
            ICON_COLLECT_STEEL,
            ICON_COLLECT_STEEL_D,
            ICON_COLLECT_STEEL_H,
            ICON_COLLECT_FUEL,
            ICON_COLLECT_FUEL_D,
            ICON_COLLECT_FUEL_H,
            ICON_RESEARCH,
            ICON_RESEARCH_D,
            ICON_RESEARCH_H,
            ICON_SPEEDUP,
            ICON_SPEEDUP_D,
            ICON_SPEEDUP_H,
            ICON_UPGRADE,
            ICON_UPGRADE_D,
            ICON_UPGRADE_H,
            ICON_TRAIN_BARRACK,
            ICON_TRAIN_BARRACK_D,
            ICON_TRAIN_BARRACK_H,
            ICON_TRAIN_FACTORY,
            ICON_TRAIN_FACTORY_D,
            ICON_TRAIN_FACTORY_H,
            ICON_TRAIN_AIRFIELD,
            ICON_TRAIN_AIRFIELD_D,
            ICON_TRAIN_AIRFIELD_H,
            ICON_TRAIN_POWERUP,
            ICON_TRAIN_POWERUP_D,
            ICON_TRAIN_POWERUP_H,
            ICON_ATTACK,
            ICON_ATTACK_D,
            ICON_ATTACK_H,
            ICON_SHOP,
            ICON_SHOP_D,
            ICON_SHOP_H,
            ICON_ALLIANCE,
            ICON_ALLIANCE_D,
            ICON_ALLIANCE_H,
            ICON_CHAT_HUD;

    /**
     * Close and back buttons draw on both sources: CLOSE_BUTTON and CLOSE_BUTTON_H are pack
     * regions, while CLOSE_BUTTON_D and the small, blue and back buttons are standalone images.
     */
    public static UiAsset CLOSE_BUTTON,
            CLOSE_BUTTON_H,
            CLOSE_BUTTON_D,
            BACK_BUTTON_BLUE,
            CLOSE_BUTTON_SMALL,
            CLOSE_BUTTON_SMALL_D,
            CLOSE_BUTTON_SMALL_H,
            CLOSE_BUTTON_BLUE,
            CLOSE_BUTTON_BLUE_D,
            CLOSE_BUTTON_BLUE_H;

    /**
     * Within each family of these buttons, the plain, _H and _D entries are created with one
     * region size, e.g. 165 by 48 for the left, middle and right pieces and 49 by 49 for accept
     * and reject.
     */
    public static UiAsset BUTTON_BLUE_SHORT,
            BUTTON_BLUE_SHORT_H,
            BUTTON_BLUE_SHORT_D,
            BUTTON_BLUE_LONG,
            BUTTON_BLUE_LONG_H,
            BUTTON_BLUE_LONG_D,
            BUTTON_BLUE_MEDIUM,
            BUTTON_BLUE_MEDIUM_H,
            BUTTON_BLUE_MEDIUM_D,
            BUTTON_BLUE_SMALL,
            BUTTON_BLUE_SMALL_H,
            BUTTON_BLUE_SMALL_D,
            BUTTON_RED_SMALL,
            BUTTON_RED_SMALL_H,
            BUTTON_RED_SMALL_D,
            BUTTON_GREEN_ACCEPT,
            BUTTON_GREEN_ACCEPT_H,
            BUTTON_GREEN_ACCEPT_D,
            BUTTON_RED_REJECT,
            BUTTON_RED_REJECT_H,
            BUTTON_RED_REJECT_D,
            BUTTON_BLUE_LEFT,
            BUTTON_BLUE_LEFT_H,
            BUTTON_BLUE_LEFT_D,
            BUTTON_BLUE_MIDDLE,
            BUTTON_BLUE_MIDDLE_H,
            BUTTON_BLUE_MIDDLE_D,
            BUTTON_BLUE_RIGHT,
            BUTTON_BLUE_RIGHT_H,
            BUTTON_BLUE_RIGHT_D;
    /**
     * Window and tile backgrounds. initialize() marks BACKGROUND_FULLSCREEN, BACKGROUND_LARGE and
     * BACKGROUND_FULLSCREEN_WINDOW as blocking assets on every run, and
     * BACKGROUND_WINDOW_BROWN_MEDIUM_4 only when the device reports a first-time play.
     */
    public static UiAsset BACKGROUND_FULLSCREEN, BACKGROUND_FULLSCREEN_WINDOW, BACKGROUND_TILE_BROWN, BACKGROUND_REWARD, BACKGROUND_MEDIUM, BACKGROUND_LARGE,
            BACKGROUND_WINDOW_BROWN_MEDIUM, BACKGROUND_WINDOW_BROWN_MEDIUM_2, BACKGROUND_WINDOW_BROWN_MEDIUM_3, BACKGROUND_WINDOW_BROWN_MEDIUM_4,
            BACKGROUND_WINDOW_BROWN, BACKGROUND_WINDOW_BROWN_SMALL, BACKGROUND_TILE_ITEM, BACKGROUND_TILE_ITEM_SMALL;

    public static UiAsset COMPLETE_STAMP;
    public static UiAsset FUEL_SMALL, FUEL_ICON_SINGLE_BAR, FUEL_LARGE;
    /**
     * The highlighted fuel and steel cost displays use smaller regions than their plain forms, for
     * example 134 by 36 against 149 by 39 for fuel.
     */
    public static UiAsset COST_DISPLAY_STEEL,
            COST_DISPLAY_STEEL_H,
            COST_DISPLAY_FUEL,
            COST_DISPLAY_FUEL_H,
            GOLD_BUTTON,
            GOLD_BUTTON_D,
            GOLD_BUTTON_H,
            FUEL_BUTTON,
            FUEL_BUTTON_H;

    public static UiAsset FLARE;

    /**
     * The callout pack that supplies these backgrounds also supplies the edit buttons and the
     * collect tiles further down.
     */
    public static UiAsset CONTEXT_MENU_BG_2, CONTEXT_MENU_BG_3;

    /**
     * Edit-mode callout buttons. In initialize(), EDIT_DONE_BUTTON's texture is flagged with
     * setAsInDisposableAsset() straight after the button is created.
     */
    public static UiAsset EDIT_CANCEL_BUTTON,
            EDIT_CANCEL_BUTTON_H,
            EDIT_CANCEL_BUTTON_D,
            EDIT_CONFIRM_BUTTON,
            EDIT_CONFIRM_BUTTON_H,
            EDIT_CONFIRM_BUTTON_D,
            EDIT_FLIP_BUTTON,
            EDIT_FLIP_BUTTON_H,
            EDIT_FLIP_BUTTON_D,
            EDIT_SELL_BUTTON,
            EDIT_SELL_BUTTON_H,
            EDIT_SELL_BUTTON_D,
            EDIT_DONE_BUTTON;

    public static UiAsset EDIT_DONE_BUTTON_BG, EDIT_DONE_BUTTON_H;

    public static UiAsset SUPPLY_IMAGE;

    /**
     * Shop fields come from two packs. "category_shop" holds the coin and fuel costs, the small
     * happiness image, the item tiles, the return button and the scroll window. "resources_shop"
     * holds the resource scroll window, the tab states, the buy button and the value icon.
     */
    public static UiAsset SHOP_COIN_COST,
            SHOP_FUEL_COST,
            SHOP_ITEM_TILE,
            SHOP_ITEM_TILE_LOCKED,
            SHOP_RETURN_BUTTON,
            SHOP_RETURN_BUTTON_H,
            SHOP_SCROLL_WINDOW,
            RESOURCE_SCROLL_WINDOW,
            SHOP_GREAT_VALUE_ICON,
            SHOP_HAPPINESS_SMALL,
            SHOP_TAB_RESOURES,
            SHOP_TAB_RESOURES_D,
            SHOP_TAB_RESOURES_H,
            RESOURCE_BUY_BUTTON;

    //Xplevel popup
    public static UiAsset HAPPY_LEVEL_UP_CUB, HAPPY_LEVEL_UP_PANDA, CUB_DIALOG_BOX, PANDA_DIALOG_BOX, HAPPY_LEVEL_UP_SCROLL_WINDOW, HAPPY_LEVEL_UP_REWARDS_BG, HAPPY_ICONS, LEVEL_UP_UNLOCKED_BG;
    /**
     * These come from the same leveluppopup pack as the level-up fields declared above.
     */
    public static UiAsset LEVEL_UP_GLOW, XP_LEVEL_UP_SCROLL, XP_LEVEL_UP_CUB;

    //Research Building popup
    public static UiAsset RESEARCH_BUILDING_POPUP_BG, RESEARCH_BUILDING_POPUP_ROW_BG,
            RESEARCH_DETAIL_POPUP_BG, RESEARCH_BUILDING_POPUP_PROGRESS_BAR_FILL, RESEARCH_DETAIL_POPUP_PROGRESS_BAR_BG, RESEARCH_DETAIL_POPUP_PROGRESS_BAR_FILL,
            RESEARCH_DETAIL_POPUP_ROW_BG;
    public static UiAsset RESEARCH_DETAIL_POPUP_INVENTORY_BG;
    /**
     * The research building's progress bar uses the "icons" pack regions icolevelmeter and
     * icolevelmeterfill. The detail popup's bar instead uses regions of the "researchbuildingbg"
     * pack.
     */
    public static UiAsset RESEARCH_BUILDING_POPUP_PROGRESS_BAR_BG;

    /**
     * SPECIAL_ITEM_BG and ANIMAL_CITIZEN_BACKGROUND_BLUE_TILE read files with the same name and
     * size, 169 by 170, but from different folders, so they are separate objects.
     */
    public static UiAsset SPECIAL_ITEM_BG, AMOUNT_DISPLAY_BOX;

    public static UiAsset LIMITED_TIME_ICON;
    public static UiAsset SPECIAL_ITEM_TILE;

    /**
     * Resource icons come in four variants, all from the "icons" pack, and their region names
     * differ by suffix: for gold they are icongold, icongoldsm, icongoldh and icongoldhsm for the
     * plain, small, glow and glow-small fields.
     */
    public static UiAsset POPUP_GOLD_ICON, POPUP_STEEL_ICON, POPUP_FUEL_ICON, POPUP_STORAGE_ICON, POPUP_TIME_ICON;
    public static UiAsset POPUP_GOLD_SMALL_ICON, POPUP_STEEL_SMALL_ICON, POPUP_FUEL_SMALL_ICON, POPUP_STORAGE_SMALL_ICON, POPUP_TIME_SMALL_ICON, POPUP_MEDAL_SMALL_ICON;
    public static UiAsset POPUP_GOLD_GLOW_ICON, POPUP_STEEL_GLOW_ICON, POPUP_FUEL_GLOW_ICON, POPUP_STORAGE_GLOW_ICON, POPUP_TIME_GLOW_ICON;
    public static UiAsset POPUP_GOLD_GLOW_SMALL_ICON, POPUP_STEEL_GLOW_SMALL_ICON, POPUP_FUEL_GLOW_SMALL_ICON, POPUP_STORAGE_GLOW_SMALL_ICON, POPUP_TIME_GLOW_SMALL_ICON;

    //NotEnoughResources
    public static UiAsset NOT_ENOUGH_RESOURCES_POPUP_BG, NOT_ENOUGH_RESOURCE_ROW_BG;

    /**
     * Menu buttons are regions of the "a-hud" pack, except MENU_SWITCH_LOCATION and its _H form,
     * which are standalone images of different sizes: 75 by 68 and 67 by 62.
     */
    public static UiAsset MENU_EDIT_DATA,
            MENU_EDIT_DATA_H,
            MENU_SOCIAL_DATA,
            MENU_SOCIAL_DATA_H,
            MENU_STORAGE_DATA,
            MENU_STORAGE_DATA_H,
            MENU_SETTINGS_DATA,
            MENU_SETTINGS_DATA_H,
            MENU_SWITCH_LOCATION,
            MENU_SWITCH_LOCATION_H;

    //ICONS
    public static UiAsset ICON_LEADERBOARD, ICON_TOURNAMENT, ICON_SETTINGS, ICON_QUEST, HUD_HAPPINESS_S, HUD_HAPPINESS_N, HUD_HAPPINESS_H;

    /**
     * initialize() sets every one of these HUD buttons and plates from regions of the "a-hud"
     * pack.
     */
    public static UiAsset HUD_SHOP_BUTTON, HUD_SHOP_BUTTON_H, HUD_MENU_OPEN_BUTTON, HUD_MENU_OPEN_BUTTON_H, HUD_MENU_CLOSE_BUTTON, HUD_MENU_CLOSE_BUTTON_H,
            HUD_NAME_PLATE, HUD_XPLEVEL_BG;

    //XP LEVEL HUD
    public static UiAsset PROGRESSBAR_HUD_BACKGROUND;
    /**
     * The meter is drawn from four a-hud regions: a background plus centre, left and right
     * progress pieces, whose region names end in -C, -L and -R.
     */
    public static UiAsset PROGRESSBAR_HUD_VALUE;
    public static UiAsset PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;

    //Jam popups
    public static UiAsset JAM_BUNNY, JAM_POPUP_ANNOUNCER, JAM_POPUP_PURCHASE_OPTION_BACKGROUND,
            JAM_POPUP_PURCHASE_OPTION_BACKGROUND_D, JAM_POPUP_PURCHASE_OPTION_BACKGROUND_H;

    /**
     * This tile is a region of the "settings" pack and is set together with the settings fields.
     */
    public static UiAsset MORE_GAME_TILE;

    //HUD AU
    public static UiAsset USER_HUD_BACKGROUND,
            XP_PROGRESSBAR_HUD_BACKGROUND,
            XP_PROGRESSBAR_HUD_VALUE,
            XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT,
            XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT,
            BUTTON_ADD_GOLD_HUD,
            BUTTON_ADD_STEEL_HUD,
            BUTTON_ADD_FUEL_HUD,
            FONT_GOLD_HUD,
            FONT_LEVEL_HUD,
            FONT_MEDAL_HUD,
            FONT_STEEL_NONPROGRESS_HUD,
            FONT_STEEL_PROGRESS_HUD,
            FONT_FUEL_NONPROGRESS_HUD,
            FONT_FUEL_PROGRESS_HUD,
            ICON_GOLD_HUD,
            ICON_LEVEL_OVERLAY_HUD,
            ICON_STEEL_OVERLAY_HUD,
            ICON_OIL_OVERLAY_HUD;

    /**
     * The steel, fuel and XP meters in au-hud follow one layout. For each, the fill region ending
     * in 01 (101 for XP) is the value, 00 (100) is the curved left piece and 02 (102) is the
     * curved right piece.
     */
    public static UiAsset STEEL_PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;

    public static UiAsset FUEL_PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;

    /**
     * These get no images of their own. initialize() points them at the BACKGROUND_WINDOW_BROWN
     * and BACKGROUND_TILE_ITEM instances.
     */
    public static UiAsset QUEST_TASKS_BG_SUB;
    public static UiAsset QUEST_TASKS_TILE_BG;
    public static UiAsset QUEST_ICON_BG;
    /**
     * The up and down scroll buttons are both 50 wide but differ in height, 30 against 27 pixels.
     */
    public static UiAsset QUEST_SCROLL_UP_BUTTON;
    public static UiAsset QUEST_SCROLL_DOWN_BUTTON;

    //settings
    public static UiAsset SETTINGS_WINDOW_BG,
            SETTINGS_ROW,
            SETTINGS_BUTTON_SMALL,
            SETTINGS_BUTTON_SMALL_H,
            SETTINGS_BUTTON_SMALL_D,
            SETTINGS_BUTTON_MIDDLE,
            SETTINGS_BUTTON_MIDDLE_H,
            SETTINGS_BUTTON_LARGE,
            SETTINGS_BUTTON_LARGE_H;
    public static UiAsset SETTINGS_KIWI_LOGO;

    //moregames
    public static UiAsset TALKING_SALLY_GAME_ICON, MONSTER_CASTLE_ICON;
    public static UiAsset GAME_ICON;

    //progressbar
    public static UiAsset TIMER_BG;
    /**
     * Activity bar pieces from the "progressbar" pack. The curved-right field reads the region
     * named progressvalue-curved.
     */
    public static UiAsset PROGRESSBAR_ACTIVITY_VALUE;
    public static UiAsset PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT;
    public static UiAsset PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT;
    public static UiAsset PROGRESS_SPEED_BG;

    //Sell item popup
    public static UiAsset SELL_ITEM_ITEMBG;

    public static UiAsset QUEST_TASKS_ITEM_ICON;
    public static UiAsset QUEST_TASKS_SKIP_BG;
    public static UiAsset QUEST_TASKS_SKIP_BG_H;
    public static UiAsset QUEST_TASKS_GO_BUTTON;
    /**
     * The quest complete tile and reward background are the BACKGROUND_TILE_BROWN and
     * BACKGROUND_REWARD objects, while the flare is its own 777 by 474 image.
     */
    public static UiAsset QUEST_COMPLETE_TILE;
    public static UiAsset QUEST_COMPLETE_REWARD_BG;
    public static UiAsset QUEST_COMPLETE_FLARE;

    public static UiAsset NEWS_TIME_COUNTER;
    public static UiAsset NEWS_SCROLL_WINDOW;

    //bonus popup
    public static UiAsset BONUS_POPUP_SPEECH_BUBBLE,
            BONUS_POPUP_CHARACTER,
            BONUS_PRIZE_BG,
            BONUS_DAY10_PRIZE_BG,
            BONUS_CHECK_MARK,
            BONUS_VALUE_BG;

    //news popup
    public static UiAsset NEWS_TITLE_FLARE;

    //new animal citizen popup
    public static UiAsset NEW_ANIMAL_CITIZEN_ANNOUNCER;
    public static UiAsset NEW_CITIZEN_ANNOUNCEMENT_BG;

    /**
     * SOCIAL_LOGIN_BG is set to this same instance in initialize().
     */
    public static UiAsset ANIMAL_CITIZEN_BACKGROUND_BLUE_TILE;

    public static UiAsset PANDA;

    public static UiAsset EVERYONE_IS_BUSY_ANNOUNCER;

    public static UiAsset RATE_APP_ANNOUNCER;
    public static UiAsset RATE_APP_5STARS;

    /**
     * initialize() also assigns this instance to SOCIAL_LOGIN_ANNOUNCER.
     */
    public static UiAsset NOT_ENOUGH_HAPPINESS_ANNOUNCER;
    public static UiAsset GO_TO_RESOURCES_SHOP_BUTTON;
    public static UiAsset GO_TO_RESOURCES_SHOP_BUTTON_H;

    /**
     * No image is loaded for this field. initialize() assigns it the NEW_ANIMAL_CITIZEN_ANNOUNCER
     * instance.
     */
    public static UiAsset ABANDON_TASK_ANNOUNCER;

    public static UiAsset SPEEDUP_POPUP_TIMER_ICON;

    /**
     * The pointers are a 128 by 128 arrow and horizontal and vertical arrows at 117 by 117. The
     * narrative background is the one named asset created with the transparency check turned on.
     */
    public static UiAsset GUIDED_TASK_DIRECTED_POINTER;
    public static UiAsset GUIDED_TASK_DIRECTED_POINTER_RIGHT;
    public static UiAsset GUIDED_TASK_DIRECTED_POINTER_DOWN;
    public static UiAsset GUIDED_TASK_NARRATIVE_POPUP_BG;

    public static UiAsset FUE_INTRO_CHARACTERS;
    public static UiAsset WOODLAND_LOGO;

    public static UiAsset FUE_OUTTRO_SAMPLE_TOWN;
    public static UiAsset FUE_OUTTRO_MARKET_ICON;
    public static UiAsset FUE_OUTTRO_CITIZEN_ICON;
    public static UiAsset FUE_OUTTRO_HAPPINESS_ICON;
    public static UiAsset FUE_OUTTRO_ANNOUNCER;

    /**
     * Every social field is a region of the "social" pack whose name starts with icon-, tile-,
     * select- or invite-. getSocialIconAsset() together with UiAssetType.getFileName() can rebuild
     * the four icon sets.
     */
    public static UiAsset SOCIAL_ICON_INBOX, SOCIAL_ICON_INBOX_D, SOCIAL_ICON_INBOX_H,
            SOCIAL_ICON_INVITE, SOCIAL_ICON_INVITE_D, SOCIAL_ICON_INVITE_H,
            SOCIAL_ICON_GIFTS, SOCIAL_ICON_GIFTS_D, SOCIAL_ICON_GIFTS_H,
            SOCIAL_ICON_FRIENDS, SOCIAL_ICON_FRIENDS_D, SOCIAL_ICON_FRIENDS_H,
            SOCIAL_TILE_BUTTON_LONG, SOCIAL_TILE_BUTTON_LONG_H,
            SOCIAL_TILE_BUTTON, SOCIAL_TILE_BUTTON_H,
            SOCIAL_NEIGHBOR_DEFAULT_IMAGE,
            SOCIAL_SELECT_BUTTON, SOCIAL_SELECT_BUTTON_D, SOCIAL_SELECT_BUTTON_H,
            SOCIAL_INVITE_TILE,
            SOCIAL_INVITE_TILE_SELECTED, SOCIAL_INVITE_TILE_H;

    public static UiAsset ROUND_WHITE_BULLET;

    public static UiAsset SOCIAL_LOGIN_BG;
    public static UiAsset SOCIAL_LOGIN_ANNOUNCER;

    /**
     * Sale tile, banner and icon, plus two buy buttons that share a 104 by 28 region. All are
     * standalone images.
     */
    public static UiAsset SALE_ITEM_TILE,
            SALE_BANNER,
            SALE_ICON,
            SALE_FUEL_BUY_BUTTON,
            SALE_COIN_BUY_BUTTON;

    /**
     * Collect callouts from the "callout" pack: a plain and a red base tile plus three icons.
     */
    public static UiAsset COLLECT_ITEM_TILE, COLLECT_ITEM_TILE_RED, COLLECT_STEEL_TILE, COLLECT_FUEL_TILE, COLLECT_RECEIVED_UNITS_TILE;

    public static UiAsset HYBREA_BD_11, HYBREA_BD_14;

    /**
     * Builds the named assets outside the loading group in one pass. Order matters wherever one
     * field copies another: each alias line comes after the field it copies, and moving it above
     * would copy null. Objects are made directly, not through get(), so neither cache receives
     * them. KiwiGame.deviceApp is read at the end, so it must already be set before this runs.
     */
    public static void initialize() {
        // Each generic button size has disabled, highlighted and plain files with one region size,
        // here 102 by 49. The mid, large and extra-large sets follow at 153 by 53, 200 by 55 and
        // 377 by 54.
        BUTTON_SMALL_D = new UiAsset("ui/buttons/genericbuttonsmall_d.png", 0, 0, 102, 49);
        BUTTON_SMALL_H = new UiAsset("ui/buttons/genericbuttonsmall_h.png", 0, 0, 102, 49);
        BUTTON_SMALL = new UiAsset("ui/buttons/genericbuttonsmall.png", 0, 0, 102, 49);

        BUTTON_MID_D = new UiAsset("ui/buttons/genericbuttonmid_d.png", 0, 0, 153, 53);
        BUTTON_MID_H = new UiAsset("ui/buttons/genericbuttonmid_h.png", 0, 0, 153, 53);
        BUTTON_MID = new UiAsset("ui/buttons/genericbuttonmid.png", 0, 0, 153, 53);

        BUTTON_LARGE_D = new UiAsset("ui/buttons/genericbuttonlarge_d.png", 0, 0, 200, 55);
        BUTTON_LARGE_H = new UiAsset("ui/buttons/genericbuttonlarge_h.png", 0, 0, 200, 55);
        BUTTON_LARGE = new UiAsset("ui/buttons/genericbuttonlarge.png", 0, 0, 200, 55);

        BUTTON_XLARGE_D = new UiAsset("ui/buttons/genericbuttonxlarge_d.png", 0, 0, 377, 54);
        BUTTON_XLARGE_H = new UiAsset("ui/buttons/genericbuttonxlarge_h.png", 0, 0, 377, 54);
        BUTTON_XLARGE = new UiAsset("ui/buttons/genericbuttonxlarge.png", 0, 0, 377, 54);

        // The medium-large size has only a plain and a highlighted file, both 285 by 49.
        BUTTON_MEDIUM_LARGE = new UiAsset("ui/buttons/genericbuttonmediumlarge.png", 0, 0, 285, 49);
        BUTTON_MEDIUM_LARGE_H = new UiAsset("ui/buttons/genericbuttonmediumlarge_h.png", 0, 0, 285, 49);

        // For pack regions, the first argument names the pack and the second the region; the
        // highlighted region name adds an h, as in btnstart and btnstarth.
        BUTTON_START = new UiAsset("buttons", "btnstart");
        BUTTON_START_H = new UiAsset("buttons", "btnstarth");

        BUTTON_NO = new UiAsset("buttons", "btnno");
        BUTTON_NO_H = new UiAsset("buttons", "btnnoh");

        BUTTON_USE = new UiAsset("buttons", "btnuse");
        BUTTON_USE_H = new UiAsset("buttons", "btnuseh");

        BUTTON_INSTANT = new UiAsset("buttons", "btninstant");
        BUTTON_INSTANT_H = new UiAsset("buttons", "btninstanth");

        BUTTON_BUY = new UiAsset("buttons", "btnbuy");
        BUTTON_BUY_H = new UiAsset("buttons", "btnbuyh");

        // The blue button uses a 192 by 57 region in all three states.
        BUTTON_BLUE = new UiAsset("ui/buttons/button_blue.png", 0, 0, 192, 57);
        BUTTON_BLUE_H = new UiAsset("ui/buttons/button_blue_h.png", 0, 0, 192, 57);
        BUTTON_BLUE_D = new UiAsset("ui/buttons/button_blue_d.png", 0, 0, 192, 57);

        BUTTON_NO_SHADOW_RED = new UiAsset("ui/buttons/btnattacknoshadowred.png", 0, 0, 207, 56);

        ICON_COLLECT_STEEL = new UiAsset("icons", "iconcollectsteel");
        ICON_COLLECT_FUEL = new UiAsset("icons", "iconcollectfuel");
        ICON_EDIT = new UiAsset("icons", "iconedit");
        ICON_CHAT = new UiAsset("icons", "iconchat");
        ICON_CHAT_STATUS = new UiAsset("icons", "iconchatstatus");
        ICON_INFO = new UiAsset("icons", "iconinfo");
        ICON_ATTACKLOGS = new UiAsset("icons", "iconattacklog");
        ICON_REMOVE = new UiAsset("icons", "iconremove");
        ICON_RESEARCH = new UiAsset("icons", "iconresearch");
        ICON_SELL = new UiAsset("icons", "iconsell");
        // Same region name as ICON_CHAT but from a different pack, so this field and ICON_CHAT are
        // separate objects.
        ICON_CHAT_HUD = new UiAsset("au-hud", "iconchat");
        ICON_SPEEDUP = new UiAsset("icons", "iconspeedup");
        ICON_TRAIN_BARRACK = new UiAsset("icons", "icontraininfantry");
        ICON_TRAIN_FACTORY = new UiAsset("icons", "icontraintank");
        ICON_TRAIN_AIRFIELD = new UiAsset("icons", "icontrainplane");
        ICON_TRAIN_POWERUP = new UiAsset("icons", "iconpowerups");
        ICON_UPGRADE = new UiAsset("icons", "iconupgrade");
        ICON_ALLIANCE = new UiAsset("icons", "iconalliance");
        ICON_ATTACK = new UiAsset("au-hud", "iconattack");
        ICON_SHOP = new UiAsset("au-hud", "iconshop");
        ICON_QUEST = new UiAsset("au-hud", "iconquest");
        ICON_SETTINGS = new UiAsset("au-hud", "iconsettings");
        ICON_LEADERBOARD = new UiAsset("au-hud", "iconleaderboard");
        ICON_TOURNAMENT = new UiAsset("au-hud", "icontournament");

        CLOSE_BUTTON_D = new UiAsset("ui/buttons/closeButton_d.png", 0, 0, 68, 63);
        CLOSE_BUTTON_H = new UiAsset("buttons", "btncloseh");
        CLOSE_BUTTON = new UiAsset("buttons", "btnclose");

        CLOSE_BUTTON_SMALL = new UiAsset("ui/buttons/shop_closeButtonSmall.png", 0, 0, 51, 47);
        CLOSE_BUTTON_SMALL_D = new UiAsset("ui/buttons/shop_closeButtonSmall_d.png", 0, 0, 51, 47);
        CLOSE_BUTTON_SMALL_H = new UiAsset("ui/buttons/shop_closeButtonSmall_h.png", 0, 0, 51, 47);

        CLOSE_BUTTON_BLUE = new UiAsset("ui/buttons/blue.png", 0, 0, 61, 61);
        CLOSE_BUTTON_BLUE_D = new UiAsset("ui/buttons/blue_d.png", 0, 0, 61, 61);
        CLOSE_BUTTON_BLUE_H = new UiAsset("ui/buttons/blue_h.png", 0, 0, 61, 61);

        BACK_BUTTON_BLUE = new UiAsset("ui/buttons/btnback.png", 0, 0, 48, 71);

        BUTTON_BLUE_LONG = new UiAsset("ui/buttons/button_blue_long.png", 0, 0, 394, 57);
        BUTTON_BLUE_LONG_H = new UiAsset("ui/buttons/button_blue_long_h.png", 0, 0, 394, 57);
        BUTTON_BLUE_LONG_D = new UiAsset("ui/buttons/button_blue_long_d.png", 0, 0, 394, 57);

        BUTTON_BLUE_SHORT = new UiAsset("ui/buttons/button_blue_short.png", 0, 0, 114, 45);
        BUTTON_BLUE_SHORT_H = new UiAsset("ui/buttons/button_blue_short_h.png", 0, 0, 114, 45);
        BUTTON_BLUE_SHORT_D = new UiAsset("ui/buttons/button_blue_short_d.png", 0, 0, 114, 45);

        BUTTON_BLUE_MEDIUM = new UiAsset("ui/buttons/button_blue_medium.png", 0, 0, 114, 45);
        BUTTON_BLUE_MEDIUM_H = new UiAsset("ui/buttons/button_blue_medium_h.png", 0, 0, 114, 45);
        BUTTON_BLUE_MEDIUM_D = new UiAsset("ui/buttons/button_blue_medium_d.png", 0, 0, 114, 45);

        BUTTON_BLUE_SMALL = new UiAsset("ui/buttons/button_blue_small.png", 0, 0, 74, 31);
        BUTTON_BLUE_SMALL_H = new UiAsset("ui/buttons/button_blue_small_h.png", 0, 0, 74, 31);
        BUTTON_BLUE_SMALL_D = new UiAsset("ui/buttons/button_blue_small_d.png", 0, 0, 74, 31);

        BUTTON_RED_SMALL = new UiAsset("ui/buttons/button_red_small.png", 0, 0, 100, 47);
        BUTTON_RED_SMALL_H = new UiAsset("ui/buttons/button_red_small_h.png", 0, 0, 100, 47);
        BUTTON_RED_SMALL_D = new UiAsset("ui/buttons/button_red_small_d.png", 0, 0, 100, 47);

        BUTTON_GREEN_ACCEPT = new UiAsset("ui/buttons/button_green_accept.png", 0, 0, 49, 49);
        BUTTON_GREEN_ACCEPT_H = new UiAsset("ui/buttons/button_green_accept_h.png", 0, 0, 49, 49);
        BUTTON_GREEN_ACCEPT_D = new UiAsset("ui/buttons/button_green_accept_d.png", 0, 0, 49, 49);

        BUTTON_RED_REJECT = new UiAsset("ui/buttons/button_red_reject.png", 0, 0, 49, 49);
        BUTTON_RED_REJECT_H = new UiAsset("ui/buttons/button_red_reject_h.png", 0, 0, 49, 49);
        BUTTON_RED_REJECT_D = new UiAsset("ui/buttons/button_red_reject.png", 0, 0, 49, 49);

        BUTTON_BLUE_LEFT = new UiAsset("ui/buttons/button_blue_left.png", 0, 0, 165, 48);
        BUTTON_BLUE_LEFT_H = new UiAsset("ui/buttons/button_blue_left_h.png", 0, 0, 165, 48);
        BUTTON_BLUE_LEFT_D = new UiAsset("ui/buttons/button_blue_left_d.png", 0, 0, 165, 48);

        BUTTON_BLUE_MIDDLE = new UiAsset("ui/buttons/button_blue_middle.png", 0, 0, 165, 48);
        BUTTON_BLUE_MIDDLE_H = new UiAsset("ui/buttons/button_blue_middle_h.png", 0, 0, 165, 48);
        BUTTON_BLUE_MIDDLE_D = new UiAsset("ui/buttons/button_blue_middle_d.png", 0, 0, 165, 48);

        BUTTON_BLUE_RIGHT = new UiAsset("ui/buttons/button_blue_right.png", 0, 0, 165, 48);
        BUTTON_BLUE_RIGHT_H = new UiAsset("ui/buttons/button_blue_right_h.png", 0, 0, 165, 48);
        BUTTON_BLUE_RIGHT_D = new UiAsset("ui/buttons/button_blue_right_d.png", 0, 0, 165, 48);

        BUTTON_BLUE_MEDIUM = new UiAsset("ui/buttons/button_blue_medium.png", 0, 0, 208, 48);
        BUTTON_BLUE_MEDIUM_H = new UiAsset("ui/buttons/button_blue_medium_h.png", 0, 0, 208, 48);
        BUTTON_BLUE_MEDIUM_D = new UiAsset("ui/buttons/button_blue_medium_d.png", 0, 0, 208, 48);

        // Full-screen background at the same 800 by 480 size as the loading screen image. It is
        // flagged as blocking on the next line.
        BACKGROUND_FULLSCREEN = new UiAsset("ui/backgrounds/fullscreen_popup_bg.png", 0, 0, 800, 480);
        // The blocking flag is set through the inherited asset field straight after creation,
        // before anything else touches the field.
        BACKGROUND_FULLSCREEN.asset.setAsBlockingAsset();
        BACKGROUND_MEDIUM = new UiAsset("ui/backgrounds/popupbg_mid.png", 0, 0, 536, 378);
        BACKGROUND_LARGE = new UiAsset("ui/backgrounds/popupbg_large.png", 0, 0, 739, 445);
        BACKGROUND_LARGE.asset.setAsBlockingAsset();
        BACKGROUND_TILE_BROWN = new UiAsset("ui/backgrounds/tile_brown.png", 0, 0, 666, 183);
        BACKGROUND_REWARD = new UiAsset("ui/backgrounds/rewardbg.png", 0, 0, 128, 128);

        BACKGROUND_FULLSCREEN_WINDOW = new UiAsset("ui/backgrounds/fullscreen_popup_window.png", 0, 0, 752, 380);
        BACKGROUND_FULLSCREEN_WINDOW.asset.setAsBlockingAsset();

        BACKGROUND_WINDOW_BROWN_MEDIUM = new UiAsset("ui/backgrounds/window_brown_medium.png", 0, 0, 437, 233);
        BACKGROUND_WINDOW_BROWN_MEDIUM_2 = new UiAsset("ui/backgrounds/window_brown_medium_2.png", 0, 0, 436, 282);
        BACKGROUND_WINDOW_BROWN_MEDIUM_3 = new UiAsset("ui/backgrounds/window_brown_medium_3.png", 0, 0, 455, 273);
        BACKGROUND_WINDOW_BROWN_MEDIUM_4 = new UiAsset("ui/backgrounds/window_brown_medium_4.png", 0, 0, 455, 317);

        BACKGROUND_WINDOW_BROWN = new UiAsset("ui/backgrounds/window_brown.png", 0, 0, 532, 339);
        BACKGROUND_WINDOW_BROWN_SMALL = new UiAsset("ui/backgrounds/window_brown_small.png", 0, 0, 305, 221);
        BACKGROUND_TILE_ITEM = new UiAsset("ui/backgrounds/itemtile.png", 0, 0, 512, 90);
        BACKGROUND_TILE_ITEM_SMALL = new UiAsset("ui/backgrounds/itemtile_small.png", 0, 0, 428, 78);


        COMPLETE_STAMP = new UiAsset("ui/common/complete_stamp.png", 0, 0, 71, 64);
        FUEL_SMALL = new UiAsset("ui/common/fuel_small.png", 0, 0, 32, 32);
        FUEL_LARGE = new UiAsset("ui/common/fuel_large.png", 0, 0, 64, 64);
        FUEL_ICON_SINGLE_BAR = new UiAsset("ui/common/edit_fuelValueIcon.png", 0, 0, 80, 62);

        COST_DISPLAY_FUEL = new UiAsset("ui/common/shop_costdisplayfuel.png", 0, 0, 149, 39);
        COST_DISPLAY_FUEL_H = new UiAsset("ui/common/shop_costdisplayfuel_h.png", 0, 0, 134, 36);
        COST_DISPLAY_STEEL = new UiAsset("ui/common/shop_costdisplaysteel.png", 0, 0, 141, 38);
        COST_DISPLAY_STEEL_H = new UiAsset("ui/common/shop_costdisplaysteel_h.png", 0, 0, 127, 34);

        // All gold button states share a 108 by 39 region. The plain fuel button is 110 wide and
        // its highlighted form is 108.
        GOLD_BUTTON = new UiAsset("ui/buttons/shop_costdisplaygold.png", 0, 0, 108, 39);
        GOLD_BUTTON_D = new UiAsset("ui/buttons/shop_costdisplaygold_d.png", 0, 0, 108, 39);
        GOLD_BUTTON_H = new UiAsset("ui/buttons/shop_costdisplaygold_h.png", 0, 0, 108, 39);

        // Same file name as COST_DISPLAY_FUEL, but read from ui/buttons instead of ui/common and
        // cut to a 110 by 39 region.
        FUEL_BUTTON = new UiAsset("ui/buttons/shop_costdisplayfuel.png", 0, 0, 110, 39);
        FUEL_BUTTON_H = new UiAsset("ui/buttons/shop_costdisplayfuel_h.png", 0, 0, 108, 39);


        FLARE = new UiAsset("ui/animation/flare.png", 0, 0, 512, 512);

        CONTEXT_MENU_BG_2 = new UiAsset("callout", "bg2buttonsbase");
        CONTEXT_MENU_BG_3 = new UiAsset("callout", "bg3iconbase");

        EDIT_CONFIRM_BUTTON = new UiAsset("callout", "btnblueconfirm");
        EDIT_CONFIRM_BUTTON_H = new UiAsset("callout", "btnblueconfirmh");

        EDIT_FLIP_BUTTON = new UiAsset("callout", "btnblueflip");
        EDIT_FLIP_BUTTON_H = new UiAsset("callout", "btnbluefliph");

        EDIT_DONE_BUTTON_BG = new UiAsset("callout", "bgcornerbasebottomright");
        EDIT_DONE_BUTTON = new UiAsset("callout", "btnconfirmgreen");
        // The flag is set through getAsset() immediately after construction, so it is in place
        // before any other code can use this field.
        EDIT_DONE_BUTTON.getAsset().setAsInDisposableAsset();

        SHOP_COIN_COST = new UiAsset("category_shop", "shop-costdisplay");
        SHOP_FUEL_COST = new UiAsset("category_shop", "shop-costdisplayfuel");
        SHOP_HAPPINESS_SMALL = new UiAsset("category_shop", "shop-happiness-small");
        SHOP_ITEM_TILE = new UiAsset("category_shop", "shop-itemtile");
        SHOP_ITEM_TILE_LOCKED = new UiAsset("category_shop", "shop-itemtilelocked");
        SHOP_RETURN_BUTTON = new UiAsset("category_shop", "shop-returnbutton");
        SHOP_RETURN_BUTTON_H = new UiAsset("category_shop", "shop-returnbutton-h");
        SHOP_SCROLL_WINDOW = new UiAsset("category_shop", "shop-scrollwindow");

        RESOURCE_SCROLL_WINDOW = new UiAsset("resources_shop", "shop-scrollwindowresources");
        SHOP_TAB_RESOURES = new UiAsset("resources_shop", "shop-tabresources");
        SHOP_TAB_RESOURES_D = new UiAsset("resources_shop", "shop-tabresources-d");
        SHOP_TAB_RESOURES_H = new UiAsset("resources_shop", "shop-tabresources-h");
        RESOURCE_BUY_BUTTON = new UiAsset("resources_shop", "shop-costdisplayresources");
        SHOP_GREAT_VALUE_ICON = new UiAsset("resources_shop", "shop-icongreatvalue");

        LIMITED_TIME_ICON = new UiAsset("ui/shop/limitedtimeicon.png", 0, 0, 40, 54);
        SPECIAL_ITEM_TILE = new UiAsset("ui/shop/shop_specialitemtile.png", 0, 0, 210, 293);


        // The research popup background is a standalone 800 by 416 image, while its rows and the
        // detail popup's meter, list and inventory pieces are regions of the researchbuildingbg
        // pack.
        RESEARCH_BUILDING_POPUP_BG = new UiAsset("ui/backgrounds/bgpopupresearch.png", 0, 0, 800, 416);
        RESEARCH_BUILDING_POPUP_ROW_BG = new UiAsset("researchbuildingbg", "bgrowbase");
        RESEARCH_DETAIL_POPUP_PROGRESS_BAR_BG = new UiAsset("researchbuildingbg", "bgresearchmeterbase");
        RESEARCH_DETAIL_POPUP_PROGRESS_BAR_FILL = new UiAsset("researchbuildingbg", "bgresearchmeterfill");
        RESEARCH_DETAIL_POPUP_ROW_BG = new UiAsset("researchbuildingbg", "bgresearchlistbg");
        RESEARCH_DETAIL_POPUP_INVENTORY_BG = new UiAsset("researchbuildingbg", "bginventory");

        POPUP_TIME_ICON = new UiAsset("icons", "icontimer");
        POPUP_STEEL_ICON = new UiAsset("icons", "iconsteel");
        POPUP_FUEL_ICON = new UiAsset("icons", "iconfuel");
        POPUP_STORAGE_ICON = new UiAsset("icons", "iconsupplies");
        POPUP_GOLD_ICON = new UiAsset("icons", "icongold");
        POPUP_TIME_SMALL_ICON = new UiAsset("icons", "icontimersm");
        POPUP_STEEL_SMALL_ICON = new UiAsset("icons", "iconsteelsm");
        POPUP_FUEL_SMALL_ICON = new UiAsset("icons", "iconfuelsm");
        POPUP_MEDAL_SMALL_ICON = new UiAsset("icons", "iconmedal");
        POPUP_STORAGE_SMALL_ICON = new UiAsset("icons", "iconsuppliessm");
        POPUP_GOLD_SMALL_ICON = new UiAsset("icons", "icongoldsm");
        POPUP_TIME_GLOW_ICON = new UiAsset("icons", "icontimerh");
        POPUP_STEEL_GLOW_ICON = new UiAsset("icons", "iconsteelh");
        POPUP_FUEL_GLOW_ICON = new UiAsset("icons", "iconfuelh");
        POPUP_STORAGE_GLOW_ICON = new UiAsset("icons", "iconsuppliesh");
        POPUP_GOLD_GLOW_ICON = new UiAsset("icons", "icongoldh");
        POPUP_TIME_GLOW_SMALL_ICON = new UiAsset("icons", "icontimerhsm");
        POPUP_STEEL_GLOW_SMALL_ICON = new UiAsset("icons", "iconsteelhsm");
        POPUP_FUEL_GLOW_SMALL_ICON = new UiAsset("icons", "iconfuelhsm");
        POPUP_STORAGE_GLOW_SMALL_ICON = new UiAsset("icons", "iconsupplieshsm");
        POPUP_GOLD_GLOW_SMALL_ICON = new UiAsset("icons", "icongoldhsm");

        RESEARCH_BUILDING_POPUP_PROGRESS_BAR_BG = new UiAsset("icons", "icolevelmeter");
        RESEARCH_BUILDING_POPUP_PROGRESS_BAR_FILL = new UiAsset("icons", "icolevelmeterfill");

        NOT_ENOUGH_RESOURCES_POPUP_BG = new UiAsset("ui/notenoughresource/bgresourcepopup.png", 0, 0, 709, 404);
        NOT_ENOUGH_RESOURCE_ROW_BG = new UiAsset("ui/notenoughresource/bgnotenoughrow.png", 0, 0, 528, 101);
        RESEARCH_DETAIL_POPUP_BG = new UiAsset("ui/backgrounds/bgpromptpopup.png", 0, 0, 719, 421);

        SPECIAL_ITEM_BG = new UiAsset("ui/inventory/newcitizen_rewardbg.png", 0, 0, 169, 170);
        AMOUNT_DISPLAY_BOX = new UiAsset("ui/inventory/specialitemamount.png", 0, 0, 107, 32);


        // HUD plates and buttons from the a-hud pack. The three happiness plates take the low,
        // medium and high regions for the S, N and H fields.
        HUD_NAME_PLATE = new UiAsset("a-hud", "a-namePlate");
        HUD_SHOP_BUTTON = new UiAsset("a-hud", "a-shopButton");
        HUD_SHOP_BUTTON_H = new UiAsset("a-hud", "a-shopButton-h");
        HUD_MENU_OPEN_BUTTON = new UiAsset("a-hud", "a-menuExpandButton");
        HUD_MENU_OPEN_BUTTON_H = new UiAsset("a-hud", "a-menuExpandButton-h");
        HUD_MENU_CLOSE_BUTTON = new UiAsset("a-hud", "a-menuCloseButton");
        HUD_MENU_CLOSE_BUTTON_H = new UiAsset("a-hud", "a-menuCloseButton-h");
        HUD_HAPPINESS_S = new UiAsset("a-hud", "a-happyPlate-low");
        HUD_HAPPINESS_N = new UiAsset("a-hud", "a-happyPlate-medium");
        HUD_HAPPINESS_H = new UiAsset("a-hud", "a-happyPlate-high");
        HUD_XPLEVEL_BG = new UiAsset("a-hud", "a-xpLevel-BG");

        PROGRESSBAR_HUD_BACKGROUND = new UiAsset("a-hud", "a-xpLevelMeter-BG");
        PROGRESSBAR_HUD_VALUE = new UiAsset("a-hud", "a-xpLevelMeterProgress-C");
        PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("a-hud", "a-xpLevelMeterProgress-L");
        PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("a-hud", "a-xpLevelMeterProgress-R");

        USER_HUD_BACKGROUND = new UiAsset("au-hud", "bgshadow");
        XP_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconlevel");
        XP_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconlevelfill101");
        XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconlevelfill100");
        XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconlevelfill102");

        STEEL_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconmetal");
        STEEL_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconmetalfill01");
        STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconmetalfill00");
        STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconmetalfill02");

        FUEL_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconoil");
        FUEL_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconfuelfill01");
        FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconfuelfill00");
        FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconfuelfill02");

        // The add buttons, gold icon, fonts and overlays all come from au-hud. Font regions ending
        // in 1 feed the NONPROGRESS fields, and those ending in 2 feed the PROGRESS fields.
        BUTTON_ADD_GOLD_HUD = new UiAsset("au-hud", "btnaddgold");
        BUTTON_ADD_STEEL_HUD = new UiAsset("au-hud", "btnaddmetal");
        BUTTON_ADD_FUEL_HUD = new UiAsset("au-hud", "btnaddoil");

        ICON_GOLD_HUD = new UiAsset("au-hud", "icongold");
        FONT_GOLD_HUD = new UiAsset("au-hud", "fontgold");
        FONT_LEVEL_HUD = new UiAsset("au-hud", "fontlevel");
        FONT_MEDAL_HUD = new UiAsset("au-hud", "fontmedal");
        FONT_STEEL_NONPROGRESS_HUD = new UiAsset("au-hud", "fontsteel1");
        FONT_STEEL_PROGRESS_HUD = new UiAsset("au-hud", "fontsteel2");
        FONT_FUEL_NONPROGRESS_HUD = new UiAsset("au-hud", "fontfuel1");
        FONT_FUEL_PROGRESS_HUD = new UiAsset("au-hud", "fontfuel2");

        ICON_LEVEL_OVERLAY_HUD = new UiAsset("au-hud", "iconleveloverlay");
        ICON_STEEL_OVERLAY_HUD = new UiAsset("au-hud", "iconmetaloverlay");
        ICON_OIL_OVERLAY_HUD = new UiAsset("au-hud", "iconoiloverlay");


        MENU_STORAGE_DATA = new UiAsset("a-hud", "a-menustorageButton");
        MENU_STORAGE_DATA_H = new UiAsset("a-hud", "a-menustorageButton-h");
        MENU_EDIT_DATA = new UiAsset("a-hud", "a-menueditButton");
        MENU_EDIT_DATA_H = new UiAsset("a-hud", "a-menueditButton-h");
        MENU_SOCIAL_DATA = new UiAsset("a-hud", "a-menusocialButton");
        MENU_SOCIAL_DATA_H = new UiAsset("a-hud", "a-menusocialButton-h");
        MENU_SWITCH_LOCATION = new UiAsset("ui/hud/defaultlocation.png", 0, 0, 75, 68);
        MENU_SWITCH_LOCATION_H = new UiAsset("ui/hud/defaultlocation-h.png", 0, 0, 67, 62);
        MENU_SETTINGS_DATA = new UiAsset("a-hud", "a-menusettingsButton");
        MENU_SETTINGS_DATA_H = new UiAsset("a-hud", "a-menusettingsButton-h");


        // Jam popup images. The three purchase-option states share a 423 by 92 region, while
        // JAM_BUNNY reads from ui/purchase_popups.
        JAM_BUNNY = new UiAsset("ui/purchase_popups/BunnyHiFive.png", 0, 0, 128, 156);
        JAM_POPUP_ANNOUNCER = new UiAsset("ui/jampopup/notenoughresources_character.png", 0, 0, 242, 355);
        JAM_POPUP_PURCHASE_OPTION_BACKGROUND = new UiAsset("ui/jampopup/popupbutton_buyresource.png", 0, 0, 423, 92);
        JAM_POPUP_PURCHASE_OPTION_BACKGROUND_D = new UiAsset("ui/jampopup/popupbutton_buyresource_d.png", 0, 0, 423, 92);
        JAM_POPUP_PURCHASE_OPTION_BACKGROUND_H = new UiAsset("ui/jampopup/popupbutton_buyresource_h.png", 0, 0, 423, 92);

        // Level-up popup pieces are regions of the leveluppopup pack: one each for the characters,
        // the speech bubbles, the scroll windows and the backgrounds.
        HAPPY_LEVEL_UP_CUB = new UiAsset("leveluppopup", "leveluphappy-cub");
        HAPPY_LEVEL_UP_PANDA = new UiAsset("leveluppopup", "leveluphappy-panda");

        CUB_DIALOG_BOX = new UiAsset("leveluppopup", "warriorcubbubbleleveluphappy");
        PANDA_DIALOG_BOX = new UiAsset("leveluppopup", "playfulredpandabubbleleveluphappy");

        HAPPY_LEVEL_UP_SCROLL_WINDOW = new UiAsset("leveluppopup", "leveluphappy-scrollwindow");
        HAPPY_LEVEL_UP_REWARDS_BG = new UiAsset("leveluppopup", "levelup-rewardsbg");
        HAPPY_ICONS = new UiAsset("leveluppopup", "leveluphappy-happyicon");

        LEVEL_UP_UNLOCKED_BG = new UiAsset("leveluppopup", "levelup-itemunlockedbg");
        LEVEL_UP_GLOW = new UiAsset("leveluppopup", "levelUp-glow.png");

        XP_LEVEL_UP_SCROLL = new UiAsset("leveluppopup", "xplevelup-scrollwindow");

        // Daily bonus images, each a standalone file. The day-ten prize background is larger than
        // the regular one, 158 by 144 against 124 by 125.
        BONUS_POPUP_CHARACTER = new UiAsset("ui/bonus_popups/dailybonus_cub.png", 0, 0, 188, 142);
        BONUS_POPUP_SPEECH_BUBBLE = new UiAsset("ui/bonus_popups/dailybonus_caption.png", 0, 0, 421, 71);
        BONUS_PRIZE_BG = new UiAsset("ui/bonus_popups/dailybonus_rewardbg.png", 0, 0, 124, 125);
        BONUS_DAY10_PRIZE_BG = new UiAsset("ui/bonus_popups/dailybonus_rewardbglast.png", 0, 0, 158, 144);
        BONUS_CHECK_MARK = new UiAsset("ui/bonus_popups/dailybonus_rewardbgcheck.png", 0, 0, 110, 111);
        BONUS_VALUE_BG = new UiAsset("ui/bonus_popups/dailybonus_todaysrewardvalue.png", 0, 0, 128, 32);

        NEWS_TIME_COUNTER = new UiAsset("ui/news_popup/timeBg.png", 0, 0, 176, 48);
        NEWS_SCROLL_WINDOW = new UiAsset("ui/news_popup/dailyspecial_scrollwindow.png", 0, 0, 756, 372);
        NEWS_TITLE_FLARE = new UiAsset("ui/news_popup/dailyspecial_flaretitle.png", 0, 0, 775, 256);

        // Settings window, row and buttons, plus the more-games tile and the about logo, all from
        // the settings pack. Only the small button has a _D state.
        SETTINGS_WINDOW_BG = new UiAsset("settings", "settings-scrollwindow");
        SETTINGS_ROW = new UiAsset("settings", "settings-row");
        SETTINGS_BUTTON_SMALL = new UiAsset("settings", "settings-buttonsmall");
        SETTINGS_BUTTON_SMALL_H = new UiAsset("settings", "settings-buttonsmall-h");
        SETTINGS_BUTTON_SMALL_D = new UiAsset("settings", "settings-buttonsmall-d");
        SETTINGS_BUTTON_MIDDLE = new UiAsset("settings", "settings-buttonmid");
        SETTINGS_BUTTON_MIDDLE_H = new UiAsset("settings", "settings-buttonmid-h");
        SETTINGS_BUTTON_LARGE = new UiAsset("settings", "settings-buttonlarge");
        SETTINGS_BUTTON_LARGE_H = new UiAsset("settings", "settings-buttonlarge-h");
        MORE_GAME_TILE = new UiAsset("settings", "moregames-gametile");
        SETTINGS_KIWI_LOGO = new UiAsset("settings", "about-logo");

        TALKING_SALLY_GAME_ICON = new UiAsset("ui/settings/settings_talkingSallyIcon.png", 0, 0, 96, 96);
        MONSTER_CASTLE_ICON = new UiAsset("ui/settings/mc_icon96.png", 0, 0, 96, 96);
        GAME_ICON = new UiAsset("misc/icon.png", 0, 0, 72, 72);

        TIMER_BG = new UiAsset("progressbar", "game-timerBg");
        PROGRESSBAR_ACTIVITY_VALUE = new UiAsset("progressbar", "progressvalue");
        PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT = new UiAsset("progressbar", "progressvalue-curvedleft");
        PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT = new UiAsset("progressbar", "progressvalue-curved");
        PROGRESS_SPEED_BG = new UiAsset("progressbar", "game-speedupBg");

        SELL_ITEM_ITEMBG = new UiAsset("ui/sellitempopup/sellitem_itembg.png", 0, 0, 171, 171);
        // Assigns FADED_BG again with the same file and region. After initialize() the field holds
        // a new instance, while any reference taken after bootInitialize() still points at the
        // earlier one.
        FADED_BG = new UiAsset("ui/bgFaded.png", 0, 0, 16, 16);

        QUEST_ICON_BG = new UiAsset("ui/quest/quest_icon/hud_questbutton.png", 0, 0, 76, 72);
        QUEST_SCROLL_DOWN_BUTTON = new UiAsset("ui/quest/quest_icon/Questscroll_down.png", 0, 0, 50, 27);
        QUEST_SCROLL_UP_BUTTON = new UiAsset("ui/quest/quest_icon/Questscroll_up.png", 0, 0, 50, 30);
        // Aliases: these fields hold the very same objects as BACKGROUND_WINDOW_BROWN and
        // BACKGROUND_TILE_ITEM, which were created earlier in this method. Any change to one
        // object's state shows through both names.
        QUEST_TASKS_BG_SUB = BACKGROUND_WINDOW_BROWN;
        QUEST_TASKS_TILE_BG = BACKGROUND_TILE_ITEM;
        QUEST_TASKS_ITEM_ICON = new UiAsset("ui/quest/quest_tasks/quest_imagePlaceholder.png", 0, 0, 72, 52);
        // The highlighted skip image is larger than the plain one, 84 by 63 against 72 by 36, and
        // matches the go button's size.
        QUEST_TASKS_SKIP_BG_H = new UiAsset("ui/quest/quest_tasks/questtasks_skipbutton_h.png", 0, 0, 84, 63);
        QUEST_TASKS_SKIP_BG = new UiAsset("ui/quest/quest_tasks/questtasks_skipbutton.png", 0, 0, 72, 36);
        QUEST_TASKS_GO_BUTTON = new UiAsset("ui/quest/quest_tasks/questtasks_iconbutton.png", 0, 0, 84, 63);
        // Two more aliases. They hold real objects only because BACKGROUND_TILE_BROWN and
        // BACKGROUND_REWARD were assigned earlier in this call.
        QUEST_COMPLETE_TILE = BACKGROUND_TILE_BROWN;
        QUEST_COMPLETE_REWARD_BG = BACKGROUND_REWARD;
        QUEST_COMPLETE_FLARE = new UiAsset("ui/quest/quest_complete/questcomplete_flare.png", 0, 0, 777, 474);

        // The announcer created here is reused below as ABANDON_TASK_ANNOUNCER, so this line must
        // stay above that one.
        NEW_ANIMAL_CITIZEN_ANNOUNCER = new UiAsset("ui/citizen/panda.png", 0, 0, 247, 308);
        NEW_CITIZEN_ANNOUNCEMENT_BG = new UiAsset("ui/citizen/newcitizen_scrollwindow.png", 0, 0, 450, 288);
        ANIMAL_CITIZEN_BACKGROUND_BLUE_TILE = new UiAsset("ui/citizen/newcitizen_rewardbg.png", 0, 0, 169, 170);

        EVERYONE_IS_BUSY_ANNOUNCER = new UiAsset("ui/everyonebusy/helpersbusy_cow.png", 0, 0, 256, 256);

        // Has the same file name, panda.png, as the citizen announcer, but is read from
        // ui/announcers at 201 by 348.
        RATE_APP_ANNOUNCER = new UiAsset("ui/announcers/panda.png", 0, 0, 201, 348);
        RATE_APP_5STARS = new UiAsset("ui/rate_app/fivestars.png", 0, 0, 256, 49);

        NOT_ENOUGH_HAPPINESS_ANNOUNCER = new UiAsset("ui/not_enough_happiness_popup/notenoughhappiness_character.png", 0, 0, 192, 192);
        GO_TO_RESOURCES_SHOP_BUTTON = new UiAsset("ui/buttons/gotoresourcesshopbutton.png", 0, 0, 250, 189);
        GO_TO_RESOURCES_SHOP_BUTTON_H = new UiAsset("ui/buttons/gotoresourcesshopbutton_h.png", 0, 0, 250, 189);

        // Alias of the 247 by 308 citizen announcer created a few lines up. No separate image is
        // loaded.
        ABANDON_TASK_ANNOUNCER = NEW_ANIMAL_CITIZEN_ANNOUNCER;

        SPEEDUP_POPUP_TIMER_ICON = new UiAsset("ui/speedup_popup/usegold_timer.png", 0, 0, 32, 32);

        GUIDED_TASK_DIRECTED_POINTER = new UiAsset("ui/guidedtasks/arrow.png", 0, 0, 128, 128);
        GUIDED_TASK_DIRECTED_POINTER_RIGHT = new UiAsset("ui/guidedtasks/bgbluearrowhorz.png", 0, 0, 117, 117);
        GUIDED_TASK_DIRECTED_POINTER_DOWN = new UiAsset("ui/guidedtasks/bgbluearrowvert.png", 0, 0, 117, 117);
        // The only line in this method that uses the six-argument constructor, passing true for
        // the transparency check.
        GUIDED_TASK_NARRATIVE_POPUP_BG = new UiAsset("ui/guidedtasks/narrative_popup_bg.png", 0, 0, 339, 136, true);

        FUE_INTRO_CHARACTERS = new UiAsset("ui/fue_intro_outro/introcharacters.png", 0, 0, 291, 372);
        WOODLAND_LOGO = new UiAsset("ui/common/brightwoodlogo.png", 0, 0, 394, 117);

        FUE_OUTTRO_SAMPLE_TOWN = new UiAsset("ui/fue_intro_outro/sample_town.png", 0, 0, 476, 286);
        FUE_OUTTRO_MARKET_ICON = new UiAsset("ui/fue_intro_outro/10coins_market.png", 0, 0, 256, 256);
        FUE_OUTTRO_CITIZEN_ICON = new UiAsset("ui/fue_intro_outro/newcitizentaskicon.png", 0, 0, 128, 128);
        FUE_OUTTRO_HAPPINESS_ICON = new UiAsset("ui/fue_intro_outro/smileyfacetaskicon.png", 0, 0, 128, 128);
        FUE_OUTTRO_ANNOUNCER = new UiAsset("ui/fue_intro_outro/playfulredpandaoutro.png", 0, 0, 256, 256);

        SUPPLY_IMAGE = new UiAsset("ui/xpromo/shop_axexlarge.png", 0, 0, 128, 128);

        // Each social icon has plain, _D and _H regions whose names differ by the -d and -h
        // suffixes that UiAssetType.getFileName() appends.
        SOCIAL_ICON_INBOX = new UiAsset("social", "icon-inbox");
        SOCIAL_ICON_INBOX_D = new UiAsset("social", "icon-inbox-d");
        SOCIAL_ICON_INBOX_H = new UiAsset("social", "icon-inbox-h");

        SOCIAL_ICON_INVITE = new UiAsset("social", "icon-invite");
        SOCIAL_ICON_INVITE_D = new UiAsset("social", "icon-invite-d");
        SOCIAL_ICON_INVITE_H = new UiAsset("social", "icon-invite-h");

        SOCIAL_ICON_GIFTS = new UiAsset("social", "icon-gifts");
        SOCIAL_ICON_GIFTS_D = new UiAsset("social", "icon-gifts-d");
        SOCIAL_ICON_GIFTS_H = new UiAsset("social", "icon-gifts-h");

        SOCIAL_ICON_FRIENDS = new UiAsset("social", "icon-friends");
        SOCIAL_ICON_FRIENDS_H = new UiAsset("social", "icon-friends-h");
        SOCIAL_ICON_FRIENDS_D = new UiAsset("social", "icon-friends-d");

        SOCIAL_TILE_BUTTON_LONG = new UiAsset("social", "tile-button-long");
        SOCIAL_TILE_BUTTON_LONG_H = new UiAsset("social", "tile-button-long-h");

        SOCIAL_TILE_BUTTON = new UiAsset("social", "tile-button");
        SOCIAL_TILE_BUTTON_H = new UiAsset("social", "tile-button-h");

        SOCIAL_NEIGHBOR_DEFAULT_IMAGE = new UiAsset("social", "icon-neighbor-empty");

        SOCIAL_SELECT_BUTTON = new UiAsset("social", "select-button");
        SOCIAL_SELECT_BUTTON_D = new UiAsset("social", "select-button-d");
        SOCIAL_SELECT_BUTTON_H = new UiAsset("social", "select-button-h");

        SOCIAL_INVITE_TILE = new UiAsset("social", "invite-tile");
        SOCIAL_INVITE_TILE_SELECTED = new UiAsset("social", "invite-tile-selected");
        SOCIAL_INVITE_TILE_H = new UiAsset("social", "invite-tile-h");

        // Both fields alias earlier ones, the citizen blue tile and the not-enough-happiness
        // announcer, so the same two objects sit behind two names each.
        SOCIAL_LOGIN_BG = ANIMAL_CITIZEN_BACKGROUND_BLUE_TILE;
        SOCIAL_LOGIN_ANNOUNCER = NOT_ENOUGH_HAPPINESS_ANNOUNCER;

        SALE_ITEM_TILE = new UiAsset("ui/sale/sale_itemtile.png", 0, 0, 135, 135);
        SALE_BANNER = new UiAsset("ui/shop/sale_marketwithoutsale.png", 0, 0, 174, 69);
        SALE_ICON = new UiAsset("ui/sale/iconsalemarketbg.png", 0, 0, 57, 57);
        SALE_FUEL_BUY_BUTTON = new UiAsset("ui/sale/shop_costdisplayfuelsocial.png", 0, 0, 104, 28);
        SALE_COIN_BUY_BUTTON = new UiAsset("ui/sale/shop_costdisplaysteelsocial.png", 0, 0, 104, 28);

        COLLECT_ITEM_TILE = new UiAsset("callout", "bgcalloutbase");
        COLLECT_ITEM_TILE_RED = new UiAsset("callout", "bgcalloutbasered");
        COLLECT_STEEL_TILE = new UiAsset("callout", "iconcalloutsteel");
        COLLECT_FUEL_TILE = new UiAsset("callout", "iconcalloutfuel");
        COLLECT_RECEIVED_UNITS_TILE = new UiAsset("callout", "iconcalloutalliance");

        // The bullet image comes from the combat particles folder rather than a ui path, cut at 16
        // by 16.
        ROUND_WHITE_BULLET = new UiAsset("combat/particles/bigwhitebullet.png", 0, 0, 16, 16);

        // Runs after every field above has been set, so the three assets it flags already exist.
        // On later plays they are still created but are not flagged as blocking.
        if (KiwiGame.deviceApp.isFirstTimePlay()) {
            //make some assets blocking
            BACKGROUND_WINDOW_BROWN_MEDIUM_4.getAsset().setAsBlockingAsset();
            BUTTON_SMALL.getAsset().setAsBlockingAsset();
            BUTTON_SMALL_H.getAsset().setAsBlockingAsset();
        }
    }

    /**
     * Maps a button state to the suffix seen in region names: HIGHLIGHTED adds -h and DEACTIVATED
     * adds -d. ACTIVATED leaves the name as it is, because the switch has no case for it.
     */
    public enum UiAssetType {
        HIGHLIGHTED, DEACTIVATED, ACTIVATED;

        /**
         * Returns the name with the suffix added, and the caller's string is left alone because
         * only the local parameter is reassigned. HIGHLIGHTED.getFileName("icon-inbox") gives
         * "icon-inbox-h". A null argument gives "null-h" or "null-d" through string concatenation,
         * and stays null for ACTIVATED.
         */
        public String getFileName(String fileName) {
            switch (this) {
                case HIGHLIGHTED:
                    fileName += "-h";
                    break;
                case DEACTIVATED:
                    fileName += "-d";
                    break;
            }
            return fileName;
        }
    }

    /**
     * Builds the region name "icon-" plus iconName in the social pack, so "inbox" picks the same
     * region as SOCIAL_ICON_INBOX and "inbox-h" the one behind SOCIAL_ICON_INBOX_H. Each call
     * makes a new object and neither reads nor fills uiPackedAssetMap.
     */
    public static UiAsset getSocialIconAsset(String iconName) {
        return new UiAsset("social", "icon-" + iconName);
    }


    /**
     * Reads a static field of this class by its Java name, so "BUTTON_BLUE" returns whatever
     * BUTTON_BLUE holds now, which is null before initialize(). getDeclaredField only sees fields
     * declared in UiAsset, not ones inherited from BaseUiAsset. Any failure prints the stack trace
     * and returns null, so callers must check for null. Failures include an unknown name, a null
     * name, or a field that is not a UiAsset, such as uiAssetMap.
     */
    public static UiAsset getAssetByName(String name) {
        UiAsset uiAsset = null;
        try {
            // get(null) works here because every field this call can reach by name is read as a
            // static. The cast throws ClassCastException for fields of another type, and the catch
            // below absorbs it.
            uiAsset = (UiAsset) UiAsset.class.getDeclaredField(name).get(null);
        } catch (Exception e) {
            e.printStackTrace();
            uiAsset = null;
        }
        return uiAsset;
    }

}
