/*
 * Defines the identifiers that name UI widgets, and attaches two pieces of mutable state to each
 * identifier: an Actor and an optional suffix. Because enum constants are singletons, this state
 * is shared by every part of the program that uses the same constant. getValue turns a "name" or
 * "name:suffix" string into a constant, recording the suffix on it, and falls back to COMMON when
 * the name matches no constant. getName builds the lowercase name plus any suffix and caches it.
 * onExit clears every stored actor, and getSoundName maps a subset of ids to event sounds, which
 * playSound plays.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.ui.IWidgetId;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.util.Utility;

/**
 * Implements IWidgetId through the getName and playSound overrides below. Any field set on a
 * constant here, whether actor, suffix or the cached name, lives for the whole process until it is
 * overwritten or, for the actor, cleared by onExit.
 */
public enum WidgetId implements IWidgetId {
    /**
     * The entries up to MARKET_GROUP name container groups. The entries after them name individual
     * widgets and popups, and getSoundName matches on these constants directly.
     */
    VISIBLE_POPUP_GROUP,
    INACTIVE_POPUP_GROUP,
    FADED_POPUP_GROUP,
    OVERLAY_GROUP,
    FADE_OVERLAY_GROUP,         // overlay group with transparent background used for fading
    TOP_OVERLAY_GROUP,          // overlay group with transparent background used for popups on top of an existing tooltip or any overlay
    MARKET_GROUP,

    POPUP_TITLE,
    MORE_INFO,
    COMMON,
    CLOSE_BUTTON,
    BACK_BUTTON,
    OK_BUTTON,
    YES_BUTTON,
    NO_BUTTON,
    DOOBER,
    SUB_BUTTON,
    RELOAD_BUTTON,
    BUTTON_NO,
    BUTTON_USE,
    BUTTON_INSTANT,     /*This id has been used to direct guided arrow to instant button to complete process */
    BUTTON_START,
    SELL_BUTTON,
    PLAYER_PROFILE_SAVE_BUTTON,

    GUIDED_ASSET_STATE_TASK_GAME_ACTOR,
    GUIDED_ASSET_STATE_TASK_COLLECTABLE_ACTOR,
    GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR,
    GUIDED_ATTACK_TASK_BASE_ACTOR,
    GUIDED_ATTACK_TASK_TILE_ACTOR,
    GUIDED_ATTACK_TASK_ATTACKING_ACTOR,
    GUIDED_ATTACK_TASK_TARGET_ACTOR,
    GUIDED_TASK_NO_WIDGET,

    // Main indicator arrows
    ACTIVITY_STATUS,
    ACTIVITY_STATUS_CALLOUT_BUTTON,
    ACTIVITY_STATUS_PROGRESS_BAR,
    ACTIVITY_STATUS_HEALTH_PROGRESS_BAR,

    // Social widget
    SOCIAL_WIDGET,
    SOCIAL_INBOX,
    SOCIAL_GIFTS,
    SOCIAL_INVITES,
    SOCIAL_FRIENDS,
    SOCIAL_MAIN_BUTTON,
    SOCIAL_LOGIN_BUTTON,
    SOCIAL_LOGOUT_BUTTON,
    SOCIAL_VISIT_BUTTON,
    SOCIAL_SEND_GIFT_BUTTON,
    SOCIAL_NETWORK_TILE,
    SOCIAL_GIFT_TILE,
    SOCIAL_NEIGHBOR_TILE,
    SOCIAL_INVITE_FRIENDS_WIDGET,
    SOCIAL_SELECT_ALL_BUTTON,
    SOCIAL_INVITE_SELECTED_BUTTON,
    SOCIAL_INVITE_BUTTON,
    SOCIAL_CONNECT_WIDGET,
    SOCIAL_SHARE_BUTTON,

    SOCIAL_NETWORK_WAITING_POPUP,

