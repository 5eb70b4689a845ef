/*
 * Shows one shared BannerAdView as a centred interstitial over a dimmed, see-through background,
 * with a close button on the banner's corner and an outline frame around it. onCreate sizes
 * everything from the long and short screen sides and lays out the banner, close image and frame
 * in a RelativeLayout. That layout stays invisible until the banner reports it has drawn an image.
 * A background thread reads the close image from the file cache, or downloads and caches it first,
 * then posts it to the UI thread. The close button, the back key or a delegate error or focus
 * callback all close the activity: views are removed, the banner is destroyed and the static close
 * delegate is told once.
 */
package com.jalvedex.cross.internal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.net.HttpGetTask.ResponseCallback;
import com.jalvedex.cross.panel.OutlineView;
import com.jalvedex.cross.promotion.BannerAdView;
import com.jalvedex.cross.promotion.CrossPromotion;
import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.NetUtils;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * package : com.jalvedex.cross.internal
 * 
 * class : FullADActivity description : 全屏广告打开的activity
 * 
 **/
public class FullADActivity extends Activity {
	/**
	 * Static and shared across activity instances: onCreate reuses and reconfigures an existing
	 * one instead of building a new view, so its loaded ad list carries over between showings.
	 */
	public static BannerAdView bannerView = null;
	/**
	 * Static so it can be set before the activity starts; close() calls it at most once and then
	 * clears it.
	 */
	private static CrossPromotion.CloseDelegate closeDelegate = null;
	private OutlineView frame;
	private float offsetX;
	private float offsetY;
	Handler handler;
	private LayoutParams adParams;
	private LayoutParams closeParams;
	private LayoutParams frameParams;

	private ImageView closeImage = null;
	private RelativeLayout root = null;
	private int closeSize = 26;	

	private float screenWidth = 480; // 屏幕宽度
	private float screenHeight = 800; // 屏幕高度
	private float adWidth = 750;
	private float adHeight = 450;
	private int frameBorder = 6;
	private boolean portrait = false;
	/**
	 * True while the close image on screen has been turned 90 degrees for portrait; showBitmap
	 * reads it to decide which turn to apply.
	 */
	private boolean rotated = false;

