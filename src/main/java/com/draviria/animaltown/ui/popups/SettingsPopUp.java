/*
 * Builds the settings dialog and turns its buttons into changes to the stored user settings. The
 * constructor empties the inherited content, adds a title and close button, then fills a
 * vertically scrolling list. The list holds music and sound toggle rows, a notification heading,
 * social and reminder toggle rows, a divider and a support button. Each toggle button starts with
 * "ON" or "OFF" read from UserGameSettings. A click on a toggle negates the stored value and flips
 * the button text, so the two stay in step only because both start from the same setting.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserGameSettings;

public class SettingsPopUp extends PopUp implements IClickListener {
    /**
     * Takes the 709 by 430 region at pixel origin 0,0 of the settings background image as the
     * popup's backdrop.
     */
    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/settings/bgsetttings.png", 0, 0, 709, 430, false);
    }

    /**
     * Calls load before getTextureRegion so the texture is available when the drawable for the
     * scroll bar's outer track is built.
     */
    private static TextureRegionDrawable getScrollBarBoundary() {
        GameAssetManager.TextureAsset scrollBarBoundaryAsset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll01.png", false);
        scrollBarBoundaryAsset.load();
        return new TextureRegionDrawable(scrollBarBoundaryAsset.getTextureRegion());
    }

    private static TextureRegionDrawable getScrollBarBody() {
        GameAssetManager.TextureAsset scrollBarBodyAsset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll02.png", false);
        scrollBarBodyAsset.load();
        return new TextureRegionDrawable(scrollBarBodyAsset.getTextureRegion());
    }

    private static UiAsset getMenuBgAsset() {
        return UiAsset.get("ui/settings/bgsettingsrowbase.png", 0, 0, 636, 86, false);
    }

    private static UiAsset getMenuSubBgAsset() {
        return UiAsset.get("ui/settings/bgsettingsrowbluebase.png", 0, 0, 492, 74, false);
    }

    /**
     * Public, unlike the other asset getters; it returns a 580 by 3 strip used as the divider
     * between the toggle rows and the support button.
     */
    public static UiAsset getmenuDividerLine() {
        return UiAsset.get("ui/settings/bgsettingsdivider.png", 0, 0, 580, 3, false);
    }
    /**
     * Must run after the constructor's clear and title setup; it adds the scroll pane as the
     * popup's next cell below the title.
     */
    private void initializeLayout() {

        VerticalContainer detailContainer = new VerticalContainer();

        // no background or knobs; only the scroll bar drawables are set
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null, null, getScrollBarBoundary() , getScrollBarBody());

        ScrollPane scrollPane = new ScrollPane(detailContainer, scrollPaneStyle);
        // Keeps the scroll bars drawn at all times instead of letting them fade out when idle.
        scrollPane.setFadeScrollBars(false);
        // Disables scrolling on the x axis only, so the list scrolls vertically and never
        // sideways.
        scrollPane.setScrollingDisabled(true,false);

        Label.LabelStyle labelStyle = skin.getStyle(LabelStyleName.HYBREA_32);

        // The last argument sets the button's initial text; for example, a stored music value of
        // true gives "ON".
        detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_MUSIC_BUTTON, UiText.MUSIC.getText(), labelStyle, getmusicStatus())).padTop(UIProperties.FIFTEEN.getValue());

        detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_SOUND_BUTTON, UiText.SOUND.getText(), labelStyle, getSoundStatus()));

        Label notificationLabel = new CustomLabel(UiText.NOTIFICATION.getText(), labelStyle);
        // The heading is a plain label, not a row container, so it has no background or button and
        // only groups the two notification toggles.
        notificationLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));

        detailContainer.add(notificationLabel).padBottom(UIProperties.EIGHT.getValue());

        detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_SOCIAL_BUTTON, UiText.SOCIAL.getText(), labelStyle, getSocialStatus()));
        detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_REMINDERS_BUTTON, UiText.GAME_REMINDER.getText(), labelStyle, getReminderStatus()));

        Container dividerMenu = new Container(getmenuDividerLine());

        detailContainer.add(dividerMenu).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.SEVENTEEN.getValue());

        // expand().top() lets this last cell take the leftover height while its content stays at
        // the top.
        detailContainer.add(initilizeDetailsMenuButton(WidgetId.TERMS_BUTTON, UiText.COMMUNITY_SUPPORT.getText())).expand().top();

        // Registers this popup as the listener, so widget clicks inside the list reach click
        // below.
        detailContainer.setListener(this);
        detailContainer.padRight(UIProperties.TWENTY_FIVE.getValue());
        add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill().padBottom(UIProperties.TWENTY.getValue()).top().padTop(UIProperties.EIGHT.getValue());

    }

    public SettingsPopUp() {
        super(getBgAsset(), WidgetId.SETTINGS_POPUP);
        // Removes whatever the PopUp constructor already placed, so only the title, close button
        // and scroll pane appear.
        clear();
        setListener(this);
        initTitleAndCloseButton("SETTINGS", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 14, 15, 22);
        initializeLayout();
    }

    /**
     * The widget id passed in is attached to the row's button; toggleButtonText later finds that
     * same button through widget.getActor().
     */
    private Container initilizeToggleMenuButton(WidgetId widget, String contentText, Label.LabelStyle labelStyle, String buttonText){

        // Each row nests two backgrounds: an outer base holding a blue inner panel with the label,
        // and the button beside it.
        Container settingMenu = new Container(getMenuBgAsset());
        Container subSettingMenu = new Container(getMenuSubBgAsset());

        Label menuLabel = new CustomLabel(contentText, labelStyle);

        subSettingMenu.add(menuLabel).expand().align(Align.left).padLeft(UIProperties.TWENTY.getValue());

        settingMenu.add(subSettingMenu).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.TWELVE.getValue());
        settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padRight(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TEN.getValue());
        settingMenu.setListener(this);
        return settingMenu;
    }

    private Container initilizeDetailsMenuButton(WidgetId widget, String buttonText){

        Container settingMenu = new Container(getMenuBgAsset());
        settingMenu.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.TEN.getValue());
        settingMenu.setListener(this);

        return settingMenu;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Decides by comparing the current text with "ON": "ON" becomes "OFF", and any other text
     * becomes "ON". It casts the widget's actor to TextButton, so it must only be given ids of the
     * toggle buttons.
     */
    private void toggleButtonText(WidgetId widget){
        TextButton button = (TextButton)widget.getActor();
        if (button.getText().toString().equals("ON"))
            button.setText("OFF");
        else
            button.setText("ON");
    }

    /**
     * These four helpers map a stored boolean to exactly the strings that toggleButtonText
     * compares against.
     */
    private String getSoundStatus(){
        return UserGameSettings.getSound() ? "ON" : "OFF";
    }

    private String getmusicStatus(){
        return UserGameSettings.getMusic() ? "ON" : "OFF";
    }

    private String getSocialStatus(){
        return UserGameSettings.getSocialNotifications() ? "ON" : "OFF";
    }

    private String getReminderStatus(){
        return UserGameSettings.getReminderNotifications() ? "ON" : "OFF";
    }

    @Override
    public void click(WidgetId widgetId) {
        // Lets the base popup handle the click before this switch acts on it.
        super.click(widgetId);
        switch (widgetId) {
            case SETTINGS_MUSIC_BUTTON:
                // Reads the setting, stores its negation, then flips the label to match; for
                // example, music true becomes false and "ON" becomes "OFF".
                UserGameSettings.setMusic(!UserGameSettings.getMusic());
                toggleButtonText(widgetId);
                break;
            case SETTINGS_SOUND_BUTTON:
                UserGameSettings.setSound(!UserGameSettings.getSound());
                toggleButtonText(widgetId);
                break;
            case SETTINGS_SOCIAL_BUTTON:
                UserGameSettings.setSocialNotifications(!UserGameSettings.getSocialNotifications());
                toggleButtonText(widgetId);
                break;
            case SETTINGS_REMINDERS_BUTTON:
                UserGameSettings.setReminderNotifications(!UserGameSettings.getReminderNotifications());
                // The reminder button also negates the harvest setting, each flag flipped on its
                // own rather than set to the reminder's new value.
                UserGameSettings.setHarvestNotifications(!UserGameSettings.getHarvestNotifications());
                toggleButtonText(widgetId);
                break;
            case ABOUT_KIWI_BUTTON:
                    deactivate();
                break;
            case TERMS_BUTTON:
                deactivate();
                // Deactivates the popup first, then asks the platform to open the support address.
                KiwiGame.intentSender.launchUri("http://support.example");
                break;
            case CLOSE_BUTTON:
                // Hides the on-screen keyboard before the popup is stashed.
                Gdx.input.setOnscreenKeyboardVisible(false);
                stash();
                break;

            default:
                break;
        }
    }
}
