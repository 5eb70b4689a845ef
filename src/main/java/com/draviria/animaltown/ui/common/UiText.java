/*
 * Holds the fixed English strings shown by the game's interface, one enum constant per label,
 * title, button or message. Each constant stores its string once, when the enum class initialises,
 * and callers read it through getText(), or through getText(String) to add a runtime value such as
 * a number or a name. Many strings are fragments with deliberate leading or trailing spaces, so
 * that callers can join them with live values without adding spacing themselves. Constants are
 * grouped loosely by screen: popups, network errors, battle results, timers, alliance, settings,
 * quests and attack status.
 */
package com.draviria.animaltown.ui.common;

public enum UiText
{
    ERROR("Something's not right!!"),
    POPUP_EXIT_GAME_TITLE("EXIT GAME"),
    POPUP_EXIT_GAME_DESC("Do you want to exit the game?"),
    PROTECTION_WARNING_DESC("On attacking enemies, your shield will be deactivated."),
    PROTECTION_WARNING_TITLE("Shield Deactivated"),

    //error messages from server

    POPUP_NETWORK_ERROR_TITLE("Etherweb Lost!"),
    POPUP_CONNECTION_LOST_TITLE("Connection Lost!"),
    POPUP_CONNECTION_LOST_TEXT("Commander! Check your Internet connection and try again!"),
    POPUP_SERVER_ERROR_CONNECTION_TITLE("Communications Down!"),
    POPUP_SERVER_ERROR_CONNECTION_TEXT("Oh No! The Blackscar must be jamming our signal! Our engineers are on it!"),
    POPUP_SERVER_IMPROPERRESPONCE_TITLE("Satellite Scrambled!"),
    POPUP_SERVER_IMPROPERRESPONCE_TEXT("Receiving scrambled signals, Commander! We're working on decoding them!"),
    POPUP_NETWORK_ERROR_DESC("We've lost our magic connection to you. Please confirm you're online and try again."),
    POPUP_SERVER_ERROR_TITLE("Uh oh ..."),
    POPUP_SERVER_ERROR_DESC("Wally must be playing again with the servers. Please give us a few minutes and try again"),
    RETRY("Retry"),
    EXIT("Exit"),


    /**
     * The text starts with "%", so the number has to be written before it; getText(String) only
     * appends. For example, "73" + PERCENT_BASE_DESTRUCTION.getText() gives "73% Base
     * Destruction".
     */
    PERCENT_BASE_DESTRUCTION("% Base Destruction"),
    BATTLE_RESULTS("BATTLE RESULTS"),
    RESULTS("Results"),
    RETURN("RETURN"),
    CLOSE("CLOSE"),
    VICTORY("VICTORY!"),
    DEFEAT("DEFEAT!"),
    MISSION_COMPLETE("MISSION COMPLETE!"),
    MISSION_FAILED("MISSION FAILED!"),
    NEXT_ENEMY("NEXT ENEMY"),

    READY_IN("READY IN"),
    UPGRADING("UPGRADING"),
    UPGRADE("UPGRADE"),
    BUILDING("BUILDING"),
    REMOVING("REMOVING"),
    REWARDS("Rewards"),
    ALLIANCE_REWARDS("Alliance Rewards"),
    MEMBER_REWARDS("Member Rewards"),
    TRAINING("TRAINING"),
    REPAIRING("REPAIRING"),
    UNITS_LOST("Units Lost"),
    RESEARCHING("RESEARCHING"),

    POPUP_RELOAD_GAME_TITLE("Are you there?"),
    POPUP_RELOAD_GAME_DESC("We've not heard from you for long time. Reload to continue."),
    POPUP_RELOAD_GAME_RELOAD_BUTTON("RELOAD"),

    /**
     * The trailing space lets getText(String) join a value directly: LEVEL.getText("5") gives
     * "Level 5". LEADER works the same way.
     */
    LEVEL("Level "),
    LEADER("Leader "),
    /**
     * NEW_MEMBER_NEED ends with a space and TO_JOIN starts with one, so a value placed between the
     * two fragments reads as one sentence.
     */
    NEW_MEMBER_NEED("New member need "),
    TO_JOIN(" to join"),
    REQUEST("Request"),
    JOIN("Join"),
    EDIT("Edit"),
    SEND("SEND"),
    PLAY("PLAY!"),
    REQUEST_TROOPS("Request Troops"),

