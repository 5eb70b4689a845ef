/*
 * Maps rows of the sprite_animations table and builds the path of the sprite sheet each one plays.
 * Static lookups fetch rows through AssetHelper by kind (asset, helper or citizen) and set
 * spritePath according to that kind. getAsset then loads the sprite from that path using the row's
 * fps, and after that the path can no longer change.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.Array;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.List;

@DatabaseTable(tableName = "sprite_animations")
public class SpriteAnimation extends BaseDaoEnabled<SpriteAnimation,Integer>{

	/**
	 * Its constant names match the upper-cased values of the type column read by getType.
	 */
	public static enum SpriteAnimationType {
		CITIZEN, HELPER, ASSET;
	}
	
	public static final String ACTIVITY_COLUMN = "activity";
	public static final String TARGET_COLUMN = "target";
	public static final String TYPE_COLUMN = "type";
	/**
	 * The activity value that marks a citizen-unlock animation.
	 */
	public static final String CITIZEN_UNLOCK = "citizen_unlock";
	
	@DatabaseField(columnName="sprite_animation_id",id=true)
	public int id;

	@DatabaseField
	private String activity;
	
	@DatabaseField
	private String target;
	
	@DatabaseField
	private String type;
	
	@DatabaseField
	public int fps;
	
	@DatabaseField
	public boolean continuous = true;
	
	@DatabaseField
	private String name;
	
	/** Set by the getAnimation(s) helpers; fixed once an asset has been loaded */
	private String spritePath;
	/**
	 * Set to true by getAsset. After that, setSpritePath is ignored, so the instance keeps the
	 * path its sprite was loaded from.
	 */
	private boolean isSpritePathFrozen = false;
	
	public boolean isCitizenUnlock(){
		return getActivity()!=null && getActivity().equals(CITIZEN_UNLOCK);
	}
	
	public static List<SpriteAnimation> getAnimations(Asset asset){
		// Path example: category id 3, asset id 12 and activity "idle" give "3/anim_12_idle.txt";
		// a blank activity gives "3/anim_12.txt".
		List<SpriteAnimation> spriteAnimations = AssetHelper.getSpriteAnimations(SpriteAnimationType.ASSET, asset.id);
		for(SpriteAnimation sp: spriteAnimations){
			sp.setSpritePath(asset.getAssetCategory().id + "/" + "anim_"+ asset.id +(sp.getActivity()==null?"":"_"+sp.getActivity()) + ".txt");
		}
		return spriteAnimations;
	}
	
	/**
	 * Appends to the caller's array and returns that same array. Only non-continuous rows are
	 * added, and their activity must equal the state followed by "_" and the level; for example,
	 * state S and level 2 need the activity "S_2".
	 */
	public static Array<SpriteAnimation> getAnimations(AssetState assetState, int level, Array<SpriteAnimation> anims){
		Asset asset = assetState.getAsset();
		List<SpriteAnimation> spriteAnimations = AssetHelper.getSpriteAnimations(SpriteAnimationType.ASSET, asset.id);
		for(SpriteAnimation sp: spriteAnimations){
			if(!sp.continuous && (sp.getActivity()!=null && sp.getActivity().equals(assetState.state+"_"+level))){
				sp.setSpritePath(asset.getAssetCategory().id + "/" + "anim_"+ asset.id +(sp.getActivity()==null?"":"_"+sp.getActivity()) + ".txt");
				anims.add(sp);
			}
		}
		return anims;
	}
	
	public String getActivity() {
		// Blank or whitespace-only activities are reported as null, which is what the path
		// builders and isCitizenUnlock test.
		return activity!=null && !activity.trim().equals("") ? activity : null;
	}
	
	public String getName() {
		return name;
	}
	
	public static SpriteAnimation getAnimation(Asset asset, ActionActor.ActionType actionType, int assetState){
		// Looks the row up by the action name joined to the state number with "_". The path is
		// then category/asset/activity.txt, without the anim_ prefix.
		SpriteAnimation sp = AssetHelper.getSpriteAnimation(SpriteAnimationType.ASSET, asset.id, actionType.getName()+"_"+assetState);
		if(sp != null) {
			sp.setSpritePath(asset.getAssetCategory().id + "/" + asset.id + "/" + sp.getActivity() + ".txt");
		}
		return sp;
	}
	
	public static SpriteAnimation getAnimation(HelperActor helper, ActionActor.ActionType actionType){
		// Helper rows are found by the helper's name, but the folder uses the id of the helper's
		// asset.
		SpriteAnimation sp = AssetHelper.getSpriteAnimation(SpriteAnimationType.HELPER, helper.getName(), actionType.getName());
		if(sp != null) {
			sp.setSpritePath(Config.HELPER_FOLDER + "/" + helper.userAsset.getAsset().id + "/" + sp.getActivity() + ".txt");
		}
		return sp;
	}
	
	public static SpriteAnimation getAnimation(Citizen citizen, ActionActor.ActionType actionType){
		SpriteAnimation sp = AssetHelper.getSpriteAnimation(SpriteAnimationType.CITIZEN, citizen.id, actionType.getName());
		if(sp != null) {
			sp.setSpritePath("citizens" + "/" + citizen.id + "/" + sp.getActivity() + ".txt");
		}
		return sp;
	}
	
	public SpriteAsset getAsset(boolean checkTransparent){//not Thread Safe 
		return getAsset(1, 1, checkTransparent);
	}
	
	public SpriteAsset getAsset(String unpackedNameAlias, boolean checkTransparent){
		return getAsset(unpackedNameAlias, 1, 1, checkTransparent);
	}
	
	/**
	 * Freezes the path before loading. The name passed in (by default the row's name) selects the
	 * unpacked sprite, and the tile counts default to 1 by 1.
	 */
	public SpriteAsset getAsset(String unpackedNameAlias, int xTiles, int yTiles, boolean checkTransparent){//not Thread Safe 
		isSpritePathFrozen = true;
		return com.draviria.acore.assets.SpriteAsset.get(getSpritePath(), unpackedNameAlias, xTiles, yTiles, fps, checkTransparent);
	}
	
	public SpriteAsset getAsset(int xTiles, int yTiles, boolean checkTransparent){//not Thread Safe 
		return getAsset(getName(), xTiles, yTiles, checkTransparent);
	}

	public SpriteAnimationType getType() {
		// Throws IllegalArgumentException if the stored type matches none of the enum constants.
		return SpriteAnimationType.valueOf(Utility.toUpperCase(type));
	}

	public String getSpritePath() {
		return spritePath;
	}

	public void setSpritePath(String spritePath) {
		if(!isSpritePathFrozen)
			this.spritePath = spritePath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SpriteAnimation))
			return false;
		SpriteAnimation other = (SpriteAnimation) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
