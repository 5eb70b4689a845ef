/*
 * Stores the keys and mode in static fields, sets up FileCache on the calling thread, then starts
 * a worker thread that initialises DeviceInfo and then AdManager with the stored keys. The
 * constructor returns before that thread finishes, so AdManager may not be ready right after
 * construction. A single static ClickDelegate is shared by all code that sets or reads it.
 */
package com.jalvedex.cross.promotion;

import android.content.Context;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.core.AdManager;
import com.jalvedex.cross.core.DeviceInfo;
import com.jalvedex.cross.internal.Config2;

import org.json.JSONObject;

/**
 * Starts the cross promotion: keeps the app and secret keys, then, on a worker thread, reads the
 * device ids and authenticates with the ad server (AdManager), which loads the banner URLs and, in
 * modes 0 and 2, the promotion panels.
 */
public final class CrossPromotion {

	public interface ConnectedDelegate {
		void finished(boolean success);
	}

	public interface PanelFinishedDelegate {
		void finished(boolean success);
	}

	public interface CloseDelegate {
		void closed();
	}

	/** Told of every click on an ad, with its type (e.g. {type:21}). */
	public interface ClickDelegate {
		void click(JSONObject json);
	}

	/**
	 * Null until setClickDelegate is called, and getClickDelegate returns null in that case; one
	 * value is shared by every CrossPromotion instance.
	 */
	private static ClickDelegate clickDelegate = null;

	public CrossPromotion(final Context context, String appKey, String secretKey, int mode) {
		// These static writes happen before Thread.start, so the worker thread sees them; a second
		// construction overwrites them and starts another worker.
		Config2.APP_ID = appKey;
		Config2.appKey = secretKey;
		AdManager.state = mode;
		FileCache.init(context);
		new Thread() {
			@Override
			public void run() {
				DeviceInfo.init(context);
				// Reads the keys back from Config2 rather than the parameters: the app key goes in
				// as APP_ID and the secret key as Config2.appKey.
				AdManager.init(Config2.APP_ID, Config2.appKey);
			}
		}.start();
	}

	public static ClickDelegate getClickDelegate() {
		return clickDelegate;
	}

	public static void setClickDelegate(ClickDelegate delegate) {
		clickDelegate = delegate;
	}
}