    CONFIRM("CONFIRM"),
    TYPE_HERE("Type Here"),
    /**
     * The escaped quotes put literal double quotes around SEND in the displayed text.
     */
    SEND_TROOP_MESSAGE("Select units and then tap \"SEND\" to send them to you ally."),
    /**
     * The embedded "\n" forces a line break in the label, and the space after it becomes the first
     * character of the second line.
     */
    ALLIANCE_REQUEST_TROOPS("Here you can review your units which your \n ally can send you."),
    ATTACK_REVIEW_TEXT("Here you can review your total forces before starting\nyour attack"),

    ALLIANCE_KICK_TITLE("Confirm Kick"),
    /**
     * The text ends with "every " so that a duration can be appended. With HR_TEXT,
     * ALLIANCE_KICK_TEXT.getText("24" + HR_TEXT.getText()) gives "...one member every 24 hrs".
     */
    ALLIANCE_KICK_TEXT("Would you like to kick this member? You may kick one member every "),
    ALLIANCE_WAIT_TO_KICK_TITLE("Can't kick any user"),
    ALLIANCE_WAIT_TO_KICK_TEXT("Please wait,  You can kick another member in "),


    PLAYER_PROFILE("Player Profile"),
    PLAYER_NAME("Player Name"),
    PLAYER_NAME_ENTRY("Player Name Entry"),
    SAVE("SAVE"),
    PLAYER_NAME_ERROR("Player Name can't be empty"),

    SELL_UNIT("SELL UNIT"),
    SELL_WALL("SELL WALL"),

    RECONNECT("RECONNECT"),
    PLAY_NOW("PLAY NOW!"),
    OKAY("OKAY"),
    CLEAR("CLEAR"),
    SELL("SELL"),
    REMOVE("REMOVE"),

    NO_UNIT_TO_SHARE_TITLE("No Tnit To Share"),
    NO_UNIT_TO_SHARE_MESSAGE("You don't have units which can be sharable."),
    SHARE_UNIT_LIMIT_REACHED_TITLE("Supply Limit Reached"),
    SHARE_UNIT_LIMIT_REACHED_MESSAGE("Supply count for sharing unit reached its limit. No more units can be selected"),
    /**
     * The leading space separates the unit from the number before it, so "6" + HR_TEXT.getText()
     * gives "6 hrs".
     */
    HR_TEXT(" hrs"),
    LIMIT_ON_POWERUP_TRAINING_TITLE("Powerup Training going on"),
    LIMIT_ON_POWERUP_TRAINING_TEXT("Powerup Training is going on, Please wait until your current powerup is trained."),
    WELCOME_TEXT_1("Build your strength!"),
    WELCOME_TEXT_2("Unite your allies!"),
    WELCOME_TEXT_3("Crush your enemies!"),
    SOUND("SOUND EFFECTS"),
    MUSIC("MUSIC"),
    NOTIFICATION("NOTIFICATIONS"),
    SOCIAL("SOCIAL"),
    GAME_REMINDER("GAME REMINDERS"),
    ABOUT_KIWI("ABOUT ORCHARD"),
    COMMUNITY_SUPPORT("COMMUNITY SUPPORT"),
    STRONG_VS("Strong vs."),
    GAME_UPDATE_OPTONAL_TITLE("UPDATE AVAILABLE!"),
    GAME_UPDATE_OPTIONAL_DESC("New game content available!\nUpdate WarZone for more fun stuff!"),
    GAME_UPDATE_FORCED_TITLE("UPDATE NEEDED!"),
    GAME_UPDATE_FORCED_DESC("Please update WarZone to keep playing!"),
    SETTINGS_TITLE("SETTINGS"),
    SETTINGS_MUSIC_LABEL("Music"),

    SETTINGS_BASE_NAME("Base Name"),
    SETTINGS_BASE_NAME_MESSAGE_TEXT("Enter Your Base Name"),
    SETTINGS_SOUND_LABEL("Sound FX"),
    /**
     * The trailing space leaves room for a service name appended with getText(String).
     */
    SETTINGS_SOCIAL_LOGOUT_LABEL("Login to "),
    SETTINGS_NOTIFICATIONS_LABEL("NOTIFICATIONS"),
    SETTINGS_SOCIAL_LABEL("Social"),
    SETTINGS_HARVEST_LABEL("Harvest"),
    SETTINGS_REMINDERS_LABEL("Game Reminders"),
    SETTINGS_MORE_GAMES("MORE GAMES"),
    SETTINGS_ABOUT_KIWI("ABOUT ORCHARD"),
    SETTINGS_COMMUNITY("COMMUNITY SUPPORT"),
    SETTINGS_COMMUNITY_HEADING("COMMUNITY SUPPORT"),
    BUNNY_GAME_NAME("Talking Sally Bunny"),
    INSTALL("INSTALL"),
    KIWI_WEB_ADDRESS("www.orchardgames.example"),
    KIWI_INFO_ADDRESS("support@orchardgames.example"),
    KIWI_EMAIL_SUBJECT("Brightwood Adventures"),

