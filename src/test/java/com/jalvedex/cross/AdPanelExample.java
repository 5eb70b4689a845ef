/*
 * Runs the ad panel library from start to end against a local ad host. The host is started once,
 * CrossPromotion is created, and the main looper runs until all of the panel's images have loaded.
 * The panel and the full-screen ad are then opened and tapped, and the results are printed. settle
 * is the one wait used throughout: it runs Robolectric's main looper while the library's own
 * threads fetch from the host. tap adds where each click link ends to opened, which run prints
 * beside the host's own counts.
 */
package com.jalvedex.cross;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.draviria.util.BuildEnvHelper;
import com.jalvedex.cross.core.PanelManager;
import com.jalvedex.cross.internal.Config2;
import com.jalvedex.cross.internal.FullADActivity;
import com.jalvedex.cross.internal.NewPanelActivity;
import com.jalvedex.cross.panel.PromoPanel;
import com.jalvedex.cross.promotion.CrossPromotion;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adhost.AdHostStandIn;

/**
 * Example: the caller's part for the ad panel library against the ad-host stand-in (stubs/server, on
 * 127.0.0.1 at Config2.HOST). CrossPromotion starts with the local build's app key and secret, the
 * "more games" panel and the full-screen ad show the host's ads, and a tap on each opens its link, which
 * the example follows as a browser would: through the host's click to the market page. Not a test;
 * run it by name: mvn -q test -Dtest=AdPanelExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdPanelExample {

	/**
	 * Static, so the host starts once per JVM and is reused after that; its ads are added only on
	 * that first start.
	 */
	static AdHostStandIn host;
	/** The links the taps opened, as the browser ended at them. */
	final List<String> opened = new ArrayList<String>();
	/**
	 * Whatever the library passes to the click delegate, in call order.
	 */
	final List<Object> delegateClicks = new ArrayList<Object>();

	/** The host app's part: CrossPromotion with the keys of the build, once the app starts. */
	void startPromotion() throws Exception {
		BuildEnvHelper settings = new BuildEnvHelper("data/buildenv.properties", RuntimeEnvironment.getApplication());
		if (host == null) {
			// The port is what follows the last colon of Config2.HOST, e.g. "h:8080" gives 8080.
			host = AdHostStandIn.start(Integer.parseInt(Config2.HOST.replaceAll(".*:", "")), settings.getProperty("appflood_app_key"),
					settings.getProperty("appflood_secret_key"), "PBE_PASSWORD_PLACEHOLDER");
			// Five ads, matching the five bitmaps the wait below expects.
			String[][] ads = { { "Kiwi Farm", "Grow a farm with friends" }, { "Tower Rush", "Hold the towers" }, { "Deep Mine", "Dig for gems" },
					{ "Sky Race", "Race the clouds" }, { "Puzzle Pop", "Pop the blocks" } };
			for (String[] ad : ads) {
				host.addAd(ad[0], ad[1], "com.example." + ad[0].replace(" ", "").toLowerCase());
			}
		}
		// Set before the library is created, so its first clicks are caught.
		CrossPromotion.setClickDelegate(json -> delegateClicks.add(json));
		new CrossPromotion(RuntimeEnvironment.getApplication(), settings.getProperty("appflood_app_key"),
				settings.getProperty("appflood_secret_key"), 0);
		// Ready once all five of the PanelManager's bitmaps are loaded; settle stops after 10 s
		// without failing.
		settle(() -> {
			for (int n = 0; n < 5; n++) {
				if (PanelManager.getInstance().getBitmaps()[n] == null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Runs the main looper until the condition holds (10 s at most), while the library's threads work. */
	static void settle(BooleanSupplier done) throws Exception {
		// Each pass idles the main looper 20 ms on its clock and sleeps 10 ms of real time, so
		// posted callbacks run while the library's threads fetch; the 10 s limit is wall time.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// One more idle after the condition holds, to run work posted just before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The "more games" panel, as the library's caller opens it. */
	NewPanelActivity showPanel() {
		return Robolectric.buildActivity(NewPanelActivity.class, new Intent().putExtra("isPortrait", false)).setup().get();
	}

	/** The full-screen ad, as the library's caller opens it. */
	FullADActivity showFullAd() throws Exception {
		final FullADActivity ad = Robolectric.buildActivity(FullADActivity.class,
				new Intent().putExtra("isFull", true).putExtra("isPortrait", false)).setup().get();
		// Waits until the ad's root shows and its banner has an image.
		settle(() -> FullADActivity.getRoot(ad).getVisibility() == View.VISIBLE && FullADActivity.bannerView.getBackground() != null);
		return ad;
	}

	/** Taps the view; the link it opens is followed as a browser would, to where the host sends it. */
	void tap(View view, Activity screen) throws Exception {
		view.performClick();
		// The click must have started an activity; that intent's data is the link.
		Intent browse = shadowOf(screen).getNextStartedActivity();
		HttpURLConnection get = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
		// Redirects are not followed: a 302 from the host's click keeps its Location as the link's
		// end, and any other code keeps the link as given.
		get.setInstanceFollowRedirects(false);
		opened.add(get.getResponseCode() == 302 ? get.getHeaderField("Location") : browse.getDataString());
		get.disconnect();
	}

	static PromoPanel panelOf(NewPanelActivity screen) {
		return (PromoPanel) screen.findViewById(2);
	}

	/**
	 * One line per view, with its size and marks for a click listener and a background, indented
	 * two spaces for each level of the tree.
	 */
	static String describe(View view, String indent) {
		StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.hasOnClickListeners() ? " (taps)" : "") + (view.getBackground() != null ? " (image)" : "") + "\n");
		for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
			out.append(describe(((ViewGroup) view).getChildAt(n), indent + "  "));
		}
		return out.toString();
	}

	@Test
	public void run() throws Exception {
		// Set before startPromotion, so the library is created with it.
		Config2.refreshInterval = 1000;
		startPromotion();
		System.out.println("The host's panel list: " + java.util.Arrays.toString(PanelManager.getInstance().getArray()));
		NewPanelActivity panel = showPanel();
		System.out.print("The panel:\n" + describe(panel.getWindow().getDecorView(), "  "));
		// Taps the panel's first and third ads.
		tap(panelOf(panel).getChildAt(0), panel);
		tap(panelOf(panel).getChildAt(2), panel);
		// Back closes the panel before the full-screen ad opens.
		panel.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

		final FullADActivity ad = showFullAd();
		System.out.print("The full ad:\n" + describe(FullADActivity.getRoot(ad), "  "));
		// Waits until the host has counted a showing before the banner is tapped.
		settle(() -> !host.shows.isEmpty());
		tap(FullADActivity.bannerView, ad);
		ad.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		System.out.println("Taps opened " + opened + "; the click delegate was told " + delegateClicks);
		System.out.println("The host counted clicks " + host.clicks + " and showings " + host.shows);
	}
}
