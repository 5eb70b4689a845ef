/*
 * Abstract base for scene2d popups. It sizes the popup and centers it in the UI viewport, then
 * reparents it under iGroup so a scale animation can pivot around its center. It offers builders
 * for title rows with close and back buttons, a fixed-size description and a loading spinner.
 * activate() asks the PopupGroup singleton for permission and arms firstDraw; the first act() in
 * which the popup is drawable plays the open animation and calls PopupGroup.activate(). stash()
 * and deactivate() remove it again, and generic shown and close analytics events are logged only
 * for widget names found in the GameParameter lists.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.FUEOutroPopUp;
import com.draviria.animaltown.ui.popups.HappinessPopUp;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.quest.QuestComplete;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;

/**
 * A scene2d container shown as a popup.
 * <p/>
 * A PopUp is activated through the popup group. Calling the deactivate() method will remove it from the group.
 * The derived classes need to implement pushRequiredTextureAssets.
 */
public abstract class PopUp extends VerticalContainer implements IClickListener {

    //Table title Label
    protected CustomLabel titleLabel;
    /**
     * Set in the constructor from KiwiGame.getSkin(); every style-name lookup below goes through
     * it.
     */
    protected CustomSkin skin;
    /**
     * Only assigned by initTitleSubTitleAndCloseButton; stays null otherwise.
     */
    protected CustomLabel subTitleLabel;
    /**
     * Created lazily by addLoadingActor and reused, so one spinner instance serves this popup and
     * any container it is placed in.
     */
    protected TextureAssetImage loaderImage;
    /**
     * Current title style. Overloads that take a style name overwrite it, so later overloads that
     * take no style reuse the last one chosen.
     */
    protected Label.LabelStyle titleLabelStyle;
    /**
     * Actor name given to title labels by several builders below.
     */
    public static String POPUP_TITLE = "titleName";
    /**
     * Holds this popup with the popup's center at the group origin, so scaling the group in
     * showOpenAnimation grows and shrinks the popup around its center.
     */
    Group iGroup = new Group();
    /**
     * Set only by initializeIGroup, for popups wider than half the viewport but narrower than the
     * full viewport.
     */
    private boolean playAnimation = false;

    /**
     * Loads the skin and default title style before subclasses build their content, and routes
     * this container's widget clicks to click().
     */
    public PopUp(WidgetId widgetId) {
        super(widgetId);
        initializeDefaultLayout();
        setListener(this);
    }

    /**
     * Sizes the popup explicitly; setBackground(int, int) then centers it and builds iGroup.
     */
    public PopUp(int width, int height, WidgetId widgetId) {
        this(widgetId);
        setBackground(width, height);
    }

    /**
     * The background asset supplies the size; the overridden setBackground then centers the popup
     * and builds iGroup.
     */
    public PopUp(UiAsset uiAssetBG, WidgetId widgetId) {
        this(widgetId);
        setBackground(uiAssetBG);
        setListener(this);
    }


    /**
     * Must run after the size and position are final, because it reads getX, getY, getWidth and
     * getHeight.
     */
    private void initializeIGroup() {
        // Example: a 400x300 popup at (100, 50) gives a group at (300, 200) and a popup at (-200,
        // -150), so it still draws at (100, 50).
        iGroup.addActor(this);
        iGroup.setX(getX() + getWidth() / 2);
        iGroup.setY(getY() + getHeight() / 2);
        setX(-getWidth() / 2);
        setY(-getHeight() / 2);
        // Example: with a viewport 1000 wide, widths from just over 500 up to just under 1000
        // animate, while full-width and small popups do not.
        if (getWidth() > Config.UI_VIEWPORT_WIDTH / 2 && getWidth() < Config.UI_VIEWPORT_WIDTH) {
            playAnimation = true;
        }
    }

    /**
     * Order matters here: super sets the size, setPosition centers using that size, and
     * initializeIGroup then converts the centered position into group coordinates.
     */
    @Override
    public void setBackground(UiAsset backgroundAsset) {
        super.setBackground(backgroundAsset);
        setPosition();
        initializeIGroup();
    }

    /**
     * Same sequence as the asset-based setBackground, with the size given directly.
     */
    protected void setBackground(int width, int height) {
        setWidth(width);
        setHeight(height);
        setPosition();
        initializeIGroup();
    }

