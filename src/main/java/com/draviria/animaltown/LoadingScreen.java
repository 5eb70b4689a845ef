/*
 * Draws the boot and transition screens with libGDX: a fading logo, a background with a progress
 * bar, and a still image shown after a pause. render picks a screen from currentState on each
 * frame. The logo sequence ends by switching to LOADING and sliding the progress container into
 * place. pause and hide dispose textures and change state, so later frames either rebuild them
 * lazily or draw nothing. Images and groups are created on first use and kept in nullable fields,
 * and a nulled field marks its texture for reloading.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.VerticalContainer;

public class LoadingScreen implements Screen {

	/**
	 * A null currentState falls through to the final else in render and draws the resume image.
	 */
	enum ScreenState {
		LOGO, LOADING, RESUMING, INACTIVE, SWITCHING
	}

	public ScreenState currentState = null;
	private Image logo = null;
	public Group group = null;
	private Image loadingLabel = null;
	private Texture logoTexture = null;
	private Texture resumeTexture = null;
	private Texture loadingTextTexture = null;

	/**
	 * The constructor starts in LOADING, so the logo sequence runs only if a caller sets
	 * currentState to LOGO.
	 */
	public LoadingScreen(SpriteBatch batch) {
		this.batch = batch;
		currentState = ScreenState.LOADING;
		// Field initializers run before this body, so projectionMatrix already exists here; it
		// maps batch coordinates one-to-one to window pixels as measured at this moment.
		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	private Matrix4 projectionMatrix = new Matrix4();
	/**
	 * Zero means the logo's action sequence has not been queued yet; both the end of that sequence
	 * and pause set it back to zero.
	 */
	private int renderIndex = 0;

	@Override
	public void render(float delta) {
		if (currentState == ScreenState.INACTIVE)
			return;
		// In LOGO the container is built and acted on each frame without being drawn, so the
		// moveTo queued at the end of the logo sequence has an actor to move.
		if (currentState == ScreenState.LOGO) {
			renderLogoScreen();
			initializeProgressbarContainer(false);
		} else if (currentState == ScreenState.LOADING) {
			// The container must be built first because renderLoadingScreen dereferences both
			// progressBar and group.
			initializeProgressbarContainer(false);
			renderLoadingScreen();
		} else if (currentState == ScreenState.SWITCHING) {
			initializeSwitchLocationScreen();
			renderSwitchLocationScreen();
		} else if(currentState == ScreenState.RESUMING){
			renderResumeScreen();
		} else {
			renderResumeScreen();
		}
		// This is drawn after the screen so the UI stage appears on top of it.
		if (KiwiGame.getNetworkMonitor().isConnectionError() || KiwiGame.showPopupDuringLaunch) {
			KiwiGame.uiStage.act(Gdx.graphics.getDeltaTime());
			KiwiGame.uiStage.draw();
		}
	}

	private void renderLogoScreen() {
		if (logo == null) {
			initializeLogoScreen();
		}
		if (renderIndex == 0) {
			// Timing: 1 s fade in, a 3 s hold, then a 1 s fade out, then the custom action; about
			// 5 s after the first logo frame the state becomes LOADING and the progress container
			// slides to (0,0) over 2 s.
			SequenceAction actions = Actions.sequence(Actions.fadeIn(1), Actions.delay(3, Actions.fadeOut(1)),
					new Action() {

						@Override
						public boolean act(float delta) {
							currentState = ScreenState.LOADING;
							renderIndex = 0;
							progressBarContainer.addAction(Actions.moveTo(0, 0, 2));
							// Returning true marks the action as complete, so it runs only once.
							return true;
						}
					});
			logo.addAction(actions);
			// The increment keeps later frames from queuing the sequence again.
			renderIndex++;
		}
		paintWhiteScreen();
		logo.act(Gdx.graphics.getDeltaTime());
		batch.setProjectionMatrix(projectionMatrix);
		batch.begin();
		logo.draw(batch, 1);
		batch.end();
	}

	/**
	 * PER_PERCENTAGE_UPDATE_TIME and BUFFER_LOADING_TIME are compared against differences of
	 * System.currentTimeMillis, so both are in milliseconds.
	 */
	private static final int PER_UPDATE_UNIT = 1;
	private static final float PER_PERCENTAGE_UPDATE_TIME = 1f;
	private static final int BUFFER_LOADING_TIME = 5000;
	private static final int BUFFER_LOADING_MAX_PERCENTAGE = 90;
	private long lastUpdateTime = 0;

	/**
	 * Steers the bar toward KiwiGame.getProgress(). When the bar is behind and more than 1 ms has
	 * passed since its last change, it moves one step; otherwise it jumps straight to the target.
	 * When it has caught up, it creeps one step every 5000 ms while below 90. Example: target 40,
	 * bar at 30, 16 ms since the last change gives 31.
	 */
	private void updateProgress() {
		int currentProgress = KiwiGame.getProgress() * PER_UPDATE_UNIT;
		long currentTime = System.currentTimeMillis();
		if (progressBar.getCurrentProgressValue() < currentProgress) {
			if ((currentTime - lastUpdateTime) > PER_PERCENTAGE_UPDATE_TIME) {
				progressBar.updateProgressBy(1);
			} else {
				progressBar.updateProgress(currentProgress);
			}
			// The timestamp resets on any change, which restarts the 5000 ms idle window.
			lastUpdateTime = currentTime;
		} else {
			if ((currentTime - lastUpdateTime) > BUFFER_LOADING_TIME && progressBar.getCurrentProgressValue() < BUFFER_LOADING_MAX_PERCENTAGE) {
				progressBar.updateProgressBy(1);
				lastUpdateTime = currentTime;
			}
		}
	}

	/**
	 * Needs progressBar, which exists only after initializeProgressbarContainer has built the
	 * group once.
	 */
	public boolean isProgressComplete() {
		return progressBar.getCurrentProgressValue() >= 100;
	}

	private Image resumeImage = null;
	private Group resumeGroup = new Group();
	private SpriteBatch batch;

	private void renderLoadingScreen() {
		updateProgress();
		// This call runs on every frame in which the bar reads 100 or more.
		if(isProgressComplete())
			BIEvents.logLoadTime();
		group.act(Gdx.graphics.getDeltaTime());
		batch.setProjectionMatrix(projectionMatrix);
		batch.begin();
		progressBar.draw(batch, 1.0f);
		group.draw(batch, 1);
		batch.end();
	}

	public void renderResumeScreen() {
		// A null resumeImage means the texture is absent, either on first use or after
		// disposeUnUsedTextures, so the whole resume group is rebuilt.
		if (resumeImage == null) {
			FileHandle resumeFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(Config.LOADING_SCREEN_IMAGE));
			resumeTexture = new Texture(resumeFileHandle, Config.TEXTURE_FORMAT, false);
			resumeTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			// Layout uses an 800x480 design space, and the group scale then stretches it to the
			// screen.
			TextureRegion resumeScreen = new TextureRegion(resumeTexture, 800, 480);
			resumeImage = new Image(resumeScreen);
			
			getLoadingLabel();
			// Centres the label horizontally in the 800 wide design space; a preferred width of
			// 200 gives x = 300, placed 25 units above the bottom.
			loadingLabel.setX(400.0f - loadingLabel.getPrefWidth() / 2.0f);
			loadingLabel.setY(25);
			
			resumeGroup.addActor(resumeImage);
			resumeGroup.addActor(loadingLabel);
			resumeGroup.setScaleX(Config.scaleX);
			resumeGroup.setScaleY(Config.scaleY);
		}
		// Only the two images are acted; the group itself is drawn but never acted.
		resumeImage.act(Gdx.graphics.getDeltaTime());
		loadingLabel.act(Gdx.graphics.getDeltaTime());
		batch.setProjectionMatrix(projectionMatrix);
		batch.begin();
		resumeGroup.draw(batch, 1);
		batch.end();
	}

	private void paintWhiteScreen() {
		Gdx.gl.glClearColor(Config.LOADING_BACKGROUND_COLOR.r, Config.LOADING_BACKGROUND_COLOR.g, Config.LOADING_BACKGROUND_COLOR.b, Config.LOADING_BACKGROUND_COLOR.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); // GL10 for opengl 1.0
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
		disposeUnUsedTextures();
		// Nulling group makes the next initializeProgressbarContainer call rebuild it and choose
		// its background again.
		group = null;
		// INACTIVE makes render return at once until some caller changes the state.
		currentState = ScreenState.INACTIVE;
	}

	@Override
	public void pause() {
		// The state becomes RESUMING only once the stages exist; before that the current state is
		// kept.
		renderIndex = 0;
		disposeUnUsedTextures();
		if (KiwiGame.areStagesInitialized())
			currentState = ScreenState.RESUMING;
	}

	/**
	 * Drops references and disposes the textures behind these images; render recreates them.
	 */
	private void disposeUnUsedTextures() {
		if (logo != null) {
			logo = null;
			logoTexture.dispose();
		}
		if (resumeImage != null) {
			resumeImage = null;
			resumeTexture.dispose();
			// Clearing the group drops the old actors, so the rebuild in renderResumeScreen does
			// not stack a second image and label.
			resumeGroup.clear();
		}
		if (loadingLabel != null) {
			loadingLabel = null;
			loadingTextTexture.dispose();
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	private void initializeLogoScreen() {
		// load logo
		Texture loadingTexture = logoTexture = new Texture(Gdx.files.internal(Config.LOGO_IMAGE), Config.TEXTURE_FORMAT, false);
		loadingTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		TextureRegion logoTextureRegion = new TextureRegion(loadingTexture, 800, 480);
		logo = new Image(logoTextureRegion);
		// set scale of screen according to graphics resolution
		logo.setScaleX(Config.scaleX);
		logo.setScaleY(Config.scaleY);
	}

	private ProgressBar progressBar;

	private static final int PROGRESS_BAR_SCALE = 1;

	private Label loadingDescLabel;

	/**
	 * Created once for each LoadingScreen and not replaced when group is rebuilt.
	 */
	private VerticalContainer progressBarContainer = new VerticalContainer();


	private void renderSwitchLocationScreen() {
		renderLoadingScreen();
	}

	void initializeSwitchLocationScreen() {
		initializeProgressbarContainer(true);
	}

	/**
	 * Static, so a label created later, even by another instance, starts with the last message
	 * given to showLoadingDesc.
	 */
	private static String loadingDescMsg = "";
	/**
	 * Seconds since the epoch, written each time the container group is built.
	 */
	public static int loadStartTime = 0;

	/**
	 * Builds the label lazily with the text currently in loadingDescMsg, centred both ways.
	 */
	private Label getLoadingDescLabel() {
		if (loadingDescLabel == null) {
			loadingDescLabel = new CustomLabel(loadingDescMsg, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			loadingDescLabel.setAlignment(Align.center, Align.center);
		}
		return loadingDescLabel;

	}

	/**
	 * The message is stored statically as well as set on the label, so a label rebuilt later still
	 * shows it.
	 */
	public void showLoadingDesc(String msg) {
		LoadingScreen.loadingDescMsg = msg;
		getLoadingDescLabel().setText(msg);
		getLoadingDescLabel().setVisible(true);
	}

	/**
	 * When group is null, builds it in layers: the background, then an optional character, then
	 * the container holding the description label and progress bar, all scaled to the screen.
	 * Every call then acts the group so its queued actions advance.
	 */
	void initializeProgressbarContainer(boolean locationSwitch) {
		if (group == null) {
			group = new Group();

			String loadTextureFileName;
			// A location switch uses a fixed transition background; other loads reuse the
			// configured loading image.
			if (locationSwitch) {
				loadTextureFileName = "misc/bgtransition.jpg";
			} else {
				loadTextureFileName = Config.LOADING_SCREEN_IMAGE;
			}

			FileHandle loadTextureFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(loadTextureFileName));
			Texture loadTexture = new Texture(loadTextureFileHandle, Config.TEXTURE_FORMAT, false);
			loadTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			Image loadingScreenImage = new Image(new TextureRegion(loadTexture, 800, 480));
			group.addActor(loadingScreenImage);
			if (locationSwitch) {
				String characterFileName;

				if (Config.isEnemyMode()) {
					characterFileName = "misc/enemy.png";
				} else {
					characterFileName = "misc/base.png";
				}

				FileHandle charFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(characterFileName));
				Texture characterTexture = new Texture(charFileHandle, Config.TEXTURE_FORMAT, false);
				Image characterImage = new Image(new TextureRegion(characterTexture));
				// Aligns the character to the right edge of the 800 wide design space; a 300 pixel
				// wide texture gives x = 500.
				characterImage.setX(800 - characterTexture.getWidth());
				group.addActor(characterImage);

			}
			
			progressBarContainer.add(getLoadingDescLabel());
			// create progress bar
			progressBar = new ProgressBar(UiAsset.LOADING_PROGRESSBAR_BG_VALUE, UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE, UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT, UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT,  0, 100, 0);
			progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_BG_VALUE.getAsset());
			progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE.getAsset());
			progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT.getAsset());
			progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT.getAsset());

			// add to container
			progressBarContainer.add(progressBar);

			group.addActor(progressBarContainer);
			// scale it
			group.setScaleX(Config.scaleX);
			group.setScaleY(Config.scaleY);
			// The millisecond value is divided before the cast, so the int holds a clean seconds
			// count.
			loadStartTime = (int) (System.currentTimeMillis() / 1000);
		}
		// This runs on every call, not only on the first build, so the container's slide animation
		// keeps advancing.
		group.act(Gdx.graphics.getDeltaTime());
	}

	/**
	 * Fills the loadingLabel field instead of returning a value. The texture is loaded from the
	 * path as given, without AssetStorage.
	 */
	private void getLoadingLabel() {
		if (loadingLabel == null) {
			Texture loadingText = loadingTextTexture = new Texture(Gdx.files.internal(Config.LOADING_TEXT_IMAGE), Config.TEXTURE_FORMAT, false);
			loadingText.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			loadingLabel = new Image(loadingText);
		}
	}
}