    GLOBAL_VIEW_MESSAGE,
    ALLIANCE_VIEW_MESSAGE,
    COMBAT_UNIT_SELECT_BUTTON,
    COMBAT_LEVEL_SELECT_BUTTON,
    COMBAT_START_ATTACK_BUTTON,
    COMBAT_LOAD_TESTBED_ATTACK_BUTTON,
    COMBAT_START_ATTACK_AUTO_BUTTON,
    COMBAT_END_ATTACK_BUTTON,
    COMBAT_RETURN_BASE_BUTTON,
    COMBAT_ENEMY_DESTROYED_POPUP,
    COMBAT_POWERUP_BUTTON,
    COMBAT_POWERUP_POPUP,
    COMBAT_POWERUP_SELECT_BUTTON,
    TRAINING_UNIT_BUTTON,
    TRAINING_UNIT_USE_BUTTON,
    TRAINING_UNIT_PROP_BUTTON,
    TRAINING_CANCEL_BUTTON,
    LOCK_USER_BASE_BUTTON,
    LOCK_ENEMY_BASE_BUTTON,
    LOCK_ENEMY_BASE_UNDER_ATTACK_BUTTON,
    LOCK_ENEMY_BASE_ONLINE_BUTTON,
    LOCK_ENEMY_BASE_UNDER_PROTECTION_BUTTON,
    LOCK_ENEMY_BASE_BLOCKED_BUTTON,
    NO_ENEMY_AVAILABLE_BUTTON,
    BASE_LOCK_POPUP,
    NO_ENEMY_AVAILABLE_POPUP,
    FACTION_LIST_BUTTON,
    ATTACK_LOGS_BUTTON,
    ATTACKED_LOGS_BUTTON,
    LOCAL_USER_LEADERBOARD_BUTTON,
    GLOBAL_USER_LEADERBOARD_BUTTON,
    ALLIANCE_LOCAL_LEADERBOARD_BUTTON,
    ALLIANCE_GLOBAL_LEADERBOARD_BUTTON,
    ALLIANCE_OPEN_BUTTON,
    ALLIANCE_CLOSE_BUTTON,
    ALLIANCE_CHANGE_INSIGNIA_BUTTON,
    ALLIANCE_SELECT_INSIGNIA_ICON,
    ALLIANCE_TOURNAMENT_LEADERBOARD_BUTTON,
    PLAYER_LEADERBOARD,
    ALLIANCE_LEADERBOARD,
    ATTACK_ENEMY_BUTTON,
    MISSION_ATTACK_ENEMY_BUTTON,
    HUD_ATTACK_ENEMY_BUTTON,
    CHOOSE_ANOTHER_ENEMY_BUTTON,
    RAID_ENEMY_BUTTON,
    VISIT_ENEMY_BUTTON,

    ALLIANCE_MENU_POP_UP,
    ALLIANCE_SELECT_INSIGNIA_POP_UP,
    ALLIANCE_CREATE_POP_UP,
    ALLIANCE_DISPLAY_POP_UP,
    ALLIANCE_DETAILS_POP_UP,
    ALLIANCE_INFO_POP_UP,
    ALLIANCE_LIST_POP_UP,
    ALLIANCE_LIST_ROW,
    ALLIANCE_REQUEST_LOGS_POP_UP,
    ALLIANCE_TOURNAMENT_DETAILS_POP_UP,
    ALLIANCE_TOURNAMENT_MEMBER_DETAILS_POP_UP,
    ALLIANCE_RAID_LOGS_POP_UP,
    CHAT_POP_UP,

    ALLIANCE_CREATE_BUTTON,
    ALLIANCE_JOIN_BUTTON,
    ALLIANCE_EDIT_BUTTON,
    ALLIANCE_JOIN_OPEN_BUTTON,
    ALLIANCE_JOIN_CLOSED_BUTTON,
    ALLIANCE_MANAGE_BUTTON,
    ALLIANCE_REQUEST_BUTTON,
    ALLIANCE_SEARCH_BUTTON,
    ALLIANCE_SEARCH_TEXT_FIELD,
    ALLIANCE_LEAVE_BUTTON,
    ALLIANCE_UPDATE_BUTTON,
    ALLIANCE_REFRESH_BUTTON,
    ALLIANCE_SAVE_BUTTON,
    ALLIANCE_TYPE_BUTTON,
    ALLIANCE_DETAILS_BUTTON,
    ALLIANCE_LOCAL_DETAILS_BUTTON,
    ALLIANCE_GLOBAL_DETAILS_BUTTON,
    ALLIANCE_REMOVE_BUTTON,
    ALLIANCE_REQUEST_LOGS_BUTTON,
    ALLIANCE_TOURNAMENT_MENU_BUTTON,
    ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON,
    ALLIANCE_RAID_LOGS_BUTTON,
    ALLIANCE_RAID_START_BUTTON,
    ALLIANCE_RAID_END_BUTTON,
    ALLIANCE_MENU_BUTTON,
    ALLIANCE_KICK_BUTTON,
    ALLIANCE_CHAT_BUTTON,