    /**
     * Default title style used when a builder gets no style name.
     */
    private void initializeDefaultLayout() {
        skin = KiwiGame.getSkin();
        titleLabelStyle = skin.get(LabelStyleName.POPUP_TITLE.getName(), Label.LabelStyle.class);
    }

    /**
     * Stores the named style in titleLabelStyle before delegating, so it persists for later title
     * calls.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, String labelStyle) {
        titleLabelStyle = skin.get(labelStyle, Label.LabelStyle.class);
        return initTitleAndCloseButton(labelText);
    }

    /**
     * Uses the blue close button, this as the listener, and through the five-argument overload a
     * title top padding of 4 with no close-button padding.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText) {
        return initTitleAndCloseButton(labelText, titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H);
    }

    protected Cell<Container> initTitleAndCloseButton(String labelText, UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, titleLabelStyle, this, closeButton, closeButton_h);
    }

    protected Cell<Container> initTitleAndCloseButton(String labelText, Label.LabelStyle titleStyle,
                                                      UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, titleStyle, this, closeButton, closeButton_h);
    }

    /**
     * Resolves to the title-plus-announcement builder, with this as the listener.
     */
    protected Cell<Container> initTitleAndCloseButton(String titleText, String popUpText,
                                                      UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(titleText, popUpText, this, closeButton, closeButton_h);
    }

