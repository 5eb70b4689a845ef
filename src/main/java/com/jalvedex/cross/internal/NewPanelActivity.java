/*
 * Builds the whole promotion screen in code in onCreate: it takes the panel entries and bitmaps
 * PanelManager already holds, scales the design layout to fit the display, and stacks panel,
 * button and close button in a RelativeLayout on a dimmed background. The close button's bitmap is
 * fetched on a worker thread, from the file cache or from HOST, and set on the UI thread through
 * handler. Every way out goes through close().
 */
package com.jalvedex.cross.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.NetUtils;
import com.jalvedex.cross.core.PanelManager;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.panel.PromoPanel;
import com.jalvedex.cross.panel.TextButtonView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * The "more games" screen: the promotion panel (one card and four thumbnails from PanelManager;
 * layout 21 in portrait, 20 in landscape) with a close button at its corner and a button with
 * Config2.buttonText under it. The button, the close button and Back close the screen.
 */
public class NewPanelActivity extends Activity {

	/** Margin around each panel item in design units. */
	public static int margin = 0;

	/** Slots 0-4 are the panel images, slot 5 the close button's (PanelManager's array). */
	Bitmap[] images;
	Handler handler;
	private ImageView closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		JSONObject[] panels = PanelManager.getInstance().getArray();
		// The panel needs five entries; with fewer there is nothing to show.
		if (panels == null || panels.length < 5) {
			finish();
			return;
		}
		images = PanelManager.getInstance().getBitmaps();
		Bundle extras = getIntent().getExtras();
		// Missing extras or no isPortrait flag gives the landscape layout, type 20.
		boolean portrait = extras != null && extras.getBoolean("isPortrait");
		int type = portrait ? 21 : 20;

		// Window features must be requested before setContentView, so these calls come before the
		// views are built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Design sizes: type 21 is 448 x 651 units, type 20 is 722 x 371, plus a 60-unit button.
		float panelWidth = type == 21 ? 448 : 722;
		float panelHeight = type == 21 ? 651 : 371;
		// Scale fits the panel plus margins to the screen: the extra 40 units leave side room, the
		// extra 100 cover the 20-unit top margin, 10-unit gap and 60-unit button. Portrait at 1080
		// x 1920 px: min(1080/488, 1920/751) = min(2.213, 2.557) = 2.213, so the panel is 991 x
		// 1440 px.
		float scale = Math.min(metrics.widthPixels / (panelWidth + 40), metrics.heightPixels / (panelHeight + 100));

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(0xCC000000);

		PromoPanel panel = new PromoPanel(this, type, panels, images, scale);
		// Id 2 is what the button's BELOW rule and the close button's ALIGN_TOP and ALIGN_RIGHT
		// rules refer to.
		panel.setId(2);
		LayoutParams panelParams = new LayoutParams((int) (panelWidth * scale), (int) (panelHeight * scale));
		panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		panelParams.topMargin = (int) (20 * scale);
		root.addView(panel, panelParams);

		TextButtonView button = new TextButtonView(this, scale);
		LayoutParams buttonParams = new LayoutParams((int) (panelWidth * scale), (int) (60 * scale));
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.BELOW, 2);
		buttonParams.topMargin = (int) (10 * scale);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(button, buttonParams);

		closeButton = new ImageView(this);
		// The close button is a fixed 46 dp, not scaled with the panel, and sits over the panel's
		// top-right corner.
		LayoutParams closeParams = new LayoutParams(CrossUtils.dpToPx(this, 46), CrossUtils.dpToPx(this, 46));
		closeParams.addRule(RelativeLayout.ALIGN_TOP, 2);
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 2);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(closeButton, closeParams);
		setContentView(root);

		// Slot 5 holds the close image; it is loaded after setContentView so the view exists when
		// the bitmap is posted.
		loadImage(FileCache.getInstance(), "/images/xpromt/images/closeBanner.png", 5);
	}

	/**
	 * Puts the image at path on HOST into images[index], from the file cache or else downloaded
	 * into it, and then shows it.
	 */
	void loadImage(final FileCache cache, final String path, final int index) {
		new Thread() {
			public void run() {
				if (!cache.exists(path)) {
					HttpGetTask httpGetTask = new HttpGetTask(NetUtils.toUrl(Config2.HOST + path));
					httpGetTask.callback = new HttpGetTask.ResponseCallback() {
						@Override
						public void onResponse(URLConnection urlConnection) {
							try {
								InputStream is = CrossUtils.openDecodedStream(urlConnection);
								byte[] data = CrossUtils.readAllBytes(is);
								// Once cached, the image is read back from the cache by run().
								if (CrossUtils.writeBytes(cache.getFile(path), data)) {
									run();
								}
							} catch (Exception e) {
								CrossUtils.logError(e, "write image to file failed!");
							}
						}

						@Override
						public void onFailure(URLConnection urlConnection, int responseCode) {
							CrossUtils.logError(null, "panel image url connection failed statuscode = " + responseCode);
						}
					};
					// httpGetTask.run() runs the request on this worker thread, not a new one; on
					// failure only a log line is written and the close button stays without an
					// image.
					httpGetTask.run();
					return;
				}
				byte[] arrayOfByte = cache.read(path);
				// Decoding happens here, off the UI thread; only the finished bitmap is handed to
				// the view.
				NewPanelActivity.this.images[index] = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
				// Views may only be touched on the UI thread, hence the post through handler.
				NewPanelActivity.this.handler.post(new Runnable() {
					public void run() {
						closeButton.setImageBitmap(images[index]);
						closeButton.invalidate();
					}
				});
			}
		}.start();
	}

	final void close() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so the default handling doesn't also run; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
