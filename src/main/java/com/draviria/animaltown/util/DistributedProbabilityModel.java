/*
 * Picks an index at random, weighted by a list of floats. A random point is drawn in the range
 * from zero to maxIndex, and the list is walked with running sums until the point falls inside an
 * entry's slot.
 */
package com.draviria.animaltown.util;

import com.badlogic.gdx.utils.FloatArray;

import java.util.Random;

public class DistributedProbabilityModel {

    /**
     * Shared by every instance and seeded from the clock at class load.
     */
    protected static Random random = new Random(System.currentTimeMillis());

    private float maxIndex;
    private static final float DEFAULT_MAX_INDEX = 100;
    private FloatArray probabilityDist;

    public DistributedProbabilityModel(FloatArray probabilityDist,boolean normalized){
        this.probabilityDist = probabilityDist;
        // Normalized lists use the sum of their weights as the range. Otherwise the range is fixed
        // at 100, so the weights act as percentages.
        if(normalized){
            maxIndex = 0;
            for(int i = 0;i<this.probabilityDist.size; i++){
                maxIndex += this.probabilityDist.get(i);
            }
        } else {
            maxIndex = DEFAULT_MAX_INDEX;
        }
    }

    public int getNextIndex(){
        int listPosition = 0;
        float startIndex = 0;
        float selectedIndex  = random.nextFloat()*maxIndex;
        float endIndex ;
        for(int i = 0;i<probabilityDist.size; i++) {
            endIndex = startIndex+probabilityDist.get(i);
            // Each entry owns the half-open slot [start, start + weight). With weights 20, 30 and
            // 50, a draw of 35 misses the slot [0,20) and lands in [20,50), which returns 1.
            if(selectedIndex >= startIndex && selectedIndex < endIndex){
                return listPosition;
            }
            startIndex = endIndex;
            listPosition++;
        }
        // Reached when the weights sum to less than maxIndex and the draw falls past the last
        // slot, for example weights that add up to 80 with the fixed range of 100.
        return -1;
    }
}
