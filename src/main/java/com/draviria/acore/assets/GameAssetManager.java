/*
 * Extends libGDX's AssetManager so textures are looked up by relative asset path, reference-count
 * errors are logged instead of thrown, and load failures are recorded. The nested TextureAsset
 * wraps one rectangle of an image file and moves it through a lifecycle (INITIALIZED, ADDED,
 * ACTIVE or LOADED, DISPOSED) using one static manager that TextureAsset.initialize creates.
 * Static maps shared by the outer and nested classes hold every tracked asset per file, failed
 * names, blocking assets and per-file transparency data. GameFileHandleResolver maps relative
 * names without image extension to stored paths, read from a local list or the bundled
 * "assetList", and resolves internal files before external asset storage. disposeUnusedTextures
 * demotes assets on one sweep and drops them on the next unless used in between, then uses
 * unload(fileName, newRefCount) to shrink the manager's count to the surviving assets.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonRegionLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The manager is registered as its own error listener in initializeAssetManager, so every failed
 * load reaches error() below.
 */
public class GameAssetManager extends AssetManager implements AssetErrorListener {

    /**
     * Replaced by each constructor call, so the most recently created manager's resolver is the
     * one TextureAsset.exists and getPolygonRegion use.
     */
    public static GameFileHandleResolver assetResolver;

    /**
     * Assets pinned as non-disposable; onResume re-queues each one after the live-asset map has
     * been cleared.
     */
    static Set<TextureAsset> blockingAssets = new HashSet<TextureAsset>();
    /**
     * Failed file names, read by hasFailed and cleared per file by reload or entirely by dispose.
     */
    static Set<String> failedAssets = new HashSet<String>();
    /**
     * An entry exists only for files whose TextureAsset was created with checkTransparent; the
     * offset getters return 0 and isTransparent returns false when a file has no entry.
     */
    static Map<String, TransparencyData> transparencyData = new HashMap<String, TransparencyData>();
    /**
     * Every TextureAsset that has been added, grouped by file name; a set's size becomes the
     * target reference count when disposeUnusedTextures unloads that file.
     */
    static Map<String, Set<TextureAsset>> allAssets = new HashMap<String, Set<TextureAsset>>();

