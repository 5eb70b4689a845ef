/*
 * Drives AdPanelExample under Robolectric through two cases that share static state. In the first,
 * the panel from showPanel holds five items, and one tap on an item and one on the full-ad banner
 * each add a market link to opened, a label to host.clicks and a typed entry to delegateClicks. In
 * the second, FullADActivity is rebuilt through an ActivityController, and the static bannerView
 * must then hang under the new instance's root.
 */
package com.jalvedex.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.KeyEvent;

import com.jalvedex.cross.internal.FullADActivity;
import com.jalvedex.cross.internal.NewPanelActivity;
import com.jalvedex.cross.panel.PromoPanel;

/** The ad panel job as AdPanelExample plays it: the panel and the full ad show the host's ads, and a tap goes through the host to the market. */
@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

	@Test
	public void thePanelAndTheFullAdShowTheHostsAdsAndATapReachesTheHostAndTheMarket() throws Exception {
		AdPanelExample ads = new AdPanelExample();
		ads.startPromotion();
		NewPanelActivity panel = ads.showPanel();
		PromoPanel items = AdPanelExample.panelOf(panel);
		assertEquals(5, items.getChildCount());
		// Child index 2 is the panel's third item, so the host records it as "ad 3", and the
		// deepmine market link is the only one opened so far.
		ads.tap(items.getChildAt(2), panel);
		assertEquals(Arrays.asList("market://details?id=com.example.deepmine"), ads.opened);
		assertEquals(Arrays.asList("ad 3"), AdPanelExample.host.clicks);

		FullADActivity ad = ads.showFullAd();
		// A non-null background shows the banner has already been filled before it is tapped.
		assertNotNull(FullADActivity.bannerView.getBackground());
		ads.tap(FullADActivity.bannerView, ad);
		// the banner turns to the host's next ad each second: the one shown when the tap lands is the one clicked
		assertTrue(ads.opened.get(1), ads.opened.get(1).startsWith("market://details?id=com.example."));
		// Clicks keep tap order: the panel's "ad 3" stays first and the banner's click comes
		// second.
		assertEquals(2, AdPanelExample.host.clicks.size());
		assertEquals("ad 3", AdPanelExample.host.clicks.get(0));
		// One entry per tap: the panel tap is recorded as type 20, then the banner tap as type 10.
		assertEquals("[{\"type\":20}, {\"type\":10}]", ads.delegateClicks.toString());
	}

	@Test
	public void theFullAdIsBuiltAgainWhenItsScreenIsRecreatedForTheOrientationItAsks() throws Exception {
		new AdPanelExample().startPromotion();
		// setup() takes the activity through create, start and resume, with extras asking for the
		// full ad and not portrait.
		ActivityController<FullADActivity> ad = Robolectric.buildActivity(FullADActivity.class,
				new Intent().putExtra("isFull", true).putExtra("isPortrait", false)).setup();
		// recreate() destroys this instance and builds a new one, as a configuration change would,
		// so the check below passes only if the new instance attaches the static bannerView to its
		// own root.
		ad.recreate();
		assertSame(FullADActivity.getRoot(ad.get()), FullADActivity.bannerView.getParent());
		// closed, and the shared banner forgotten, so that the other case builds its own
		ad.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		FullADActivity.bannerView = null;
	}
}