    /**
     * No effect until a builder has assigned titleLabel.
     */
    protected void setTitle(String title) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
    }

    /**
     * The int paddings widen to float, so this reaches the full padding overload with the blue
     * close button.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, String labelStyle, int titleTopPadding, int closeButtonTopPadding, int closeButtonRightPadding) {
        titleLabelStyle = skin.get(labelStyle, Label.LabelStyle.class);
        return initTitleAndCloseButton(labelText, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titleTopPadding, closeButtonTopPadding, closeButtonRightPadding);
    }

    /**
     * Defaults: title top padding 0, close button top padding 13, close button right padding 23.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButton(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle) {
        return initTitleSubTitleAndCloseButton(titleLabelText, labelStyle, subLabelText, subLabelStyle, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 0, 13, 23);
    }

    /**
     * Stacks title and subtitle in a vertical container next to a close button.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButton(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle, UiAsset closeButton, UiAsset closeButton_h, int titlePadTop, int closeButtonTopPad, int closeButtonPadRight) {
        titleLabelStyle = skin.get(labelStyle, Label.LabelStyle.class);
        Label.LabelStyle subLabelTextStyle = skin.get(subLabelStyle, Label.LabelStyle.class);
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(this);
        VerticalContainer titleAndSubTitleContainer = new VerticalContainer();

        titleLabel = new CustomLabel(titleLabelText, titleLabelStyle);
        titleLabel.setName(POPUP_TITLE);
        subTitleLabel = new CustomLabel(subLabelText, subLabelTextStyle);
        titleAndSubTitleContainer.add(titleLabel).expand().bottom().center().padTop(UIProperties.SIX.getValue());
        // The negative top padding pulls the subtitle up under the title.
        titleAndSubTitleContainer.add(subTitleLabel).expand().top().center().padTop(-(UIProperties.TEN.getValue()));
        // Left padding equal to the close button width balances the button on the right, so the
        // text stays centered across the row.
        titleAndCloseTable.add(titleAndSubTitleContainer).expand().center().padLeft(closeButton.getWidth()).padTop(titlePadTop);
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(closeButtonPadRight).padTop(closeButtonTopPad);
        // The row fills the popup's width and sits at the top. The returned cell lets callers
        // adjust it further.
        Cell<Container> title = this.add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Builds a back button on the left, a centered title and a close button on the right. Both
     * buttons report to closeListener.
     */
    protected Cell<Container> initTitleAndCloseAndBackButton(String labelText, Label.LabelStyle style, IClickListener closeListener,
                                                             UiAsset closeButton, UiAsset closeButton_h, UiAsset backButton, UiAsset backButton_h, float titleTopPadding, float closeButtonTopPadding, float closeButtonRightPadding, float backButtonTopPadding, float backButtonLeftPadding) {

        Container titleAndCloseBackTable = new Container();
        titleAndCloseBackTable.setListener(closeListener);

        Cell<Button> backButtonCell = titleAndCloseBackTable.addImageButton(backButton, backButton_h, WidgetId.BACK_BUTTON);
        backButtonCell.width(backButton.getWidth()).height(backButton.getHeight()).left().padLeft(backButtonLeftPadding).padTop(backButtonTopPadding);

        titleLabel = new CustomLabel(labelText, style);
        titleLabel.setName(POPUP_TITLE);
        // The title is padded on each side by a button width, so it stays centered between the two
        // buttons.
        titleAndCloseBackTable.add(titleLabel).expand().center().padLeft(closeButton.getWidth()).padTop(titleTopPadding).padRight(backButton.getWidth());
        Cell<Button> closeButtonCell = titleAndCloseBackTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = this.add(titleAndCloseBackTable).expandX().fillX().top();
        return title;
    }

    /**
     * Initializes the title and close buttons on the table. The various positions can be defined too. Recommended only
     * for overriding the paddings otherwise use the above init method.
     *
     * @param labelText            The text of the title.
     * @param style                The style of the text.
     * @param closeListener        The listener that will be implemented for the popup, generally set as this and each
     *                             pop as an implement of the IClickListener and implement the click method.
     * @param closeButton          The Icon to show the close button.
     * @param titleTopPadding      Padding from the top, from the title.
     * @param closeButtonTopPadding padding top of the close button.
     * @param closeButtonRightPadding Padding right of the close button.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, Label.LabelStyle style, IClickListener closeListener,
                                                      UiAsset closeButton, UiAsset closeButton_h, float titleTopPadding, float closeButtonTopPadding, float closeButtonRightPadding) {
        //Registers the close button asset as required.
        setRequiredAsset(closeButton.getAsset());

        // The close and title widgets report clicks to closeListener, which is this for the
        // convenience overloads.
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(closeListener);

        titleLabel = new CustomLabel(labelText, style);
        titleLabel.setName(POPUP_TITLE);
        titleLabel.setAlignment(Align.center);
        // Registering under WidgetId.POPUP_TITLE lets the title be looked up by widget id as well
        // as by name.
        register(WidgetId.POPUP_TITLE, titleLabel);
        titleAndCloseTable.add(titleLabel).expand().padLeft(closeButton.getWidth()).padTop(titleTopPadding).top();
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        // No explicit width or height is given, so the button cell takes the button's own
        // preferred size.
        closeButtonCell.right().top().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = this.add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Title-only variant: no close button and no click listener on the row.
     */
    protected Cell<Container> initTitle(String labelText, Label.LabelStyle style, float titleTopPadding) {

        Container titleAndCloseTable = new Container();
        titleLabel = new CustomLabel(labelText, style);
        titleLabel.setName(POPUP_TITLE);
        titleLabel.setAlignment(Align.center);
        register(WidgetId.POPUP_TITLE, titleLabel);
        titleAndCloseTable.add(titleLabel).expand().padTop(titleTopPadding).top();
        Cell<Container> title = this.add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }



    /**
     * Back button on the left, centered title, close button on the right. Same padding scheme as
     * the full close-button overload.
     */
    protected Cell<Container> initTitleBackAndCloseButton(String labelText, Label.LabelStyle style, IClickListener closeListener,
                                                          UiAsset closeButton, UiAsset closeButton_h, UiAsset backButton, UiAsset backButton_h, float titleTopPadding, float backButtonTopPadding, float backButtonLeftPadding, float closeButtonTopPadding, float closeButtonRightPadding) {

        //Registers the close button asset as required.
        setRequiredAsset(closeButton.getAsset());
        Container titleAndCloseTable = new Container(this);
        // Added before the title so it occupies the leftmost cell of the row.
        Cell<Button> backButtonCell = titleAndCloseTable.addImageButton(backButton, backButton_h, WidgetId.BACK_BUTTON);
        backButtonCell.left().top().padLeft(backButtonLeftPadding).padTop(backButtonTopPadding);
        titleAndCloseTable.setListener(closeListener);
        titleLabel = new CustomLabel(labelText, style);
        titleLabel.setName(POPUP_TITLE);
        titleLabel.setAlignment(Align.center);
        register(WidgetId.POPUP_TITLE, titleLabel);
        titleAndCloseTable.add(titleLabel).expand().padRight(backButton.getWidth()).padLeft(closeButton.getWidth()).padTop(titleTopPadding).top();
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.right().top().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = this.add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }


    /**
     * Fixed paddings: 4 above the title, 0 above and to the right of the close button.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, Label.LabelStyle style, IClickListener closeListener,
                                                      UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, style, closeListener,
                closeButton, closeButton_h, 4, 0, 0);
    }

    /**
     * Wrapping needs a fixed width, so the label gets a 500x144 cell. The row is added 5 below
     * whatever was added before it.
     */
    protected Cell<Container> addDescription(String descriptionText, String descriptionStyle) {
        Label.LabelStyle descLabelStyle = skin.get(descriptionStyle, Label.LabelStyle.class);
        Container descTable = new Container();
        Label descLabel = new CustomLabel(descriptionText, descLabelStyle);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.center);
        int height = 144;
        int width = 500;
        descTable.add(descLabel).width(width).height(height).center();
        return add(descTable).fillX().left().padTop(5);

    }

    /**
     * Puts the title above an announcement line in the HYBREA_18 style. This title label is
     * neither named nor registered, but setTitle still works because titleLabel is assigned.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, String popUpText, IClickListener closeListener,
                                                      UiAsset closeButton, UiAsset closeButton_h) {

        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(closeListener);

        Table titleBox = new Table();

        titleLabel = new CustomLabel(labelText, titleLabelStyle);

        titleBox.add(titleLabel).expand();
        titleBox.row();
        Label announcement = new CustomLabel(popUpText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));

        titleBox.add(announcement).expand();
        titleAndCloseTable.add(titleBox).expand();
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(7);
        // Unlike the other title rows, this cell also expands vertically.
        Cell<Container> title = this.add(titleAndCloseTable).expand().fillX().top();
        return title;
    }

    /**
     * Adds the spinner as a centered, expanding cell of this popup.
     */
    protected void addLoadingActor() {
        if (loaderImage == null)
            loaderImage = new TextureAssetImage(SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER));
        addImage(loaderImage).expand().center();
    }

    /**
     * The cell is ignored so layout no longer reserves space for it. The actor is then removed and
     * the hierarchy invalidated so the popup relays out. Nothing happens if no spinner was ever
     * created.
     */
    protected void removeLoadingActor() {
        if (loaderImage != null) {
            Cell imageCell = getCell(loaderImage);
            if (imageCell != null) {
                imageCell.ignore();
            }
            removeActor(loaderImage);
            invalidateHierarchy();
        }
    }

    /**
     * Places the shared spinner inside the given container rather than the popup itself.
     */
    protected void addLoadingActor(Container container) {
        if (loaderImage == null)
            loaderImage = new TextureAssetImage(SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER));
        container.addImage(loaderImage).expand();
    }

    /**
     * Mirror of removeLoadingActor() for a spinner placed in a container. Pass the same container
     * that was used to add it.
     */
    protected void removeLoadingActor(Container container) {
        if (loaderImage != null) {
            Cell imageCell = container.getCell(loaderImage);
            if (imageCell != null) {
                imageCell.ignore();
            }
            container.removeActor(loaderImage);
            container.invalidateHierarchy();
        }
    }

    /**
     * The title stack is positioned freely by y, while the close button is a top-right table cell
     * padded 10 from both edges.
     */
    protected GameStack initTitleAndCloseButton(String titleText, int titleHeight,
                                                int stackWidth, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName) {

        GameStack titleStack = initTitle(titleText, titleHeight, stackWidth, labelStyleName);
        addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON).top().right().expand().padRight(10).padTop(10);
        return titleStack;
    }

    /**
     * The stack is added with addActor rather than as a cell, so table layout does not move it.
     * Its y is set directly to titleHeight.
     */
    protected GameStack initTitle(String titleText, int titleHeight,
                                  int stackWidth, LabelStyleName labelStyleName) {
        GameStack titleStack = new GameStack(WidgetId.TITLE_STACK, stackWidth, 0);

        Label titleLabel = new CustomLabel(titleText, KiwiGame.getSkin().getStyle(labelStyleName));
        titleLabel.setName(POPUP_TITLE);
        titleLabel.setAlignment(Align.bottom, Align.center);
        titleStack.addActor(titleLabel);

        titleStack.setY(titleHeight);
        addActor(titleStack);
        return titleStack;
    }

    /**
     * Title and subtitle share one table inside a free-positioned stack at y = height. The table
     * is returned so callers can adjust it; neither label is named or registered.
     */
    protected Table initTitleDescAndCloseButton(String title, String subTitle,
                                                LabelStyleName titleStyle, LabelStyleName subTitleStyle,
                                                int height, int padSubtitleBelowTitle, int stackWidth, UiAsset closeButton,
                                                UiAsset closeButton_h) {

        GameStack titleStack = new GameStack();
        titleStack.setWidth(stackWidth);
        titleStack.setY(height);
        Table titleTable = new Table();
        Label titleLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(titleStyle));
        titleLabel.setAlignment(Align.bottom, Align.center);
        titleTable.add(titleLabel);
        titleTable.row();
        Label titleDesc = new CustomLabel(subTitle, KiwiGame.getSkin().getStyle(subTitleStyle));
        titleDesc.setAlignment(Align.bottom, Align.center);
        titleTable.add(titleDesc).padTop(padSubtitleBelowTitle);
        titleStack.addActor(titleTable);
        addActor(titleStack);
        addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON).top().right().expand().padRight(10).padTop(10);
        return titleTable;

    }

    /**
     * Centers within the UI viewport. Example: a viewport 1000 wide and a popup 600 wide give x =
     * 200.
     */
    protected void setPosition() {
        setX((Config.UI_VIEWPORT_WIDTH - getWidth()) / 2);
        setY((Config.UI_VIEWPORT_HEIGHT - getHeight()) / 2);
    }

    /**
     * The base deactivation runs first, then the popup leaves PopupGroup, then guided tasks are
     * told it closed.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        PopupGroup.getInstance().deactivatePopUp(this);
        KiwiGame.uiStage.getGuidedTaskGroup().onDeactivate(this);
    }

    /**
     * PopupGroup decides whether this popup may show now. If it refuses, nothing else runs and
     * false is returned.
     */
    @Override
    public boolean activate() {
        if (PopupGroup.getInstance().checkAndActivatePopUp(this)) {
            // Re-arming firstDraw makes the open animation, the PopupGroup.activate call and the
            // sound run again on the next drawable frame after each activation.
            firstDraw = true;
            sendPopUpShownEvent();
            KiwiGame.uiStage.getGuidedTaskGroup().onActivate(this);
            return super.activate();
        }
        return false;
    }

    /**
     * Logs only when the lowercased widget name is listed in genericPopupActivatedEvents; a null
     * list disables logging. The first-play flag is sent as the text "true" or "false".
     */
    public void sendPopUpShownEvent() {
        String eventSource = Utility.toLowerCase(popupWidgetName());
        if (GameParameter.genericPopupActivatedEvents != null && GameParameter.genericPopupActivatedEvents.contains(eventSource)) {
            EventManager.logGenericPopupEvent(Config.GENERIC_POPUP_SHOWN_EVENT, User.getLevel(DbResource.Resource.XP), eventSource, KiwiGame.deviceApp.isFirstTimePlay()+"", null);
        }

    }

    protected void playSound() {
        if (this instanceof JamPopup|| this instanceof HappinessPopUp || this instanceof FUEOutroPopUp) {
        } else if (this instanceof QuestComplete) {
        } else {
        }
    }

    protected abstract void pushRequiredTextureAssets();

    /**
     * True from construction or activate() until the first act() in which the popup is drawable.
     */
    boolean firstDraw = true;

    /**
     * Set by markToStash; the next act() clears it and calls stash(), so the removal happens
     * during the stage update rather than at the caller.
     */
    public boolean isMarkedToStash = false;
    
    /**
     * super.act runs first so running actions, including the open animation, advance this frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (firstDraw) {
            // The first-draw work waits until isDrawable() is true, and clearing firstDraw
            // afterwards limits it to once per activation.
            if (isDrawable()) {
                if(playAnimation){
                    showOpenAnimation();
                }
                PopupGroup.getInstance().activate();
                playSound();
                firstDraw = false;
            }
        }
        if(isMarkedToStash) {
            // The flag is cleared before stash() so a later act() cannot stash the popup a second
            // time.
            isMarkedToStash=false;
            stash();
        }
    }

    /**
     * Scales iGroup to 1.04 over 0.15s, to 0.96 over 0.05s, then back to 1.0 over 0.05s: 0.25s in
     * all, pivoting on the popup's center.
     */
    private void showOpenAnimation() {
        iGroup.addAction(Actions.sequence(Actions.scaleTo(1.04f, 1.04f, 0.15f),
                Actions.scaleTo(0.96f, 0.96f, 0.05f),  Actions.scaleTo(1f, 1f, 0.05f) ));
    }

    /**
     * Only CLOSE_BUTTON is handled here; other ids, including BACK_BUTTON, do nothing unless a
     * subclass overrides this method.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
        }
    }

    @Override
    public void unfocus() {
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

    @Override
    public void focus() {
    }

    /**
     * Defers the stash to the next act() call.
     */
    public void markToStash() {
        isMarkedToStash = true;
    }
    /**
     * Empty hook for subclasses.
     */
    public void onOuterTap() {}

    /**
     * If a close button is registered, the press goes through click() so that any subclass close
     * handling runs; otherwise the popup is stashed directly.
     */
    public void onBackPressed() {
        Actor closeButton = KiwiGame.uiStage.getWidget(this, WidgetId.CLOSE_BUTTON);
        if(closeButton != null) {
            click(WidgetId.CLOSE_BUTTON);
        } else {
            stash();
        }
    }
    
    /**
     * Deactivates, then hides the on-screen keyboard so it does not stay open after a text field
     * in the popup closes.
     */
    public void stash() {
        deactivate();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Enum constant name of widgetId. Callers lowercase it before comparing with the event lists.
     */
    public String popupWidgetName() {
        return this.widgetId.name();
    }


    /**
     * Always stashes. Only when closeAction is true and the lowercased name is in
     * genericPopupCloseEvents is a close event logged, with the label "close".
     */
    public void stash(boolean closeAction) {
        stash();
        if(closeAction){
            String eventSource = Utility.toLowerCase(popupWidgetName());
            if(GameParameter.genericPopupCloseEvents != null && GameParameter.genericPopupCloseEvents.contains(eventSource)) {
                EventManager.logGenericPopupEvent(Config.GENERIC_POPUP_CLOSE_EVENT, User.getLevel(DbResource.Resource.XP), eventSource,"close",null);
            }

        }
    }
    
    /**
     * Return the priority of the popup, by default the one of the default meta data.
     */
    public int getPriority() {
        // Subclasses override this to change their priority.
        return PopUpMetaData.DEFAULT_META_DATA.getPriority();
    }
    
    /**
     * Return whether the popup can override others, by default as in the default meta data.
     */
    public boolean canOverride() {
        // Subclasses override this to change whether they can override other popups.
        return PopUpMetaData.DEFAULT_META_DATA.getCanOverride();
    }

    /**
     * True only when this actor's name equals the name of the jam, game exit, sell item or shop
     * popup widget.
     */
    public boolean isUnblocked(){
        return getName().equals(WidgetId.JAM_POPUP.getName()) || getName().equals(WidgetId.GAME_EXIT_POPUP.getName())
                || getName().equals(WidgetId.SELL_ITEM_POPUP.getName())|| getName().equals(WidgetId.SHOP_POPUP.getName());
    }

    /**
     * Adds a spinning flare to the container. The flare is offset by half its size so it rotates
     * around its center at the group origin.
     */
    public static void addRotatingImage(Container container, float scale, float x, float y){
        Group flareGroup = new Group();
        Image flare = new TextureAssetImage(UiAsset.FLARE);
        flare.setX(-UiAsset.FLARE.getWidth() / 2);
        flare.setY(-UiAsset.FLARE.getHeight() / 2);
        flareGroup.addActor(flare);
        // Registers the flare texture as a required asset of the container.
        container.setRequiredAsset(UiAsset.FLARE.getAsset());
        flareGroup.setX(x);
        flareGroup.setY(y);
        flareGroup.setScale(scale);
        container.addActor(flareGroup);
        // 10000000 * 100 is 1,000,000,000, which fits in an int. Each repeat turns the flare 75
        // degrees clockwise over one second, so it keeps spinning for as long as the popup is
        // shown.
        flareGroup.addAction(Actions.repeat(10000000 * 100, Actions.rotateBy(-75, 1)));
    }

    /**
     * Default allows display; subclasses override this to refuse.
     */
    protected boolean canDisplay(){
        return true;
    }
    /**
     * Builds the image path under ANNOUNCERS_PATH and passes panda.png in the same folder as the
     * fallback path.
     */
    public GameAssetManager.TextureAsset getAnnouncer(String announcerImage) {
        String imagePath = Config.ANNOUNCERS_PATH + announcerImage;
        String defaultImagePath = Config.ANNOUNCERS_PATH + "panda.png";
        return GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
    }
}