    ALLIANCE_REQUEST_PENDING_BUTTON,
    ALLIANCE_REQUEST_APPROVE_BUTTON,
    ALLIANCE_REQUEST_STATUS_BUTTON,
    ALLIANCE_REQUEST_REJECT_BUTTON,
    ALLIANCE_REQUEST_CONFIRM_BUTTON,

    ALLIANCE_NAME_TEXTFIELD,
    ALLIANCE_DESCRIPTION_TEXTFIELD,
    ALLIANCE_FLAG_TEXTFIELD,
    ALLIANC_MIN_MEDALS_TEXTFIELD,
    ALLIANCE_TYPE_TEXTFILED,

    XP_BUTTON,
    STEEL_BUTTON,
    FUEL_BUTTON,
    GOLD_BUTTON,
    XP_OVERLAY,
    STEEL_OVERLAY,
    FUEL_OVERLAY,
    GOLD_OVERLAY,
    SUPPLY_BUTTON,

    INFO_BUTTON,
    CONTEXT_UPGRADE_BUTTON,
    COLLECT_STEEL_BUTTON,
    COLLECT_FUEL_BUTTON,
    RESEARCH_BUTTON,
    SPEED_UP_BUTTON,
    SPEED_UP_BUTTON_DISABLED,
    TRAIN_BARRACK_BUTTON,
    TRAIN_FACTORY_BUTTON,
    TRAIN_AIRFIELD_BUTTON,
    TRAIN_POWERUP_BUTTON,
    CURRENT_SUPPLY_BUTTON,

    TOGGLE_BUTTON,
    STORAGE_BUTTON,
    SOCIAL_BUTTON,
    SETTING_BUTTON,
    CHAT_BUTTON, LOCSNOWSUPPLY_BUTTON,
    PURCHASE_LOW,
    PURCHASE_MEDIUM,
    PURCHASE_VALUE,
    PURCHASE_PREMIUM,

    MARKET_BUY_BUTTON,
    MARKET_RESOURCE_ITEM_PANEL,
    MARKET_CATEGORY_BUTTON,
    MARKET_ITEM_PANEL,

    REMOVE_BUTTON,
    MESSAGE_BUTTON,
    LEADERBOARD_BUTTON,

    ACTIVE_USER_MENU,
    MISSION_POPUP,
    MISSION_SELECT_BUTTON,
    INVENTORY_ITEM,
    INVENTORY_STORAGE_BUTTON,
    INVENTORY_SPECIAL_ITEMS_BUTTON,
    GLOBAL_INVENTORY_SCROLL_TABLE,
    STORAGE_SCROLL_TABLE,
    SPECIAL_ITEM_SCROLL_TABLE,
    INVENTORY_SCROLL_PANE,
    STORAGE_TAB_NAME,
    SPECIAL_ITEM_TAB_NAME,

    HUD_VERTICAL_TOGGLE_BUTTON,
    HUD_MARKET_BUTTON,
    HUD_NEWS_BUTTON,
    HUD_SOCIAL_BUTTON,
    HUD_STORAGE_BUTTON,
    HUD_SETTINGS_BUTTON,
    HUD_SWITCH_LOCATION_BUTTON,

    EDIT_CONFIRM_BUTTON,
    EDIT_CANCEL_BUTTON,
    EDIT_DONE_BUTTON,
    EDIT_FLIP_BUTTON,
    EDIT_FLIP_BUTTON_DISABLED,
    EDIT_SELL_BUTTON,
    EDIT_STORE_BUTTON,
    EDIT_COMPLETE_BUTTON,

    PURCHASE_MODE_CONTEXT_MENU,
    EDIT_MODE_CONTEXT_MENU,

    SELL_MAIN_BUTTON,
    BUY_OR_SELL_BUTTON,

    JAMPOPUP_TAPJOY_OPTION,
    JAMPOPUP_BESTVALUE_OPTION,
    JAMPOPUP_MARKET_OPTION,
    JAMPOPUP_TAPJOY_CONTAINER,
    JAMPOPUP_BESTVALUE_CONTAINER,
    JAMPOPUP_MARKET_CONTAINER,
    JAMPOPUP_MARKET_BUTTON,
    JAMPOPUP_MINBUNDLE_BUTTON,
    PURCHASE_POPUP_BUNDLE1,
    PURCHASE_POPUP_BUNDLE2,
    PURCHASE_POPUP_BUNDLE3,
    PURCHASE_POPUP_BUNDLE4,
    PURCHASE_RESOURCE_POPUP_BUTTON,
    SPEED_POPUP_FINISH_BUTTON,
    SPEED_POPUP_ABANDON_TASK_BUTTON,
    SPEED_POPUP_FINISH_LABEL,