    TERMS("Terms of Service"),
    POLICY("Privacy Policy"),
    RIGHTS_RESERVED("Copyright Orchard Games Inc. All rights reserved."),
    JAM_POPUP_QUESTION("Would like to buy some more?"),
    /**
     * The trailing space is there so that a resource name can be appended: getText("FUEL") gives
     * "NOT ENOUGH FUEL".
     */
    JAM_POPUP_TITLE("NOT ENOUGH "),

    COMPLETE_ASSET_POPUP_BUY_ALL("BUY ALL ITEMS"),
    COMPLETE_ASSET_POPUP_COMPLETE("COMPLETE BUILDING!"),

    COMPLETE_ASSET_EPIC_POPUP_TITLE("EPIC ARTIFACT"),
    /**
     * The trailing space lets an item name follow the button label, as in getText("TOTEM").
     */
    COMPLETE_ASSET_EPIC_POPUP_MAIN_BUTTON("BUILD "),
    COMPLETE_QUEST("Complete Quest"),
    SKIP_TASK("Skip Task"),
    COMPLETE_QUEST_GOLD_DESC("Use Gold to complete this quest?"),
    SKIP_TASK_GOLD_DESC("Use Gold to skip this task?"),
    QUEST_COMPLETE("QUEST COMPLETE!"),
    QUEST_COMPLETE_REWARD_TEXT("Great job!\n You have \nearned:"),
    DAILY_BONUS("DAILY BONUS"),
    DAILY_BONUS_TITLE("REPORT FOR DUTY!"),
    BONUS_SPEECH("Welcome back!\nCome back tomorrow for a new gift!"),
    SPECIAL_ITEMS("SPECIAL ITEMS"),
    OFFER_END("Offer ends in:"),
    SELL_ITEM("SELL ITEM"),
    DAILY_BONUS_CHECKIN("Daily check-ins until next bonus"),
    /**
     * The text has no trailing space, so getText("3") gives "x3", a compact multiplier.
     */
    X("x"),
    /**
     * DAY.getText("2") gives "Day 2". The space comes from the stored text.
     */
    DAY("Day "),
    COLLECTED("COLLECTED!"),
    COLLECT("COLLECT"),
    CONGRATULATIONS("CONGRATULATIONS!"),
    TOURNAMENT_REWARD_TITLE("TOURNAMENT SPOILS!"),

    LEVEL_UP("LEVEL UP!"),
    TOURNAMENT_STANDING("TOURNAMENT STANDINGS"),
    NEW_ANIMAL_CITIZEN_ANNOUNCEMENT("NEW VILLAGERS!"),
    NEW_ANIMAL_CITIZEN_INFORMATION("have moved to town!"),
    NEW_ANIMAL_HELPER_ANNOUNCEMENT("NEW HELPER\n IN TOWN!"),
    NEW_ANIMAL_HELPER_INFORMATION("has now been unlocked!"),
    EVERYONE_BUSY_TITLE("EVERYONE'S BUSY"),
    EVERYONE_BUSY_TEXT("Would you like to\nbuy an additional\nAnimal Helper?"),
    EVERYONE_BUSY_GO_TO_MARKET("GO TO MARKET"),

    /**
     * Line breaks are built into these titles and button texts, so the layout depends on the "\n"
     * positions and not on automatic wrapping.
     */
    NOT_ENOUGH_HAPPINESS_TITLE("NOT ENOUGH\nHAPPINESS"),
    NOT_ENOUGH_HAPPINESS_TEXT("HOUSES PLACED\nYou need more Happiness to build more houses"),
    NOT_ENOUGH_HAPPINESS_BUTTON_TEXT("BUY SOME\nDECORATIONS"),
    ABANDON_TASK_TITLE("ABANDON TASK?"),
    ABANDON_TASK_TEXT("Abandon Task"),
    DEPENDENCY_NOT_MET_TEXT("Dependency Not Met"),
    ABANDON_TASK_CONFIRM_BUTTON_TEXT("ABANDON TASK"),

