/*
 * Callback that receives the name of an asset that was not found.
 */
package com.draviria.acore.assets;

public interface IMissingAssetHandler
{
	void onMissingAsset(String assetName);
}