	Bitmap closeBitmap = null;

	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		handler = new Handler();
		Bundle b = this.getIntent().getExtras();
		boolean fullScreen = true;
		// With no extras, full screen stays on and portrait stays false, so the activity runs in
		// landscape.
		if (b != null) {
			fullScreen = b.getBoolean("isFull");
			portrait = b.getBoolean("isPortrait");
		}
		// 横屏或竖屏
		if (portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen
		if (fullScreen) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// get screen width and screen height
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Swap so screenWidth always holds the long side and screenHeight the short one, whatever
		// the current orientation; the portrait branch below swaps them back when it builds the
		// layout params.
		if (screenWidth < screenHeight) {
			float tmp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tmp;
		}
		// For an 854x480 screen this gives adWidth 750, adHeight 450, offsetX 52 and offsetY 15,
		// so the ad is centred on both axes.
		adWidth = 750 * screenWidth / 854;
		adHeight = adWidth * 450 / 750;
		offsetX = (screenWidth - adWidth) / 2;
		offsetY = (screenHeight - adHeight) / 2;

		root = new RelativeLayout(this);
		// Built with type 10, which the constructor does not register with AdManager, and with
		// prepare false, so it draws images instead of only caching them.
		if (bannerView == null)
			bannerView = new BannerAdView(this, 10, true,
					portrait, false);
		else {
			bannerView.setPortrait(portrait);
			bannerView.setAutoFresh(true);
			bannerView.setPrepare(false);
		}
		bannerView.setRoundX(20);
		closeImage = new ImageView(this);
		frame = new OutlineView(this, frameBorder);
		// Runs off the UI thread because the cache read and the download block; handler was
		// created in onCreate, so its posts run on the UI thread.
		new Thread() {
			public void run() {
				FileCache cache = FileCache.getInstance();
				if (!cache.exists("/images/xpromt/images/closeBanner.png")) {
					HttpGetTask get = new HttpGetTask(NetUtils.toUrl(Config2.HOST
							+ "/images/xpromt/images/closeBanner.png"));
					get.callback = new ResponseCallback() {
						@Override
						public void onResponse(URLConnection urlConn) {
							try {
								InputStream is = CrossUtils
										.openDecodedStream(urlConn);
								byte[] data = CrossUtils.readAllBytes(is);
								is.close();
								CrossUtils.writeBytes(cache
										.getFile("/images/xpromt/images/closeBanner.png"),
										data);
								byte[] buff = cache
										.read("/images/xpromt/images/closeBanner.png");
								closeBitmap = BitmapFactory.decodeByteArray(
										buff, 0, buff.length);
								handler.post(new Runnable() {
									@Override
									public void run() {
										showBitmap(closeBitmap);
									}
								});

							} catch (Exception e) {
								CrossUtils.logError(e,
										"write image to file failed!");
							}
						}

						@Override
						public void onFailure(URLConnection urlConn,
								int statusCode) {
							CrossUtils
									.info("FullAD close image url connection failed statuscode = "
											+ statusCode);
						}
					};
					get.run();
				} else {
					byte[] buff = cache
							.read("/images/xpromt/images/closeBanner.png");
					closeBitmap = BitmapFactory.decodeByteArray(buff, 0,
							buff.length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showBitmap(closeBitmap);
						}
					});
				}
			};
		}.start();
		// Hidden until the banner has an image: AdDelegate.onFinish or BannerAdView.generateView
		// makes it visible.
		root.setVisibility(View.INVISIBLE);
		root.setBackgroundColor(0x33000000);
		// set layout params; the close button is aligned to the banner view (id 1)
		if (!portrait) {
			adParams = new LayoutParams((int) adWidth, (int) adHeight);
			closeParams = new LayoutParams(CrossUtils.dpToPx(
					FullADActivity.this, closeSize + 20), CrossUtils.dpToPx(
					FullADActivity.this, closeSize + 20));
			// Anchor id 1 matches bannerView.setId(1) below, so the close button sits in the
			// banner's top-right corner.
			closeParams.addRule(RelativeLayout.ALIGN_TOP, 1);
			closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
			closeParams.topMargin = 5;
			closeParams.rightMargin = 5;
			frameParams = new LayoutParams((int) adWidth + 14,
					(int) adHeight + 14);
			adParams.leftMargin = (int) offsetX;
			adParams.topMargin = (int) offsetY;
		} else {
			// Portrait swaps width with height and the two offsets, so the banner takes the turned
			// shape and stays centred.
			adParams = new LayoutParams((int) adHeight, (int) adWidth);
			closeParams = new LayoutParams(CrossUtils.dpToPx(
					FullADActivity.this, closeSize + 20), CrossUtils.dpToPx(
					FullADActivity.this, closeSize + 20));
			closeParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);

			closeParams.bottomMargin = 5;
			closeParams.rightMargin = 5;
			frameParams = new LayoutParams((int) adHeight + 14,
					(int) adWidth + 14);
			adParams.leftMargin = (int) offsetY;
			adParams.topMargin = (int) offsetX;
		}

		bannerView.setId(1);
		// The shared view may still belong to an earlier activity's layout, and a view can only
		// have one parent, so it is detached first.
		if (bannerView.getParent() instanceof ViewGroup)
			((ViewGroup) bannerView.getParent()).removeView(bannerView);
		root.addView(bannerView, adParams);
		if (closeBitmap != null)
			showBitmap(closeBitmap);
		// 添加关闭按钮
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		closeImage.setScaleType(ScaleType.CENTER);
		root.addView(closeImage, closeParams);

		// The frame is 14 px larger on each axis and moved 7 px up and left, so it wraps the
		// banner by 7 px on every side.
		frameParams.leftMargin = adParams.leftMargin - 7;
		frameParams.topMargin = adParams.topMargin - 7;
		root.addView(frame, frameParams);
		bannerView.setDel(new AdDelegate());
		setContentView(root);
	}

	public static void setCloseDelegate(CrossPromotion.CloseDelegate del) {
		closeDelegate = del;
	}

	final void close() {
		if (root != null) {
			root.removeAllViews();
		}
		bannerView.destroy();
		finish();
		// The delegate is cleared after notifying, so a second close (for example an error after a
		// button press) does not notify twice.
		if (closeDelegate != null) {
			closeDelegate.closed();
			closeDelegate = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = false;
		// Back is consumed and treated as a close instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			_ret = true;
		} else {
			_ret = super.onKeyDown(keyCode, event);
		}
		return _ret;
	}

	/**
	 * Passed to the banner through setDel; its activity field lets BannerAdView reach this
	 * activity's root through getRoot.
	 */
	public class AdDelegate extends CallbackAdapter {
		public final FullADActivity activity = FullADActivity.this;

		@Override
		public void onFinish() {
			root.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(int errorcode) {
			close();
		}

		@Override
		public void onFocus() {
			close();
		}
	}
	
	public static RelativeLayout getRoot(FullADActivity fa) {
		return fa.root;
	}

	private void showBitmap(Bitmap bitmap) {
		if (closeImage != null && bitmap != null) {
			// Turns the image 90 degrees for portrait, or -90 back when an earlier portrait turn
			// is recorded and the activity is now landscape.
			if (portrait && !rotated) {
				bitmap = CrossUtils.rotateBitmap(bitmap, 90);
				rotated = true;
			} else if (!portrait && rotated) {
				bitmap = CrossUtils.rotateBitmap(bitmap, -90);
				rotated = false;
			}

			closeImage.setImageBitmap(bitmap);
		}
	}
}