    ALLIANCE_JOIN_POPUP,
    ALLIANCE_JOIN_OPEN_POPUP,
    ALLIANCE_JOIN_CLOSED_POPUP,
    ALLIANCE_MANAGE_POPUP,
    ALLIANCE_REQUEST_POPUP,

    NO_EXPANSION_POPUP,
    COMPLETE_ASSET_POPUP_MAIN_BUTTON,
    QUEST_TASK,
    QUEST_INTRO_NEXT_BUTTON,
    QUEST_TASK_MAIN_BUTTON,
    QUEST_BUTTONS_GROUP,
    QUEST_GROUP_FIRST_BUTTON,
    QUEST_GROUP_SECOND_BUTTON,
    QUEST_GROUP_THIRD_BUTTON,
    QUEST_ICON,
    QUEST_POPUP_CLOSE_BUTTON,
    QUEST_TASK_ICON,
    QUEST_ICON_MARKET,

    HAPPY_OKAY_BUTTON,
    POPUP_SKIP_CONFIRMATION_MAIN_BUTTON,
    POPUP_CLOSE_BUTTON,
    BONUS_POPUP_COIN_BUTTON,
    BONUS_POPUP_CHANCES_BOX,
    BONUS_POPUP_CLAIM_BUTTON,
    BONUS_POPUP_CHANCES_BOX2,
    BONUS_POPUP_CHANCES_BOX3,
    BONUS_POPUP_WAIT_BUTTON,

    ACORN_0,
    ACORN_1,
    ACORN_2,
    ACORN_3,
    ACORN_4,
    ACORN_5,
    ACORN_6,
    ACORN_7,
    ACORN_8,
    ACORN_9,
    SUMMARY_OK_BUTTON,
    SETTINGS_BASENAME,
    SETTINGS_BASENAME_TEXTFIELD,
    SETTINGS_MUSIC_BUTTON,
    SETTINGS_SOUND_BUTTON,
    SETTINGS_SOCIAL_LOGOUT_BUTTON,
    SETTINGS_SOCIAL_BUTTON,
    SETTINGS_HARVEST_BUTTON,
    SETTINGS_REMINDERS_BUTTON,
    MORE_GAMES_BUTTON,
    ABOUT_KIWI_BUTTON,
    TERMS_BUTTON,
    GUIDED_TASK_NARRATION_POPUP,
    GUIDED_TASK_DIRECTED_POINTER,
    STEEL,
    FUEL,
    XP,
    HAPPINESS,
    MORE_GAMES_INSTALL_BUTTON,
    SETTINGS_TITLE_BOX,

    SELL_ITEM_POPUP,
    PURCHASE_POPUP,
    COMPLETE_BUILDING_POPUP,
    BONUS_POPUP,
    BONUS_SUMMARY_POPUP,
    NEWS_POPUP,
    MINI_GAME_POPUP,
    MINI_GAME_REWARDS_POPUP,
    SETTINGS_POPUP,
    LEARDER_BOARD_POPUP,
    ALLIANCE_SEARCH_RESULT_POPUP,
    ALLIANCE_STATUS_POPUP,
    MORE_GAMES_POPUP,
    ABOUT_KIWI_POPUP,
    NOT_ENOUGH_RESOURCES_POPUP,
    TERMS_POPUP,
    SPEED_UP_POPUP,
    QUEST_TASKS_POPUP,
    SKIP_QUEST_TASK_POPUP,
    FORCE_SKIP_QUEST_TASK_POPUP,
    QUEST_COMPLETE_POPUP,
    FORCE_COMPLETE_QUEST_POPUP,
    HAPPINESS_POPUP,
    LEVEL_UP_POPUP,
    JAM_POPUP,
    GAME_EXIT_POPUP,
    GAME_CONNECTION_ERROR_POPUP,
    GAME_INTRO_POPUP,
    QUEST_INTRO_POPUP,
    QUEST_OUTRO_POPUP,
    INVENTORY_POPUP,
    SHOP_POPUP,
    SHOP_CATEGORY_WINDOW,
    FADED_POPUP,
    TOP_FADED_POPUP,
    XP_POPUP,
    NEW_ANIMAL_CITIZEN_POPUP,
    EVERYONE_BUSY_POPUP,
    GO_TO_SHOP_BUTTON,
    ABANDON_TASK_POPUP,
    ERROR_POPUP,
    ABANDON_TASK_POPUP_FINISH,
    NOT_ENOUGH_HAPPINESS_POPUP,
    NEW_ANIMAL_HELPER_POPUP,
    GAME_UPDATE_POPUP_FORCED,
    GAME_UPDATE_POPUP_OPTIONAL,
    GAME_RELOAD_POPUP,
    RESEARCH_BUILDING_POPUP,
    RESEARCH_DETAIL_POPUP,
    ATTACK_PREPERATION_POPUP,
    PLAYER_PROFILE_POPUP,
    RESEARCH_BUILDING_BUY_BUTTON,
    UPGRADE_POPUP,
    WELCOME_SCREEN_POP_UP,
    DAILY_BONUS_POP_UP,
    SOCIAL_NOTIFICATION_POP_UP,
    TOURNAMENT_WIN_POPUP,

