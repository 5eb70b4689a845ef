/*
 * Describes a sprite-sheet texture asset whose region is cut into equal frames and turned into a
 * GameAnimation. The constructor stores the grid and timing, and reset() rebuilds the animation
 * from the current texture region.
 */
package com.draviria.animaltown.ui.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.draviria.acore.assets.GameAssetManager;

public class UiAnimationAsset extends GameAssetManager.TextureAsset {
    public static String animeName = "ui/animation/iconparticlespritesheet.png";
    /**
     * The 218 by 357 sheet split into 2 columns and 5 rows gives 109 by 71 frames; all 10 cells
     * play at 6 fps.
     */
    public static UiAnimationAsset DOOBER_ANIME = new UiAnimationAsset(animeName, 0, 0, 218, 357, 2, 5, 10, 6);
    private int frameRows;
    private int frameCols;
    public int frameWidth;
    public int frameHeight;
    public int numberOfFrames;
    public float fps;


    public GameAnimation animation = null;

    public UiAnimationAsset(String fileName, int x, int y, int w, int h, int fcol, int frow, int nofFrame, float fps) {
        super(fileName, x, y, w, h, false);
        // Integer division drops leftover pixels, so 357/5 leaves 2 unused rows of pixels.
        frameHeight = h/frow;
        frameWidth = w/fcol;
        this.frameRows =frow;
        this.frameCols =fcol;
        this.numberOfFrames = nofFrame;
        this.fps = fps;
    }

    @Override
    protected void reset() {

        // Must run first so getTextureRegion returns the reloaded region before splitting.
        super.reset();
        TextureRegion tR = getTextureRegion();
        TextureRegion tmpTR[][] = tR.split(frameWidth, frameHeight);

        TextureRegion textureRegions[] = new TextureRegion[numberOfFrames];
        Vector2 textureCoordinates[] = new Vector2[numberOfFrames];
        // Walk the sheet row by row, taking frames until numberOfFrames is reached
        int index = 0;
        for (int i = 0; i < frameRows; i++) {
            for (int j = 0; j < frameCols; j++) {
                if (index == numberOfFrames) {
                    // Leaves only the inner loop; each later row then breaks at once.
                    break;
                }
                // Stores the horizontal U and U2 coordinates, not U and V.
                textureCoordinates[index] = new Vector2(tmpTR[i][j].getU(), tmpTR[i][j].getU2());
                textureRegions[index++] = tmpTR[i][j];
            }
        }

        // Frame duration is 1/fps, so 6 fps gives about 0.167 seconds per frame.
        animation = new GameAnimation(1 / fps, textureRegions, textureCoordinates);
    }


    public UiAnimationAsset(String fileName, int x, int y, int w, int h, int fcol, int frow) {
        // Defaults to every grid cell at 12 fps.
        this(fileName, x, y, w, h, fcol, frow, (fcol * frow), 12);
    }


}
