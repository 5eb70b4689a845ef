/*
 * Keeps process-wide settings and shared services in static fields that other classes read and
 * write directly, with no instances and no locking. Constants fix asset folders, viewport defaults
 * and the z-order limit. The mutable fields hold runtime state such as scale, zoom limits, map
 * bounds and the switches that the tile and object groups check every frame.
 */
package com.draviria.acore.config;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.Rectangle;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.BaseDevice;
import com.draviria.acore.sound.SoundManager;

public class SharedConfig {
	public static final String ASSET_FOLDER_MISC = "misc";
	public static final String ASSET_FOLDER_BGS = "bgs";
	public static final String ASSET_FOLDER_SOUND = "sounds";

	public static final boolean DEBUG = false;

	public static final int VIEWPORT_DEFAULT_WIDTH = 800;
	public static final int VIEWPORT_DEFAULT_HEIGHT = 480;

	public static final int DESKTOP_VIEWPORT_WIDTH 	= 800;
	public static final int DESKTOP_VIEWPORT_HEIGHT = 480;


	/**
	 * ObjectGroup.unsetZIndex treats this z-order as one that has no count to release.
	 */
	public static final	int	MAX_Z_ORDER					= Integer.MAX_VALUE;
	
	public static final int SOUND_CONCURRENCY_CHECK_INTERVAL = 1000;//one second
	
	public static boolean	isEditMode = false;
	public static boolean	enforcePotImages = false;
	public static boolean	debug = false;
	public static boolean	shouldDrawBaseTiles = false;
	/**
	 * TileGroup's drawChildren and act read these flags, and TileGroup.activate sets them, so
	 * while they are false, base tiles are neither drawn nor updated.
	 */
	public static boolean	shouldActBaseTiles = false;
	
	public static boolean	enableCim = true;
	
	public static boolean deleteTransparencyData = false;

	public static BaseDevice device;
	public static AssetStorage	assetStorage;
	public static SoundManager soundManager;

	//world related
	public static boolean IS_WORLD_ENABLED = false;
	/**
	 * ObjectGroup.getWorldCoords divides by this value, so with 1, pixels and world units are the
	 * same.
	 */
	public static float WORLD_TO_PIXEL_RATIO = 1f;
	public static int WORLD_VELOCITY_ITERATIONS = 0;
	public static int WORLD_POSITION_ITERATIONS = 0;

	public static int UI_VIEWPORT_WIDTH = SharedConfig.VIEWPORT_DEFAULT_WIDTH;
	public static int UI_VIEWPORT_HEIGHT = SharedConfig.VIEWPORT_DEFAULT_HEIGHT;

	public static int viewportWidth = -1;		//refers to the current window width
	public static int viewportHeight = -1;		//refers to the current window height

	public static float scaleX = 1;
	public static float scaleY = 1;
	public static boolean upScaled = false;
	public static Rectangle			stageViewport					= new Rectangle();


	public static String			appPackageName = "com.draviria.core";
	
	public static TextureFilter DEFAULT_MIN_TEXTURE_FILTER = TextureFilter.Linear;
	public static TextureFilter DEFAULT_MAG_TEXTURE_FILTER = TextureFilter.Linear;

	public static TextureFilter DEFAULT_UI_MIN_TEXTURE_FILTER = TextureFilter.Linear;
	public static TextureFilter DEFAULT_UI_MAG_TEXTURE_FILTER = TextureFilter.Linear;

	public static String	SOUND_TYPE = "mp3";

	public static String	GROUP_OBJECTS_NAME = "objects";
	public static String	GROUP_TILES_NAME = "tiles";

	public static float 	MAX_ZOOM = 1f, MIN_ZOOM = 6.0f, ZOOM_DELTA = 0.02f, DEFAULT_ZOOM = 2.0f;

	public static int mapStartX	= -2;
	public static int mapStartY	= -2;
	public static int	mapEndX		= 13;
	public static int mapEndY 	= 13;

	/**
	 * The bounds are inclusive, so the defaults -2..13 give 13 - (-2) + 1 = 16 cells.
	 */
	public static int getMapSizeX(){
		return (mapEndX - mapStartX) + 1;
	}
	public static int getMapSizeY(){
		return (mapEndY - mapStartY) + 1;
	}

	/**
	 * These are computed once, from the initial bounds, when the class loads, so they stay 16
	 * after mapStartX or mapEndX changes, while getMapSizeX follows the live fields.
	 */
	public static final int MAP_INITIAL_DEFAULT_SIZE_X = mapEndX - mapStartX + 1 ;
	public static final int MAP_INITIAL_DEFAULT_SIZE_Y = mapEndY - mapStartY + 1 ;

	public static float 	tileOffsetX					= 0;
	public static float 	tileOffsetY					= 0;
	
	public static final String[]		IMAGE_EXTS						= new String[] { "png", "jpg" };
	
	public static final Color DEACTIVATED_COLOR = Color.GRAY;
}
