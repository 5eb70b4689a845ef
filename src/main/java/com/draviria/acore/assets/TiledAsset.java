/*
 * A texture asset that also stores tile counts along x and y. Background tiles are cached by a
 * path built from the type name and tile counts. The 1x1 base tile supplies the tile width and
 * height, which are read once into static fields.
 */
package com.draviria.acore.assets;

import java.util.HashMap;
import java.util.Map;

public class TiledAsset extends GameAssetManager.TextureAsset
{
   private static int tileWidth = 0;
   private static int tileHeight = 0;
   
   private static Map<String, TiledAsset> assetMap = new HashMap<String, TiledAsset>();
   public int tilesX;
   public int tilesY;

   protected TiledAsset(String fileName, int tilesX, int tilesY, int originX, int originY, int width, int height, boolean checkTransparent)
   {
      super(fileName, originX, originY, width, height, checkTransparent);
      this.tilesX = tilesX;
      this.tilesY = tilesY;
   }

   protected TiledAsset(String fileName, int tilesX, int tilesY, int originX, int originY, int width, int height)
   {
      this (fileName, tilesX, tilesY, originX, originY, width, height, true);      
   }
   
   protected TiledAsset(String fileName, int tilesX, int tilesY, boolean checkTransparent)
   {
      super(fileName, checkTransparent);
      this.tilesX = tilesX;
      this.tilesY = tilesY;
   }
   
   /**
    * These shorter constructors default checkTransparent to true.
    */
   protected TiledAsset(String fileName, int tilesX, int tilesY)
   {
      this (fileName, tilesX, tilesY, true);
   }
   
   /**
    * For example, a type named stone with 2 by 3 tiles maps to "bgs/bgTile_stone2x3.png"; one
    * instance per path is kept until staticDispose.
    */
   public static TiledAsset getCached(TiledAssetType type, int tilesX, int tilesY)
   {
      String fileName = "bgs/bgTile_" + type.name + tilesX + "x" + tilesY + ".png";
      if (assetMap.containsKey(fileName) == false)
      {
         assetMap.put(fileName, get(fileName, tilesX, tilesY));
      }

      return assetMap.get(fileName);
   }
   
   public static TiledAsset getBaseOutlineTile()
   {
      return getCached(TiledAssetType.BASE, 1, 1);
   }
   
   public static int getTileWidth()
   {
      // Zero means not yet read, so a base tile of width zero is queried again on every call.
      if (tileWidth == 0)
      {
         tileWidth = getBaseOutlineTile().getWidth();
      }

      return tileWidth;
   }

   public static int getTileHeight()
   {
      if (tileHeight == 0)
      {
         tileHeight = getBaseOutlineTile().getHeight();
      }

      return tileHeight;
   }

   public static void staticInit()
   {
      getBaseOutlineTile().setAsBlockingAsset();
   }
   
   /**
    * Clears only the map; the stored tile width and height remain.
    */
   public static void staticDispose()
   {
      assetMap.clear();
   }
   
   static public TiledAsset get(String imagePath, int tilesX, int tilesY)
   {
      return new TiledAsset(imagePath, tilesX, tilesY);
   }
}
