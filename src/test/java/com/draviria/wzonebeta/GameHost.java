package com.draviria.wzonebeta;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.backend.ServerSyncService;

import gameserver.GameServerStandIn;

/**
 * Does the host's part for the game under Robolectric: the game server stand-in and Redis on this machine, the
 * activity's life cycle, the services it binds and starts, and the GL thread's calls, frame after frame.
 */
final class GameHost {

	static GameServerStandIn server;
	static Application app;
	static AndroidGraphics graphics;
	static ActivityController<AndroidGame> activity;

	static final GL10 GL = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == String.class ? "OpenGL ES 2.0" : null);

	static void startServers() throws IOException {
		if (server == null) {
			// a new player's base, as the game's server hands it out: a command center and a storage of each kind, and the crane
			// (unless a test set another before the start), and the first quests
			System.getProperties().putIfAbsent("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1,1601:5:5:1");
			System.getProperties().putIfAbsent("gameserver.newUserResources", "gold=500,steel=300,fuel=300,supply=0");
			System.getProperties().putIfAbsent("gameserver.newUserQuests", "003_welcome_wagon");
			server = GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		}
		try (Socket redis = new Socket("127.0.0.1", 6379)) {
			return;
		} catch (IOException e) {
			new ProcessBuilder("redis-server", "--bind", "127.0.0.1", "--port", "6379", "--save", "", "--daemonize", "yes").inheritIO().start();
		}
	}

	/**
	 * Starts the game for a new player with this base ("stateId:x:y:level,...") and these resources ("gold=500,..."), as
	 * the game-server stand-in hands them out, and closes the welcome popup and the level-ups the player's xp brings.
	 */
	static void startGameWith(String newUserAssets, String newUserResources) throws Exception {
		System.setProperty("gameserver.newUserAssets", newUserAssets);
		System.setProperty("gameserver.newUserResources", newUserResources);
		server = GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		startGame(120000);
		tap("PLAY NOW!");
		while (until(() -> find("LEVEL UP!") != null, 100)) {
			tap("RETURN");
		}
	}

	/** Makes the player of this device the server's user of that id, as an earlier session on the device would have. */
	static void playerOfThisDevice(String userId) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(context.getPackageName() + ".app_data", Context.MODE_PRIVATE).edit().putString("kiwi_user_id_007", userId).commit();
	}

	/** Starts AndroidGame and draws frames until the player's base shows, or until the time runs out. */
	static AndroidGame startGame(long timeoutMillis) throws Exception {
		startServers();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each loop of a looping player doubles ShadowMediaPlayer's pending playback events, so that looped music
		// floods the main looper within a minute; a track of twelve days ends in no play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
		Service sync = Robolectric.buildService(ServerSyncService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerSyncService.class),
				sync.onBind(new Intent(app, ServerSyncService.class)));
		activity = Robolectric.buildActivity(AndroidGame.class).create().start().resume();
		AndroidGame game = activity.get();
		graphics = (AndroidGraphics) game.getGraphics();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 800, 480);
		long end = System.currentTimeMillis() + timeoutMillis;
		int baseFrames = 0;
		while (System.currentTimeMillis() < end && baseFrames < 3) {
			frame();
			if (baseShows()) {
				baseFrames++;
			}
		}
		return game;
	}

	/** Starts the game as startGame does and closes the welcome popup, as a player does first. */
	static void play() throws Exception {
		startGame(120000);
		tap("PLAY NOW!");
		frames(10);
	}

	/** The player leaves the game for a while and comes back to it. */
	static void away(Duration duration) throws Exception {
		withFramesAside(() -> activity.pause());
		activity.stop();
		ShadowSystemClock.advanceBy(duration);
		activity.restart().start().resume();
		frame();
	}

	/** The player leaves the game for six minutes and comes back: the game asks for a reload and starts again from the server. */
	static void startAgain() throws Exception {
		away(Duration.ofMinutes(6));
		tap(UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText());
		if (!until(() -> find(UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText()) == null && baseShows(), 3000)) {
			throw new AssertionError("the base does not show again:\n" + describeScreen());
		}
	}

	/** One frame: draws, lets the frame's time pass on the device's clock, and runs the services the game started. */
	static void frame() throws Exception {
		graphics.onDrawFrame(GL);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		runStartedServices(app);
		Thread.sleep(20);
	}

	/**
	 * Runs an activity step that waits for the GL thread's next frame (a pause, a destroy), as the device does: frames
	 * are drawn on another thread meanwhile.
	 */
	static void withFramesAside(Runnable step) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		Thread gl = new Thread(() -> {
			while (!done.get()) {
				graphics.onDrawFrame(GL);
				Thread.yield();
			}
		});
		gl.start();
		try {
			step.run();
		} finally {
			done.set(true);
			gl.join();
		}
	}

	static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Draws frames until the condition holds, at most maxFrames; answers whether it holds. */
	static boolean until(BooleanSupplier condition, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frame();
		}
		return condition.getAsBoolean();
	}

	/** The first visible actor, of the HUD and popups and then of the base, whose name or text is the given one. */
	static Actor find(String nameOrText) {
		Actor found = KiwiGame.uiStage == null ? null : find(KiwiGame.uiStage.getRoot(), nameOrText);
		return found != null || KiwiGame.gameStage == null ? found : find(KiwiGame.gameStage.getRoot(), nameOrText);
	}

	private static Actor find(Actor actor, String nameOrText) {
		if (!actor.isVisible()) {
			return null;
		}
		if (nameOrText.equals(actor.getName()) || actor instanceof Label && nameOrText.contentEquals(((Label) actor).getText())
				|| actor instanceof TextButton && nameOrText.contentEquals(((TextButton) actor).getText())) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, nameOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws frames until an actor of that name or text shows and a touch at its centre reaches it; fails when none shows. */
	static Actor await(String nameOrText) throws Exception {
		if (!until(() -> find(nameOrText) != null && drawn(find(nameOrText)) && hitsAtCentre(find(nameOrText)), 500)) {
			Actor actor = find(nameOrText);
			Vector2 point = actor == null ? null : centre(actor);
			throw new AssertionError(nameOrText + " does not show where a touch reaches it"
					+ (actor == null ? "" : ": a touch at " + point + " hits " + actor.getStage().hit(point.x, point.y, true)) + "\n" + describeScreen());
		}
		return find(nameOrText);
	}

	/** Draws frames until an actor of that name or text shows (a title, a text: no touch needed); fails when none shows. */
	static Actor awaitShown(String nameOrText) throws Exception {
		if (!until(() -> find(nameOrText) != null, 500)) {
			throw new AssertionError(nameOrText + " does not show:\n" + describeScreen());
		}
		return find(nameOrText);
	}

	/** The close button of the popup that holds the actor. */
	static Actor closeButtonOf(Actor inPopup) {
		Actor popup = inPopup;
		while (!(popup instanceof PopUp)) {
			popup = popup.getParent();
		}
		return ((PopUp) popup).findActor("close_button");
	}

	static Vector2 centre(Actor actor) {
		return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
	}

	/** Whether the actor draws: no container around it still waits for its assets, so it stays where its layout put it. */
	private static boolean drawn(Actor actor) {
		for (Actor around = actor; around != null; around = around.getParent()) {
			if (around instanceof Container && !((Container) around).isDrawable()) {
				return false;
			}
		}
		return true;
	}

	private static boolean hitsAtCentre(Actor actor) {
		Vector2 point = centre(actor);
		Actor hit = actor.getStage() == null ? null : actor.getStage().hit(point.x, point.y, true);
		return hit != null && (hit == actor || hit.isDescendantOf(actor));
	}

	/** Touches the actor at its centre, as a finger would, through the game's input processor; a frame between. */
	static void tap(Actor actor) throws Exception {
		Vector2 point = centre(actor);
		Stage stage = actor.getStage();
		if (!hitsAtCentre(actor)) {
			Actor hit = stage.hit(point.x, point.y, true);
			throw new AssertionError("a touch on " + actor + " at " + point + " hits " + hit + (hit == null ? "" : " in " + hit.getParent()));
		}
		stage.stageToScreenCoordinates(point);
		Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
		frame();
		Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
		frame();
	}

	/** Drags the actor from its centre by (dx, dy) screen pixels, as a finger would: down, ten moves a frame apart, up. */
	static void drag(Actor actor, int dx, int dy) throws Exception {
		Vector2 point = actor.getStage().stageToScreenCoordinates(centre(actor));
		Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
		frame();
		for (int i = 1; i <= 10; i++) {
			Gdx.input.getInputProcessor().touchDragged((int) point.x + dx * i / 10, (int) point.y + dy * i / 10, 0);
			frame();
		}
		Gdx.input.getInputProcessor().touchUp((int) point.x + dx, (int) point.y + dy, 0, 0);
		frame();
	}

	static void tap(String nameOrText) throws Exception {
		tap(await(nameOrText));
	}

	/** The visible text fields of the HUD and popups, in the order they were added. */
	static List<TextField> fields() {
		List<TextField> fields = new ArrayList<TextField>();
		collectFields(KiwiGame.uiStage.getRoot(), fields);
		return fields;
	}

	private static void collectFields(Actor actor, List<TextField> fields) {
		if (actor.isVisible() && actor instanceof TextField) {
			fields.add((TextField) actor);
		} else if (actor.isVisible() && actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				collectFields(child, fields);
			}
		}
	}

	/** Touches the field, as a finger would to focus it, and types the text key after key. */
	static void type(TextField field, String text) throws Exception {
		until(() -> hitsAtCentre(field), 500);
		tap(field);
		for (char c : text.toCharArray()) {
			Gdx.input.getInputProcessor().keyTyped(c);
			frame();
		}
	}

	/** The services started so far, one each, as the device keeps one that runs and hands it each intent started for it. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> service = services.get(cls.getName());
			if (service == null) {
				service = Robolectric.buildService(cls, intent).create();
				services.put(cls.getName(), service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/**
	 * Brings the actor of the game stage to the screen's centre as a finger does: drags the ground at the screen's centre
	 * toward it, a third of the screen at most each time, until it is about there or the map pans no further.
	 */
	static void panTo(Actor actor) throws Exception {
		for (int i = 0; i < 20; i++) {
			Vector2 point = actor.getStage().stageToScreenCoordinates(centre(actor));
			int dx = Math.max(-Gdx.graphics.getWidth() / 3, Math.min(Gdx.graphics.getWidth() / 3, Gdx.graphics.getWidth() / 2 - (int) point.x));
			int dy = Math.max(-Gdx.graphics.getHeight() / 3, Math.min(Gdx.graphics.getHeight() / 3, Gdx.graphics.getHeight() / 2 - (int) point.y));
			if (Math.abs(dx) < 30 && Math.abs(dy) < 30) {
				return;
			}
			Vector2 camera = new Vector2(KiwiGame.gameStage.camera.position.x, KiwiGame.gameStage.camera.position.y);
			drag(MyTileActor.getScreenCenterTileActor(), dx, dy);
			if (camera.epsilonEquals(KiwiGame.gameStage.camera.position.x, KiwiGame.gameStage.camera.position.y, 8)) {
				return;
			}
		}
	}

	/** Brings the actor of the game stage into view and touches it where a touch reaches it, the nearest to its centre. */
	static void tapOnBase(Actor actor) throws Exception {
		Vector2 point = null;
		for (int i = 0; i < 200 && point == null; i++) {
			panTo(actor);
			frame();
			point = touchPoint(actor);
		}
		if (point == null) {
			Vector2 centre = centre(actor);
			throw new AssertionError("no touch reaches " + actor + ": at its centre " + centre + " a touch hits " + actor.getStage().hit(centre.x, centre.y, true)
					+ ", under " + hudOver(actor.getStage(), centre) + "\n" + describeScreen());
		}
		touch(actor.getStage(), point);
	}

	/** Touches the stage at this point of it, as a finger would, through the game's input processor; a frame between. */
	static void touch(Stage stage, Vector2 point) throws Exception {
		Vector2 screen = stage.stageToScreenCoordinates(point.cpy());
		Gdx.input.getInputProcessor().touchDown((int) screen.x, (int) screen.y, 0, 0);
		frame();
		Gdx.input.getInputProcessor().touchUp((int) screen.x, (int) screen.y, 0, 0);
		frame();
	}

	/** The point of the stage, of those over the actor where a touch reaches it and not the HUD's, the nearest to its centre; null when none. */
	private static Vector2 touchPoint(Actor actor) {
		Vector2 best = null;
		for (float fy = 0.025f; fy < 1; fy += 0.05f) {
			for (float fx = 0.025f; fx < 1; fx += 0.05f) {
				Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
				Actor hit = actor.getStage().hit(point.x, point.y, true);
				if (hit != null && (hit == actor || hit.isDescendantOf(actor)) && hudOver(actor.getStage(), point) == null
						&& (best == null || Math.abs(fy - 0.5f) + Math.abs(fx - 0.5f) < Math.abs(best.y - 0.5f) + Math.abs(best.x - 0.5f))) {
					best = new Vector2(fx, fy);
				}
			}
		}
		return best == null ? null : actor.localToStageCoordinates(new Vector2(actor.getWidth() * best.x, actor.getHeight() * best.y));
	}

	/** The actor of the HUD or a popup that lies over this point of the base, and so takes the touch first; or null. */
	private static Actor hudOver(Stage stage, Vector2 point) {
		if (stage == KiwiGame.uiStage) {
			return null;
		}
		Vector2 ui = KiwiGame.uiStage.screenToStageCoordinates(stage.stageToScreenCoordinates(point.cpy()));
		return KiwiGame.uiStage.hit(ui.x, ui.y, true);
	}

	/** The visible actor placed on the game stage for the asset of that id (e.g. "steelplant"), one that a touch at its centre reaches first; or null. */
	static MyPlaceableActor placed(String assetId) {
		Actor touchable = first(KiwiGame.gameStage.getRoot(), actor -> placed(actor, assetId) && hitsAtCentre(actor));
		return (MyPlaceableActor) (touchable != null ? touchable : first(KiwiGame.gameStage.getRoot(), actor -> placed(actor, assetId)));
	}

	private static boolean placed(Actor actor, String assetId) {
		return actor instanceof MyPlaceableActor && actor.isVisible() && ((MyPlaceableActor) actor).userAsset != null
				&& assetId.equals(((MyPlaceableActor) actor).userAsset.getAsset().id);
	}

	/** The first actor, the given one or one within it, that passes the test; or null. */
	static Actor first(Actor actor, Predicate<Actor> test) {
		if (test.test(actor)) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = first(child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean baseShows() {
		return KiwiGame.loadingScreen != null && "INACTIVE".equals(String.valueOf(KiwiGame.loadingScreen.currentState))
				&& KiwiGame.gameStage != null && KiwiGame.uiStage != null && KiwiGame.areStagesInitialized();
	}

	/** What the screen shows: the visible actors of the game stage's top level and of the HUD, with their texts. */
	static String describeScreen() {
		StringBuilder out = new StringBuilder();
		if (KiwiGame.gameStage != null) {
			Map<String, Integer> placed = new TreeMap<String, Integer>();
			count(KiwiGame.gameStage.getRoot(), placed);
			out.append("base: ").append(placed).append('\n');
		}
		if (KiwiGame.uiStage != null) {
			describe(KiwiGame.uiStage.getRoot(), 0, out);
		}
		return out.toString();
	}

	private static void count(Actor actor, Map<String, Integer> placed) {
		if (actor instanceof MyPlaceableActor && actor.isVisible() && ((MyPlaceableActor) actor).userAsset != null) {
			placed.merge(((MyPlaceableActor) actor).userAsset.getAsset().id, 1, Integer::sum);
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				count(child, placed);
			}
		}
	}

	private static void describe(Actor actor, int depth, StringBuilder out) {
		if (!actor.isVisible()) {
			return;
		}
		String text = actor instanceof Label ? " \"" + ((Label) actor).getText() + "\""
				: actor instanceof TextButton ? " [" + ((TextButton) actor).getText() + "]" : "";
		if (depth > 0 && (depth < 4 || text.length() > 0)) {
			out.append("  ".repeat(Math.min(depth, 8))).append(actor.getClass().getSimpleName()).append(actor.getName() == null ? "" : " " + actor.getName()).append(text)
					.append('\n');
		}
		if (actor instanceof Group && !(actor instanceof TextButton)) {
			for (Actor child : ((Group) actor).getChildren()) {
				describe(child, depth + 1, out);
			}
		}
	}
}
