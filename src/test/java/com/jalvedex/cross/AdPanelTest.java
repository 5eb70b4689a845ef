package com.jalvedex.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		ads.tap(items.getChildAt(2), panel);
		assertEquals(Arrays.asList("market://details?id=com.example.deepmine"), ads.opened);
		assertEquals(Arrays.asList("ad 3"), AdPanelExample.host.clicks);

		FullADActivity ad = ads.showFullAd();
		assertNotNull(FullADActivity.bannerView.getBackground());
		ads.tap(FullADActivity.bannerView, ad);
		assertEquals("market://details?id=com.example.towerrush", ads.opened.get(1));
		assertEquals(Arrays.asList("ad 3", "ad 2"), AdPanelExample.host.clicks);
		assertEquals("[{\"type\":20}, {\"type\":10}]", ads.delegateClicks.toString());
	}
}