    STORAGE_NEEDS_UPGRADE_BUTTON,
    ATTACK_END_WARNING_BUTTON,
    DEPENDENCY_NOT_MEET_UPGRADE_BUTTON,
    DEPENDENCY_NOT_MEET_PURCHASE_BUTTON,
    BUILDING_NOT_PURCHASABLE_BUTTON,
    BUILDING_PURCHASE_MAX_COUNT_REACH_BUTTON,
    SOCIAL_NOTIFICATION_BUTTON,
    NO_ACTIVE_TOURNAMENT_BUTTON,
    ALLIANCE_NAME_OR_MEDAL_COUNT_NOT_PROPER_BUTTON,
    ALLIANCE_LEAVE_CONFIRM_BUTTON,
    ALLIANCE_HQ_MIN_LEVEL_TO_CREATE_ALLIANCE_BUTTON,
    ALLIANCE_NO_HQ_BUTTON,
    ALLIANCE_NOT_EXIST_BUTTON,
    ALLIANCE_LEVEL_UPGRADE_NEEDED_BUTTON,
    ALLIANCE_ALREADY_JOINED_BUTTON,
    ALLIANCE_NO_UNITS_SHARED_BUTTON,
    ALLIANCE_UNIT_DEPLOYED_BUTTON,
    ALLIANCE_UNIT_RECEIVED_SUPPLY_NEEDED_BUTTON,
    ALLIANCE_JOIN_UNIT_RECEIVE_BUTTON,
    ALLIANCE_UNIT_RECEIVED_BUTTON,
    ALLIANCE_UNLOCK_UNITS_TO_SHARE_BUTTON,
    ALLIANCE_UNLOCK_UNITS_TO_REQUEST_BUTTON,
    ALLIANCE_NO_LEADER_EXIST_BUTTON,
    ALLIANCE_CANNOT_SEND_UNITS_BUTTON,
    ALLIANCE_NO_UNIT_SELECTED_TO_SHARE_BUTTON,
    ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_BUTTON,
    ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE_BUTTON,
    ALLIANCE_MEDAL_CRITERIA_FAILED_BUTTON,
    ALLIANCE_FULL_BUTTON,
    ALLIANCE_JOIN_REQUEST_UNDER_PROCESS_BUTTON,
    ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON,
    ALLIANCE_WAIT_TO_KICK_BUTTON,
    TOURNAMENT_NOT_ACTIVE_BUTTON,
    TOURNAMENT_TIMEDOUT_BUTTON,
    TOURNAMENT_REWARD_POPUP,
    TOURNAMENT_REWARD_DETAILS,
    PLAYER_NAME_INCORRECT_BUTTON,
    RESEARCH_ALREADY_IN_PROCESS_BUTTON,
    UPGRADE_ALREADY_IN_PROCESS_BUTTON,
    UPGRADE_RESEARCH_CENTER_TO_UNLOCK_UNITS_BUTTON,
    POWERUP_USED_ONLY_ONCE_BUTTON,
    INSUFFICIENT_SUPPLIES_BUTTON,
    NO_UNITS_FOR_NEXT_ATTACK_BUTTON,
    BASE_UNDER_PROTECTION_BUTTON,
    INSUFFICIENT_UNITS_FOR_ATTACK_BUTTON,
    NOT_ATTACK_ENEMY_BUTTON,
    INAPPROPRIATE_TEXT_USED_BUTTON,
    CONNECTION_ERROR_SERVER_NO_RESPONSE_BUTTON,
    CONNECTION_ERROR_NETWORK_LOST_BUTTON,
    CONNECTION_ERROR_SERVER_IMPROPER_RESPONSE_BUTTON,
    RATE_US_BUTTON,
    FORCE_UPDATE_BUTTON,
    OPTIONAL_UPDATE_BUTTON,
    USER_BLOCK_BUTTON,
    LIMIT_TRAINING_POWERUP_BUTTON,