    SPEEDUP_POPUP_TITLE("USE GOLD?"),
    NOT_ENOUGH_RESOURCE("NOT ENOUGH RESOURCE"),
    FUEL_SPEEDUP_POPUP_TITLE("USE FUEL?"),
    SPEEDUP_POPUP_BUTTON1("ABANDON TASK"),
    SPEEDUP_POPUP_BUTTON2("FINISH"),
    /**
     * UPGRADE_BUTTON has the same text as UPGRADE. Because several constants share a string, equal
     * getText() results do not show that two references are the same constant; compare the
     * constants themselves.
     */
    UPGRADE_BUTTON("UPGRADE"),
    RATE_APP_POPUP_TITLE("HAVING FUN?"),
    RATE_APP_POPUP_DESC("Show us your support\nby leaving us a\nreview!"),
    RATE("Rate!"),
    EXIT_GAME_POPUP_DESC("Would you like to\nexit WarZone?"),
    FUE_WELCOME("Welcome to"),
    SPEED_UP("SPEED UP"),
    HAPPINESS_INCREASED("Happiness increased!"),
    MORE_HOUSES("More Houses!"),

    NO_SPACE("Your magic phone and SD Card are full. Please make space and try again."),
    EXPIRED_QUEST_TEXT("Oh no! You ran out of time! Keep looking out for more limited time Quests!"),

    ATTACK("ATTACK"),
    ATTACK_ENEMY("Attack Enemy"),
    CHOOSE_ANOTHER_ENEMY("Another Enemy"),

    OK_TEXT("OK"),

    ATTACK_LOGS("ATTACK LOGS"),
    NO_ATTACK_LOGS_TEXT("No attack logs present"),

    NO_ACTIVE_TOURNAMENT("No Active Tournament"),
    ALLIANCE_NOT_JOINED("To participate in a tournament, \nJoin or create an alliance and enter the tournament!"),
    CHECK_FOR_TOURNAMENT_LATER("No tournaments going on, \nPlease check in few days for any updates"),

    LEABDERBOARD_NO_RANK_TEXT("Players have not been ranked yet, Please check later."),
    RANK("RANK"),
    ALLIANCE_DETAILS_TITLE("Alliance Details"),
    ALLIANCE_SEND_UNITS("SEND UNITS"),

    /**
     * "No " keeps its trailing space but ALLIANCE_SEARCH_RESULT_FOUND_TEXT has none at either end,
     * so callers must add the space before the search term.
     */
    ALLIANCE_SEARCH_RESULT_NO_RESULT_TEXT("No "),
    ALLIANCE_SEARCH_RESULT_FOUND_TEXT("results found for"),

    ALLIANCE_STATUS_TEXT("Status"),
    ALLIANCE_INSIGNIA_CHANGE_TEXT("Change..."),
    ALLIANCE_CREATE_TEXT("Create"),
    ALLIANCE_UPDATE_TEXT("Update"),
    ALLIANCE_STATUS_OPEN_TEXT("Open"),
    /**
     * ALLIANCE_STATUS_CLOSE_TEXT and ALLIANCE_STATUS_CLOSED_TEXT differ in both wording and case,
     * so the constant chosen decides which one the player sees.
     */
    ALLIANCE_STATUS_CLOSE_TEXT("CLOSE"),
    ALLIANCE_STATUS_CLOSED_TEXT("Closed"),
    ALLIANCE_VISIT_MEMBER("Visit"),
    ALLIANCE_MEMBER("Members"),
    ALLIANCE_REQUESTS("Requests"),
    ALLIANCE_REQUEST_UNITS("Request Units"),
    ALLIANCE_SEND_TROOPS("Send Troops"),
    ALLIANCE_CHAT("ALLIANCE CHAT"),
    GLOBAL_CHAT("GLOBAL CHAT"),

    ALLIANCE_CREATE_TITLE("Create Alliance"),
    ALLIANCE_UPDATE_TITLE("Update Alliance"),
    ALLIANCE_SELECT_INSIGNIA_TITLE("SELECT INSIGNIA"),
    ALLIANCE_REQUEST_STATUS("Request Status"),

