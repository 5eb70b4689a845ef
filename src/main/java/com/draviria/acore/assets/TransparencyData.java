package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.EventLogger;

import java.util.BitSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Important Note : For texture atlases, this class's variables
 * doesn't have a consistent helpful meaning. They give the boundaries
 * relative to the entire image. It may happen that the entire range
 * provided by these variable lies within a region which itself is transparent.
 * The searching functions should take into account by returning immediately
 * instead of searching, if the queried point lies within the boundaries but
 * outside the actual region.
 */
public class TransparencyData {

    /**
     * Each boundary starts at a sentinel, -1 or Short.MAX_VALUE; isPrepared treats any value other
     * than these as "already computed".
     */
    public short leftNonTransparentX = -1;          // Left most non transparent column in the image
    public short rightNonTransparentX = Short.MAX_VALUE;        // Right most non transparent column in the image
    public short topNonTransparentY = -1;         // Top most non transparent row in the image
    public short bottomNonTransparentY = Short.MAX_VALUE;      // Bottom most non transparent row in the image
    private BitSet alphaInfo = new BitSet();    // Set bits mark transparent pixels inside the boundaries

    /**
     * Runs the boundary scan and then the inner scan on one of two shared worker threads, so a
     * caller of update is not blocked on the full pixel walk.
     */
    private static class TransparencyDataLoader implements Runnable {

        private Pixmap pixmap;
        private TransparencyData data;

        private static TransparencyDataLoaderPool pool = new TransparencyDataLoaderPool();
        private static ExecutorService service = Executors.newFixedThreadPool(2);

        private static class TransparencyDataLoaderPool extends Pool<TransparencyDataLoader> {
            @Override
            protected TransparencyDataLoader newObject() {
                return new TransparencyDataLoader();
            }
        }

        /**
         * The pixmap is read later on a worker thread, so it must stay undisposed until run has
         * finished.
         */
        public static void update(TransparencyData data, Pixmap pixmap) {
            TransparencyDataLoader loader = pool.obtain();
            loader.data = data;
            loader.pixmap = pixmap;
            service.submit(loader);
        }

        @Override
        public void run() {
            data.updateBoundaries(pixmap);
            data.updateInner(pixmap);
            EventLogger.ASSETS.debug("Transparency Data Calculation done..");
            // The loader goes back to the pool only after both scans, so a pooled instance is
            // never reused while its fields are still being read.
            pool.free(this);
        }
    }

    public TransparencyData() {
        this.alphaInfo = new BitSet();
    }

    /**
     * True once any boundary has left its sentinel. updateBoundaries always moves all four, even
     * for a fully transparent image.
     */
    public boolean isPrepared() {
        return leftNonTransparentX != -1 || rightNonTransparentX != Short.MAX_VALUE ||
                topNonTransparentY != -1 || bottomNonTransparentY != Short.MAX_VALUE;
    }

    /**
     * Runs on the calling thread. The boundaries must be set before updateInner, because the inner
     * scan and its indexes use them.
     */
    public void update(Pixmap pixmap) {
        updateBoundaries(pixmap);
        updateInner(pixmap);
        EventLogger.ASSETS.debug("Transparency Data Calculation done..");
    }

    public TransparencyData(Texture texture) {
        this(texture, true);
    }

    /**
     * With storeInnerTransparencyData false, alphaInfo stays empty. isTransparent then reports
     * every point inside the boundaries as opaque.
     */
    public TransparencyData(Texture texture, boolean storeInnerTransparencyData) {
        TextureData textureData = texture.getTextureData();

        textureData.prepare();
        // The pixmap comes from consumePixmap and is disposed at the end of this constructor, so
        // nothing here keeps it.
        Pixmap pixmap = textureData.consumePixmap();

        updateBoundaries(pixmap);

        if(storeInnerTransparencyData) {
            alphaInfo = new BitSet();
            updateInner(pixmap);
        }

        pixmap.dispose();
    }

    private boolean isTransparent(int pointX, int pointY, Pixmap pixmap) {
        // Only the lowest byte of the pixel value is tested. In RGBA8888 that byte is alpha, so
        // any non-zero alpha counts as opaque.
        int rgba = pixmap.getPixel(pointX, pointY);
        int value = (rgba >> 0) & 0xff;
        return value == 0 ? true : false;
    }

    /**
     * Coordinates are in the full image's pixel space, with y counted from the top row as the
     * pixmap stores it.
     */
    public boolean isTransparent(int pointX, int pointY) {
        // Points outside the boundaries are always transparent
        if(pointY < topNonTransparentY || pointY > bottomNonTransparentY || pointX < leftNonTransparentX || pointX > rightNonTransparentX)
            return true;
        return alphaInfo.get(getIndex(pointX, pointY));
    }

    private int getIndex(int pointX, int pointY) {
        // Row width of the bounding box, e.g. left 10 and right 19 gives 10.
        int widthAtY = rightNonTransparentX - leftNonTransparentX + 1;
        return (pointY - topNonTransparentY) * widthAtY + pointX;
    }

    /**
     * Update the boundaries first before updating for inner points!
     */
    private void updateInner(Pixmap gdxp) {
        // Only pixels inside the box are recorded. Everything outside is answered by the bounds
        // check in isTransparent.
        for (int i = leftNonTransparentX; i <= rightNonTransparentX; i++) {
            for (int j = topNonTransparentY; j <= bottomNonTransparentY; j++) {
                if (isTransparent(i, j, gdxp)) {
                    alphaInfo.set(getIndex(i, j));
                }
            }
        }
    }

    private void updateBoundaries(Pixmap gdxp) {
        int width = gdxp.getWidth();
        int height = gdxp.getHeight();
        int i, j;

        // The top and bottom rows are scanned over the full width. The left and right scans below
        // are limited to the rows found here, so this order matters.
        for (i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                if (!isTransparent(j, i, gdxp)) {
                    topNonTransparentY = (short) i;
                    break;
                }
            }
            if(topNonTransparentY != -1)
                break;
        }
        // If no opaque pixel exists, the box falls back to the whole image (0..height-1 and
        // 0..width-1) and every pixel is recorded as transparent.
        if (topNonTransparentY == -1)
            topNonTransparentY = 0;

        for (i = height - 1; i >= 0; i--) {
            for (j = 0; j < width; j++) {
                if (!isTransparent(j, i, gdxp)) {
                    bottomNonTransparentY = (short) i;
                    break;
                }
            }
            if(bottomNonTransparentY != Short.MAX_VALUE)
                break;
        }
        if (bottomNonTransparentY == Short.MAX_VALUE)
            bottomNonTransparentY = (short) (height - 1);

        // The break leaves the inner loop only. The sentinel check below ends the outer scan at
        // the first column that has an opaque pixel.
        for (j = 0; j < width; j++) {
            for (i = topNonTransparentY; i <= bottomNonTransparentY; i++) {
                if (!isTransparent(j, i, gdxp)) {
                    leftNonTransparentX = (short) j;
                    break;
                }
            }
            if (leftNonTransparentX != -1)
                break;
        }
        if (leftNonTransparentX == -1)
            leftNonTransparentX = 0;

        for (j = width - 1; j >= 0; j--) {
            for (i = topNonTransparentY; i <= bottomNonTransparentY; i++) {
                if (!isTransparent(j, i, gdxp)) {
                    rightNonTransparentX = (short) j;
                    break;
                }
            }
            if(rightNonTransparentX != Short.MAX_VALUE)
                break;
        }
        if (rightNonTransparentX == Short.MAX_VALUE)
            rightNonTransparentX = (short) (width - 1);
    }
}