    RETURN_BUTTON,
    SHOP_BUY_BUTTON,
    RESOURCE_PLAN_ITEM_PANEL,
    SETTINGS_BUTTON,
    SHOP_PENDING_ITEM,
    INSPECTABLE_ASSET_POPUP,
    NEWS_ITEM_TIMER,

    RATE_APP_POPUP,
    RATE_APP_POPUP_OK,
    BUY_BUTTON,
    LABEL_NAME,
    BONUS_VALUE_BUTTON,
    STEEL_RESOURCE,
    FUEL_RESOURCE,
    GOLD_RESOURCE,
    SUPPLY_RESOURCE,
    INVENTORY_ITEM_COUNT,
    TITLE_STACK,
    SHOP_CATEGORY_TITLE,
    COMPLETE_ASSET_BUTTON,
    TERMS_LINK,
    POLICY_LINK,

    FUEL_BUY_BUTTON,
    EDIT_SELL_BUTTON_DISABLED,
    FUE_INTRO_POPUP,
    FUE_OKAY_BUTTON,
    FUE_OUTRO_POPUP,
    FUE_OUTRO_POPUP_OK,
    SHOP_RESOURCE_TAB,
    TERMS_WIDGET,
    SUPPORT_LINK,
    POLICY_WIDGET,

    LOADING_SCREEN_POPUP,
    PROGRESS_BAR,
    SHOP_ITEM_INFO,
    RESOURCE_BUY_BUTTON,
    TAPJOY_BUY_BUTTON,
    EXIT_BUTTON,
    EXIT_GAME_BUTTON,
    QUEST_SCROLL_DOWN_BUTTON,
    QUEST_SCROLL_UP_BUTTON,
    QUEST_HUD_PANE,

    XPROMO_NEW_GAME_POPUP,
    XPROMO_INSTALL_BUTTON,
    XPROMO_THANKS_POPUP,
    XPROMO_OKAY_BUTTON,
    SALE_POPUP,
    SALE_BUY_BUTTON,
    SALE_ITEM,
    COLLECT_ITEM,
    COLLECT_STEEL_ITEM,
    COLLECT_FUEL_ITEM,
    COLLECT_RECEIVED_UNITS,


    LIMITED_TIME_QUEST_POPUP,
    LIMITED_TIME_QUEST_INTRO_POPUP,
    LIMITED_TIME_QUEST_INTRO_OKAY_BUTTON,
    EXPIRED_QUEST_POPUP,
    QUEST_PRE_ACTIVATE_BUTTON,
    QUEST_RESTORE_BUTTON,
    EXPLORE_SINKER_POPUP,
    UNIT_TRAINING_POPUP,
    UNIT_TRAINING_INFO_POPUP,
    UNIT_TRAINING_SELECT_BUTTON,
    RESEARCH_CENTER_POPUP,
    SECTOR_MAP_POPUP,
    LEADERBOARD_MENU_POPUP,
    ENEMY_LIST_POPUP,
    FACTION_LIST_POPUP,
    LEADERBOARD_POPUP,
    END_ATTACK_POPUP,
    END_ATTACK_CLOSE,
    END_ATTACK_RETURN,
    ATTACK_LOG_POPUP,
    ATTACKED_LOG_POP,
    TEST_ATTACK,
    TEST_ATTACK_DEFENSIVE_UNITS_BUTTON,
    TEST_ATTACK_ATTACKING_UNITS_BUTTON,
    SEND_MESSAGE_BUTTON,
    SEND_TROOPS_BUTTON,
    PLAY_NOW_BUTTON,
    PLAY_DAILY_BONUS_BUTTON,
    TROOP_SELECTION_BUTTON,
    ALLIANCE_MESSAGE_POPUP,
    ALLIANCE_SEND_UNIT_POPUP,
    GENERIC_POPUP,
    SEND_MESSAGE_TEXT_FIELD,
    SEND_BUTTON,
    VIEW_MESSAGE_BUTTON,
    ALLIANCE_VIEW_MESSAGE_POPUP,
    REQUEST_UNITS_BUTTON,
    REQUEST_UNIT_POPUP,
    PENDING_REQUESTS,
    PENDING_UNIT_REQUESTS_POPUP,
    SHARE_TROOPS,
    SHARE_UNIT_POPUP,
    SHARE_UNITS_BUTTON,
    DEPLOY_UNITS_BUTTON,
    END_ATTACK_VICTORY,
    CONTEXT_EDIT_BUTTON,
    TRAINING_SPEED_UP_BUTTON,
    CONTEXT_REQUEST_UNITS_BUTTON,
    CONTEXT_MESSAGE_BUTTON,
    CONTEXT_ALLIANCE_RAID_MENU_BUTTON,
    CONTEXT_SPEED_UP_BUTTON,
    SECURITY_POPUP,
    SCAN_LINE_POPUP,
    USER_BLOCK_POPUP,
    CANCEL_BUTTON;    //Text button widget used to cancel units