    ALLIANCE_NAME("Alliance Name"),
    ALLIANCE_DESCRIPTION("Description"),
    ALLIANCE_FLAG("Flag"),
    ALLIANCE_TYPE("Type"),
    ALLIANCE_APPROVED("APPROVED"),
    ALLIANCE_DENIED("DENIED"),
    ALLINACE_MIN_MEDALS("Minimum Medal Requirement"),

    /**
     * AND_TEXT and ALLIANCE_ERROR_SUFFIX have no surrounding spaces, so code that builds a list of
     * blank fields must insert spacing around them.
     */
    AND_TEXT("and"),
    ALLIANCE_ERROR_SUFFIX("can not be left blank"),
    ALLINACE_REQUEST_STATUS("Alliance Request Status"),
    ALLINACE_MEMBER("Alliance Members"),
    ALLINACE_TOURNAMENT_MEMBER("Tournament Individual Contribution"),
    ALLIANCE_HEADQUARTERS("ALLIANCE HEADQUARTERS"),
    CREATE_ALLIANCE("CREATE ALLIANCE"),
    ALLIANCE_KICK("Kick"),
    ALLIANCE_LEAVE("Leave Alliance"),
    ALLIANCE_UPGRADE("Upgrade Alliance"),
    ALLIANCE_UPGRADE_TEXT("Upgrade your alliance headquarter to create your own alliance."),

    ALLIANCE_NAME_MESSAGE_TEXT("Alliance Name Entry"),
    ALLIANCE_DESCRIPTION_MESSAGE_TEXT("Description Entry"),
    ALLIANCE_FLAG_MESSAGE_TEXT("Choose Flag"),
    /**
     * The value is display text that includes a grouping comma. Integer.parseInt on it would throw
     * NumberFormatException, so it cannot serve as a numeric default.
     */
    ALLIANCE_MIN_MEDALS_MESSAGE_TEXT("1,000"),

    ALLIANCE_PART_MESSAGE("Already Part of Alliance"),
    ALLIANCE_LEAVE_JOIN_MESSAGE("You need to leave your current alliance \n to join this alliance"),
    LOCK_TITLE("Base Locked"),
    USER_UNDER_ATTACK("You are currently under attack! \n Please reconnect after few mins"),
    /**
     * The leading space expects the enemy's name to come first: name +
     * ENEMY_UNDER_ATTACK.getText(). ENEMY_ONLINE, ENEMY_UNDER_PROTECTION and ENEMY_BLOCKED follow
     * the same pattern.
     */
    ENEMY_UNDER_ATTACK(" is currently under attack! \n Please retry after few mins"),
    ENEMY_ONLINE(" is curently online! \n Please retry after few mins"),
    ENEMY_UNDER_PROTECTION(" is curently under protection! \n Please retry after few mins"),
    ENEMY_BLOCKED(" has been blocked! \n Please return and try another enemy"),
    /**
     * The text ends with "\n ", which adds a trailing blank line to the label.
     */
    NO_ENEMY_AVAILABLE_TEXT("No enemy available!!,Sorry. Currently there are\n no available users to attack\n Please try after few mins\n "),
    LTQ_INTRO_TITLE("LIMITED EDITION QUEST!"),
    LTQ_INTRO_QUEST_ENDS_IN("This quest ends in:"),
    LTQ_INTRO_DESC_TOTEM("Complete this Quest series to build my mighty Totem and unlock me as a special Citizen for your Village!"),
    /**
     * The text is the same as CLOSE, but a separate constant lets this button's label change
     * without affecting other close buttons.
     */
    CANCEL_UPGRADE("CLOSE"),
    MARCHING_FOR_ATTACK("Marching for attack..."),
    RETURNING_TO_BASE("Returning to base...");
    ;

    /**
     * Assigned only in the constructor and never changed by the methods shown, so each constant
     * keeps one fixed string.
     */
    private String text;

    /**
     * An enum constructor is implicitly private and runs once per constant during class
     * initialisation, taking the literal given in that constant's declaration.
     */
    UiText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored string unchanged, with no formatting or trimming, so any leading or
     * trailing spaces and "\n" characters reach the caller as written.
     */
    public String getText() {
        return text;
    }

    /**
     * Appends the argument right after the stored text and inserts nothing between them, so
     * spacing comes only from the stored string. For example, DAY.getText("7") gives "Day 7".
     * Under Java string concatenation a null argument is appended as "null".
     */
    public String getText(String appendText) {
        return text + appendText;
    }
}