    /**
     * Maps a file name to a set of related names: error() marks the whole set failed, and unload()
     * stops early when a dependency's set holds more than one name.
     */
    static Map<String, Set<String>> packedAssetMap = new HashMap<String, Set<String>>();

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        String fileName = asset.fileName;
        EventLogger.ASSETS.debug("Error loading file : " + fileName, throwable);
        // Recorded so hasFailed reports this name until reload removes it.
        failedAssets.add(fileName);
        // Names related to the failed file in packedAssetMap are marked failed along with it.
        if (packedAssetMap.containsKey(fileName)) {
            failedAssets.addAll(packedAssetMap.get(fileName));
        }
        // Dropping the cached entry makes later exists checks fall back to the file system and
        // getFileHandle return null for this name; the removal is synchronized on the map object
        // itself.
        synchronized (GameFileHandleResolver.fileInfoMap) {
            String relativeFilePath = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
            GameFileHandleResolver.fileInfoMap.remove(relativeFilePath);
        }
    }

    /**
     * The resolver gets a null handler, so missing files are never reported.
     */
    public GameAssetManager() {
        this(null);
    }

    /**
     * Replaces the default Texture and TextureAtlas loaders; both share the new resolver, which is
     * also stored in the static assetResolver.
     */
    public GameAssetManager(IMissingAssetHandler missingAssetHandler) {
        assetResolver = new GameFileHandleResolver(missingAssetHandler);
        setLoader(Texture.class, new TransparencyTextureLoader(assetResolver));
        setLoader(TextureAtlas.class, new PackedAssetLoader(assetResolver));
    }

    /**
     * Blocks until the queue is empty; with scanAssets, calls isLoaded on every tracked asset so
     * those whose file is now in the manager become ACTIVE and build their regions.
     */
    public void finishLoading(boolean scanAssets) {
        super.finishLoading();
        if (scanAssets) {
            Set<TextureAsset> assets;
            for (String fileName : allAssets.keySet()) {
                assets = allAssets.get(fileName);
                if (assets != null) {
                    for (TextureAsset asset : assets) {
                        asset.isLoaded();
                    }
                }
            }
        }

    }

    @Override
    public synchronized <T> String getAssetFileName(T asset) {
        // The base manager returns null for a Texture it did not load itself.
        String fileName = super.getAssetFileName(asset);
        if (fileName == null && asset instanceof Texture) {
            Texture texture = (Texture) asset;
            if (texture.getTextureData() instanceof FileTextureData) {
                FileTextureData fData = (FileTextureData) texture.getTextureData();
                String textureFileName = AssetStorage.getRelativeAssetPath(fData.getFileHandle().path());
                // A texture read from a ".cim" file is reported under its ".png" name, e.g.
                // "ui/a.cim" becomes "ui/a.png"; any other unknown texture still yields null.
                if (textureFileName.endsWith("cim")) {
                    fileName = textureFileName.replace(".cim", ".png");
                }
            }
        }
        return fileName;
    }

    /**
     * The base manager throws GdxRuntimeException for a name it is not tracking; that is logged
     * and 0 is returned instead.
     */
    @Override
    public synchronized int getReferenceCount(String fileName) {
        int referenceCount = 0;
        try{
        	referenceCount = super.getReferenceCount(fileName);	
        }catch (GdxRuntimeException ex) {
        	EventLogger.ASSETS.error("Unable to get reference count", ex);
		}
        return referenceCount;
    }

    /**
     * Failures are logged and swallowed, so callers cannot tell whether the count changed.
     */
    @Override
    public synchronized void setReferenceCount(String fileName, int refCount) {
        try{
        	super.setReferenceCount(fileName, refCount);
        }catch (GdxRuntimeException ex) {
        	EventLogger.ASSETS.error("Unable to set reference count", ex);
		}
    }

    /**
     * Brings the manager's reference count for fileName down to newRefCount. A target of zero or
     * less first marks every tracked asset of the file DISPOSED, so their next isLoaded re-queues
     * them. A current count below the target is raised to it, and each dependency is raised to at
     * least that count, because the base unload decrements dependencies along with the file. The
     * surplus is then removed one unload at a time.
     */
    public synchronized void unload(String fileName, int newRefCount) {
        EventLogger.ASSETS.debug("New Ref Count for fileName <string> : <string>", fileName, newRefCount);
        Set<TextureAsset> assets;
        if (newRefCount <= 0) {
            assets = allAssets.get(fileName);
            if (assets != null) {
                for (TextureAsset asset : assets) {
                    asset.state = TextureAssetState.DISPOSED;
                }
            }
        }

        // Raising a low count first guarantees refCount >= newRefCount, so the loop at the end
        // never runs a negative number of times.
        int refCount = getReferenceCount(fileName);
        if (refCount < newRefCount) {
            refCount = newRefCount;
            setReferenceCount(fileName, refCount);
        }


        // Dependencies are only those the base manager recorded when loading fileName; null means
        // it has none.
        Array<String> deps = getDependencies(fileName);
        if (deps != null) {
            //for packed files
            String depFileName;
            for (int i = 0; i < deps.size; i++) {
                depFileName = deps.get(i);
                boolean multipleDeps;
                if (packedAssetMap.containsKey(depFileName)) {
                    if (packedAssetMap.get(depFileName).size() > 1) {
                        multipleDeps = true;
                    } else {
                        multipleDeps = false;
                    }
                } else {
                    multipleDeps = false;
                }
                // Returning here skips both the dependency adjustments and the unloads, so the
                // file keeps its current count.
                if (multipleDeps) {
                    EventLogger.ASSETS.debug("Multiple pack files for same image file, cannot unload : ", depFileName);
                    return;
                }

                int depRefCount = getReferenceCount(depFileName);
                if (depRefCount < refCount) {
                    setReferenceCount(depFileName, refCount);
                }
            }
        }

        // For example, count 5 with target 2 runs unload three times, leaving a count of 2.
        if (refCount > newRefCount) {
            for (int i = 0; i < (refCount - newRefCount); i++) {
                unload(fileName);
            }
        }
    }

    /**
     * Errors from the base unload, such as for a name it is not tracking, are logged and
     * swallowed.
     */
    @Override
    public synchronized void unload(String fileName) {
    	try{
    		super.unload(fileName);	
    	}catch (GdxRuntimeException ex) {
    		EventLogger.ASSETS.error("Unable to unload the file", ex);
		}
    }

    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
        if (type == Texture.class) {
            return super.get(AssetStorage.getRelativeAssetPath(fileName).replaceAll("\\\\", "/"), type);
        } else {
            return super.get(fileName, type);
        }
    }

    /**
     * One rectangle (originX, originY, width, height) of an image file, loaded lazily through the
     * shared static manager; two instances are equal when file and rectangle match.
     */
    public static class TextureAsset {

        /**
         * Set only by initializeAssetManager; every load and fetch goes through it, so
         * TextureAsset.initialize must run before any asset is used.
         */
        protected static GameAssetManager assetManager;

        private CustomNinePatch patch;
        /**
         * Wraps the region; created by setTextureRegion or getPatch and given a new NinePatch
         * whenever the region is replaced or its texture reloaded.
         */
        private NinePatchDrawable patchDrawable;;
        protected TextureRegion region;
        public int originX = 0;
        public int originY = 0;
        public int width = 0;
        public int height = 0;
        protected String fileName;
        /**
         * Current lifecycle step; isLoaded and disposeUnusedTextures perform the transitions.
         */
        protected TextureAssetState state = TextureAssetState.INITIALIZED;
        private PolygonRegion polygonRegion = null;
        private boolean isPolygonRegion = false;
        private boolean isDisposable = true;
        private boolean isBlockingAsset = false;
        protected Texture.TextureFilter minFilter = SharedConfig.DEFAULT_MIN_TEXTURE_FILTER;
        protected Texture.TextureFilter magFilter = SharedConfig.DEFAULT_MAG_TEXTURE_FILTER;
        protected boolean wasAccessedLastFrame = true;
        /**
         * When true, setTextureRegions takes the size from the texture and, with transparency
         * data, trims the region to its non-transparent bounds.
         */
        public boolean autoCalculateDimensions = false;

        ;

        /**
         * Creates an empty TransparencyData entry once per file when checkTransparent is set;
         * nothing is queued for loading until add() runs through isLoaded, load or reload.
         */
        protected TextureAsset(String fileName, boolean checkTransparent) {
            EventLogger.ASSETS.debug("New Texture Asset : ", fileName);
            this.fileName = fileName;
            if (checkTransparent && !transparencyData.containsKey(this.fileName)) {
                transparencyData.put(this.fileName, new TransparencyData());
            }
            state = TextureAssetState.INITIALIZED;
        }

        /**
         * Resolves without notifying the missing-asset handler, so a failed check is silent.
         */
        public static boolean exists(String fileName) {
            return assetResolver.exists(fileName);
        }

        protected TextureAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent) {
            this(fileName, checkTransparent);
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
        }

        /**
         * Only sets the flag; the polygon is built by the first getPolygonRegion call after the
         * texture region exists.
         */
        public void enablePolygonRegion() {
            isPolygonRegion = true;
        }

        /**
         * Builds and caches the polygon once. A ".prh" file beside the image with the same base
         * name, e.g. "ui/a.png" to "ui/a.prh", is loaded through PolygonRegionLoader; otherwise a
         * quad over the region's rectangle is triangulated. Returns null while polygons are
         * disabled or no region has been built.
         */
        public PolygonRegion getPolygonRegion() {
            if (isPolygonRegion && polygonRegion == null && getTextureRegion() != null) {
                FileHandle polygonFile;
                FileHandle file = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                polygonFile = assetResolver.resolve(file.parent().child(file.nameWithoutExtension() + ".prh").path(), false);

                if (polygonFile != null) {
                    polygonRegion = new PolygonRegionLoader().load(getTextureRegion(), polygonFile);
                } else {
                    // For a region at (10, 20) sized 30x40 the vertices are (10,60), (40,60),
                    // (40,20), (10,20), which ear clipping splits into two triangles.
                    float originX = getTextureRegion().getRegionX();
                    float originY = getTextureRegion().getRegionY();
                    float[] vertices = {originX,
                            getTextureRegion().getRegionHeight() + originY,
                            getTextureRegion().getRegionWidth() + originX,
                            getTextureRegion().getRegionHeight() + originY,
                            getTextureRegion().getRegionWidth() + originX,
                            originY,
                            originX,
                            originY
                    };

                    polygonRegion = new PolygonRegion(getTextureRegion(), vertices, new EarClippingTriangulator().computeTriangles(vertices).toArray());
                }
            }
            return polygonRegion;
        }

        @Override
        public boolean equals(Object obj) {
            boolean same = false;
            if (obj != null && obj instanceof TextureAsset) {
                TextureAsset target = (TextureAsset) obj;
                if (target.fileName.equals(fileName) &&
                        target.originX == this.originX
                        && target.originY == this.originY
                        && target.width == this.width
                        && target.height == this.height) {
                    same = true;
                }
            }
            return same;
        }

        /**
         * A non-disposable asset is skipped by disposeUnusedTextures unless it is already
         * DISPOSED.
         */
        public void setAsInDisposableAsset() {
            isDisposable = false;
        }

        public void setAsDisposableAsset() {
            isDisposable = true;
        }

        public String getFileName() {
            return this.fileName;
        }

        /**
         * Two-pass sweep: each call demotes ACTIVE disposable assets to LOADED and drops those
         * that were still LOADED or already DISPOSED. Because isLoaded promotes LOADED back to
         * ACTIVE, an asset used between two sweeps survives. For each file with drops, the manager
         * count is reduced to the number of remaining assets, and files whose set ends empty are
         * removed from allAssets.
         */
        public static void disposeUnusedTextures() {
            Set<TextureAsset> assets;
            List<TextureAsset> toRemoveAssets = new ArrayList<TextureAsset>();
            Array<String> toRemoveFileNames = new Array<String>();
            int totalCount = 0;
            int disposeCount = 0;

            for (String fileName : allAssets.keySet()) {
                assets = allAssets.get(fileName);
                // The total is taken before removals, so the logged figure counts every asset
                // present at the start.
                totalCount += assets.size();
                if (!assets.isEmpty()) {
                    for (TextureAsset asset : assets) {
                        if (asset.isDisposable) {
                            if (asset.state == TextureAssetState.ACTIVE) {
                                asset.state = TextureAssetState.LOADED;
                            } else if (asset.state == TextureAssetState.LOADED || asset.state == TextureAssetState.DISPOSED) {
                                asset.state = TextureAssetState.DISPOSED;
                                toRemoveAssets.add(asset);
                                disposeCount++;
                            }
                        } else {
                            if (asset.state == TextureAssetState.DISPOSED) {
                                toRemoveAssets.add(asset);
                                disposeCount++;
                            }
                        }
                    }

                    if (toRemoveAssets.size() > 0) {
                        // E.g. three assets with two dropped gives unload(fileName, 1); when all
                        // are dropped the target is 0 and the file is fully released.
                        assetManager.unload(fileName, assets.size() - toRemoveAssets.size());
                        assets.removeAll(toRemoveAssets);
                        toRemoveAssets.clear();
                    }
                    EventLogger.ASSETS.debug("Current count for <string> : <string>", fileName, assets.size());
                }
                // Also catches sets that were already empty before the sweep.
                if (assets.isEmpty()) {
                    toRemoveFileNames.add(fileName);
                }
            }

            // Keys are removed after the loop so allAssets is not modified while its key set is
            // being iterated.
            for (int i = 0; i < toRemoveFileNames.size; i++) {
                allAssets.remove(toRemoveFileNames.get(i));
            }
            EventLogger.ASSETS.info("Disposed " + disposeCount + " assets from a total of : " + totalCount);
        }

        /**
         * Pinned assets are never demoted by sweeps and are reloaded by onResume.
         */
        public void setAsBlockingAsset() {
            blockingAssets.add(this);
            setAsInDisposableAsset();
            isBlockingAsset = true;
        }

        public boolean isBlockingAsset() {
            return isBlockingAsset;
        }

        /**
         * Clears the failure mark and queues the file again through add().
         */
        public void reload() {
            failedAssets.remove(this.fileName);
            add();
        }

        /**
         * Queues the file, marks this asset ADDED and records it in allAssets under its file name,
         * creating the set on first use; an instance the set already contains is not added twice.
         */
        private void add() {
            addToAssetManager();
            state = TextureAssetState.ADDED;

            if (!allAssets.containsKey(this.fileName)) {
                allAssets.put(this.fileName, new HashSet<TextureAsset>(4));
            }
            if (!allAssets.get(this.fileName).contains(this)) {
                Set<TextureAsset> assets = allAssets.get(this.fileName);
                assets.add(this);
                EventLogger.ASSETS.debug("Added to Asset Manager : ", this);
            }
        }

        /**
         * Each call passes this asset's min and mag filters as loader parameters for the file.
         */
        protected void addToAssetManager() {
            TextureLoader.TextureParameter tm = new TextureLoader.TextureParameter();
            tm.minFilter = minFilter;
            tm.magFilter = magFilter;

            assetManager.load(this.fileName, Texture.class, tm);
            EventLogger.ASSETS.debug("Loading File  to Asset Manager : ", this);
        }

        /**
         * The base manager throws when the texture is not loaded, so callers reach this only after
         * isLoaded or load succeeds.
         */
        protected Texture getTexture() {
            return assetManager.get(this.fileName, com.badlogic.gdx.graphics.Texture.class);
        }

        public boolean hasFailed() {
            return failedAssets.contains(this.fileName);
        }

        /**
         * Synchronous load: drains the manager queue, and if the file is then present only
         * rebuilds the regions; otherwise queues it, drains again and rebuilds if it arrived.
         * Loading errors are logged, so the asset can stay unloaded, and the state is left for
         * isLoaded to advance to ACTIVE.
         */
        public void load() {
            if (!isLoaded()) {
            	try{
            		assetManager.finishLoading();	
            	}catch (GdxRuntimeException ex) {
            		EventLogger.ASSETS.error("Error in finish loading", ex);            		
				}
                // The file may already be loaded because another asset of the same file queued it.
                if (assetManager.isLoaded(this.fileName, getAssetType())) {
                    reset();
                } else {
                    add();
                    try{
                    	assetManager.finishLoading();	
                    }catch (GdxRuntimeException ex) {
                    	EventLogger.ASSETS.error("Error in finish loading", ex);
					}

                    
                    // add() has created this file's set, so the lookup is non-null; a member
                    // already present is not duplicated.
                    allAssets.get(this.fileName).add(this);

                    if (assetManager.isLoaded(this.fileName, getAssetType())) {
                        reset();
                    }
                }
            }
        }

        /**
         * Null falls back to the shared defaults; the filters are read by addToAssetManager, so
         * they apply on the next add().
         */
        public void setFilters(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter) {
            this.minFilter = (minFilter == null) ? SharedConfig.DEFAULT_MIN_TEXTURE_FILTER : minFilter;
            this.magFilter = (magFilter == null) ? SharedConfig.DEFAULT_MAG_TEXTURE_FILTER : magFilter;

        }

        public String toString() {
            return this.fileName + " : " + this.width + "x" + this.height;
        }

        /**
         * Advances the state without blocking. LOADED becomes ACTIVE if the manager still holds
         * the file, keeping the existing region, otherwise DISPOSED. DISPOSED restarts as
         * INITIALIZED, INITIALIZED is queued, and ADDED pumps one manager update step and becomes
         * ACTIVE with rebuilt regions once the file is in. Returns true only when the asset ends
         * ACTIVE.
         */
        public boolean isLoaded() {
            boolean loaded = true;
            if (state != TextureAssetState.ACTIVE) {
                if (state == TextureAssetState.LOADED) {
                    if (assetManager.isLoaded(this.fileName, getAssetType())) {
                        state = TextureAssetState.ACTIVE;
                        return loaded;
                    } else {
                        state = TextureAssetState.DISPOSED;
                    }
                }
                if (state == TextureAssetState.DISPOSED) {
                    state = TextureAssetState.INITIALIZED;
                }
                if (state == TextureAssetState.INITIALIZED) {
                    add();
                }
                if (state == TextureAssetState.ADDED) {
                	try{
                		assetManager.update();	
                	}catch (GdxRuntimeException ex) {
                		EventLogger.ASSETS.error("Unable to update asset manager", ex);
                		EventLogger.ASSETS.error("Failed to update asset manager : " + this.fileName);
					}
                	
                    if (assetManager.isLoaded(this.fileName, getAssetType())) {
                        state = TextureAssetState.ACTIVE;
                        reset();
                        return loaded;
                    }
                }
                loaded = false;
            }
            return loaded;
        }

        /**
         * Subclasses may return another type; load and isLoaded check the manager against this
         * type.
         */
        protected Class getAssetType() {
            return Texture.class;
        }

        protected void reset() {
            EventLogger.ASSETS.debug("Resetting Asset : ", this.fileName);
            setTextureRegions();
        }

        protected boolean hasTransparencyData() {
            return transparencyData.get(this.fileName) != null;
        }

        /**
         * The first call creates a full-texture region; later calls, after a reload, retarget the
         * existing region and patches to the new Texture so anything holding them keeps working.
         */
        protected void setTextureRegions() {
            Texture texture = getTexture();
            // E.g. a 64x64 texture with topNonTransparentY 10 gives originY 10 and height 54;
            // without transparency data the whole height is used.
            if (this.autoCalculateDimensions) {
                this.originX = 0;
                this.originY = 0;
                this.width = texture.getWidth();
                if (this.hasTransparencyData()) {
                    this.originY = getTopOffset();
                }
                this.height = texture.getHeight() - this.originY;
            }
            if (region == null) {
                setTextureRegion(new TextureRegion(texture));
            } else {
                resetRegion();
                resetPatch();
            }
            // A non-positive width or height falls back to the full texture size and the region
            // keeps covering the whole texture.
            if (this.height <= 0 || this.width <= 0) {
                this.height = texture.getHeight();
                this.width = texture.getWidth();
            } else {
                if (this.autoCalculateDimensions && this.hasTransparencyData()) {
                    // The region becomes the opaque bounding box: x from the left offset, width
                    // right minus left, height bottom minus top.
                    this.region.setRegion(this.getLeftOffset(), this.originY, this.getRightOffset() - this.getLeftOffset(), this.getBottomOffset() - this.getTopOffset());
                } else {
                    this.region.setRegion(this.originX, this.originY, this.width, this.height);
                }
            }
        }

        public void resetRegion() {
            if (region != null) {
                region.setTexture(getTexture());
            }
        }

        /**
         * Gives the drawable a new NinePatch from the region and points every piece of the custom
         * nine-patch at the current texture.
         */
        public void resetPatch() {
            if (this.patchDrawable != null) {
                this.patchDrawable.setPatch(new NinePatch(region));
            }

            if (patch != null) {
                TextureRegion[] patches = this.patch.getPatches();
                for (int i = 0; i < patches.length; i++) {
                    patches[i].setTexture(getTexture());
                }
            }

        }

        /**
         * Reuses an existing drawable by swapping its patch, so holders of the drawable see the
         * new region.
         */
        protected void setTextureRegion(TextureRegion region) {
            this.region = region;
            if (this.patchDrawable != null) {
                this.patchDrawable.setPatch(new NinePatch(this.region));
            } else {
                this.patchDrawable = new NinePatchDrawable(new NinePatch(region));
            }
        }

        /**
         * Maps a point given relative to the region into texture pixels before querying
         * transparency data. E.g. origin (10, 20), height 40, point (5, 5) unflipped gives (15,
         * 55); flipped with width 30 the x becomes 30 - 5 + 10 = 35. Files without data are never
         * transparent.
         */
        public boolean isTransparent(int x, int y, boolean isFlipped) {
            boolean transparent;
            if (transparencyData.containsKey(this.fileName)) {
                int pointX = (isFlipped ? (getWidth() - x) : x) + originX;
                int pointY = originY + getHeight() - y;
                transparent = transparencyData.get(this.fileName).isTransparent(pointX, pointY);
            } else {
                transparent = false;
            }
            return transparent;
        }

        /**
         * The transparency bounds are truncated to int; all four offset getters return 0 when the
         * file has no entry.
         */
        public int getTopOffset() {
            return transparencyData.containsKey(this.fileName) ? ((int) transparencyData.get(this.fileName).topNonTransparentY) : 0;
        }

        public int getBottomOffset() {
            return transparencyData.containsKey(this.fileName) ? ((int) transparencyData.get(this.fileName).bottomNonTransparentY) : 0;
        }

        /**
         * Declared height minus the region's height, e.g. 64 against a trimmed 54 gives 10; the
         * isLoaded call may queue or advance the load.
         */
        public int getBottomDisplacement() {
            return transparencyData.containsKey(this.fileName) && isLoaded() ? getHeight() - getTextureRegion().getRegionHeight() : 0;
        }

        public int getRightOffset() {
            return transparencyData.containsKey(this.fileName) ? ((int) transparencyData.get(this.fileName).rightNonTransparentX) : 0;
        }

        public int getLeftOffset() {
            return transparencyData.containsKey(this.fileName) ? ((int) transparencyData.get(this.fileName).leftNonTransparentX) : 0;
        }

        /**
         * A positive stored width is returned directly; otherwise isLoaded is tried and, if the
         * asset is not ready, load() blocks until setTextureRegions fills the width, which stays 0
         * if loading failed.
         */
        public int getWidth() {
            int width;
            if (this.width > 0) {
                width = this.width;
            } else if (isLoaded()) {
                width = this.width;
            } else {
                load();
                width = this.width;
            }
            return width;
        }

        /**
         * Same fallback chain as getWidth, including the possible blocking load.
         */
        public int getHeight() {
            int height;
            if (this.height > 0) {
                height = this.height;
            } else if (isLoaded()) {
                height = this.height;
            } else {
                load();
                height = this.height;
            }
            return height;
        }

        /**
         * Cached after first creation; setTextureRegion and resetPatch keep it in step with the
         * region.
         */
        public NinePatchDrawable getPatch() {
            if (patchDrawable == null) {
                patchDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion())); //should throw exception if there is not region;
            }
            return patchDrawable;
        }

        /**
         * Only the first call's insets are used; later calls return the cached patch whatever
         * arguments they pass.
         */
        public NinePatch getNinePatch(int left, int right, int top, int bottom) {
            if (patch == null) {
                patch = new CustomNinePatch(this, left, right, top, bottom);
            }
            return patch;
        }

        /**
         * Has no effect before the region is built.
         */
        public void flip(boolean flipX, boolean flipY) {
            if (region != null) {
                getTextureRegion().flip(flipX, flipY);
            }
        }

        public TextureRegion getTextureRegion() {
            return region;
        }

        /**
         * Marks every tracked asset DISPOSED so its next isLoaded re-queues it, then forgets them
         * all.
         */
        private static void clearAssetMap() {
            Set<TextureAsset> assets;
            for (String fileName : allAssets.keySet()) {
                assets = allAssets.get(fileName);
                for (TextureAsset asset : assets) {
                    asset.state = TextureAssetState.DISPOSED;
                }
            }
            allAssets.clear();
        }

        /**
         * Every tracked asset is forgotten, then each blocking asset is re-queued and given one
         * update step through isLoaded.
         */
        public static void onResume() {
            clearAssetMap();
            for (TextureAsset tAsset : blockingAssets) {
                tAsset.isLoaded();
            }
        }

        public static void onPause() {
        }

        /**
         * Removes from each file's set the assets not ACTIVE or LOADED; manager counts are
         * untouched and emptied sets stay in allAssets.
         */
        public static void onLocationSwitch() {
            Set<TextureAsset> assets;
            List<TextureAsset> toRemovedAssets = new ArrayList<TextureAsset>();
            for (String fileName : allAssets.keySet()) {
                toRemovedAssets.clear();
                assets = allAssets.get(fileName);
                for (TextureAsset asset : assets) {
                    if (asset.state != TextureAssetState.ACTIVE && asset.state != TextureAssetState.LOADED) {
                        toRemovedAssets.add(asset);
                    }
                }
                allAssets.get(fileName).removeAll(toRemovedAssets);
            }
        }

        /**
         * If disposing the manager throws, each tracked file's count is forced to zero and
         * disposal is retried once. The static collections are cleared either way, while
         * transparencyData and the assetManager field are kept.
         */
        public static void dispose() {
            if (assetManager != null) {
            	try{
            		assetManager.dispose();
            	}catch (GdxRuntimeException ex) {
					EventLogger.ASSETS.error("Unable to dispose Asset Manager, need to unload each asset", ex);
					for (String fileName : allAssets.keySet()) {
						assetManager.unload(fileName, 0);
					}
            		
            		try{
            			assetManager.dispose();	
            		}catch (GdxRuntimeException ex2) {
            			EventLogger.ASSETS.error("Unable to clear Asset Manager second time", ex2);
					}
            		
				}
                
            }
            clearAssetMap();
            blockingAssets.clear();
            failedAssets.clear();
            packedAssetMap.clear();
        }

        /**
         * When enabled, transparency entries for files no longer in allAssets are deleted; names
         * are collected first and removed afterwards so the key set is not changed during
         * iteration.
         */
        public static void afterSecondRender() {
            if (SharedConfig.deleteTransparencyData) {
                List<String> transparencyDataToDelete = new ArrayList<String>();
                for (Iterator<String> iterator = transparencyData.keySet().iterator(); iterator.hasNext(); ) {
                    String fileName = iterator.next();
                    if (!allAssets.containsKey(fileName)) {
                        transparencyDataToDelete.add(fileName);
                    }
                }

                for (Iterator<String> iterator = transparencyDataToDelete.iterator(); iterator.hasNext(); ) {
                    String fileName = iterator.next();
                    transparencyData.remove(fileName);
                }
                EventLogger.ASSETS.debug("Number of Assets with Transparency data : ", transparencyData.size());
            }
        }

        /**
         * Registers the new manager with Texture and as its own error listener so failures reach
         * error().
         */
        private static void initializeAssetManager(IMissingAssetHandler missingAssetHandler) {
            assetManager = new GameAssetManager(missingAssetHandler);
            Texture.setAssetManager(assetManager);
            assetManager.setErrorListener(assetManager);
        }

        /**
         * Must run before any asset is used. The power-of-two setting is applied, the previous
         * manager and static state are torn down, a fresh manager and resolver are created, and
         * BaseUiAsset is booted last.
         */
        public static void initialize(IMissingAssetHandler missingAssetHandler) {
            Texture.setEnforcePotImages(SharedConfig.enforcePotImages);
            dispose();
            initializeAssetManager(missingAssetHandler);
            BaseUiAsset.bootInitialize();
        }

        /**
         * Factory only; nothing is queued until the asset is first used.
         */
        public static TextureAsset get(String imagePath, int originX, int originY, int width, int height, boolean checkTransparent) {

            TextureAsset asset = new TextureAsset(imagePath, originX, originY, width, height, checkTransparent);
            return asset;
        }

        /**
         * Falls back to defaultImagePath when the resolver cannot find imagePath; the fallback
         * path itself is not checked.
         */
        public static TextureAsset get(String imagePath, String defaultImagePath, int originX, int originY, int width, int height, boolean checkTransparent) {
            return exists(imagePath) ? get(imagePath, originX, originY, width, height, checkTransparent) : get(defaultImagePath, originX, originY, width, height, checkTransparent);
        }

        public static TextureAsset get(String imagePath, boolean checkTransparent) {
            return new TextureAsset(imagePath, checkTransparent);
        }

        /**
         * Same fallback rule as the rectangle overload, for an asset without a preset rectangle.
         */
        public static TextureAsset get(String imagePath, String defaultImagePath, boolean checkTransparent) {
            return exists(imagePath) ? get(imagePath, checkTransparent) : get(defaultImagePath, checkTransparent);
        }

        public static GameAssetManager getAssetManager() {
            return assetManager;
        }
    }

    /**
     * Keeps a static map from relative names without image extension to stored paths; exists
     * consults it before the file system and getFileHandle reads it directly.
     */
    static public class GameFileHandleResolver implements FileHandleResolver {
        /**
         * Shared by all resolver instances and by error(); an "assetList" line "ui/a.cim" is
         * stored as key "ui/a" with value "ui/a.cim".
         */
        static Map<String, String> fileInfoMap = new HashMap<String, String>();
        private IMissingAssetHandler missingAssetHandler;

        /**
         * Fills the map only while it is empty. A local list written by dumpFileInfo wins, keeping
         * each "key=value" line with exactly one '=' and logging the rest. Without it the bundled
         * "assetList" is read one path per line, image paths keyed without their extension and
         * other paths keyed by themselves.
         */
        private static void populateFileInfoMap() {
            FileHandle handle;
            if (fileInfoMap == null || fileInfoMap.isEmpty()) {
                handle = Gdx.files.local(Config.LOCAL_ASSET_LIST);

                if (!handle.exists()) {
                    EventLogger.ASSETS.debug("FileHandleResolver Reading from Internal file");
                    handle = Gdx.files.internal("assetList");
                    if (handle.exists()) {
                        String[] lines = handle.readString().split("\n");

                        for (String s : lines) {
                            String relativePath = s.trim();
                            if (isImageOrCIM(relativePath)) {
                                relativePath = s.trim().substring(0, s.lastIndexOf("."));
                            }
                            fileInfoMap.put(relativePath, s.trim());
                        }
                    }
                } else {
                    String text = handle.readString();
                    EventLogger.ASSETS.debug("FileHandleResolver Reading from local file");
                    String relativePath;
                    String path;
                    for (String s : text.split("\n")) {
                        String arr[] = s.split("=");
                        if (arr.length == 2) {
                            relativePath = arr[0];
                            path = arr[1];
                            fileInfoMap.put(relativePath, path);
                        } else {
                            EventLogger.ASSETS.debug("Invalid entry in file info map, ignoring it : ", s);
                        }
                    }
                }
            }
        }

        /**
         * For each version after the stored one up to the app's current version, removes every
         * path listed in the bundled "assetList_N" file, then stores the current version. With no
         * stored preference the default "41" makes the scan start at 42; removed names fall back
         * to file-system checks.
         */
        public static void updateFileMapForNewFiles() {
            int currentVersion = KiwiGame.deviceApp.getVersionCode();
            int assetUpdatedVersion = Integer.parseInt(User.getPreference("assetlist_version", "41"));
            assetUpdatedVersion++;
            FileHandle handle;
            String s;
            for (; assetUpdatedVersion <= currentVersion; assetUpdatedVersion++) {
                handle = Gdx.files.internal("assetList_" + assetUpdatedVersion);
                if (handle.exists()) {
                    String[] lines = handle.readString().split("\n");
                    for (String line : lines) {
                        s = getRelativeFileNameWithoutExtension(line.trim());
                        fileInfoMap.remove(s);
                    }
                }
            }
            User.setPreference("assetlist_version", currentVersion);
        }

        ;

        /**
         * Loads the shared map during construction if it is empty, so the first resolver pays for
         * reading the list.
         */
        public GameFileHandleResolver(IMissingAssetHandler missingAssetHandler) {
            this.missingAssetHandler = missingAssetHandler;
            populateFileInfoMap();
        }

        /**
         * Rewrites the local list in the "key=value" form populateFileInfoMap reads back: the file
         * is emptied first, then appended one line per entry.
         */
        public static void dumpFileInfo() {
            FileHandle localFileHandle = Gdx.files.local(Config.LOCAL_ASSET_LIST);
            localFileHandle.writeString("", false);
            for (String key : fileInfoMap.keySet()) {
                String line = key + "=" + fileInfoMap.get(key) + "\n";
                EventLogger.ASSETS.debug(line);
                localFileHandle.writeString(line, true);
            }
        }

        /**
         * True when the text after the last dot matches an entry of SharedConfig.IMAGE_EXTS or
         * "cim", ignoring case, so "ui/a.CIM" counts; a name with no dot has an empty extension.
         */
        public static boolean isImageOrCIM(String relativePath) {
            boolean isImage = true;
            String extension = "";
            int dotIndex = relativePath.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = relativePath.substring(dotIndex + 1);
            }

            for (int i = 0; i < SharedConfig.IMAGE_EXTS.length; i++) {
                if (extension.equalsIgnoreCase(SharedConfig.IMAGE_EXTS[i])) {
                    return isImage;
                }
            }

            if (extension.equalsIgnoreCase("cim")) {
                return isImage;
            }

            return false;
        }

        /**
         * Swaps the extension for ".cim" in the same folder, e.g. "ui/a.png" to "ui/a.cim", taken
         * from asset storage when external and from internal files otherwise.
         */
        public static FileHandle getCimFileHandle(String fileName, boolean external) {
            FileHandle handle;
            handle = Gdx.files.internal(fileName);
            if (external) {
                handle = SharedConfig.assetStorage.getFileHandle(fileName);
            }
            handle = handle.parent().child(handle.nameWithoutExtension() + ".cim");
            return handle;
        }

        /**
         * Resolves without notifying the missing-asset handler.
         */
        public boolean exists(String fileName) {
            FileHandle handle = resolve(fileName, false);
            return handle != null;
        }

        ;

        /**
         * The extension check uses the given path, but the cut is made on the relative path, e.g.
         * "ui/a.cim" gives "ui/a".
         */
        public static String getRelativeFileNameWithoutExtension(String path) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(path);
            if (isImageOrCIM(path)) {
                relativeFileName = relativeFileName.substring(0, relativeFileName.lastIndexOf("."));
            }
            return relativeFileName;
        }

        /**
         * A map hit counts as existing without touching the file system; otherwise the handle
         * itself is checked.
         */
        public boolean exists(FileHandle handle) {
            String relativeFileName = getRelativeFileNameWithoutExtension(handle.path());
            return (fileInfoMap.get(relativeFileName) != null) ? true : handle.exists();
        }

        ;

        ;


        /**
         * Tries the internal handle, then the asset-storage handle, returning the first that
         * exists; with neither, the relative name is optionally reported and null returned. Time
         * spent in each existence check is added to the static counters.
         */
        public FileHandle resolve(String fileName, boolean notifyMissingAssetHandler) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(fileName);
            FileHandle internalHandle = Gdx.files.internal(relativeFileName);
            FileHandle extHandle = null;
            if (SharedConfig.assetStorage != null) {
                extHandle = SharedConfig.assetStorage.getFileHandle(fileName);
            }

            long timespent;
            long startTime = System.currentTimeMillis();
            if (exists(internalHandle)) {
                timespent = System.currentTimeMillis() - startTime;
                totalInternalTime += timespent;
                totalExistTime += timespent;
            } else {
                // Restarting the clock keeps the internal check's time out of the external figure.
                startTime = System.currentTimeMillis();
                if (extHandle != null && exists(extHandle)) {
                    timespent = System.currentTimeMillis() - startTime;
                    totalExistTime += timespent;
                    totalExternalTime += timespent;
                    internalHandle = extHandle;
                } else {
                    if (missingAssetHandler != null && notifyMissingAssetHandler) {
                        missingAssetHandler.onMissingAsset(relativeFileName);
                    }
                    internalHandle = null;
                }
            }
            return internalHandle;
        }

        /**
         * Entry point used by the loaders. An image not found is retried once with the alternate
         * form, ".cim" becoming ".png" and any other image extension becoming ".cim", e.g.
         * "ui/a.png" to "ui/a.cim". Failing that, an internal handle for the relative path is
         * returned, so callers never receive null.
         */
        public FileHandle resolve(String fileName) {
            FileHandle resolvedHandle = resolve(fileName, true);
            if (resolvedHandle == null) {
                if (isImageOrCIM(fileName)) {
                    String newFileName;
                    String s = (fileName.endsWith(".cim")) ? ".png" : ".cim";
                    newFileName = fileName.substring(0, fileName.lastIndexOf(".")) + s;
                    resolvedHandle = resolve(newFileName, false);
                    if (resolvedHandle != null) {
                        return resolvedHandle;
                    }
                }
                resolvedHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));//return blank handle
            }
            return resolvedHandle;
        }


        /**
         * Returns null when the map has no entry for the name. A stored path containing
         * INTERNAL_ASSETS_FOLDER is opened from asset storage when configured, otherwise as the
         * internal file made of the relative key plus the caller's extension, e.g. "ui/a.png" with
         * key "ui/a" gives internal "ui/a.png". Any other stored path is opened as an internal
         * file.
         */
        public static FileHandle getFileHandle(String fileName) {
            String relativePath = getRelativeFileNameWithoutExtension(fileName), actualFileName;
            FileHandle handle;

            if (fileInfoMap.get(relativePath) == null)
            {
                handle = null;
            } else {
                actualFileName = fileInfoMap.get(relativePath);
                if (actualFileName.contains(AssetStorage.INTERNAL_ASSETS_FOLDER)) {
                    if (SharedConfig.assetStorage != null) {
                        handle = SharedConfig.assetStorage.getFileHandle(actualFileName);
                    } else {
                        String fullFileName = relativePath;
                        int dotIndex = fileName.lastIndexOf(".");
                        if (dotIndex != -1) {
                            fullFileName += fileName.substring(dotIndex);
                        }
                        handle = Gdx.files.internal(fullFileName);
                    }
                } else {
                    handle = Gdx.files.internal(actualFileName);
                }
            }
            return handle;
        }

        ;
    }

    /**
     * INITIALIZED means created or reset, ADDED queued, ACTIVE used since the last sweep, LOADED
     * loaded but not used since the last sweep, and DISPOSED released.
     */
    protected enum TextureAssetState {
        INITIALIZED,
        ADDED,
        LOADED,
        ACTIVE,
        DISPOSED;

    }

    /**
     * Milliseconds accumulated by resolve: all existence checks, internal hits and external hits;
     * never reset in this class.
     */
    public static long totalExistTime = 0;
    public static long totalInternalTime = 0;
    public static long totalExternalTime = 0;
}