    /**
     * This separates the widget name from its suffix in both parsing and building names. Although
     * it is not final, every method here relies on it. It is also passed to String.split as a
     * regular expression, and ":" has no special meaning there.
     */
    private static String SEPERATOR = ":";
    /**
     * The actor currently registered under this id. It is stored on the shared constant, so a
     * later setActor call replaces it for every reader, and onExit resets it to null.
     */
    private Actor actor;
    /**
     * This caches the result of getName. It is filled lazily on first use and rebuilt by
     * setSuffix, so it always reflects the latest suffix.
     */
    private String completeName;
    /**
     * The text after the separator from the last setSuffix call, or null if none was set. Like the
     * actor, it belongs to the shared constant and persists across calls.
     */
    private String suffix;

    /**
     * Parses a widget name string into a constant. A null widgetName throws NullPointerException
     * from split, and this method does not catch it.
     */
    public static WidgetId getValue(String widgetName) {
        WidgetId widgetId;
        try {
            // split drops trailing empty strings. For example, "close_button:" yields a single
            // element and is treated as having no suffix, while ":x" yields ["", "x"] and goes
            // down the suffix branch with an empty name.
            String[] values = widgetName.split(SEPERATOR);
            // With two or more parts, only values[0] and values[1] are used. For example, "a:b:c"
            // becomes constant A with suffix "b", and "c" is ignored. In this branch the suffix is
            // written onto the shared constant, so every holder of that constant now sees the same
            // suffix and name.
            widgetId = values.length > 1 ? WidgetId.valueOf(Utility.toUpperCase(values[0])).setSuffix(values[1]) :
                    WidgetId.valueOf(Utility.toUpperCase(values[0]));
        } catch (IllegalArgumentException iaex) {
            // valueOf throws IllegalArgumentException when no constant matches the converted name,
            // so any unrecognised string maps to COMMON. COMMON carries the BUTTON_TAP sound in
            // getSoundName.
            widgetId = COMMON;
        }
        return widgetId;
    }

    /**
     * Stores the actor on the singleton constant. Passing null is how onExit detaches it.
     */
    public void setActor(Actor actor) {
        this.actor = actor;
    }

    /**
     * Returns whatever actor was last stored, which is null before any setActor call and after
     * onExit.
     */
    public Actor getActor() {
        return actor;
    }

    /**
     * Returns the part of rawId's full name before the separator, passed through
     * Utility.toUpperCase. For example, a suffixed name such as "x:7" keeps only "x" before
     * conversion. A null rawId throws NullPointerException, which is not caught.
     */
    public static String getWidgetWithoutSuffix(WidgetId rawId) {
        String widget;
        try {
            widget = Utility.toUpperCase((rawId.getName().split(SEPERATOR))[0]);
        } catch (IllegalArgumentException iaex) {
            // This fallback returns COMMON.getName() unconverted, whereas the normal path returns
            // the upper-case-converted name. Callers can therefore receive either form.
            widget = COMMON.getName();
        }
        return widget;
    }

    /**
     * Part of IWidgetId. The result includes ":suffix" whenever a suffix is set, so two lookups of
     * the same constant can differ if setSuffix ran between them.
     */
    @Override
    public String getName() {
        // The lazy build covers constants that never had setSuffix called. Their first getName
        // produces just the converted enum name.
        if (completeName == null) setName();
        return completeName;
    }

