/*
 * Maps a row of the citizens table and keeps a static registry of the CitizenActor objects alive
 * for each citizen. initialize creates an actor, puts it on the stage and registers it; remove
 * unregisters it and drops the citizen once none remain. isUnlocked and count read the registry,
 * and disposeOnFinish empties it. Because the registry is keyed by Citizen, equality and hashing
 * use only id, so separately loaded copies share one entry.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.CitizenActor;
import com.draviria.animaltown.actors.CitizenProducerActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserAsset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@DatabaseTable(tableName = "citizens")

public class Citizen extends BaseDaoEnabled<Citizen, String> {
	
	@DatabaseField (columnName="citizen_id", id = true)
	public String id;
	
	@DatabaseField	
	int version;
	
	@DatabaseField	
	private String name;
	
	@DatabaseField	
	public String imageZipMd5;
	
	@DatabaseField (columnName="num_tiles_x")
	public int numTilesX = 1;
	
	@DatabaseField (columnName="num_tiles_y")
	public int numTilesY = 1;
	
	/**
	 * A citizen is a key only while it has at least one actor, because remove deletes emptied
	 * sets.
	 */
	private static Map<Citizen,Set<CitizenActor>> allCitizens = new HashMap<Citizen,Set<CitizenActor>>();
	
	private GameAssetManager.TextureAsset marketTextureAsset;
	
	private Asset producerAsset;
	
	public static Citizen getCitizen(Asset asset) {
		Citizen citizen = null;
		// Returns null when the helper finds no link between the asset and a citizen.
		AssetCitizen assetCitizen = AssetHelper.getAssetCitizen(asset );
		if (assetCitizen != null) {
			citizen = assetCitizen.getCitizen();
		}
		return citizen;
	}
    
    /**
     * Looks for a linked asset whose category equals one of Config.CITIZEN_PRODUCER_CATEGORY;
     * break leaves only the category loop, so a later matching link replaces an earlier one. The
     * result is cached only when found, so with no match every call queries again.
     */
    public Asset getProducerAsset() {
        if(producerAsset==null){
            List<AssetCitizen> assetCitizens = AssetHelper.getAssetCitizens(this);
            for (AssetCitizen assetCitizen : assetCitizens) {
                for(Config.AssetCategoryName category:Config.CITIZEN_PRODUCER_CATEGORY){
                    if (assetCitizen.getAsset().getAssetCategory().equals(category)) {
                        producerAsset = assetCitizen.getAsset();
                        break;
                    }
                }
            }
        }
        return producerAsset;
    }
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns null when the citizen has no linked assets, otherwise the union of the actors of
	 * every linked asset.
	 */
	public Set<MyPlaceableActor> getAllAssociatedActors() {
        Set<MyPlaceableActor> materialActors = null;
        List<AssetCitizen> assetCitizens = AssetHelper.getAssetCitizens(this);
        if(assetCitizens != null && !assetCitizens.isEmpty()) {
            materialActors = new HashSet<MyPlaceableActor>();
            for(AssetCitizen assetCitizen : assetCitizens) {
                materialActors.addAll(UserAsset.getActors(assetCitizen.getAsset(),false));
            }
        }
        return materialActors;
    }
	 
	public void remove(CitizenActor citizenActor) {
        if(allCitizens.containsKey(this)) {
            allCitizens.get(this).remove(citizenActor);
            if(allCitizens.get(this).isEmpty())
                allCitizens.remove(this);
        }
    }
	public static int count(){
		int count = 0;
		for(Citizen citizen: allCitizens.keySet()){
			count += allCitizens.get(citizen).size();
		}
		return count;
	}
	public boolean isUnlocked(){
		return allCitizens.containsKey(this);
	}
		
	/**
	 * Returns null and registers nothing when there is no waving animation; otherwise the actor
	 * takes the citizen's tile size before joining the stage and the registry.
	 */
	public CitizenActor initialize(CitizenProducerActor parentActor,MyTileActor baseTile) {
	    CitizenActor actor = null;
	    SpriteAnimation wavingAnimation = SpriteAnimation.getAnimation(this,ActionActor.ActionType.valueOf(ActionActor.ActionActorState.WAVING));
	    if (wavingAnimation != null) {
	        actor = new CitizenActor(this,wavingAnimation.getAsset(false),ActionActor.getLoadingAsset(),baseTile,parentActor,false);
    		actor.tilesX = numTilesX;
    		actor.tilesY = numTilesY;
    		KiwiGame.gameStage.addPlaceableActor(actor);
            if(!allCitizens.containsKey(this)) {
                allCitizens.put(this, new HashSet<CitizenActor>());
    		}
            allCitizens.get(this).add(actor);
	    }
		return actor;
	}
	
	// For market screens
	public GameAssetManager.TextureAsset getMarketTextureAsset() {
		if(marketTextureAsset == null) {
			// For id fox the path is citizens/fox_market.png; the texture asset is built once and
			// kept.
			String marketImagePath = "citizens/" + id + "_market.png";
			marketTextureAsset = GameAssetManager.TextureAsset.get(marketImagePath, Config.DEFAULT_MARKET_ITEM_IMAGE_PATH, 0, 0, 180, 180,false);
		}
		return marketTextureAsset;
	}

    public GameAssetManager.TextureAsset getProducerAssetMarketTextureAsset() {
        return getProducerAsset().getMarketTextureAsset();
    }
	
	public String getImageMd5() {
        return imageZipMd5==null ?"":imageZipMd5;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Citizen))
			return false;
		Citizen other = (Citizen) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public static void disposeOnFinish() {
		allCitizens.clear();
	}
	
	/**
	 * Returns the live registry itself, so changes made through it alter count and isUnlocked.
	 */
	public static   Map getAllCitizens() {
	    return allCitizens;
	}
}
