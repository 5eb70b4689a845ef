/*
 * Holds the promotion panels and their images, filling a six-slot bitmap array from a file cache
 * or from the network. loadPanels stores the panel JSON objects and starts one thread per panel.
 * Each thread uses the panel's url as a cache key, reads the image from FileCache or downloads and
 * caches it, decodes it, and stores it at that panel's index. After each image the listener hears
 * which slot changed, and the finished delegate is called once the panel slots are all filled.
 * loadButton fills slot 5 on its own thread. getBitmaps and getArray return the shared arrays
 * themselves, so views read slots that background threads write.
 */
package com.jalvedex.cross.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.internal.Config2;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.panel.ImageChangeListener;
import com.jalvedex.cross.promotion.CrossPromotion;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLConnection;

public final class PanelManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PanelManager instance = null;
    /**
     * Slots 0 to 4 hold panel images by panel index, and slot 5 holds the button image written by
     * loadButton.
     */
    Bitmap[] bitmaps = {
            null, null, null, null, null, null
    };
    JSONObject[] panels = null;
    FileCache cache = null;
    ImageChangeListener imageListener = null;
    /**
     * Every path that calls this delegate sets it to null afterwards, so one assignment reports at
     * most once.
     */
    CrossPromotion.PanelFinishedDelegate finishedDelegate = null;

    private PanelManager() {
        cache = FileCache.getInstance();
    }

    public static PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
        }
        return instance;
    }

    public void setImageListener(ImageChangeListener listener) {
        this.imageListener = listener;
    }

    public void setFinishedDelegate(CrossPromotion.PanelFinishedDelegate delegate) {
        this.finishedDelegate = delegate;
    }

    /**
     * Replaces panels with obs, so obs must be non-null, and each index must fit inside bitmaps.
     * Images arrive in whatever order their threads finish, so slots fill out of order.
     */
    public void loadPanels(JSONObject[] obs) {
        panels = obs;
        for (int i = 0; i < panels.length; i++) {
            final int index = i;
            new Thread() {

                @Override
                public void run() {
                    try {
                        // The cache key is the panel url without the token query; the token is
                        // appended only to the download URL.
                        final String key = CrossUtils.getStringOrDefault(panels[index], "url", null);
                        String url = key + NetUtils.tokenQuery();
                        String message = "";
                        if (cache.exists(key) == false) {
                            message = "Panel Image file in cache is not exist,start a request key = " + key + "index = " + index;
                            HttpGetTask imageTask = new HttpGetTask(NetUtils.toUrl(url));
                            imageTask.callback = new HttpGetTask.ResponseCallback() {

                                @Override
                                public void onResponse(URLConnection urlConnection) {
                                    try {
                                        // The body is written to the cache file and then read back
                                        // through the cache, so it is decoded from the same bytes
                                        // a later cache hit would read.
                                        InputStream is = CrossUtils.openDecodedStream(urlConnection);
                                        byte data[] = CrossUtils.readAllBytes(is);
                                        is.close();
                                        CrossUtils.writeBytes(cache.getFile(key), data);
                                        byte temp[] = cache.read(key);
                                        Bitmap bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                                        if (bm == null) {
                                            CrossUtils.logError(null, "set Bitmap,bitmap is null");
                                            if (finishedDelegate != null) {
                                                finishedDelegate.finished(false);
                                                finishedDelegate = null;
                                            }
                                        }
                                        // The slot is written even when decoding failed, so a
                                        // failed image leaves it null.
                                        bitmaps[index] = bm;
                                        if (imageListener != null) {
                                            imageListener.notifyImageChanged(index);
                                        }
                                        boolean finished = true;
                                        int j = 0;
                                        // Checks only the first min(panels.length, 5) slots and so
                                        // never looks at slot 5. With three panels it checks slots
                                        // 0 to 2 and stops at the first null.
                                        for (; j < Math.min(panels.length, bitmaps.length - 1); j++) {
                                            if (bitmaps[j] == null) {
                                                finished = false;
                                                break;
                                            }
                                        }
                                        // j reaches the panel count only when every panel slot is
                                        // filled, so the delegate fires once all panels are
                                        // present.
                                        if (j >= Math.min(panels.length, bitmaps.length - 1)) {
                                            if (finishedDelegate != null) {
                                                finishedDelegate.finished(finished);
                                                finishedDelegate = null;
                                            }
                                            // Once all panels are in, the listener is dropped and
                                            // is not notified again until setImageListener is
                                            // called.
                                            imageListener = null;
                                        }
                                    } catch (Exception e) {

                                        // Any exception while reading, caching or decoding reports
                                        // failure and leaves this slot empty.
                                        if (finishedDelegate != null) {
                                            finishedDelegate.finished(false);
                                            finishedDelegate = null;
                                        }
                                        CrossUtils.logError(e, "Panel Imagefailed to get image from connection" + " url = "
                                                + urlConnection.getURL());
                                    }
                                }

                                @Override
                                public void onFailure(URLConnection urlConnection, int responseCode) {
                                    if (finishedDelegate != null) {
                                        finishedDelegate.finished(false);
                                        finishedDelegate = null;
                                    }
                                    CrossUtils.logError(null, "Panel image url connection failed " + "statuscode = " + responseCode);
                                }
                            };
                            // The download runs on this panel's own thread, so the callback above
                            // runs here too.
                            imageTask.run();
                        } else {
                            // On a cache hit this branch decodes, stores, notifies and checks for
                            // completion exactly as the download path does, without any network
                            // access.
                            message = "Pane image file in cache is  exist key = " + key + "index = " + index;
                            byte temp[] = cache.read(key);
                            Bitmap bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                            if (bm == null) {
                                CrossUtils.logError(null, "set Bitmap,bitmap is null");
                                if (finishedDelegate != null) {
                                    finishedDelegate.finished(false);
                                    finishedDelegate = null;
                                }
                            }
                            bitmaps[index] = bm;
                            if (imageListener != null) {
                                imageListener.notifyImageChanged(index);
                            }
                            boolean finished = true;
                            int j = 0;
                            for (; j < Math.min(panels.length, bitmaps.length - 1); j++) {
                                if (bitmaps[j] == null) {
                                    finished = false;
                                    break;
                                }
                            }
                            if (j >= Math.min(panels.length, bitmaps.length - 1)) {
                                if (finishedDelegate != null) {
                                    finishedDelegate.finished(finished);
                                    finishedDelegate = null;
                                }
                                imageListener = null;
                            }
                        }
                    } catch (Exception e) {
                        if (finishedDelegate != null) {
                            finishedDelegate.finished(false);
                            finishedDelegate = null;
                        }
                        CrossUtils.logError(e, "downloadImage exception");
                    }
                }
            }.start();
        }
    }

    /**
     * Fills slot 5 from the cache or from Config2.HOST plus key. It never calls the listener or
     * the delegate, so callers see the button only through getBitmaps.
     */
    public void loadButton(final String key) {
        new Thread() {

            @Override
            public void run() {
                try {
                    if (cache.exists(key) == false) {
                        String message = "Panel button bitmap is not exist,send a request" + key + "index = " + 5;
                        // Unlike the panel images, the button key is a path appended to HOST, and
                        // no token query is added.
                        HttpGetTask imageTask = new HttpGetTask(NetUtils.toUrl(Config2.HOST + key));
                        imageTask.callback = new HttpGetTask.ResponseCallback() {

                            @Override
                            public void onResponse(URLConnection urlConnection) {
                                try {
                                    InputStream is = CrossUtils.openDecodedStream(urlConnection);
                                    byte data[] = CrossUtils.readAllBytes(is);
                                    is.close();
                                    CrossUtils.writeBytes(cache.getFile(key), data);
                                    byte temp[] = cache.read(key);
                                    Bitmap bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                                    if (bm == null) {
                                        CrossUtils.logError(null, "set Bitmap,bitmap is null");
                                    }
                                    // A decode failure stores null here, so readers of slot 5 must
                                    // handle a missing button.
                                    bitmaps[5] = bm;
                                } catch (Exception e) {
                                    CrossUtils.logError(e, "write image to file failed!");
                                }
                            }

                            @Override
                            public void onFailure(URLConnection urlConnection, int responseCode) {
                                CrossUtils.logError(null, "image url connection failed " + "statuscode = " + responseCode);
                            }
                        };
                        imageTask.run();
                    } else {
                        String message = "panel bitmap is exist key = " + key + "index = " + 5;
                        byte data[] = cache.read(key);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            CrossUtils.logError(null, "set Bitmap,bitmap is null");
                        }
                        bitmaps[5] = bitmap;
                    }
                } catch (Exception e) {
                    CrossUtils.logError(e, "downloadButton exception");
                }

            }
        }.start();
    }

    /**
     * Returns the live array rather than a copy, so its slots may change after the caller reads
     * them.
     */
    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    /**
     * Returns the array last passed to loadPanels, or null before the first call.
     */
    public JSONObject[] getArray() {
        return panels;
    }
}
