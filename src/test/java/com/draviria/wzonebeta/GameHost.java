package com.draviria.wzonebeta;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.backend.ServerSyncService;

import gameserver.GameServerStandIn;

/**
 * Does the host's part for the game under Robolectric: the game server stand-in and Redis on this machine, the
 * activity's life cycle, the services it binds and starts, and the GL thread's calls, frame after frame.
 */
final class GameHost {

	static GameServerStandIn server;

	static final GL10 GL = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == String.class ? "OpenGL ES 2.0" : null);

	static void startServers() throws IOException {
		if (server == null) {
			// a new player's base, as the game's server hands it out: a command center and a storage of each kind
			System.setProperty("gameserver.newUserAssets", "102:0:0:1,402:6:0:1,502:0:6:1");
			System.setProperty("gameserver.newUserResources", "gold=500,steel=300,fuel=300,supply=0");
			server = GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		}
		try (Socket redis = new Socket("127.0.0.1", 6379)) {
			return;
		} catch (IOException e) {
			new ProcessBuilder("redis-server", "--bind", "127.0.0.1", "--port", "6379", "--save", "", "--daemonize", "yes").inheritIO().start();
		}
	}

	/** Starts AndroidGame and draws frames until the player's base shows, or until the time runs out. */
	static AndroidGame startGame(long timeoutMillis) throws Exception {
		startServers();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Service sync = Robolectric.buildService(ServerSyncService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerSyncService.class),
				sync.onBind(new Intent(app, ServerSyncService.class)));
		AndroidGame game = Robolectric.buildActivity(AndroidGame.class).create().start().resume().get();
		AndroidGraphics graphics = (AndroidGraphics) game.getGraphics();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 800, 480);
		long end = System.currentTimeMillis() + timeoutMillis;
		int baseFrames = 0;
		while (System.currentTimeMillis() < end && baseFrames < 3) {
			graphics.onDrawFrame(GL);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the frame's time passes on the device's clock too
			runStartedServices(app);
			if (baseShows()) {
				baseFrames++;
			}
			Thread.sleep(20);
		}
		return game;
	}

	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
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
