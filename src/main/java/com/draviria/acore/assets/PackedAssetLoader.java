/*
 * Loads an atlas file in two phases. getDependencies parses the atlas and declares one Texture
 * dependency per page. loadSync then attaches the loaded textures to the pages and builds the
 * TextureAtlas. The parsed data sits in a field between the two phases, so a second file's
 * getDependencies call in between would replace it. It also records, in a shared map, which pack
 * files use each page image.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader.TextureAtlasParameter;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.config.SharedConfig;

import java.util.HashSet;
import java.util.Set;

public class PackedAssetLoader extends AsynchronousAssetLoader<TextureAtlas, TextureAtlasLoader.TextureAtlasParameter>
{
   /**
    * Written by getDependencies and read by the following loadSync.
    */
   TextureAtlasData data;
   
   public PackedAssetLoader (FileHandleResolver resolver) {
      super(resolver);
   }

   @Override
   public void loadAsync (AssetManager manager, String fileName, FileHandle file, TextureAtlasParameter parameter) {
   }

   @Override
   public TextureAtlas loadSync (AssetManager manager, String fileName, FileHandle file, TextureAtlasParameter parameter) {
      for (Page page : data.getPages()) {
         Texture texture = manager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
         page.texture = texture;
      }
      if (parameter != null)
	  {
         // The load callback is attached only when a parameter was passed in.
         parameter.loadedCallback = new AssetLoadListener(fileName);
      }
      return new TextureAtlas(data);
   }

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureAtlasParameter parameter) {
		FileHandle atlasFile = file;

		FileHandle imgDir = atlasFile.parent();

		// Without a parameter the atlas is read unflipped.
		if (parameter != null) {
			data = new TextureAtlas.TextureAtlasData(atlasFile, imgDir, parameter.flip);
		} else {
			data = new TextureAtlas.TextureAtlasData(atlasFile, imgDir, false);
		}

		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
		for (Page page : data.getPages())
		{
			FileHandle handle = resolve(page.textureFile.path());
			TextureParameter params = new TextureParameter();
			params.format = page.format;
			params.genMipMaps = page.useMipMaps;
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;

			// Filters from a PackedAssetParameter replace the per-page filters; format and mipmaps
			// still come from the page.
			if (parameter instanceof PackedAssetParameter) {
				PackedAssetParameter packedAssetParams = (PackedAssetParameter)parameter;
				params.minFilter = packedAssetParams.minFilter;
				params.magFilter = packedAssetParams.magFilter;
			}

			String pngFileName = handle.path().replaceAll("\\\\", "/").replace(".cim", ".png");
			String relativeFileName = AssetStorage.getRelativeAssetPath(pngFileName);
			AssetDescriptor dependency = new AssetDescriptor(relativeFileName, Texture.class, params);
			// Maps the page image to every pack file that uses it; the set ignores a pack
			// registered twice.
			if( !GameAssetManager.packedAssetMap.containsKey(relativeFileName) ) {
				GameAssetManager.packedAssetMap.put(relativeFileName, new HashSet<String>(1));
			}
			Set<String> packs = GameAssetManager.packedAssetMap.get(relativeFileName);
			packs.add(fileName);

			dependencies.add(dependency);
		}

		return dependencies;
	}

	/**
	 * Atlas parameter whose min and mag filters, defaulting to the shared config values, override
	 * those of every page texture.
	 */
	public static class PackedAssetParameter extends TextureAtlasLoader.TextureAtlasParameter  {

		public TextureFilter minFilter = SharedConfig.DEFAULT_MIN_TEXTURE_FILTER;
		public TextureFilter magFilter = SharedConfig.DEFAULT_MAG_TEXTURE_FILTER;

	}
}
