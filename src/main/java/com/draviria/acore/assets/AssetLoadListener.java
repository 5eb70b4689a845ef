package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.draviria.acore.EventLogger;

/**
 * Logs the end of a load.
 */
public class AssetLoadListener implements AssetLoaderParameters.LoadedCallback
{
	private String fileName;

	public AssetLoadListener(String fileName)
	{
		this.fileName = fileName;
	}

	@Override
	public void finishedLoading(AssetManager assetManager, String fileName, Class type)
	{
		EventLogger.ASSETS.debug("Loaded : ", this.fileName);
	}
}
