package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.draviria.acore.EventLogger;

/**
 * Marks a sound file that failed to load, so SoundAsset stops asking for it.
 */
public class SoundAssetLoadListener implements AssetErrorListener
{
	public SoundAssetLoadListener()
	{
	}

	@Override
	public void error(AssetDescriptor asset, Throwable throwable)
	{
		EventLogger.ASSETS.debug("Error loading sound : " + asset.fileName, throwable);
		SoundAsset.failedAssets.add(asset.fileName);
	}
}
