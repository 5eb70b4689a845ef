/*
 * Loads textures for the asset manager and keeps an internal CIM copy of each image in step with a
 * shared path map. On a background thread, loadAsync reads a Pixmap through readPixmap, which
 * falls back between the .png and .cim forms and records the path that worked in
 * GameFileHandleResolver.fileInfoMap. It may queue a CimWriter to convert the source, and it fills
 * in any registered TransparencyData. loadSync then turns the stored TextureData into a Texture on
 * the GL thread. Two static helpers convert whole folders between PNG and CIM.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager.GameFileHandleResolver;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransparencyTextureLoader extends AsynchronousAssetLoader<Texture, TextureLoader.TextureParameter> {
    /**
     * 1000 * 60 * 2 = 120000 ms. An unreadable file must be older than this before readPixmap
     * deletes it.
     */
    private static long WAIT_TIME_BEFORE_FILE_DELETE = 1000 * 60 * 2; //2 minutes

    /**
     * Pooled background job that writes a CIM copy of one image, points the path map at the copy
     * and then deletes the source image.
     */
    private static class CimWriter implements Runnable {
        private FileHandle fileHandle;
        private static CimWriterPool pool = new CimWriterPool();
        /**
         * At most two conversions run at once. Further submissions wait in the executor's queue.
         */
        private static ExecutorService cimWriterservice = Executors.newFixedThreadPool(2);

        private static class CimWriterPool extends Pool<CimWriter> {
            @Override
            protected CimWriter newObject() {
                return new CimWriter();
            }
        }

        public static void writeCIM(FileHandle fileName) {
            CimWriter writer;
            // The pool is used from the calling thread here and freed from worker threads in run.
            // A libGDX Pool is not thread-safe, so every use of it locks on it.
            synchronized (pool) {
                writer = pool.obtain();
            }
            writer.reset(fileName);
            cimWriterservice.submit(writer);
        }

        public void reset(FileHandle handle) {
            this.fileHandle = handle;
        }

        @Override
        public void run() {
            String fileName = fileHandle.path();
            try {
                Pixmap pixmap = new Pixmap(fileHandle);
                // The second argument is passed as true. The returned handle is where the CIM copy
                // is written and the path recorded in the map.
                FileHandle internalFileHandle = GameFileHandleResolver.getCimFileHandle(fileName, true);
                try {
                    PixmapIO.writeCIM(internalFileHandle, pixmap);
                } finally {
                    // The pixmap is disposed even if the write throws, so native memory is
                    // released on failure too.
                    pixmap.dispose();
                }
                String relativePathName = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
                // The map is updated before the source is deleted. Lookups therefore switch to the
                // CIM copy before the original disappears.
                synchronized (GameFileHandleResolver.fileInfoMap) {
                    GameFileHandleResolver.fileInfoMap.put(relativePathName, internalFileHandle.path());
                }
                SharedConfig.assetStorage.getFileHandle(fileName).delete();
                EventLogger.ASSETS.debug("CIM file written succesfully : " + internalFileHandle.path());
            } catch (GdxRuntimeException ex) {
                // On a GdxRuntimeException the source image is kept and the map is left as it was.
                EventLogger.ASSETS.error("Unable to switch to CIM format for : " + fileName, ex);
            }
            // The writer goes back to the pool only after run finishes. Another image can then
            // reuse it through reset.
            synchronized (pool) {
                pool.free(this);
            }
        }
    }

    /**
     * Written by loadAsync and read by loadSync, so the two calls for one asset must follow each
     * other with no other load in between on this instance.
     */
    TextureData data;
    Texture texture;

    public TransparencyTextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureLoader.TextureParameter parameter) {
        // Each load with parameters gets a listener that is tied to this file name.
        if (parameter != null)
            parameter.loadedCallback = new AssetLoadListener(fileName);

        // Texture data supplied by the caller is used as is and only prepared if needed. In that
        // case no file is read and no transparency data is updated.
        if (parameter != null && parameter.textureData != null) {
            data = parameter.textureData;
            if (!data.isPrepared()) data.prepare();
            texture = parameter.texture;
        } else {
            Pixmap.Format format = null;
            boolean genMipMaps = false;
            texture = null;
            if (parameter != null) {
                format = parameter.format;
                genMipMaps = parameter.genMipMaps;
                texture = parameter.texture;
            }
            FileHandle handle = file;
            FileHandle handleMapFileHandle = GameFileHandleResolver.getFileHandle(fileName);
            FileHandle resolvedFileHandle = handle;
            // Load from local cim copy or internal if not found in the location map
            Pixmap pixmap;
            // A mapped path, such as an earlier CIM copy, is tried first, with the loader's own
            // file as the fallback. Without a mapping, a read failure has no fallback and is
            // thrown.
            if (handleMapFileHandle != null) {
                EventLogger.ASSETS.debug("Reading from File Handle Map : ", handleMapFileHandle.path());
                pixmap = readPixmap(handleMapFileHandle, resolvedFileHandle);
            } else {
                EventLogger.ASSETS.debug("Reading from Internal/External Handle file : ", fileName);
                pixmap = readPixmap(resolvedFileHandle, null);
            }
            // Fetched again because readPixmap may have changed the map entry for this name.
            resolvedFileHandle = GameFileHandleResolver.getFileHandle(fileName);
            if (Config.enableCim) {
                String relativePathName = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
                String path = GameFileHandleResolver.fileInfoMap.get(relativePathName);
                // A conversion is queued only when the recorded path is not already a CIM file.
                // Once CimWriter updates the map, later loads skip this step.
                if (path != null && !path.endsWith("cim")) {
                    CimWriter.writeCIM(resolvedFileHandle);
                }
            }
            if (Config.TEXTURE_FORMAT != null) {
                // A configured global format takes precedence over the format in the parameter.
                format = Config.TEXTURE_FORMAT;
            }
            // The pixmap that was already decoded is handed over, so loadSync does not read the
            // file again.
            data = new FileTextureData(resolvedFileHandle, pixmap, format, genMipMaps);
            updateTransparencyData(fileName, pixmap);
            if (GameAssetManager.packedAssetMap.containsKey(fileName)) {
                // Each atlas region packed into this file gets the bounds of the whole page
                // pixmap, not of its own region.
                for (String regionName : GameAssetManager.packedAssetMap.get(fileName)) {
                    updateTransparencyData(regionName, pixmap);
                }
            }
        }
    }

    /**
     * Reads a Pixmap and keeps fileInfoMap pointing at whichever file worked. The steps are: the
     * given format, then the same path with the other extension (.cim and .png swapped), then one
     * retry of the given file if storage is available, and finally the fallback handle. The
     * fallback is read with no fallback of its own, so recursion stops after one level.
     */
    private Pixmap readPixmap(FileHandle resolvedFileHandle, FileHandle fallBackFileHandle) {
        String relativePathName = GameFileHandleResolver.getRelativeFileNameWithoutExtension(resolvedFileHandle.path());
        boolean cim = resolvedFileHandle.extension().equals("cim");
        Pixmap pixmap;
        try {
            pixmap = cim ? PixmapIO.readCIM(resolvedFileHandle) : new Pixmap(resolvedFileHandle);
            //put to map after reading successful..
            GameFileHandleResolver.fileInfoMap.put(relativePathName, resolvedFileHandle.path());
        } catch (GdxRuntimeException ex) {
            GameFileHandleResolver.fileInfoMap.remove(relativePathName);
            // A .cim path is retried as .png. Any other extension is retried as .cim.
            String newExtension = cim ? ".png" : ".cim";
            // Switch the type of file to see whether it succeeds
            FileHandle newFilehandle = new FileHandle(resolvedFileHandle.pathWithoutExtension() + newExtension);
            try {
                pixmap = cim ? new Pixmap(newFilehandle) : PixmapIO.readCIM(newFilehandle);
                GameFileHandleResolver.fileInfoMap.put(relativePathName, newFilehandle.path());
            } catch (GdxRuntimeException ex2) {
                if (SharedConfig.device.isStorageAvailable()) {
                    try {
                        // The retry only happens when the device reports storage available. Its
                        // result is returned at once.
                        pixmap = cim ? PixmapIO.readCIM(resolvedFileHandle) : new Pixmap(resolvedFileHandle);
                        GameFileHandleResolver.fileInfoMap.put(relativePathName, resolvedFileHandle.path());
                        return pixmap;
                    } catch (GdxRuntimeException ex3) {
                        GameFileHandleResolver.fileInfoMap.remove(relativePathName);
                        try {
                            long lastModified = resolvedFileHandle.lastModified();
                            long timeElapsedSinceLastModified = 0;
                            // A lastModified of zero leaves the elapsed time at 0, so such a file
                            // is never deleted.
                            if (lastModified > 0) {
                                timeElapsedSinceLastModified = System.currentTimeMillis() - lastModified;
                            }
                            boolean resolvedFileHandleExists = resolvedFileHandle.exists();
                            // A file last modified 3 minutes ago gives 180000 > 120000 and is
                            // deleted. One modified 1 minute ago gives 60000 and is kept.
                            if (resolvedFileHandleExists && timeElapsedSinceLastModified > WAIT_TIME_BEFORE_FILE_DELETE) {
                                resolvedFileHandle.delete();
                            }
                        } catch (GdxRuntimeException ex4) {
                            EventLogger.ASSETS.error("Unable to delete the file : " + resolvedFileHandle.name(), ex4);
                        }
                    }
                }
                if (fallBackFileHandle == null) {
                    // The first exception is thrown, not the later ones, so the error names the
                    // original path.
                    throw ex;
                } else {
                    //Try to read from the fallback file
                    pixmap = readPixmap(fallBackFileHandle, null);
                }
            }
        }
        return pixmap;
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file,
                            TextureLoader.TextureParameter parameter) {
        Texture texture = this.texture;
        // A texture passed in the parameters is reloaded with the new data. Otherwise a new one is
        // created.
        if (texture != null) {
            texture.load(data);
        } else {
            texture = new Texture(data);
        }
        if (parameter != null) {
            texture.setFilter(parameter.minFilter, parameter.magFilter);
            texture.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return texture;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureLoader.TextureParameter parameter) {
        // Returns null, meaning no other assets need to load first.
        return null;
    }

    /**
     * Fills in transparency data only for names already registered in
     * GameAssetManager.transparencyData, and only once, while isPrepared is false. The work runs
     * on the calling loader thread.
     */
    private void updateTransparencyData(String fileName, Pixmap pixmap) {
        if (GameAssetManager.transparencyData.containsKey(fileName)) {
            TransparencyData tData = GameAssetManager.transparencyData.get(fileName);
            if (!tData.isPrepared()) {
                EventLogger.ASSETS.debug("Starting Transparency Data Calculation for Asset : ", fileName);
                tData.update(pixmap);
            }
        }
    }

    /**
     * Walks a directory tree and writes a .cim file beside each image whose extension matches
     * Config.IMAGE_EXTS, ignoring case. The index only appears in the log. A folder given index 0
     * numbers its entries 0, 1, 2, and so on. A subfolder at index 1 starts its own entries at 1.
     */
    public static void convertImagesToCim(FileHandle handle, int index, boolean deleteImage, boolean checkExisting) {
        if (handle.isDirectory()) {
            FileHandle[] list = handle.list();
            int iter = index;
            for (FileHandle file : list) {
                convertImagesToCim(file, iter++, deleteImage, checkExisting);
            }
        } else {
            boolean isImage = false;
            for (int i = 0; i < Config.IMAGE_EXTS.length; i++) {
                if (handle.extension().equalsIgnoreCase(Config.IMAGE_EXTS[i])) {
                    isImage = true;
                    break;
                }
            }
            if (isImage) {
                EventLogger.ASSETS.debug("Converting image " + handle.path() + " to cim format...index : " + index);
                FileHandle cimHandle = handle.parent().child(handle.nameWithoutExtension() + ".cim");
                // With checkExisting false, any existing .cim file is overwritten.
                if (!checkExisting || !cimHandle.exists()) {
                    Pixmap pixmap = new Pixmap(handle);
                    try {
                        PixmapIO.writeCIM(cimHandle, pixmap);
                    } finally {
                        pixmap.dispose();
                    }
                    // The source is deleted only after the write returns. A failed write throws
                    // before this point and keeps the image.
                    if (deleteImage) {
                        handle.delete();
                    }
                    EventLogger.ASSETS.debug("CIM file written successfully : " + cimHandle.path());
                }
            }
        }
    }

    /**
     * Does the reverse of convertImagesToCim. It only looks at .cim files, matched by extension
     * ignoring case, and writes a .png file beside each one, with the same index, overwrite and
     * delete rules.
     */
    public static void convertCimImagesToPng(FileHandle handle, int index, boolean deleteImage, boolean checkExisting) {
        if (handle.isDirectory()) {
            FileHandle[] list = handle.list();
            int iter = index;
            for (FileHandle file : list) {
                convertCimImagesToPng(file, iter++, deleteImage, checkExisting);
            }
        } else {
            boolean isImage = handle.extension().equalsIgnoreCase("cim");
            if (isImage) {
                EventLogger.ASSETS.debug("Converting image " + handle.path() + " to png format...index : " + index);
                FileHandle pngHandle = handle.parent().child(handle.nameWithoutExtension() + ".png");
                if (!checkExisting || !pngHandle.exists()) {
                    Pixmap pixmap = PixmapIO.readCIM(handle);
                    try {
                        PixmapIO.writePNG(pngHandle, pixmap);
                    } finally {
                        pixmap.dispose();
                    }
                    if (deleteImage) {
                        handle.delete();
                    }
                    EventLogger.ASSETS.debug("PNG file written successfully : " + pngHandle.path());
                }
            }
        }
    }
}