    /**
     * Combines the name from Utility.toLowerCase(name()) with ":" and the suffix only when the
     * suffix is non-null. An empty suffix still produces a trailing separator, as in "name:". This
     * overwrites the cache every time it runs.
     */
    private void setName() {
        completeName = Utility.toLowerCase(this.name()) + (suffix == null ? "" : SEPERATOR + suffix);
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Records the suffix and refreshes the cached name immediately, so getName never returns a
     * stale value. Passing null removes the separator from the name. The method returns this same
     * shared constant, which lets getValue chain it after valueOf.
     */
    public WidgetId setSuffix(String suffix) {
        this.suffix = suffix;
        setName();
        return this;
    }

    /**
     * Walks all constants and clears only their actors. Suffixes and cached names set earlier
     * remain on the constants after this call.
     */
    public static void onExit() {
        WidgetId[] widgetIds = WidgetId.values();
        for (WidgetId widget : widgetIds) {
            widget.setActor(null);
        }
    }

    /**
     * Maps specific ids to event sounds through a switch with no default branch. Ids that are not
     * listed fall through with eventSoundId still null.
     */
    public SoundList.EventSoundList getSoundName() {
        SoundList.EventSoundList eventSoundId = null;

        switch (this) {
            // CLOSE_BUTTON is the only id mapped to the window-close sound.
            case CLOSE_BUTTON:
                eventSoundId = SoundList.EventSoundList.POPUP_WINDOW_CLOSE;
                break;
            // Both the market and settings HUD buttons share the window-open sound.
            case HUD_MARKET_BUTTON:
            case HUD_SETTINGS_BUTTON:
                eventSoundId = SoundList.EventSoundList.POPUP_WINDOW_OPEN;
                break;
            case HUD_VERTICAL_TOGGLE_BUTTON:
                eventSoundId = SoundList.EventSoundList.HUD;
                break;
            case EDIT_CONFIRM_BUTTON:
                eventSoundId = SoundList.EventSoundList.EDIT_MODE_PLACE_ITEM;
                break;
            case SELL_MAIN_BUTTON:
                eventSoundId = SoundList.EventSoundList.EDIT_MODE_SELL_ITEM;
                break;
            // Every id in this group, including COMMON and therefore any unrecognised name from
            // getValue, plays the generic tap sound.
            case STEEL_BUTTON:
            case FUEL_BUTTON:
            case MARKET_CATEGORY_BUTTON:
            case GOLD_BUTTON:
            case SUPPLY_BUTTON:
            case SETTINGS_SOUND_BUTTON:
            case SETTINGS_MUSIC_BUTTON:
            case HUD_NEWS_BUTTON:
            case COMMON:
            case HUD_STORAGE_BUTTON:
            case GO_TO_SHOP_BUTTON:
            case SHOP_BUY_BUTTON:
            case SPEED_POPUP_ABANDON_TASK_BUTTON:
            case ABANDON_TASK_POPUP_FINISH:
            case HAPPY_OKAY_BUTTON:
            case QUEST_TASK:
            case JAMPOPUP_MARKET_OPTION:
            case JAMPOPUP_BESTVALUE_OPTION:
            case JAMPOPUP_TAPJOY_OPTION:
            case QUEST_ICON_MARKET:
            case RETURN_BUTTON:
            case FUEL_BUY_BUTTON:
            case QUEST_INTRO_NEXT_BUTTON:
            case QUEST_TASK_MAIN_BUTTON:
            case EDIT_COMPLETE_BUTTON:
            case EDIT_CANCEL_BUTTON:
            case EDIT_SELL_BUTTON:
            case EDIT_FLIP_BUTTON:
            case TERMS_BUTTON:
            case ABOUT_KIWI_BUTTON:
            case MORE_GAMES_BUTTON:
            case SETTINGS_REMINDERS_BUTTON:
            case SETTINGS_HARVEST_BUTTON:
            case SETTINGS_SOCIAL_BUTTON:
                eventSoundId = SoundList.EventSoundList.BUTTON_TAP;
                break;
        }

        // Unmapped ids get NO_SOUND instead of null, so this method never returns null and
        // playSound can call play without a null check.
        return eventSoundId != null ? eventSoundId : SoundList.EventSoundList.NO_SOUND;
    }

    /**
     * Part of IWidgetId. It always calls play on the mapped entry, including the NO_SOUND entry
     * for ids without a specific sound, so what is heard depends on that entry's play behaviour.
     */
    @Override
    public void playSound() {
        getSoundName().play();
    }

}
