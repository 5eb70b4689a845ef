/*
 * Fetches a JSON list of ads for its type, then cycles through their images as its rounded-corner
 * background and opens each ad's click URL on tap. banner() loads the list on a worker thread;
 * start() then shows the next image at once and schedules a RefreshTask that repeats every
 * Config2.refreshInterval. Each image comes from the shared FileCache, or is downloaded and cached
 * first. It is then decoded and passed to generateView, which posts the drawing to the UI handler
 * and advances index so currentAd matches the image shown. In prepare mode images are only cached
 * and nothing is drawn.
 */
package com.jalvedex.cross.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.net.HttpGetTask.ResponseCallback;
import com.jalvedex.cross.internal.Config2;
import com.jalvedex.cross.internal.FullADActivity;
import com.jalvedex.cross.core.AdManager;
import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.NetUtils;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdView extends View {
	JSONObject[] ads;
	private JSONObject currentAd;
	float roundX = 5;
	/**
	 * Starts at -1 so the first getIndex gives 0 and the first image shown is ads[0].
	 */
	int index = -1;
	Bitmap bitmap = null;
	private boolean autoFresh = true;
	private int type = 12;
	private boolean prepare = false;
	private boolean portrait = false;
	/**
	 * Set while a list request is in flight, so repeated startRequest calls do not start parallel
	 * requests; it is cleared on success, on a parse error and on HTTP failure.
	 */
	boolean requesting = false;
	public static FileCache cache;
	private Timer timer;
	private Handler handler;
	private FullADActivity.AdDelegate delegate = null;


	public BannerAdView(Context context, int type, boolean autoFresh) {
		this(context, type, autoFresh, false, false);
	}

	public BannerAdView(Context context, int type, boolean autoFresh, boolean portrait, boolean prepare) {
		super(context);
		// Type 10 is the interstitial that FullADActivity creates, and it is left out of
		// AdManager's registered banners.
		if (type != 10)
			AdManager.registerBanner(this);
		this.autoFresh = autoFresh;
		this.portrait = portrait;
		this.type = type;
		this.prepare = prepare;
		init();
		startRequest();
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AdManager.registerBanner(this);
		init();
		startRequest();
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AdManager.registerBanner(this);
		init();
		startRequest();
	}

	private void banner(int type) {
		if (!requesting) {
			requesting = true;
			new Thread() {
				public void run() {
					// The "{1}" placeholder in the configured URL is replaced by the ad type
					// before the token parameter is appended.
					String url = Config2.bannerUrl.replace("{1}", ((Integer) type).toString());
					url += NetUtils.tokenParam();
					HttpGetTask get = new HttpGetTask(NetUtils.toUrl(url));
					get.callback = new ResponseCallback() {

						@Override
						public void onResponse(URLConnection urlConn) {
							InputStream is = null;
							try {
								is = CrossUtils
										.openDecodedStream(urlConn);
								byte[] data = CrossUtils
										.readAllBytes(is);
								final String json_s = new String(data, 0, data.length);
								JSONObject obj = new JSONObject(json_s);
								JSONArray arr = obj
										.getJSONArray("ads");
								ads = new JSONObject[arr.length()];
								for (int i = 0; i < ads.length; i++) {
									ads[i] = (JSONObject) arr.get(i);
								}
								// handler is null in prepare mode, so visibility changes only when
								// a UI handler exists.
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											setVisibility(View.VISIBLE);
										}
									});
								}
								// Starting from here means an ad list that arrives after the view
								// is attached is shown without waiting for another attach.
								BannerAdView.this.start();
							} catch (Exception e) {
								CrossUtils
										.logError(
												e,
												"write data to file failed");
								CrossUtils.info("\"token\" is not valid");
							}
							requesting = false;
						}

						@Override
						public void onFailure(URLConnection urlConn, int statusCode) {
							CrossUtils
									.info("get json file failed! error code = "
											+ statusCode);
							requesting = false;
						}
					};
					get.run();
				};
			}.start();
		}
	}

	public JSONObject[] getArray() {
		return ads;
	}

	public void setArray(JSONObject[] array) {
		this.ads = array;
		start();
	}

	/**
	 * Cyclic successor: with 3 ads, -1 gives 0 and 2 gives 0. It needs ads to be non-null and
	 * non-empty.
	 */
	final int getIndex(int index) {
		return (index + 1) % ads.length;
	}

	private void init() {
		// new Handler() binds to the calling thread's Looper, so it has to be created on the UI
		// thread; prepare mode never draws and needs none.
		if (!prepare && handler == null) {
			handler = new Handler();
		}
		if (cache == null)
			cache = FileCache.getInstance();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	/**
	 * Does nothing until ads has entries. It is called on attach, from setArray and when the list
	 * arrives, and each call replaces any running timer.
	 */
	private void start() {
		if (ads != null && ads.length > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Shows an image at once; stop() then cancels any earlier timer before a new
					// one repeats every Config2.refreshInterval milliseconds.
					refreshView();
					stop();
					timer = new Timer();
					timer.schedule(new RefreshTask(), Config2.refreshInterval, Config2.refreshInterval);
				}
			}).start();
		}
	}

	/**
	 * Switching type drops the old list and timer before the new list is requested.
	 */
	public void start(int type) {
		this.type = type;
		this.ads = null;
		stop();
		startRequest();
	}

	public void startRequest() {
		if (!CrossUtils.isEmptyString(Config2.bannerUrl)) {
			banner(type);
		} else {
			AdManager.init(Config2.APP_ID, Config2.appKey);
			if (!CrossUtils.isEmptyString(Config2.bannerUrl))
				banner(type);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void setRoundX(float roundX) {
		this.roundX = roundX;
	}

	public void setAutoFresh(boolean autoFresh) {
		this.autoFresh = autoFresh;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public void setPrepare(boolean prepare) {
		this.prepare = prepare;
		if (!prepare && handler == null)
			handler = new Handler();
	}

	public void setDel(FullADActivity.AdDelegate del) {
		this.delegate = del;
	}

	public void refreshView() {
		// Prepare mode caches every ad image without showing any; otherwise only the next image is
		// loaded and shown.
		if (prepare)
			for (int i = 0; i < ads.length; i++) {
				downloadFullAD(i);
			}
		else {
			downloadFullAD();
		}
	}

	/**
	 * Runs on a worker thread, so the drawing is posted to handler; without a handler the index
	 * still advances but nothing is drawn.
	 */
	public void generateView(final float cornerX) {
		if (bitmap != null) {
			if (portrait)
				bitmap = CrossUtils.rotateBitmap(bitmap, 90);
			bitmap = CrossUtils.roundCorners(bitmap, cornerX);
			if(handler != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBackgroundDrawable(new BitmapDrawable(bitmap));
						if (BannerAdView.this.delegate != null) {
							RelativeLayout root = FullADActivity
									.getRoot(delegate.activity);
							root.setVisibility(View.VISIBLE);
							// The delegate is cleared after it reveals the activity root once, so
							// later refreshes leave the root alone.
							BannerAdView.this.delegate = null;
						}
					}
				});
			}
			// The image just loaded was ads[getIndex(index)], so advancing here keeps currentAd
			// matched to it: index -1 loads ads[0], then index becomes 0.
			index = getIndex(index);
			currentAd = ads[index];
			// report show callback
			if (isShown()) {
				NetUtils.sendShowLog(CrossUtils.getStringOrDefault(currentAd,
						"show_cb_url", ""));
			}

			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					JSONObject json = new JSONObject();
					try {
						json.put("type", type);
					} catch (JSONException e) {
						CrossUtils.logError(e,
								"failed to add type into json");
					}
					if (CrossPromotion.getClickDelegate() != null)
						CrossPromotion.getClickDelegate().click(json);
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri.parse(CrossUtils.getStringOrDefault(currentAd,
							"click_url", "") + NetUtils.tokenParam());
					intent.setData(uri);
					// Without auto refresh, a click is what moves the banner on to the next ad.
					if (!autoFresh)
						refreshView();
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						CrossUtils.logError(e, "no activity can open the url");
					}
				}
			});
		} else {
			CrossUtils.info("Bitmap is null!!!");
			bitmap = null;
		}
	}

	/**
	 * 开启线程下载当前视图对应数据值内索引对应的图片文件，为点击后打开预加载。
	 */
	public void downloadFullAD() {
		// 为当前视窗准备interstitial
		String refreshMessage = "refresh view index = " + index
				+ "getindex = " + getIndex(index);
		new Thread() {
			@Override
			public void run() {
				// The cache key is the bare image URL and the token is only added to the request
				// URL, so cached files are reused across token changes.
				String index_url = CrossUtils.getStringOrDefault(ads[getIndex(index)],
						"url", null);
				String url = index_url + NetUtils.tokenParam();
				try {
					if (!cache.exists(index_url)) {
						String requestMessage = "file in cache is not exist,start a request key = "
								+ index_url;
						HttpGetTask task = new HttpGetTask(
								NetUtils.toUrl(url));
						task.callback = new ResponseCallback() {
							public void onResponse(URLConnection urlConn) {
								try {
									CrossUtils.info("FullAD67 image file cached");
									InputStream is = CrossUtils
											.openDecodedStream(urlConn);
									byte[] data = CrossUtils
											.readAllBytes(is);
									is.close();
									CrossUtils.writeBytes(
											cache.getFile(index_url),
											data);
									byte[] buff = cache
											.read(index_url);
									bitmap = BitmapFactory
											.decodeByteArray(buff, 0,
													buff.length);
									generateView(roundX);
								} catch (Exception e) {
									CrossUtils.logError(e,
											"FullAD66 write image to file failed!");
								}
							}

							public void onFailure(
									URLConnection urlConn,
									int statusCode) {
								CrossUtils.info("FullAD64 url connection failed statuscode = "
										+ statusCode);
							}
						};
						task.run();
					} else {
						String cachedMessage = "BannerAdView file in cache is  exist key = "
								+ index_url;
						byte[] buff = cache.read(index_url);
						bitmap = BitmapFactory.decodeByteArray(buff, 0,
								buff.length);
						generateView(roundX);
					}
				} catch (Exception e) {
					CrossUtils.logError(e, e.toString());
				}
			}
		}.start();
	}
	/**
	 * 开启线程下载当前视图对应数据值内索引对应的图片文件，为点击后打开预加载。 驱动方向为数据列表增加方向。
	 */
	public void downloadFullAD(final int index) {
		// Caches ads[index] only if it is missing; nothing is decoded or drawn, so a later
		// downloadFullAD() finds the file in the cache.
		String startMessage = "downloadFullAD view index = " + index;
		new Thread() {
			@Override
			public void run() {
				String index_url = CrossUtils.getStringOrDefault(
						ads[index], "url", null);
				String url = index_url + NetUtils.tokenParam();
				try {
					if (!cache.exists(index_url)) {
						String requestMessage = "file in cache is not exist,start a request key = "
								+ index_url;
						HttpGetTask task = new HttpGetTask(
								NetUtils.toUrl(url));
						task.callback = new ResponseCallback() {
							public void onResponse(URLConnection urlConn) {
								try {
									InputStream is = CrossUtils
											.openDecodedStream(urlConn);
									byte[] data = CrossUtils
											.readAllBytes(is);
									is.close();
									CrossUtils.writeBytes(
											cache.getFile(index_url),
											data);
									CrossUtils.info("BannerAdView67 Precached FullAD67 image file index = "
											+ index);
								} catch (Exception e) {
									CrossUtils.logError(e,
											"write image to file failed!");
								}
							}

							public void onFailure(
									URLConnection urlConn,
									int statusCode) {
								CrossUtils.info("BannerAdView65 url connection failed statuscode = "
										+ statusCode);
							}
						};
						task.run();
					}
				} catch (Exception e) {
					CrossUtils.logError(e, e.toString());
				}

				String finishedMessage = "finished prepare to downloadFullAD view index = "
						+ index;
			}
		}.start();
	}

	class RefreshTask extends TimerTask {
		private BannerAdView owner;

		RefreshTask() {
			owner = BannerAdView.this;
		}

		@Override
		public void run() {
			String message = "running is index = " + index;
			// The timer keeps firing while autoFresh is off, but it does nothing.
			if (autoFresh)
				refreshView();
		}
	}

	/**
	 * Stops refreshing and frees the current bitmap; FullADActivity calls this when it closes.
	 */
	public void destroy() {
		stop();
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				CrossUtils.info("recycle image and gc it");
				bitmap.recycle();
				System.gc();
				bitmap = null;
			}
		}
	}
	/**
	 * Clears the delegate so a later image no longer reveals the activity's root.
	 */
	public void cancleDel(){
		delegate = null;
	}
}
